/*
 * Flashes a motherboard CPLD image through Redfish and reports the firmware version before and
 * after the update. preValidate requires the first argument to name an existing regular file.
 * runCommand stops on system lockdown or pre-X12 platforms. It then reads the CPLD_Motherboard
 * firmware inventory entry, prints a warning with the existing version and asks RedfishFlash to
 * apply the image immediately to that same entry. On success it re-reads the entry and prints the
 * new version.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.ipmi.text.SuperBladeCommand;
import com.velvera.redfish.RedfishFlash;
import com.velvera.redfish.RedfishHttpUtils;

import java.io.File;
import java.util.HashMap;

public class MotherBoardCPLDUpdate extends SuperBladeCommand  {

    @Override 
    public boolean preValidate(){

        if(parameters == null){
            MOut.getForCommand(this).println("Motherboard CPLD Image is needed");
            return false;
        }

		File flash = new File(parameters[0]);
		// isFile() is false both for a missing path and for a directory, so either case is
		// rejected here.
		if(!flash.isFile()){
			MOut.getForCommand(this).println("File(" + parameters[0]  + ") not found");
			return false;
		}

        return true;
    }

    @Override
    public void runCommand() throws Exception {
		
		// When lockdown is reported the method returns without setting statusCode here.
		if(this.checkIfSystemLockdown()) return;
        
        byte[] buildvatGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        // Unlike the LDAP commands, there is no B3ST1 exception: every device that reports as
        // pre-X12 is refused.
        if(IPMIMessagingCommand.isBeforeX12(buildvatGUID)){
            MOut.getForCommand(this).println("Not a supported device");
            statusCode = 153;
            return;
        }

        String Motherboard_CPLD_Version_URL = "https://" + RedfishHttpUtils.getUrlIP(this.config.getIp()) + "/redfish/v1/UpdateService/FirmwareInventory/CPLD_Motherboard";

        RedfishHttpUtils mb_cpld_http_util = new RedfishHttpUtils();
		mb_cpld_http_util.sendRedfishGet(this.config, Motherboard_CPLD_Version_URL);
		// The version is taken from the map built by the last GET, cast to String and upper-cased
		// for display.
		HashMap current_map = mb_cpld_http_util.getEntry();

        MOut.getForCommand(this).println("**************************************************************");
		MOut.getForCommand(this).println("WARNING!");
		MOut.getForCommand(this).println("CPLD upgrade must not be interrupted once it is started.");
		MOut.getForCommand(this).println("**************************************************************");
        MOut.getForCommand(this).println("Existing CPLD version: " + ((String)current_map.get("Version")).toUpperCase());
        MOut.getForCommand(this).println("");

        RedfishFlash f = new RedfishFlash();
		f.setMOut(MOut.getForCommand(this));
		// The update body targets the same firmware inventory entry that is read for the version
		// and requests Immediate apply time; the image path comes from parameters[0].
		boolean success = f.flashCPLD(this.config, parameters[0], "{\"Targets\":[\"/redfish/v1/UpdateService/FirmwareInventory/CPLD_Motherboard\"],\r\n" + 
            "\"@Redfish.OperationApplyTime\":\"Immediate\"\r\n" + 
            "}");
		

		if(success){
            // After a one-second pause, the same RedfishHttpUtils instance repeats the GET so the
            // newly reported version can be shown.
            Thread.sleep(1000);
            mb_cpld_http_util.sendRedfishGet(this.config, Motherboard_CPLD_Version_URL);
		    HashMap current_map_2 = mb_cpld_http_util.getEntry();

            MOut.getForCommand(this).println("");
            MOut.getForCommand(this).println("Current CPLD version: " + ((String)current_map_2.get("Version")).toUpperCase());

			statusCode = 0;
		} else{
			statusCode = 149;
		}
    
        // Reached after both the success and the failure outcome of the flash.
        ignoreSessionClose(true);
    }
    
}
