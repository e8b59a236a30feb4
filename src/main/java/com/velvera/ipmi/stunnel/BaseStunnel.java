/*
 * Describes the stunnel files each platform needs. Each subclass supplies its list of native files
 * through initialSource(), and the constructor stores that list. The subclass's own constructor
 * then records the OS directory and may create a CA mode object once through CAFactory. The static
 * constants hold the file names, folder names and option keys that the subclasses and other code
 * share.
 */
package com.velvera.ipmi.stunnel;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseStunnel {
    
    public final static String CLIENT = "client";
    public final static String STUNNEL_Folder = "BMCSecurity";
    /**
     * Folder prefix that CAModeInterface.getStunnelDir uses when more than one stunnel instance is
     * allowed; a millisecond count is appended to it.
     */
    public final static String STUNNEL_Folder_ASCII = "066077067";
    public final static String PRIVATE_KEY = "mail.pem";
    public final static String HOST = "HOST_";
    public final static String ACCEPT = "accept";
    public final static String CONNECT = "connect";
    public final static String VERIFY = "verify";
    public final static String CASERVER = "CAfile";
    public final static String CAEKY = "key";
    public final static String CERT = "cert";
    public final static String CASERVER_FILE = "server.crt";
    public final static String CACERT_FILE = "client.crt";
    public final static String CAEKY_FILE = "client.key";
    public final static String CONFIG = "stunnel.conf";
    public final static String STUNNEL_CMM_Folder = "res";
    
    public final static String CACERT = "cert";
    
    public String OSDircetory = "";
    public String[] nativeSource = null;
    public String[] CASource = null;
    
    public final static String LOCKKEY = "lockKey.txt";
    
    CAModeInterface caInterface = null;
    
    /**
     * This runs before any subclass constructor body, so an initialSource() implementation must
     * not depend on the subclass's instance fields.
     */
    BaseStunnel () {
        setNativeSource(initialSource());
    }
    
    abstract String[] initialSource();
    
    public String[] getNativeSource() {
        return nativeSource;
    }

    final void setNativeSource(String[] sourceName) {
        this.nativeSource = sourceName;
    }


    final void setOSDirectory(String directoryName) {
        this.OSDircetory = directoryName;
    }
    
    /**
     * The null check keeps the first CA object, so a later call with another mode changes nothing.
     */
    final void createCASoruce (int Mode) {
        if (caInterface == null)
            caInterface = CAFactory.createCA(Mode);
    }
    
    public CAModeInterface getCaInterface() {
        return caInterface;
    }

    public String timeFormat() {
        // The pattern gives 14 digits; in SimpleDateFormat, hh is the 12-hour clock field.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
        Date date = new Date();
        return formatter.format(date);
    }
    
    public String toString () {
        StringBuffer result = new StringBuffer();
        
        result.append("OS Directory => " + OSDircetory + "\r\n");
        
        result.append("Source => ");
        // Each name gets a trailing ", " and the last one is cut off below, so {"stunnel64",
        // "stunnel.conf"} gives "Source => stunnel64, stunnel.conf".
        for (int x = 0; x < nativeSource.length ; x++) {
            result.append(nativeSource[x] + ", ");
        }
        result.delete(result.length() - 2, result.length());
        
        
        return result.toString();
    }
}
