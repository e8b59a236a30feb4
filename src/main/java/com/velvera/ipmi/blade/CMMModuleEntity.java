package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.Observable;

/**
 * One chassis management module record of eleven bytes read at fixed offsets. moduleIndex and
 * connected are not in the record and change only through their setters. No method here notifies
 * observers.
 */
public class CMMModuleEntity extends Observable {

    private byte[] raw;
    // 0
    private byte present;
    // 1
    private byte masterSlave;
    // 2
    private byte status;
    // 3
    private byte slot;
    /**
     * reserve2 to reserve8 hold offsets 4 to 10; the digit in the name is not the offset.
     */
    private byte reserve2;
    private byte reserve3;
    private byte reserve4;
    private byte reserve5;
    private byte reserve6;
    private byte reserve7;
    private byte reserve8;
    private int moduleIndex; // UI index
    /**
     * Starts false. toString prints it, but the formatted table never shows it.
     */
    private boolean connected = false;

    @Override
    public String toString() {
        return new StringBuffer()
                .append("\npresent =" + present)
                .append("\nmasterSlave =" + masterSlave)
                .append("\nstatus =" + status)
                .append("\nslot =" + slot)
                .append("\nreserve2 =" + reserve2)
                .append("\nreserve3 =" + reserve3)
                .append("\nreserve4 =" + reserve4)
                .append("\nreserve5 =" + reserve5)
                .append("\nreserve6 =" + reserve6)
                .append("\nreserve7 =" + reserve7)
                .append("\nreserve8 =" + reserve8)
                .append("\nRAW =" + ByteUtility.bytesToHex(raw))
                .append("\nconnected =" + connected)
                .toString();
    }

    /**
     * Set the binary data
     */
    public boolean fromRaw(byte[] bytes) {

        // The length must equal CMM_MODULE_DATA_SIZE exactly, or false is returned with the fields
        // untouched. A null array throws NullPointerException here.
        if (bytes.length != BladeSystemEntity.CMM_MODULE_DATA_SIZE) {
            return false;
        }
        // If an index runs past the array, fields already assigned keep their new values while raw
        // keeps the previous array.
        try {
            present = bytes[0];
            masterSlave = bytes[1];
            status = bytes[2];
            slot = bytes[3];
            reserve2 = bytes[4];
            reserve3 = bytes[5];
            reserve4 = bytes[6];
            reserve5 = bytes[7];
            reserve6 = bytes[8];
            reserve7 = bytes[9];
            reserve8 = bytes[10];
            // Keeps the caller's array itself, not a copy, so later writes to it show through
            // getRaw.
            raw = bytes;
            return true;
        } catch (ArrayIndexOutOfBoundsException ex) {
            return false;
        }
    }

    /**
     * @param present the present to set
     */
    public void setPresent(byte present) {
        this.present = present;
    }

    /**
     * @param masterSlave the masterSlave to set
     */
    public void setMasterSlave(byte masterSlave) {
        this.masterSlave = masterSlave;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(byte status) {
        this.status = status;
    }

    /**
     * @param raw the raw to set
     */
    public void setRaw(byte[] raw) {
        this.raw = raw;
    }

    /**
     * @param reserve2 the reserve2 to set
     */
    public void setReserve2(byte reserve2) {
        this.reserve2 = reserve2;
    }

    /**
     * @param reserve3 the reserve3 to set
     */
    public void setReserve3(byte reserve3) {
        this.reserve3 = reserve3;
    }

    /**
     * @param reserve4 the reserve4 to set
     */
    public void setReserve4(byte reserve4) {
        this.reserve4 = reserve4;
    }

    /**
     * @param reserve5 the reserve5 to set
     */
    public void setReserve5(byte reserve5) {
        this.reserve5 = reserve5;
    }

    /**
     * @param reserve6 the reserve6 to set
     */
    public void setReserve6(byte reserve6) {
        this.reserve6 = reserve6;
    }

    /**
     * @param reserve7 the reserve7 to set
     */
    public void setReserve7(byte reserve7) {
        this.reserve7 = reserve7;
    }

    /**
     * @param reserve8 the reserve8 to set
     */
    public void setReserve8(byte reserve8) {
        this.reserve8 = reserve8;
    }

    /**
     * @param moduleIndex the moduleIndex to set
     */
    public void setModuleIndex(int moduleIndex) {
        this.moduleIndex = moduleIndex;
    }

    /**
     * @param slot the slot to set
     */
    public void setSlot(byte slot) {
        this.slot = slot;
    }

    /**
     * @param connected the connected to set
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * @return the present
     */
    public byte getPresent() {
        return present;
    }

    /**
     * @return the masterSlave
     */
    public byte getMasterSlave() {
        return masterSlave;
    }

    /**
     * @return the status
     */
    public byte getStatus() {
        return status;
    }

    /**
     * @return the raw
     */
    public byte[] getRaw() {
        return raw;
    }

    /**
     * @return the reserve2
     */
    public byte getReserve2() {
        return reserve2;
    }

    /**
     * @return the reserve3
     */
    public byte getReserve3() {
        return reserve3;
    }

    /**
     * @return the reserve4
     */
    public byte getReserve4() {
        return reserve4;
    }

    /**
     * @return the reserve5
     */
    public byte getReserve5() {
        return reserve5;
    }

    /**
     * @return the reserve6
     */
    public byte getReserve6() {
        return reserve6;
    }

    /**
     * @return the reserve7
     */
    public byte getReserve7() {
        return reserve7;
    }

    /**
     * @return the reserve8
     */
    public byte getReserve8() {
        return reserve8;
    }

    /**
     * @return the moduleIndex
     */
    public int getModuleIndex() {
        return moduleIndex;
    }

    /**
     * @return the slot
     */
    public byte getSlot() {
        return slot;
    }

    /**
     * @return the connected
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Widths must match toFormatedString so the columns line up.
     */
    public String toFormatedHeader() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(" %-5s | %-6s | %-8s\n",
                "CMM", "M/S", "Status"));
        sb.append(String.format(" %-5s | %-6s | %-8s\n",
                "---", "---", "------"));
        return sb.toString();
    }

    public String toFormatedString() {
        // A module with present byte 0 produces no row.
        if (getPresent() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        // Only 0 counts as Master and as OK; every other byte value reads as Slave and Err.
        sb.append(String.format(" %-5s | %-6s | %-8s\n",
                "CMM " + moduleIndex,
                getMasterSlave() == 0 ? "Master" : "Slave",
                getStatus() == 0 ? "OK" : "Err"));
        return sb.toString();
    }
}
