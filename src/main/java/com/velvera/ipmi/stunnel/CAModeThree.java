/*
 * CA mode whose only file is the server certificate "serverMode3.crt".
 */
package com.velvera.ipmi.stunnel;

public class CAModeThree extends CAModeInterface {

    public final static String CASERVER_FILE = "serverMode3.crt";
    private final static String [] CAfileNames = {CASERVER_FILE};

    public CAModeThree(int mode) {
        super(mode);
    }

    @Override
    String[] CASource() {

        // Returns the same static array for every instance, as CAModeOne does.
        return CAfileNames;
    }

    public static String[] getCAfileNames() {
        return CAfileNames;
    }

}
