/*
 * Names the bits of the 0x79 register, whose set bits StatusManager uses to pick further registers
 * to decode.
 */
package com.velvera.ipmi.text.pmbusStatus;

/**
 * Status Word.
 * Code 79h
 */
public class StatusWord extends Status {
	public static final byte STATUS_CODE = 0x79;
	public static final String STATUS_MSG_TITTLE = "Status Word";

	@Override
	public String getStatusMsgTittle() {
		return STATUS_MSG_TITTLE;
	}

	public String getStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 0:
			description = "UNKNOWN";
			break;
		case 1:
			description = "OTHER";
			break;
		case 2:
			description = "FANS";
			break;
		case 3:
			description = "POWER_OFF";
			break;
		case 4:
			description = "MFR_SPECIFIC";
			break;
		case 5:
			description = "INPUT";
			break;
		case 6:
			description = "IOUT/POUT";
			break;
		case 7:
			description = "VOUT";
			break;
		}
		return description;
	}

	/**
	 * Always null, so the simple report never gets a Status Word entry; its set bits still drive
	 * the detail lookups in StatusManager.
	 */
	public String getSimpleStatusDesc(int index) {
		return null;
	}

	@Override
	public byte getStatusCode() {
		return STATUS_CODE;
	}
}
