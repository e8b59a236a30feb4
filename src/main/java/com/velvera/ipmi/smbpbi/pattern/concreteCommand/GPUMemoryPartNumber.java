/*
 * Reads a 20-byte field using type 0, opcode 0x05 and argument 0x06, with no listener.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class GPUMemoryPartNumber extends SMBPBIInfoCommand{
	
	private final byte opCode=0x05;
	private final byte argument1=0x06;
	private final int length =20;
	
	public GPUMemoryPartNumber(SMBPBIInfoReceiver receiver) {
		this.receiver = receiver;
	}
	
	public boolean execute(Vector<String> outputBuffer) {
		
		// The result is true only when every setter and getData return true.
		return (receiver.setType(0) && receiver.setOPCode((byte) opCode) && receiver.setArgument1((byte) argument1)
				&& receiver.getData(outputBuffer, length, null));
	}
}
