package com.velvera.ipmi.text;

/**
 * Exit codes that commands leave in statusCode.
 */
public class IPMIExitCode {
	public static final int NoError = 0;
	public static final int ParameterError = 147;
	public static final int CommandExecuteFailed = 149;
	public static final int NotSupportedModel = 153;
}
