/*
 * Reads or sets the part number of the node reported by getNodeID, through the TwinPro OEM
 * commands. After the support check (153 on failure), exactly one argument writes the value and
 * reports Done with 0 or Failed with 149. Any other argument count reads the value back and prints
 * its bytes as text with status 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPNodePNCommand extends SuperBladeCommand{

	public TPNodePNCommand() {
		super();
	}

	@Override
	public void runCommand() throws Exception  {
		IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
		ipmiTwinProCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		try {
			if(ipmiTwinProCommand.isSupportTwinProCommand() == false) {
				statusCode=153;
				MOut.getForCommand(this).println("Not supported device");	
				return;                
			}
		} catch (Exception e) {
			statusCode=153;
			MOut.getForCommand(this).println("Cannot get MCU Info");
			return;
		}
		
		byte nodeID =ipmiTwinProCommand.getNodeID();
		
		if(parameters!=null && parameters.length == 1) {
			String pn = parameters[0];
			// The node index passed on is one less than getNodeID's value, so node ID 2 targets
			// index 1.
			byte targetNode=(byte)(nodeID-1);

			try {
				ipmiTwinProCommand.setNodePN(targetNode, pn);
		    	MOut.getForCommand(this).println("Done");	
		    	statusCode=0;
			} catch(Exception e) {
				MOut.getForCommand(this).println("Failed");	
				statusCode=149;
			}
		} else {
			byte targetNode=(byte)(nodeID-1);
			byte[] resultData =null;
			resultData = ipmiTwinProCommand.getNodePN(targetNode);
        	
        	// Each 0xFF byte becomes 0 before the bytes are decoded with the platform default
        	// charset.
        	for(int i=0;i<resultData.length;i++) {
            	if((resultData[i]&0xFF) == 255)
            		resultData[i]=(byte)0;
        	}
			
			String outData = new String(resultData);             	
			MOut.getForCommand(this).println(outData);
			statusCode=0;
		}
	}

}
