/*
 * Carries one drive's details as a plain mutable bean with the same group, AOC, slot, firmware,
 * identity, PCIe link and power fields as IPMITypeNvmeEntryInfo. It has no AOC group list, no
 * grouping flags and no IPMITypeIpmDeviceItem interface, so it cannot sit in a list of device
 * items and has no isSection answer. Each setter overwrites one field and each getter returns it
 * unchanged; ints stay 0, the boolean false and strings null until set.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeNvmeInfo {

    private int     group;
    private byte    aoc;
    private String  firmwareInfo;
    private int     slot;
    private boolean bLocated;

    /**
     * Temperature is kept as text, not a number, so any unit or formatting comes from whoever sets
     * it.
     */
    private String  ssdTemp;

    private String  classCode;
    private String  id;
    private String  serialNumber;
    private String  modelNumber;
    /**
     * Link speed and width for ports 0 and 1 are four independent text fields; nothing ties a
     * port's speed to its width.
     */
    private String  pciePort0MaxLinkSpeed;
    private String  pciePort1MaxLinkSpeed;
    private String  pciePort0MaxLinkWidth;
    private String  pciePort1MaxLinkWidth;
    /**
     * Signed bytes: a raw 0x96 comes back as -106, so mask with & 0xFF to read 150.
     */
    private byte    iniPower;
    private byte    maxPower;


    public void setGroup(int group) {
        this.group = group;
    }

    public void setAOC(byte aoc) {
        this.aoc = aoc;
    }

    public void setFirmwareInfo(String firmwareInfo) {
        this.firmwareInfo = firmwareInfo;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setLocated(boolean located) {
        bLocated = located;
    }

    public void setSSDTemp(String ssdTemp) {
        this.ssdTemp = ssdTemp;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setPciePort0MaxLinkSpeed(String pciePort0MaxLinkSpeed) {
        this.pciePort0MaxLinkSpeed = pciePort0MaxLinkSpeed;
    }

    public void setPciePort1MaxLinkSpeed(String pciePort1MaxLinkSpeed) {
        this.pciePort1MaxLinkSpeed = pciePort1MaxLinkSpeed;
    }

    public void setPciePort0MaxLinkWidth(String pciePort0MaxLinkWidth) {
        this.pciePort0MaxLinkWidth = pciePort0MaxLinkWidth;
    }

    public void setPciePort1MaxLinkWidth(String pciePort1MaxLinkWidth) {
        this.pciePort1MaxLinkWidth = pciePort1MaxLinkWidth;
    }

    public void setIniPower(byte iniPower) {
        this.iniPower = iniPower;
    }

    public void setMaxPower(byte maxPower) {
        this.maxPower = maxPower;
    }

    public int getGroup() {
        return this.group;
    }

    public byte getAOC() {
        return this.aoc;
    }

    public String getFirmwareInfo() {
        return this.firmwareInfo;
    }

    public int getSlot() {
        return this.slot;
    }

    /**
     * Returns false until setLocated(true) is called, since the field keeps Java's default.
     */
    public boolean getLocated() {
        return this.bLocated;
    }

    public String getSSDTemp() {
        return this.ssdTemp;
    }

    public String getClassCode() {
        return this.classCode;
    }

    public String getID() {
        return this.id;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public String getModelNumber() {
        return this.modelNumber;
    }

    public String getPciePort0MaxLinkSpeed() {
        return this.pciePort0MaxLinkSpeed;
    }

    public String getPciePort1MaxLinkSpeed() {
        return this.pciePort1MaxLinkSpeed;
    }

    public String getPciePort0MaxLinkWidth() {
        return this.pciePort0MaxLinkWidth;
    }

    public String getPciePort1MaxLinkWidth() {
        return this.pciePort1MaxLinkWidth;
    }

    public byte getIniPower() {
        return this.iniPower;
    }

    public byte getMaxPower() {
        return this.maxPower;
    }
}
