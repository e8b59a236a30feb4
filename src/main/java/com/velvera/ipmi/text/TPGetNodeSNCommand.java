/*
 * Prints the serial number of the current node, once the support check passes. It reads the node
 * ID with getNodeID and passes that ID minus one to getNodeSN, on an IPMITwinProCommand bound to
 * ipmiCMMOEMCommand's IPMI interface.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPGetNodeSNCommand extends SuperBladeCommand
{
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	
    public TPGetNodeSNCommand(){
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
		
       	// Read the value for this node (node index is zero-based)
        	byte nodeID = ipmiTwinProCommand.getNodeID();
        	        	        	
        	// So node ID 2 asks for index 1.
        	byte[] getNodeSN = ipmiTwinProCommand.getNodeSN((byte) (nodeID-1));
        		
			// Every 0xFF byte, the first included, turns into NUL before decoding. A blank field
			// therefore prints NUL characters rather than "(Empty)".
			for(int i=0; i < getNodeSN.length; i++){
				if((getNodeSN[i]&0xFF) == 0xFF)
					getNodeSN[i] = 0;
			}
        
			String getNodeSNStr = new String(getNodeSN);					        	
        	MOut.getForCommand(this).println(getNodeSNStr);

	        	
        	statusCode = 0;
     
    }
}
