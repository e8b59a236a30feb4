package com.velvera.ipmi.microblade;

/**
 * Base of the node sensor blocks of the MicroBlade boards (the SB_* classes), the twin of
 * blade.AbstractMBSensorEntity. A block is printed as one row per sensor through formatTemplate,
 * with five columns: status, label, reading, min and max.
 */
public abstract class AbstractSBEntity {

    protected byte[] raw;
    protected String formatTemplate = " %-15s | %-15s | %-12s | %-7s | %-7s \n";

    /**
     * Keeps the block as given. Subclasses call this first and then slice their sensors from it.
     */
    public void fromRaw(byte[] raw) {
        this.raw = raw;
    }

    public String toFormatedHeader() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(formatTemplate, "Status", "Sensor", "Reading", "Min", "Max"));
        sb.append(String.format(formatTemplate, "------", "------", "-------", "---", "---"));
        return sb.toString();
    }

    public abstract String toFormatedString();

    /**
     * Number of sensor rows the block shows.
     */
    public abstract int getSensorDisplayNumber();

    /**
     * Text of the watchdog sensor's reading: the transition it last made.
     */
    public String getWatchDogStatus(byte reading) {
        switch (reading) {
        case 1:
            return "Tr. to Idle";
        case 2:
            return "Tr. to Active";
        case 4:
            return "Tr. to Busy";
        }
        return "";
    }
}
