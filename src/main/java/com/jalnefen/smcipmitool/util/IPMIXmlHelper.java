/*
 * Holds one stored entry, either a "bmc" device or a "bmcgroup" whose keys list member IPs. Every
 * value, including the port and both flags, is kept as a string.
 */
package com.jalnefen.smcipmitool.util;

import java.util.ArrayList;

class IPMIXmlHelper {
    private String user = "";
    private String pw = "";
    private String ip = "";
    private String alias = "";
    private String type = "";
    /**
     * Flags are stored as the text "false" or "true". IPMIXmlFacade turns them back into booleans
     * with Boolean.parseBoolean.
     */
    private String isDNS = String.valueOf(false);
    private String isRAKP = String.valueOf(false);
    /**
     * Default port, kept until setPort receives a non-empty value.
     */
    private String port = "623";
    private String group_name = "";
    private ArrayList<String> keyList = new ArrayList<String>();

    public void setType(String type) {
        // Every setter ignores null and keeps the previous value, so fields never hold null.
        if (type != null) {
            this.type = type;
        }
    }

    public String getType() {
        return this.type;
    }

    public void setIsDNS(String isDNS) {
        if (isDNS != null) {
            this.isDNS = isDNS;
        }
    }

    public String getIsDNS() {
        return this.isDNS;
    }

    public void setGroupName(String name) {
        if (name != null) {
            this.group_name = name;
        }
    }

    public String getGroupname() {
        return this.group_name;
    }

    /**
     * Inserts at i and shifts later keys. ArrayList throws when i is greater than the current
     * size.
     */
    public void setKey(int i, String key) {
        this.keyList.add(i, key);
    }

    public void setKey(String key) {
        this.keyList.add(key);
    }

    /**
     * Appends to the existing keys instead of replacing them.
     */
    public void setAllKey(ArrayList<String> keys) {
        this.keyList.addAll(keys);
    }

    /**
     * An index out of range is logged and yields null. The facade's equals comparisons then see no
     * match.
     */
    public String getKey(int i) {
        try {
            return keyList.get(i);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the live list, so changes made by callers alter this entry.
     */
    public ArrayList<String> getAllKey() {
        return keyList;
    }

    public void setIP(String ip) {
        if (ip != null) {
            // IP, alias and user are trimmed, while the password is stored exactly as given.
            this.ip = ip.trim();
        }
    }

    public String getIP() {
        return this.ip;
    }

    public void setAlias(String alias) {
        if (alias != null) {
            this.alias = alias.trim();
        }
    }

    public String getAlias() {
        return this.alias;
    }

    public void setUser(String user) {
        if (user != null) {
            this.user = user.trim();
        }
    }

    public String getUser() {
        return this.user;
    }

    public void setPW(String pw) {
        if (pw != null) {
            this.pw = pw;
        }
    }

    public String getPW() {
        return this.pw;
    }

    public void setPort(String port) {
        // A null or empty port resets the value to the default instead of keeping the previous
        // one.
        if (port != null && port.length() > 0) {
            this.port = port;
        } else {
            this.port = "623";
        }
    }

    public String getPort() {
        return this.port;
    }

    public void setRAKP(String isRAKP) {
        if (isRAKP != null) {
            this.isRAKP = isRAKP;
        }
    }

    public String isRAKP() {
        return this.isRAKP;
    }

    public void dumpString() {
        // Logs only group entries, showing the name and then each key; device entries produce no
        // output.
        if (type.equals("bmcgroup")) {
            IPMILog.LogD("XmlUnit", "group name=" + group_name);
            for (int i = 0; i < keyList.size(); ++i) {
                IPMILog.LogD("XmlUnit", "key =" + keyList.get(i));
            }
        }
    }
}
