/*
 * Asks the helper to reset the BIOS attributes and, when "--reboot" was given, follows that with
 * an IPMI chassis reset in a newly opened session. preValidate scans every parameter for the flag,
 * ignoring case, before running the base validation. runCommand depends on the flag being set by
 * that earlier call.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.text.MOut;

public class BIOSConfigurationResetCommand extends BIOSConfigurationBaseCommand {

	private boolean isReboot;

	@Override
	public boolean preValidate() {
		isReboot = false;
		if (super.getParameters() != null) {
			for (String str : super.getParameters()) {
				if (str.equalsIgnoreCase("--reboot")) {
					isReboot = true;
				}
			}
		}
		return super.preValidate();
	}

	@Override
	public void runCommand() throws Exception {

		if (!super.isCommandAvailable())
			return;

		// The status comes from statusCodeHandler, which receives the success messages and the
		// result of resetBIOS.
		statusCode = statusCodeHandler(() -> {
			MOut.getForCommand(this).println("Done");
			MOut.getForCommand(this)
					.println("Note: All BIOS attributes will be reset after next reboot");
		}, super.getHelper().resetBIOS(), "");

		// With --reboot, the IPMI chassis reset runs only after a successful BIOS reset step, and
		// its outcome then sets the status.
		if (isReboot) {
			if (statusCode != 0) {
				return;
			}
			// The chassis command is bound to a session created for this config with an automatic
			// privilege check, and that session is closed afterwards if one was created.
			IPMIChassisCommand cmd = new IPMIChassisCommand(null);
			sessionController = SessionControllerFactory
					.createSessionControllerWithAutomaticllyCheckPrivilegeEx(
							config, cmd);
			if (cmd.reset()) {
				statusCode = 0;
			} else {
				statusCode = 149;
				MOut.getForCommand(this).println("reset fail");
			}
			if (sessionController != null) {
				sessionController.closeSession();
			}
		} else {
			MOut.getForCommand(this).println(
					"Remind: Remember to reboot to proceed BIOS reset");
		}
	}
}
