/*
 * Reads or sets the Node Manager power limit kept in policy 0x20 of domain 0. It fetches the Node
 * Manager SDR through the IPMI interface and builds an IPMIDCMOEMCommand, either directly on that
 * interface or through an IPMB wrapper when the record says so. With exactly one parameter the
 * value is parsed and written into the policy as the limit; otherwise the same policy is read back
 * and its limit printed. statusCode ends as 153 without Node Manager, 147 for an unparsable
 * number, 148 for a failed call and 0 on success.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMLimitCommand extends SuperBladeCommand {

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
			// Slave address and channel are taken from the SDR, and IPMB type 0 is passed as
			// given.
			i.setAddress( nm.getSlaveAddress() );
			i.setChannel( nm.getChannel() );
			i.setIpmbType( 0 );

			dcmCmd = new IPMIDCMOEMCommand( i );
		}
		else {
			dcmCmd = new IPMIDCMOEMCommand( ipmiCMMOEMCommand.getIPMIInterface() );
		}

		// set: one parameter gives the power limit
		if ( parameters != null && parameters.length == 1 ) {
			String parameter = parameters[ 0 ];
			int limit;

			try {
				limit = Integer.parseInt( parameter );
			}
			catch ( NumberFormatException ex ) {
				MOut.getForCommand( this ).print( ex.getMessage() );
				statusCode = 147;
				return;
			}

			IPMIDCMOEMCommand.NodeManagerPolicySetting policy = dcmCmd.createNodeManagerPolicySetting();

			policy.domainID = 0;
			policy.policyID = 0x20;
			policy.policyConfig = 0x10;
			policy.PolicyException = 1;

			// Only two bytes at offset 0 are filled; the get path decodes these same bytes least
			// significant first.
			ByteUtility.intTo2Bytes( policy.powerLimit, 0, limit );

			ByteUtility.intTo4Bytes( policy.correctionTimeLimit, 0, 60000 );

			ByteUtility.intTo2Bytes( policy.policyTriggerLimit, 0, 0 );
			ByteUtility.intTo2Bytes( policy.statisticsReportingPeriod, 0, 1 );

			// The four control calls and the policy write run in this fixed order; an exception at
			// any step skips the rest, so steps already sent stay applied and the command ends
			// with 148.
			try {
				dcmCmd.enableDisableNodeManagerPolicyControl( ( byte ) 0, ( byte ) 0, ( byte ) 0 );

				dcmCmd.enableDisableNodeManagerPolicyControl( ( byte ) 4, ( byte ) 0, ( byte ) 0x20 );

				dcmCmd.setNodeManagerPolicy( policy );

				dcmCmd.enableDisableNodeManagerPolicyControl( ( byte ) 1, ( byte ) 0, ( byte ) 0x00 );

				dcmCmd.enableDisableNodeManagerPolicyControl( ( byte ) 5, ( byte ) 0, ( byte ) 0x20 );
			}
			catch ( Exception ex ) {
				MOut.getForCommand( this ).print( ex.getMessage() );
				statusCode = 148;
				return;
			}

			MOut.getForCommand( this ).println( "Done" );
			statusCode = 0;
			return;
		}

		//get
		IPMIDCMOEMCommand.NodeManagerPolicy policy = null;

		try {
			// Reads the same domain and policy id that the set path writes, so both paths act on
			// one policy.
			policy = dcmCmd.getNodeManagerPolicy( ( byte ) 0, ( byte ) 0x20 );
		}
		catch ( Exception ex ) {
			MOut.getForCommand( this ).println( ex.getMessage() );
			statusCode = 148;
			return;
		}

		if ( policy == null ) {
			MOut.getForCommand( this ).println( "Call getNodeManagerStatistics failed" );
			statusCode = 148;
			return;
		}

		// E.g. powerLimit bytes 0x2C, 0x01 decode to 300.
		MOut.getForCommand( this ).println( "Power Limit = " +
			ByteUtility.twoBytesToIntLSB( policy.powerLimit ) + " w" );

		statusCode = 0;
	}

}
