/*
 * Reads a 24-byte field using type 0, opcode 0x05 and argument 0x03, with no listener.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class GPUMarketingName extends SMBPBIInfoCommand{
	
	private final byte opCode=0x05;
	private final byte argument1=0x03;
	private final int length =24;
	
	public GPUMarketingName(SMBPBIInfoReceiver receiver) {
		this.receiver = receiver;
	}
	
	public boolean execute(Vector<String> outputBuffer) {
		
		// The && chain stops at the first setter that returns false, and getData is then never
		// called.
		return (receiver.setType(0) && receiver.setOPCode((byte) opCode) && receiver.setArgument1((byte) argument1)
				&& receiver.getData(outputBuffer, length, null));
	}
}
