/*
 * Reads a 4-byte field using type 1, opcode 0x05 and argument 0xA1, with no listener.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class HGX2BaseboardRevision  extends SMBPBIInfoCommand{
	
	private final byte opCode = 0x05;
	private final byte argument1 = (byte) 0xA1;
	private final int length =4;
	
	public HGX2BaseboardRevision(SMBPBIInfoReceiver receiver) {
		this.receiver = receiver;
	}
	
	public boolean execute(Vector<String> outputBuffer) {
		
		// getData is reached only after all three setters succeed.
		return (receiver.setType(1) && receiver.setOPCode((byte) opCode) && receiver.setArgument1((byte) argument1)
				&& receiver.getData(outputBuffer, length, null));
	}
}
