/*
 * Holds one drive row of a device list as a mutable bean that is filled through setters and read
 * back through getters. It implements IPMITypeIpmDeviceItem and answers false to isSection, while
 * IPMITypeNvmeSectionInfo answers true, so code walking a mixed list of these items can tell rows
 * from section headers by that one call. Both types carry group, AOC and the two grouping flags.
 * Fields keep Java defaults (0, false, null) until set, except the AOC group list.
 */
package com.jalnefen.smcipmitool.type;

import com.velvera.ipmi.IPMINVMECommand;

import java.util.ArrayList;

public class IPMITypeNvmeEntryInfo implements IPMITypeIpmDeviceItem {

    private int group;
    /**
     * Starts as an empty list, so getAOCGroup returns non-null until setAOCGroup replaces it;
     * setAOCGroup may store null or a list the caller still holds.
     */
    private ArrayList<IPMINVMECommand.AOCGroupInfo> aocGroup = new ArrayList<>();
    private byte aoc;
    private String firmwareInfo;
    private int slot;
    private boolean bLocated;
    private boolean bGroupedByCPU;
    private boolean bNonGrouped;
    private String ssdTemp;
    private String classCode;
    private String id;
    private String serialNumber;
    private String modelNumber;
    private String pciePort0MaxLinkSpeed;
    private String pciePort1MaxLinkSpeed;
    private String pciePort0MaxLinkWidth;
    private String pciePort1MaxLinkWidth;
    /**
     * Power values are signed bytes: a raw 0xC8 reads back as -56, so callers wanting 0 to 255
     * mask with & 0xFF to get 200.
     */
    private byte iniPower;
    private byte maxPower;


    public void setGroup(int group) {
        this.group = group;
    }

    /**
     * Stores the caller's list reference itself, so any later change the caller makes to that list
     * shows through getAOCGroup.
     */
    public void setAOCGroup(ArrayList<IPMINVMECommand.AOCGroupInfo> group) {
        this.aocGroup = group;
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

    public void setGroupedByCPU(boolean grouped) {
        bGroupedByCPU = grouped;
    }

    public void setNonGrouped(boolean grouped) {
        bNonGrouped = grouped;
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

    /**
     * Returns the stored list, not a copy; adding to or removing from it changes this entry's
     * state.
     */
    public  ArrayList<IPMINVMECommand.AOCGroupInfo> getAOCGroup() {
        return this.aocGroup;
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
     * Reads the flag written by setLocated, which stays false until that setter is called.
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

    /**
     * The two grouping flags are independent booleans, set separately; nothing here keeps them
     * from both being true or both false.
     */
    public boolean isGroupedByCPU() {
        return bGroupedByCPU;
    }

    public boolean isNonGrouped() {
        return bNonGrouped;
    }

    /**
     * Fixed false for every instance, whatever the fields hold; this is what separates a row from
     * a section item in a list of IPMITypeIpmDeviceItem.
     */
    @Override
    public boolean isSection() {
        return false;
    }
}
