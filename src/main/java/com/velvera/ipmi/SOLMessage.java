/*
 * Holds one SOL packet as a four-byte header followed by character data. fromRaw splits a received
 * array at offset 4, and raw rebuilds the same layout for sending, so raw(fromRaw(b)) gives an
 * array equal to b.
 */
package com.velvera.ipmi;

/**
 * SOLMessage for RMCP, RMCP+ Message
 */
public class SOLMessage implements IIPMIMessage {

    private byte packetSequenceNumber;
    private byte packetACKandNACKSequenceNumber;
    private byte characterCount;
    private byte operation;
    /**
     * Public, and set directly by the session controller's dropKey methods as well as through
     * setData.
     */
    public byte[] data;

    public SOLMessage() {
    }

    /**
     * fromRaw
     */
    public static SOLMessage fromRaw(byte[] _b) {
        SOLMessage s = new SOLMessage();

        // An array shorter than 4 bytes throws ArrayIndexOutOfBoundsException. An array of exactly
        // 4 bytes gives an empty, non-null data array.
        s.packetSequenceNumber = _b[0];
        s.packetACKandNACKSequenceNumber = _b[1];
        s.characterCount = _b[2];
        s.operation = _b[3];

        s.data = new byte[_b.length - 4];
        System.arraycopy(_b, 4, s.data, 0, s.data.length);

        return s;
    }

    @Override
    public byte[] raw() {
        // Null data is treated as empty, so the packet is then just the 4 header bytes.
        int len = (data == null) ? 0 : data.length;

        byte[] r = new byte[4 + len];
        r[0] = packetSequenceNumber;
        r[1] = packetACKandNACKSequenceNumber;
        r[2] = characterCount;
        r[3] = operation;

        if (data != null) {
            System.arraycopy(data, 0, r, 4, data.length);
        }

        return r;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("packetSequenceNumber =" + ByteUtility.byteToHex(packetSequenceNumber) + "\n");
        buffer.append("packetACKandNACKSequenceNumber =" + ByteUtility.byteToHex(packetACKandNACKSequenceNumber) + "\n");
        buffer.append("characterCount =" + ByteUtility.byteToHex(characterCount) + "\n");
        buffer.append("operation =" + ByteUtility.byteToHex(operation) + "\n");

        // Decodes data with the platform default charset, and prints it only when data is
        // non-null.
        if (data != null) buffer.append("data =" + new String(data) + "\n");

        return buffer.toString();
    }

    public void setPacketSequenceNumber(byte _s) {
        packetSequenceNumber = _s;
    }

    public void setPacketACKandNACKSequenceNumber(byte _s) {
        packetACKandNACKSequenceNumber = _s;
    }

    public void setCharacterCount(byte _c) {
        characterCount = _c;
    }

    public void setOperation(byte _o) {
        operation = _o;
    }

    public void setData(byte[] _d) {
        data = _d;
    }

    public byte getPacketSequenceNumber() {
        return packetSequenceNumber;
    }

    public byte getPacketACKandNACKSequenceNumber() {
        return packetACKandNACKSequenceNumber;
    }

    public byte getCharacterCount() {
        return characterCount;
    }

    public byte getOperation() {
        return operation;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] humanReadRaw() {
        return null;
    }
}
