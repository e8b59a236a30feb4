/*
 * Runs as a thread that asks one IP address for its system GUID through the IPMI messaging
 * library. It sets doneGet once a non-null GUID comes back.
 */
package com.jalnefen.smcipmitool.type;

import com.velvera.ipmi.IPMIMessagingCommand;

public class IPMITypeFindDevice extends Thread {
    private final String PREFIX = "[IPMITypeFindDevice]";

    public String ip = null;
    /**
     * Only run sets this, and only after the GUID call returns; join the thread before reading it
     * to be sure of the final value.
     */
    public boolean doneGet = false;
    int timeout;
    int retry;

    public IPMITypeFindDevice(String strIP) {
        // Uses a timeout of 5 and a retry count of 1, both passed as they are to the library call.
        this(strIP, 5, 1);
    }

    public IPMITypeFindDevice(String strIP, int timeout, int retry) {
        this.ip = strIP;
        this.timeout = timeout;
        this.retry = retry;
    }

    @Override
    public String toString() {
        return ip;
    }

    @Override
    public void run() {
        boolean ret = false;
        byte[] guid = null;
        // Any exception is printed and treated like a missing answer, so doneGet stays false.
        try {
            guid = IPMIMessagingCommand.getSystemGUIDByIP(ip, timeout, retry);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (guid != null) {
            ret = true;
        }

        if (ret) {
            doneGet = true;
        }

    }
}
