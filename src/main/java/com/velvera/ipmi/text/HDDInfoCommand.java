/*
 * Lists every present physical disk as a table, either for the device id given as a parameter or,
 * with none, for devices 0 to 2. drawAllInfo walks one device's disk map and sets the shared
 * anyData field once it prints a row. runCommand reads that flag after each call to decide whether
 * to report an empty device, and in the catch to decide whether a failure means there is no HDD
 * support.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.HDDStatus;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIHDDOEMCommand;
import com.velvera.ipmi.IPMIMessagingCommand;

public class HDDInfoCommand extends SuperBladeCommand {
	boolean anyData = false;
	
	public boolean preValidate() {
		if(parameters != null){
			try{
				// This only checks that the first parameter parses; runCommand parses it again.
				Integer.parseInt(parameters[0]);
			}catch(Exception e){
				MOut.G(this).println("Usage: hdd info [device id]");
				return false;
			}
		}
		return true;
	}
	
	public void runCommand() throws Exception {
		IPMIMessagingCommand cmd = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());
		byte[] systemGUID = cmd.getSystemGUID();
		try{
			if(parameters != null){
				int devID = Integer.parseInt(parameters[0]);
				drawAllInfo(devID);
				// Device 0 reports its own empty result inside drawAllInfo, so only other device
				// ids are reported here.
				if(anyData == false && devID > 0){
					MOut.G(this).println("Empty HDD Info");
				}
				anyData = false;
			}else{
				// ATEN boards only have device 0
				for(int i=0; i < 3 && (systemGUID == null ||
						!IPMIMessagingCommand.isATENGUID(systemGUID) || i <= 0); i++) {
					// The loop visits devices 0, 1 and 2, but stops after device 0 when a GUID was
					// read and isATENGUID accepts it.
					drawAllInfo(i);
				}
				anyData = false;
			}
			statusCode = 0;
		}catch(IPMIException e){
			if(anyData == false){
				MOut.G(this).println("This device does not support HDD interface");
				statusCode = 153;
			}
		}
	}
	private void drawAllInfo(int deviceId) throws IPMIException{
		IPMIHDDOEMCommand oemCMD = new IPMIHDDOEMCommand(null);
		oemCMD.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
	
		IPMIHDDOEMCommand.HDDMap hddMap = oemCMD.getHDDMap(deviceId);
		if (hddMap == null) {
			// Thrown before anyData is reset, so the catch in runCommand still sees whether the
			// previous device printed rows.
			throw new IPMIException();
		}
		int maxIndex = 0;
		
		anyData = false;
		// Example: a map in the 120-length form gives indexes 0 to 119 to probe; otherwise indexes
		// 0 to 239 are probed.
		maxIndex = hddMap.isHddMapReturnLength120()?120:240;
		
		for (int i = 0; i < maxIndex; i++) {
			if (hddMap.isExist(i)) {
				if(anyData == false){
					MOut.G(this).println("\n Device ID: " + deviceId);
					MOut.G(this).print(HDDStatus.toTableFormatedHeader());
				}
				HDDStatus info = oemCMD.getHDDInfoStructure((byte) i,(byte) deviceId);
				if(info != null){
					info.setIndex(i);
					MOut.G(this).print(info.toTableFormatedString(deviceId));
					anyData = true;
				}
			}
		}
		if(anyData == false && deviceId == 0){
			MOut.G(this).println("Empty HDD Info");
		}
	}
}
