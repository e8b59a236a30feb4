/*
 * Reads a 24-byte field using type 0, opcode 0x05 and argument 0x00, with no listener, so
 * converting the raw result is left to the receiver.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class GPUBoardPartNumber extends SMBPBIInfoCommand{
	
	private final byte opCode=0x05;
	private final byte argument1=0x00;
	private final int length =24;
	
	public GPUBoardPartNumber(SMBPBIInfoReceiver receiver) {
		this.receiver = receiver;
	}
	
	public boolean execute(Vector<String> outputBuffer) {
		
		// Short-circuit: getData runs only if every setter returned true.
		return (receiver.setType(0) && receiver.setOPCode((byte) opCode) && receiver.setArgument1((byte) argument1)
				&& receiver.getData(outputBuffer, length, null));
	}
}
