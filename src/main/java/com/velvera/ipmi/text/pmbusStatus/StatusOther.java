/*
 * Names bits 1 to 5 of the 0x7F register, each also a simple fault; bits 0, 6 and 7 have no name
 * and are never reported.
 */
package com.velvera.ipmi.text.pmbusStatus;

public class StatusOther extends Status {
	public static final byte STATUS_CODE = (byte) 0x7F;
	public static final String STATUS_MSG_TITTLE = "Status Other";

	@Override
	public String getStatusMsgTittle() {
		return STATUS_MSG_TITTLE;
	}

	/**
	 * StatusManager looks this class up under STATUS_OTHER when Status Word bit 1 is set, but only
	 * uses it if that key is present in its instance map.
	 */
	public String getStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 1:
			description = "Output OR-ing Device Fault";
			break;
		case 2:
			description = "Input B OR-ing Device Fault";
			break;
		case 3:
			description = "Input A OR-ing Device Fault";
			break;
		case 4:
			description = "Input B Fuse/Breaker Fault";
			break;
		case 5:
			description = "Input A Fuse/Breaker Fault";
			break;
		}
		return description;
	}

	public String getSimpleStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 1:
			description = "Fault";
			break;
		case 2:
			description = "Fault";
			break;
		case 3:
			description = "Fault";
			break;
		case 4:
			description = "Fault";
			break;
		case 5:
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
