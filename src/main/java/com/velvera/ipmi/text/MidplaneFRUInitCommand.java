/*
 * Clears the midplane chassis FRU data over the CMM's IPMI interface. cleanChassisInfo runs first,
 * and only clearChassisInfo's result decides between "Done" with status 0 and "Failed" with 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.MidplaneFRUCommand;

public class MidplaneFRUInitCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		MidplaneFRUCommand command = new MidplaneFRUCommand(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		command.cleanChassisInfo();
		if (command.clearChassisInfo()) {
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
		} else {
			MOut.getForCommand(this).println("Failed");
			statusCode = 149;
		}
	}
}
