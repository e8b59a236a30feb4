/*
 * Prints the system part number from getSystemPN, read through an IPMITwinProCommand that uses
 * ipmiCMMOEMCommand's IPMI interface after a support check.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPGetSystemPNCommand extends SuperBladeCommand
{
	private static final int MFG_ERR = 0x95;
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	
    public TPGetSystemPNCommand(){
    }

    @Override
    public void runCommand() throws Exception
    {
    	IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
    	ipmiTwinProCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());    	
    	
    	// If the support query throws, the command ends with NOT_SUPPORT_ERR rather than letting
    	// the exception out.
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
  
        	byte[] getSystemPN = ipmiTwinProCommand.getSystemPN();
        	if(getSystemPN!=null){	        		        		
        		// Because Java bytes are signed, the mask is what lets 0xFF match. A first byte of
        		// 0xFF prints "(Empty)" with status 0.
        		if( (getSystemPN[0]&0xFF) == 0xFF){
					MOut.getForCommand(this).println("(Empty)");
				}else{
					// Other 0xFF bytes are set to 0 and print as NUL characters; for example
					// 'S',0xFF gives "S" plus a NUL.
					for(int i=0; i< getSystemPN.length; i++){
						if((getSystemPN[i]&0xFF) == 0xFF)
							getSystemPN[i] = 0;
					}
		        
					String getSystemPNStr = new String(getSystemPN);				
	        		MOut.getForCommand(this).println(getSystemPNStr);
				}        		        		
	        	statusCode = 0;
        	}else{
        		MOut.getForCommand(this).println("Failed");
	        	statusCode = MFG_ERR;
        	}
        
 
    }
}
