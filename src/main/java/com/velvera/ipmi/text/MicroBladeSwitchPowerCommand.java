/*
 * Shows a switch's power state, or turns it on, off or resets it. preValidate resolves the label
 * into sIndex. With one parameter runCommand reads the state; with two it matches the option
 * case-insensitively against on, off and reset. printUsage serves the null-parameter,
 * unknown-option and wrong-count paths.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.SwitchInfo;

public class MicroBladeSwitchPowerCommand extends MicroBladeCommand {
	byte sIndex = -1;

	@Override
	public boolean preValidate() {
		if (parameters == null) {
			printUsage();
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
		if (getParameters().length == 1) {
			/// check switch exists
			if (!ipmiMicroBladeOEMCommand.getSwitch(sIndex, (byte) 1).isPresent()) {
				MOut.getForCommand(this).println("Switch " + this.getParameters()[0] + " is not presented");
				statusCode = 151;
				return;
			}
			String powerStatus = "Unknown";
			byte switchPowerStatus = this.ipmiMicroBladeOEMCommand.getSwitchPowerStatus(sIndex + 1);
			// Status byte 0 maps to Off, 1 maps to On, and any other value leaves Unknown.
			if (switchPowerStatus == 0) {
				powerStatus = "Off";
			} else if (switchPowerStatus == 1) {
				powerStatus = "On";
			}

			printUsage();
			MOut.getForCommand(this).println(this.getParameters()[0] + " power is " + powerStatus);
			statusCode = 0;
		} else if (getParameters().length == 2) {
			/// check switch exists before update
			if (!ipmiMicroBladeOEMCommand.getSwitch(sIndex, (byte) 1).isPresent()) {
				MOut.getForCommand(this).println("Switch " + this.getParameters()[0] + " is not presented");
				statusCode = 151;
				return;
			}
			// Status starts at 149 and only a successful setter call clears it, so an unknown
			// option or a refused request keeps 149 and prints no "Done".
			statusCode = 149;
			// From here sIndex holds the index plus one, the form the power setters take.
			sIndex = (byte) (sIndex + 1);
			if (getParameters()[1].equalsIgnoreCase("on")) {
				if (this.ipmiMicroBladeOEMCommand.setSwitchPowerStatus(sIndex, (byte) 1)) {
					statusCode = 0;
				}
			} else if (getParameters()[1].equalsIgnoreCase("off")) {
				if (this.ipmiMicroBladeOEMCommand.setSwitchPowerStatus(sIndex, (byte) 0)) {
					statusCode = 0;
				}
			} else if (getParameters()[1].equalsIgnoreCase("reset")) {
				if (this.ipmiMicroBladeOEMCommand.setSwitchPowerReset(sIndex)) {
					statusCode = 0;
				}
			} else {
				printUsage();
				return;
			}
			if (statusCode == 0)
				MOut.getForCommand(this).println("Done");
		} else {
			printUsage();
			statusCode = 0;
		}
	}

	public void printUsage() {
		MOut.getForCommand(this).println("Usage: microBlade switch power <switch index> [option]");
		MOut.getForCommand(this).println("       For options: Reset\n");
	}
}
