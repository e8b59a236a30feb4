/*
 * Reads 4 bytes at argument 0xb0 plus an offset, the same opcode, argument and length as
 * HGX2PCIeRetimerEEPROMVersion. The difference is the listener, which renders every byte as
 * uppercase hex in the order received.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.OnHandleStringEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

import org.apache.commons.codec.binary.Hex;

public class HGX2PCIeRetimerVendorDeviceIDs extends SMBPBIInfoCommand {
    private final byte opCode;
    private final byte argument1;
    private final int  length;
    private byte argOffset = 0x00;
    private final OnHandleStringEventListenser listener;

    public HGX2PCIeRetimerVendorDeviceIDs(SMBPBIInfoReceiver receiver, byte argOffset) {
        this.opCode      = 0x5;
        this.argument1   = (byte) 0xb0;
        this.length      = 4;
        // Encodes the whole array with no reordering or zero-skipping: {0x01, 0xAB, 0x00, 0x2C}
        // gives "01AB002C", two characters per byte. An empty array gives "".
        this.listener  = new OnHandleStringEventListenser() {
            @Override
            public String onResultPostHandleEvent(byte[] value) {
                String r = Hex.encodeHexString(value);
                return r.toUpperCase();
            }
        };
        this.receiver    = receiver;
        this.argOffset   = argOffset;
    }

    @Override
    public boolean execute(Vector<String> result) {
        // The offset is applied in execute, not stored in argument1, so one instance always
        // targets the same sum.
        if (this.receiver.setType(1) && this.receiver.setOPCode(this.opCode) &&
                this.receiver.setArgument1((byte) (this.argOffset + this.argument1)) &&
                this.receiver.getData(result, this.length, this.listener)) {
            return true;
        } else
            return false;
    }
}
