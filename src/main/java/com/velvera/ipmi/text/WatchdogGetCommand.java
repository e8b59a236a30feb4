/*
 * Reads all watchdog timer settings over IPMI and prints them as a header plus a formatted row,
 * setting statusCode to 0; any exception from the read propagates out of runCommand.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIWatchdogCommand;

public class WatchdogGetCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		IPMIWatchdogCommand watchdogCommand = new IPMIWatchdogCommand(null);
		watchdogCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		IPMIWatchdogCommand.GetWatchdog result = watchdogCommand.getAllInfo();
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer = stringBuffer.append(result.toFormatedHeader());
		stringBuffer = stringBuffer.append(result.toFormatedString());
		MOut.getForCommand(this).println(stringBuffer.toString());
		statusCode = 0;
	}

}
