/*
 * Stops virtual media on drive 1 or 2 by closing its session. preValidate requires exactly one
 * numeric drive id within range. runCommand runs the shared support checks and then calls
 * closeVirtualMediaSession, judging success from the returned message.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMIRaritanOEMCommand;

public class VMStopCommand extends SuperBladeCommand {
    byte driveID;

    public VMStopCommand() {
        this.setMasterCheckingRequired(true);
        this.isSupportBackgroundModeForTaskRunCommand = false;
    }

    @Override
    public boolean preValidate() {
        // Exactly one argument is accepted.
        if ((parameters == null) || (parameters.length != 1)) {
            MOut.getForCommand(this).println("Usage: vm stop <drive ID>\ndrive ID = <1|2>");
            return false;
        }

        try {
            driveID = Byte.parseByte(parameters[0]);
            // An out-of-range drive prints only the usage text, without the separate invalid drive
            // message the other virtual media commands print.
            if ((driveID < 1) || (driveID > 2)) {
                MOut.getForCommand(this).println("Usage: vm stop <drive ID>\ndrive ID = <1|2>");
                return false;
            }
        } catch (NumberFormatException numberFormatException) {
            MOut.getForCommand(this).println("drive ID should be number");
            MOut.getForCommand(this).println("Usage: vm stop <drive ID>\ndrive ID = <1|2>");
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        if (isVirutalMediaSupported() == false) {
            this.printSlaveCMMUnavailableMessage();
            statusCode = 150;
            return;
        }

        IPMIOEMCommand ipmiOemCmd = new IPMIOEMCommand(null);
        ipmiOemCmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        if (ipmiOemCmd.checkNoVMAndWeb()) {
            MOut.getForCommand(this).println("This device doesn't support virtual media");
            statusCode = 153;
            return;
        }

        IPMIRaritanOEMCommand ipmiRaritanCommand = new IPMIRaritanOEMCommand(null);
        ipmiRaritanCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        IPMIMessage ipmiMsg = ipmiRaritanCommand.closeVirtualMediaSession(driveID);
        // A null message or any nonzero completion code counts as failure with statusCode 149;
        // only completion code 0 prints Done.
        if ((ipmiMsg == null) || (ipmiMsg.completionCode != 0)) {
            MOut.getForCommand(this).println("Failed");
            statusCode = 149;
            return;
        }

        MOut.getForCommand(this).println("Done");
        statusCode = 0;
    }

}
