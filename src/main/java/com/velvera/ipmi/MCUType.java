package com.velvera.ipmi;

/**
 * Name of the MCU that the update status byte (20h, 04h, 40h or 80h) reports.
 */
public class MCUType {

	public static String getMCUNameBytValue(byte status) {
		return "MCU " + ByteUtility.byteToHex(status) + "h";
	}
}
