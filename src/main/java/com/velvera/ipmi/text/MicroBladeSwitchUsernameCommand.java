/*
 * Reads or sets the username stored for one switch. preValidate turns the switch label into sIndex
 * and rejects unknown labels. With one parameter runCommand prints the name, and with two it sends
 * the second parameter to setSwitchUsername, checking presence first in both cases. Unlike the LAN
 * commands, the read path prints no usage line. Status ends at 151 when the switch is absent, 149
 * when the update is refused, and otherwise 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.SwitchInfo;

public class MicroBladeSwitchUsernameCommand extends MicroBladeCommand {
	byte sIndex = -1;

	@Override
	public boolean preValidate() {
		if (parameters == null) {
			MOut.getForCommand(this).println("Usage: microBlade switch username <switch index> [Username]");
			return false;
		}
		if (parameters.length >= 1) {
			if ((sIndex = (byte) SwitchInfo.getIndex(this.getParameters()[0])) < 0) {
				MOut.getForCommand(this).println("The switch index must be A1-A2 or B1-B2");
				return false;
			}
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		if (this.getParameters().length == 1) {
			/// check switch exists
			if (!ipmiMicroBladeOEMCommand.getSwitch(sIndex, (byte) 1).isPresent()) {
				MOut.getForCommand(this).println("Switch " + this.getParameters()[0] + " is not presented");
				statusCode = 151;
				return;
			}
			String username = ipmiMicroBladeOEMCommand.getSwitchUsername((sIndex + 1));
			MOut.getForCommand(this).println(this.getParameters()[0].toUpperCase() + " Username: " + username);
		} else if (this.getParameters().length == 2) {
			/// check switch exists before update
			if (!ipmiMicroBladeOEMCommand.getSwitch(sIndex, (byte) 1).isPresent()) {
				MOut.getForCommand(this).println("Switch " + this.getParameters()[0] + " is not presented");
				statusCode = 151;
				return;
			}
			// The new name is passed exactly as typed; no length or character check happens here.
			boolean result = this.ipmiMicroBladeOEMCommand.setSwitchUsername((sIndex + 1), this.getParameters()[1]);
			if (!result) {
				MOut.getForCommand(this).println("Update Username Fail");
				statusCode = 149;
				return;
			} else {
				MOut.getForCommand(this).println("Update Username Successfully");
			}
		} else {
			MOut.getForCommand(this).println("Usage: microBlade switch username <switch index> [Username]");
		}
		statusCode = 0;
	}
}
