/*
 * Shows or sets the SMTP port of the Redfish EventService. preValidate keeps the optional port
 * string only if SMTPRedfishHelper.isValidPort accepts it. After the support check, runCommand
 * either GETs and prints the port, or PATCHes a body in which only SMTP/Port is replaced.
 * statusCodeHandler turns each branch's HTTP code, response and callback into the status code.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.HashMap;

public class SMTPPortCommand extends RedfishCommand {

	/**
	 * Null selects query mode. preValidate resets it on every run, so a value from an earlier run
	 * is not reused.
	 */
	private String port = null;

	@Override
	public boolean preValidate() {
		port = null;
		if (parameters != null) {
			if (!SMTPRedfishHelper.isValidPort(parameters[0])) {
				MOut.G(this).println("The port number must be between 1 and 65535.");
				return false;
			}
			port = parameters[0];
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
		if (port == null) {
			HTTP_CALLBACK getCallBack = () -> {
				HashMap<String, String> entryMap = utils.getEntry();
				MOut.G(getOriginalParser()).println(entryMap.get("SMTP/Port"));
			};
			int statusCode = utils.sendRedfishGet(getConfig(), baseUrl);
			this.statusCode = statusCodeHandler(getCallBack, statusCode, utils.getRedfishResponse());
		} else {
			HTTP_CALLBACK patchCallBack = () -> MOut.G(getOriginalParser()).println("Done");
			String getBody = utils.getPatchBody(getConfig(), baseUrl);
			// Integer.valueOf makes the entry a number rather than text. It relies on isValidPort
			// having accepted the string in preValidate, since non-numeric text would throw here.
			String body = utils.updateEntryValue(getBody, "SMTP/Port", Integer.valueOf(port));
			int statusCode = utils.sendRedfishPatch(getConfig(), baseUrl, body);
			this.statusCode = statusCodeHandler(patchCallBack, statusCode, utils.getRedfishResponse());
		}
	}

}
