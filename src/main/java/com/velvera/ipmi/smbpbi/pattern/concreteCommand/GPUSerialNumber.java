/*
 * Reads a 16-byte field using type 0, opcode 0x05 and argument 0x02, with no listener.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class GPUSerialNumber extends SMBPBIInfoCommand{
	
	private final byte opCode=0x05;
	private final byte argument1=0x02;
	private final int length =16;
	
	public GPUSerialNumber(SMBPBIInfoReceiver receiver) {
		this.receiver = receiver;
	}
	
	public boolean execute(Vector<String> outputBuffer) {
		
		// getData is skipped once any setter returns false.
		return (receiver.setType(0) && receiver.setOPCode((byte) opCode) && receiver.setArgument1((byte) argument1)
				&& receiver.getData(outputBuffer, length, null));
	}
}
