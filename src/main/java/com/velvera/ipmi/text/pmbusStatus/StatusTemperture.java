/*
 * Names the upper four bits of the 0x7D register, which StatusManager decodes when Status Byte bit
 * 2 is set; the lower four bits are never reported.
 */
package com.velvera.ipmi.text.pmbusStatus;

public class StatusTemperture extends Status {
	public static final byte STATUS_CODE = (byte) 0x7D;
	public static final String STATUS_MSG_TITTLE = "Status Temperture";

	@Override
	public String getStatusMsgTittle() {
		return STATUS_MSG_TITTLE;
	}

	public String getStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 4:
			description = "UT_FAULT";
			break;
		case 5:
			description = "UT_WARNING";
			break;
		case 6:
			description = "OT_WARNING";
			break;
		case 7:
			description = "OT_FAULT";
			break;
		}
		return description;
	}

	/**
	 * Only the two fault bits, 4 and 7, give a simple entry; the warnings at 5 and 6 do not.
	 */
	public String getSimpleStatusDesc(int index) {
		String description = null;
		switch (index) {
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
