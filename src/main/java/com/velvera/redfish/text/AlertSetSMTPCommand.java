/*
 * Creates or updates an SMTP alert subscription from five parameters: slot number, severity code,
 * email address, subject and message. preValidate rejects a wrong count, a slot outside 1 to 16, a
 * severity other than 0 to 2 or an address without @, and in each case sets status 147 and prints
 * usage. runCommand then PATCHes the formatted body to the slot's subscription URI.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;

public class AlertSetSMTPCommand extends AlertSetBaseCommand {
	public static final  String URI_SUFFIX = "EventService/Subscriptions/";
	public static final  String JSON_TEMPLATE =
			                 "{\"Oem\":{\"Velvera\":{\"EnableSubscription\":true,\"Severity\":\"%s\",\"SMTPSubject\":\"%s\"}},\"Protocol\":\"SMTP\",\"Destination\":\"%s\",\"Context\":\"%s\",\"EventTypes\":[\"Alert\"]}";
	
	@Override
	public boolean preValidate() {
		
		// The count check comes first, so the later checks can index parameters[0] to
		// parameters[2] without going out of bounds.
		if ( super.parameters == null || 5 != super.parameters.length) {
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
		if (!isValidEMail(super.parameters[2])) {
			statusCode = 147;
			MOut.G(this).println("It is an invalid email address.");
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
		
		// Arguments are reordered to match the template: the severity name (for example "1"
		// becomes Warning), then the subject from parameters[3], the email from parameters[2] and
		// the message from parameters[4].
		json = String.format (	JSON_TEMPLATE,  getSeverity(super.parameters[1]), jsonEscape(super.parameters[3]), jsonEscape(super.parameters[2]), jsonEscape(super.parameters[4]) );
		
		String uriString = "https://" + 
				   RedfishHttpUtils.getUrlIP(config.getIp()) + 
				   "/redfish/v1/" +
				   URI_SUFFIX + super.parameters[0];
		
		
		runPatchCommand(uriString, json);
	}
	
	private void usage() {
		MOut.G(this).println("Usage: redfish eventService alert setSMTP <number> <severity> <email> <subject> <message>");
		MOut.G(this).println("Severity: ");
		MOut.G(this).println(" Information : 0");
		MOut.G(this).println(" Warning     : 1");
		MOut.G(this).println(" Critical    : 2");
	}
}
