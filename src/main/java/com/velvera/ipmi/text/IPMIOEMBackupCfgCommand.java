/*
 * Downloads a configuration file from the device into a local file named by the first argument,
 * using file type 0x1. preValidate stores the name, and runCommand sets status 0 on success or 149
 * on failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIBMCFileCommand;

public class IPMIOEMBackupCfgCommand extends SuperBladeCommand {

	
	/**
	 * Set by preValidate, which must run before runCommand.
	 */
	String filename;
	
	@Override
	public boolean preValidate() {
		if (this.parameters == null) {
			MOut.getForCommand(this).println( "Please specify filename\n");
			return false;
		} else {
			filename = this.parameters[0];
		}
		return true;
	}
	
	@Override
	public void runCommand() throws Exception {
		IPMIBMCFileCommand ipmiBMCFileCommand = new IPMIBMCFileCommand( ipmiCMMOEMCommand.getIPMIInterface());
		boolean result = ipmiBMCFileCommand.generalFileDownload((byte)0x1, filename, false);
		statusCode = ( result )? 0 : 149 ;
	}
}
