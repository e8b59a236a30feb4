/*
 * Reads or writes a five-byte chassis location through an IPMITwinProCommand bound to the IPMI
 * interface of ipmiCMMOEMCommand. With no parameters the stored bytes are printed as hex.
 * Otherwise exactly five hexadecimal tokens are parsed into bytes and written.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMITwinProCommand;

public class TPChassLocationCommand extends SuperBladeCommand
{
	/**
	 * statusCode for a wrong parameter count or a token that does not parse.
	 */
	private static final int MFG_ERR = 0x93;
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	
    public TPChassLocationCommand(){
    }

    @Override
    public void runCommand() throws Exception
    {
    	IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
    	ipmiTwinProCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    	
    	try{
			if(!ipmiTwinProCommand.isSupportTwinProCommand()){
				statusCode = NOT_SUPPORT_ERR;
				MOut.getForCommand(this).println("Not supported device");
				return;
			}	
    	}catch(Exception e){
    		statusCode = NOT_SUPPORT_ERR;
			MOut.getForCommand(this).println("Cannot get MCU Info");
			return;
    	}
		
        // No parameter
        if (parameters == null)
        {
        	        
        	byte[] getChassisLocation = ipmiTwinProCommand.getChassisLocation();
        	
        	// Display the received data
        	MOut.getForCommand(this).println(ByteUtility.bytesToHex(getChassisLocation));
        }
        // Set parameter
        else
        {
        	// An empty but non-null parameter array also lands here and is rejected, since only a
        	// null array selects the read.
        	if(parameters.length != 5){
        		statusCode = MFG_ERR;
    			MOut.getForCommand(this).println("Paremeters failed");
    			return;
        	}else{
	        	/**
	        	 * Example: 70 20 00 70 08
	        	 */
	        	byte[] chassisLocation = new byte[5];
	        	
	        	try{
		        	for(int i=0;i<parameters.length;i++){
		        		// Each token is read as base 16 and narrowed to a byte, so "70" becomes
		        		// 0x70 and "1FF" keeps only its low byte 0xFF.
		        		int btmp = Integer.parseInt(parameters[i], 16);
		        		
		        		chassisLocation[i] = (byte)btmp;
		        	}
		        	
		        	ipmiTwinProCommand.setChassisLocation(chassisLocation);
		        	
		        	MOut.getForCommand(this).println("Done");
		        	
	        	}catch(NumberFormatException e){
	        		statusCode = MFG_ERR;
	    			MOut.getForCommand(this).println("Paremeters failed");
	        		return;
	        	}        	        	
        	}
        }
        // Reached only by the read path and a successful write; every failure above returns early.
        statusCode = 0;
    }        
}
