/*
 * Shows the status of one physical disk. preValidate fills the index and devID fields from the
 * parameters, and runCommand relies on them: it loads that device's disk map, stops if the index
 * is not present, then requests and prints the disk's info structure. A null map or an
 * IPMIException sets statusCode 153, and a completed run sets 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.HDDStatus;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIHDDOEMCommand;

public class HDDDiskCommand extends SuperBladeCommand{
	int index;
	int devID = 0;
	public boolean preValidate(){
		// Both fields are reset on each call, so a run without a device id uses device 0 rather
		// than a value left from an earlier call.
		index = -1;
		devID = 0;
		if (parameters != null) {
			try {
				// Only the first parameter is required; for example {"3"} gives index 3 on device
				// 0, and {"3","2"} gives index 3 on device 2.
				index = Integer.parseInt(parameters[0]);
				if(parameters.length > 1){
					devID = Integer.parseInt(parameters[1]);
				}
			} catch (NumberFormatException e) {
				MOut.G(this).println("Invalid Index");
				return false;
			}
		} else {
			MOut.G(this).println("Usage: hdd disk <index> [device id]");
			return false;
		}
		return true;
	}
	
	public void runCommand() throws Exception{
		IPMIHDDOEMCommand oemCMD = new IPMIHDDOEMCommand(null);
		oemCMD.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		try {
			IPMIHDDOEMCommand.HDDMap hddMap = oemCMD.getHDDMap(devID);
			if (hddMap == null) {
				MOut.G(this).println("This device does not support HDD interface");
				statusCode = 153;
				return;
			}
			if (!hddMap.isExist(index)) {
				MOut.G(this).println("This HDD is not present");
				// Returns without setting statusCode, so it keeps whatever value it already had.
				return;
			}
			// This is a static field of HDDStatus, so the device id is stored once for the class
			// before the request, not per result.
			HDDStatus.deviceId = devID;
			HDDStatus status = oemCMD.getHDDInfoStructure((byte)index,(byte) devID);
			if(status != null){
				MOut.G(this).print(status.toString());
			}else{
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
