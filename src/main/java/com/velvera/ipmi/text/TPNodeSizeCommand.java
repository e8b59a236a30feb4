/*
 * Reads or sets the TwinPro node size after the shared support check, which ends with 153 when the
 * device is unsupported or the check throws. A single argument is parsed as a decimal int and
 * written. A parse failure or a failing set both print Failed with 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPNodeSizeCommand extends SuperBladeCommand{

	public TPNodeSizeCommand() {
		super();
	}
	
	@Override
	public void runCommand() throws Exception   {
	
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
		
		if(parameters != null && parameters.length == 1) {
			String size = parameters[0];
			
			try {
				int sizeToInt = Integer.parseInt(size);
				
				ipmiTwinProCommand.setNodeSize(sizeToInt);
		    	MOut.getForCommand(this).println("Done");	
		    	statusCode=0; 
			} catch(Exception e) {
				MOut.getForCommand(this).println("Failed");	
				statusCode=149;
			}			
			
		} else {

			byte[] resultData =null;
			resultData = ipmiTwinProCommand.getNodeSize();

			if(resultData != null) {
				// Only the first returned byte is shown, as a signed Java byte, so 0x02 prints 2
				// and 0xFE would print -2.
				MOut.getForCommand(this).println("Node Size: " + Integer.toString(resultData[0]));
				statusCode=0;
			} else {
				MOut.getForCommand(this).println("Failed");
				statusCode=149;
			}
		}
	}

}
