/*
 * Prints the time reported by one switch, which preValidate resolves from its label into sIndex.
 * Only a single parameter queries the switch. Any other count prints usage and still ends with
 * status 0, while a switch that getSwitch reports absent ends with 151.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.SwitchInfo;

public class MicroBladeSwitchTimeCommand extends MicroBladeCommand {
	byte sIndex = -1;

	@Override
	public boolean preValidate() {
		if (parameters == null) {
			MOut.getForCommand(this).println("Usage: microBlade switch getTime <switch index>");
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
			// The getter takes the index plus one, unlike getSwitch above.
			String time = ipmiMicroBladeOEMCommand.getSwitchTime((sIndex + 1));
			MOut.getForCommand(this).println("Time: " + time);
		} else {
			MOut.getForCommand(this).println("Usage: microBlade switch getTime <switch index>");
		}
		statusCode = 0;
	}
}
