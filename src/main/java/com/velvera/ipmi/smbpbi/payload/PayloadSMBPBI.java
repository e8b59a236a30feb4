/*
 * Holds the four SMBPBI request bytes (opcode and three arguments) with range checks on the opcode
 * and argument3. A setter returns false and keeps the old value when the input is rejected.
 */
package com.velvera.ipmi.smbpbi.payload;

import java.nio.ByteBuffer;

public class PayloadSMBPBI {

    public static final int PAYLOAD_SIZE = 4;
    
    private byte opCode;
    private byte argument1;
    private byte argument2;
    private byte argument3;

    public PayloadSMBPBI() {
        this.opCode = 0x00;
        this.argument1 = 0x00;
        this.argument2 = 0x00;
        // argument3 starts at 0x80, the only value setArgument3 accepts.
        this.argument3 = (byte) 0x80;
    }
    
    public PayloadSMBPBI(byte opCode, byte argument1, byte argument2, byte argument3) {
        this.opCode = opCode;
        this.argument1 = argument1;
        this.argument2 = argument2;
        this.argument3 = argument3;
    }
    
    public boolean setOPCode(byte opCode) {
        // The mask reads the signed byte as 0..255, so (byte) 0xf6, which is -10, becomes 246 and
        // is rejected; without the mask, every negative byte would pass.
        if ((0x000000ff & opCode) <= 0xf5) {
            this.opCode = opCode;
            return true;
        } else {
            return false;
        }
    }
    
    public boolean setArgument1(byte argument1) {
        this.argument1 = argument1;
        return true;
    }
    
    public boolean setArgument2(byte argument2) {
        this.argument2 = argument2;
        return true;
    }
    
    public boolean setArgument3(byte argument3) {
        // Only 0x80 is accepted; any other byte returns false.
        if ((0x000000ff & argument3) == 0x80) {
            this.argument3 = argument3;
            return true;
        } else {
            return false;
        }
    }
    
    public byte getOPCode() {
        return opCode;
    }
    
    public byte getArgument1() {
        return argument1;
    }

    public byte getArgument2() {
        return argument2;
    }
    
    public byte getArgument3() {
        return argument3;
    }
    
    /**
     * The four bytes are in the order opcode, argument1, argument2, argument3, which matches
     * PAYLOAD_SIZE.
     */
    public ByteBuffer getPayloadByteBuffer() {
        return ByteBuffer.wrap(new byte[] {this.opCode, this.argument1, this.argument2, this.argument3});
    }

}
