/*
 * Reads one Node Manager policy for a domain ID and policy ID given as arguments and prints its
 * fields as labelled text. runNM20Command parses both IDs, fetches the policy through
 * ipmiNM20Command and hands it to printPolicy. Only when NMType equals SPS_NM does it then request
 * the alert thresholds and suspend periods for the same IDs. Each failure writes a message and
 * sets statusCode before returning: 147 for an unparsable ID and 148 for a failed or null device
 * reply.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.nm.GetNodeManagerPolicyAlertThresholds;
import com.velvera.ipmi.nm.GetNodeManagerPolicySuspendPeriods;

public class NM20GetPolicyCommand extends NM20AbstractCommand {
	@Override
	public void runNM20Command() throws Exception {
		// Fewer than two arguments prints usage and counts as success (status 0), not as an error;
		// arguments beyond the second are ignored.
		if (parameters == null || parameters.length < 2) {
			MOut.getForCommand(this).println("getPolicy <domain ID> <policy ID>");
			MOut.getForCommand(this).println("Domain ID:");
			MOut.getForCommand(this).println("0 ¡V Entire platform");
			MOut.getForCommand(this).println("1 ¡V CPU subsystem");
			MOut.getForCommand(this).println("2 ¡V Memory subsystem");
			MOut.getForCommand(this).println("3 ¡V HW Protection (NM3.0)");
			MOut.getForCommand(this).println("4 ¡V High Power I/O subsystem");
			statusCode = 0;
			return;
		}

		byte domainId = 0;
		byte policyId = 0;
		
		try{
			// The text is parsed as an int and then narrowed, so out-of-range numbers wrap instead
			// of failing: "256" becomes 0 and "300" becomes 44. Only non-numeric text reaches the
			// catch.
			domainId = (byte) Integer.parseInt(parameters[0]);
		} catch (java.lang.NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			statusCode = 147;
			return;
		}
		
		try{
			policyId = (byte) Integer.parseInt(parameters[1]);
		} catch (java.lang.NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			statusCode = 147;
			return;
		}
		
		IPMINM20Command.NodeManagerPolicy getNodeManagerPolicy;
		try {
			// Any exception here, not only IPMIException, is turned into status 148 with its
			// message.
			getNodeManagerPolicy = ipmiNM20Command.getNodeManagerPolicy((byte) domainId, (byte) policyId);
		} catch (Exception e) {
			MOut.getForCommand(this).print(e.getMessage());
			statusCode = 148;
			return;
		}
		// A null reply is handled the same way as a thrown failure.
		if(getNodeManagerPolicy == null) {
			MOut.getForCommand(this).println("Call getNodeManagerPolicy failed");
			statusCode = 148;
			return;
		}
		printPolicy(getNodeManagerPolicy, MOut.getForCommand(this));
		
		// A failure in either extra query ends with status 148 after the policy has already been
		// printed, and a threshold failure skips the suspend-period query.
		if (NMType == SPS_NM){
			try {
				printAlertThresholds(domainId,policyId);
				printSuspendPeriods(domainId,policyId);
			} catch (IPMIException e) {
				MOut.getForCommand(this).print(e.getMessage());
				statusCode = 148;
				return;
			}
			
		}
		
		statusCode = 0;
	}
	
	/**
	 * Writes the heading and then sends the alert-threshold request for the same domain and
	 * policy; an IPMIException propagates to runNM20Command.
	 */
	private void printAlertThresholds(byte domainId, byte policyId) throws IPMIException {
		GetNodeManagerPolicyAlertThresholds thresholds;
		thresholds = new GetNodeManagerPolicyAlertThresholds(ipmiNM20Command);
		MOut.getForCommand(this).println("\nAlert Thresholds:");
		thresholds.execute(domainId, policyId).toReadableString();
	}
	
	/**
	 * Writes the heading and then sends the suspend-period request for the same IDs; an
	 * IPMIException propagates to the caller.
	 */
	private void printSuspendPeriods(byte domainId, byte policyId) throws IPMIException {
		GetNodeManagerPolicySuspendPeriods suspendPeriods;
		suspendPeriods = new GetNodeManagerPolicySuspendPeriods(ipmiNM20Command);
		MOut.getForCommand(this).println("\nSuspend Periods:");
		suspendPeriods.execute(domainId, policyId).toReadableString();
	}

	/**
	 * Public and static, so a policy fetched elsewhere can be printed to any MOut; it only decodes
	 * the packed policy bytes and never touches statusCode.
	 */
	public static void printPolicy(IPMINM20Command.NodeManagerPolicy policy, MOut out) {
		
		out.println("Values: ");
		out.println("Power Limit                 = " + ByteUtility.twoBytesToIntLSB(policy.powerLimit) + " w");
		out.println("Correction Time limit       = " + ByteUtility.fourBytesToIntByLSBFirst(policy.correctionTimeLimit) + " ms");
		out.println("Statistics Reporting Period = "	+ ByteUtility.twoBytesToIntLSB(policy.statisticsReportingPeriod) + " s");
		out.println("Policy Trigger Limit        = " + ByteUtility.twoBytesToIntLSB(policy.policyTriggerLimit));
		out.println("Domain ID:");
		// The low nibble holds the domain; values 5 to 15 print nothing under the heading.
		if((policy.domainIDAndPolicyState & 0x0f) ==  (byte)0x00)
			out.println("    Entire platform");
		else if((policy.domainIDAndPolicyState & 0x0f) == (byte)0x01)
			out.println("    CPU subsystem");
		else if((policy.domainIDAndPolicyState & 0x0f) == (byte)0x02)
			out.println("    Memory subsystem");
		else if((policy.domainIDAndPolicyState & 0x0f) == (byte)0x03)
			out.println("    HW Protection");
		else if((policy.domainIDAndPolicyState & 0x0f) == (byte)0x04)
			out.println("    High Power I/O subsystem");
			
		out.println("Policy state:");
		// Bits 4, 5 and 6 are tested separately and printed on one line, each shown as Enabled or
		// Disabled.
		if((policy.domainIDAndPolicyState & 0x10) == (byte)0x10)
			out.print("    Policy(Enabled)  ");
		else
			out.print("    Policy(Disabled)  ");
		
		if((policy.domainIDAndPolicyState & 0x20) == (byte)0x20)
			out.print("Domain(Enabled)  ");
		else
			out.print("Domain(Disabled)  ");
			
		if((policy.domainIDAndPolicyState & 0x40) == (byte)0x40)
			out.println("Global(Enabled)");
		else
			out.println("Global(Disabled)");
			
		// The byte is sign-extended before masking. With bit 7 set, 0x93 widens to 0xFFFFFF93 and
		// masks to 0xFFFFFF80, which equals (byte)0x80 widened to -128, so the line prints. With
		// bit 7 clear the result is 0 and nothing prints.
		if((policy.domainIDAndPolicyState&  0xffffff80) == (byte)0x80)
			out.println("    Policy is created and managed by other management client");

		out.println("Policy Trigger Type:");
		// The trigger type is the low nibble; values 5 and 7 to 15 print only the heading.
		if((policy.policyAndTriggerType & 0x0f) == (byte)0x00)
			out.println("    No Policy Trigger");
		else if((policy.policyAndTriggerType & 0x0f) == (byte)0x01)
			out.println("    Inlet Temperature Limit Policy Trigger in [Celsius]");
		else if((policy.policyAndTriggerType & 0x0f) == (byte)0x02)
			out.println("    Missing Power Reading Timeout in 1/10th of second");
		else if((policy.policyAndTriggerType & 0x0f) == (byte)0x03)
			out.println("    Time After Host Reset Trigger in 1/10th of second");
		else if((policy.policyAndTriggerType & 0x0f) == (byte)0x04)
			out.println("    Boot time policy");
		else if((policy.policyAndTriggerType & 0x0f) == (byte)0x06)
			out.println("    MGPIO Policy Trigger");
	
		out.println("Aggressive CPU Power correction:");
		// Bits 5 and 6 select the correction mode; when both are set, none of the three lines
		// prints.
		if((policy.policyAndTriggerType & 0x60) == (byte)0x00)
			out.println("    Backward compatible with NMV1.5");
		else if((policy.policyAndTriggerType & 0x60) == (byte)0x20)
			out.println("    NM is not allowed to use T-states");
		else if((policy.policyAndTriggerType & 0x60) == (byte)0x40)
			out.println("    NM is allowed to use T-states");
		
		out.println("Policy Exception action state:");
		// The two exception bits are independent, so both, one or neither action may be listed
		// under the heading.
		if((policy.policyException & 0x01) == (byte)0x01)
			out.println("    Send alert");
		
		if((policy.policyException & 0x02) == (byte)0x02)
			out.println("    Shutdown system");
		
		// The undecoded reply bytes are printed last in hex, so they can be checked against the
		// decoded fields above.
		out.println("raw = "+ ByteUtility.bytesToHex(policy.raw));
		
	}

}
