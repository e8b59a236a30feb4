/*
 * Prints the node manager version and the firmware revision. After the node manager SDR selects
 * the route (IPMB at the record's slave address and channel, or the management controller's
 * interface directly), one version request is sent. Version codes 1 through 8 map to printed
 * version strings through an if-chain, and any other code prints "unknown". A missing SDR or a
 * failure message containing "C1h" gives statusCode 153; other failures give 148; success gives 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMVerCommand extends SuperBladeCommand {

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
			
			IPMIDCMOEMCommand.NodeManagerVersion nmVersion;
			try {
				nmVersion = ipmiDCMOEMCommand.getNodeManagerVersion();
			}
			catch(Exception e) {
				// A failure whose message contains "C1h" is reported with the same status, 153, as
				// a device without the node manager SDR; every other failure gets 148.
				if(e.getMessage().contains("C1h")) {
					MOut.getForCommand(this).println(e.getMessage());
					statusCode = 153;	
				}
				else {
					MOut.getForCommand(this).println(e.getMessage());
					statusCode = 148;					
				}
				return;
			}
						
			if(nmVersion == null) {
				MOut.getForCommand(this).println("Call getNodeManagerVersion failed");
				statusCode = 148;
				return;
			}
			
			// Codes are not linear in the printed version: 2 prints 1.5 and 4 prints 2.5. Each new
			// code needs its own branch here, or it falls to "unknown".
			if(nmVersion.nodeManagerVersion == (byte)1) {					
				MOut.getForCommand(this).println("Node Manager Version = 1.0");
			}
			else if(nmVersion.nodeManagerVersion == (byte)2) {				
				MOut.getForCommand(this).println("Node Manager Version = 1.5");
			}
			else if(nmVersion.nodeManagerVersion == (byte)3) {				
				MOut.getForCommand(this).println("Node Manager Version = 2.0");
			}
			else if(nmVersion.nodeManagerVersion == (byte)4) {				
				MOut.getForCommand(this).println("Node Manager Version = 2.5");
			}
			else if(nmVersion.nodeManagerVersion == (byte)5) {				
				MOut.getForCommand(this).println("Node Manager Version = 3.0");
			}
			else if(nmVersion.nodeManagerVersion == (byte)6) {				
				MOut.getForCommand(this).println("Node Manager Version = 4.0");
			}
			else if(nmVersion.nodeManagerVersion == (byte)7) {				
				MOut.getForCommand(this).println("Node Manager Version = 5.0");
			}
			else if(nmVersion.nodeManagerVersion == (byte)8) {				
				MOut.getForCommand(this).println("Node Manager Version = 6.0");
			}
			else {
				MOut.getForCommand(this).println("Node Manager Version = unknown");
			}
			
			// The major revision is concatenated as a signed Java byte in decimal, while the minor
			// revision goes through ByteUtility.byteToHex.
			MOut.getForCommand(this).println("Firmware Version     = "+nmVersion.majorFirmwareRevision + "." + ByteUtility.byteToHex(nmVersion.minorFirmwareRevision));	
			
		}
		else {
			MOut.getForCommand(this).println("This device does not support Node Manager");
			statusCode = 153;
			return;
		}
		
		statusCode = 0;
	}

}
