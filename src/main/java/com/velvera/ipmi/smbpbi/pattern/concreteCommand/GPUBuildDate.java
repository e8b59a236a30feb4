/*
 * Reads a 4-byte field using type 0, opcode 0x05 and argument 0x07, and renders it as hex with the
 * byte order reversed.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.OnHandleStringEventListenser;
import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.nio.ByteBuffer;
import java.util.Vector;

import org.apache.commons.codec.binary.Hex;

public class GPUBuildDate extends SMBPBIInfoCommand{
	
	private final byte opCode=0x05;
	private final byte argument1=0x07;
	private final int length =4;
	/**
	 * Copies bytes last to first into a buffer of the same size before hex encoding, so
	 * {0x01,0x02,0x03,0x04} yields "04030201" in lowercase hex.
	 */
	private final OnHandleStringEventListenser listener = new OnHandleStringEventListenser() {
		@Override
		public String onResultPostHandleEvent(byte[] data) {
			ByteBuffer buddy = ByteBuffer.allocate(data.length);
			for (int i = data.length - 1 ; 0 <= i  ; i--) {// change order
				buddy.put(data[i]);
			}
			return Hex.encodeHexString(buddy.array());
		}
	};
	
	public GPUBuildDate(SMBPBIInfoReceiver receiver) {
		this.receiver = receiver;
	}
	

	/**
	 * Each setter must return true before getData is reached.
	 */
	public boolean execute(Vector<String> outputBuffer) {
		return receiver.setType(0) && receiver.setOPCode((byte) opCode) && receiver.setArgument1((byte) argument1)
				&& receiver.getData(outputBuffer, length, listener);
	}
}
