/*
 * Adds a Node Manager policy from nine or ten command-line arguments and then enables it.
 * runNM20Command parses the arguments into instance fields and asks NMPolicyFinder whether the
 * policy ID is already taken. On a clash it prints displayCompareTable and stops unless <ca> is 1.
 * Otherwise it packs the fields into a NodeManagerPolicySetting, sends it with
 * setNodeManagerPolicy, and then calls enableDisableNodeManagerPolicyControl for the same domain
 * and policy. displayCompareTable reads the parsed fields, so its output only means something
 * after parsing.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMINM20Command;

public class NM20AddPolicyCommand extends NM20AbstractCommand {

	private int targetLimit, reportingPeriod, conflictAction;
	private byte triggerType, aggressiveCpuCorrection, exceptionAction, domainId, id;
	private int correctionTimeLimit, triggerLimit;

	@Override
	public void runNM20Command() throws Exception {
		// A null array or fewer than nine arguments prints the usage and ends with status 0;
		// arguments past the tenth are ignored.
		if (parameters == null || parameters.length < 9) {
			MOut.G(this).println("addPolicy <dID> <pID> <ptt> <agg> <a> <l> <t> <tl> <p> [<ca>]");
			MOut.G(this).println("dID: Domain ID");
			MOut.G(this).println("  0 \u00a1V Entire platform");
			MOut.G(this).println("  1 \u00a1V CPU subsystem");
			MOut.G(this).println("  2 \u00a1V Memory subsystem");
			MOut.G(this).println("  3 \u00a1V HW protection");
			MOut.G(this).println("  4 \u00a1V High Power I/O subsystem");
			MOut.G(this).println("pID: Policy ID");
			MOut.G(this).println("ptt: Policy Trigger Type");
			MOut.G(this).println("  0 \u00a1V No Policy Trigger");
			MOut.G(this).println("  1 \u00a1V Inlet Temperature Limit Policy Trigger in [Celsius]");
			MOut.G(this).println("  2 \u00a1V Missing Power Reading Timeout in 1/10th of second");
			MOut.G(this).println("  3 \u00a1V Time After Host Reset Trigger in 1/10th of second");
			MOut.G(this).println("  4 \u00a1V Boot time policy");
			MOut.G(this).println("  6 \u00a1V MGPIO Policy Trigger");
			MOut.G(this).println("agg: Aggressive CPU Power Correction");
			MOut.G(this).println("  0 \u00a1V Automatic mode (default).");
			MOut.G(this).println("  1 \u00a1V Force non-aggressive mode");
			MOut.G(this).println("  2 \u00a1V Force aggressive mode");
			MOut.G(this).println("a: Policy Exception Actions");
			MOut.G(this).println("  1 - send alert");
			MOut.G(this).println("  2 - shutdown system");
			MOut.G(this).println("  3 - send alert & shutdown system");
			MOut.G(this).println("l: Policy Target Limit");
			MOut.G(this).println("t: Correction Time Limit (ms)");
			MOut.G(this).println("tl: Policy Trigger Limit");
			MOut.G(this).println("p: Statistics Reporting Period in seconds");
			MOut.G(this).println("ca: Policy ID conflict action");
			MOut.G(this).println("  0 - no action (default)");
			MOut.G(this).println("  1 - overwrite");
			statusCode = 0;
			return;
		}

		correctionTimeLimit = 60000; // initialize a default value
		reportingPeriod = 1;
		// Fields outlive a run, so resetting conflictAction stops a nine-argument run from reusing
		// an earlier <ca>.
		conflictAction = 0;

		try {
			domainId = Byte.parseByte(parameters[0]);
			// The ID is parsed as an int and then narrowed, so IDs 128 to 255 fit; for example 200
			// is stored as -56 (0xC8). The fields read with Byte.parseByte reject anything outside
			// -128 to 127.
			id = (byte) Integer.parseInt(parameters[1]);
			triggerType = Byte.parseByte(parameters[2]);
			aggressiveCpuCorrection = Byte.parseByte(parameters[3]);
			exceptionAction = Byte.parseByte(parameters[4]);
			targetLimit = Integer.parseInt(parameters[5]);
			correctionTimeLimit = Integer.parseInt(parameters[6]);
			triggerLimit = Integer.parseInt(parameters[7]);
			reportingPeriod = Integer.parseInt(parameters[8]);

			// <ca> is read when ten or more arguments are given.
			if (parameters.length >= 10) {
				conflictAction = Integer.parseInt(parameters[9]);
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

		if (policyFinder.hasExist()) {
			System.out.println("Policy ID is conflict!\n");
			displayCompareTable(policyFinder.policy);
			System.out.println("Policy ID conflict action: " + ((conflictAction == 1) ? "Overwrite" : "No action"));

			// With <ca> 0 nothing is written and the status is 0; with <ca> 1 execution falls
			// through and the new setting replaces the stored one.
			if (conflictAction == 0) {
				System.out.println("If the policy need to be overwritten, please set the <ca> to 1.");
				statusCode = 0;
				return;
			}
		}

		IPMINM20Command.NodeManagerPolicySetting setting = ipmiNM20Command.createNodeManagerPolicySetting();

		// Domain 1 is sent here as 0x11, while the enable call below gets the plain domainId.
		setting.domainID = (byte) (domainId | 0x10);
		setting.policyID = id;

		// Because & binds tighter than |, agg goes to bits 5-6, 0x10 is set and the trigger type
		// fills the low four bits. For example agg 2 and trigger 1 give 0x40|0x10|0x01 = 0x51 for
		// SPS_NM, and any other NMType also sets 0x80, giving 0xD1.
		if (NMType == SPS_NM) {
			setting.policyConfig = (byte) ((aggressiveCpuCorrection << 5) & 0x60 | 0x10 | triggerType & 0xf);
		} else {
			setting.policyConfig = (byte) ((aggressiveCpuCorrection << 5) & 0x60 | 0x10 | triggerType & 0xf | 0x80);
		}
		setting.PolicyException = exceptionAction;
		ByteUtility.intTo2Bytes(setting.powerLimit, 0, targetLimit);
		ByteUtility.intTo4Bytes(setting.correctionTimeLimit, 0, correctionTimeLimit);
		ByteUtility.intTo2Bytes(setting.policyTriggerLimit, 0, triggerLimit);
		ByteUtility.intTo2Bytes(setting.statisticsReportingPeriod, 0, reportingPeriod);

		// If the set fails, the enable call is skipped; either failure prints the message and sets
		// status 148.
		try {
			ipmiNM20Command.setNodeManagerPolicy(setting);
			ipmiNM20Command.enableDisableNodeManagerPolicyControl((byte) 5, domainId, id);
		} catch (Exception e) {
			MOut.G(this).print(e.getMessage());
			statusCode = 148;
			return;
		}
		MOut.G(this).println("Done");
		statusCode = 0;
	}

	/**
	 * Prints the stored policy in the Current column beside this object's parsed values in the New
	 * column. Byte fields print as signed decimals, and the domain is shown without the 0x10 bit.
	 */
	public void displayCompareTable(NMPolicyDto currentPolicy) {
		String header = String.format("%-32s|%8s|%6s\n", "Item", "Current", "New");
		String layerLine = String.format("%-32s|%8s|%6s\n", "--------------------------------", "--------", "------"); //sep layers
		String domainIdStr = String.format("%-32s|%8s|%6s\n", "Domain ID", currentPolicy.domainId, domainId);
		String policyTriggerTypeStr = String.format("%-32s|%8s|%6s\n", "Policy Trigger Type", currentPolicy.triggerTypeId, triggerType);
		String agrCPUPwrCorrStr = String.format("%-32s|%8s|%6s\n", "Aggressive CPU Power Correction", currentPolicy.aggMode, aggressiveCpuCorrection);
		String policyExcepActionStr = String.format("%-32s|%8s|%6s\n", "Policy Exception Actions", currentPolicy.expAction, exceptionAction);
		String policyTargetLimitStr = String.format("%-32s|%8s|%6s\n", "Policy Target Limit", currentPolicy.getTargetLimit(), targetLimit);
		String corrTimeLimitStr = String.format("%-32s|%8s|%6s\n", "Correction Time Limit", currentPolicy.corrTime, correctionTimeLimit);
		String policyTriggerLimitStr = String.format("%-32s|%8s|%6s\n", "Policy Trigger Limit", currentPolicy.triggerLimit, triggerLimit);
		String statisticsReportPeriodStr = String.format("%-32s|%8s|%6s\n", "Statistics Reporting Period", currentPolicy.statPeriod, reportingPeriod);
		System.out.println(header + layerLine + domainIdStr + policyTriggerTypeStr + agrCPUPwrCorrStr +
				policyExcepActionStr + policyTargetLimitStr + corrTimeLimitStr + policyTriggerLimitStr + statisticsReportPeriodStr);
	}
}
