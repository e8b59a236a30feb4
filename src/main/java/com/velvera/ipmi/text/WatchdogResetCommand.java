/*
 * After the lockdown check, resets the watchdog timer over IPMI and prints the outcome with no
 * trailing newline. statusCode is 0 on success and 149 when ResetTimer returns false.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIWatchdogCommand;

public class WatchdogResetCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		if (checkIfSystemLockdown())
			return;
		IPMIWatchdogCommand watchdogCommand = new IPMIWatchdogCommand(null);
		watchdogCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		boolean result = watchdogCommand.ResetTimer();
		if (result) {
			MOut.getForCommand(this).printf("Reset Timer Done");
		} else {
			MOut.getForCommand(this).printf("Reset Timer Failure");
		}
		statusCode = result ? 0 : 149;
	}
}
