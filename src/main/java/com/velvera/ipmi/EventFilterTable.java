/*
 * Holds one 21-byte event filter entry as separate byte fields and converts it to and from its raw
 * form. Four static factories build preset entries that differ only in a few bytes. toRaw writes
 * the fields in declaration order to indices 0 through 20, and fromRaw reads them back in that
 * same order, so a 21-byte array survives a round trip unchanged. Setters and getters give access
 * to each field, and toString renders every field as text.
 */
package com.velvera.ipmi;

public class EventFilterTable {
    // Member
    private byte filterNumber;
    /**
     * The declaration order from filterNumber down to eventData3Compare2 is the byte order used by
     * toRaw and fromRaw. Adding or moving a field means changing both methods and the 21-byte
     * length check together.
     */
    private byte filterConfiguration;
    private byte eventFilterAction;
    private byte alertPolicyNumber;
    private byte eventSeverity;
    private byte generatorIDByte1;
    private byte generatorIDByte2;
    private byte sensorType;
    private byte sensorNumber;
    private byte eventTrigger;
    private byte eventData1EventOffsetMask1;
    private byte eventData1EventOffsetMask2;
    private byte eventData1AndMask;
    private byte eventData1Compare1;
    private byte eventData1Compare2;
    private byte eventData2AndMask;
    private byte eventData2Compare1;
    private byte eventData2Compare2;
    private byte eventData3AndMask;
    private byte eventData3Compare1;
    private byte eventData3Compare2;

    /**
     * This is the baseline preset. filterNumber is never assigned here, so it stays 0 and toRaw
     * emits 0 at index 0 unless setFilterNumber is called first. Every field not listed also stays
     * 0.
     */
    public static EventFilterTable getDefault() {
        EventFilterTable obj = new EventFilterTable();
        
        // Set the default values; the event data masks and compares stay 0
        obj.filterConfiguration = (byte) 0x80;
        obj.eventFilterAction = (byte) 0x01;
        obj.alertPolicyNumber = (byte) 0x00;
        obj.eventSeverity = (byte) 0x00;
        obj.generatorIDByte1 = (byte) 0xFF;
        obj.generatorIDByte2 = (byte) 0xFF;
        obj.sensorType = (byte) 0xFF;
        obj.sensorNumber = (byte) 0xFF;
        obj.eventTrigger = (byte) 0xFF;
        obj.eventData1EventOffsetMask1 = (byte) 0xFF;
        obj.eventData1EventOffsetMask2 = (byte) 0xFF;
        
        return obj;
    }

    /**
     * This preset has the same bytes as getDefault except eventSeverity, which is 0x02 instead of
     * 0x00. For example, toRaw()[4] is 0x02 here and 0x00 there.
     */
    public static EventFilterTable getDefaultForAMI() {
        EventFilterTable obj = new EventFilterTable();
        
        // Set the default values; the event data masks and compares stay 0
        obj.filterConfiguration = (byte) 0x80;
        obj.eventFilterAction = (byte) 0x01;
        obj.alertPolicyNumber = (byte) 0x00;
        obj.eventSeverity = (byte) 0x02;
        obj.generatorIDByte1 = (byte) 0xFF;
        obj.generatorIDByte2 = (byte) 0xFF;
        obj.sensorType = (byte) 0xFF;
        obj.sensorNumber = (byte) 0xFF;
        obj.eventTrigger = (byte) 0xFF;
        obj.eventData1EventOffsetMask1 = (byte) 0xFF;
        obj.eventData1EventOffsetMask2 = (byte) 0xFF;
        
        return obj;
    }

    /**
     * This preset matches the previous one but also sets alertPolicyNumber to 0x04. So toRaw()[3]
     * is 0x04 and toRaw()[4] is 0x02.
     */
    public static EventFilterTable getDefaultForATEN() {
        EventFilterTable obj = new EventFilterTable();
        
        // Set the default values; the event data masks and compares stay 0
        obj.filterConfiguration = (byte) 0x80;
        obj.eventFilterAction = (byte) 0x01;
        obj.alertPolicyNumber = (byte) 0x04;
        obj.eventSeverity = (byte) 0x02;
        obj.generatorIDByte1 = (byte) 0xFF;
        obj.generatorIDByte2 = (byte) 0xFF;
        obj.sensorType = (byte) 0xFF;
        obj.sensorNumber = (byte) 0xFF;
        obj.eventTrigger = (byte) 0xFF;
        obj.eventData1EventOffsetMask1 = (byte) 0xFF;
        obj.eventData1EventOffsetMask2 = (byte) 0xFF;
        
        return obj;
    }

    /**
     * This preset differs from the previous one in three ways: filterConfiguration is 0x00 instead
     * of 0x80, eventSeverity is 0x00 instead of 0x02, and the two event data 1 offset masks are
     * 0x95 and 0x0A instead of 0xFF. All other bytes are the same.
     */
    public static EventFilterTable getDefaultDisableForATEN() {
        EventFilterTable obj = new EventFilterTable();
        
        // Set the default values; the event data masks and compares stay 0
        obj.filterConfiguration = (byte) 0x00;
        obj.eventFilterAction = (byte) 0x01;
        obj.alertPolicyNumber = (byte) 0x04;
        obj.eventSeverity = (byte) 0x00;
        obj.generatorIDByte1 = (byte) 0xFF;
        obj.generatorIDByte2 = (byte) 0xFF;
        obj.sensorType = (byte) 0xFF;
        obj.sensorNumber = (byte) 0xFF;
        obj.eventTrigger = (byte) 0xFF;
        obj.eventData1EventOffsetMask1 = (byte) 0x95;
        obj.eventData1EventOffsetMask2 = (byte) 0x0A;
        
        return obj;
    }

    /**
     * Serializes into a new 21-element array, one byte per field, with no packing or checksum, so
     * raw[i] is exactly the i-th declared field. Each call allocates a fresh array, so changing
     * the result does not touch this object's fields.
     */
    public byte[] toRaw() {
        byte[] raw = new byte[21];

        raw[0] = filterNumber;
        raw[1] = filterConfiguration;
        raw[2] = eventFilterAction;
        raw[3] = alertPolicyNumber;
        raw[4] = eventSeverity;
        raw[5] = generatorIDByte1;
        raw[6] = generatorIDByte2;
        raw[7] = sensorType;
        raw[8] = sensorNumber;
        raw[9] = eventTrigger;
        raw[10] = eventData1EventOffsetMask1;
        raw[11] = eventData1EventOffsetMask2;
        raw[12] = eventData1AndMask;
        raw[13] = eventData1Compare1;
        raw[14] = eventData1Compare2;
        raw[15] = eventData2AndMask;
        raw[16] = eventData2Compare1;
        raw[17] = eventData2Compare2;
        raw[18] = eventData3AndMask;
        raw[19] = eventData3Compare1;
        raw[20] = eventData3Compare2;
        
        return raw;
    }

    /**
     * Overwrites every field from a 21-byte array and returns true. Any other length returns false
     * before any field changes, which leaves the object as it was, and a null array throws
     * NullPointerException at the length check. The reads use a running index rather than fixed
     * positions, so the order of assignments here must stay identical to the index order in toRaw.
     */
    public boolean fromRaw(byte[] raw) {
        // Validate the length of raw
        if (raw.length != 21)
            return false;
        
        int pos = 0;
        
        filterNumber =                   raw[pos++];
        filterConfiguration =            raw[pos++];
        eventFilterAction =              raw[pos++];
        alertPolicyNumber =              raw[pos++];
        eventSeverity =                  raw[pos++];
        generatorIDByte1 =               raw[pos++];
        generatorIDByte2 =               raw[pos++];
        sensorType =                     raw[pos++];
        sensorNumber =                   raw[pos++];
        eventTrigger =                   raw[pos++];
        eventData1EventOffsetMask1 =     raw[pos++];
        eventData1EventOffsetMask2 =     raw[pos++];
        eventData1AndMask =              raw[pos++];
        eventData1Compare1 =             raw[pos++];
        eventData1Compare2 =             raw[pos++];
        eventData2AndMask =              raw[pos++];
        eventData2Compare1 =             raw[pos++];
        eventData2Compare2 =             raw[pos++];
        eventData3AndMask =              raw[pos++];
        eventData3Compare1 =             raw[pos++];
        eventData3Compare2 =             raw[pos++];
        
        // Runs only on the true path, after all fields are set, and prints the whole input through
        // ByteUtility.bytesToHex to standard output on every successful parse.
        System.out.println("raw = " + ByteUtility.bytesToHex(raw));
        return true;
    }

    @Override
    public String toString() {
        // Values are appended as Java signed bytes in decimal, so a field holding 0xFF prints as
        // -1 and 0x80 prints as -128. Check bit patterns against toRaw output, not against this
        // text.
        StringBuffer strBuf = new StringBuffer("\nEvent filter table");
        strBuf.append("\nfilterNumber =" + filterNumber);
        strBuf.append("\nfilterConfiguration =" + filterConfiguration);
        strBuf.append("\neventFilterAction =" + eventFilterAction);
        strBuf.append("\nalertPolicyNumber =" + alertPolicyNumber);
        strBuf.append("\neventSeverity =" + eventSeverity);
        strBuf.append("\ngeneratorIDByte1 =" + generatorIDByte1);
        strBuf.append("\ngeneratorIDByte2 =" + generatorIDByte2);
        strBuf.append("\nsensorType =" + sensorType);
        strBuf.append("\nsensorNumber =" + sensorNumber);
        strBuf.append("\neventTrigger =" + eventTrigger);
        strBuf.append("\neventData1EventOffsetMask1 =" + eventData1EventOffsetMask1);
        strBuf.append("\neventData1EventOffsetMask2 =" + eventData1EventOffsetMask2);
        strBuf.append("\neventData1AndMask =" + eventData1AndMask);
        strBuf.append("\neventData1Compare1 =" + eventData1Compare1);
        strBuf.append("\neventData1Compare2 =" + eventData1Compare2);
        strBuf.append("\neventData2AndMask =" + eventData2AndMask);
        strBuf.append("\neventData2Compare1 =" + eventData2Compare1);
        strBuf.append("\neventData2Compare2 =" + eventData2Compare2);
        strBuf.append("\neventData3AndMask =" + eventData3AndMask);
        strBuf.append("\neventData3Compare1 =" + eventData3Compare1);
        strBuf.append("\neventData3Compare2 =" + eventData3Compare2);
        strBuf.append("\n");

        return strBuf.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Setter
    public void setFilterConfiguration(byte filterConfiguration) {
        // The setters store the given byte with no range check. Any bit pattern from 0x00 to 0xFF
        // is accepted and appears unchanged at its index in toRaw.
        this.filterConfiguration = filterConfiguration;
    }

    public void setEventFilterAction(byte eventFilterAction) {
        this.eventFilterAction = eventFilterAction;
    }

    public void setAlertPolicyNumber(byte alertPolicyNumber) {
        this.alertPolicyNumber = alertPolicyNumber;
    }

    public void setEventSeverity(byte eventSeverity) {
        this.eventSeverity = eventSeverity;
    }

    public void setGeneratorIDByte1(byte generatorIDByte1) {
        this.generatorIDByte1 = generatorIDByte1;
    }

    public void setGeneratorIDByte2(byte generatorIDByte2) {
        this.generatorIDByte2 = generatorIDByte2;
    }

    public void setSensorType(byte sensorType) {
        this.sensorType = sensorType;
    }

    public void setSensorNumber(byte sensorNumber) {
        this.sensorNumber = sensorNumber;
    }

    public void setEventTrigger(byte eventTrigger) {
        this.eventTrigger = eventTrigger;
    }

    public void setEventData1EventOffsetMask1(byte eventData1EventOffsetMask1) {
        this.eventData1EventOffsetMask1 = eventData1EventOffsetMask1;
    }

    public void setEventData1EventOffsetMask2(byte eventData1EventOffsetMask2) {
        this.eventData1EventOffsetMask2 = eventData1EventOffsetMask2;
    }

    public void setEventData1AndMask(byte eventData1AndMask) {
        this.eventData1AndMask = eventData1AndMask;
    }

    public void setEventData1Compare1(byte eventData1Compare1) {
        this.eventData1Compare1 = eventData1Compare1;
    }

    public void setEventData1Compare2(byte eventData1Compare2) {
        this.eventData1Compare2 = eventData1Compare2;
    }

    public void setEventData2AndMask(byte eventData2AndMask) {
        this.eventData2AndMask = eventData2AndMask;
    }

    public void setEventData2Compare1(byte eventData2Compare1) {
        this.eventData2Compare1 = eventData2Compare1;
    }

    public void setEventData2Compare2(byte eventData2Compare2) {
        this.eventData2Compare2 = eventData2Compare2;
    }

    public void setEventData3AndMask(byte eventData3AndMask) {
        this.eventData3AndMask = eventData3AndMask;
    }

    public void setEventData3Compare1(byte eventData3Compare1) {
        this.eventData3Compare1 = eventData3Compare1;
    }

    public void setEventData3Compare2(byte eventData3Compare2) {
        this.eventData3Compare2 = eventData3Compare2;
    }

    /**
     * No factory assigns filterNumber, so this setter and fromRaw are the only ways to put a
     * nonzero byte at index 0.
     */
    public void setFilterNumber(byte filterNumber) {
        this.filterNumber = filterNumber;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Getter
    public byte getFilterConfiguration() {
        // The getters return the stored signed byte, so mask with 0xFF to read it as 0 to 255. For
        // example, getSensorType() on a default preset returns -1, and -1 & 0xFF is 255.
        return filterConfiguration;
    }

    public byte getEventFilterAction() {
        return eventFilterAction;
    }

    public byte getAlertPolicyNumber() {
        return alertPolicyNumber;
    }

    public byte getEventSeverity() {
        return eventSeverity;
    }

    public byte getGeneratorIDByte1() {
        return generatorIDByte1;
    }

    public byte getGeneratorIDByte2() {
        return generatorIDByte2;
    }

    public byte getSensorType() {
        return sensorType;
    }

    public byte getSensorNumber() {
        return sensorNumber;
    }

    public byte getEventTrigger() {
        return eventTrigger;
    }

    public byte getEventData1EventOffsetMask1() {
        return eventData1EventOffsetMask1;
    }

    public byte getEventData1EventOffsetMask2() {
        return eventData1EventOffsetMask2;
    }

    public byte getEventData1AndMask() {
        return eventData1AndMask;
    }

    public byte getEventData1Compare1() {
        return eventData1Compare1;
    }

    public byte getEventData1Compare2() {
        return eventData1Compare2;
    }

    public byte getEventData2AndMask() {
        return eventData2AndMask;
    }

    public byte getEventData2Compare1() {
        return eventData2Compare1;
    }

    public byte getEventData2Compare2() {
        return eventData2Compare2;
    }

    public byte getEventData3AndMask() {
        return eventData3AndMask;
    }

    public byte getEventData3Compare1() {
        return eventData3Compare1;
    }

    public byte getEventData3Compare2() {
        return eventData3Compare2;
    }

    /**
     * Returns whatever setFilterNumber or fromRaw last stored, or 0 for an object straight from a
     * factory.
     */
    public byte getFilterNumber() {
        return filterNumber;
    }
}
