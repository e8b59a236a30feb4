/*
 * Creates or updates a Redfish-protocol alert subscription. preValidate checks a slot number from
 * 1 to 16 and a destination URL, and runCommand PATCHes a JSON body with the destination and the
 * escaped message to that slot's subscription resource.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;

public class AlertSetRedfishCommand extends AlertSetBaseCommand {
	public static final  String URI_SUFFIX = "EventService/Subscriptions/";
	public static final  String JSON_TEMPLATE =
			                 "{\"Oem\":{\"Velvera\":{\"EnableSubscription\":true}},\"Protocol\":\"Redfish\",\"Destination\":\"%s\",\"Context\":\"%s\",\"EventTypes\":[\"Alert\"]}";
	
	@Override
	public boolean preValidate() {
		
		if ( super.parameters == null || 3 != super.parameters.length) {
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
		
		if (!isValidURL(super.parameters[1])) {
			statusCode = 147;
			MOut.G(this).println("It is an invalid destination.");
			usage();
			return false; 
		}		
		
		
		return true;
	}
	
	@Override
	public void runCommand() throws Exception {
		
		// An unsupported device ends the command with status 153 before any request is sent.
		if (!isSupported(config)) {
			MOut.G(this).println("This device is not supported");
			super.statusCode = 153;
			return;
		}
		
		String json = null;
		
	    // The template takes the destination as given, and the message from parameters[2] escaped
	    // as the Context string.
	    json = String.format (	JSON_TEMPLATE,  super.parameters[1], jsonEscape(super.parameters[2]) );
		
		// The slot text is appended unchanged, so number "3" ends the path in
		// EventService/Subscriptions/3.
		String uriString = "https://" + 
				   RedfishHttpUtils.getUrlIP(config.getIp()) + 
				   "/redfish/v1/" +
				   URI_SUFFIX + super.parameters[0];
		
		
		runPatchCommand(uriString, json);
	}
	
	private void usage() {
		MOut.G(this).println("Usage: redfish eventService alert setRedfish <number> <destination> <message>");
		MOut.G(this).println("Destination: ");
		MOut.G(this).println("  start with http or https and also need port. [ex.https://host.example:443]");
	}
}
