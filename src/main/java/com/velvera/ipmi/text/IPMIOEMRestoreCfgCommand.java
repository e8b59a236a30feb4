/*
 * Sends a local file to the BMC through the general file-upload command with type 1. preValidate
 * requires a path to an existing regular file. runCommand skips the upload under system lockdown
 * and maps the upload's boolean result to NoError or CommandExecuteFailed.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIBMCFileCommand;

import java.io.File;

public class IPMIOEMRestoreCfgCommand extends SuperBladeCommand{

	String filename;

	@Override
	public boolean preValidate() {
		if(parameters==null){ MOut.getForCommand(this).println("Please specify filename\n"); return false; }
		if(!new File(parameters[0]).isFile()){
			MOut.getForCommand(this).println("File(" + parameters[0] + ") not found"); return false;
		}else{
			filename = parameters[0];
		}

		return true;
	}
	
	@Override
	public void runCommand() throws Exception {
		if (checkIfSystemLockdown()) return;
		
		boolean result = new IPMIBMCFileCommand(ipmiCMMOEMCommand.getIPMIInterface()).generalFileUpload((byte)1, filename, false);
		statusCode = result ? IPMIExitCode.NoError : IPMIExitCode.CommandExecuteFailed;

	}

}
