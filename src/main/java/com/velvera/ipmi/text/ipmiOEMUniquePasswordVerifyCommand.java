/*
 * Checks the single argument against the device's unique password over IPMI and prints whether it
 * matched. GlobalDefine.PAUSE_DEBUG is true only during the call and is reset to false on both the
 * normal and the exception path.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIOEMCommand;

public class ipmiOEMUniquePasswordVerifyCommand extends SuperBladeCommand {
	@Override
	public boolean preValidate() {

		// Accepts exactly one argument; a null parameter array is rejected.
		if (parameters!=null && parameters.length == 1)
		{
			return true;
		}
		else
		{
			MOut.getForCommand(this).println("Wrong argument");
			MOut.getForCommand(this).println("Usage: ipmi oem uniquePassword verify");
			return false;
		}
	}

	
	/**
	 * A mismatch is a normal result: "Wrong password" still ends with statusCode 0, and only an
	 * exception prints its message and sets 148. Reading parameters[0] relies on preValidate
	 * having accepted exactly one argument.
	 */
	@Override
	public void runCommand() throws Exception {
		IPMIOEMCommand cmd = new IPMIOEMCommand(null);
		cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		GlobalDefine.PAUSE_DEBUG=true;

		try {
			if (cmd.ValidateUniquePassword(parameters[0])) {
				MOut.getForCommand(this).println("Password confirmed");
			}
			else {
				MOut.getForCommand(this).println("Wrong password");
			}
		}
		catch (Exception e) {
			GlobalDefine.PAUSE_DEBUG=false;
			MOut.getForCommand(this).println(e.getMessage());
			statusCode=148;
			return;
		}
	
		GlobalDefine.PAUSE_DEBUG=false;
		statusCode = 0;
	}

}
