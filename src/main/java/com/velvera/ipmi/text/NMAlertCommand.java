/*
 * Sets or shows the Node Manager alert destination, choosing between an IPMB bridge and the direct
 * interface from the Node Manager SDR. With exactly one argument, it reads the current
 * destination, overwrites channel, destination selector and string selector, and writes the result
 * back. With any other argument count, including none, it reads the destination and prints either
 * the selector or that no receiver is registered.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NMAlertCommand  extends SuperBladeCommand {

	@SuppressWarnings("unused")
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
        
    	IPMIDCMOEMCommand.NodeManagerAlertDestination pad;
        
        // Exactly one argument selects the set path; two or more arguments fall through to the
        // dump below.
        if (parameters != null && parameters.length == 1)
        {
	        	byte selector;
	        	try 
	        	{
	        		// The text is parsed as an int and then narrowed, so values wrap into a byte:
	        		// 300 becomes 44 and 255 becomes -1 (0xff). Only non-numeric text fails, with
	        		// status 0x93.
	        		selector = (byte)Integer.parseInt(parameters[0]);
	        	} catch (NumberFormatException e)
	        	{
	        		MOut.getForCommand(this).print(e.getMessage());
	        		this.statusCode = 0x93;
	        		return;
	        	}
	        	
	        	// This read sits outside any try, so an exception here propagates out of
	        	// runCommand rather than setting status 0x94. The returned object is reused as the
	        	// template for the write.
	        	pad = dcmOEMCmd.getNodeManagerAlertDestination();	        	
	        	// Channel is fixed at 1 and the alert string selector at 0; only the destination
	        	// selector comes from the argument.
	        	pad.channelNumber = (byte)0x01;
	        	pad.destinationSelector = selector;
	        	pad.alertStringSelector = 0;
	        
	        	try
	        	{
	        		dcmOEMCmd.setNodeManagerAlertDestination(pad);
	        	} catch (Exception e)
	        	{
	        		MOut.getForCommand(this).print(e.getMessage());
	        		this.statusCode = 0x94;
	        		return;        		
	        	}
	        	
	        	MOut.getForCommand(this).println("Done");
				statusCode = 0;
	        	return;        	
        }
        else
        {
        	//Do Dump
        	try{
        		pad = dcmOEMCmd.getNodeManagerAlertDestination();
            }catch(Exception e)
            {
            	e.printStackTrace();
            	MOut.getForCommand(this).println(e.getMessage());
            	this.statusCode = 0x94;
            	return;
            }
            
            // A null result is handled like a failed read, with status 0x94.
            if(pad == null)
            {
            	MOut.getForCommand(this).println("Call getNodeManagerStatistics failed");  
            	this.statusCode = 0x94;
            	return;
            }  
            
            // Both sides are cast to byte so that the sign bit compares equal: 0x80 as a byte is
            // -128, and masking a channelNumber of 0x81 also yields -128.
            if ((byte)(pad.channelNumber & (byte)0x80) == (byte)0x80)
            {
            	MOut.getForCommand(this).println("Destination receiver not registered");  
            } else
            {
            	MOut.getForCommand(this).println("Destination selector = "+pad.destinationSelector);  
            }

        	statusCode = 0;
	        	return;
        }                
		
		
	}    

}
