/*
 * Validates an optional single option and then resets the BMC through IPMIGlobalCommand: option 0
 * (or no parameters) does a cold reset and option 1 does a warm reset, printing Done with status 0
 * or Failed with status 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIGlobalCommand;

public class IPMIResetBMCCommand extends SuperBladeCommand {
	private int option = 0;

	public boolean preValidate() {
		
		// Cleared on every validation so an option from an earlier run never carries over.
		option = 0;
		
		if(parameters==null) {
			return true;
		}
		if(parameters.length==1) {
			try {
				int t = Integer.parseInt(parameters[0]);
				// The value is stored before the range check, but an out-of-range value such as 2
				// still prints the error and usage and fails validation.
				option = t;
				if((t<0) || (t>1)) {
					MOut.getForCommand(this).println("option should be 0-1");
				}
				else return true;
			}
			catch(NumberFormatException e) {
				MOut.getForCommand(this).println("option should be 0-1");
			}
		}
		// Reached with more than one parameter, a non-number, or a number outside 0-1.
		printUsage();
		return false;
	}
	
	public void runCommand() throws Exception {
		IPMIGlobalCommand globalCommand = new IPMIGlobalCommand(ipmiCMMOEMCommand.getIPMIInterface());
		boolean result = option==0?globalCommand.coldReset():globalCommand.warmReset();

		if(result) {
			MOut.getForCommand(this).println("Done");
			statusCode=0;
		}
		else {
			MOut.getForCommand(this).println("Failed");
			statusCode=149;
		}
	}

	public void printUsage() {
		MOut.getForCommand(this).println("Usage: ipmi reset [option]");
		MOut.getForCommand(this).println("       option: 0 | Perform BMC cold reset");
		MOut.getForCommand(this).println("       option: 1 | Perform BMC warm reset");
	}
}
