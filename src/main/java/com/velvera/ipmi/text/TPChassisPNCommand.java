/*
 * Reads or writes the chassis part number through an IPMITwinProCommand attached to
 * ipmiCMMOEMCommand's IPMI interface. A support check gates everything. After it, exactly one
 * parameter selects a write and anything else a read, with statusCode 0, MFG_ERR or
 * NOT_SUPPORT_ERR describing the result.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPChassisPNCommand extends SuperBladeCommand
{
	private static final int MFG_ERR = 0x95;
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	
    public TPChassisPNCommand(){
    }

    @Override
    public void runCommand() throws Exception
    {
    	IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
    	ipmiTwinProCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    	
    	// A thrown support query ends the command with NOT_SUPPORT_ERR and the message "Cannot get
    	// Info".
    	try{
			if(!ipmiTwinProCommand.isSupportTwinProCommand()){
				statusCode = NOT_SUPPORT_ERR;
				MOut.getForCommand(this).println("Not supported device");
				return;
			}	
    	}catch(Exception e){
    		statusCode = NOT_SUPPORT_ERR;
			MOut.getForCommand(this).println("Cannot get Info");
			return;
    	}
		
        // Not exactly one parameter: read the current value
        if((parameters == null) || (parameters.length != 1))
        {
        	        
        	byte[] getChassisPN = ipmiTwinProCommand.getChassisPN();
        	
        	if(getChassisPN != null){
        		
        		// The & 0xFF mask turns the signed byte into 0..255 so that 0xFF can match. A
        		// first byte of 0xFF means nothing is stored.
        		if( (getChassisPN[0]&0xFF) == 0xFF){
					MOut.getForCommand(this).println("(Empty)");
				}else{
					// 0xFF filler is zeroed so it decodes as NUL characters; for example
					// 'X','1',0xFF gives "X1" followed by one NUL.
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
        // Set parameter
        else
        {
        	String newChassisPN = parameters[0];
        	
        	try{        		        		
        		ipmiTwinProCommand.setChassisPN(newChassisPN);
        		
        		MOut.getForCommand(this).println("Done");
        		statusCode = 0;
        	}catch(Exception e){
        		MOut.getForCommand(this).println("Failed");
        		statusCode = MFG_ERR; 
        	}        	
        }
    }  
}
