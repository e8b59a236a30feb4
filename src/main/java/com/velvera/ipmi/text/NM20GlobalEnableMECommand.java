/*
 * Turns Node Manager policy control on globally by sending the enable/disable request with first
 * argument 1 and domain and policy 0. An IPMIException gives status 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

public class NM20GlobalEnableMECommand extends NM20AbstractCommand {
	@Override
	public void runNM20Command() throws Exception {
		try {
			ipmiNM20Command.enableDisableNodeManagerPolicyControl((byte)1, (byte)0, (byte)0);
		} catch (IPMIException e) {
			MOut.getForCommand(this).println(e.getMessage());
			statusCode = 148;
			return;
		}
		
		MOut.getForCommand(this).println("Done");		
		statusCode = 0;
		
	}

}
