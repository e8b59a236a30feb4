/*
 * Reads or sets SSL redirection through the port-service commands, using the fixed service 0xc
 * with the values 0 and 1 in place of a port number. preValidate maps "y" or "n", in any case, to
 * enable. runCommand prints the current state or, after the lockdown check, writes enable.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMPortServiceCommand;

public class IPMIOEMSetPortServiceSSLCommand extends SuperBladeCommand {

	public byte service = 0xc;
	int enable = 0;

	@Override
	public boolean preValidate() {

		if (parameters != null && parameters.length == 1) {
			if (parameters[0].equalsIgnoreCase("y")) {
				enable = 1;
			} else if (parameters[0].equalsIgnoreCase("n")) {
				enable = 0;
			} else {
				MOut.getForCommand(this).println("Parameter should be y or n");
				return false;
			}

		} else if (parameters != null && parameters.length > 1) {
			MOut.getForCommand(this).println("Invalid parameter");
			return false;
		}

		return true;

	}

	@Override
	public void runCommand() throws Exception {
		IPMIOEMPortServiceCommand command = new IPMIOEMPortServiceCommand(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		if (parameters == null) {

			int current = command.getPort(service);
			// A value other than 0 or 1 prints nothing, though status is still set to 0.
			if (current == 0)
				MOut.getForCommand(this).println("SSL redirection is Disabled");
			else if (current == 1)
				MOut.getForCommand(this).println("SSL redirection is Enabled");
			statusCode = 0;
		} else if (parameters.length == 1) {
			if (checkIfSystemLockdown())
				return;

			boolean result = command.setPort(service, enable);
			if (result) {
				MOut.getForCommand(this).println("Set port service done");
				statusCode = 0;

			}
		}

	}
}
