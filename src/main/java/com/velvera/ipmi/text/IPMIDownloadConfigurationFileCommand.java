/*
 * Saves the IPMI configuration to the filename given as the first parameter. preValidate rejects a
 * missing parameter, and the download's boolean result maps to status 0 or 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIBMCFileCommand;

public class IPMIDownloadConfigurationFileCommand extends SuperBladeCommand {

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
        IPMIBMCFileCommand cmd = new IPMIBMCFileCommand(ipmiCMMOEMCommand.getIPMIInterface());
        boolean ret = cmd.downloadIPMIConfiguration(parameters[0]);
        statusCode = ret ? 0 : 149;
    }
}
