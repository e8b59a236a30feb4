/*
 * Holds a two-byte power state reply, one byte for the system and one for the device, and turns
 * each byte into a short label and a longer description. fromRaw is the parsing entry point, and
 * the four text getters each switch on one stored byte, falling back to "undefined" for any value
 * without a case.
 */
package com.velvera.ipmi;

public class ACPIInfo {
	private byte systemState;
	private byte deviceState;
	
	/**
	 * Only an array of exactly two bytes is accepted; any other length yields null, so callers
	 * must check the result, and a null array throws NullPointerException at the length check.
	 */
	public static ACPIInfo fromRaw(byte[] raw){
		if(raw.length!=2)
			return null;
		
		ACPIInfo acpi=new ACPIInfo();
		acpi.systemState=raw[0];
		acpi.deviceState=raw[1];
		
		return acpi;
	}
	
	public String getSystemStateInfo(){
		
		String result="";
		
		// The byte is widened to int for the switch and every case constant lies between 0x00 and
		// 0x2a, so any byte from 0x80 up, being negative, lands in default.
		switch(systemState)
		{
		case 0x00: result="S0/G0";break;
		case 0x01: result="S1";break;
		case 0x02: result="S2";break;
		case 0x03: result="S3";break;
		case 0x04: result="S4";break;
		case 0x05: result="S5/G2";break;
		case 0x06: result="S4/S5";break;
		case 0x07: result="G3";break;
		case 0x08: result="sleeping";break;
		case 0x09: result="G1 sleeping";break;
		case 0x0a: result="override";break;
		case 0x20: result="Legacy On";break;
		case 0x21: result="Legacy Off";break;
		case 0x2a: result="unknown";break;
		default:  result="undefined";break;
		}	
		return result;
	}

	/**
	 * Uses the same codes as getSystemStateInfo, so 0x05 gives "S5/G2" there and "soft off" here;
	 * keep both switches in step when adding a code.
	 */
	public String getSystemStateDescription(){
		
		String result="";
		
		switch(systemState)
		{
		case 0x00: result="working";break;
		
		case 0x01: result="hardware context maintained, typically equates to processor/chip set clocks stopped";break;

		case 0x02: result="typically equates to stopped clocks with processor/cache context lost";break;

		case 0x03: result="typically equates to \"suspend-to-RAM\"";break;

		case 0x04: result="typically equates to \"suspend-to-disk\"";break;

		case 0x05: result="soft off";break;
		
		case 0x06: result="soft off, cannot differentiate between S4 and S5";break;

		case 0x07: result="mechanical off";break;

		case 0x08: result="sleeping - cannot differentiate between S1-S3";break;

		case 0x09: result="sleeping - cannot differentiate between S1-S4";break;

		case 0x0a: result="S5 entered by override";break;

		case 0x20: result="Legacy On (indicates On for system that don't support ACPI or have ACPI capabilities disabled)";break;

		case 0x21: result="Legacy Soft-Off";break;

		case 0x2a: result="power state has not been initialized, or device lost track of power state";break;

		default:  result="undefined";break;
		}
		
		return result;
			
	}

	public String getDeviceStateInfo(){
		
		String result="";
		
		switch(deviceState)
		{
		case 0x00: result="D0";break;

		case 0x01: result="D1";break;
		
		case 0x02: result="D2";break;
		
		case 0x03: result="D3";break;
				
		case 0x2a: result="unknown";break;
		
		default:  result="undefined";break;
		}
		
		return result;
			
	}

	public String getDeviceStateDescription(){
		
		String result="";
		
		switch(deviceState)
		{
		// D0 to D3 carry no extra text, so an empty string here means a known state, unlike
		// "undefined" for an unlisted byte.
		case 0x00:  case 0x01:  case 0x02:  case 0x03: result="";break;
		
		case 0x2a: result="power state has not been initialized, or device lost track of power state";break;

		default:  result="undefined";break;			
		}
		
		return result;
			
	}

	//setter & getter
	public void setDeviceState(byte context) {
		// The setters store any byte unchecked; the text getters report unknown ones as
		// "undefined".
		this.deviceState = context;
	}

	public void setSystemState(byte systemState) {
		this.systemState = systemState;
	}

	public byte getDeviceState() {
		return deviceState;
	}

	public byte getSystemState() {
		return systemState;
	}
}
