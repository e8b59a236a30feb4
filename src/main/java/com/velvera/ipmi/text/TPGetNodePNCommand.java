/*
 * Prints the part number of the current node. getNodeID finds the node, and getNodePN is called
 * with that ID minus one, on an IPMITwinProCommand using ipmiCMMOEMCommand's IPMI interface.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPGetNodePNCommand extends SuperBladeCommand
{
	private static final int NOT_SUPPORT_ERR = 0x99;
	
	
    public TPGetNodePNCommand(){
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
        	
        	// Node ID 1 is requested as index 0, node ID 2 as index 1.
        	byte[] getNodePN = ipmiTwinProCommand.getNodePN((byte) (nodeID-1));
        		
			// There is no "(Empty)" case here: every 0xFF byte, including the first, becomes NUL
			// before default-charset decoding.
			for(int i=0; i < getNodePN.length; i++){
				if((getNodePN[i]&0xFF) == 0xFF)
					getNodePN[i] = 0;
			}
        
			String getNodePNStr = new String(getNodePN);				
        	MOut.getForCommand(this).println(getNodePNStr);
				        		
        	statusCode = 0;
     
    }
}
