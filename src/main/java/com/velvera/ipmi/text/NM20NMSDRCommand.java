/*
 * Looks up the Node Manager OEM SDR through ipmiSDRCommand and prints it, or prints a notice when
 * none is returned; both outcomes end with status 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NM20NMSDRCommand extends NM20AbstractCommand {
	@Override
	public void runNM20Command() throws Exception {
		
		SDRRecordC0h_NMOEMSDR sdr;
		sdr = ipmiSDRCommand.getNMSDR();
		if (sdr != null)
			MOut.getForCommand(this).println(sdr.toString());
		else
			MOut.getForCommand(this).println("None of NM SDR presented");
		statusCode = 0;
		
	}

}
