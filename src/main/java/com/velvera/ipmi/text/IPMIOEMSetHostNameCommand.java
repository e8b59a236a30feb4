/*
 * Sets the IPMI host name. preValidate requires a name of at most 63 characters containing none of
 * the characters in isContainSpecailCharacter's pattern. After the lockdown check, runCommand
 * sends the name and prints "Done." only on success.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMHostNameCommand;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPMIOEMSetHostNameCommand extends SuperBladeCommand {

	String hostName;

	public boolean isContainSpecailCharacter(String data) {
		try {
			// Any single match rejects the name: "web-01" passes and "web#01" fails; hyphens, dots
			// and spaces are not in the set.
			Pattern pattern = Pattern.compile("[,;&'\"<>\\\\=$|^?*~`()\\[\\]{}#%]");
			Matcher matcher = pattern.matcher(data);
			boolean found = matcher.find();
			return found;

		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public boolean preValidate() {
		if (this.parameters == null) {
			MOut.getForCommand(this).println("Please specify host Name");
			return false;
		}

		hostName = this.parameters[0];

		if (hostName.length() > 63) {
			MOut.getForCommand(this).println("Invalid hostname length");
			return false;
		}

		if (isContainSpecailCharacter(hostName)) {
			MOut.getForCommand(this).println("The special characters ,;&'\"<>\\=$|^?*~`()[]{}#% are not allowed");
			return false;
		}

		return true;
	}

	@Override
	public void runCommand() throws Exception {
		if (checkIfSystemLockdown())
			return;

		IPMIOEMHostNameCommand command = new IPMIOEMHostNameCommand(ipmiCMMOEMCommand.getIPMIInterface());
		boolean result = command.setIPMIHostName(hostName);
		if (result) {
			MOut.getForCommand(this).println("Done.");
		}
		statusCode = result ? 0 : 149;
	}

}
