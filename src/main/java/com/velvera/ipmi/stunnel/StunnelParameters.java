/*
 * Holds the settings for one stunnel launch: the BMC address, paired lists of remote ports and
 * command names, the CA mode, the version and the login user. The local stunnel address, folder
 * and local ports are filled in later through setters. Instances come only from the nested
 * Builder, whose build() passes itself to the private constructor.
 */
package com.velvera.ipmi.stunnel;

import com.velvera.ipmi.kvm.authentication.KVMUser;

import java.util.ArrayList;
import java.util.List;

public class StunnelParameters {
    private String BMCIP;
    private List<String> portList ;
    private List<String> commandList;
    private String command = "unKnow";
    private int CAMode = 1;
    private String stunnelFolder = "";
    private String stunnelIP = "127.0.0.1";
    private String sturnnlPort;
    private List<Integer> sturnnlPortList = new ArrayList<Integer>();
    private KVMUser user = null;
    private int stunnelVer = 0;

    /**
     * Copies list references, not list contents, so getportList and getCommandList return the same
     * lists that were handed to the Builder. The builder leaves CAMode and stunnelVer at 0 unless
     * CAMode(int) or stunnelVer(int) was called, and that 0 replaces the field default of 1.
     */
    private StunnelParameters(Builder builder) {
        BMCIP = builder.BMCIP;
        portList = builder.portList;
        commandList = builder.commandList;
        CAMode = builder.CAMode;
        stunnelVer = builder.stunnelVer;
    }

    public String getStunnelIP() {
        return stunnelIP;
    }

    public void setStunnelIP(String stunnelIP) {
        this.stunnelIP = stunnelIP;
    }

    public String getSturnnlPort() {
        return sturnnlPort;
    }

    public void setSturnnlPort(String sturnnlPort) {
        this.sturnnlPort = sturnnlPort;
        // The string is stored before it is parsed, so a non-numeric value throws
        // NumberFormatException after sturnnlPort has already changed, while the list stays
        // untouched. Every call appends, so repeated ports accumulate.
        this.sturnnlPortList.add(Integer.parseInt(sturnnlPort));
    }

    public String getStunnelFolder() {
        return stunnelFolder;
    }

    public void setStunnelFolder(String stunnelFolder) {
        this.stunnelFolder = stunnelFolder;
    }

    public int getCAMode() {
        return CAMode;
    }

    public void setCAMode(int cAMode) {
        CAMode = cAMode;
    }

    public String getBMCIP() {
        return BMCIP;
    }

    public List<String> getportList() {
        return portList;
    }

    public List<Integer> getSturnnlPortList() {
        return sturnnlPortList;
    }

    public void setPortToSturnnlList(int port) {
        // Appends to the list without changing sturnnlPort.
        sturnnlPortList.add(port);
    }

    public List<String> getCommandList() {
        return commandList;
    }

    public KVMUser getUser() {
        return user;
    }

    public void setUser(KVMUser user) {
        this.user = user;
    }

    public int getStunnelVer() {
        return stunnelVer;
    }

    public void setStunnelVer(int stunnelVer) {
        this.stunnelVer = stunnelVer;
    }

    @Override
    public String toString() {
        return "StunnelParameters [BMCIP=" + BMCIP + ", portList=" + portList + ", commandList=" + commandList + ", command=" + command + ", CAMode=" + CAMode + ", stunnelFolder=" + stunnelFolder + ", stunnelIP=" + stunnelIP + ", sturnnlPort=" + sturnnlPort + ", sturnnlPortList=" + sturnnlPortList + "]";
    }

    public static class Builder {

        private String BMCIP;
        private List<String> portList = new ArrayList<String>();
        private List<String> commandList = new ArrayList<String>();
        private int CAMode;
        private int stunnelVer;
       

        public Builder(String bmcIP, String port) {
            this.BMCIP = bmcIP;
            // The single-port form starts a new list with one entry.
            this.portList.add(port); 
        }

        public Builder(String bmcIP, List<String> portList) {
            this.BMCIP = bmcIP;
            // The list form keeps the caller's list object; run passes a fixed-size Arrays.asList
            // list here.
            this.portList = portList;
        }
        
        public Builder command(String s) {
            commandList.add(s);
            return this;
        }

        /**
         * Replaces the whole list, which drops any entries added earlier by command(), so call
         * order matters.
         */
        public Builder commands(List<String> commandList) {
            this.commandList = commandList;
            return this;
        }
        
       
        public Builder CAMode(int mode) {
            this.CAMode = mode;
            return this;
        }
        
        public Builder stunnelVer(int ver) {
            this.stunnelVer = ver;
            return this;
        }

        public StunnelParameters build() {
            return new StunnelParameters(this);
        }
    }
}
