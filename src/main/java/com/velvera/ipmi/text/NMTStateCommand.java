/*
 * Shows or sets the maximum allowed CPU T-state through node manager OEM requests. As in the other
 * node manager commands, the node manager SDR picks the route: IPMB at the record's address and
 * channel, or the management controller's interface directly. Without that record it prints a
 * message and sets statusCode 153. One numeric argument sets the limit; no arguments or several
 * arguments print the current and available T-state values instead.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMTStateCommand extends SuperBladeCommand {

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
		}
		else {
			MOut.getForCommand(this).println("This device does not support Node Manager");
			statusCode = 153;
			return;
		}
		
		if(parameters != null && parameters.length == 1) {
			byte tState;
			try {
				// The argument is parsed as a decimal int and then narrowed to a byte, so 200
				// becomes -56. A non-numeric argument sets statusCode 147.
				tState = (byte)Integer.parseInt(parameters[0]);
			}
			catch(NumberFormatException e) {
				MOut.getForCommand(this).print(e.getMessage());
				statusCode = 147;
				return;
			}
			try {
				ipmiDCMOEMCommand.setMaxAllowedCPU_P_T_State((byte) 0x00, (byte) 0xFF, tState);
				MOut.getForCommand(this).print("Done");
				return;
			}
			catch(Exception e) {
				MOut.getForCommand(this).println(e.getMessage());
				// The hint is printed after every failure of the set request, whatever its cause.
				MOut.getForCommand(this).println("(Node manager should be disabled for setting T-State)");
				statusCode = 148;
				return;
			}
		}
		else {
			try {
				// Byte 1 of each response is the value printed; byte 0 is not shown.
				byte[] currentTstata  = ipmiDCMOEMCommand.getMaxAllowedCPU_P_T_State((byte) 0x00);
				byte[] numberOfTstata = ipmiDCMOEMCommand.getNumberOf_P_T_StateRequest((byte) 0x00);
				
				MOut.getForCommand(this).println("Current T-State   = " + currentTstata[1]);
				MOut.getForCommand(this).println("Number of T-State = " + numberOfTstata[1]);
			}
			catch(Exception e) {
				MOut.getForCommand(this).println(e.getMessage());
				statusCode = 148;
				return;
			}
		}
		
		statusCode = 0;
	}

}
