/*
 * Builds a fixed query from opcode 0x5, argument 0xC1 and length 40, and execute pushes these into
 * the receiver as type 1, then opcode, then argument, then calls getData with no listener.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class HGX2ChassisSerialNumber extends SMBPBIInfoCommand {
    private final byte opCode;
    private final byte argument1;
    private final int  length;

    public  HGX2ChassisSerialNumber(SMBPBIInfoReceiver receiver) {
        this.opCode = 0x5;
        this.argument1 = (byte) 0xC1;
        this.length = 40;
        this.receiver = receiver;
    }

    @Override
    public boolean execute(Vector<String> result) {
        // The && chain stops at the first call that returns false, so a failed setter skips
        // getData and execute returns false.
        if (this.receiver.setType(1) && this.receiver.setOPCode(this.opCode) &&
                this.receiver.setArgument1(this.argument1) && this.receiver.getData(result, this.length, null))
            return true;
        else
            return false;
    }
}
