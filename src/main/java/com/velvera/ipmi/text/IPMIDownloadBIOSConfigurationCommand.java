/*
 * Saves the BIOS configuration to the file named by the first parameter through
 * IPMIBMCFileCommand. preValidate requires that a parameter is given, and the download runs only
 * if the software product key check passes.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIBMCFileCommand;

public class IPMIDownloadBIOSConfigurationCommand extends SuperBladeCommand {

    @Override
    public boolean preValidate() {
        if (parameters == null) {
            MOut.G(this).println("Filename is needed");
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {

        // Returns without setting statusCode here when that check stops the command.
        if (checkIfSWProductKeyNotActivated()) {
            return;
        }

        IPMIBMCFileCommand cmd = new IPMIBMCFileCommand(ipmiCMMOEMCommand.getIPMIInterface());
        boolean ret = cmd.downloadBIOSConfiguration(parameters[0]);
        statusCode = ret ? 0 : 149;
    }
}
