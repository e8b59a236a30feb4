/*
 * Reads a 1-byte field using type 0, opcode 0x05 and argument 0x05, and maps its leading character
 * to a vendor name.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.OnHandleStringEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class GPUMemoryVendor extends SMBPBIInfoCommand{
	
	private final byte opCode=0x05;
	private final byte argument1=0x05;
	private final int length =1;
	private final OnHandleStringEventListenser listener = new OnHandleStringEventListenser() {

		@Override
		public String onResultPostHandleEvent(byte[] data) {
			// Decodes the bytes as UTF-8, and indexOf(...) == 0 tests the first character. A
			// leading "H" or "S" maps to a fixed name, while anything else, including empty data,
			// is echoed after an "Unkown Type: " prefix.
			String ret = new String(data,StandardCharsets.UTF_8);
			if (ret.indexOf("H") == 0)
				return "Hynix";
			else if (ret.indexOf("S") == 0)
				return"Samsung";
			else
				return "Unkown Type: " + ret;
		}
	};
	
	public GPUMemoryVendor(SMBPBIInfoReceiver receiver) {
		this.receiver = receiver;
	}
	
	public boolean execute(Vector<String> outputBuffer) {
		
		return (receiver.setType(0) && receiver.setOPCode((byte) opCode) && receiver.setArgument1((byte) argument1)
				&& receiver.getData(outputBuffer, length, listener));
	}
}
