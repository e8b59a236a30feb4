/*
 * Reads a 4-byte field using type 1, opcode 0x05 and argument 0xA2, and reports only the first
 * byte as two lowercase hex digits.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.OnHandleStringEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.nio.ByteBuffer;
import java.util.Vector;

import org.apache.commons.codec.binary.Hex;

public class HGX2BaseboardID  extends SMBPBIInfoCommand{
	
	private final byte opCode = 0x05;
	private final byte argument1 = (byte) 0xA2;
	private final int length =4;
	private final OnHandleStringEventListenser listener = new OnHandleStringEventListenser() {
		
		@Override
		public String onResultPostHandleEvent(byte[] data) {
			// Only data[0] is copied, so bytes {0x2A,0x11,0x22,0x33} give "2a" and the other three
			// bytes are ignored.
			ByteBuffer buddy = ByteBuffer.allocate(1);
			buddy.put(data[0]);
			return Hex.encodeHexString(buddy.array());
		}
	};
	
	public HGX2BaseboardID(SMBPBIInfoReceiver receiver) {
		this.receiver = receiver;
	}
	
	public boolean execute(Vector<String> outputBuffer) {
		
		// Uses type 1 here, where the GPU commands use type 0.
		return (receiver.setType(1) && receiver.setOPCode((byte) opCode) && receiver.setArgument1((byte) argument1)
				&& receiver.getData(outputBuffer, length, listener));
	}
}
