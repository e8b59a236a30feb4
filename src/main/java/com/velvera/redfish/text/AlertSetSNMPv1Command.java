/*
 * Creates or updates an SNMPv1 trap subscription from four parameters: slot number, severity code,
 * destination address and trap community. preValidate checks the count, the slot range 1 to 16,
 * the severity range 0 to 2 and that the destination is an IPv4 or IPv6 literal; a failure sets
 * status 147 and prints usage. The community is not checked. runCommand stops with status 153 on
 * an unsupported device and otherwise PATCHes the formatted body.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;

public class AlertSetSNMPv1Command extends AlertSetBaseCommand {
	public static final  String URI_SUFFIX = "EventService/Subscriptions/";
	public static final  String JSON_TEMPLATE =
			                 "{\"Oem\":{\"Velvera\":{\"EnableSubscription\":true,\"Severity\":\"%s\"}},\"Protocol\":\"SNMPv1\",\"Destination\":\"%s\",\"SNMP\":{\"TrapCommunity\":\"%s\"},\"EventTypes\":[\"Alert\"]}";
	
	@Override
	public boolean preValidate() {
		
		if ( super.parameters == null || 4 != super.parameters.length) {
			usage();
			statusCode = 147;
			return false; 
		}
		
		if (!isValidNumber(super.parameters[0])) {
			statusCode = 147;
			MOut.G(this).println("Number should be a integer in 1-16 range.");
			usage();
			return false; 
		}
		
		if (!isValidSeverity(super.parameters[1])) {
			statusCode = 147;
			MOut.G(this).println("It is an invalid severity value.");
			usage();
			return false; 
		}
		
		if (!isValidIP(super.parameters[2])) {
			statusCode = 147;
			MOut.G(this).println("It is an invalid IP format.");
			usage();
			return false; 
		}		
		
		
		return true;
	}
	
	@Override
	public void runCommand() throws Exception {
		
		if (!isSupported(config)) {
			MOut.G(this).println("This device is not supported");
			super.statusCode = 153;
			return;
		}
		
		String json = null;
		
		
	    // Arguments follow the template: severity name, address, then the trap community from
	    // parameters[3], which is escaped as a JSON string value.
	    json = String.format (	JSON_TEMPLATE,  getSeverity(super.parameters[1]), super.parameters[2], jsonEscape(super.parameters[3]) );
		
		// Integer.valueOf normalizes the slot before it is appended, so "07" ends the path in
		// Subscriptions/7.
		String uriString = "https://" + 
				   			RedfishHttpUtils.getUrlIP(config.getIp()) + 
				   			"/redfish/v1/" +
				   			URI_SUFFIX + Integer.valueOf(super.parameters[0]);
		
		
		runPatchCommand(uriString, json);
	}
	
	private void usage() {
		MOut.G(this).println("Usage: redfish eventService alert setSNMPv1 <number> <severity> <destination> <trap community>");
		MOut.G(this).println("Severity: ");
		MOut.G(this).println(" Information : 0");
		MOut.G(this).println(" Warning     : 1");
		MOut.G(this).println(" Critical    : 2");
		MOut.G(this).println("Destination: ");
		MOut.G(this).println(" IPv4/IPv6 format");
	}
}
