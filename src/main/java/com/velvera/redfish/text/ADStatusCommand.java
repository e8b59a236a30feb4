/*
 * Reads or switches the Active Directory ServiceEnabled flag on the Redfish AccountService.
 * preValidate turns an optional 0/1 argument into state. runCommand first rejects the device
 * through a GUID check and an activation check. With no argument it reads the flag with basic auth
 * and prints it with usage. With an argument it reads the current flag through the inherited
 * sessionLoginClient and stops if it already matches. It refuses while LDAP or RADIUS is enabled,
 * and only then PATCHes AccountService. statusCode is 0 on success or no change, 149 on a failed
 * request or conflicting service, 153 for an unsupported device and 155 when activation fails.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishActAPI;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class ADStatusCommand extends RedfishTokenCommand{
	/**
	 * Requested AD state set by preValidate; only meaningful when parameters is non-null, and
	 * serialized into the PATCH body.
	 */
	boolean state;
	
	@Override
	public boolean preValidate() {
		// Null parameters means query mode and leaves state untouched; only parameters[0] is read,
		// so extra arguments are ignored.
		if ( parameters != null ) {
			// check parm is valid
			try {
				// An empty array throws here and lands in the catch, so it prints usage. Examples:
				// "1" gives state true, "2" prints usage, "on" fails parseInt and prints usage.
				int status = Integer.parseInt( parameters[0] );
				if (status != 1 && status != 0) {
					this.printUsage();
					return false;
				} else {
					if (status == 0) {
						state = false;
					} else
						state = true;
				}
			} catch (Exception e) {
				this.printUsage();
				return false;
			}
		}
		
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		// The GUID check comes before any Redfish request, so an unsupported device never receives
		// one.
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp());
		if (IPMIMessagingCommand.isBeforeX12(guid)) {
			MOut.getForCommand(this).println("This device is not supported");
			statusCode = 153;
			return;
		}
		
		// if DCMS-single is not activated, print out error message
		RedfishActAPI actClient = new RedfishActAPI(config);
		if (!actClient.checkIfDCMSSingleExist()) {
			MOut.getForCommand(this).println("Login failed. DCMS-single may need to be activated for this device.");
			MOut.getForCommand(this).println("Or user credentials may be wrong.");
			statusCode = 155;
			return;
		}
		
		// AD state is ActiveDirectory/ServiceEnabled under /redfish/v1/AccountService
		String uri;
		// The same AccountService URI is rebuilt later for the PATCH.
		uri = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/AccountService/";
		
		BasicAuthClient baClient = new BasicAuthClient( config );
		// Query mode uses a fresh BasicAuthClient; set mode reads through sessionLoginClient but
		// still writes through baClient.
		if ( parameters == null ) {

			int code = baClient.send_https_get( uri );
			// Any code from 200 to 210 inclusive counts as success, e.g. 204 passes and 211 does
			// not.
			if ( code >= 200 && code <=210 ) {
				ObjectMapper objMapper = new ObjectMapper();
				JsonNode redfishResult = objMapper.readTree(baClient.getResponseString());
				// path() yields a missing node when a key is absent, and asBoolean() on it is
				// false, so a response without ActiveDirectory reports disabled.
				if ( redfishResult.path("ActiveDirectory").path("ServiceEnabled").asBoolean()  == true) {
					MOut.getForCommand(this).println("ActiveDirectory enabled");
				} else {
					MOut.getForCommand(this).println("ActiveDirectory disabled");
				}
			} else {
				MOut.getForCommand(this).println("Fail to read Active Directory information. ErrorCode:" + code);
				statusCode = 149;
				return;
			}

			MOut.getForCommand(this).println("");
			printUsage();
			statusCode = 0;
		} else {
			// Reading first lets a request that already matches end with status 0 and no PATCH.
			int code = sessionLoginClient.send_https_get( uri );
			ObjectMapper objMapper;
			JsonNode redfishResult;
			if ( code >= 200 && code <=210 ) {
				// login success
				objMapper = new ObjectMapper();
				redfishResult = objMapper.readTree(sessionLoginClient.getResponseString());
				boolean adstatus = redfishResult.path("ActiveDirectory").path("ServiceEnabled").asBoolean();
				// Example: device enabled and argument 1 returns here; device enabled and argument
				// 0 continues to the LDAP check.
				if (adstatus && state) {
					MOut.getForCommand(this).println("AD is currently enabled already.");
					statusCode = 0;
					return;
				} else if (!adstatus && !state) {
					MOut.getForCommand(this).println("AD is currently disabled already.");
					statusCode = 0;
					return;
				}
			} else {
				printFailMessage( code, sessionLoginClient.getResponseString() );
				statusCode = 149;
				return;
			}

			//check if ldap is enabled or not
			boolean ldapStatus = false;
			// LDAP state comes from the same AccountService response, with no extra request.
			if (redfishResult.path("LDAP").path("ServiceEnabled").asBoolean()  == true) {
				ldapStatus = true;
			}
			
			// The LDAP and RADIUS checks run whether the request enables or disables AD.
			if (ldapStatus) {
				MOut.getForCommand(this).println("LDAP is currently enabled. Please disable it and then re-enable AD.");
				statusCode = 149;
				return;
			} else {
				//need check Radius
				uri = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/Managers/1/Oem/Supermicro/RADIUS";
				// objMapper was assigned in the success branch above, which is the only way to
				// reach this line.
				int raduisCode = sessionLoginClient.send_https_get( uri );
				if ( raduisCode >= 200 && raduisCode <= 210 ) {
					redfishResult = objMapper.readTree(sessionLoginClient.getResponseString());
					// A missing RadiusEnabled reads as false, so the PATCH goes ahead.
					boolean radiusStatus = redfishResult.path("RadiusEnabled").asBoolean();
					
					if (radiusStatus) {
						//print out radius is enable
						MOut.getForCommand(this).println("Radius is currently enabled. Please disable it and then re-enable AD.");
						statusCode = 149;
						return;
					} else {
						//can turn off/on AD
						uri = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/AccountService/";
						// state prints as true or false, giving e.g. {"ActiveDirectory":
						// {"ServiceEnabled":true}}.
						String request = "{\"ActiveDirectory\": {\"ServiceEnabled\":" + this.state + "}}";
						int adCode = baClient.send_https_patch(uri, request);
						if ( adCode >= 200 && adCode <=210 ) {
							//operation success
							MOut.getForCommand(this).println("Done");
							statusCode = 0;
						} else {
							printFailMessage( adCode, baClient.getResponseString() );
							statusCode = 149;
							return;
						}
					}
				} else {
					// A failed RADIUS read prints the server response plus "Failed" and ends with
					// 149.
					printFailMessage( raduisCode, sessionLoginClient.getResponseString() );
					MOut.getForCommand(this).println("Failed");
					statusCode = 149;
					return;
				}
			}
		}
	}

	public void printUsage() {
		MOut.getForCommand(this).println("Usage: redfish accountService ad status [enabled]");
		MOut.getForCommand(this).println("       enable : 1");
		MOut.getForCommand(this).println("       disable :0");
	}

}
