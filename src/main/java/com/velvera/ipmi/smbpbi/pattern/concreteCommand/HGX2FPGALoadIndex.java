/*
 * Reads with opcode 0x5, argument 0x89 and length 4, and hands getData a listener that turns the
 * returned bytes into a decimal string. The listener looks only at the first byte, so the other
 * bytes never reach the result through it.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.OnHandleStringEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.nio.ByteBuffer;
import java.util.Vector;

import org.apache.commons.codec.binary.Hex;

public class HGX2FPGALoadIndex extends SMBPBIInfoCommand {
    private final byte opCode;
    private final byte argument1;
    private final int  length;
    private final OnHandleStringEventListenser listener;

    public  HGX2FPGALoadIndex(SMBPBIInfoReceiver receiver) {
        this.opCode    = 0x5;
        this.argument1 = (byte) 0x89;
        this.length    = 4;
        // The first byte's two hex digits are read back as a decimal integer: 0x12 gives "12", and
        // 0x05 gives "05", then 5, then "5", so the leading zero is dropped. value must hold at
        // least one element.
        this.listener  = new OnHandleStringEventListenser() {
            @Override
            public String onResultPostHandleEvent(byte[] value) {
                // A one-byte buffer makes encodeHexString return exactly two characters.
                ByteBuffer b = ByteBuffer.allocate(1);
                b.put(value[0]);
                String r = String.valueOf(Integer.parseInt(Hex.encodeHexString(b.array())));
                return r;
            }
        };

        this.receiver  = receiver;
    }

    @Override
    public boolean execute(Vector<String> result) {
        // Same chain as the fixed commands, but the listener is passed as the third argument to
        // getData.
        if (this.receiver.setType(1) && this.receiver.setOPCode(this.opCode) &&
                this.receiver.setArgument1(this.argument1) && this.receiver.getData(result, this.length, this.listener))
            return true;
        else
            return false;
    }
}
