/*
 * Stores the connection settings for one BMC: address, alias, credentials, port, DNS and RAKP
 * flags, and the groups it was added to. The IP, alias, user and password setters ignore null, so
 * those fields keep their previous value or the empty-string default. IP, alias and user are
 * trimmed, but the password is not.
 */
package com.jalnefen.smcipmitool.type;

import java.util.ArrayList;
import java.util.List;

public class IPMITypeBmcUnit extends IPMITypeUnit {
    private String user = "";
    private String pw = "";
    private String ip = "";
    private String alias = "";
    /**
     * 623 is the standard IPMI-over-LAN port; setPort falls back to it.
     */
    private String port = "623";
    public boolean isAdded = false;
    private boolean isDNS = false;
    private boolean isRAKP = false;
    private List<String> groups = new ArrayList<>();

    public void setIP(String ip) {
        if(ip != null) {
            this.ip = ip.trim();
        }
    }

    public String getIP() {
        return ip;
    }

    public void setAlias(String alias) {
        if(alias != null) {
            this.alias = alias.trim();
        }
    }

    public String getAlias() {
        return alias;
    }
    
    public void setIsDNS(boolean isdns) {
        isDNS = isdns;
    }

    @Override
    public void setUser(String user) {
        if(user != null) {
            this.user = user.trim();
        }

    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public void setPW(String pw) {
        if(pw != null) {
            // Stored exactly as given, so leading or trailing spaces in a password are kept.
            this.pw = pw;
        }
    }

    public void setRAKP(boolean enable) {
        isRAKP = enable;
    }

    public void setPort(String port) {
        // Any non-empty text is kept unchecked, even spaces or letters; both null and "" give
        // "623".
        if (port != null && port.length() > 0) {
            this.port = port;
        } else {
            this.port = "623";
        }
    }

    @Override
    public String getPW() {
        return pw;
    }

    public String getPort() {
        return port;
    }

    public void setAddedGroup(ArrayList<String> groups) {
        // Keeps a reference to the caller's list, not a copy, so the caller's later changes show
        // up here.
        this.groups = groups;
    }

    public List<String> getAddedGroup() {
        return groups;
    }

    public boolean getIsDNS() {
        return isDNS;
    }

    public boolean isRAKP() {
        return isRAKP;
    }
}
