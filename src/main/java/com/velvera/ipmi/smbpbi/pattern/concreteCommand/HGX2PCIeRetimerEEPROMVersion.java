/*
 * Reads 4 bytes for one of several devices: the constructor takes an offset that execute adds to
 * the base argument 0xb0 before the call, and getData runs with no listener.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class HGX2PCIeRetimerEEPROMVersion extends SMBPBIInfoCommand {
    private final byte opCode;
    private final byte argument1;
    private final int  length;
    /**
     * Starts at 0, and the constructor always overwrites it with the caller's value.
     */
    private byte argOffset = 0x00;

    public  HGX2PCIeRetimerEEPROMVersion(SMBPBIInfoReceiver receiver, byte argOffset) {
        this.opCode      = 0x5;
        this.argument1   = (byte) 0xb0;
        this.length      = 4;
        this.receiver    = receiver;
        this.argOffset   = argOffset;
    }

    @Override
    public boolean execute(Vector<String> result) {
        // The sum is cast to byte, so it wraps modulo 256: offset 3 gives 0xb3, while offset 0x60
        // gives 0x110, which becomes 0x10.
        if (this.receiver.setType(1) && this.receiver.setOPCode(this.opCode) &&
                this.receiver.setArgument1((byte) (this.argOffset + this.argument1)) &&
                this.receiver.getData(result, this.length, null)) {
            return true;
        } else
            return false;
    }
}
