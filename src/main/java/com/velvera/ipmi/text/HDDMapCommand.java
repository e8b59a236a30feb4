/*
 * Draws the physical disk presence map for one given device id or, with none, for devices 0 to 2,
 * then prints a legend for the map symbols. drawAllMap prints one device's map and returns true
 * only when a non-zero device has a blank map; runCommand then prints the empty message instead of
 * the legend. The drawn counter lets the catch tell a device with no HDD support, where nothing
 * was drawn, from a later device failing.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIHDDOEMCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.util.StringUtil;

public class HDDMapCommand extends SuperBladeCommand{
	public boolean preValidate(){
		if(parameters != null){
			try{
				Integer.parseInt(parameters[0]);
			}catch(Exception e){
				MOut.G(this).println("Usage: hdd map [device id]");
				return false;
			}
		}
		return true;
	}
	
	public void runCommand() throws Exception{
		byte[] systemGUID = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface()).getSystemGUID();
		boolean isEmpty = false;
		int drawn = 0;
		try{
			if(parameters != null){
				int devID = Integer.parseInt(parameters[0]);
				isEmpty = drawAllMap(devID);
				// In the loop branch isEmpty stays false, so the legend is printed there even when
				// later devices are blank.
				if(isEmpty){
					MOut.G(this).println("Empty HDD Info");
				}
			}else{
				// ATEN boards only have device 0
				for(int i=0; i < 3 && (systemGUID == null ||
						!IPMIMessagingCommand.isATENGUID(systemGUID) || i <= 0); i++) {
					drawAllMap(i);
					// Counted only after drawAllMap returns, so a device that throws is not
					// counted.
					drawn++;
				}
			}
			if(!isEmpty){
				MOut.G(this).println("\nX: Error");
				MOut.G(this).println("O: Present");
				MOut.G(this).println("-: Not Present");
			}
			statusCode = 0;
		}catch(IPMIException e){
			if(drawn == 0){
				MOut.G(this).println("This device does not support HDD interface");
				statusCode = 153;
				return;
			}
			// Reached only from the loop, after at least one device was drawn; the legend is still
			// printed and the run counts as success.
			MOut.G(this).println("\nX: Error");
			MOut.G(this).println("O: Present");
			MOut.G(this).println("-: Not Present");
			statusCode = 0;
		}
	}
	/**
	 * @return true if a device other than 0 has an empty map
	 */
	private boolean drawAllMap(int deviceId) throws IPMIException{
		IPMIHDDOEMCommand oemCMD = new IPMIHDDOEMCommand(null);
		oemCMD.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		IPMIHDDOEMCommand.HDDMap hddMap = oemCMD.getHDDMap(deviceId);
		if (hddMap == null) {
			throw new IPMIException();
		}
		String output = hddMap.drawAllMap(deviceId);
		
		// Device 0 reports its own empty result here and returns false, so the caller does not
		// print a second empty message for it.
		if(StringUtil.isBlank(output.trim())){
			if(deviceId == 0){
				MOut.G(this).println("Empty HDD Info");
				return false;
			}
			return true;
		}else{
			MOut.G(this).println(output);
		}
		return false;
	}
}
