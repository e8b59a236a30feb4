/*
 * Provides the parameter checks and value mappings shared by the alert subscription commands, plus
 * the PATCH step that sends their JSON to the device. Each subclass validates its parameters in
 * preValidate with these predicates. In runCommand it calls isSupported, maps severity and
 * protocol codes to names, escapes free text with jsonEscape, and passes the URI and body to
 * runPatchCommand, which turns the HTTP return code into the inherited statusCode.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishCommand;

import java.util.regex.Pattern;

public abstract class AlertSetBaseCommand extends RedfishCommand {
	public static final String AUTH_PROTOCOL_MD5  = "HMAC_MD5";
	public static final String AUTH_PROTOCOL_SHA96  = "HMAC_SHA96";
	
	public static final String PRIV_PROTOCOL_DES = "CBC_DES";
	public static final String PRIV_PROTOCOL_AES = "CFB128_AES128";
	
	/**
	 * Returns false only when isBeforeX12 reports true for the system GUID looked up by the
	 * configured IP.
	 */
	public static boolean isSupported(IPMIInterfaceConfig config) {
		boolean supported = true;
		if (IPMIMessagingCommand.isBeforeX12(IPMIMessagingCommand.getSystemGUIDByIP(config.getIp()))) supported = false;
		
		return supported;
	}
	
	/**
	 * Accepts whatever Integer.valueOf parses, so a leading sign passes, but text with spaces or a
	 * value beyond the int range throws NumberFormatException and gives false.
	 */
	protected boolean isValidInteger(String integer) {
		
		boolean valid = true;
		try {
			Integer.valueOf(integer);
			
		} catch (NumberFormatException e) {
			valid = false;
		}
		return valid;
	}
	
	/**
	 * Accepts integers 1 to 16 inclusive: "16" passes, while "0", "17" and non-numeric text fail.
	 */
	protected boolean isValidNumber(String number) {
		boolean valid = true;
		
		int val;
		try {
			val = Integer.valueOf(number);
			if (val <= 0 || 16 < val) valid = false;
		} catch (NumberFormatException e) {
			valid = false;			
		}
		
		return valid;
	}
	
	// 8-64 characters with at least one digit, one uppercase and one lowercase letter
	protected boolean isValidKey(String key) {
		boolean valid = true;
		
		// Each stream pass scans the whole key for one character class, so "Abcdefg1" passes and
		// "abcdefgh" fails.
		if ( key.length()<8 || 64 < key.length() ||
			 !key.chars().filter(num -> 48<=num && num <=57).findAny().isPresent() ||
			 !key.chars().filter(num -> 65<=num && num <=90).findAny().isPresent() ||
			 !key.chars().filter(num -> 97<=num && num <=122).findAny().isPresent() ) {
			valid = false;
		}
		
		return valid;
	}
	
	protected boolean isValidIPv4(String ipAddress) 
	{
	    String IPV4_REGEX = "^(([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])$";
	    
	    Pattern pattern;
	    
	    pattern = Pattern.compile(IPV4_REGEX);
	    if (pattern.matcher(ipAddress).matches()) return true;
	    
	    return false;
	}
	
	/**
	 * Tries IPv4, then full eight-group IPv6, then the :: compressed form, then the hybrid form,
	 * and returns true at the first match.
	 */
	protected boolean isValidIP(String ipAddress) {
		boolean valid = false;
		
	    String IPv6_STD_REGEX = "^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$";
	    String IPv6_COMPRESSION_REGEX = "^((?:[0-9a-fA-F]{1,4}(:[0-9a-fA-F]{1,4})*)?)::((?:([0-9a-fA-F]{1,4}:)*[0-9a-fA-F]{1,4})?)$";
	    String IPv6_HYBRID_REGEX = "^(::(?:[0-9a-fA-F]{1,4})(?::[0-9a-fA-F]{1,4}){5})|((?:[0-9a-fA-F]{1,4})(?::[0-9a-fA-F]{1,4}){5}::)$";
	    
	    Pattern pattern;
	    
	    if (isValidIPv4(ipAddress))	return true;
	    
	    pattern = Pattern.compile(IPv6_STD_REGEX);
	    if (pattern.matcher(ipAddress).matches()) return true;
	    
	    pattern = Pattern.compile(IPv6_COMPRESSION_REGEX);
	    if (pattern.matcher(ipAddress).matches()) return true;
	    
	    pattern = Pattern.compile(IPv6_HYBRID_REGEX);
	    if (pattern.matcher(ipAddress).matches()) return true;
	    
		return valid;
	}
	
	
	protected boolean isValidURL(String url) {
		boolean valid = true;
		
		String[] tokens = url.split(":");
		if ( tokens == null || 3 > tokens.length ) {
			valid = false;
			
		} else {
			if ( 0 < tokens.length && !isValidInteger(tokens[tokens.length-1]) )  valid = false;
			else if (!(url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https"))) valid = false;
		
		}
		
		return valid;		
	}

	
	protected boolean isValidSeverity(String severity) {
		
		boolean valid = true;
		if (!severity.equals("0") && !severity.equals("1") && !severity.equals("2")) valid = false;
		return valid;
	}
	
	
	protected boolean isValidEMail(String email) {
		return email.contains("@");		
	}
	
	
	/**
	 * Turns a code already accepted by isValidSeverity into its name; any other string gives null.
	 */
	protected String getSeverity(String number) {
		if (number.equals("0")) return "Information";
		if (number.equals("1")) return "Warning";
		if (number.equals("2")) return "Critical";
		return null;
	}
	
	// Escapes a value for use inside a JSON string literal
	protected static String jsonEscape(String value) {
		return new String(JsonStringEncoder.getInstance().quoteAsString(value));
	}
	
	/**
	 * "0" maps to the MD5 name and "1" to the SHA96 name; other numbers and unparsable text leave
	 * the result null.
	 */
	protected String getAuthenticationProtocolString(String auth) {
		String str = null;
		Integer num = null;
		
		try { 
			num = Integer.valueOf(auth); 
		} catch (NumberFormatException e) {
			
		}
		
		if (num != null) 
		{
			if (num == 0) str = AUTH_PROTOCOL_MD5;
			else if (num == 1) str = AUTH_PROTOCOL_SHA96;
		} 
		return str;
	}
	
	
	/**
	 * Uses the same scheme: "0" gives the DES name, "1" gives the AES name, and anything else
	 * gives null.
	 */
	protected String getPrivacyProtocolString(String priv) {
		String str = null;
		Integer num = null;
		
		try { 
			num = Integer.valueOf(priv); 
		} catch (NumberFormatException e) {
			
		}
		
		if (num != null) 
		{
			if (num == 0) str = PRIV_PROTOCOL_DES; 
			else if (num == 1) str = PRIV_PROTOCOL_AES; 
		} 		
		return str;
	}
	
	
	/**
	 * 200 prints Done and sets status 0, 404 sets 153, and any other code sets 149 and prints the
	 * failure with the response text.
	 */
	protected void runPatchCommand(String uri, String json) throws Exception
	{
		BasicAuthClient client = new BasicAuthClient(config);
		
		int returnCode = client.send_https_patch(uri, json);
		
		if (returnCode == 200) {
			super.statusCode = 0;
			MOut.G(this).println("Done");
		}
		else if (returnCode == 404) {
			MOut.G(this).println("404 not found");
			super.statusCode = 153;
		}
		else {
			super.statusCode = 149;
			printFailMessage(returnCode, client.getResponseString());
		}
	}
}
