/*
 * Turns Node Manager policy control off globally by sending the enable/disable request with all
 * three arguments 0. An IPMIException prints its message with status 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

public class NM20GlobalDisableMECommand extends NM20AbstractCommand {
	@Override
	public void runNM20Command() throws Exception {
		try {
			ipmiNM20Command.enableDisableNodeManagerPolicyControl((byte)0, (byte)0, (byte)0);
		} catch (IPMIException e) {
			MOut.getForCommand(this).println(e.getMessage());
			statusCode = 148;
			return;
		}
		
		MOut.getForCommand(this).println("Done");	
		statusCode = 0;
		
	}

}
