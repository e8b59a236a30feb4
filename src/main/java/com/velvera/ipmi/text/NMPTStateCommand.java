/*
 * Draws the CPU P-state and T-state of Node Manager domain 0 as text bars, reading both the
 * maximum allowed state and the number of states. Byte 0 of each reply feeds the P-state line and
 * byte 1 the T-state line. Parameters are ignored, and a failed call prints its message and sets
 * 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMPTStateCommand extends SuperBladeCommand {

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

		try {
			final byte[] s = dcmCmd.getMaxAllowedCPU_P_T_State( ( byte ) 0 );
			final byte[] b = dcmCmd.getNumberOf_P_T_StateRequest( ( byte ) 0 );

			MOut.getForCommand( this ).println( "P-State : " + stateGraphics( s[ 0 ], b[ 0 ] ) );

			MOut.getForCommand( this ).println( "T-State : " + stateGraphics( s[ 1 ], b[ 1 ] ) );
		}
		catch ( Exception ex ) {
			MOut.getForCommand( this ).println( ex.getMessage() );
			statusCode = 148;
			return;
		}

		statusCode = 0;
	}

	/**
	 * Builds one mark per state, # at the current index and _ elsewhere; sss 2 and nnn 4 give
	 * "__#_". A zero or negative count gives an empty bar.
	 */
	public String stateGraphics( byte sss, byte nnn ) {
		String g = "";
		for ( int i = 0; i < nnn; i++ ) {
			if ( sss == i ) {
				g = g + "#";
			}
			else {
				g = g + "_";
			}
		}

		return "High |" + g + "| Low \t[" + sss + "/" + nnn + "] (Current/Number of State)";
	}

}
