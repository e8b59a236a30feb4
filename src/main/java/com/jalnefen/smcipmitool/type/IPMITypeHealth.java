/*
 * Base for health records: plain accessors for sensor name, IP, port and record id, with the
 * record type left to subclasses.
 */
package com.jalnefen.smcipmitool.type;

public abstract class IPMITypeHealth {
    private String sdrName = "";
    private String ip = "";
    private String port = "";
    /**
     * Stays -1 until setRecordId is called.
     */
    private int recordId = -1;
    /**
     * Protected so subclasses can store their record type here; IPMITypeAcpi does not use it.
     */
    protected String recordType;

    public IPMITypeHealth() {}

    public String getSensorName() { return sdrName; }
    public String getIP() { return ip; }
    public String getPort() { return port; }
    public int getRecordId() { return recordId; }
    public void setIP(String ip) { this.ip = ip; }
    public void setPort(String port) { this.port = port; }
    public void setSensorName(String sdrName) { this.sdrName = sdrName; }
    public void setRecordId(int id) { recordId = id; }

    public abstract String getRecordType();
    public abstract void setRecordType(String recordType);
}
