/*
 * Flashes a backplane CPLD image over Redfish. preValidate requires the first parameter to name an
 * existing regular file. runCommand stops under system lockdown and rejects pre-X12 systems with
 * status 153. Otherwise it prints the existing CPLD version from the firmware inventory and hands
 * the file, with a JSON body naming the target, to RedfishFlash. On success it waits two seconds
 * and reads the version again. The status is 0 or 149.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.ipmi.text.SuperBladeCommand;
import com.velvera.redfish.RedfishFlash;
import com.velvera.redfish.RedfishHttpUtils;

import java.io.File;
import java.util.HashMap;

public class BPNCPLDUpdate extends SuperBladeCommand {

	@Override
    public boolean preValidate()
    {
		if(parameters == null) {
			MOut.getForCommand(this).println("BPN CPLD Image is needed");
			return false;
		}
		
		// isFile is false for directories and for paths that do not exist.
		File file = new File(parameters[0]);
		if(!file.isFile()) {
			MOut.getForCommand(this).println("File(" + parameters[0] +") not found");
    		return false;
    	}
		
		return true;
    }

	@Override
	public void runCommand() throws Exception {
    	if(checkIfSystemLockdown()){
    		return;
    	}

		byte gGUID[] = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		if(IPMIMessagingCommand.isBeforeX12(gGUID)){
			MOut.getForCommand(this).println("Not a supported device");
	        statusCode = 153;
		}else {

			String ip = RedfishHttpUtils.getUrlIP(config.getIp());
			String cpldInfoUrl = "https://" + ip +  "/redfish/v1/UpdateService/FirmwareInventory/CPLD_Backplane_0";
			RedfishHttpUtils httpUtils = new RedfishHttpUtils();
			httpUtils.sendRedfishGet(config, cpldInfoUrl);
			
			// The Version field of the CPLD_Backplane_0 inventory entry is shown before flashing
			// so it can be compared with the version read afterwards.
			HashMap biosData =  httpUtils.getEntry();
			MOut.getForCommand(this).println(
					"**************************************************************");
			MOut.getForCommand(this).println("WARNING!");
			MOut.getForCommand(this).println("CPLD upgrade must not be interrupted once it is started.");
			MOut.getForCommand(this).println(
					"**************************************************************");
			
			
			MOut.getForCommand(this).println(
					"Existing CPLD version: "
							+ ((String) biosData.get("Version")).toUpperCase());
			MOut.getForCommand(this).println("");
			
			RedfishFlash flash = new RedfishFlash();
			
			flash.setMOut(MOut.getForCommand(this));
			
			// The body targets the CPLD_Backplane_0 inventory entry with Immediate apply time, and
			// flashBIOS uploads the image with it.
			boolean result = flash.flashBIOS(config, parameters[0],
					"{\"Targets\":[\"/redfish/v1/UpdateService/FirmwareInventory/CPLD_Backplane_0\"],\r\n"
					+ "\"@Redfish.OperationApplyTime\":\"Immediate\"\r\n}");
			
			if (result) {

				// The two-second pause comes before the inventory is read again for the new
				// version.
				Thread.sleep(2000);
				
				httpUtils.sendRedfishGet(config, cpldInfoUrl);
				
				biosData =  httpUtils.getEntry();

				MOut.getForCommand(this).println("");
				MOut.getForCommand(this).println(
						"Current CPLD version: "
								+ ((String) biosData.get("Version")).toUpperCase());

				statusCode = 0;
			} else {
				statusCode = 149;
			}
			// Set after both success and failure of the flash, but not on the unsupported-device
			// path.
			ignoreSessionClose(true);
		}
	}
}
