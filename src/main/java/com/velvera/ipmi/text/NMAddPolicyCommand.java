/*
 * Creates a Node Manager power policy from four command-line values and then enables it. The Node
 * Manager SDR decides the transport: when it reports IPMB, requests are bridged to the SDR's slave
 * address and channel; otherwise they go straight to the interface. Parse errors end with status
 * 0x93, device errors with 0x94 and a missing Node Manager with 0x99. Fewer than four arguments
 * print usage with status 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMAddPolicyCommand  extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {

        IPMISDRCommand sdrCmd = new IPMISDRCommand(ipmiCMMOEMCommand.getIPMIInterface());
        
        SDRRecordC0h_NMOEMSDR sdr = sdrCmd.getNMSDR();
        // A missing record, or one that fails the Node Manager check, stops the command before any
        // policy request is sent.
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
        int limit;
        int correctionTimmer;
        int statisticsTimmer;
        
        // Only the first four arguments are read; any extras are ignored.
        if (parameters != null && parameters.length >= 4)
        {
	        	try 
	        	{
	        		// Byte.parseByte accepts only -128..127, so an id such as 200 is rejected here
	        		// with status 0x93.
	        		policyId = Byte.parseByte(parameters[0]);
	        		limit = Integer.parseInt(parameters[1]);
	        		correctionTimmer = Integer.parseInt(parameters[2]);
	        		statisticsTimmer = Integer.parseInt(parameters[3]);        		
	        		
	        	} catch (NumberFormatException e)
	        	{
	        		MOut.getForCommand(this).print(e.getMessage());
	        		this.statusCode = 0x93;
	        		return;
	        	}
	        	
	        	IPMIDCMOEMCommand.NodeManagerPolicySetting nmPolicySetting = dcmOEMCmd.createNodeManagerPolicySetting();
	        	
	        	// Domain, config and exception bytes are fixed values; only the id and the numeric
	        	// limits come from the arguments.
	        	nmPolicySetting.domainID = 0;
	        	nmPolicySetting.policyID = policyId;
	        	nmPolicySetting.policyConfig = 0x10;
	        	nmPolicySetting.PolicyException = 0x01;
	        	
	        	// The limit and the reporting period fill two-byte fields, and the correction time
	        	// fills a four-byte field; the trigger limit is written as 0.
	        	ByteUtility.intTo2Bytes(nmPolicySetting.powerLimit, 0, limit);   
	 			ByteUtility.intTo4Bytes(nmPolicySetting.correctionTimeLimit, 0, correctionTimmer);        			
	 			ByteUtility.intTo2Bytes(nmPolicySetting.policyTriggerLimit, 0, 0);   
	 			ByteUtility.intTo2Bytes(nmPolicySetting.statisticsReportingPeriod, 0, statisticsTimmer);   
	 			        				

	        	try
	        	{
	        		// The policy is written before it is enabled under the same id. If enabling
	        		// fails, the set request has already been sent, and the status is still 0x94.
	        		dcmOEMCmd.setNodeManagerPolicy(nmPolicySetting);
	        		dcmOEMCmd.enableDisableNodeManagerPolicyControl((byte)0x05, (byte)0x00, policyId);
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
			MOut.getForCommand(this).println("addPolicy <id> <limit> <correction time(ms)> <report period(s)>");
			statusCode = 0;
        }
        
	}    

}
