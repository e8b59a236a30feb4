/*
 * Reads or sets the maximum allowed CPU P-state for domain 0 of the Node Manager. Node Manager
 * discovery and the choice between a direct and an IPMB-routed IPMIDCMOEMCommand match the other
 * NM commands. One parameter sets the state; anything else reads the current maximum and the
 * number of states. Status codes follow the same 153, 147, 148 and 0 scheme.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMPStateCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		// check if Node manager is supported
		final SDRRecordC0h_NMOEMSDR nm = new IPMISDRCommand( ipmiCMMOEMCommand.getIPMIInterface() ).getNMSDR();

		if ( nm == null || ( ! nm.isNMOEMSDR() ) ) {
			MOut.getForCommand( this ).println( "This device does not support Node Manager" );
			statusCode = 153;
			return;
		}

		IPMIDCMOEMCommand dcmCmd;

		if ( nm.isIPMB() ) {
			// IPMB
			final IPMB i = new IPMB( ipmiCMMOEMCommand.getIPMIInterface() );
			i.setAddress( nm.getSlaveAddress() );
			i.setChannel( nm.getChannel() );
			i.setIpmbType( 0 );

			dcmCmd = new IPMIDCMOEMCommand( i );
		}
		else {
			dcmCmd = new IPMIDCMOEMCommand( ipmiCMMOEMCommand.getIPMIInterface() );
		}

		// set: one parameter gives the P-State
		if ( parameters != null && parameters.length == 1 ) {
			final String parameter = parameters[ 0 ];
			byte state;

			try {
				// The cast keeps only the low 8 bits, so 257 sends 1 and 255 sends the byte -1.
				state = ( byte ) Integer.parseInt( parameter );
			}
			catch ( NumberFormatException ex ) {
				MOut.getForCommand( this ).print( ex.getMessage() );
				statusCode = 147;
				return;
			}

			try {
				// On success "Done" is printed without a line break.
				dcmCmd.setMaxAllowedCPU_P_T_State( ( byte ) 0, state, ( byte ) 0xff );
				MOut.getForCommand( this ).print( "Done" );
			}
			catch ( Exception ex ) {
				MOut.getForCommand( this ).println( ex.getMessage() );
				MOut.getForCommand( this ).println( "(Node manager should be disabled for setting P-State)" );
				statusCode = 148;
				return;
			}

			statusCode = 0;
			return;
		}

		// get
		try {
			// Only byte 0 of each reply is shown here; NMPTStateCommand also uses byte 1.
			byte[] s = dcmCmd.getMaxAllowedCPU_P_T_State( ( byte ) 0 );
			byte[] b = dcmCmd.getNumberOf_P_T_StateRequest( ( byte ) 0 );

			MOut.getForCommand( this ).println( "Current P-State   = " + s[ 0 ] );
			MOut.getForCommand( this ).println( "Number of P-State = " + b[ 0 ] );
		}
		catch ( Exception ex ) {
			MOut.getForCommand( this ).println( ex.getMessage() );
			statusCode = 148;
			return;
		}

		statusCode = 0;
	}
}
