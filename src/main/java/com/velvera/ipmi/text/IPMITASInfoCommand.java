/*
 * Reads the TAS info bytes and the last-update time, then builds a TASInfo from them and prints
 * its header and formatted text. When no update time is returned or the built info is marked
 * empty, it prints a refresh hint instead; status is 0 on every path.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITASCommand;

public class IPMITASInfoCommand extends SuperBladeCommand {


	public void runCommand() throws Exception {

		byte[] TASinfoArray = null;
		byte[] TASLastUpdateTimeArray = null;
		IPMITASCommand.TASInfo full_tas_info = null;
		IPMITASCommand command = new IPMITASCommand(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		// Fetched before the update-time check and passed to createTASInfo as returned.
		TASinfoArray = command.getTASInfoArray();

		TASLastUpdateTimeArray= command.getTASLastUpdateTime();
		if(TASLastUpdateTimeArray == null){  
			MOut.getForCommand(this).println("Please check TAS status and refresh TAS data.");
			statusCode=0;
			return;
		}
		
		full_tas_info = command.createTASInfo(TASinfoArray);
		// The update time is attached to the info object after creation and before the isnull
		// check.
		full_tas_info.createLastUpdateTime(TASLastUpdateTimeArray);
		
		if (!full_tas_info.isnull){
			MOut.getForCommand(this).println(full_tas_info.toFormatedHeader() + full_tas_info.toFormatedString());
		}
		else {
			MOut.getForCommand(this).println("Please check TAS status and refresh TAS data.");
		}
		
		statusCode=0;
		return;
	}
}
