/*
 * Validates that a configuration file exists, then uploads it as the BIOS configuration through
 * IPMIBMCFileCommand. The upload happens only if the node product key check passes. A "-f"
 * anywhere in the remaining arguments asks for a forced reset, and status is 0 on success or 149
 * on failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIBMCFileCommand;

import java.io.File;

public class IPMIUploadBIOSConfigurationCommand extends SuperBladeCommand {
	public boolean preValidate() {
		if(parameters==null) {
			MOut.getForCommand(this).println("Filename is needed");
			// Missing filename prints the usage text; a missing file does not.
			usage();
			return false;
		}
		if(!new File(parameters[0]).isFile()) {
			MOut.getForCommand(this).println("File("+parameters[0]+") not found");	
			return false;
		}
		return true;
	}
	
	public void runCommand() throws Exception {
		// When the key is not activated, the command returns here without setting statusCode
		// itself.
		if(checkIfSWProductKeyNotActivated())
			return;
		
		IPMIBMCFileCommand command = new IPMIBMCFileCommand(ipmiCMMOEMCommand.getIPMIInterface());
		boolean bResetOnForced = false;
		boolean bResult;
		
		
		if(parameters.length>1) {
			String tempstr = "";
			// Joins all arguments after the filename with trailing spaces so one substring search
			// covers them all.
			for(int i=1; i<parameters.length; i++){
				tempstr += parameters[i] + " ";
			}
			
			// Case-insensitive substring test: ["cfg.bin","-F"] gives "-F ", lowered to "-f ",
			// which enables forced reset; "-force" would match as well.
			if(tempstr.toLowerCase().indexOf("-f")!=-1) {
				bResetOnForced = true;
				MOut.getForCommand(this).println("Option: Forced to reset automatically");
			}
		}
		// The forced flag goes to the upload as mode 1, otherwise 0.
		bResult = command.uploadBIOSConfiguration(parameters[0], bResetOnForced ? 1 : 0);
		statusCode=bResult?0:149;
	}
	
	public void usage() {
		MOut.getForCommand(this).println("Usage: bios configupload <filename> [options...]");
		MOut.getForCommand(this).println("Options: ");
		MOut.getForCommand(this).println("   -F: When BIOS config apply successfully, the server will be shutdown softly,");
		MOut.getForCommand(this).println("       and if not, the server will be forced reset automatically.");
		MOut.getForCommand(this).println("");
		MOut.getForCommand(this).println("* BIOS config upload command only supports part motherboards");
		MOut.getForCommand(this).println("* This function needs to activate Node product key");
	}
	
}
