/*
 * Reads or writes the chassis serial number through an IPMITwinProCommand that uses
 * ipmiCMMOEMCommand's IPMI interface. After a support check, one parameter writes a new serial and
 * any other count reads the stored one, printing "(Empty)" when the field is blank.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPChassisSNCommand extends SuperBladeCommand
{
	private static final int MFG_ERR = 0x95;
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	
    public TPChassisSNCommand(){
    }

    @Override
    public void runCommand() throws Exception
    {
    	IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
    	ipmiTwinProCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
    	// A negative support answer and an exception from the query both stop here with
    	// NOT_SUPPORT_ERR; only the printed message differs.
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
		   	
        // Not exactly one parameter: read the current value
        if((parameters == null) || (parameters.length != 1))
        {        	        
        	byte[] getChassisSN = ipmiTwinProCommand.getChassisSN();;

        	if(getChassisSN!=null){
        		
        		// Comparing the masked value matters because a Java byte of 0xFF is -1. The
        		// leading 0xFF byte is the blank marker.
        		if( (getChassisSN[0]&0xFF) == 0xFF){
					MOut.getForCommand(this).println("(Empty)");
				}else{
					// Every other 0xFF byte is replaced by 0 before decoding with the default
					// charset, so those bytes print as NUL characters.
					for(int i=0;i<getChassisSN.length;i++){
						if((getChassisSN[i]&0xFF)==0xFF)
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
        // Set parameter
        else
        {
        	String newChassisSN = parameters[0];
        	
        	try{        		        		
        		ipmiTwinProCommand.setChassisSN(newChassisSN);
        		
        		MOut.getForCommand(this).println("Done");
        		statusCode = 0;
        	}catch(Exception e){
        		MOut.getForCommand(this).println("Failed");
        		statusCode = MFG_ERR; 
        	}        	
        }
    }      
}
