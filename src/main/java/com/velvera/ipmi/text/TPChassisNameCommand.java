/*
 * Reads or sets the chassis name through an IPMITwinProCommand using ipmiCMMOEMCommand's IPMI
 * interface, after confirming the device supports these commands. One parameter writes that name;
 * any other count reads and prints it.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPChassisNameCommand extends SuperBladeCommand
{
	private static final int MFG_ERR = 0x95;
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	
    public TPChassisNameCommand(){
    }

    @Override
    public void runCommand() throws Exception
    {
    	IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
    	ipmiTwinProCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
    	// An exception from the support query ends the command with NOT_SUPPORT_ERR, the same as a
    	// negative answer.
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
		
    	
        if((parameters == null) || (parameters.length != 1)){
        	
        	byte[] getChassisName = ipmiTwinProCommand.getChassisName();
        	
        	if(getChassisName!=null){
        		
				// No 0xFF filtering is done here: the bytes are decoded as they are, using the
				// platform default charset.
				String getChassisNameStr = new String(getChassisName);
		        
	        	MOut.getForCommand(this).println(getChassisNameStr);
	        	statusCode = 0;
        	}else{
        		MOut.getForCommand(this).println("Failed");
	        	statusCode = MFG_ERR;
        	}
        }else{
        	String newChassisName = parameters[0];
        	
        	// A failing write is caught and reported as Failed with MFG_ERR instead of
        	// propagating.
        	try{        		        		
        		ipmiTwinProCommand.setChassisName(newChassisName);
        		
        		MOut.getForCommand(this).println("Done");
        		statusCode = 0;
        	}catch(Exception e){
        		MOut.getForCommand(this).println("Failed");
        		statusCode = MFG_ERR; 
        	}        	
        }
    }
}
