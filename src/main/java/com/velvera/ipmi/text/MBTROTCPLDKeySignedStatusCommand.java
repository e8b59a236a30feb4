/*
 * Reads the CPLD key status over the OEM root-of-trust IPMI command and prints the key type.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMRoTCommand;

public class MBTROTCPLDKeySignedStatusCommand extends SuperBladeCommand
{
    /**
     * getCPLDKeyStatus values: 1 is the production key, 2 the debug key.
     */
    private final int CPLD_PRODUCTION_KEY = 1;
    private final int CPLD_DEBUG_KEY = 2;

    @Override
    public void runCommand() throws Exception
    {
        IPMIOEMRoTCommand oemRoTCommand =
                new IPMIOEMRoTCommand(ipmiCMMOEMCommand.getIPMIInterface());
        int res = oemRoTCommand.getCPLDKeyStatus();
        // Any positive value is a successful read, so values other than 1 and 2 print Unknown with
        // status 0. Zero or less gives status 149.
        if (res > 0)
        {
            MOut.getForCommand(this).print("CPLD key status: ");
            if (CPLD_PRODUCTION_KEY == res)
            {
                MOut.getForCommand(this).println("Production Key");
            }
            else if (CPLD_DEBUG_KEY == res)
            {
                MOut.getForCommand(this).println("Debug Key");
            }
            else
            {
                MOut.getForCommand(this).println("Unknown");
            }
            statusCode = 0;
        }
        else
        {
            MOut.getForCommand(this).println("Failed to get CPLD key status.");
            statusCode = 149;
        }
    }
}
