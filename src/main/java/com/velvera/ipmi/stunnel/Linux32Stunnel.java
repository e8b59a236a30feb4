/*
 * Stunnel descriptor whose native files are "stunnel32" and the config file. The two-argument
 * constructor also creates the CA mode object.
 */
package com.velvera.ipmi.stunnel;

public class Linux32Stunnel extends BaseStunnel{
    
    
    Linux32Stunnel(String directory) {
        setOSDirectory(directory);
    }

    Linux32Stunnel(String directory, int Mode) {
        setOSDirectory(directory);
        createCASoruce(Mode);
    }

    @Override
    String[] initialSource() {
        return new String[] { "stunnel32",
                CONFIG };
    }

}
