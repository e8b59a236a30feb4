/*
 * Reads 4 bytes using type 0, opcode 0x04 and argument 0x00, and renders them as a milliwatt count
 * rounded to hundreds, or as "Unknown" when all bytes are zero.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.OnHandleStringEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class GPUGetPower extends SMBPBIInfoCommand{
	
	private final byte opCode=0x04;
	private final byte argument1=0x00;
	private final int length =4;
	
	private final OnHandleStringEventListenser listener = new OnHandleStringEventListenser() {
		@Override
		public String onResultPostHandleEvent(byte[] data) {
			// When all four bytes are zero, the result is "Unknown" instead of "0 mW".
			if (data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 0)
				return "Unknown";
			// little-endian, lower bytes taken unsigned
			int value = ((data[0] & 0xFF) + ((data[1] & 0xFF) << 8) + ((data[2] & 0xFF) << 16) + (data[3] << 24));
			
			// Removing the remainder truncates toward zero: bytes 0x39,0x30,0,0 give 12345, which
			// prints as "12300 mW".
			return Integer.toString(value - (value % 100)) + " mW";
		}		
	};
	
	public GPUGetPower(SMBPBIInfoReceiver receiver) {
		this.receiver = receiver;
	}
	
	public boolean execute(Vector<String> outputBuffer) {
		
		return receiver.setType(0) && receiver.setOPCode((byte) opCode) && receiver.setArgument1((byte) argument1)
				&& receiver.getData(outputBuffer, length, listener);
	}
}
