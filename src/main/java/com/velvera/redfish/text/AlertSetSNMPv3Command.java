/*
 * Creates or updates an SNMPv3 trap subscription from eight parameters: slot, severity,
 * destination, user name, authentication protocol code, authentication key, encryption protocol
 * code and encryption key. preValidate checks every parameter except the user name in that order
 * and stops at the first failure, setting status 147 and printing usage. runCommand maps the
 * severity and both protocol codes to names through the base class, escapes the user name, and
 * PATCHes the body to the slot's subscription URI.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;

public class AlertSetSNMPv3Command extends AlertSetBaseCommand {
	public static final  String URI_SUFFIX = "EventService/Subscriptions/";
	public static final  String JSON_TEMPLATE =
			"{\"Oem\":{\"Velvera\":{\"EnableSubscription\":true,\"UserName\":\"%s\",\"Severity\":\"%s\"}},\"Protocol\":\"SNMPv3\",\"Destination\":\"%s\",\"SNMP\":{\"AuthenticationProtocol\":\"%s\",\"EncryptionProtocol\":\"%s\",\"AuthenticationKey\":\"%s\",\"EncryptionKey\":\"%s\"},\"EventTypes\":[\"Alert\"]}";
	
	@Override
	public boolean preValidate() {
		
		if ( super.parameters == null || 8 != super.parameters.length) {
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

		// The protocol code must parse and lie in 0 to 1. A failed parse leaves num null, which
		// the range check treats as invalid, and the exception text is printed only when the debug
		// level is nonzero.
		Integer num = null;
		
		try { 
			num = Integer.valueOf(super.parameters[4]); 
		} catch (NumberFormatException e1) {
			if ( GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL != 0 ) {
				MOut.G(this).println(e1.getMessage());
			}
			num = null;
		}
		
		if ( num == null || num < 0 || 1 < num ) {
			statusCode = 147;
			MOut.G(this).println("It is an invalid authentication protocol.");
			usage();
			return false;
		}
			
		if (!isValidKey(super.parameters[5])) {
			statusCode = 147;
			MOut.G(this).println("It is an invalid authentication key.");
			usage();
			return false; 			
		}
		
		// Resetting num is required; without it, a failed parse of parameters[6] would keep the
		// authentication code from parameters[4] and pass the range check.
		num = null;
		try { 
			num = Integer.valueOf(super.parameters[6]); 
		} catch (NumberFormatException e2) {
			if ( GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL != 0 ) {
				MOut.G(this).println(e2.getMessage());
			}			
		}
		
		if ( num == null || num < 0 || 1 < num ) {
			statusCode = 147;
			MOut.G(this).println("It is an invalid encryption protocol.");
			usage();
			return false;
		}
		
		if (!isValidKey(super.parameters[7])) {
			statusCode = 147;
			MOut.G(this).println("It is an invalid encryption key.");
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
		
	    // Argument order follows the template, not the parameter order: user name, severity name,
	    // destination, the two protocol names, then the two keys; for example, codes "1" and "0"
	    // give HMAC_SHA96 and CBC_DES.
	    json = String.format (	JSON_TEMPLATE, 
	    		jsonEscape(super.parameters[3]), 
	    		getSeverity(super.parameters[1]), 
	    		super.parameters[2], 
	    		getAuthenticationProtocolString(super.parameters[4]),
	    		getPrivacyProtocolString(super.parameters[6]),
	    		super.parameters[5], 
	    		super.parameters[7]);
		
		// The slot is normalized by Integer.valueOf, so "+5" ends the path in Subscriptions/5.
		String uriString = "https://" + 
				   			RedfishHttpUtils.getUrlIP(config.getIp()) + 
				   			"/redfish/v1/" +
				   			URI_SUFFIX + Integer.valueOf(super.parameters[0]);
		
		
		
		runPatchCommand(uriString, json);
	}
	
	
	/**
	 * The protocol labels come from SNMPBaseCommand constants, and the 0 and 1 codes listed here
	 * must match getAuthenticationProtocolString and getPrivacyProtocolString.
	 */
	private void usage() {
		MOut.G(this).println("Usage: redfish eventService alert setSNMPv3 <number> <severity> <destination> <username> ");
		MOut.G(this).println("       <authenticationProtocol> <authenticationKey> <encryptionProtocol> <encryptionKey>");
		MOut.G(this).println("Severity: ");
		MOut.G(this).println(" Information : 0");
		MOut.G(this).println(" Warning     : 1");
		MOut.G(this).println(" Critical    : 2");
		MOut.G(this).println("Destination: ");
		MOut.G(this).println(" IPv4/IPv6 format");
		MOut.G(this).println("AuthenticationProtocol: ");
		MOut.G(this).println(" " + SNMPBaseCommand.SNMP_AUTH_PROTOCOL_ABBR_MD5 + "   : 0");
		MOut.G(this).println(" " + SNMPBaseCommand.SNMP_AUTH_PROTOCOL_ABBR_SHA + " : 1");
		MOut.G(this).println("EncryptionKeyProtocol: ");
		MOut.G(this).println(" " + SNMPBaseCommand.SNMP_PRIV_PROTOCOL_ABBR_DES + "    : 0");
		MOut.G(this).println(" " + SNMPBaseCommand.SNMP_PRIV_PROTOCOL_ABBR_AES + " : 1");
		MOut.G(this).println("AuthenticationKey/EncryptionKey: ");
		MOut.G(this).println(" Need lowercase, uppercase and numbers. Should be in the range of 8-64 characters.");
	}
}
