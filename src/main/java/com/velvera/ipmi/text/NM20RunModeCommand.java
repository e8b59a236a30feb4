/*
 * Reports whether the ME runs in recovery or normal mode by testing bit 7 of the first firmware
 * revision byte from the device ID.
 */
package com.velvera.ipmi.text;

public class NM20RunModeCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {
		byte firmwareRevision1 = 0;
		firmwareRevision1 = ipmiNM20Command.getDeviceID().firmwareRevision1;
		
		// A set top bit means recovery; for example 0x85 & 0x80 gives 0x80, while 0x05 gives 0 and
		// prints normal mode.
		if((byte)(firmwareRevision1 & (byte)0x80) == (byte)0x80){
			MOut.G(this).println("ME is in RECOVERY (update) mode");	
		}else{
			MOut.G(this).println("ME is in NORMAL mode");
		}
		statusCode = 0;
	}
}
