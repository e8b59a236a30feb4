/*
 * Prints the virtual media status of drives 1 and 2 using getVirtualMediaStatus. After the same
 * support and checkNoVMAndWeb checks as the other virtual media commands, it queries both drives
 * and prints status only if both answers arrived. statusCode is 150, 153, 149 or 0, as with those
 * commands.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMIRaritanOEMCommand;
import com.velvera.ipmi.VirtualMediaInfo;

public class VMStatusCommand extends SuperBladeCommand {

    public VMStatusCommand() {
        this.setMasterCheckingRequired(true);
        this.isSupportBackgroundModeForTaskRunCommand = false;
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
        // Both drives are always queried, even if the first query returns null.
        VirtualMediaInfo virtualMediaInfo1 = ipmiRaritanCommand.getVirtualMediaStatus((byte) 0x01);
        VirtualMediaInfo virtualMediaInfo2 = ipmiRaritanCommand.getVirtualMediaStatus((byte) 0x02);

        // Output is all or nothing: each missing result is named, and the command then fails with
        // 149 without printing the drive that did answer.
        if ((virtualMediaInfo1 == null) || (virtualMediaInfo2 == null)) {
            if (virtualMediaInfo1 == null) {
                MOut.getForCommand(this).println("virtualMediaInfo1 is null");
            }
            if (virtualMediaInfo2 == null) {
                MOut.getForCommand(this).println("virtualMediaInfo2 is null");
            }
            statusCode = 149;
            return;
        }

        MOut.getForCommand(this).println(virtualMediaInfo1.toFormatedString());
        MOut.getForCommand(this).println(virtualMediaInfo2.toFormatedString());

        statusCode = 0;
    }

}
