/*
 * Holds the text labels for message severity (information, warning, error) and for message
 * category as public static final String constants, with no methods or state.
 */
package com.jalnefen.smcipmitool.util;

/********** IPMI Message **********/
public class IPMIConstMessage {
	public final static String MSG_TYPE_INFO  = "information";
	public final static String MSG_TYPE_WARNING = "warning";
	public final static String MSG_TYPE_ERROR = "error";
	
	public final static String MSG_TYPE_VOL  = "Voltage";
	public final static String MSG_TYPE_TEMP  = "Temperature";
	public final static String MSG_TYPE_MEL  = "";
	public final static String MSG_TYPE_SENSOR  = "Sensor";
	public final static String MSG_TYPE_ACPI  = "";
	public final static String MSG_TYPE_FAN  = "";
	public static final String MSG_TYPE_SEL = "";
	public static final String MSG_TYPE_OTHER = "Other";
}
