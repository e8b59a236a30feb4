/*
 * Resets Node Manager statistics in domain 0, either globally or for one policy id given as the
 * single parameter. Discovery and command routing match the other NM commands, and status codes
 * are 153, 147, 148 or 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMResetStatCommand extends SuperBladeCommand {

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


		// without parameters the global statistics are reset, else those of the given policy id
		byte pp;

		if ( parameters != null && parameters.length == 1 ) {
			String parameter = parameters[ 0 ];
			
				try {
					// Byte.parseByte accepts only -128 to 127, so "200" fails and ends with 147.
					pp = Byte.parseByte(parameter);
				}
				catch ( NumberFormatException ex ) {
					MOut.getForCommand( this ).print( ex.getMessage() );
					statusCode = 147;
					return;
				}			
		}
		else {
			pp = ( byte ) 0xFF;
		}

		try {

			// The mode depends only on whether parameters is null: a non-null array with no
			// entries or several still sends mode 1 with policy 0xFF.
			if ( parameters == null ) {
				dcmCmd.resetNodeManagerStatistics( (byte) 0, (byte) 0, (byte) 0 );
			}
			else {
				dcmCmd.resetNodeManagerStatistics( (byte) 1, (byte) 0, pp );
			}

			MOut.getForCommand( this ).println( "Done" );
			statusCode = 0;
			return;
		}
		catch ( Exception ex ) {
			MOut.getForCommand( this ).print( ex.getMessage() );
			statusCode = 148;
			return;
		}
	}

}
