/*
 * Reads or writes the backplane serial number through an IPMITwinProCommand that borrows the IPMI
 * interface of ipmiCMMOEMCommand. A support check runs first. After that, exactly one parameter
 * means write and any other count means read, and the outcome is both printed and stored in
 * statusCode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPBackPlaneSNCommand extends SuperBladeCommand
{
	/**
	 * statusCode reported when the serial number cannot be read or written.
	 */
	private static final int MFG_ERR = 0x95;
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	
    public TPBackPlaneSNCommand(){
    }

    @Override
    public void runCommand() throws Exception
    {    	
    	IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
    	ipmiTwinProCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    	
    	try{
			// If the support query throws, the command stops with NOT_SUPPORT_ERR just as for a
			// negative answer, only with a different message.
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
		
        // Not exactly one parameter: read the current value
        if((parameters == null) || (parameters.length != 1))
        {        	        
        	byte[] getBackplanSN = ipmiTwinProCommand.getBackplanSN();;

        	if(getBackplanSN!=null){
        		
        		// The mask is needed because byte is signed: a raw 0xFF byte is -1 and would never
        		// equal 255. A leading 0xFF marks the field as blank.
        		if( (getBackplanSN[0]&0xFF) == 0xFF){
					MOut.getForCommand(this).println("(Empty)");
				}else{
					// Remaining 0xFF filler becomes NUL, so the bytes 'A','B',0xFF decode with the
					// platform default charset to "AB" plus one NUL character.
					for(int i=0;i<getBackplanSN.length;i++){
						if((getBackplanSN[i]&0xFF)==0xFF)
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
        // Set parameter
        else
        {
        	String newBackplanSN = parameters[0];
        	
        	try{        		        		
        		// Any exception from the write is caught and reported as Failed with MFG_ERR
        		// instead of propagating.
        		ipmiTwinProCommand.setBackplaneSN(newBackplanSN);
        		
        		MOut.getForCommand(this).println("Done");
        		statusCode = 0;
        	}catch(Exception e){
        		MOut.getForCommand(this).println("Failed");
        		statusCode = MFG_ERR; 
        	}        	
        }
    }
}
