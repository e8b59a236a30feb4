/*
 * Shows or sets the SMTP connection protocol of the Redfish EventService. preValidate maps the
 * optional numeric mode to its protocol string through SMTPRedfishHelper and rejects values
 * outside its range. After the support check, runCommand either GETs and prints the current
 * protocol with usage, or builds a PATCH body in which only SMTP/ConnectionProtocol is replaced.
 * statusCodeHandler takes each branch's HTTP code, response and callback and returns the status
 * code.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.HashMap;

public class SMTPConnectionProtocolCommand extends RedfishCommand {

	/**
	 * Null selects query mode. It is reset at the start of preValidate so a value from an earlier
	 * run is not reused.
	 */
	private String protocol = null;
	private final String usage = "Usage: redfish eventService smtp protocol [mode] \n" +
			"Mode: \n" +
			" None       : 0\n" +
			" AutoDetect : 1\n" +
			" StartTLS   : 2\n" +
			" TLS_SSL    : 3";

	@Override
	public boolean preValidate() {
		protocol = null;
		if (parameters != null) {
			if (!SMTPRedfishHelper.isValidConnectionProtocol(parameters[0])) {
				MOut.G(this).println("Parameter is out of range.");
				MOut.G(this).println(usage);
				return false;
			}
			protocol = SMTPRedfishHelper.getConnectionStr(parameters[0]);
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		if (!SMTPRedfishHelper.isSupportedRedfishSMTP(config)) {
			MOut.G(this).println("This device is not supported");
			statusCode = 153;
			return;
		}
		RedfishHttpUtils utils = new RedfishHttpUtils();
		String baseUrl = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/EventService";
		if (protocol == null) {
			// Prints from the entries held by utils after the GET below, keyed by slash paths.
			HTTP_CALLBACK getCallBack = () -> {
				HashMap<String, String> entryMap = utils.getEntry();
				MOut.G(getOriginalParser()).println(entryMap.get("SMTP/ConnectionProtocol"));
				MOut.G(getOriginalParser()).println(usage);
			};
			// The local statusCode hides the field, so the handler's result is assigned through
			// this.statusCode.
			int statusCode = utils.sendRedfishGet(getConfig(), baseUrl);
			this.statusCode = statusCodeHandler(getCallBack, statusCode, utils.getRedfishResponse());
		} else {
			HTTP_CALLBACK patchCallBack = () -> MOut.G(getOriginalParser()).println("Done");
			// The PATCH body comes from getPatchBody for the same URL, with only the connection
			// protocol entry replaced.
			String getBody = utils.getPatchBody(getConfig(), baseUrl);
			String body = utils.updateEntryValue(getBody, "SMTP/ConnectionProtocol", protocol);
			int statusCode = utils.sendRedfishPatch(getConfig(), baseUrl, body);
			this.statusCode = statusCodeHandler(patchCallBack, statusCode, utils.getRedfishResponse());
		}
	}

}
