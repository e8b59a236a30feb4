/*
 * Reads the ACPI power state over the command's IPMI interface and prints the state value with its
 * description, setting status 0 whenever no exception is thrown.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.IPMIGlobalCommand;

public class IPMIACPICommand extends SuperBladeCommand {

    @Override
    public void runCommand() throws Exception {
        IPMIGlobalCommand cmd = new IPMIGlobalCommand(ipmiCMMOEMCommand.getIPMIInterface());
        ACPIInfo info = cmd.getACPI();
        MOut.G(this).println("ACPI Power Status: " + info.getSystemStateInfo() + " (" + info.getSystemStateDescription() + ")");
        statusCode = 0;
    }
}
