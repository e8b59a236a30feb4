/*
 * Sends the single argument as the unique password over IPMI. GlobalDefine.PAUSE_DEBUG is set true
 * for the call and reset to false on both the normal and the exception path. Success gives
 * statusCode 0 with no output, and an exception prints its message and gives 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIOEMCommand;

public class ipmiOEMUniquePasswordSetCommand extends SuperBladeCommand {
	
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
			MOut.getForCommand(this).println("Usage: ipmi oem uniquePassword set");
			return false;
		}
	}

	
	/**
	 * preValidate guarantees that parameters holds exactly one element before parameters[0] is
	 * read.
	 */
	@Override
	public void runCommand() throws Exception {
		IPMIOEMCommand cmd = new IPMIOEMCommand(null);
		cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		GlobalDefine.PAUSE_DEBUG=true;

		try {
			cmd.setUniquePassword(parameters[0]);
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
