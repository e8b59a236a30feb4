/*
 * Reads or sets the system part number through the TwinPro OEM commands. The support check runs
 * first, and it ends with 153 when the device is unsupported or the check throws. One argument is
 * written as the new value, with Done and 0 on success or Failed and 149 on any exception. Any
 * other argument count reads the value back; a null read prints Failed with 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPSystemPNCommand extends SuperBladeCommand{

	public TPSystemPNCommand() {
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
	    
	    if(parameters != null && parameters.length == 1) {
	    	String pn = parameters[0];

	    	try {
		    	ipmiTwinProCommand.setSystemPN(pn);
		    	MOut.getForCommand(this).println("Done");	
		    	statusCode=0;
	    	} catch(Exception e) {
	    		MOut.getForCommand(this).println("Failed");	
	    		statusCode=149;
	    	}
	    	
	    } else {

	    	byte[] resultData =null;
	    	resultData = ipmiTwinProCommand.getSystemPN();   	
	    	
	    	if(resultData != null) {
	    		// Only the first byte decides "(Empty)". When it is not 0xFF, every 0xFF byte
	    		// later in the data is turned into 0 and the rest is decoded with the platform
	    		// default charset. Both branches end with 0.
	    		if((resultData[0]&0xFF) == 255) {
		    		MOut.getForCommand(this).println("(Empty)");
		    	} else {
		        	for(int i=0;i<resultData.length;i++) {
		            	if((resultData[i]&0xFF) == 255)
		            		resultData[i]=(byte)0;
		        	}
		        	
		        	String outData = new String(resultData);             	
		    		MOut.getForCommand(this).println(outData);
		    	}
	        	statusCode=0;
	        	
	    	} else {
	    		MOut.getForCommand(this).println("Failed");	
	    		statusCode=149;
	    	}
	    }
	}

}
