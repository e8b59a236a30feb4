/*
 * Sets or reports a configuration ID through an IPMITwinProCommand bound to ipmiCMMOEMCommand's
 * IPMI interface. With one parameter, the value is parsed as one or two hex digits after "0x" or
 * as a decimal number, then sent with setConfigID. With any other count, the first byte of
 * getNodeSize is read and printed as the ConfigID.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMITwinProCommand;

public class TPConfigIDCommand extends SuperBladeCommand
{
	private static final int MFG_ERR = 0x95;
	/**
	 * statusCode for a parameter that cannot be parsed or has the wrong hex length.
	 */
	private static final int OEM_ERR = 0x93;
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	
    public TPConfigIDCommand(){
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
    	
		
        if((parameters != null) && (parameters.length == 1)) {			
			String strConfigID = parameters[0];
			int configID;
			
			if(strConfigID.startsWith("0x")){
				char[] charBuf=strConfigID.toCharArray();
				try {
				// The whole string must be 3 or 4 characters long, so "0x5" gives 5 and "0x21"
				// gives 33. "0x" and "0x123" print Out of Range, and a bad digit such as "0xG"
				// fails the parse the same way.
				if (charBuf.length == 3) {
					configID = Integer.parseInt(charBuf[2]+"", 16);
				}
				else if (charBuf.length == 4) {
					configID = Integer.parseInt(charBuf[2]+""+charBuf[3], 16);
				}
				else
				{
					MOut.getForCommand(this).println("Out of Range");
					statusCode = OEM_ERR; 
					return;
				}
				} catch (NumberFormatException e) {
					MOut.getForCommand(this).println("Out of Range");
					statusCode = OEM_ERR; 
					return;
				}				
			}else{
				try {
					// Without the prefix the text is read as decimal, so "33" and "0x21" send the
					// same value.
					configID = Integer.parseInt(strConfigID);
				}catch (NumberFormatException e) {
					MOut.getForCommand(this).println("Out of Range");
					statusCode = OEM_ERR; 
					return;
				}  
			}	
        	
        	try{
        		ipmiTwinProCommand.setConfigID(configID);
        		MOut.getForCommand(this).println("Done");
        		statusCode = 0;
        	}catch(Exception e){
        		MOut.getForCommand(this).println("Failed");
        		statusCode = MFG_ERR;
        	}
        }else{
        	byte[] nodeSize = ipmiTwinProCommand.getNodeSize();
        	
        	if(nodeSize != null){      
        		
        		String strConfigID;
        		byte configID = nodeSize[0];
        		// 0x21 and 0x41 are printed through ByteUtility.byteToHex; every other byte is
        		// printed as a signed decimal, so 0x06 shows as 6.
        		if(configID == 0x21 || configID == 0x41) {
        			strConfigID = ByteUtility.byteToHex(configID);
        		}
        		else {
        			strConfigID = Integer.toString(configID);
        		}
        		MOut.getForCommand(this).println("ConfigID: " + strConfigID);
        		
	        	statusCode = 0;
        	}else{
        		MOut.getForCommand(this).println("Failed");
        		statusCode = MFG_ERR;
        	}
        }
    }    
}
