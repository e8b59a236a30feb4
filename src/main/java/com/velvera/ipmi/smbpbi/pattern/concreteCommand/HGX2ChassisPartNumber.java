/*
 * Reads a 40-byte field using type 1, opcode 0x05 and argument 0xC1, with no listener.
 */
package com.velvera.ipmi.smbpbi.pattern.concreteCommand;

import com.velvera.ipmi.smbpbi.pattern.command.SMBPBIInfoCommand;
import com.velvera.ipmi.smbpbi.pattern.receiver.SMBPBIInfoReceiver;

import java.util.Vector;

public class HGX2ChassisPartNumber  extends SMBPBIInfoCommand{
	
	private final byte opCode=0x05;
	private final byte argument1=(byte) 0xC1;
	private final int length =40;
	
	public HGX2ChassisPartNumber(SMBPBIInfoReceiver receiver) {
		this.receiver = receiver;
	}
	
	public boolean execute(Vector<String> outputBuffer) {
		
		// getData runs only if every setter returned true.
		return (receiver.setType(1) && receiver.setOPCode((byte) opCode) && receiver.setArgument1((byte) argument1)
				&& receiver.getData(outputBuffer, length, null));
	}
}
