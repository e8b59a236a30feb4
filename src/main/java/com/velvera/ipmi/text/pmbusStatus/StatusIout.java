/*
 * Names the bits of the 0x7B register, decoded as the detail for Status Word bit 6, covering
 * output current and power conditions.
 */
package com.velvera.ipmi.text.pmbusStatus;

public class StatusIout extends Status {
	public static final byte STATUS_CODE = (byte) 0x7B;
	public static final String STATUS_MSG_TITTLE = "Status IOUT";

	@Override
	public String getStatusMsgTittle() {
		return STATUS_MSG_TITTLE;
	}

	public String getStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 0:
			description = "POUT_OP_WARNING";
			break;
		case 1:
			description = "POUT_OP_FAULT";
			break;
		case 2:
			description = "In Power Limiting Mode";
			break;
		case 3:
			description = "Current Share Fault";
			break;
		case 4:
			description = "IOUT_UC_FAULT";
			break;
		case 5:
			description = "IOUT_OC_WARNING";
			break;
		case 6:
			description = "IOUT_OC_LV_FAULT";
			break;
		case 7:
			description = "IOUT_OC_FAULT";
			break;
		}
		return description;
	}

	/**
	 * Bits 1, 3, 4, 6 and 7 count as faults; with 0xA0 (bits 5 and 7) the warning at bit 5 is
	 * skipped and the simple map is {7=Fault}.
	 */
	public String getSimpleStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 1:
			description = "Fault";
			break;
		case 3:
			description = "Fault";
			break;
		case 4:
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
