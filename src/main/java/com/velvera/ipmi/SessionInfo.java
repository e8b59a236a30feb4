/*
 * Holds the fields of one session-information record and turns them into text. fromRaw splits an
 * 18-byte reply into six single-byte fields followed by a 4-byte IP address, a 6-byte MAC address
 * and a 2-byte port, while fromRaw6Bytes reads only the six single-byte fields. toString combines
 * raw hex dumps with the formatted address, MAC and port produced by the getFormated methods.
 */
package com.velvera.ipmi;

public class SessionInfo
{

    public SessionInfo()
    {
        ipAddress = new byte[4];
        macAddress = new byte[6];
        portNumber = new byte[2];
    }

    /**
     * Returns null unless the array holds exactly 18 bytes. The offsets are: 0 handle, 1 possible
     * sessions, 2 active sessions, 3 user ID, 4 privilege, 5 protocol data, 6 to 9 IP, 10 to 15
     * MAC, and 16 to 17 port.
     */
    public static SessionInfo fromRaw(byte rawData[])
    {
        if(rawData.length != 18)
            return null;
        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.sessionHandle = rawData[0];
        sessionInfo.numberOfPossibleActiveSessions = rawData[1];
        sessionInfo.numberOfCurrentlyActiveSessions = rawData[2];
        sessionInfo.userID = rawData[3];
        sessionInfo.operatingPrivilegeLevel = rawData[4];
        sessionInfo.sessionProtocol = rawData[5];
        System.arraycopy(rawData, 6, sessionInfo.ipAddress, 0, 4);
        System.arraycopy(rawData, 10, sessionInfo.macAddress, 0, 6);
        System.arraycopy(rawData, 16, sessionInfo.portNumber, 0, 2);
        return sessionInfo;
    }

    /**
     * Does no length check: it needs at least six bytes, ignores any beyond them, and leaves the
     * IP, MAC and port arrays at their zeroed defaults.
     */
    public static SessionInfo fromRaw6Bytes(byte rawData[])
    {
        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.sessionHandle = rawData[0];
        sessionInfo.numberOfPossibleActiveSessions = rawData[1];
        sessionInfo.numberOfCurrentlyActiveSessions = rawData[2];
        sessionInfo.userID = rawData[3];
        sessionInfo.operatingPrivilegeLevel = rawData[4];
        sessionInfo.sessionProtocol = rawData[5];
        return sessionInfo;
    }

    /**
     * Both session counts are appended as Java bytes, so they print as signed decimals and a raw
     * value above 127 shows as negative. The other single-byte fields print as hex with an "h"
     * suffix.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append((new StringBuilder()).append("\nSessionHandler = ").append(ByteUtility.byteToHex(sessionHandle)).append("h").toString());
        sb.append((new StringBuilder()).append("\nNumber of possible active sessions = ").append(numberOfPossibleActiveSessions).toString());
        sb.append((new StringBuilder()).append("\nNumber of currently active sessions = ").append(numberOfCurrentlyActiveSessions).toString());
        sb.append((new StringBuilder()).append("\nUser ID = ").append(ByteUtility.byteToHex(userID)).append("h").toString());
        sb.append((new StringBuilder()).append("\nOperating Privilege Level = ").append(ByteUtility.byteToHex(operatingPrivilegeLevel)).append("h").toString());
        sb.append((new StringBuilder()).append("\nSession protocol auxiliary data = ").append(ByteUtility.byteToHex(sessionProtocol)).append("h").toString());
        sb.append((new StringBuilder()).append("\nIP Address of remote console = ").append(ByteUtility.bytesToHex(ipAddress)).append("(").append(getFormatedIPAddress()).append(")").toString());
        sb.append((new StringBuilder()).append("\nMac Address of remote console= ").append(ByteUtility.bytesToHex(macAddress)).append("(").append(getFormatedMACAddress()).append(")").toString());
        sb.append((new StringBuilder()).append("\nPort Number = ").append(ByteUtility.bytesToHex(portNumber)).append("(").append(getFormatedPortNumber()).append(")").toString());
        return sb.toString();
    }

    public void setSessionHandle(byte sessionHandle)
    {
        this.sessionHandle = sessionHandle;
    }

    public void setNumberOfPossibleActiveSessions(byte numberOfPossibleActiveSessions)
    {
        this.numberOfPossibleActiveSessions = numberOfPossibleActiveSessions;
    }

    public void setNumberOfCurrentlyActiveSession(byte numberOfCurrentlyActiveSessions)
    {
        this.numberOfCurrentlyActiveSessions = numberOfCurrentlyActiveSessions;
    }

    public void setUserID(byte userID)
    {
        this.userID = userID;
    }

    public void setOperatingPrivilegeLevel(byte operatingPrivilegeLevel)
    {
        this.operatingPrivilegeLevel = operatingPrivilegeLevel;
    }

    public void setSessionProtocol(byte sessionProtocol)
    {
        this.sessionProtocol = sessionProtocol;
    }

    /**
     * Stores the caller's array itself, and the getters return the stored arrays, so later changes
     * through either reference show up in this object. The format methods expect at least 4 IP, 6
     * MAC and 2 port entries.
     */
    public void setIpAddress(byte ipAddress[])
    {
        this.ipAddress = ipAddress;
    }

    public void setMacAddress(byte macAddress[])
    {
        this.macAddress = macAddress;
    }

    public void setPortNumber(byte portNumber[])
    {
        this.portNumber = portNumber;
    }

    public byte getSessionHandle()
    {
        return sessionHandle;
    }

    public byte getNumberOfPossibleActiveSessions()
    {
        return numberOfPossibleActiveSessions;
    }

    public byte getNumberOfCurrentlyActiveSession()
    {
        return numberOfCurrentlyActiveSessions;
    }

    public byte getUserID()
    {
        return userID;
    }

    public byte getOperatingPrivilegeLevel()
    {
        return operatingPrivilegeLevel;
    }

    public byte getSessionProtocol()
    {
        return sessionProtocol;
    }

    public byte[] getIpAddress()
    {
        return ipAddress;
    }

    public byte[] getMacAddress()
    {
        return macAddress;
    }

    public byte[] getPortNumber()
    {
        return portNumber;
    }

    /**
     * Joins six hex bytes with colons, so the MAC array needs at least six entries.
     */
    public String getFormatedMACAddress()
    {
        return (new StringBuilder()).append(ByteUtility.byteToHex(macAddress[0])).append(":").append(ByteUtility.byteToHex(macAddress[1])).append(":").append(ByteUtility.byteToHex(macAddress[2])).append(":").append(ByteUtility.byteToHex(macAddress[3])).append(":").append(ByteUtility.byteToHex(macAddress[4])).append(":").append(ByteUtility.byteToHex(macAddress[5])).toString();
    }

    /**
     * Masking with 0xff turns each signed byte into 0 to 255; for example, byte -64 prints as 192
     * rather than -64.
     */
    public String getFormatedIPAddress()
    {
        return (new StringBuilder()).append(ipAddress[0] & 0xff).append(".").append(ipAddress[1] & 0xff).append(".").append(ipAddress[2] & 0xff).append(".").append(ipAddress[3] & 0xff).toString();
    }

    public int getFormatedPortNumber()
    {
        return ByteUtility.twoBytesToIntMSB(portNumber);
    }

    private byte sessionHandle;
    private byte numberOfPossibleActiveSessions;
    private byte numberOfCurrentlyActiveSessions;
    private byte userID;
    private byte operatingPrivilegeLevel;
    private byte sessionProtocol;
    private byte ipAddress[];
    private byte macAddress[];
    private byte portNumber[];
}
