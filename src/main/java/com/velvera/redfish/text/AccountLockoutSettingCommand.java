/*
 * Shows or sets the account lockout policy on the Redfish AccountService. preValidate parses three
 * arguments into threshold, counter and duration. runCommand rejects devices by GUID. It then
 * either GETs the three values and prints them as seconds, with 0 as "Never", or PATCHes them. For
 * the PATCH, counterTransfer converts the duration and counter indexes to seconds. The lockout
 * JSON key names come from AccountLockoutSettingHelper for the read, while the PATCH body spells
 * them inline.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

/**
 * Account Lockout Setting command
 * This class provide the ability to set lockout setting
 */
public class AccountLockoutSettingCommand extends RedfishCommand {
	/**
	 * threshold is a count 0..5; duration and counter are indexes 0..6 after preValidate, but in
	 * show mode runCommand overwrites all three with the raw values the device returns.
	 */
	int threshold = 3;
	int duration = 2;
	int counter = 2;

	@Override
	public boolean preValidate() {
		if ( parameters != null ) {
			// No arguments means show mode; one, two or four arguments print usage.
			if ( parameters.length != 3) {
				this.printUsage();
				return false;
			}
		}

		if ( parameters != null ) {
			if ( parameters.length != 3) {
				this.printUsage();
				return false;
			} else {
				try {
					// Argument order is threshold, counter, duration, which differs from the field
					// order above.
					this.threshold = Integer.parseInt( parameters[0] );
					this.counter = Integer.parseInt( parameters[1] );
					this.duration = Integer.parseInt( parameters[2] );
				} catch (NumberFormatException e) {
					this.printUsage();
					return false;
				}

				// Example: "3 2 4" passes; "3 5 4" fails because counter index 5 exceeds duration
				// index 4. Comparing indexes works because the index-to-seconds table rises with
				// the index.
				if ( threshold < 0 || threshold > 5) {
					MOut.getForCommand(this).println("Threshold must be 0,1,2,3,4,5");
					return false;
				}
				
				if ( duration < 0 || duration > 6) {
					MOut.getForCommand(this).println("Duration must be 0,1,2,3,4,5,6");
					return false;
				}

				if ( counter < 0 || counter > 6) {
					MOut.getForCommand(this).println("Duration must be 0,1,2,3,4,5,6");
					return false;
				}else if ( counter > duration) {
					MOut.getForCommand(this).println("Failed Login Counter Reset value can not be greater than Account Lockout Duration");
					return false;
				}

				return true;
			}

		}

		return true;
	}

	@Override
	public void runCommand() throws Exception {
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp());
		if (IPMIMessagingCommand.isBeforeX12(guid)) {
			MOut.getForCommand(this).println("This device is not supported");
			statusCode = 153;
			return;
		}

		BasicAuthClient baClient;
		baClient = new BasicAuthClient( config );
		String uri = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/AccountService/";

		if ( parameters == null ) {

			// Show mode never uses the parsed fields; it reads everything from the device.
			int code = baClient.send_https_get( uri );

			if ( code >= 200 && code <=210 ) {
				ObjectMapper mapper = new ObjectMapper();
				JsonNode redfishResult = mapper.readTree(baClient.getResponseString());
				
				JsonNode accountLockThreshold = redfishResult.path(AccountLockoutSettingHelper.ACCOUNT_LOCK_SETTING_NODE_THRESHOLD);
				JsonNode accountLockDuration = redfishResult.path(AccountLockoutSettingHelper.ACCOUNT_LOCK_SETTING_NODE_DURATION);
				JsonNode accountLockCounter = redfishResult.path(AccountLockoutSettingHelper.ACCOUNT_LOCK_SETTING_NODE_COUNTER);
				
				// These are seconds as sent by the device, not indexes, e.g. 30 prints "30s". A
				// missing key gives asInt() 0, which prints "Never" for the two timers.
				threshold = accountLockThreshold.asInt();
				duration = accountLockDuration.asInt();
				counter = accountLockCounter.asInt();
			
				MOut.getForCommand(this).println("Failed Login Attemp Lockout Threshold: " + threshold);
				MOut.getForCommand(this).println("Failed Login Counter Reset           : " + (counter == 0 ? "Never" : counter+"s"));
				MOut.getForCommand(this).println("Account Lockout Duration             : " + (duration != 0 ? duration+"s" : "Never"));
				MOut.getForCommand(this).println("");
				printUsage();
				statusCode = 0;
			} else {
				statusCode = 149;
			}
		} else {

			// Example: "3 2 4" sends threshold 3, duration "300" and counter reset "30".
			// preValidate bounds both indexes to 0..6, so counterTransfer never hits its null case
			// here.
			String str = "{"+
			"\"AccountLockoutThreshold\": "+threshold+",\r\n"+
			"\"AccountLockoutDuration\": "+counterTransfer(duration)+","+"\r\n"+
			"\"AccountLockoutCounterResetAfter\": "+counterTransfer(counter)+
			"}";

			int code = baClient.send_https_patch( uri,str );
			if ( code >= 200 && code <=210 ) {
				//operation success
				MOut.getForCommand(this).println("Done");
				statusCode = 0;
			} else {
				printFailMessage( code, baClient.getResponseString() );
				statusCode = 149;
			}
		}

	}

	public void printUsage() {
		MOut.getForCommand(this).println("Usage: redfish accountService lockoutSetting [<threshold> <resetCounter> <duration>]");
		MOut.getForCommand(this).println("       Allowable Threshold: 0,1,2,3,4,5");
		MOut.getForCommand(this).println("       Duration and resetCounter index");
		MOut.getForCommand(this).println("       0: Never");
		MOut.getForCommand(this).println("       1: 10s");
		MOut.getForCommand(this).println("       2: 30s");
		MOut.getForCommand(this).println("       3: 1m");
		MOut.getForCommand(this).println("       4: 5m");
		MOut.getForCommand(this).println("       5: 10m");
		MOut.getForCommand(this).println("       6: 30m");
	}
	/**
	 * tranfer the index of duration to number of seconds
	 * @param n index of duration
	 * @return number of seconds, or null for an unknown index
	 */

	public String counterTransfer(int n){
		// Same table as AccountLockoutSettingHelper.getCounterInSeconds, except an unknown index
		// yields null here instead of "0".
		switch (n) {
		case 0:
			return "0";
		case 1:
			return "10";
		case 2:
			return "30";
		case 3:
			return "60";
		case 4:
			return "300";
		case 5:
			return "600";
		case 6:
			return "1800";
		default:
			return null;
		}	
	}
}
