/*
 * A fixed query with opcode 0x5, argument 0xCB and length 24; execute sets type 1, opcode and
 * argument, then calls getData with no listener.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class HGX2ProductVersion extends SMBPBIInfoCommand {
    private final byte opCode;
    private final byte argument1;
    private final int  length;

    public  HGX2ProductVersion(SMBPBIInfoReceiver receiver) {
        this.opCode = 0x5;
        this.argument1 = (byte) 0xCB;
        this.length = 24;
        this.receiver = receiver;
    }

    @Override
    public boolean execute(Vector<String> result) {
        // The && chain stops at the first false, so a failed setter skips getData and returns
        // false.
        if (this.receiver.setType(1) && this.receiver.setOPCode(this.opCode) &&
                this.receiver.setArgument1(this.argument1) && this.receiver.getData(result, this.length, null))
            return true;
        else
            return false;
    }
}
