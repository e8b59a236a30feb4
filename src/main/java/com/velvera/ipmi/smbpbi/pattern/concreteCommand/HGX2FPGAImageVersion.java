/*
 * Reads one value through the receiver with opcode 0x5, argument 0x88 and length 4; execute sets
 * type, opcode and argument, and getData runs last, only if all three setters returned true.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class HGX2FPGAImageVersion extends SMBPBIInfoCommand {
    private final byte opCode;
    private final byte argument1;
    private final int  length;

    public  HGX2FPGAImageVersion(SMBPBIInfoReceiver receiver) {
        this.opCode = 0x5;
        this.argument1 = (byte) 0x88;
        this.length    = 4;
        this.receiver  = receiver;
    }

    @Override
    public boolean execute(Vector<String> result) {
        // The null third argument means no listener is given, so the result holds whatever getData
        // writes.
        if (this.receiver.setType(1) && this.receiver.setOPCode(this.opCode) &&
                this.receiver.setArgument1(this.argument1) && this.receiver.getData(result, this.length, null))
            return true;
        else
            return false;
    }
}
