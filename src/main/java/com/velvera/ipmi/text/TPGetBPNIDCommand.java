/*
 * Prints the value returned by getBPNID once the device passes the support check, using an
 * IPMITwinProCommand on ipmiCMMOEMCommand's IPMI interface.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPGetBPNIDCommand extends SuperBladeCommand
{
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	/**
	 * Holds the last value read. String.valueOf prints it as a signed decimal, so a byte of 0x90
	 * appears as -112.
	 */
	byte bpnID;
	
    public TPGetBPNIDCommand(){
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
		
		
    	bpnID = ipmiTwinProCommand.getBPNID();
    	
    	MOut.getForCommand(this).println(String.valueOf(bpnID));
    	statusCode = 0;
    }
}
