/*
 * Serializes the fixed 4-byte RMCP header: version 0x06, reserved 0, sequence 0xFF, and a message
 * class that defaults to IPMI and is set to ASF by sendASFMessage.
 */
package com.velvera.ipmi;

public class RMCPHeader {

    public static final byte IPMI_Message = 0x07;
    public static final byte ASF_Message = 0x06;
    byte version;
    byte reserved;
    byte RMCPSeqNum;
    byte classOfMesg;

    public RMCPHeader() {

        this.version = 0x06;
        this.reserved = 0;
        this.RMCPSeqNum = (byte) 0xff;
        this.classOfMesg = IPMI_Message;
    }

    public byte[] raw() {
        byte[] s = new byte[4];
        s[0] = version;
        s[1] = reserved;
        s[2] = RMCPSeqNum;
        s[3] = classOfMesg;
        return s;
    }

    public byte size() {
        return 4;
    }

}
