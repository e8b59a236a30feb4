/*
 * Stunnel descriptor for Windows whose native files are "stunnel.exe", the config file and three
 * DLLs. The two-argument constructor also creates the CA mode object.
 */
package com.velvera.ipmi.stunnel;

public class WindowsStunnel extends BaseStunnel{
    

    WindowsStunnel(String directory) {
        setOSDirectory(directory);
    }

    WindowsStunnel(String directory, int Mode) {
        setOSDirectory(directory);
        createCASoruce(Mode);
    }
    
    @Override
    String[] initialSource() {
        return new String[] { "stunnel.exe",
                CONFIG, "libcrypto-3-x64.dll", "libssl-3-x64.dll", "libssp-0.dll" };

    }

}
