/*
 * Queries Node Manager capabilities for one domain and policy trigger type and prints them. With
 * fewer than two arguments it prints the usage. Otherwise both arguments are parsed as bytes and
 * the trigger type is sent with 0x10 added. The returned NodeManagerCapabilities fields are
 * decoded into limits, correction times, reporting periods, the limiting domain and the power
 * source, followed by the raw response in hex.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMINM20Command;

public class NM20CapCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {
		if(parameters == null || parameters.length < 2) {
			MOut.G(this).println("cap <domain ID> <Trigger Type>");
			MOut.G(this).println("Domain ID:");
			MOut.G(this).println("0 \u00a1V Entire platform");
			MOut.G(this).println("1 \u00a1V CPU subsystem");
			MOut.G(this).println("2 \u00a1V Memory subsystem");
			MOut.G(this).println("3 \u00a1V HW Protection (NM3.0)");
			MOut.G(this).println("4 \u00a1V High Power I/O subsystem");
			MOut.G(this).println("Policy Trigger Type:");
			MOut.G(this).println("0 \u00a1V No Policy Trigger");
			MOut.G(this).println("1 \u00a1V Inlet Temperature Policy Trigger value in [Celsius]");
			MOut.G(this).println("2 \u00a1V Missing Power Reading Timeout in 1/10th of second");
			MOut.G(this).println("3 \u00a1V Time After Host Reset Trigger in 1/10th of second");
			MOut.G(this).println("4 \u00a1V Boot time policy");
			MOut.G(this).println("6 \u00a1V MGPIO Policy Trigger");
			statusCode = 0;
			return;
		}
		
		// Byte.parseByte limits both values to -128 through 127; anything else, or non-numeric
		// text, ends the run with status 147 before the query.
		byte domainID = 0, policyType = 0;
		try {
			domainID = Byte.parseByte(parameters[0]);
		} catch(NumberFormatException e) {
			MOut.G(this).print(e.getMessage());
			statusCode = 147;
			return;
		}
		try {
			policyType = Byte.parseByte(parameters[1]);
		} catch(NumberFormatException e) {
			MOut.G(this).print(e.getMessage());
			statusCode = 147;
			return;
		}
		IPMINM20Command.NodeManagerCapabilities info = null;
		try {
			// For example trigger type 1 is sent as 0x11; any exception from the query sets status
			// 148.
			info = ipmiNM20Command.getNodeManagerCapabilities(domainID, (byte)(policyType | 0x10));
		} catch (Exception e) {
			MOut.G(this).println(e.getMessage());
			statusCode = 148;
			return;
		}

		// A null result without an exception is also treated as a failed call, with status 148.
		if (info == null) {
			MOut.G(this).println("Call getNodeManagerCapabilities failed");
			statusCode = 148;
			return;
		}
		MOut.G(this).println("Max concurrent settings            = " + info.maxCurrentSettings);
		MOut.G(this).println("Max Power/Thermal/Time After Reset = " + ByteUtility.twoBytesToIntLSB(info.maxValue));
		MOut.G(this).println("Min Power/Thermal/Time After Reset = " + ByteUtility.twoBytesToIntLSB(info.minValue));
		MOut.G(this).println("Max Correction Time settable       = " + ByteUtility.fourBytesToIntByLSBFirst(info.maxCorrectionTime) + " ms");
		MOut.G(this).println("Min Correction Time settable       = " + ByteUtility.fourBytesToIntByLSBFirst(info.minCorrectionTime) + " ms");
		MOut.G(this).println("Max Statistics Reporting period    = " + ByteUtility.twoBytesToIntLSB(info.maxStatisticsReportingPeriod) + " s");
		MOut.G(this).println("Min Statistics Reporting period    = " + ByteUtility.twoBytesToIntLSB(info.minStatisticsReportingPeriod) + " s");
		MOut.G(this).println("Domain ID:");
		// Only the low four bits of domainLimitingScope pick the domain name, so values 5 to 15
		// print nothing under the heading.
		if ((info.domainLimitingScope & (byte) 0xf) == 0) {
			MOut.G(this).println("    Entire platform");
		} else if ((info.domainLimitingScope & (byte) 0xf) == 1) {
			MOut.G(this).println("    CPU subsystem");
		} else if ((info.domainLimitingScope & (byte) 0xf) == 2) {
			MOut.G(this).println("    Memory subsystem");
		} else if ((info.domainLimitingScope & (byte) 0xf) == 3) {
			MOut.G(this).println("    HW Protection");
		} else if ((info.domainLimitingScope & (byte) 0xf) == 4) {
			MOut.G(this).println("    High Power I/O subsystem");
		}
		MOut.G(this).println("Limiting based on:");
		// Bit 7 of the same byte selects the power source; the byte cast keeps the comparison at
		// -128 on both sides.
		if ((byte) (info.domainLimitingScope & (byte) 0x80) == (byte) 0x80) {
			MOut.G(this).println("    Wall input power. PSU input power");
		} else
			MOut.G(this).println("    DC power - PSU output power or bladed system");
		MOut.G(this).println("raw = " + ByteUtility.bytesToHex(info.raw));
		statusCode = 0;

	}

}
