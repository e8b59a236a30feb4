/*
 * Adds a whole-platform power policy from four or five arguments and enables it. The flow matches
 * the general add-policy command: parse the arguments, check the ID with NMPolicyFinder, stop on a
 * clash unless told to overwrite, then set and enable. Here, though, most setting fields are fixed
 * rather than taken from the user.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMINM20Command;

public class NM20AddPowerPolicyCommand extends NM20AbstractCommand {

	private int limit, reportingPeriod, conflictAction;
	private int correctionTime;

	@Override
	public void runNM20Command() throws Exception {
		// Only exactly four or five arguments are accepted; any other count, or null, prints the
		// usage and ends with status 0.
		if (parameters == null || (parameters.length != 4 && parameters.length != 5)) {
			MOut.G(this).println("addPowerPolicy <pID> <limit> <t> <p> [<ca>]");
			MOut.G(this).println("pID: Policy ID");
			MOut.G(this).println("limit: Policy Target Limit");
			MOut.G(this).println("t: Correction Time Limit (ms)");
			MOut.G(this).println("p: Statistics Reporting Period in seconds");
			MOut.G(this).println("ca: Policy ID conflict action:");
			MOut.G(this).println("  0 - no action (default)");
			MOut.G(this).println("  1 - overwrite");
			MOut.G(this).println("");
			MOut.G(this).println("* domainID will be 0(Entire platform) for this command");
			MOut.G(this).println("ex: nm20 addPowerPolicy  1 100 6000 10");
			statusCode = 0;
			return;
		}

		correctionTime = 60000; // initialize the default value
		reportingPeriod = 1; // initialize the default value
		conflictAction = 0;

		byte id;
		try {
			// The ID is parsed as an int and then cast to a byte, so IDs 128 to 255 fit; for
			// example 200 becomes -56.
			id = (byte) Integer.parseInt(parameters[0]);
			limit = Integer.parseInt(parameters[1]);
			correctionTime = Integer.parseInt(parameters[2]);
			reportingPeriod = Integer.parseInt(parameters[3]);

			if (parameters.length == 5) {
				conflictAction = Integer.parseInt(parameters[4]);
				if (conflictAction != 0 && conflictAction != 1) {
					MOut.G(this).println("Invalid value of <ca>");
					statusCode = 147;
					return;
				}
			}
		} catch (NumberFormatException e) {
			MOut.G(this).print(e.getMessage());
			statusCode = 147;
			return;
		}

		NMPolicyFinder policyFinder = new NMPolicyFinder(ipmiNM20Command, id);

		// With an existing ID and <ca> 0 the run stops after the comparison with status 0; only
		// <ca> 1 goes on to overwrite.
		if (policyFinder.hasExist()) {
			System.out.println("Policy ID is conflict!\n");
			displayCompareTable(policyFinder.policy);
			System.out.println("Policy ID conflict action: " + ((conflictAction == 1) ? "Overwrite" : "No action"));

			if (conflictAction == 0) {
				System.out.println("If the policy need to be overwritten, please set the <ca> to 1.");
				statusCode = 0;
				return;
			}
		}

		IPMINM20Command.NodeManagerPolicySetting setting = ipmiNM20Command.createNodeManagerPolicySetting();

		// The domain byte 16 is 0x10 with domain 0. policyConfig starts at 0x10 and gains 0x80
		// only when NMType is BMC_NM, and the exception action is fixed at 1.
		setting.domainID = 16;
		setting.policyID = id;
		setting.policyConfig = 16;
		if (NMType == BMC_NM) {
			setting.policyConfig = (byte) 0x90;
		}
		setting.PolicyException = 1;
		ByteUtility.intTo2Bytes(setting.powerLimit, 0, limit);
		ByteUtility.intTo4Bytes(setting.correctionTimeLimit, 0, correctionTime);
		// The target limit is reused as the trigger limit.
		ByteUtility.intTo2Bytes(setting.policyTriggerLimit, 0, limit);
		ByteUtility.intTo2Bytes(setting.statisticsReportingPeriod, 0, reportingPeriod);

		try {
			ipmiNM20Command.setNodeManagerPolicy(setting);
			// Enabling uses the plain domain 0 and the same policy ID, and runs only if the set
			// succeeded.
			ipmiNM20Command.enableDisableNodeManagerPolicyControl((byte) 5, (byte) 0, id);
		} catch (Exception e) {
			MOut.G(this).print(e.getMessage());
			statusCode = 148;
			return;
		}
		MOut.G(this).println("Done");
		statusCode = 0;
	}

	/**
	 * Shows only the fields this command lets the user change; the New domain is always 0.
	 */
	public void displayCompareTable(NMPolicyDto currentPolicy) {
		String header = String.format("%-32s|%8s|%6s\n", "Item", "Current", "New");
		String layerLine = String.format("%-32s|%8s|%6s\n", "--------------------------------", "--------", "------"); //sep layers
		String domainIdStr = String.format("%-32s|%8s|%6s\n", "Domain ID", currentPolicy.domainId, 0);
		String policyTargetLimitStr = String.format("%-32s|%8s|%6s\n", "Policy Target Limit", currentPolicy.getTargetLimit(), limit);
		String corrTimeLimitStr = String.format("%-32s|%8s|%6s\n", "Correction Time Limit", currentPolicy.corrTime, correctionTime);
		String statisticsReportPeriodStr = String.format("%-32s|%8s|%6s\n", "Statistics Reporting Period", currentPolicy.statPeriod, reportingPeriod);
		System.out.println(header + layerLine + domainIdStr + policyTargetLimitStr + corrTimeLimitStr + statisticsReportPeriodStr);
	}
}
