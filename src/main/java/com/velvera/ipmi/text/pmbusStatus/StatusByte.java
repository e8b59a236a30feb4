/*
 * Decodes the 0x78 status register: each bit index 0 to 7 maps to a condition name, and bits 3, 4
 * and 5 also count as a simple "Fault".
 */
package com.velvera.ipmi.text.pmbusStatus;

/**
 * Status Byte.
 * Code 78h . 1 byte
 */
public class StatusByte extends Status {
	public static final byte STATUS_CODE = (byte) 0x78;
	public static final String STATUS_MSG_TITTLE = "Status Byte";

	@Override
	public String getStatusMsgTittle() {
		return STATUS_MSG_TITTLE;
	}

	/**
	 * The index is the bit position from toStatusBinArr, 0 being the lowest; StatusManager follows
	 * bit 1 to the CML register and bit 2 to the temperature register.
	 */
	public String getStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 0:
			description = "NONE OF THE ABOVE";
			break;
		case 1:
			description = "CML";
			break;
		case 2:
			description = "TEMPERATURE";
			break;
		case 3:
			description = "VIN_UV_FAULT";
			break;
		case 4:
			description = "IOUT_OC_FAULT";
			break;
		case 5:
			description = "VOUT_OV_FAULT";
			break;
		case 6:
			description = "OFF";
			break;
		case 7:
			description = "BUSY";
			break;
		}
		return description;
	}

	public String getSimpleStatusDesc(int index) {
		String description = null;
		switch (index) {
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
