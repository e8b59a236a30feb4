/*
 * Reads the POST code from the BMC's Redfish snooping resource and prints it in upper case.
 * Systems whose GUID counts as before X12 get "This device is not supported" and status 153.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.HashMap;

public class BIOSPostCodeCommand extends RedfishCommand{

	public static String POSTCODE = "PostCode";
	
	@Override
	public void runCommand() throws Exception {
		// The GUID is read over IPMI from the configured address and decides whether the Redfish
		// path is tried at all.
		byte gGUID[] = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		if(IPMIMessagingCommand.isBeforeX12(gGUID)){
			MOut.getForCommand(this).println("This device is not supported");
			statusCode = 153;

		}else{
			
			String postCodeUrl = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/Managers/1/Oem/Supermicro/Snooping";

			RedfishHttpUtils httpUtil = new RedfishHttpUtils();
			
			httpUtil.sendRedfishGet(config, postCodeUrl);

			HashMap<String, String> rtnData =  httpUtil.getEntry();
			// The PostCode field of the parsed response is upper-cased before printing.
			System.out.println(rtnData.get(POSTCODE).toUpperCase());
		}
	}

}
