/*
 * Walks the policy IDs of domains 0, 1, 2 and 4, printing each policy the ME returns, then prints
 * the total found across all domains. Each domain starts at policy ID 0 and moves up one ID after
 * each success. A missing-policy error with completion code 0x80 can send the scan to an ID
 * carried in the error response. When NMType equals SPS_NM, the alert thresholds and suspend
 * periods are also fetched for each policy.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.nm.GetNodeManagerPolicyAlertThresholds;
import com.velvera.ipmi.nm.GetNodeManagerPolicySuspendPeriods;

public class NM20ScanPolicyCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {
		
		IPMINM20Command.NodeManagerPolicy policy;
		byte policyIdTmp;
		byte policyCount;
		
		GetNodeManagerPolicySuspendPeriods getSP = new GetNodeManagerPolicySuspendPeriods(
				ipmiNM20Command);

		GetNodeManagerPolicyAlertThresholds getAT = new GetNodeManagerPolicyAlertThresholds(
				ipmiNM20Command);

		// Domain 3 is not scanned.
		byte[] domainIds = {0, 1, 2, 4};

		int openPolicyNumber = 0;
		for (int i = 0; i < domainIds.length; i++) {
			
			policyCount = 0;
			policyIdTmp = 0x00;

			while (true) {
				try {
					policy = ipmiNM20Command.getNodeManagerPolicy(domainIds[i],
							policyIdTmp);

					MOut.G(this).println(
							"=============================================");
					MOut.G(this).println(
							"Domain ID = " + (0x000000ff & domainIds[i])
									+ " , Policy ID = "
									+ (0x000000ff & policyIdTmp));
					MOut.G(this).println(
							"=============================================");

					NM20GetPolicyCommand.printPolicy(policy,
							MOut.G(this));

					if (NMType == SPS_NM) {
						MOut.G(this).println("\nAlert Thresholds:");
						getAT.execute(domainIds[i], policyIdTmp)
								.toReadableString();
						MOut.G(this).println(
								"\nSuspend Periods:");
						getSP.execute(domainIds[i], policyIdTmp)
								.toReadableString();
					}
					policyCount++;
					openPolicyNumber++;
					// Stopping at 0xFF keeps the byte counter from wrapping back to 0 and scanning
					// the domain again.
					if (0x000000ff == (0x000000ff & policyIdTmp)) {
						// last policy ID reached
						break;
					}
				} catch (IPMIException e) {
					// the policy does not exist: jump to the next policy ID reported by the ME
					if ((0x000000ff & policyIdTmp) != 0x000000ff
							&& e.getIPMIMessage().completionCode == (byte)0x80) {
						// Byte 3 of the error data becomes the next ID to request, and continue
						// skips the increment below. The domain ends once policyCount equals byte
						// 4. For example, if one policy has been read and ID 1 fails with byte 3
						// equal to 5 and byte 4 equal to 2, ID 5 is requested next.
						policyIdTmp = e.getIPMIMessage().data[3];
						if( policyCount != e.getIPMIMessage().data[4] ) {
							continue;
						}
					}
					break;
				}
				policyIdTmp++;
			}

		}
		MOut.G(this).println("");
		MOut.G(this).println(
				"Total Policies = " + openPolicyNumber);
		statusCode = 0;

	}
}
