/*
 * Disables one Node Manager policy named by domain ID and policy ID, sending the enable/disable
 * request with first argument 4. Fewer than two arguments prints usage with status 0. Each ID goes
 * through Byte.parseByte, so decimal text outside -128 to 127, such as "200", fails with status
 * 147 instead of wrapping. An IPMIException gives status 148, and success prints Done.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;

public class NM20PolicyDisableMECommand extends NM20AbstractCommand {
	@Override
	public void runNM20Command() throws Exception {
		
		if (parameters == null || parameters.length < 2) {
			MOut.getForCommand(this).println("policyDisable <domain ID> <policy ID>");
			MOut.getForCommand(this).println("Domain ID:");
			MOut.getForCommand(this).println("0 ¡V Entire platform");
			MOut.getForCommand(this).println("1 ¡V CPU subsystem");
			MOut.getForCommand(this).println("2 ¡V Memory subsystem");
			MOut.getForCommand(this).println("4 ¡V High Power I/O subsystem");
			statusCode = 0;
			return;
		}
		
		byte domainId = 0;
		byte policyId = 0;
		
		try{
			domainId = Byte.parseByte(parameters[0]);
		} catch (java.lang.NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			statusCode = 147;
			return;
		}
		
		try{
			policyId = Byte.parseByte(parameters[1]);
		} catch (java.lang.NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			statusCode = 147;
			return;
		}
		
		try {
			ipmiNM20Command.enableDisableNodeManagerPolicyControl((byte)4, domainId, policyId);
		} catch (IPMIException e) {
			MOut.getForCommand(this).println(e.getMessage());
			statusCode = 148;
			return;
		}
		
		MOut.getForCommand(this).println("Done");
		statusCode = 0;
		
	}

}
