/*
 * Reports or toggles the node manager global policy control. It reads the node manager SDR through
 * the management controller's interface. If the record says IPMB, requests go through an IPMB
 * wrapper at the record's slave address and channel; otherwise they go over the same interface
 * directly. A single "enable" or "disable" argument sends the policy-control request and returns.
 * Any other arguments fall through to reading statistics and printing whether the global policy is
 * on. statusCode ends as 0 on success, 148 when a node manager request fails and 153 when no node
 * manager SDR is found.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMStatusCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		IPMIDCMOEMCommand ipmiDCMOEMCommand;
		
		IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(ipmiCMMOEMCommand.getIPMIInterface());
		SDRRecordC0h_NMOEMSDR record = ipmiSDRCommand.getNMSDR();
		
		if(record != null && record.isNMOEMSDR() == true) {
		
			if(record.isIPMB() == true) {
				
				IPMB ipmb = new IPMB(ipmiCMMOEMCommand.getIPMIInterface());
				
				ipmb.setAddress(record.getSlaveAddress());
				ipmb.setChannel(record.getChannel());
				ipmb.setIpmbType(0);
				
				ipmiDCMOEMCommand = new IPMIDCMOEMCommand(ipmb);
				
			}
			else {
				ipmiDCMOEMCommand = new IPMIDCMOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
			}

			// A null argument list, several arguments or one word other than enable/disable all
			// skip this block and fall through to the status query below.
			if(parameters != null && parameters.length == 1) {
				if(parameters[0].equalsIgnoreCase("enable") ) {
					try {
						ipmiDCMOEMCommand.enableDisableNodeManagerPolicyControl((byte) 0x01, (byte) 0x00, (byte) 0x00);
						MOut.getForCommand(this).println("Done");
						statusCode = 0;
					}
					catch(Exception e) {
						MOut.getForCommand(this).print(e.getMessage());
						statusCode = 148;
					}
					return;
				}
				else if(parameters[0].equalsIgnoreCase("disable") ) {
					try {
						ipmiDCMOEMCommand.enableDisableNodeManagerPolicyControl((byte) 0x00, (byte) 0x00, (byte) 0x00);
						MOut.getForCommand(this).println("Done");
						statusCode = 0;
					}
					catch(Exception e) {
						MOut.getForCommand(this).print(e.getMessage());
						statusCode = 148;
					}
					return;
				}
			}
			
			IPMIDCMOEMCommand.NodeManagerStatistics nmStatistics = null;
			try {
				nmStatistics = ipmiDCMOEMCommand.getNodeManagerStatistics((byte) 1, (byte) 0, (byte) 0);
			}
			catch(Exception e) {
				MOut.getForCommand(this).println(e.getMessage());
				statusCode = 148;
				return;
			}
			
			// A null result is handled like a thrown failure and also ends with 148.
			if(nmStatistics == null) {
				MOut.getForCommand(this).println("Call getNodeManagerStatistics failed");
				statusCode = 148;
				return;
			}
			
			// Bit 0x10 of the domain/policy-state byte is read as the global enabled flag; for
			// example 0x10 or 0x11 print enabled, 0x01 prints not enabled.
			if( (nmStatistics.domainIdAndPolicyState & (byte)0x10) == (byte)0x10 ) {
				MOut.getForCommand(this).println("Node Manager Global Policy is enabled");
			}
			else {
				MOut.getForCommand(this).println("Node Manager Global Policy is not enabled");
			}
			
		}
		else {
			MOut.getForCommand(this).println("This device does not support Node Manager");
			statusCode = 153;
			return;
		}
		
		statusCode = 0;
	}

}
