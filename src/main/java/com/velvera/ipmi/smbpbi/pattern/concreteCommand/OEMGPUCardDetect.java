/*
 * A detection command: it sets type 0, opcode 0x5 and argument 0x2 on the receiver, then calls
 * detectDevices instead of getData.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class OEMGPUCardDetect extends SMBPBIInfoCommand {
    private final byte opCode;
    private final byte argument1;

    public OEMGPUCardDetect(SMBPBIInfoReceiver receiver) {
        this.opCode    = 0x5;
        this.argument1 = 0x2;

        this.receiver  = receiver;
    }

    @Override
    public boolean execute(Vector<String> values) {
        // Type 0 here differs from the type 1 used by the HGX2 commands. The vector is not passed
        // to the receiver, so the outcome is only the returned boolean.
        if (this.receiver.setType(0) && this.receiver.setOPCode(this.opCode) &&
                this.receiver.setArgument1(this.argument1) && this.receiver.detectDevices())
            return true;
        else
            return false;
    }
}
