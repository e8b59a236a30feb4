/*
 * Reports whether the device exposes a Node Manager SDR. When the record exists and passes its
 * Node Manager check, it prints a support message with status 0; otherwise it sets status 0x99,
 * the code the other Node Manager commands use for the same case.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMDetectCommand extends SuperBladeCommand {
	
	@Override
	public void runCommand() throws Exception {
        IPMISDRCommand sdrCmd = new IPMISDRCommand(ipmiCMMOEMCommand.getIPMIInterface());
        
        SDRRecordC0h_NMOEMSDR sdr = sdrCmd.getNMSDR();
         if (sdr != null && sdr.isNMOEMSDR())
         {                     	 
        	MOut.getForCommand(this).println("This device supports Node Manager");
			statusCode = 0;
         }
         else
         {         	
        	MOut.getForCommand(this).println("This device does not support Node Manager");
        	this.statusCode = 0x99;
         }		
	}

}
