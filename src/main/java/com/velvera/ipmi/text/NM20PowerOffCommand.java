/*
 * Asks the management engine to change its power state, passing argument 0, and reports the
 * outcome with a status code.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

public class NM20PowerOffCommand extends NM20AbstractCommand {
	@Override
	public void runNM20Command() throws Exception {
		
		try {
			ipmiNM20Command.setMEPowerState((byte)0);
		} catch (IPMIException e) {
			statusCode = 148;
			// Completion code 0xd5 prints a notice and counts as success (status 0), and 0xc1
			// gives status 153. Any other code is rethrown with 148 already set.
			if (e.getIPMIMessage().completionCode == (byte)0xd5) {
				MOut.getForCommand(this).println("Not supported in present state");
				statusCode = 0;
				return;
			}
			else if(e.getIPMIMessage().completionCode == (byte) 0xc1){
				MOut.getForCommand(this).println("Invalid Command. Used to indicate an unrecognized or unsupported command");
				statusCode = 153;
				return;
			}
			else
				throw e;
		}				
		MOut.getForCommand(this).println("Done");
		
		MOut.getForCommand(this).println("ME will wake-up on Host CPU goes to S0");

		statusCode = 0;
	}

}
