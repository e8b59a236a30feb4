/*
 * Gives the 0x80 register a code and title but no bit names, so both description maps are empty
 * whatever byte it holds.
 */
package com.velvera.ipmi.text.pmbusStatus;

public class StatusMFR extends Status {
	public static final byte STATUS_CODE = (byte) 0x80;
	public static final String STATUS_MSG_TITTLE = "Status MFR";

	@Override
	public String getStatusMsgTittle() {
		return STATUS_MSG_TITTLE;
	}

	public String getStatusDesc(int index) {
		return null;
	}

	public String getSimpleStatusDesc(int index) {
		return null;
	}

	@Override
	public byte getStatusCode() {
		return STATUS_CODE;
	}
}
