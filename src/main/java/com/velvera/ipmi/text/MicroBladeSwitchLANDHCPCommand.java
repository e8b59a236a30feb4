/*
 * Reads or sets the IP mode of one switch through the MicroBlade OEM commands; the usage text
 * gives 1 for static and 2 for DHCP. preValidate parses the optional mode and turns the switch
 * label into sIndex, and runCommand relies on both fields. With one parameter the current mode is
 * printed, with two it is written, and any other count prints usage with status 0. A switch that
 * getSwitch reports absent ends with status 151, and a refused write ends with 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.SwitchInfo;

public class MicroBladeSwitchLANDHCPCommand extends MicroBladeCommand {
	byte sIndex = -1;
	int mode;

	@Override
	public boolean preValidate() {
		if (parameters == null) {
			MOut.getForCommand(this).println("Usage: microBlade switch lan dhcp <switch index> [static:1 |dhcp:2]");
			return false;
		}
		// The mode is checked before the switch label, so "x9 3" reports the mode error, not the
		// index error.
		if (parameters.length >= 2) {
			try {
				mode = Integer.parseInt(this.getParameters()[1]);
			} catch (Exception e) {
				MOut.getForCommand(this).println(" [static:1 |dhcp:2]");
				return false;
			}
			if ((mode != 1) && (mode != 2)) {
				MOut.getForCommand(this).println(" [static:1 |dhcp:2]");
				return false;
			}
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
			MOut.getForCommand(this).println("Usage: microBlade switch lan dhcp <switch index> [static:1 |dhcp:2]");
			// getSwitch takes the index exactly as SwitchInfo.getIndex returned it, while the
			// status getter and setter take it plus one.
			String mode = ipmiMicroBladeOEMCommand.getSwitchDHCPStatus((sIndex + 1));
			MOut.getForCommand(this).println(this.getParameters()[0].toUpperCase() + " IP Mode: " + mode);
		} else if (this.getParameters().length == 2) {

			/// check switch exists before update
			if (!ipmiMicroBladeOEMCommand.getSwitch(sIndex, (byte) 1).isPresent()) {
				MOut.getForCommand(this).println("Switch " + this.getParameters()[0] + " is not presented");
				statusCode = 151;
				return;
			}
			boolean result = this.ipmiMicroBladeOEMCommand.setSwitchDHCPStatus((sIndex + 1), mode);
			if (!result) {
				MOut.getForCommand(this).println("Update IP Mode Fail");
				statusCode = 149;
				return;
			} else {
				MOut.getForCommand(this).println("Update IP Mode Successfully");
			}
		} else {
			MOut.getForCommand(this).println("Usage: microBlade switch lan dhcp <switch index> [static:1 |dhcp:2]");
		}
		statusCode = 0;
	}
}
