/*
 * Parses a mode, a domain ID and a policy ID and sends all three in one reset-statistics request.
 * Fewer than three arguments prints the listed modes and domain IDs with status 0. An unparsable
 * argument gives status 147, and a device failure prints the exception message with status 148.
 */
package com.velvera.ipmi.text;

/**
 * This class is designed to reset the statistics of the specified
 * domain/policy or the global statistics.
 */
public class NM20ResetStatisticsCommand extends NM20AbstractCommand {
	@Override
	public void runNM20Command() throws Exception {
		// All three arguments are required even for the global modes; the usage text says to pass
		// 0 as the policy ID when it is ignored.
		if (parameters == null || parameters.length < 3) {
			MOut.getForCommand(this).println("resetStatistics <mode> <domain ID> <policy ID>");
			MOut.getForCommand(this).println("mode:");
			MOut.getForCommand(this).println("  0 (00h) ¡V reset global statistics including power and inlet temp");
			MOut.getForCommand(this).println("  1 (01h) ¡V per policy statistics including power and trigger statistics");
			MOut.getForCommand(this).println(" 27 (1Bh) ¡V global Host Unhandled Requests statistics");
			MOut.getForCommand(this).println(" 28 (1Ch) ¡V global Host Response Time statistics");
			MOut.getForCommand(this).println(" 29 (1Dh) ¡V global CPU throttling statistics");
			MOut.getForCommand(this).println(" 30 (1Eh) ¡V global memory throttling statistics");
			MOut.getForCommand(this).println(" 31 (1Fh) ¡V global Host Communication Failure statistics");		
			MOut.getForCommand(this).println("Domain ID:");
			MOut.getForCommand(this).println(" 0 ¡V Entire platform");
			MOut.getForCommand(this).println(" 1 ¡V CPU subsystem");
			MOut.getForCommand(this).println(" 2 ¡V Memory subsystem");
			MOut.getForCommand(this).println(" 3 ¡V HW Protection (NM3.0)");
			MOut.getForCommand(this).println(" 4 ¡V High Power I/O subsystem");
			MOut.getForCommand(this).println("Policy ID:");
			MOut.getForCommand(this).println(" ignored if field Mode is 0h, Set to 0");
				
			statusCode = 0;
			return;
		}

		byte mode = 0;
		byte domainId = 0;
		byte policyId = 0;

		try {
			// Byte.parseByte reads decimal only, so mode 1Bh must be typed as 27, and "0x1B" fails
			// with status 147. The value is not checked against the listed modes, so any number
			// from -128 to 127 is sent as is.
			mode = Byte.parseByte(parameters[0]);
		} catch (java.lang.NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			statusCode = 147;
			return;
		}
		
		try {
			domainId = Byte.parseByte(parameters[1]);
		} catch (java.lang.NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			statusCode = 147;
			return;
		}
		
		try {
			policyId = Byte.parseByte(parameters[2]);
		} catch (java.lang.NumberFormatException e) {
			MOut.getForCommand(this).print(e.getMessage());
			statusCode = 147;
			return;
		}
		

		try {	
			// Any exception, not only IPMIException, becomes status 148 with its message printed.
			ipmiNM20Command.resetNodeManagerStatistics(mode, domainId, policyId);		
		} catch (Exception e) {
			MOut.getForCommand(this).println(e.getMessage());
			statusCode = 148;
			return;
		}
		
		MOut.getForCommand(this).println("Done");	
		statusCode = 0;
	}

}
