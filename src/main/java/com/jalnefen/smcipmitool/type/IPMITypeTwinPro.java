/*
 * A plain holder for one node: twenty-two text fields and five flags, each with a setter and a
 * getter and with no checks, conversions or rules between fields. Numeric readings such as power,
 * current and temperatures are kept as the text they were set with; nothing here parses them or
 * attaches units.
 */
package com.jalnefen.smcipmitool.type;

/**
 * One node of a multi-node (TwinPro) chassis: the MCU's part and serial numbers, the node's
 * addresses, power and temperatures, and which functions the node offers.
 */
public class IPMITypeTwinPro {

    /**
     * Text fields start empty, so a node that was never filled in reads "" for each of them
     * instead of null.
     */
    private String mID = "";
    private String mConfigID = "";
    private String mIP = "";
    private String mIPv6 = "";
    /**
     * Power and current are stored exactly as set, and the getter returns the same string, e.g.
     * "120" stays "120" with no unit added.
     */
    private String mWatt = "";
    private String mCurrent = "";
    /**
     * Temperatures also stay as text. An empty string marks a value that was never set, and it
     * can't be told apart from one that was set to "".
     */
    private String mCPU1Temp = "";
    private String mCPU2Temp = "";
    private String mSysTemp = "";
    private String mSysName = "";
    /**
     * These are part and serial number pairs for the system, the chassis, Back and the node. Each
     * half is set on its own, so one may be filled while its partner stays empty.
     */
    private String mSysPN = "";
    private String mSysSN = "";
    private String mChassisPN = "";
    private String mChassisSN = "";
    private String mBackPN = "";
    private String mBackSN = "";
    /**
     * Location, revision and MCU version text, stored as given without any format check.
     */
    private String mChassisLocation = "";
    private String mBPLocation = "";
    private String mBPNRev = "";
    private String mMCUVer = "";
    private String mNodePN = "";
    private String mNodeSN = "";
    /**
     * Flags start false, so a fresh object reads false for existence, power status and the three
     * feature flags until each one is set explicitly.
     */
    private boolean mExist;
    private boolean mPowerStatus;
    private boolean mHdd;
    private boolean mKvm;
    private boolean mNVMe;

    public void setID(String value) {
        mID = value;
    }

    public String getID() {
        return mID;
    }

    public void setConfigID(String value) {
        mConfigID = value;
    }

    public String getConfigID() {
        return mConfigID;
    }

    public void setIP(String value) {
        mIP = value;
    }

    public String getIP() {
        return mIP;
    }

    public void setIPv6(String value) {
        mIPv6 = value;
    }

    public String getIPv6() {
        return mIPv6;
    }

    public void setWatt(String value) {
        mWatt = value;
    }

    public String getWatt() {
        return mWatt;
    }

    public void setCurrent(String value) {
        mCurrent = value;
    }

    public String getCurrent() {
        return mCurrent;
    }

    public void setCPU1Temp(String value) {
        mCPU1Temp = value;
    }

    public String getCPU1Temp() {
        return mCPU1Temp;
    }

    public void setCPU2Temp(String value) {
        mCPU2Temp = value;
    }

    public String getCPU2Temp() {
        return mCPU2Temp;
    }

    public void setSysTemp(String value) {
        mSysTemp = value;
    }

    public String getSysTemp() {
        return mSysTemp;
    }

    public void setSysName(String value) {
        mSysName = value;
    }

    public String getSysName() {
        return mSysName;
    }

    public void setSysPN(String value) {
        mSysPN = value;
    }

    public String getSysPN() {
        return mSysPN;
    }

    public void setSysSN(String value) {
        mSysSN = value;
    }

    public String getSysSN() {
        return mSysSN;
    }

    public void setChassisPN(String value) {
        mChassisPN = value;
    }

    public String getChassisPN() {
        return mChassisPN;
    }

    public void setChassisSN(String value) {
        mChassisSN = value;
    }

    public String getChassisSN() {
        return mChassisSN;
    }

    public void setBackPN(String value) {
        mBackPN = value;
    }

    public String getBackPN() {
        return mBackPN;
    }

    public void setBackSN(String value) {
        mBackSN = value;
    }

    public String getBackSN() {
        return mBackSN;
    }

    public void setChassisLocation(String value) {
        mChassisLocation = value;
    }

    public String getChassisLocation() {
        return mChassisLocation;
    }

    public void setBPLocation(String value) {
        mBPLocation = value;
    }

    public String getBPLocation() {
        return mBPLocation;
    }

    public void setBPNRev(String value) {
        mBPNRev = value;
    }

    public String getBPNRev() {
        return mBPNRev;
    }

    public void setMCUVer(String value) {
        mMCUVer = value;
    }

    public String getMCUVer() {
        return mMCUVer;
    }

    public void setNodePN(String value) {
        mNodePN = value;
    }

    public String getNodePN() {
        return mNodePN;
    }

    public void setNodeSN(String value) {
        mNodeSN = value;
    }

    public String getNodeSN() {
        return mNodeSN;
    }

    public void setExist(boolean value) {
        mExist = value;
    }

    public boolean getExist() {
        return mExist;
    }

    public void setPowerStatus(boolean value) {
        mPowerStatus = value;
    }

    public boolean getPowerStatus() {
        return mPowerStatus;
    }

    /**
     * The setters are spelled setHDD and setKVM while the getters are getHdd and getKvm; each pair
     * reads and writes the same field.
     */
    public void setHDD(boolean value) {
        mHdd = value;
    }

    public boolean getHdd() {
        return mHdd;
    }

    public void setKVM(boolean value) {
        mKvm = value;
    }

    public boolean getKvm() {
        return mKvm;
    }

    public void setNVMe(boolean value) {
        mNVMe = value;
    }

    public boolean getNVMe() {
        return mNVMe;
    }
}
