package com.velvera.ipmi.group;

import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SELInfo;

import java.util.ArrayList;

/**
 * Represents a host
 * 
 */
public class Host {
    /**
     * Data slots filled by the commands run against this host; nothing in this class reads them.
     */
    public DeviceInfo deviceInfo;
    public byte[] productID;
    public boolean isBeforeX12;
    public ArrayList sdrRecords;
    public SDRInfo sdrInfo;
    public ArrayList selRecords;
    public SELInfo selInfo;
    public ArrayList melRecords;
    /**
     * Package-private so commands in this package can hand it to IPMIVersion.getSessionController
     * and startup. IP, user name and password live only here.
     */
    IPMIInterfaceConfig config = new IPMIInterfaceConfig();
    // hostname of the host
    public String hostname;
    // is allow test for this host
    private boolean isAllowTest = true;

    /**
     * Constructor for Host
     */
    public Host() {
    }

    /**
     * Constructor for Host
     * 
     * @param ip
     *            IP of the host
     * @param username
     *            username to login to IPMI
     * @param password
     *            password to login to IPMI
     */
    public Host(String ip, String username, String password) {
        // Only this constructor sets a timeout of 5 and 2 retries. The no-argument constructor
        // leaves config at its defaults.
        setIp(ip);
        setUserName(username);
        setPassword(password);
        config.setTimeout(5);
        config.setRetry(2);
    }

    /**
     * IP of the host
     * 
     * @param ip
     *            IP of the machine
     */
    public void setIp(String ip) {
        // Writes straight into config, so the next session opened for this host uses the new IP.
        config.setIp(ip);
    }

    /**
     * Username to login to IPMI
     * 
     * @param username
     *            user name to login to IPMI
     */
    public void setUserName(String username) {
        config.setUserName(username);
    }

    /**
     * password to login to IPMI
     * 
     * @param password
     *            password to login to IPMI
     */
    public void setPassword(String password) {
        config.setPassword(password);
    }

    /**
     * Get IP of the machine
     * 
     * @return IP of the machine
     */
    public String getIp() {
        return config.getIp();
    }

    /**
     * Get username to login to IPMI
     * 
     * @return username to login to IPMI
     */
    public String getUserName() {
        return config.getUserName();
    }

    /**
     * Get the password to login to IPMI
     * 
     * @return password to login to IPMI
     */
    public String getPassword() {
        return config.getPassword();
    }

    /**
     * Set the allow test flag for this host
     * 
     * @param isAllowTest
     *            if allow the host to be tested
     */
    public void setAllowTest(boolean isAllowTest) {
        // HostManager.run skips hosts where this is false. It starts true, so new hosts take part.
        this.isAllowTest = isAllowTest;
    }

    /**
     * Get the allow test flag for this host
     * 
     * @return if allow the host to be tested
     */
    public boolean isAllowTest() {
        return this.isAllowTest;
    }

    /**
     * Get the hostname of the host
     * 
     * @return host name of the host
     */
    public String getHostname() {
	return hostname;
    }

    /**
     * Set the hostname of the host
     * 
     * @param hostname
     *            host name of the host
     */
    public void setHostname(String hostname) {
	this.hostname = hostname;
    }
}
