/*
 * Names the bits of the 0x82 register for fans 3 and 4; bits 0 and 1 have no name, so set bits
 * there never appear in either map.
 */
package com.velvera.ipmi.text.pmbusStatus;

public class StatusFan34 extends Status {
	public static final byte STATUS_CODE = (byte) 0x82;
	public static final String STATUS_MSG_TITTLE = "Status FAN_3_4";

	@Override
	public String getStatusMsgTittle() {
		return STATUS_MSG_TITTLE;
	}

	public String getStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 2:
			description = "Fan 4 Speed Override";
			break;
		case 3:
			description = "Fan 3 Speed Override";
			break;
		case 4:
			description = "Fan 4 Warning";
			break;
		case 5:
			description = "Fan 3 Warning";
			break;
		case 6:
			description = "Fan 4 Fault";
			break;
		case 7:
			description = "Fan 3 Fault";
			break;
		}
		return description;
	}

	/**
	 * Only the two fault bits, 6 and 7, give a simple entry; StatusManager looks this register up
	 * next to FAN_1_2 when Status Word bit 2 is set.
	 */
	public String getSimpleStatusDesc(int index) {
		String description = null;
		switch (index) {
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
