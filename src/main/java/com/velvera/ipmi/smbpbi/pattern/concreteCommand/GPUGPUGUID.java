/*
 * Reads a 16-byte field using type 0, opcode 0x05 and argument 0x0D, and formats it as a prefixed
 * hex string split into dash-separated groups.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.OnHandleStringEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

import org.apache.commons.codec.binary.Hex;

public class GPUGPUGUID extends SMBPBIInfoCommand{
	
	private final byte opCode=0x05;
	private final byte argument1=0x0D;
	private final int length =16;
	private final OnHandleStringEventListenser listener = new OnHandleStringEventListenser() {

		@Override
		public String onResultPostHandleEvent(byte[] data) {
			// 16 bytes give 32 hex digits; after the 4-character prefix, the inserts at 12, 17, 22
			// and 27 each count the dashes already added, which splits the digits 8-4-4-4-12 into
			// a 40-character result.
			StringBuffer base = new StringBuffer(Hex.encodeHexString(data));
			base.insert(0, "GPU-");
			base.insert(12, "-");
			base.insert(17, "-");
			base.insert(22, "-");
			base.insert(27, "-");
			return base.toString();
		}
	};

	public GPUGPUGUID(SMBPBIInfoReceiver receiver) {
		this.receiver = receiver;
	}
	
	public boolean execute(Vector<String> outputBuffer) {
		
		return (receiver.setType(0) && receiver.setOPCode((byte) opCode) && receiver.setArgument1((byte) argument1)
				&& receiver.getData(outputBuffer, length, listener));
	}
}
