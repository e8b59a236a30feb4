/*
 * Sets one BIOS attribute from the first two parameters, name then value. preValidate rejects
 * fewer than two parameters and ignores any extra ones. runCommand maps the helper's boolean
 * result to status 0 or 149.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;

public class BIOSConfigurationSetCommand  extends BIOSConfigurationBaseCommand {

	@Override
	public boolean preValidate()
	{    	
    	if (parameters == null
    		|| parameters.length < 2)
    	{
    		System.out.println("Parameter is not enough.");
    		System.out.println("<attribute name> <attribute value>");
    		return false;
    	}
		return true; 
	}	
	
	@Override
	public void runCommand() throws Exception {

		if (!super.isCommandAvailable()) return; 
		
		if (super.getHelper().setAttribute(this.parameters[0], this.parameters[1]) == true) {
			statusCode = 0;
		}
		else {
			statusCode = 149;
			MOut.getForCommand(this).println("Failed");
		}
		
	}

}
