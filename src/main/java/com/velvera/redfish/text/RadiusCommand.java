/*
 * Reads or changes the BMC's RADIUS login settings through a Redfish OEM resource. preValidate
 * accepts either no parameters or exactly four (authentication flag, port, server, secret), and
 * keeps the flag in status. With no parameters, runCommand GETs the resource and prints a table.
 * Otherwise it GETs the current state and checks AccountService for LDAP and Active Directory
 * before PATCHing all four values. Devices that isBeforeX12 reports as older get code 153, and
 * HTTP failures get 149.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class RadiusCommand extends RedfishTokenCommand {

	/**
	 * Set by preValidate to true for "1" and false for "0". runCommand reads it both for the
	 * already-disabled shortcut and as the RadiusEnabled literal in the PATCH body.
	 */
	boolean status;

	@Override
	public boolean preValidate() {
		// Null parameters select query mode, so there is nothing to check. Any other count than
		// four prints usage and fails.
		if (parameters == null) {
			return true;
		}
		if (parameters.length != 4) {
			printUsage();
			return false;
		}
		byte ret = 0;
		try {
			// Text that is not a byte, such as "abc" or "300", throws and is handled below. A
			// parsed value such as 2 is caught by the range test.
			ret = Byte.parseByte(parameters[0]);
			if(ret != 0 && ret != 1) {
				MOut.G(this).println("authentication should be 0 or 1");
				return false;
			}
			status = (ret==1);
		} catch (NumberFormatException e) {
			MOut.G(this).println("authentication should be 0 or 1");
			printUsage();
			return false;
		}
		int port;
		try {
			// The port is checked only for being an int from 1 to 65535. For example, "0" and
			// "70000" are rejected. The same string is later inserted unquoted into the JSON body,
			// and the server and secret are not checked here.
			port = Integer.parseInt(parameters[1]);
		} catch (NumberFormatException e) {
			MOut.G(this).println("port should be number");
			printUsage();
			return false;
		}
		if (port < 1 || port > 65535) {
			MOut.G(this).println("port should be 1-65535");
			printUsage();
			return false;
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		// The hardware generation is checked from the system GUID before any Redfish request is
		// made.
		boolean beforeX12 = IPMIMessagingCommand.isBeforeX12(IPMIMessagingCommand.getSystemGUIDByIP(config.getIp()));
		if (beforeX12) {
			MOut.G(this).println("This device is not supported");
			statusCode = 153;
			return;
		}
		String url = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/Managers/1/Oem/Supermicro/RADIUS";
		BasicAuthClient client = new BasicAuthClient(config);
		if (parameters == null) {
			int status_code = client.send_https_get(url);
			// Any code from 200 through 210 counts as success here and in the other requests
			// below.
			if (status_code >= 200 && status_code <= 210) {
				JsonNode RadiusEnabled, RadiusServer, RadiusPortNumber;
				ObjectMapper mapper = new ObjectMapper();
				JsonNode jnode = mapper.readTree(client.getResponseString());
				RadiusEnabled = jnode.path("RadiusEnabled");
				RadiusServer = jnode.path("RadiusServer");
				RadiusPortNumber = jnode.path("RadiusPortNumber");
				// A missing field gives MissingNode, whose asBoolean is false and asText is empty.
				// An absent value therefore prints as disabled or as a blank.
				boolean Enabled = RadiusEnabled.asBoolean();
				String format = " %-50s | %20s \n";
				MOut.G(this).printf(format, "Item", "Value");
				MOut.G(this).printf(format, "----", "-----");
				MOut.G(this).printf(format, "RADIUS Enabled", Enabled);
				MOut.G(this).printf(format, "Port", RadiusPortNumber.asText());
				MOut.G(this).printf(format, "IP Address", RadiusServer.asText());
				// The secret is never read from the response and is always shown masked.
				MOut.G(this).printf(format, "Secret", "*****");
				MOut.G(this).println();
				printUsage();
				statusCode = 0;
			} else {
				printFailMessage(status_code, client.getResponseString());
				statusCode = 149;
			}
		} else {
			//radius enabled check
			int status_code = client.send_https_get(url);
			ObjectMapper mapper = new ObjectMapper();
			if (status_code >= 200 && status_code <= 210) {
				JsonNode jnode = mapper.readTree(client.getResponseString());
				// The request stops early only when RADIUS is off and the request also turns it
				// off. Enabling, or disabling while enabled, goes on to the directory checks.
				if (!jnode.path("RadiusEnabled").asBoolean() && !status) {
					MOut.G(this).println("Radius is currently disabled already.");
					statusCode = 0;
					return;
				}
			} else {
				printFailMessage(status_code, client.getResponseString());
				statusCode = 149;
				return;
			}
			String ldapUrl = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/AccountService/";
			// This GET uses the token session client sessionLoginClient, which is not declared in
			// this class, instead of the basic-auth client.
			status_code = sessionLoginClient.send_https_get(ldapUrl);
			if (status_code < 200 || status_code > 210) {
				printFailMessage(status_code, sessionLoginClient.getResponseString());
				MOut.G(this).println("Failed");
				statusCode = 149;
				return;
			}
			JsonNode jnode = new ObjectMapper().readTree(sessionLoginClient.getResponseString());
			boolean LDAPEnabled=jnode.path("LDAP").path("ServiceEnabled").asBoolean();
			boolean ADEnabled=jnode.path("ActiveDirectory").path("ServiceEnabled").asBoolean();
			// LDAP is tested before AD, so when both are on only LDAP is reported. These checks
			// also block a request that turns RADIUS off.
			if (LDAPEnabled) {
				MOut.G(this).println("LDAP is currently enabled. Please disable it and then re-enable radius.");
				statusCode = 149;
				return;
			}
			if (ADEnabled) {
				MOut.G(this).println("AD is currently enabled. Please disable it and then re-enable radius.");
				statusCode = 149;
				return;
			}
			// server and secret are written as escaped JSON strings
			String patchStr = "{\"RadiusEnabled\":" + status + ",\"RadiusServer\":" + mapper.writeValueAsString(parameters[2]) + ",\"RadiusPortNumber\":" + parameters[1] + ",\"RadiusSecret\":" + mapper.writeValueAsString(parameters[3]) + "}";
			status_code = client.send_https_patch(url, patchStr);
			if (status_code >= 200 && status_code <= 210) {
				String fullMessage = "Done";
				MOut.G(this).println(fullMessage);
				statusCode = 0;
			} else {
				printFailMessage(status_code, client.getResponseString());
				statusCode = 149;
			}
		}
	}

	/**
	 * Printed on bad input and after every successful query.
	 */
	public void printUsage() {
		MOut.G(this).println("Usage: redfish accountService radius [<authentication> <port> <ip address> <secret>]\n" +
				"For authentication:\n" +
				"On  : 1\n" +
				"Off : 0\n" +
				"* The port number should be 1-65535");
	}

}
