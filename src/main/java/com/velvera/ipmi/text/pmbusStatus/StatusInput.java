/*
 * Names the bits of the 0x7C register, consulted when Status Word bit 5 is set; its title "Status
 * INPUT" is the key under which StatusManager stores its decoded map.
 */
package com.velvera.ipmi.text.pmbusStatus;

public class StatusInput extends Status {
	public static final byte STATUS_CODE = (byte) 0x7C;
	public static final String STATUS_MSG_TITTLE = "Status INPUT";

	@Override
	public String getStatusMsgTittle() {
		return STATUS_MSG_TITTLE;
	}

	public String getStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 0:
			description = "PIN_OP_WARNING";
			break;
		case 1:
			description = "IIN_OC_WARNING";
			break;
		case 2:
			description = "IIN_OC_FAULT";
			break;
		case 3:
			description = "Unit Off For Low Input Voltage";
			break;
		case 4:
			description = "VIN_UV_FAULT";
			break;
		case 5:
			description = "VIN_UV_WARNING";
			break;
		case 6:
			description = "VIN_OV_WARNING";
			break;
		case 7:
			description = "VIN_OV_FAULT";
			break;
		}
		return description;
	}

	/**
	 * Bits 2, 4 and 7 are the faults; for 0x94 (bits 2, 4 and 7) the simple map holds only
	 * {2=Fault}, since the scan stops at the lowest match.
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
