/*
 * Reads one Node Manager policy by id and prints its limits, its state bits and its exception
 * actions. Support and routing come from the Node Manager SDR, and an absent Node Manager sets
 * status 0x99. The policy is fetched once. The power limit and reporting period are decoded as two
 * little-endian bytes and the correction time as four, and the bit flags are tested one at a time,
 * so several state lines can print together.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMGetPolicyCommand extends SuperBladeCommand {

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
        
        byte policyId;
        
        // Only the first argument is read; with none, usage is printed and the status remains 0.
        if (parameters != null && parameters.length >= 1)
        {
        	try 
        	{
        		// Byte.parseByte limits ids to -128..127, so 128 fails with status 0x93.
        		policyId = Byte.parseByte(parameters[0]);
        		
        	} catch (NumberFormatException e)
        	{
        		MOut.getForCommand(this).print(e.getMessage());
        		this.statusCode = 0x93;
        		return;
        	}
        	
        	IPMIDCMOEMCommand.NodeManagerPolicy nmPolicy = null;
        	
        	try
        	{
        		// The first argument is fixed at 0x00, the same value the delete command passes
        		// for this read.
        		nmPolicy = dcmOEMCmd.getNodeManagerPolicy((byte)0x00, policyId);
        	}catch(Exception e)
	        {
        		MOut.getForCommand(this).print(e.getMessage());
        		this.statusCode = 0x94;
	        	return;
	        }
        	
        	// A null reply is treated as a failure, with status 0x94.
        	if(nmPolicy == null)
        	{
        		MOut.getForCommand(this).println("Call getNodeManagerStatistics failed");  
        		this.statusCode = 0x94;
        		return;
        	}
        	
        	{
        		// For example, powerLimit {0xF4, 0x01} prints 500 w, and a correction time of
        		// {0x10, 0x27, 0, 0} prints 10000 ms.
        		MOut.getForCommand(this).println("Power Limit = "+ByteUtility.twoBytesToIntLSB(nmPolicy.powerLimit)+" w");  
        		MOut.getForCommand(this).println("Correction Time limit       = "+ByteUtility.fourBytesToIntByLSBFirst(nmPolicy.correctionTimeLimit)+" ms");
        		MOut.getForCommand(this).println("Statistics Reporting Period = "+ByteUtility.twoBytesToIntLSB(nmPolicy.statisticsReportingPeriod)+" s");     
        		MOut.getForCommand(this).println("Policy state:");
        		
        		// Each state bit is tested on its own. A state byte of 0x30 prints both the
        		// enabled line and the per-domain line, while 0x00 prints only that the policy is
        		// not enabled.
        		if((byte)(nmPolicy.domainIDAndPolicyState & (byte)0x10) == (byte)0x10)
        			MOut.getForCommand(this).println("    Policy enabled");
        		else
        			MOut.getForCommand(this).println("    Policy is not enabled");
        				
        		if((byte)(nmPolicy.domainIDAndPolicyState & (byte)0x20) == (byte)0x20)
        			MOut.getForCommand(this).println("    Per Domain Node Manager policy control enabled");
        		
        		if((byte)(nmPolicy.domainIDAndPolicyState & (byte)0x40) == (byte)0x40)
        			MOut.getForCommand(this).println("    Global Node Manager policy control enabled");
        		
        		MOut.getForCommand(this).println("Policy Exception action state:");       
        		
        		// Bits 0x01 and 0x02 are independent, so 0x03 lists both actions and 0x00 lists
        		// none under the heading.
        		if((byte)(nmPolicy.policyException & (byte)0x01) == (byte)0x01)
        			MOut.getForCommand(this).println("    Send alert");
        		if((byte)(nmPolicy.policyException & (byte)0x02) == (byte)0x02)
        			MOut.getForCommand(this).println("    Shutdown system");
        	}      		
        	
        	statusCode = 0;
        	return;
        }else
        {
			MOut.getForCommand(this).println("getPolicy <id>");
			statusCode = 0;
        }
        
        
	}    

}
