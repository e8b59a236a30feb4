/*
 * Shows one logical disk. preValidate parses the required index, and runCommand then loads the
 * logical disk map, stops if that index is marked absent, and prints the logical info structure
 * for it. A null map or an IPMIException sets statusCode 153 and a completed run sets 0; an absent
 * index leaves statusCode unchanged.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.HDDStatusLogical;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIHDDOEMCommand;

public class HDDDiskLogicalCommand extends SuperBladeCommand {
	int index;

	public boolean preValidate() {
		// Reset first so that a failed parse never keeps the index from an earlier run; parameters
		// after the first are ignored.
		index = -1;
		if (parameters != null) {
			try {
				index = Integer.parseInt(parameters[0]);
			} catch (NumberFormatException e) {
				MOut.G(this).println("Invalid Index");
				return false;
			}
		} else {
			MOut.G(this).println("Index required");
			return false;
		}
		return true;
	}

	public void runCommand() throws Exception {
		IPMIHDDOEMCommand oemCMD = new IPMIHDDOEMCommand(null);
		oemCMD.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		try {
			IPMIHDDOEMCommand.HDDLogicalMap hddMap = oemCMD.getLogicalHDDMap();
			if (hddMap == null) {
				MOut.G(this).println("This device does not support HDD interface");
				statusCode = 153;
				return;
			}
			if (!hddMap.isExist(index)) {
				MOut.G(this).println("This HDD is not present");
				return;
			}

			HDDStatusLogical status = oemCMD
					.getLogicalHDDInfoStructureNew((byte) index);
			if (status != null) {
				MOut.G(this).print(status.toString());
			} else {
				MOut.G(this).print("Call getHDDInfoStructure failed");
			}
		} catch (IPMIException e) {
			MOut.G(this).println("This device does not support HDD interface");
			statusCode = 153;
			return;
		}
		statusCode = 0;
	}
}
