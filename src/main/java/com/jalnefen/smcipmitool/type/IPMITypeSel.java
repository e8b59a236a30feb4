/*
 * Holds one event-log entry's time stamp, event type, direction and sensor type as text on top of
 * IPMITypeHealth, with accessors for the inherited recordType field.
 */
package com.jalnefen.smcipmitool.type;

public class IPMITypeSel extends IPMITypeHealth {

    private String timeStamp;
    private String eventType;
    private String eventDir;
    private String  sdrType;

    /**
     * Direction starts as the string "true" rather than empty like the others, so getEventDir
     * returns "true" before setEventDir runs.
     */
    public IPMITypeSel() {
        timeStamp = "";
        eventType = "";
        eventDir = "true";
        sdrType   = "";
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventDir(String eventDir) {
        this.eventDir = eventDir;
    }

    public void setSensorType(String sdrType) {
        this.sdrType = sdrType;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventDir() {
        return eventDir;
    }

    public String getSensorType() {
        return sdrType;
    }

    @Override
    public String getRecordType() {
        return recordType;
    }

    @Override
    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }
}
