/*
 * Prints the PFR status of the BMC and then of the BIOS. It asks the RoT OEM command over the
 * blade's current IPMI interface, with selector 1 for the BMC and 0 for the BIOS.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMRoTCommand;

public class IPMIOEMROTGetPFRStatusCommand extends SuperBladeCommand {

    @Override
    public void runCommand() throws Exception {
        
        IPMIOEMRoTCommand ipmiOEMRoTCommand = new IPMIOEMRoTCommand(null);
        ipmiOEMRoTCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        
        // Check BMC status
        MOut.getForCommand(this).println("BMC Status: " + ipmiOEMRoTCommand.getPFRStatus((byte) 1));
        
        // Check BIOS status
        MOut.getForCommand(this).println("BIOS Status: " + ipmiOEMRoTCommand.getPFRStatus((byte) 0));
    }
}
