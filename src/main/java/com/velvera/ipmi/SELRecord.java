/*
 * Decodes a fixed 16-byte SEL record into separate fields and formats them for debugging. fromRaw
 * is the only path that fills every field at once: it slices the input at fixed offsets and keeps
 * a copy of the whole array in raw. The setters and getters then read or overwrite single fields,
 * and toString prints them through ByteUtility helpers.
 */
package com.velvera.ipmi;

/**
 * SEL Record
 */
public class SELRecord {

    private int     recordID;
    private byte    recordType;
    private byte[]  timeStamp; // 4 bytes
    private byte[]  generatorID; // 2 bytes
    private byte    evMRev; // Event Message Format Revision
    private byte    sensorType;
    private byte    sensorNumber;
    /**
     * Holds only bit 7 of byte 12, left in place, so it is either 0x00 or 0x80 (read as -128 as a
     * Java byte), never 0x01.
     */
    private byte    eventDir;
    private byte    eventType;
    private byte    eventData1;
    private byte    eventData2;
    private byte    eventData3;
    /**
     * Keeps the undecoded input, so byte 12 is still whole here even after it is split into
     * eventDir and eventType.
     */
    private byte[]  raw; // 16 bytes

    public SELRecord() {
    }

    /**
     * From Raw
     */
    public static SELRecord fromRaw(byte[] _b) {
        SELRecord r = new SELRecord();

        // Any length other than 16 returns null, and the record allocated above is discarded; a
        // null array throws NullPointerException here.
        if (_b.length != 16) return null;

        // Bytes 0 and 1 form the ID low byte first, and masking with 0xff stops sign extension.
        // Example: 0x34, 0x12 gives 0x1234 = 4660.
        r.recordID = (int) (((_b[1] & 0xff) << 8) + (_b[0] & 0xff));
        r.recordType = (byte) _b[2];

        r.timeStamp = new byte[4];
        // Bytes 3 to 6 are copied unchanged; their order is interpreted only when toString passes
        // them to ByteUtility.
        System.arraycopy(_b, 3, r.timeStamp, 0, r.timeStamp.length);

        r.generatorID = new byte[2];
        r.generatorID[0] = _b[7];
        r.generatorID[1] = _b[8];

        r.evMRev = _b[9];
        r.sensorType = _b[10];
        r.sensorNumber = _b[11];

        // Byte 12 is split by mask: for 0x81, eventDir becomes 0x80 and eventType becomes 0x01.
        r.eventDir = (byte) (_b[12] & 0x80);
        r.eventType = (byte) (_b[12] & 0x7f);

        r.eventData1 = (byte) _b[13];
        r.eventData2 = (byte) _b[14];
        r.eventData3 = (byte) _b[15];

        r.raw = new byte[16];
        // Copies into a new array, so later changes to the caller's array do not reach this
        // record.
        System.arraycopy(_b, 0, r.raw, 0, r.raw.length);

        return r;
    }

    public void setRecordID(int r) {
        recordID = r;
    }

    public void setRecordType(byte r) {
        recordType = r;
    }

    /**
     * Stores the array reference as given, with no copy and no length check.
     */
    public void setTimeStamp(byte[] _t) {
        timeStamp = _t;
    }

    public void setGeneratorID(byte[] _g) {
        generatorID = _g;
    }

    public void setEvMRev(byte _b) {
        evMRev = _b;
    }

    public void setSensorType(byte _b) {
        sensorType = _b;
    }

    public void setSensorNumber(byte _b) {
        sensorNumber = _b;
    }

    public void setEventDir(byte _b) {
        eventDir = _b;
    }

    public void setEventType(byte _b) {
        eventType = _b;
    }

    public void setEventData1(byte _b) {
        eventData1 = _b;
    }

    public void setEventData2(byte _b) {
        eventData2 = _b;
    }

    public void setEventData3(byte _b) {
        eventData3 = _b;
    }

    public void setRaw(byte[] _r) {
        raw = _r;
    }

    public int getRecordID() {
        return recordID;
    }

    public byte getRecordType() {
        return recordType;
    }

    public byte[] getTimeStamp() {
        return timeStamp;
    }

    public byte[] getGeneratorID() {
        return generatorID;
    }

    public byte getEvMRev() {
        return evMRev;
    }

    public byte getSensorType() {
        return sensorType;
    }

    public byte getSensorNumber() {
        return sensorNumber;
    }

    public byte getEventDir() {
        return eventDir;
    }

    public byte getEventType() {
        return eventType;
    }

    public byte getEventData1() {
        return eventData1;
    }

    public byte getEventData2() {
        return eventData2;
    }

    public byte getEventData3() {
        return eventData3;
    }

    public byte[] getRaw() {
        return raw;
    }

    /**
     * Debug
     */
    public String toString() {
        // Fields are read as they stand; on a record built with the no-argument constructor and no
        // setters, the array fields are still null when passed to ByteUtility.
        StringBuffer buffer = new StringBuffer();

        buffer.append("Record ID     = " + recordID + "\n");
        buffer.append("Record Type   = " + ByteUtility.byteToHex(recordType) + "h \n");
        buffer.append("Timestamp     = " + ByteUtility.fourByteToDateFormat2(timeStamp) + "\n");
        buffer.append("GeneratorID   = " + ByteUtility.bytesToHex(generatorID) + "h \n");
        buffer.append("EvM Rev       = " + ByteUtility.byteToHex(evMRev) + "h \n");
        buffer.append("Sensor Type   = " + ByteUtility.byteToHex(sensorType) + "h \n");
        buffer.append("Sensor Number = " + ByteUtility.byteToHex(sensorNumber) + "h \n");
        buffer.append("Event Dir     = " + ByteUtility.byteToHex(eventDir) + "h \n");
        buffer.append("Event Type    = " + ByteUtility.byteToHex(eventType) + "h \n");
        buffer.append("Event Data 1  = " + ByteUtility.byteToHex(eventData1) + "h \n");
        buffer.append("Event Data 2  = " + ByteUtility.byteToHex(eventData2) + "h \n");
        buffer.append("Event Data 3  = " + ByteUtility.byteToHex(eventData3) + "h \n");
        buffer.append("Raw data      = " + ByteUtility.bytesToHex(raw) + "\n");

        return buffer.toString();
    }
}
