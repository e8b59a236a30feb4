/*
 * Prints the chassis serial number from getChassisSN on an IPMITwinProCommand bound to
 * ipmiCMMOEMCommand's IPMI interface, after a support check. A null read prints "Failed" and sets
 * MFG_ERR.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPGetChassisSNCommand extends SuperBladeCommand
{
	private static final int MFG_ERR = 0x95;
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	
    public TPGetChassisSNCommand(){
    }

    @Override
    public void runCommand() throws Exception
    {
    	IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
    	ipmiTwinProCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    	
    	// An exception while asking about support is handled as an unsupported device.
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
  
        	byte[] getChassisSN = ipmiTwinProCommand.getChassisSN();        	
        	if(getChassisSN!=null){          		
        		// The first byte is masked to 0..255 because bytes are signed; a value of 0xFF
        		// there means the field is blank.
        		if( (getChassisSN[0]&0xFF) == 0xFF){
					MOut.getForCommand(this).println("(Empty)");
				}else{
					// Zeroing the other 0xFF bytes makes them decode as NUL characters in the
					// printed string.
					for(int i=0; i < getChassisSN.length; i++){
						if((getChassisSN[i]&0xFF) == 0xFF)
							getChassisSN[i] = 0;
					}
		        
					String getChassisSNStr = new String(getChassisSN);	        		        
	        		MOut.getForCommand(this).println(getChassisSNStr);
				}
        		        		
	        	statusCode = 0;
        	}else{
        		MOut.getForCommand(this).println("Failed");
	        	statusCode = MFG_ERR;
        	}
        
 
    }
}
