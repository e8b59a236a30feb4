/*
 * A fixed query with opcode 0x5, argument 0xC0 and a length of 1; execute sets type 1, opcode and
 * argument on the receiver, then calls getData without a listener.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class HGX2ChassisType extends SMBPBIInfoCommand {
    private final byte opCode;
    private final byte argument1;
    private final int  length;

    public  HGX2ChassisType(SMBPBIInfoReceiver receiver) {
        this.opCode = 0x5;
        this.argument1 = (byte) 0xC0;
        this.length = 1;
        this.receiver = receiver;
    }

    @Override
    public boolean execute(Vector<String> result) {
        // Returns true only when every receiver call in the chain returns true; evaluation stops
        // at the first false one.
        if (this.receiver.setType(1) && this.receiver.setOPCode(this.opCode) &&
                this.receiver.setArgument1(this.argument1) && this.receiver.getData(result, this.length, null))
            return true;
        else
            return false;
    }
}
