/*
 * Fetches the logical disk map and prints its drawn form. A null map or an IPMIException sets
 * statusCode 153, and a printed map sets 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIHDDOEMCommand;

public class HDDMapLogicalCommand extends SuperBladeCommand {
	public void runCommand() throws Exception {
		IPMIHDDOEMCommand oemCMD = new IPMIHDDOEMCommand(null);
		oemCMD.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		try {
			// A new command object is created and bound to the current interface on each run
			// before this request.
			IPMIHDDOEMCommand.HDDLogicalMap hddMap = oemCMD.getLogicalHDDMap();
			if (hddMap == null) {
				MOut.G(this).println("This device does not support HDD interface");
				statusCode = 153;
				return;
			}

			if (hddMap != null) {
				MOut.G(this).println(hddMap.drawAllMap());
			}
		} catch (IPMIException e) {
			MOut.G(this).println("This device does not support HDD interface");
			statusCode = 153;
			return;
		}
		statusCode = 0;
	}
}
