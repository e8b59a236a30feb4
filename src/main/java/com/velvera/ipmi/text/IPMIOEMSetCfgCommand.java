/*
 * Uploads a configuration file to the BMC. preValidate requires an argument naming an existing
 * regular file and keeps its path. After the lockdown check, runCommand sends the file through
 * generalFileUpload and sets status 0 on success or 149 on failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIBMCFileCommand;

import java.io.File;

public class IPMIOEMSetCfgCommand extends SuperBladeCommand {

	String filename;

	@Override
	public boolean preValidate() {
		if (this.parameters == null) {
			MOut.getForCommand(this).println("Please specify filename\n");
			return false;
		}

		if (!new File(this.parameters[0]).isFile()) {
			MOut.getForCommand(this).println("File(" + this.parameters[0] + ") not found");
			return false;
		}

		filename = this.parameters[0];

		return true;
	}

	@Override
	public void runCommand() throws Exception {
		if (checkIfSystemLockdown())
			return;

		IPMIBMCFileCommand command = new IPMIBMCFileCommand(ipmiCMMOEMCommand.getIPMIInterface());
		boolean isSuccess = command.generalFileUpload((byte) 5,
				filename, false);
		statusCode = isSuccess ? 0 : 149;
	}

}
