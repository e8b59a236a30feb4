/*
 * Prints the chassis part number from getChassisPN once the support check passes, reading through
 * an IPMITwinProCommand that borrows ipmiCMMOEMCommand's IPMI interface. A null result prints
 * "Failed" with MFG_ERR.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPGetChassisPNCommand extends SuperBladeCommand
{
	private static final int MFG_ERR = 0x95;
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	
    public TPGetChassisPNCommand(){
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
		
       
        // Read the current value
  
        	byte[] getChassisPN = ipmiTwinProCommand.getChassisPN();
        	if(getChassisPN != null){        		
        		// Without the & 0xFF, the signed byte -1 could never equal 255. A first byte of
        		// 0xFF is reported as "(Empty)" with status 0.
        		if( (getChassisPN[0]&0xFF) == 0xFF){
					MOut.getForCommand(this).println("(Empty)");
				}else{

					// Each remaining 0xFF becomes 0, so "AB" padded with 0xFF decodes as "AB"
					// followed by NUL characters.
					for(int i=0; i < getChassisPN.length; i++){
						if((getChassisPN[i]&0xFF) == 0xFF)
							getChassisPN[i] = 0;
					}
		        
					String getChassisPNStr = new String(getChassisPN);				
	        		MOut.getForCommand(this).println(getChassisPNStr);
				}
        		        		
	        	statusCode = 0;
        	}else{
        		MOut.getForCommand(this).println("Failed");
	        	statusCode = MFG_ERR;
        	}
        
 
    }
}
