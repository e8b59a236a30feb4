/*
 * Prints the revision read with getBPNRevision through an IPMITwinProCommand on
 * ipmiCMMOEMCommand's IPMI interface, after checking that the device supports these commands.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMITwinProCommand;

public class TPGetBPNRevisionCommand extends SuperBladeCommand
{
	private static final int MFG_ERR = 0x95;
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	byte[] bpnRevision;
	
    public TPGetBPNRevisionCommand(){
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
		
    	bpnRevision = ipmiTwinProCommand.getBPNRevision();
    	
    	if(bpnRevision!=null){
    		// The first byte is printed as a signed decimal and the second through
    		// ByteUtility.byteToHex, joined by a dot. So bytes 1 and 0x05 give "1." followed by
    		// byteToHex of 5.
    		MOut.getForCommand(this).println(bpnRevision[0]+"."+ByteUtility.byteToHex(bpnRevision[1]));
        	statusCode = 0;
    	}else{
    		MOut.getForCommand(this).println("Failed");
        	statusCode = MFG_ERR;
    	}
    }
}
