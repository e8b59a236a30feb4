/*
 * CA mode listing the client certificate, the client key and the server certificate file names, in
 * that order.
 */
package com.velvera.ipmi.stunnel;

public class CAModeOne extends CAModeInterface {
    
    public final static String CASERVER_FILE = "server.crt";
    public final static String CACERT_FILE = "client.crt";
    public final static String CAEKY_FILE = "client.key";
    private final static String [] CAfileNames = {CACERT_FILE, CAEKY_FILE ,CASERVER_FILE};

    public CAModeOne(int mode) {
        super(mode);
    }

    @Override
    String[] CASource() {

        // Returns the shared static array itself, so a change to it is seen by every instance and
        // by getCAfileNames.
        return CAfileNames;
    }

    public static String[] getCAfileNames() {
        return CAfileNames;
    }
}
