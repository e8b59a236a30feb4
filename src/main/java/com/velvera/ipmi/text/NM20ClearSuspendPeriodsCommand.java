/*
 * Clears the suspend periods of one policy in one domain. preValidate parses and range-checks the
 * two arguments into fields. runNM20Command then sends them in a
 * SetNodeManagerPolicySuspendPeriods request with a count of 0 and an empty period array.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.nm.SetNodeManagerPolicySuspendPeriods;

/**
 * Clears all suspend periods of a policy in a domain.
 */
public class NM20ClearSuspendPeriodsCommand extends NM20AbstractCommand {

	/**
	 * Set by preValidate and read by runNM20Command, which narrows both to bytes without checking
	 * them again.
	 */
	private int domainId, policyId;

	@Override
	public boolean preValidate() {

		if (parameters == null || parameters.length != 2) {
			help();
			return false;
		}

		try {
			domainId = Integer.parseInt(parameters[0]);
			policyId = Integer.parseInt(parameters[1]);
			// policyId must be 0 to 255, while domainId only needs to be non-negative.
			if (domainId < 0 || policyId < 0 || policyId > 0xff) {
				help();
				return false;
			}
		} catch (NumberFormatException e) {
			// Non-numeric input prints the parse message but not the help text.
			MOut.G(this).println(e.getMessage());
			return false;
		}

		return true;
	}

	@Override
	public void runNM20Command() throws Exception {

		try {
			// an empty period list clears the suspend periods
			new SetNodeManagerPolicySuspendPeriods(ipmiNM20Command, (byte) domainId, (byte) policyId, 0, new byte[0])
					.execute();
			MOut.G(this).println("Done");
			statusCode = 0;
		} catch (Exception e) {
			MOut.G(this).println(e.getMessage());
			statusCode = 148;
		}
	}

	/* help message */
	private void help() {

		MOut.G(this).println("getSuspendPeriod <domain ID> <policy ID>");
		MOut.G(this).println("Domain ID:");
		MOut.G(this).println("0 \u00a1V Entire platform");
		MOut.G(this).println("1 \u00a1V CPU subsystem");
		MOut.G(this).println("2 \u00a1V Memory subsystem");
		MOut.G(this).println("3 \u00a1V HW Protection (NM3.0)");
		MOut.G(this).println("4 \u00a1V High Power I/O subsystem");
		MOut.G(this).println("Policy ID: 0~255");
	}

}
