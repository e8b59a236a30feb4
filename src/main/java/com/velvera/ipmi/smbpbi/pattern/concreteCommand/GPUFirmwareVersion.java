/*
 * Reads a 14-byte field using type 0, opcode 0x05 and argument 0x08, with no listener.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class GPUFirmwareVersion extends SMBPBIInfoCommand{
	
	private final byte opCode=0x05;
	private final byte argument1=0x08;
	private final int length =14;

	public GPUFirmwareVersion(SMBPBIInfoReceiver receiver) {
		this.receiver = receiver;
	}
	
	public boolean execute(Vector<String> outputBuffer) {
		
		// If any setter returns false, getData is skipped and execute returns false.
		return (receiver.setType(0) && receiver.setOPCode((byte) opCode) && receiver.setArgument1((byte) argument1)
				&& receiver.getData(outputBuffer, length, null));
	}
}
