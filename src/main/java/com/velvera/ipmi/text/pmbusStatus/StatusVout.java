/*
 * Names all eight bits of the 0x7A register, decoded for Status Word bit 7, of which bits 2, 4 and
 * 7 are simple faults.
 */
package com.velvera.ipmi.text.pmbusStatus;

public class StatusVout extends Status {
	public static final byte STATUS_CODE = (byte) 0x7A;
	public static final String STATUS_MSG_TITTLE = "Status VOUT";

	@Override
	public String getStatusMsgTittle() {
		return STATUS_MSG_TITTLE;
	}

	public String getStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 0:
			description = "VOUT Tracking Error";
			break;
		case 1:
			description = "TOFF_MAX_WARNING";
			break;
		case 2:
			description = "TON_MAX_FAULT";
			break;
		case 3:
			description = "VOUT_MAX Warning";
			break;
		case 4:
			description = "VOUT_UV_FAULT";
			break;
		case 5:
			description = "VOUT_UV_WARNING";
			break;
		case 6:
			description = "VOUT_OV_WARNING";
			break;
		case 7:
			description = "VOUT_OV_FAULT";
			break;
		}
		return description;
	}

	/**
	 * For 0x50 (bits 4 and 6) the full map has VOUT_UV_FAULT and VOUT_OV_WARNING, while the simple
	 * map keeps only {4=Fault}.
	 */
	public String getSimpleStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 2:
			description = "Fault";
			break;
		case 4:
			description = "Fault";
			break;
		case 7:
			description = "Fault";
			break;
		}
		return description;
	}

	@Override
	public byte getStatusCode() {
		return STATUS_CODE;
	}
}
