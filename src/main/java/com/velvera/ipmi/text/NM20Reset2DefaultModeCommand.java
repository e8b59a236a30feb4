/*
 * Requests a reset to default settings. On an IPMIException it sets status 148 before rethrowing,
 * so the code is already in place for whoever handles the exception.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

public class NM20Reset2DefaultModeCommand extends NM20AbstractCommand {
	@Override
	public void runNM20Command() throws Exception {
		try {
			ipmiNM20Command.resetToDefault();		
		} catch (IPMIException e) {
			statusCode = 148;
			throw e;
		}

		MOut.getForCommand(this).println("Done");
		statusCode = 0;
	}

}
