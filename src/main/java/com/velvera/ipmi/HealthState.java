/*
 * Integer codes for health and power states; getStateString turns each code into display text and
 * any other value into "Undefined".
 */
package com.velvera.ipmi;

public class HealthState {

	public static final int OK = 0;
	public static final int FAIL = 1;
	public static final int UNKNOWN = 2;
	public static final int NA = 3;
	public static final int FAIL_NA = 4;
	public static final int POWER_STATE_ON = 5;
	public static final int POWER_STATE_OFF = 6;
	public static final int POWER_STATE_UNKNOWN = 7;


	
	/**
	 * UNKNOWN and POWER_STATE_UNKNOWN map to different strings, and an unlisted value such as 9
	 * gives "Undefined".
	 */
	public static final String getStateString(int healthState){
		String ret;
		switch (healthState){
		case OK: ret = "OK"; break;
		case FAIL: ret = "Fail"; break;
		case UNKNOWN: ret = "Unkown"; break;
		case NA: ret = "N/A"; break;
		case FAIL_NA: ret = "Fail(N/A)"; break;
		case POWER_STATE_ON: ret = "ON"; break;
		case POWER_STATE_OFF: ret = "OFF"; break;
		case POWER_STATE_UNKNOWN: ret = "Unknown"; break;
		default: ret = "Undefined"; break;
		}
		return ret;
	}

}
