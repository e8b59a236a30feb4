/*
 * Stunnel descriptor whose native files are "stunnel" and the config file. The two-argument
 * constructor also creates the CA mode object.
 */
package com.velvera.ipmi.stunnel;

public class MACStunnel extends BaseStunnel {

    MACStunnel(String directory) {
        setOSDirectory(directory);
    }

    MACStunnel(String directory, int Mode) {
        setOSDirectory(directory);
        createCASoruce(Mode);
    }

    @Override
    String[] initialSource() {
        return new String[] { "stunnel",
                CONFIG };
    }

}
