/*
 * Prints the SEL time read through the NM20 command; an IPMIException sets statusCode 148 and is
 * rethrown.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

public class NM20NMSelTimeCommand extends NM20AbstractCommand {
	@Override
	public void runNM20Command() throws Exception {
		try {
			MOut.getForCommand(this).println(ipmiNM20Command.getSELTime());
		} catch (IPMIException e) {
			statusCode = 148;
			throw e;
		}
		statusCode = 0;
	}
}
