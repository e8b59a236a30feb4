/*
 * Marks a section header in a list of IPMITypeIpmDeviceItem. It holds only group, AOC and the two
 * grouping flags, and its fixed isSection answer of true lets a reader tell it from an
 * IPMITypeNvmeEntryInfo row.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeNvmeSectionInfo<T> implements IPMITypeIpmDeviceItem{

    private int group;
    private byte aoc;

    private boolean bGroupedByCPU;
    private boolean bNonGrouped;

    public void setGroup(int group) {
        this.group = group;
    }

    public void setAOC(byte aoc) {
        this.aoc = aoc;
    }


    public void setGroupedByCPU(boolean grouped) {
        this.bGroupedByCPU = grouped;
    }

    public void setNonGrouped(boolean grouped) {
        this.bNonGrouped = grouped;
    }

    public int getGroup() {
        return this.group;
    }

    public byte getAOC() {
        return this.aoc;
    }

    public boolean isGroupedByCPU() {
        return bGroupedByCPU;
    }

    public boolean isNonGrouped() {
        return bNonGrouped;
    }

    /**
     * Always true, whatever the fields hold.
     */
    @Override
    public boolean isSection() {
        return true;
    }
}
