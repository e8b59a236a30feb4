/*
 * Names the bits of the 0x81 register, which StatusManager decodes when bit 2 of Status Word is
 * set; only bits 1, 6 and 7 count as simple faults.
 */
package com.velvera.ipmi.text.pmbusStatus;

public class StatusFan12 extends Status {
	public static final byte STATUS_CODE = (byte) 0x81;
	public static final String STATUS_MSG_TITTLE = "Status FAN_1_2";

	@Override
	public String getStatusMsgTittle() {
		return STATUS_MSG_TITTLE;
	}

	public String getStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 0:
			description = "Air Flow Warning";
			break;
		case 1:
			description = "Air Flow Fault";
			break;
		case 2:
			description = "Fan 2 Speed Override";
			break;
		case 3:
			description = "Fan 1 Speed Override";
			break;
		case 4:
			description = "Fan 2 Warning";
			break;
		case 5:
			description = "Fan 1 Warning";
			break;
		case 6:
			description = "Fan 2 Fault";
			break;
		case 7:
			description = "Fan 1 Fault";
			break;
		}
		return description;
	}

	/**
	 * Warnings and speed overrides return null, so for 0x34 (bits 2, 4 and 5) the simple map is
	 * empty while the full map has three entries.
	 */
	public String getSimpleStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 1:
			description = "Fault";
			break;
		case 6:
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
