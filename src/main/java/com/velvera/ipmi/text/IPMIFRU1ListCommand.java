/*
 * Fetches FRU data for device 1 and prints its FRU1 text form, or a notice when none is returned;
 * status is 0 either way.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;

public class IPMIFRU1ListCommand extends SuperBladeCommand {

    @Override
    public void runCommand() throws Exception {
        MOut.G(this).println("Getting FRU ...");
        IPMIFRUCommand cmd = new IPMIFRUCommand(ipmiCMMOEMCommand.getIPMIInterface());
        FRUInfo info = cmd.getFRUData((byte) 0x01);

        if (info == null) {
            // print rather than println, so no newline is added after the notice.
            MOut.G(this).print("FRU1 is empty");
        } else {
            MOut.G(this).print(info.toReadableStringForFRU1());
        }
        statusCode = 0;
    }
}
