/*
 * Prints the backplane location reported by getBPLocation on an IPMITwinProCommand that uses
 * ipmiCMMOEMCommand's IPMI interface, after a support check. Only 0x10 and 0x01 are translated, to
 * "2" and "1".
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPGetBPLocationCommand extends SuperBladeCommand
{
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	
    public TPGetBPLocationCommand(){
    }

    @Override
    public void runCommand() throws Exception
    {
    	IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
    	ipmiTwinProCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

    	// Any other location byte leaves this default in place, so the command still prints and
    	// returns statusCode 0.
    	String strBPLocation = "N/A";
    	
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
		
    	byte bpLocaion = ipmiTwinProCommand.getBPLocation();
			
		if(bpLocaion == 0x10){
			strBPLocation = "2";
		}else if(bpLocaion == 0x01){
			strBPLocation = "1";
		}
        
		MOut.getForCommand(this).println(strBPLocation);
        statusCode = 0;
    }
}
