/*
 * Lists Node Manager policies of domain 0 by querying each policy id from 0 up to a count, 255 by
 * default or else the single parameter. Discovery and routing match the other NM commands. Ids
 * that fail or return null are skipped silently, so only policies that come back print a block
 * with power limit, state flags and exception actions. The command ends with 0 unless the count
 * cannot be parsed (147) or no Node Manager is found (153).
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMScanPolicyCommand extends SuperBladeCommand {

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

		// number of policy ids to scan
		int policys = 0xFF;

		if ( parameters != null && parameters.length == 1 ) {
			String parameter = parameters[ 0 ];
			
			try {
				policys = Integer.parseInt(parameter);
			}
			catch ( NumberFormatException ex ) {
				MOut.getForCommand( this ).print( ex.getMessage() );
				statusCode = 147;
				return;
			}			
		}

		byte b;
		IPMIDCMOEMCommand.NodeManagerPolicy policy;
		
		for ( int i = 0; i < policys; i++ ) {
			// The request uses the low byte of i while the printout shows i, so a count above 256
			// wraps: i 256 queries policy 0 again. A count of zero or less scans nothing.
			b = (byte) i;
			policy = null;

			try {
				policy = dcmCmd.getNodeManagerPolicy( (byte) 0, (byte) b );
			}
			catch ( Exception ex ) {
				continue;
			}
			
			if ( policy == null ) {
				continue;
			}

			MOut.getForCommand( this ).println( "============================================================" );
			MOut.getForCommand( this ).println( "Policy ID = " + i + ", Power Limit = " + ByteUtility.twoBytesToIntLSB( policy.powerLimit ) + " w" );
			MOut.getForCommand( this ).println( "Policy state:" );
			// Bits 4, 5 and 6 are the policy, per-domain and global enable flags, the same high
			// nibble that NMPolicyDto shifts down.
			if ( ( policy.domainIDAndPolicyState & 16 ) == 16 ) {
				MOut.getForCommand( this ).println( " Policy enabled" );
			}
			else {
				MOut.getForCommand( this ).println( " Policy is not enabled" );
			}

			if ( ( policy.domainIDAndPolicyState & 32 ) == 32 ) {
				MOut.getForCommand( this ).println( " Per Domain Node Manager policy control enabled" );
			}
			
			if ( ( policy.domainIDAndPolicyState & 64 ) == 64 ) {
				MOut.getForCommand( this ).println( " Global Node Manager policy control enabled" );
			}
			
			MOut.getForCommand( this ).println( "Exception action:" );
			// Each set bit prints its own line; both bits print both, and neither prints only the
			// heading.
			if ( ( policy.policyException & 1 ) == 1 ) {
				MOut.getForCommand( this ).println( " send alert" );
			}
			
			if ( ( policy.policyException & 2 ) == 2 ) {
				MOut.getForCommand( this ).println( " shutdown system" );
			}
		}

		statusCode = 0;
	}
}
