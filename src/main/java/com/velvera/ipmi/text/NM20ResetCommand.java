/*
 * Sends a cold reset. An IPMIException sets status 148 and is rethrown rather than printed, and
 * success prints Done with status 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

public class NM20ResetCommand extends NM20AbstractCommand {
	@Override
	public void runNM20Command() throws Exception {
		try {
			ipmiNM20Command.coldReset();		
		} catch (IPMIException e) {
			statusCode = 148;
			throw e;
		}

		MOut.getForCommand(this).println("Done");	
		statusCode = 0;
		
	}

}
