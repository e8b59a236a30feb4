/*
 * Prints the SMTP settings of the Redfish EventService after checking that the device supports
 * them. It sends one GET through RedfishHttpUtils and passes the HTTP code, the response and a
 * print callback to statusCodeHandler, which decides the status code.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.HashMap;

public class SMTPListCommand extends RedfishCommand {

	@Override
	public void runCommand() throws Exception {
		if (!SMTPRedfishHelper.isSupportedRedfishSMTP(config)) {
			MOut.G(this).println("This device is not supported");
			statusCode = 153;
			return;
		}
		String baseUrl = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/EventService";
		RedfishHttpUtils utils = new RedfishHttpUtils();
		// Six entries are read from utils by slash path. A missing key makes HashMap.get return
		// null, which prints as "null" after the label.
		HTTP_CALLBACK getCallBack = () -> {
			HashMap<String, String> entryMap = utils.getEntry();
			MOut.G(getOriginalParser()).println("Server Address:      " + entryMap.get("SMTP/ServerAddress"));
			MOut.G(getOriginalParser()).println("Port Number:         " + entryMap.get("SMTP/Port"));
			MOut.G(getOriginalParser()).println("Connection Protocol: " + entryMap.get("SMTP/ConnectionProtocol"));
			MOut.G(getOriginalParser()).println("Authentication:      " + entryMap.get("SMTP/Authentication"));
			MOut.G(getOriginalParser()).println("User Name:           " + entryMap.get("SMTP/Username"));
			MOut.G(getOriginalParser()).println("Sender's Address:    " + entryMap.get("SMTP/FromAddress"));
		};
		// Uses the config field directly. The other SMTP commands pass getConfig() instead.
		int statusCode = utils.sendRedfishGet(config, baseUrl);
		this.statusCode = statusCodeHandler(getCallBack, statusCode, utils.getRedfishResponse());
	}

}
