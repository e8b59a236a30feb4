/*
 * Extends IPMITypeHddUnit with the details of one physical drive: vendor, name, revision, error
 * counters, firmware state, link speed, size, enclosure ID, location, an error flag and
 * temperature. It is a plain bean: each setter overwrites one field and each getter returns it.
 * Counts stay 0, strings null and the flag false until set.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypePhyHddUnit extends IPMITypeHddUnit {

    private String vendor;
    private String name;
    /**
     * Revision text, reached through setRevision and getRevision rather than through an accessor
     * named after ver.
     */
    private String ver;

    /**
     * These four counters are kept as ints rather than as text like the other details; nothing
     * here stops negative values.
     */
    private int mediaErrCount;
    private int otherErrCount;
    private int predFailCount;
    private int lastPredFailSeq;

    private String fwState;
    private String linkSpeed;
    private String size;
    /**
     * Enclosure ID as a signed byte, set and read through setEncloseID and getEncloseID; values
     * above 127 come back negative, so 0x80 reads as -128.
     */
    private byte   EId;
    private int    location;
    /**
     * Read through getError and written through setError.
     */
    private boolean isError;

    private String temperature;

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRevision(String ver) {
        this.ver = ver;
    }

    public void setMediaErrCount(int mediaErrCount) {
        this.mediaErrCount = mediaErrCount;
    }

    public void setOtherErrCount(int otherErrCount) {
        this.otherErrCount = otherErrCount;
    }

    public void setPredFailCount(int predFailCount) {
        this.predFailCount = predFailCount;
    }

    public void setLastPredFailSeq(int lastPredFailSeq) {
        this.lastPredFailSeq = lastPredFailSeq;
    }

    public void setFwState(String fwState) {
        this.fwState = fwState;
    }

    public void setLinkSpeed(String linkSpeed) {
        this.linkSpeed = linkSpeed;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setEncloseID(byte EId) {
        this.EId = EId;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setError(boolean isError) {
        this.isError = isError;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getVendor() {
        return this.vendor;
    }

    public String getName() {
        return this.name;
    }

    public String getRevision() {
        return this.ver;
    }

    public int getMediaErrCount() {
        return this.mediaErrCount;
    }

    public int getOtherErrCount() {
        return this.otherErrCount;
    }

    public int getPredFailCount() {
        return this.predFailCount;
    }

    public int getLastPredFailSeq() {
        return this.lastPredFailSeq;
    }

    public String getFwState() {
        return this.fwState;
    }

    public String getLinkSpeed() {
        return this.linkSpeed;
    }

    public String getSize() {
        return this.size;
    }

    public byte getEncloseID() {
        return this.EId;
    }

    public int getLocation() {
        return this.location;
    }

    public boolean getError() {
        return this.isError;
    }

    public String getTemperature() {
        return this.temperature;
    }
}
