/*
 * Disables one Node Manager policy by id through a single policy-control request, routed through
 * an IPMB bridge or the direct interface as the Node Manager SDR directs. A missing Node Manager
 * gives status 0x99, a bad id 0x93 and a failed request 0x94. No arguments print usage with status
 * 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMDisablePolicyCommand extends SuperBladeCommand {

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
        
        if (parameters != null && parameters.length >= 1)
        {
        	try 
        	{
        		// Byte.parseByte keeps the id within -128..127, and only the first argument is
        		// read.
        		policyId = Byte.parseByte(parameters[0]);
        		
        	} catch (NumberFormatException e)
        	{
        		MOut.getForCommand(this).print(e.getMessage());
        		this.statusCode = 0x93;
        		return;
        	}

        	try
        	{        		
        		// This is the same call that enables a policy, differing only in the first byte:
        		// 0x04 here, 0x05 in the enable and add-policy commands.
        		dcmOEMCmd.enableDisableNodeManagerPolicyControl((byte)0x04, (byte)0x00, policyId);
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
			MOut.getForCommand(this).println("DisablesPolicy <id>");
			statusCode = 0;
        }   		        
	}

}
