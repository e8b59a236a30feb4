/*
 * Reads 2 bytes at argument 0xd9 plus a per-device offset. The listener turns the bytes into
 * uppercase hex, last byte first, dropping zero bytes. The offset is added in execute, so the same
 * class serves any device the offset selects.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.OnHandleStringEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.nio.ByteBuffer;
import java.util.Vector;

import org.apache.commons.codec.binary.Hex;

public class HGX2PCIeRetimerSourceVersion extends SMBPBIInfoCommand {
    private final byte opCode;
    private final byte argument1;
    private final int  length;
    /**
     * Added to the base argument on each execute; the constructor sets it.
     */
    private byte argOffset = 0x00;
    private final OnHandleStringEventListenser listener;

    public  HGX2PCIeRetimerSourceVersion(SMBPBIInfoReceiver receiver, byte argOffset) {
        this.opCode      = 0x5;
        this.argument1   = (byte) 0xd9;
        this.length      = 2;
        this.receiver    = receiver;
        this.argOffset   = argOffset;
        // Holds no state of its own; the output depends only on the bytes passed in.
        this.listener    = new OnHandleStringEventListenser() {
            @Override
            public String onResultPostHandleEvent(byte[] value) {
                // reverse the bytes, skipping zero bytes
                ByteBuffer b = ByteBuffer.allocate(value.length);
                // Walks from the last index to the first, and counter records how many non-zero
                // bytes were written to the front of the buffer.
                int v = value.length - 1;
                int counter = 0;
                while (v >= 0) {
                    byte a = value[v];
                    if (a != 0x00) {
                        counter ++;
                        b.put(a);
                    }
                    v--;
                }
                // The buffer keeps its full length, so unused slots stay zero and encode as
                // trailing "00". The substring keeps 2 * counter characters: {0x12, 0x00} encodes
                // as "1200", which becomes "12"; {0x34, 0x12} gives "1234"; all zeros give "".
                String s = Hex.encodeHexString(b.array());
                return s.toUpperCase().substring(0,2 * counter);
            }
        };
    }

    @Override
    public boolean execute(Vector<String> result) {
        // The byte cast wraps: 0xd9 + 0x30 = 0x109, which becomes argument 0x09.
        if (this.receiver.setType(1) && this.receiver.setOPCode(this.opCode) &&
                this.receiver.setArgument1((byte) (this.argOffset + this.argument1)) &&
                this.receiver.getData(result, this.length, this.listener)) {
            return true;
        } else
            return false;
    }
}
