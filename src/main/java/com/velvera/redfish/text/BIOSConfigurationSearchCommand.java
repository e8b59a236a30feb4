/*
 * Prints the helper's attribute listing: all attributes when there are no parameters, or the
 * result for the first parameter otherwise. Any further parameters are ignored, and a null result
 * prints "Failed" with status 149.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;

public class BIOSConfigurationSearchCommand  extends BIOSConfigurationBaseCommand {

	@Override
	public void runCommand() throws Exception {

		if (!super.isCommandAvailable()) return;		
		
		String str_result = null;
		if (parameters == null) {
			str_result = super.getHelper().getAllAttributes();
			if (str_result != null) {
				System.out.println(str_result);
			    statusCode = 0;
			}
			else {
				MOut.getForCommand(this).println("Failed");
				statusCode = 149;
			}
		}
		else {
			str_result = super.getHelper().getAllAttributes(this.parameters[0]);
			if (str_result != null) {
				System.out.println(str_result);
				statusCode = 0;
			}
			else {
				MOut.getForCommand(this).println("Failed");
				statusCode = 149;
			}
		}
	}

}
