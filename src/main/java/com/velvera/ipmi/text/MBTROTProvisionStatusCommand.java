/*
 * Reads the provisioning status over IPMI and prints whether the device is provisioned; status 0
 * means not provisioned, 1 means provisioned.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMRoTCommand;

public class MBTROTProvisionStatusCommand extends SuperBladeCommand
{
    @Override
    public void runCommand() throws Exception
    {
        IPMIOEMRoTCommand ipmiOEMRoTCMD = new IPMIOEMRoTCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
        
        int provisionStatus = ipmiOEMRoTCMD.getProvisionStatus();
        
        // Only 0 and 1 are accepted; a negative value or anything from 2 up is reported as
        // unsupported with status 156.
        if (provisionStatus < 0 || provisionStatus >= 2)
        {
            MOut.getForCommand(this).println("This command is not supported.");
            this.statusCode = 156;
            return;
        }
        
        MOut.getForCommand(this).println("Provision status: " + (provisionStatus == 0 ? "Not provisioned" : "Provisioned"));
        this.statusCode = 0;
    }

}
