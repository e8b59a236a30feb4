/*
 * Picks the platform stunnel descriptor from an OS name string and passes the CA mode to it.
 */
package com.velvera.ipmi.stunnel;

import java.io.File;

public class StunnelFacotry {
    
    public final static String WINDOWS_DIRECTORY = "win";
    public final static String LINUX_DIRECTORY = "linux";
    public final static String MAC_DIRECTORY = "mac";
    public final static String STUNNEL4_56_DIRECTORY = "stunnel4.56";
    public final static String STUNNEL4_56_LINUX_DIRECTORY = STUNNEL4_56_DIRECTORY + File.separator + LINUX_DIRECTORY;
    
    public static BaseStunnel createStunnel(String osName, int Mode) throws Exception{
        // "Windows" is matched case-sensitively, "mac" in any case throws, and any other name goes
        // to Linux. For example, "Linux" without "64" yields Linux32Stunnel, while a name
        // containing "64" yields Linux64Stunnel.
        if (osName.indexOf("Windows") > -1) {
            return new WindowsStunnel(WINDOWS_DIRECTORY , Mode);
        } else {
            if (osName.toLowerCase().indexOf("mac") > -1)
                throw new Exception("The function can't support on mac");
            
            if (osName.indexOf("64") > -1) {
                return new Linux64Stunnel(LINUX_DIRECTORY, Mode);
            } else
                return new Linux32Stunnel(LINUX_DIRECTORY, Mode);
        }
    }
}
