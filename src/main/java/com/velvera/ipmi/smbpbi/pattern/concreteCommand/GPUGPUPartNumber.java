/*
 * Reads a 24-byte field using type 0, opcode 0x04 for the argument and opcode 0x05, passing a null
 * listener.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class GPUGPUPartNumber extends SMBPBIInfoCommand{
	
	private final byte opCode=0x05;
	private final byte argument1=0x04;
	private final int length =24;

	public GPUGPUPartNumber(SMBPBIInfoReceiver receiver) {
		this.receiver = receiver;
	}
	
	public boolean execute(Vector<String> outputBuffer) {
		
		// The setters run in order and stop at the first one that returns false.
		return (receiver.setType(0) && receiver.setOPCode((byte) opCode) && receiver.setArgument1((byte) argument1)
				&& receiver.getData(outputBuffer, length, null));
	}
}
