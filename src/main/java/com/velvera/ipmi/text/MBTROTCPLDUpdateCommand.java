/*
 * Uploads a CPLD image file to the BMC with a fixed file opcode. It then marks the session close
 * as ignored and waits for the BMC address to stay reachable, setting status 0 only if both steps
 * succeed.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIBMCFileCommand;

import java.io.File;

public class MBTROTCPLDUpdateCommand extends SuperBladeCommand
{
    private final byte OPCODE_CPLD_UPDATE = 0x0d;
    private final int LINK_RECOVERY_TTL = 80;
    /**
     * 0 means no time was given, and -1 means the given time was not a number.
     */
    private int customizedTTL = 0;

    @Override
    public boolean preValidate()
    {
        if (parameters == null)
        {
            MOut.getForCommand(this).println("Filename is needed");
            return false;
        }
        // The file must exist as a regular file before any IPMI call is made.
        File checkFile = new File(parameters[0]);
        boolean isCheckFile = checkFile.isFile();
        if (!isCheckFile)
        {
            MOut.getForCommand(this).println("File(" + parameters[0] + ") not found");
            return false;
        }

        if (parameters.length > 1)
        {
            try
            {
                customizedTTL = Integer.valueOf(parameters[1]);
            }
            catch (NumberFormatException ex)
            {
                customizedTTL = -1;
            }
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception
    {
        IPMIBMCFileCommand fileCommand = new IPMIBMCFileCommand(ipmiCMMOEMCommand.getIPMIInterface());
        boolean res = fileCommand.generalFileUpload(OPCODE_CPLD_UPDATE, parameters[0]);
        if (!res)
        {
            MOut.getForCommand(this).println("CPLD update failed.");
            statusCode = 149;
            return;
        }
        this.ignoreSessionClose(true);
        // Only a positive time is used: "120" waits for 120 continuous seconds, while "0" or "abc"
        // use the default of 80.
        boolean lr = MBTLinkService.isLinkRecovery(this, customizedTTL > 0 ? customizedTTL : LINK_RECOVERY_TTL);
        statusCode = lr ? 0 : 149;
    }
}
