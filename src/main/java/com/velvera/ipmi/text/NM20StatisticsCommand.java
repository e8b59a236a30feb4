/*
 * Prints Node Manager statistics for a given mode, domain and policy, or a usage listing when
 * fewer than three arguments are given. The reply's current, minimum, maximum and average fields
 * are shown as two-byte integers with a unit that getUnit picks from the mode, followed by the
 * time stamp and reporting period. The domainIdAndPolicyState byte is then decoded: its low nibble
 * names the domain, and bits 0x10 to 0x80 give the administrative, operational, measurement and
 * activation states. Each state is printed only for the mode ranges it applies to. The status is 0
 * on success or suspended measurement, 147 on a null reply and 148 on any exception.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMINM20Command;

public class NM20StatisticsCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {

		if (parameters == null || parameters.length < 3) {
			MOut.G(this).println("statistics <mode> <domainID> <policy ID>");
			MOut.G(this).println("mode:");
			MOut.G(this).println("  1(01h) \u00a1V Global power statistics in [Watts]");
			MOut.G(this).println("  2(02h) \u00a1V Global inlet temperature statistics in [Celsius]");
			MOut.G(this).println("  3(03h) \u00a1V Global throttling statistics [%] (NM3.0)");
			MOut.G(this).println("  4(04h) \u00a1V Global volumetric airflow statistics [1/10th of CFM] (NM3.0)");
			MOut.G(this).println("  5(05h) \u00a1V Global outlet airflow temperature statistics [Celsius] (NM3.0)");
			MOut.G(this).println("  6(06h) \u00a1V Global chassis power statistics [Watts] (NM3.0)");
			MOut.G(this).println(" 17(11h) \u00a1V Per policy power statistics in [Watts]");
			MOut.G(this).println(" 18(12h) \u00a1V Per policy trigger statistics in [Celsius]");
			MOut.G(this).println(" 19(13h) \u00a1V Per policy throttling statistics in [%] (NM3.0)");
			MOut.G(this).println(" 27(1Bh) \u00a1V Global Host Unhandled Requests statistics");
			MOut.G(this).println(" 28(1Ch) \u00a1V Global Host Response Time statistics");
			MOut.G(this).println(" 29(1Dh) \u00a1V Global CPU throttling statistics");
			MOut.G(this).println(" 30(1Eh) \u00a1V Global memory throttling statistics");
			MOut.G(this).println(" 31(1Fh) \u00a1V Global Host Communication Failure statistics");
			MOut.G(this).println("Domain ID:");
			MOut.G(this).println(" 0 \u00a1V Entire platform");
			MOut.G(this).println(" 1 \u00a1V CPU subsystem");
			MOut.G(this).println(" 2 \u00a1V Memory subsystem");
			MOut.G(this).println(" 3 \u00a1V HW Protection (NM3.0)");
			MOut.G(this).println(" 4 \u00a1V High Power I/O subsystem");
			MOut.G(this).println(" For mode in a range 1Bh to 1Fh Domain ID must be set to 00h");
			MOut.G(this).println("Policy ID:");
			MOut.G(this).println(" Apply for mode 11h or 12h. otherwise set to 0");
			// Printing the usage counts as success.
			statusCode = 0;
			return;
		}
		try {
			// Mode and domain values outside -128 to 127 throw NumberFormatException, which the
			// catch below turns into status 148.
			byte mode = Byte.parseByte(parameters[0]);
			byte domainId = Byte.parseByte(parameters[1]);
			// Policy ID is parsed as an int and cast to byte, so 255 is sent as 0xFF and 256 as 0.
			int policyId = Integer.parseInt(parameters[2]);

			IPMINM20Command.NodeManagerStatistics statistic = ipmiNM20Command
					.getNodeManagerStatistics( mode,
							domainId, (byte) policyId );
			// A null reply is treated as a failed call with status 147, unlike thrown errors,
			// which give 148.
			if (statistic == null) {
				MOut.G(this).println("Call getNodeManagerStatistics failed");
				statusCode = 147;
				return;
			}
			
			
			// check measurement state
			if ( (statistic.domainIdAndPolicyState & 0x40) != 0x40) {
				MOut.G(this).println("Measurements are suspended");
				statusCode = 0;
				return;
			}			
			
			MOut.G(this).println(
					"Current = " + ByteUtility.twoBytesToInt( statistic.current ) + getUnit(mode) );
			MOut.G(this).println(
					"Minimum = " + ByteUtility.twoBytesToInt( statistic.minimum ) + getUnit(mode) );
			MOut.G(this).println(
					"Maximum = " + ByteUtility.twoBytesToInt( statistic.maximum ) + getUnit(mode) );
			MOut.G(this).println(
					"Average = " + ByteUtility.twoBytesToInt( statistic.average ) + getUnit(mode) );
			MOut.G(this).println(
					"Time    = " + ByteUtility.fourByteToDateFormat2( statistic.timeStamp ) );
			// The reporting period is read from four bytes, least significant first.
			MOut.G(this).println(
					"Reporting Period = " + ByteUtility.fourBytesToIntByLSBFirst(statistic.statisticsReportingPeriod) + " sec" );
			
			MOut.G(this).println( "Domain ID:" );
			// Only the low four bits identify the domain; values 5 to 15 print no name.
			if( (statistic.domainIdAndPolicyState & 0xf) == 0 ) {
				MOut.G(this).println( "    Entire platform" );
			} else if( (statistic.domainIdAndPolicyState & 0xf) == 0x1 ) {
				MOut.G(this).println( "    CPU subsystem" );
			} else if( (statistic.domainIdAndPolicyState & 0xf) == 0x2 ) {
				MOut.G(this).println( "    Memory subsystem" );
			} else if( (statistic.domainIdAndPolicyState & 0xf) == 0x3 ) {
				MOut.G(this).println( "    HW Protection" );
			} else if( (statistic.domainIdAndPolicyState & 0xf) == 0x4 ) {
				MOut.G(this).println( "    High Power I/O subsystem" );
			}			
			
			// Modes 1 to 8 are global and 17 to 19 are per policy; other modes, such as 27, skip
			// the state sections.
			if( ( mode >= 01 && mode <= 8 ) || ( mode >= 17 && mode <= 19) ) {
				MOut.G(this).println( "Policy/Global Administrative state:" );
				// Bit 0x10 is the administrative enable, and its text depends on whether the mode
				// is global or per policy.
				if( (statistic.domainIdAndPolicyState & 0x10) == 0x10 ) {
					if( mode >= 01 && mode <= 8 ) {
						MOut.G(this).println( "    NM Policy Control is Globally Enabled" );
					} else if( mode >= 17 && mode <= 19 ) {
						MOut.G(this).println( "    Policy is enabled by user and NM Policy Control is Globally Enabled\n"
								+"    and Domain control is also Enabled." );
					}
				} else if( (statistic.domainIdAndPolicyState & 0x10) == 0 ) {
					MOut.G(this).println( "    Policy is not enabled" );
				}
			}
			
			if( ( mode >= 17 && mode <= 19) ) {
				MOut.G(this).println( "Policy Operational state:" );
				// Bit 0x20 is the operational state and is reported only for per-policy modes.
				if( (statistic.domainIdAndPolicyState & 0x20) == 0x20 ) {
					MOut.G(this).println( "    Policy is monitoring defined trigger and will start enforcing the " );
					MOut.G(this).println( "    power limit if defined trigger is exceeded" );
				} else if( (statistic.domainIdAndPolicyState & 0x20) == 0 ) {
					MOut.G(this).println( "    Policy is suspended" );
				}
			}
			
			// Measurement state is printed for the same modes as the administrative state.
			if( ( mode >= 01 && mode <= 8 ) || ( mode >= 17 && mode <= 19) ) {
				MOut.G(this).println( "Measurements state:" );
				if( (statistic.domainIdAndPolicyState & 0x40) == 0x40 ) {
					MOut.G(this).println( "    Measurements in progress" );
				} else if( (statistic.domainIdAndPolicyState & 0x40) == 0 ) {
					MOut.G(this).println( "    Measurements are suspended" );
				}
			}
			
			
			if( ( mode >= 17 && mode <= 19) ) {
				MOut.G(this).println( "Policy activation state:" );
				// Bit 0x80 marks the policy as actively limiting.
				if( (statistic.domainIdAndPolicyState & (byte) 0x80) == (byte) 0x80 ) {
					MOut.G(this).println( "    Policy is triggered and is actively limiting the defined power limit" );
				} else if( (statistic.domainIdAndPolicyState & (byte) 0x80) == 0 ) {
					MOut.G(this).println( "    Policy is not triggered" );
				}				
			}
			
			// The full raw reply is printed in hex after the decoded fields.
			MOut.G(this).println(
					"raw = " + ByteUtility.bytesToHex( statistic.raw ) );
			statusCode = 0;

		} catch (Exception e) {
			MOut.G(this).print(e.getMessage());
			statusCode = 148;
		}
	}
	
	/**
	 * Maps a statistics mode to a unit suffix; for example, mode 1 gives ' w' and mode 18 gives '
	 * c', while unlisted modes such as 27 get a single space.
	 */
	private String getUnit(int mode) {
		switch(mode) {
		case 1:
		case 6:
			return " w";
		case 2:
		case 5:
			return " c";
		case 3:
			return " %";
		case 4:
			return " 1/10th of CFM";
		//17(11h) ¡V Per policy power statistics in [Watts]
		//18(12h) ¡V Per policy trigger statistics in [Celsius]
		//19(13h) ¡V Per policy throttling statistics in [%] (NM3.0)
		case 17:
			return " w";
		case 18:
			return " c";
		case 19:
			return " %";
		default:
			return " ";
		}
	}

}
