/*
 * preValidate takes the supply index from preParameters, and it takes the level when exactly one
 * parameter is given. runCommand either reads the current level through a BladeSystemEntity query
 * limited to power supplies, or it sends the new level minus one.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.PowerSupplyEntity;

/**
 * Shows or sets the fan speed level of one power supply, 1 to 10 (0-based on the CMM, as the
 * MicroBlade psu fanSpeed command).
 */
public class PowerSupplyFanCommand extends SuperBladeCommand {
	/**
	 * -1 means no level was given, and runCommand takes that as a read request.
	 */
	int level = -1;

	public PowerSupplyFanCommand() {
		super();
		super.setMasterCheckingRequired(true);
	}

	@Override
	public boolean preValidate() {
		// Only slots 1-4 are accepted, as for the other power supply commands.
		byte psIndex = Byte.parseByte(preParameters.get(1));
		if (psIndex < 1 || psIndex > 4) {
			MOut.getForCommand(this).println("Power Supply Index out of range");
			return false;
		}
		if (parameters != null && parameters.length == 1) {
			try {
				level = Integer.parseInt(parameters[0]);
			} catch (NumberFormatException e) {
				level = -1;
			}
			if (level < 1 || level > 10) {
				MOut.getForCommand(this).println("Speed level is within 1 ~ 10");
				return false;
			}
		}
		return true;
	}

	@Override
	public void runCommand() throws Exception {
		// Only the master CMM serves this command; on a slave it prints a notice and stops.
		if (!isMaster) {
			printSlaveCMMUnavailableMessage();
			statusCode = 150;
			return;
		}
		byte powerSupplyID = Byte.parseByte(preParameters.get(1));
		if (!isPowerSupplyPresent(powerSupplyID)) {
			MOut.getForCommand(this).println("Power Supply " + powerSupplyID + " is not presented");
			statusCode = 151;
			return;
		}
		if (level == -1) {
			BladeSystemEntity bs = new BladeSystemEntity(config);
			bs.setEnableAllQuery(false);
			bs.setIsQueryPowerSupplyEntity(true);
			bs.getData();
			if (!bs.isLoginSuccessful) {
				MOut.getForCommand(this).println("Login error!");
				statusCode = 146;
				return;
			}
			// Supply ids are 1-based, so id 3 reads element 2. The raw fan speed is shown plus
			// one, so a raw 4 prints level 5.
			PowerSupplyEntity ps = bs.getPowerSupplies()[powerSupplyID - 1];
			MOut.getForCommand(this).println("Current Fan Speed Level: " + (ps.getFanSpeed() + 1));
			statusCode = 0;
		} else if (ipmiCMMOEMCommand.setPowerSupplyFanSpeed(powerSupplyID, (byte) (level - 1))) {
			MOut.getForCommand(this).println("Done");
			statusCode = 0;
		} else {
			MOut.getForCommand(this).println("Failed");
			statusCode = 149;
		}
	}
}
