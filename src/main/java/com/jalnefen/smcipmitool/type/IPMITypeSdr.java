/*
 * Holds one sensor's status, reading, limits and type codes on top of IPMITypeHealth, and reads
 * and writes that parent's recordType field directly through overridden accessors. The constructor
 * gives every field of its own a non-null start, so the getters return no null before any setter
 * runs.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeSdr extends IPMITypeHealth {

    private IPMITypeEnum.READING sdrStatus;
    private String   sdrReading;
    private String   sdrHighLimit;
    private String   sdrLowLimit;

    private byte     sdrType;
    private String   eventTypeCode;
    private byte     eventReadingType;

    /**
     * Status starts as safe, the text fields start empty and the two byte codes start at -1, which
     * reads as 0xFF when masked with & 0xFF.
     */
    public IPMITypeSdr() {
        sdrStatus   = IPMITypeEnum.READING.safe;
        sdrReading  = "";
        sdrHighLimit= "";
        sdrLowLimit = "";

        eventTypeCode   = "";
        sdrType         = -1;
        eventReadingType= (byte)-1;
    }

    public void setStatus(IPMITypeEnum.READING sdrStatus) {
        this.sdrStatus = sdrStatus;
    }

    public void setReading(String sdrReading) {
        this.sdrReading = sdrReading;
    }

    public void setHighLimit(String sdrHighLimit) {
        this.sdrHighLimit = sdrHighLimit;
    }

    public void setLowLimit(String sdrLowLimit) {
        this.sdrLowLimit = sdrLowLimit;
    }

    public void setSensorType(byte sdrType) {
        this.sdrType = sdrType;
    }

    public void setEventReadingType(byte eventReadingType) {
        this.eventReadingType = eventReadingType;
    }

    public void setEventTypeCode(String eventTypeCode) {
        this.eventTypeCode = eventTypeCode;
    }

    public IPMITypeEnum.READING getStatus() {
        return sdrStatus;
    }

    public String getReading() {
        return sdrReading;
    }

    public String getHighLimit() {
        return sdrHighLimit;
    }

    public String getLowLimit() {
        return sdrLowLimit;
    }

    public byte getSensorType() {
        return sdrType;
    }

    public String getEventTypeCode() {
        return eventTypeCode;
    }

    public byte getEventReadingType() {
        return eventReadingType;
    }

    /**
     * Returns the recordType field inherited from IPMITypeHealth; this class's constructor does
     * not set it.
     */
    @Override
    public String getRecordType() {
        return recordType;
    }

    @Override
    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }
}
