/*
 * Checks that the first parameter names an existing regular file, then prints a reset warning and
 * uploads that file as the IPMI configuration through an IPMIBMCFileCommand built on the current
 * IPMI interface, setting statusCode to 0 on success or 149 on failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIBMCFileCommand;

import java.io.File;

public class IPMIUploadConfigurationFileCommand extends SuperBladeCommand {

    @Override
    public boolean preValidate() {
        if (parameters == null) {
            MOut.getForCommand(this).println("Filename is needed");
            return false;
        }
        // Only the first parameter is checked and used; a directory or a missing path fails here.
        if (!new File(parameters[0]).isFile()) {
            MOut.getForCommand(this).println("File(" + parameters[0] + ") not found");
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        IPMIBMCFileCommand command = new IPMIBMCFileCommand(ipmiCMMOEMCommand.getIPMIInterface());
        MOut.getForCommand(this).println("**************************************************************");
        MOut.getForCommand(this).println("WARNING!");
        MOut.getForCommand(this).println("Upload IPMI configuration will reset this BMC.");
        MOut.getForCommand(this).println("**************************************************************");
        if (!command.uploadIPMIConfiguration(parameters[0])) {
            statusCode = 149;
        } else {
            statusCode = 0;
        }
    }

}
