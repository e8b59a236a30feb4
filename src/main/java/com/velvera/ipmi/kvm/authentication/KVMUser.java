/*
 * Holds the credentials and connection details for one KVM login as plain mutable values: a
 * username, a password, a flag for whether the password uses Blowfish handling, a server
 * certificate and a warning message, each read and written through its own getter and setter pair.
 */
package com.velvera.ipmi.kvm.authentication;

/**
 * KVM user data structure
 */
public class KVMUser {
    /**
     * These fields are package-private and start as empty strings or false, so a fresh instance
     * never returns null unless a setter is given null.
     */
    String username     = "";
    String password     = "";
    boolean isBlowFish  = false;
    String serverCertificate = "";
    String warningMessage = "";
    boolean isKVMSessionConnected = false;
    
    @Override
    public String toString() {
        return "KVMUser [username=" + username + ", password=" + (password == null ? null : "****") + ", isBlowFish=" + isBlowFish + ", serverCertificate=" + serverCertificate + "]";
    }
    
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public boolean isBlowFish() {
        return isBlowFish;
    }
    public void setBlowFish(boolean isBlowFish) {
        this.isBlowFish = isBlowFish;
    }
    public String getServerCertificate() {
        return serverCertificate;
    }
    public void setServerCertificate(String serverCertificate) {
        this.serverCertificate = serverCertificate;
    }
    public String getWarningMessage() {
        return warningMessage;
    }
    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }
    
    /**
     * True when the BMC reports that a KVM session is already connected.
     */
    public boolean isKVMSessionConnected() {
        return isKVMSessionConnected;
    }
    public void setKVMSessionConnected(boolean isKVMSessionConnected) {
        this.isKVMSessionConnected = isKVMSessionConnected;
    }
    /**
     * The server certificate, under the name the app reads it by.
     */
    public String getCA() {
        return serverCertificate;
    }
}
