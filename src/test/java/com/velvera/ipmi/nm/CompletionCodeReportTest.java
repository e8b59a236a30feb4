/*
 * Checks how a failed DCMI command reports its completion code. answering builds an IPMIInterface
 * whose send returns a reply holding only the given code. failure runs GetPowerReading over it
 * through IPMIDCMICommand and returns the exception message. A code listed by the command must get
 * the command's own text, and any other code the general text from GlobalDefine.
 */
package com.velvera.ipmi.nm;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IIPMIMessage;
import com.velvera.ipmi.IPMIDCMICommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.nm.dcmi.GetPowerReading;

import org.junit.Test;

/**
 * A failed Node Manager/DCMI reply is reported with the command's own text for its completion
 * code, and with the general IPMI text for a code the command does not list.
 */
public class CompletionCodeReportTest {

	/**
	 * final so the anonymous class can capture the code.
	 */
	private static IPMIInterface answering(final int completionCode) {
		return new IPMIInterface() {
			public void initialize(IPMIInterfaceConfig config) {
			}

			// send is the only path the command uses here. drop does nothing and receive returns
			// null.
			public IPMIMessage send(IIPMIMessage request) {
				IPMIMessage reply = new IPMIMessage();
				reply.completionCode = (byte) completionCode;
				return reply;
			}

			public void drop(IIPMIMessage request) {
			}

			public IPMIMessage receive() {
				return null;
			}
		};
	}

	private static String failure(int completionCode) {
		try {
			new GetPowerReading(new IPMIDCMICommand(answering(completionCode))).execute((byte) 1, (byte) 0);
		} catch (IPMIException e) {
			return e.getMessage();
		}
		// fail throws, so the null below never reaches a caller.
		fail("no exception for completion code " + Integer.toHexString(completionCode));
		return null;
	}

	@Test
	public void listedCodeGetsTheCommandsTextOthersTheGeneralText() {
		String listed = failure(0xC1);
		assertTrue(listed, listed.contains("C1") && listed.contains("Returned if DCMI mode is not present."));

		// D5 is not listed by this command. The general text is looked up in GlobalDefine's map by
		// its uppercase hex key "D5".
		String general = failure(0xD5);
		assertTrue(general, general.contains("D5") && general.contains(GlobalDefine.completionCodeString.get("D5")));
	}
}
