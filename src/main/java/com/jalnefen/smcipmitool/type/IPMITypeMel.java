/*
 * Holds seven text fields of one log entry with plain getters and setters. It also overrides the
 * record-type accessors of IPMITypeHealth so they read and write the inherited recordType field
 * directly.
 */
package com.jalnefen.smcipmitool.type;

/**
 * One maintenance event log (MEL) entry, as read from the BMC's Redfish log service.
 */
public class IPMITypeMel extends IPMITypeHealth {

    /**
     * Every field starts as an empty string, so an entry whose setter was never called reads ""
     * rather than null; a setter given null stores null.
     */
    private String id = "";
    private String datetime = "";
    private String mInterface = "";
    private String user = "";
    private String source = "";
    private String description = "";
    private String severity = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setInterface(String mInterface) {
        this.mInterface = mInterface;
    }

    public String getInterface() {
        return mInterface;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getSeverity() {
        return severity;
    }

    /**
     * Both overrides use the recordType field declared in IPMITypeHealth, and no parsing or check
     * of its value happens here.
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
