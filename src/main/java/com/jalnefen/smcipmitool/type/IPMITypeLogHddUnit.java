/*
 * Holds one disk record: RAID levels, qualifier, drive count and span depth as raw bytes, and
 * state, size and strip size as strings. A target id completes the record. Each field has a
 * matching getter and setter.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeLogHddUnit extends IPMITypeHddUnit {
    /**
     * Java bytes are signed, so a stored value above 127 comes back negative; mask it with 0xFF
     * before using it as a count or level.
     */
    private byte primaryRaidLV;
    private byte secondaryRaidLV;
    private byte raidLVQualifier;
    private byte drives;
    private byte depth;
    private String state;
    private String size;
    private String stripSize;
    private int targetId;

    public void setPrimaryRaidLV(byte lv) { primaryRaidLV = lv; }
    public void setSecondaryRaidLV(byte lv) { secondaryRaidLV = lv; }
    public void setRaidLVQualifier(byte data) { raidLVQualifier = data; }
    public void setDrives(byte data) { drives = data; }
    /**
     * setSpanDepth and getSpanDepth are backed by the field named depth.
     */
    public void setSpanDepth(byte data) { depth = data; }
    public void setState(String data) { state = data; }
    public void setSize(String data) { size = data; }
    public void setStripSize(String data) { stripSize = data; }
    public void setTargetID(int id) { targetId = id; }

    public byte getPrimaryRaidLV() { return primaryRaidLV; }
    public byte getSecondaryRaidLV() { return secondaryRaidLV; }
    public byte getRaidLVQualifier() { return raidLVQualifier; }
    public byte getDrives() { return drives; }
    public byte getSpanDepth() { return depth; }
    public String getState() { return state; }
    public String getSize() { return size; }
    public String getStripSize() { return stripSize; }
    public int getTargetID() { return targetId; }
}
