/*
 * Reads or sets the MCID string through DCMI on the connected system.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIDCMICommand;

public class DCMIMCIDStringCommand extends SuperBladeCommand {
	public DCMIMCIDStringCommand() {
	}

	public void runCommand() throws Exception {
		IPMIDCMICommand idc = new IPMIDCMICommand(null);
		idc.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		String mcidString = null;
		// Exactly one parameter sets the string; zero or several parameters read it. Strings over
		// 15 characters are refused with a message. The status is STATUS_DONE in every outcome,
		// including a refused or failed set.
		if (parameters != null && parameters.length == 1) {
			mcidString = parameters[0];
			if(mcidString.length() > 15){
				MOut.getForCommand(this).println("String length is too long");
			}else{
				if(idc.setMCIDString(mcidString)){
					MOut.getForCommand(this).println("Done");
				}else
					MOut.getForCommand(this).println("Set MCID String failed");
			}			
		} else {
			mcidString = idc.getMCIDString();
			MOut.getForCommand(this).println(mcidString);
		}

		statusCode = STATUS_DONE;
	}

}
