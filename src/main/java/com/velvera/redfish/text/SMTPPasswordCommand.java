/*
 * Sets the SMTP password of the Redfish EventService and has no query mode. preValidate requires a
 * parameter and keeps parameters[0]. runCommand checks device support, then PATCHes a body with
 * the password entry replaced, with the status code decided by statusCodeHandler.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.Arrays;
import java.util.List;

public class SMTPPasswordCommand extends RedfishCommand {

	private String password;
	@Override
	public boolean preValidate() {
		// Null parameters are refused. Otherwise only the first parameter is used, and its content
		// is not checked.
		if (parameters == null) {
			MOut.G(this).println("Password cannot be empty");
			MOut.G(this).println("Usage: redfish eventService smtp passowrd <passowrd>");
			return false;
		}
		password = parameters[0];
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		RedfishHttpUtils utils = new RedfishHttpUtils();
		String url = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/EventService";
		if (!SMTPRedfishHelper.isSupportedRedfishSMTP(config)) {
			MOut.G(this).println("This device is not supported");
			statusCode = 153;
			return;
		}
		HTTP_CALLBACK patchCallBack = () -> MOut.G(getOriginalParser()).println("Done");
		// "Password" is passed to getPatchBody as its ignore list. SMTP/Password is then set
		// explicitly from the parameter.
		List<String> ignoreList = Arrays.asList("Password");
		String getBody = utils.getPatchBody(getConfig(), url, ignoreList);
		String body = utils.updateEntryValue(getBody, "SMTP/Password", password);
		int statusCode = utils.sendRedfishPatch(getConfig(), url, body);
		this.statusCode = statusCodeHandler(patchCallBack, statusCode, utils.getRedfishResponse());
	}
}
