/*
 * A fixed query with opcode 0x5, argument 0xCC and length 24; execute sets type 1, opcode and
 * argument on the receiver, then asks getData to fill the result.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class HGX2ProductSerialNumber extends SMBPBIInfoCommand {
    private final byte opCode;
    private final byte argument1;
    private final int  length;

    public  HGX2ProductSerialNumber(SMBPBIInfoReceiver receiver) {
        this.opCode = 0x5;
        this.argument1 = (byte) 0xCC;
        this.length = 24;
        this.receiver = receiver;
    }

    @Override
    public boolean execute(Vector<String> result) {
        // Each call runs only if the previous one returned true, and the method returns true only
        // when all four do.
        if (this.receiver.setType(1) && this.receiver.setOPCode(this.opCode) &&
                this.receiver.setArgument1(this.argument1) && this.receiver.getData(result, this.length, null))
            return true;
        else
            return false;
    }
}
