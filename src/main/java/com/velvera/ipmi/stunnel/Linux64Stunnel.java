/*
 * Stunnel descriptor whose native files are "stunnel64" and the config file. The two-argument
 * constructor also creates the CA mode object.
 */
package com.velvera.ipmi.stunnel;

public class Linux64Stunnel extends BaseStunnel{
    

    Linux64Stunnel(String directory) {
        setOSDirectory(directory);
    }

    Linux64Stunnel(String directory, int Mode) {
        setOSDirectory(directory);
        createCASoruce(Mode);
    }
    
    @Override
    String[] initialSource() {
        return new String[] { "stunnel64",
                CONFIG };
    }

}
