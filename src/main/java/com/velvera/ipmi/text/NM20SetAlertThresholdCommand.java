/*
 * Sets up to three alert thresholds for one policy. preValidate parses and range-checks the
 * arguments into fields, then runNM20Command packs each threshold into two bytes and sends them.
 * Out-of-range values print the usage text, and parse failures print the NumberFormatException
 * message instead.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.nm.SetNodeManagerPolicyAlertThreasholds;

public class NM20SetAlertThresholdCommand extends NM20AbstractCommand {

	private int domainId;
	private int policyId;
	private int count;
	private int[] thresholds;
	private byte[] thresholdsInBytes;

	@Override
	public boolean preValidate() {
		// Accepts 3 to 6 arguments: domain, policy, count, then count threshold values.
		if (parameters == null || parameters.length < 3
				|| parameters.length > 6) {
			help();
			return false;
		}
		try {
			domainId = Integer.parseInt(parameters[0]);
			policyId = Integer.parseInt(parameters[1]);
			count = Integer.parseInt(parameters[2]);
			// Only policyId has an upper bound; domainId just has to be non-negative and is cast
			// to byte when sent. policyId 255 is sent as byte 0xFF.
			if (count < 0 || count > 3 || domainId < 0 || policyId < 0
					|| policyId > 255) {
				help();
				return false;
			}
			// For example, '0 1 2 100 200' gives count 2 with two values, while '0 1 2 100' is
			// rejected here.
			if (count != parameters.length - 3) {
				MOut.G(this).println(
						"Please input correct count");
				return false;
			}
			thresholds = new int[count];
			if (count != 0) {
				for (int i = 3; i < count + 3; i++) {
					int value = Integer.parseInt(parameters[i]);
					// Each threshold must lie in 0 to 32767.
					if (value < 0 || value > 0x00007fff) {
						help();
						return false;
					}
					thresholds[i - 3] = value;
				}
			}
		} catch (NumberFormatException ex) {
			MOut.G(this).println(ex.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public void runNM20Command() throws Exception {
		try {
			if( count != 0 ) {
				// Each threshold takes two bytes, so count 3 yields a six-byte payload.
				thresholdsInBytes = new byte[ count * 2 ];
				for (int i = 0; i < count; i++) {
					ByteUtility.intTo2Bytes(thresholdsInBytes, i*2, thresholds[i]);
				}
				
			} else {
				// Count 0 sends an empty list, which the usage text describes as clearing all
				// thresholds.
				thresholdsInBytes = new byte[0];
			}
			new SetNodeManagerPolicyAlertThreasholds(
					ipmiNM20Command, (byte) domainId, (byte) policyId, count,
					thresholdsInBytes ).execute();
			MOut.G(this).println("Done");
			statusCode = 0;
		} catch (Exception e) {
			MOut.G(this).print(e.getMessage());
			statusCode = 148;
		}

	}

	private void help() {
		MOut.G(this).println(
				"setAlertThreshold <domainId> <policyId> <count> [<th0> <th1> <th2>]");
		MOut.G(this).println("domainId:");
		MOut.G(this).println("\t0 \u00a1V Entire platform");
		MOut.G(this).println("\t1 \u00a1V CPU subsystem");
		MOut.G(this).println("\t2 \u00a1V Memory subsystem");
		MOut.G(this).println("\t3 \u00a1V HW Protection (NM3.0)");
		MOut.G(this).println("\t4 \u00a1V High Power I/O subsystem");
		MOut.G(this).println("policyId: 0~255");
		MOut.G(this).println("count:");
		MOut.G(this).println("\t0 " + "  - " + "Clear all thresholds");
		MOut.G(this).println("\t1~3 " + "- " + "Number of alert thresholds");
		MOut.G(this).println("th0~th1: threshold value");
	}

}
