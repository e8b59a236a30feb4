/*
 * A fixed query with opcode 0x5, argument 0xCA and length 24; execute sets type 1, opcode and
 * argument, then calls getData with a null listener.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class HGX2ProductPartName extends SMBPBIInfoCommand {
    private final byte opCode;
    private final byte argument1;
    private final int  length;

    public  HGX2ProductPartName(SMBPBIInfoReceiver receiver) {
        this.opCode = 0x5;
        this.argument1 = (byte) 0xCA;
        this.length = 24;
        this.receiver = receiver;
    }

    @Override
    public boolean execute(Vector<String> result) {
        // Short-circuit chain: a false from any setter means getData is never called and execute
        // returns false.
        if (this.receiver.setType(1) && this.receiver.setOPCode(this.opCode) &&
                this.receiver.setArgument1(this.argument1) && this.receiver.getData(result, this.length,null))
            return true;
        else
            return false;
    }
}
