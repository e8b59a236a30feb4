/*
 * A detection command: it sets type 1, opcode 0x5 and argument 0xC9 on the receiver, then calls
 * detectDevices rather than getData.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class OEMHGX2BoardDetect extends SMBPBIInfoCommand {
    private final byte opCode;
    private final byte argument1;

    public OEMHGX2BoardDetect(SMBPBIInfoReceiver receiver) {
        this.opCode    = 0x5;
        this.argument1 = (byte) 0xC9;

        this.receiver  = receiver;
    }

    @Override
    public boolean execute(Vector<String> result) {
        // The vector is not handed to the receiver, so the result is only whether all four calls
        // returned true, checked in order.
        if (this.receiver.setType(1) && this.receiver.setOPCode(this.opCode) &&
                this.receiver.setArgument1(this.argument1) && this.receiver.detectDevices())
            return true;
        else
            return false;
    }
}
