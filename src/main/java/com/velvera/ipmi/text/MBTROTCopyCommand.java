/*
 * Asks the BMC root-of-trust to copy the active BMC or BIOS image into its backup or golden
 * region, optionally followed by a cold reset and a wait for the link. preValidate turns the flags
 * into booleans and accepts only exactly one image and one region. runCommand calls the matching
 * OEM copy method and sets status 0 or 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMRoTCommand;

public class MBTROTCopyCommand extends SuperBladeCommand
{
    private boolean isCopyBMC;
    private boolean isCopyBIOS;
    private boolean isBackupRegion;
    private boolean isGoldenRegion;
    private boolean isNeedReboot;
    
    @Override
    public boolean preValidate()
    {
        // All flags are cleared first, so a second validation on the same object does not keep
        // flags from earlier parameters.
        isCopyBMC = false;
        isCopyBIOS = false;
        isBackupRegion = false;
        isGoldenRegion = false;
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
                isCopyBMC = true;
            }
            if (parameter.equalsIgnoreCase("-bios"))
            {
                isCopyBIOS = true;
            }
            if (parameter.equalsIgnoreCase("-backup"))
            {
                isBackupRegion = true;
            }
            if (parameter.equalsIgnoreCase("-golden"))
            {
                isGoldenRegion = true;
            }
            if (parameter.equalsIgnoreCase("-reboot"))
            {
                isNeedReboot = true;
            }
        }
        
        // XOR demands exactly one of each pair: "-bmc -golden" passes, while "-bmc -bios -backup"
        // or "-bios" alone fail.
        if (!((isCopyBMC ^ isCopyBIOS) && (isBackupRegion ^ isGoldenRegion)))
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
        // preValidate leaves exactly one of these four pairs true, so one copy call runs.
        if (isCopyBMC && isBackupRegion)
        {
            res = oemRoTCommand.copyBMCBackupImage();
        }
        else if (isCopyBMC && isGoldenRegion)
        {
            res = oemRoTCommand.copyBMCGoldenImage();
        }
        else if (isCopyBIOS && isBackupRegion)
        {
            res = oemRoTCommand.copyBIOSBackupImage();
        }
        else if (isCopyBIOS && isGoldenRegion)
        {
            res = oemRoTCommand.copyBIOSGoldenImage();
        }
        
        MOut.getForCommand(this).println(res ? "Done. BMC will run the requested operations in next cold reset." : "Copy failed");
        statusCode = res ? 0 : 149;
        
        // The reboot runs whether or not the copy call succeeded. The status then reflects both
        // the copy and the reset and recovery outcome.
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
        MOut.getForCommand(this).println("-bmc             Copy from active BMC");
        MOut.getForCommand(this).println("-bios            Copy from active BIOS");
        MOut.getForCommand(this).println("Region:");
        MOut.getForCommand(this).println("-backup          To backup region");
        MOut.getForCommand(this).println("-golden          To golden region");
        MOut.getForCommand(this).println("Preserve_opt:");
        MOut.getForCommand(this).println("-reboot          Cold reset and wait for connection recovery");
    }
}
