/*
 * Requests host CPU data with argument 0x00 and prints the reply as a string. Any exception prints
 * its message and sets status 148 instead of propagating.
 */
package com.velvera.ipmi.text;

public class NM20HostCpuDataCommand extends NM20AbstractCommand {

	@Override
	public void runNM20Command() throws Exception {
		try {
			MOut.getForCommand(this).println(ipmiNM20Command.getHostCPUData((byte)0x00).toString());
		} catch (Exception e) {
			MOut.getForCommand(this).println(e.getMessage());
			statusCode = 148;
			return;	
		}
		
		statusCode = 0;
		
	}

}
