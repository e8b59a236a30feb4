/*
 * A fixed query with opcode 0x5, argument 0xA0 and length 4, with no offset and no listener;
 * execute sets type, opcode and argument, then calls getData.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class HGX2PEX8725EEPROMVersion extends SMBPBIInfoCommand {
    private final byte opCode;
    private final byte argument1;
    private final int  length;

    public  HGX2PEX8725EEPROMVersion(SMBPBIInfoReceiver receiver) {
        this.opCode      = 0x5;
        this.argument1   = (byte) 0xA0;
        this.length      = 4;
        this.receiver    = receiver;

    }

    @Override
    public boolean execute(Vector<String> result) {
        // True only if all four receiver calls return true; the first false stops the chain and
        // yields false.
        if (this.receiver.setType(1) && this.receiver.setOPCode(this.opCode) &&
                this.receiver.setArgument1(this.argument1) && this.receiver.getData(result, this.length, null)) {
            return true;
        } else
            return false;
    }
}
