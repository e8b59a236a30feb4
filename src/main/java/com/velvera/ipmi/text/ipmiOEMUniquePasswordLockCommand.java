/*
 * Asks the device over IPMI to lock the unique password and prints "Done" or "Failed", keeping
 * GlobalDefine.PAUSE_DEBUG true only while the call runs. statusCode is 0 whenever the call
 * returns, even after "Failed". An exception prints its message and sets 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIOEMCommand;

public class ipmiOEMUniquePasswordLockCommand extends SuperBladeCommand {
	@Override
	public void runCommand() throws Exception {
		IPMIOEMCommand cmd = new IPMIOEMCommand(null);
		cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		GlobalDefine.PAUSE_DEBUG=true;

		try {
			if (cmd.lockUniquePassword()) {
				MOut.getForCommand(this).println("Done");
			}
			else {
				MOut.getForCommand(this).println("Failed");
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
