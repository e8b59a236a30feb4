/*
 * Removes a Node Manager policy by reading its current settings and writing them back with the
 * config byte cleared to 0x00. The read must come before the write, because every other field of
 * the new setting is copied from the policy just read. Requests go through an IPMB bridge or the
 * direct interface, as the Node Manager SDR directs.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMDelPolicyCommand extends SuperBladeCommand {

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
        
        // Only the first argument is used; with none, usage is printed and the status stays 0.
        if (parameters != null && parameters.length >= 1)
        {
        	try 
        	{
        		// Byte.parseByte restricts the id to -128..127; anything else ends with status
        		// 0x93.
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
        		nmPolicy = dcmOEMCmd.getNodeManagerPolicy((byte)0x00, policyId);
        	}catch(Exception e)
	        {
        		MOut.getForCommand(this).print(e.getMessage());
        		// A read error whose message contains "Invalid" ends with status 0 instead of
        		// 0x94. The message is printed in both cases, and nothing is written.
        		if(e.getMessage() != null && e.getMessage().contains("Invalid"))
        			this.statusCode = 0x00;
        		else
        			this.statusCode = 0x94;        		
	        	return;
	        }
        	
        	IPMIDCMOEMCommand.NodeManagerPolicySetting nmPolicySetting = dcmOEMCmd.createNodeManagerPolicySetting();
        	
        	nmPolicySetting.domainID = 0;
        	nmPolicySetting.policyID = policyId;
        	// Config 0x00 is the only changed field. Exception, limits and periods are taken from
        	// the policy read above, with the array fields assigned by reference.
        	nmPolicySetting.policyConfig = 0x00;
        	nmPolicySetting.PolicyException = nmPolicy.policyException;        	

        	nmPolicySetting.powerLimit = nmPolicy.powerLimit;
        	nmPolicySetting.correctionTimeLimit = nmPolicy.correctionTimeLimit;        			
        	nmPolicySetting.policyTriggerLimit = nmPolicy.policyTriggerLimit;
        	nmPolicySetting.statisticsReportingPeriod = nmPolicy.statisticsReportingPeriod; 

        	try
        	{
        		// A single write request carries the rebuilt setting; a failure here ends with
        		// 0x94.
        		dcmOEMCmd.setNodeManagerPolicy(nmPolicySetting);
        	} catch (Exception e)
        	{
        		MOut.getForCommand(this).print(e.getMessage());
        		this.statusCode = 0x94;
        		return;        		
        	}
        	
        	MOut.getForCommand(this).println("Done");
			statusCode = 0;
        	return;
        	
        }else
        {
			MOut.getForCommand(this).println("delPolicy <id>");
			statusCode = 0;
        }        
        
	}
}
