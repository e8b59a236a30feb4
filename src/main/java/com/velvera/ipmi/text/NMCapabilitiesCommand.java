/*
 * Queries Node Manager capabilities once and prints them as readable limits. It first confirms
 * Node Manager support through the SDR, and it sends through an IPMB bridge when the SDR asks for
 * one. Multi-byte fields are decoded least-significant byte first and printed with their units. An
 * exception or a null reply ends with status 0x94, and a full print ends with 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMCapabilitiesCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {

        IPMISDRCommand sdrCmd = new IPMISDRCommand(ipmiCMMOEMCommand.getIPMIInterface());
        
        SDRRecordC0h_NMOEMSDR sdr = sdrCmd.getNMSDR();
        if (sdr == null || !sdr.isNMOEMSDR())
        {
        	MOut.getForCommand(this).println("This device does not support Node Manager");
        	this.statusCode = 0x99;
        	return;
        }
        
        IPMIDCMOEMCommand dcmOEMCmd = null;

        if(sdr.isIPMB()){
            IPMB ipmb = new IPMB(ipmiCMMOEMCommand.getIPMIInterface());
            ipmb.setAddress(sdr.getSlaveAddress());
            ipmb.setChannel(sdr.getChannel());
            ipmb.setIpmbType((byte)0x00);
            dcmOEMCmd = new IPMIDCMOEMCommand(ipmb);
        }
        else{
            dcmOEMCmd = new IPMIDCMOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
        }		
                
		IPMIDCMOEMCommand.NodeManagerCapabilities nmCapabilities;
        
		try{
			// Both request bytes are fixed; this command takes no user input.
			nmCapabilities = dcmOEMCmd.getNodeManagerCapabilities((byte)0x00, (byte)0x10);
        }catch(Exception e)
        {
        	MOut.getForCommand(this).println(e.getMessage());
        	this.statusCode = 0x94;
        	return;
        }
        
        if(nmCapabilities == null)
        {
        	MOut.getForCommand(this).println("Call getNodeManagerCapabilities failed");  
        	this.statusCode = 0x94;
        	return;
        }
        
        MOut.getForCommand(this).println("Max concurrent settings         = "+nmCapabilities.maxCurrentSettings);  
        // Two-byte fields are little-endian: bytes {0x2C, 0x01} decode to 0x012C, which prints as
        // 300 w. Correction times use the four-byte form in the same byte order.
        MOut.getForCommand(this).println("Max Power limit value           = "+ByteUtility.twoBytesToIntLSB(nmCapabilities.maxValue)+" w");  
        MOut.getForCommand(this).println("Min Power limit value           = "+ByteUtility.twoBytesToIntLSB(nmCapabilities.minValue)+" w");
        MOut.getForCommand(this).println("Max Correction Time settable    = "+ByteUtility.fourBytesToIntByLSBFirst(nmCapabilities.maxCorrectionTime)+" ms");
        MOut.getForCommand(this).println("Min Correction Time settable    = "+ByteUtility.fourBytesToIntByLSBFirst(nmCapabilities.minCorrectionTime)+" ms");
        MOut.getForCommand(this).println("Max Statistics Reporting period = "+ByteUtility.twoBytesToIntLSB(nmCapabilities.maxStatisticsReportingPeriod)+" s");
        MOut.getForCommand(this).println("Min Statistics Reporting period = "+ByteUtility.twoBytesToIntLSB(nmCapabilities.minStatisticsReportingPeriod)+" s");
        
        // The limiting type prints only when the whole byte equals 0 or 1. A value with other bits
        // set, such as 0x81, prints no type line.
        if(nmCapabilities.domainLimitingScope == 0x00)
        	MOut.getForCommand(this).println("Limiting type                   = platform power limiting");
        else if(nmCapabilities.domainLimitingScope == 0x01)
        	MOut.getForCommand(this).println("Limiting type                   = CPU power limiting");

        // Bit 0x80 picks the power-source line independently of the type check above. The byte
        // casts keep the comparison true for the sign bit, since both sides are -128.
        if((byte)(nmCapabilities.domainLimitingScope & (byte)0x80) == (byte)0x80)
        	MOut.getForCommand(this).println("Limiting based on               = Wall input power. PSU input power");
        else
        	MOut.getForCommand(this).println("Limiting based on               = DC power - PSU output power or bladed system");
		
		statusCode = 0;
	}    
}
