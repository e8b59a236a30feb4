/*
 * Asks the BMC root-of-trust to erase the BMC or BIOS image in its backup or staging region,
 * optionally followed by a cold reset and a wait for the link. preValidate turns the flags into
 * booleans and accepts only exactly one image and one region. runCommand calls the matching OEM
 * erase method and sets status 0 or 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMRoTCommand;

public class MBTROTEraseCommand extends SuperBladeCommand
{
    private boolean isEraseBMC;
    private boolean isEraseBIOS;

    private boolean isBackupRegion;
    private boolean isStagingRegion;

    private boolean isNeedReboot;
    
    @Override
    public boolean preValidate()
    {
        // All flags are cleared first, so a second validation on the same object does not keep
        // flags from earlier parameters.
        isEraseBMC = false;
        isEraseBIOS = false;
        isBackupRegion = false;
        isStagingRegion = false;
        isNeedReboot = false;
        
        String parameter = "";
        // Flags match case-insensitively and in any order. Unknown parameters and repeats are
        // ignored, and a null parameter array leaves every flag false, which fails the check
        // below.
        for (int i=0; parameters !=null && i<parameters.length; i++)
        {
            parameter = parameters[i];
            if (parameter.equalsIgnoreCase("-bmc"))
            {
                isEraseBMC = true;
            }
            if (parameter.equalsIgnoreCase("-bios"))
            {
                isEraseBIOS = true;
            }
            if (parameter.equalsIgnoreCase("-backup"))
            {
                isBackupRegion = true;
            }
            if (parameter.equalsIgnoreCase("-staging"))
            {
                isStagingRegion = true;
            }
            if (parameter.equalsIgnoreCase("-reboot"))
            {
                isNeedReboot = true;
            }
        }
        
        // XOR demands exactly one of each pair: "-bios -staging" passes, while "-bmc -backup
        // -staging" or "-bmc" alone fail.
        if (!((isEraseBMC ^ isEraseBIOS) && (isBackupRegion ^ isStagingRegion)))
        {
            MOut.getForCommand(this).println("Parameters failed");
            MOut.getForCommand(this).println("");
            usage();
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception
    {
        boolean res = false;
        IPMIOEMRoTCommand oemRoTCommand =
                new IPMIOEMRoTCommand(ipmiCMMOEMCommand.getIPMIInterface());
        // preValidate leaves exactly one of these four pairs true, so one erase call runs.
        if (isEraseBMC && isBackupRegion)
        {
            res = oemRoTCommand.eraseBMCBackupImage();
        }
        else if (isEraseBMC && isStagingRegion)
        {
            res = oemRoTCommand.eraseBMCStagingImage();
        }
        else if (isEraseBIOS && isBackupRegion)
        {
            res = oemRoTCommand.eraseBIOSBackupImage();
        }
        else if (isEraseBIOS && isStagingRegion)
        {
            res = oemRoTCommand.eraseBIOSStagingImage();
        }

        MOut.getForCommand(this).println(res ? "Done. BMC will run the requested operations in next cold rest." : "Erase failed");
        statusCode = res ? 0 : 149;
        
        // The reboot runs whether or not the erase call succeeded. The status then reflects both
        // the erase and the reset and recovery outcome.
        if (isNeedReboot)
        {
            res = MBTLinkService.setColdReset(this);
            // If setColdReset fails, the && skips the recovery wait. Otherwise the wait uses the
            // default of 30 seconds of continuous reachability.
            res = res && MBTLinkService.isLinkRecovery(this);
            statusCode = (res && statusCode == 0) ? 0 : 149;
        }
    }
    
    private void usage()
    {
        MOut.getForCommand(this).println("Flash:");
        MOut.getForCommand(this).println("-bmc             Erase BMC backup/staging");
        MOut.getForCommand(this).println("-bios            Erase BIOS backup/staging");
        MOut.getForCommand(this).println("Region:");
        MOut.getForCommand(this).println("-backup          To erase backup region");
        MOut.getForCommand(this).println("-staging         To erase staging region");
        MOut.getForCommand(this).println("Preserve_opt:");
        MOut.getForCommand(this).println("-reboot          Cold reset and wait for connection recovery");
    }
}
