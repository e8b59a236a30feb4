/*
 * Fetches the suspend periods of one Node Manager policy, with checking kept apart from execution.
 * preValidate parses and range-checks the two IDs into fields, and runNM20Command sends the
 * request using them.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.nm.GetNodeManagerPolicySuspendPeriods;

public class NM20GetSuspendPeriodsCommand extends NM20AbstractCommand {
	/**
	 * Set only by preValidate, so runNM20Command depends on preValidate having returned true
	 * first.
	 */
	private int domainId;
	private int policyId;
	
	@Override
	public boolean preValidate () {
		if (parameters == null || parameters.length < 2) {
			help();
			return false;
		}
		
		try {
			domainId = Integer.parseInt(parameters[0]);
			policyId = Integer.parseInt(parameters[1]);
			// Domain ID has no upper bound here and is later narrowed to a byte, so 300 is sent as
			// 44. Policy IDs up to 255 pass, and 255 narrows to 0xFF.
			if(domainId < 0 || policyId < 0 || policyId > 255 ) {
				help();
				return false;
			}
		} catch(NumberFormatException e) {
			// A parse failure prints the exception text but not the usage, unlike the range check.
			MOut.getForCommand(this).print(e.getMessage());
			return false;
		}
		
		return true;
	}
	
	@Override
	public void runNM20Command() throws Exception {
		
		try {
			GetNodeManagerPolicySuspendPeriods getNMPolicySuspendPeriods = new GetNodeManagerPolicySuspendPeriods(this.ipmiNM20Command);
			getNMPolicySuspendPeriods.execute((byte) domainId, (byte) policyId).toReadableString();
			statusCode = 0;
		} catch (Exception e) {
			// Every exception from building or running the request becomes status 148.
			MOut.getForCommand(this).println(e.getMessage());
			statusCode = 148;
			return;
		}	
		
	}

	private void help() {
		
		MOut.getForCommand(this).println("get <domain ID> <policy ID>");
		MOut.getForCommand(this).println("Domain ID:");
		MOut.getForCommand(this).println("0 ¡V Entire platform");
		MOut.getForCommand(this).println("1 ¡V CPU subsystem");
		MOut.getForCommand(this).println("2 ¡V Memory subsystem");
		MOut.getForCommand(this).println("3 ¡V HW Protection (NM3.0)");
		MOut.getForCommand(this).println("4 ¡V High Power I/O subsystem");
		MOut.getForCommand(this).println("Policy ID: 0~255");
		
	}

}
