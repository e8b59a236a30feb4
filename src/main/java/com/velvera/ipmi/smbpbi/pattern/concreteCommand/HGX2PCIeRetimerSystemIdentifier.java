/*
 * Reads 1 byte at argument 0xd0 plus a per-device offset, and the listener returns that byte as
 * two lowercase hex digits.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.OnHandleStringEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.nio.ByteBuffer;
import java.util.Vector;

import org.apache.commons.codec.binary.Hex;

public class HGX2PCIeRetimerSystemIdentifier extends SMBPBIInfoCommand {
    private final byte opCode;
    private final byte argument1;
    private final int  length;
    private byte argOffset = 0x00;
    private final OnHandleStringEventListenser listener;

    public  HGX2PCIeRetimerSystemIdentifier(SMBPBIInfoReceiver receiver, byte argOffset) {
        this.opCode      = 0x5;
        this.argument1   = (byte) 0xd0;
        this.length      = 1;
        this.receiver    = receiver;
        this.argOffset   = argOffset;
        // Uses only value[0], so value must be non-empty. The output stays lowercase, e.g. 0x0A
        // gives "0a", unlike the listeners in this package that call toUpperCase.
        this.listener  = new OnHandleStringEventListenser() {
            @Override
            public String onResultPostHandleEvent(byte[] value) {
                ByteBuffer b = ByteBuffer.allocate(1);
                b.put(value[0]);
                String r = Hex.encodeHexString(b.array());
                return r;
            }
        };
    }

    @Override
    public boolean execute(Vector<String> result) {
        // The offset is added before the cast to byte: offset 5 gives argument 0xd5, and the sum
        // wraps past 0xff.
        if (this.receiver.setType(1) && this.receiver.setOPCode(this.opCode) &&
                this.receiver.setArgument1((byte) (this.argOffset + this.argument1)) &&
                this.receiver.getData(result, this.length, this.listener)) {
            return true;
        } else
            return false;
    }
}
