/*
 * Prints Node Manager power statistics for domain 0, either global or for one policy id. Discovery
 * and routing match the other NM commands. The reply's state byte decides what is shown: with
 * measurements suspended only a notice is printed, otherwise current, minimum, maximum and average
 * power, the timestamp, the reporting period and an enable line. Status codes are 153, 147, 148 or
 * 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMStatCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		// check if Node manager is supported
		SDRRecordC0h_NMOEMSDR nm = new IPMISDRCommand( ipmiCMMOEMCommand.getIPMIInterface() ).getNMSDR();

		if ( nm == null || ( ! nm.isNMOEMSDR() ) ) {
			MOut.getForCommand( this ).println( "This device does not support Node Manager" );
			statusCode = 153;
			return;
		}
		
		IPMIDCMOEMCommand dcmCmd;
		
		if ( nm.isIPMB() ) {
			// IPMB
			IPMB i = new IPMB( ipmiCMMOEMCommand.getIPMIInterface() );
			i.setAddress( nm.getSlaveAddress() );
			i.setChannel( nm.getChannel() );
			i.setIpmbType( 0 );

			dcmCmd = new IPMIDCMOEMCommand( i );
		}
		else {
			dcmCmd = new IPMIDCMOEMCommand( ipmiCMMOEMCommand.getIPMIInterface() );
		}

		byte pp;

		if ( this.parameters != null && this.parameters.length == 1 ) {
			try {
				
					// Only -128 to 127 parse; any other value ends with 147.
					pp = Byte.parseByte(this.parameters[ 0 ]);
				
			}
			catch ( NumberFormatException ex ) {
				MOut.getForCommand( this ).print( ex.getMessage() );
				statusCode = 147;
				return;
	}
}
else {
			// 0xFF is kept as the id when no single parameter is given, and it also selects the
			// global wording below.
			pp = ( byte ) 0xFF;
		}

		// without parameters the global statistics are read, else those of the given policy id
		IPMIDCMOEMCommand.NodeManagerStatistics stat;

		try {
			// Mode 0x11 is sent whenever parameters is non-null and 0x01 only when it is null; the
			// domain is 0.
			stat = dcmCmd.getNodeManagerStatistics( ( byte ) ( this.parameters != null ? 0x11 : 0x01 ), (byte) 0, pp );
		}
		catch ( Exception ex ) {
			MOut.getForCommand( this ).println( ex.getMessage() );
			statusCode = 148;
			return;
		}

		if ( stat == null ) {
			MOut.getForCommand( this ).println( "Call getNodeManagerStatistics failed" );
			statusCode = 148;
			return;
		}
		
		if ( this.parameters == null  ) {
			MOut.getForCommand( this ).println( "Global Power statistic" );
		}
		else {
			MOut.getForCommand( this ).println( "Policy Id = " + pp );
		}

		// Bit 6 of the state byte marks running measurements; when it is clear the command stops
		// here and still succeeds.
		if ( ( stat.domainIdAndPolicyState & ( byte ) 64 ) != 64 ) {
			MOut.getForCommand( this ).println( "Measurements are suspended" );
			statusCode = 0;
			return;
		}
		
		MOut.getForCommand( this ).println( "Current = " + ByteUtility.twoBytesToInt( stat.current ) + " w");  
		MOut.getForCommand( this ).println( "Minimum = " + ByteUtility.twoBytesToInt( stat.minimum ) + " w" );  
		MOut.getForCommand( this ).println( "Maximum = " + ByteUtility.twoBytesToInt( stat.maximum ) + " w" );  
		MOut.getForCommand( this ).println( "Average = " + ByteUtility.twoBytesToInt( stat.average ) + " w" );  

		MOut.getForCommand( this ).println( "Time    = " + ByteUtility.fourByteToDateFormat2( stat.timeStamp ) );
		// The reporting period is four bytes, least significant first, shown in seconds.
		MOut.getForCommand( this ).println( "Reporting Period = " + ByteUtility.fourBytesToIntByLSBFirst( stat.statisticsReportingPeriod ) + " sec" );  
		
		// pp equals 0xFF with no usable parameter and also for the parameter "-1", since both are
		// the byte -1; either way the Node Manager wording is used.
		if ( pp == ( byte ) 0xFF ) {
			if ( ( stat.domainIdAndPolicyState & 16 ) == 16 ) {
				MOut.getForCommand( this ).println( "Node Manager is enabled" );
			}
			else {
				MOut.getForCommand( this ).println( "Node Manager is not enabled" );
			}
		}
		else {
			if ( ( stat.domainIdAndPolicyState & 16 ) == 16 ) {
				MOut.getForCommand( this ).println( "Policy is enabled and Node Manager is Globally Enabled");
			}
			else {
				MOut.getForCommand( this ).println( "Policy is not enabled" );
			}
		}

		if ( ( stat.domainIdAndPolicyState & 64 ) == 64 ) {
			MOut.getForCommand( this ).println( "Measurements in progress" );
		}
		else {
			MOut.getForCommand( this ).println( "Measurements are suspended" );
		}
		statusCode = 0;
	}
}
