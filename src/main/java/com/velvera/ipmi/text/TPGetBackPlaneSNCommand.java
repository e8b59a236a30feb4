/*
 * Prints the backplane serial number from getBackplanSN and never writes it. Before reading, it
 * confirms through an IPMITwinProCommand on ipmiCMMOEMCommand's IPMI interface that the device
 * supports these commands.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPGetBackPlaneSNCommand extends SuperBladeCommand
{
	private static final int MFG_ERR = 0x95;
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	
    public TPGetBackPlaneSNCommand(){
    }

    @Override
    public void runCommand() throws Exception
    {
    	IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
    	ipmiTwinProCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    	
    	// A thrown support query and a negative answer both end here with NOT_SUPPORT_ERR.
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
  
        	byte[] getBackplanSN = ipmiTwinProCommand.getBackplanSN();
        	
        	if(getBackplanSN!=null){     
        		
        		// Masking with 0xFF lets the signed byte be compared as 255. That value in the
        		// first position is shown as "(Empty)".
        		if( (getBackplanSN[0]&0xFF) == 0xFF){
					MOut.getForCommand(this).println("(Empty)");
				}else{
					// Filler 0xFF bytes are zeroed, so the decoded string carries NUL characters
					// in their place.
					for(int i=0; i < getBackplanSN.length; i++){
						if((getBackplanSN[i]&0xFF) == 0xFF)
							getBackplanSN[i] = 0;
					}
		        
					String getBackplanSNStr = new String(getBackplanSN);	        		        
	        		MOut.getForCommand(this).println(getBackplanSNStr);
				}
        		        		
	        	statusCode = 0;
        	}else{
        		MOut.getForCommand(this).println("Failed");
	        	statusCode = MFG_ERR;
        	}
        
 
    }
}
