/*
 * Keeps the app's shared string keys, preference names, file names and numeric limits as public
 * static final fields, with no methods or state. Because these fields are set from literals, they
 * are compile-time constants. The compiler copies each value into every class that uses it, so a
 * changed value reaches that class only after it is recompiled.
 */
package com.jalnefen.smcipmitool.util;

public class IPMIConst {
	/**
	 * These flags are the constant false, so code guarded by if (DEBUG_TAG) or if (TRIAL_TAG) is
	 * treated by javac as conditional compilation.
	 */
	public final static boolean DEBUG_TAG = false;
	public final static boolean TRIAL_TAG = false;
	
	public final static String ALIAS_TAG = "alias";
	public final static String REFRESH_DNS_TAG = "refreshIPByDNS";
	public final static String NAME_TAG = "name";
	public final static String IP_TAG = "";
	/**
	 * PW_TAG, PW_INTENT and PASSWORD_PREF share the text "password", USER_TAG and USER_INTENT
	 * share "user", and KEY_TAG and KEY_ATTR share "key", so each group matches as the same key;
	 * editing one value splits its group.
	 */
	public final static String PW_TAG = "password";
	public final static String USER_TAG = "user";
	public final static String PORT_TAG = "port";
	public final static String IPMI_TAG  = "";
	public final static String BMCGROUP_TAG = "";
	public final static String BMC_TAG  = "";
	public final static String RAKP_TAG = "rakp";
	public final static String DEVICE_TAG = "device";
	public final static String GROUP_TAG = "group";
	
	public final static String CONFIG_FILE = "group.xml";
	public final static String BACKUP_DIR = "ExampleVendor";
	public final static String BACKUP_EXT = "";
	public final static String BACKUP_REPORT_EXT = "";
	public final static String LOG_TAG  = "";
	public final static String PW_KEY  = "PWPref";
	public final static String USER_KEY  = "UserPref";
	public final static String QUALITY_PREF  = "QualityPref";
			
	public final static String KEY_TAG  = "key";
	public final static String KVM_PORT_INTENT  = "";
	public final static String QUALITY_INTENT  = "image quality";
	public final static String RAKP_INTENT  = "is rakp";
	public final static String USER_INTENT  = "user";
	public final static String IP_INTENT  = "";
	public final static String PW_INTENT  = "password";
	
	public final static String IPMI_FUNCTION="IPMIFunction";
	public final static String IPMI_FUNCTION_IMAGE="IPMIFunctionImage";
	public final static String IPMI_FUNCTION_TITLE="IPMIFunctionTitle";
	public final static String SESSION_PREF_NAME = "session_pref";
	public final static String IPMI_PREF_GROUP_NAME = "";
	public final static String PASSCODE_PREF_NAME = "passcode_pref";
	public final static String FIRST_HINT = "Hint";
	
	public final static String AES_KEY="AES_KEY_16_BYTES";
	public final static int MAX_SEARCH_DEVICE = 1024;
	
	public final static String BACKUP_PASSWORD = "";
	public final static String SHARED_DIR = "shared_prefs";
	/**
	 * The value is this code's package name followed by _preferences.xml, Android's default
	 * preferences file name inside shared_prefs, so it must be edited by hand if the package
	 * changes.
	 */
	public final static String SHARED_FILE = "com.jalnefen.smcipmitool_preferences.xml";
	public final static String GROUP_NAME_INTENT = "group name";
	public final static String PORT_INTENT = "rmcp plus port";
	/**
	 * The port is kept as text, so a numeric use needs a parse; for example,
	 * Integer.parseInt("623") gives 623.
	 */
	public final static String RMCP_PORT = "623";
	public final static int SEL_DAYS = 3;
	public final static int AUTH_SETTING = 1;

	public final static String ENABLE_PREF = "enable passcode";
	public final static String REMOVE_PASSCODE = "remove passcode";
	public final static String NEW_PASSCODE = "new passcode";
	public final static String UNLOCK_PASSCODE = "unlock passcode";
	public final static String PASSWORD_PREF = "password";
	public final static String BMC_ADDED = "bmc added";
	public final static String PASSCODE_ACTION_INTENT = "passcode action";
	
	public final static String START_IP_PREF = "StartIpPref";
	public final static String END_IP_PREF = "EndIpPref";
	
	/**
	 * AUTH_SETTING is also 1, so an int alone can't tell it from START_IP_PREF_MODE.
	 */
	public final static int START_IP_PREF_MODE = 1;
	public final static int END_IP_PREF_MODE = 2;

	public final static String KEY_ATTR = "key";

}
