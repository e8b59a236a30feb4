/*
 * Clears the chassis intrusion state on the device. It refuses when the system is locked down, and
 * sets status 0 on success or 149 on failure.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMCommand;

public class IPMIOEMClearChassisIntrusionCommand extends SuperBladeCommand {
	
	@Override
	public void runCommand() throws Exception {
		

		if(this.checkIfSystemLockdown()) {
			return;
		}

		IPMIOEMCommand cmd = new IPMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
		
		boolean ret = cmd.clearChassisIntrusion();
		if( ret == true)
		{
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
		} else
		{
			MOut.getForCommand(this).println("Failed");
			statusCode = 149;
		}
	}
}
