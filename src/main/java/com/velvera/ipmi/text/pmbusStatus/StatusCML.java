/*
 * Names the bits of the 0x7E register, reached through bit 1 of Status Byte; bits 0, 1, 3, 4 and 5
 * are reported as simple faults, so a simple report shows only the lowest of those that is set.
 */
package com.velvera.ipmi.text.pmbusStatus;

public class StatusCML extends Status {
	public static final byte STATUS_CODE = (byte) 0x7E;
	public static final String STATUS_MSG_TITTLE = "Status CML";

	@Override
	public String getStatusMsgTittle() {
		return STATUS_MSG_TITTLE;
	}

	public String getStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 0:
			description = "Other Memory Or Logic Fault";
			break;
		case 1:
			description = "Other Communication Fault";
			break;
		case 2:
			description = "Reserved";
			break;
		case 3:
			description = "Processor Fault Detected";
			break;
		case 4:
			description = "Memory Fault Detected";
			break;
		case 5:
			description = "Packet Error Check Failed";
			break;
		case 6:
			description = "Invalid/Unsupported Data";
			break;
		case 7:
			description = "Invalid/Unsupported Command";
			break;
		}
		return description;
	}

	/**
	 * Bits 2, 6 and 7 return null here, so a byte with only those set, e.g. 0xC0, gives an empty
	 * simple map and no entry in the manager's output.
	 */
	public String getSimpleStatusDesc(int index) {
		String description = null;
		switch (index) {
		case 0:
			description = "Fault";
			break;
		case 1:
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
