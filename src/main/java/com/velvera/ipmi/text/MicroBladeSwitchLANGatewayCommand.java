/*
 * Shows or changes the gateway of one switch through the MicroBlade OEM commands. preValidate maps
 * the first parameter to sIndex and rejects a negative result, and runCommand reads that field.
 * One parameter reads the gateway, two pass the second string unchanged to setSwitchGateway, and
 * any other count prints usage. An absent switch gives status 151, a refused update 149, and every
 * other path 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.SwitchInfo;

public class MicroBladeSwitchLANGatewayCommand extends MicroBladeCommand {
	byte sIndex = -1;

	@Override
	public boolean preValidate() {
		if (parameters == null) {
			MOut.getForCommand(this).println("Usage: microBlade switch lan gateway <switch index> [gateway]");
			return false;
		}
		// An empty but non-null parameter array passes with sIndex still -1; runCommand then takes
		// the usage branch, so the -1 is never sent.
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
			MOut.getForCommand(this).println("Usage: microBlade switch lan gateway <switch index> [gateway]");
			String gateway = ipmiMicroBladeOEMCommand.getSwitchGateway((sIndex + 1));
			MOut.getForCommand(this).println(this.getParameters()[0].toUpperCase() + " Gateway: " + gateway);
		} else if (this.getParameters().length == 2) {

			/// check switch exists before update
			if (!ipmiMicroBladeOEMCommand.getSwitch(sIndex, (byte) 1).isPresent()) {
				MOut.getForCommand(this).println("Switch " + this.getParameters()[0] + " is not presented");
				statusCode = 151;
				return;
			}
			boolean result = this.ipmiMicroBladeOEMCommand.setSwitchGateway((sIndex + 1), this.getParameters()[1]);
			if (!result) {
				MOut.getForCommand(this).println("Update Gateway Fail");
				statusCode = 149;
				return;
			} else {
				MOut.getForCommand(this).println("Update Gateway Successfully");
			}
		} else {
			MOut.getForCommand(this).println("Usage: microBlade switch lan gateway <switch index> [gateway]");
		}
		statusCode = 0;
	}
}
