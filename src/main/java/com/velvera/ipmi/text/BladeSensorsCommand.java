/*
 * Prints the motherboard sensor readings of one blade chosen by a 1-based number. preValidate
 * checks the number against getBladeMaxSize. runCommand requires the master CMM, loads blade and
 * sensor data, and then reports a login failure (146), an absent blade (151) or the readings.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.blade.AbstractMBSensorEntity;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

public class BladeSensorsCommand extends SuperBladeCommand {

	public BladeSensorsCommand() {
		super();
		super.setMasterCheckingRequired(true);
	}

	public boolean preValidate() {
		int maxBladeSize = getBladeMaxSize();
		// Non-numeric input throws NumberFormatException here, and nothing in this method catches
		// it.
		byte bladeIndex = Byte.parseByte(preParameters.get(1));

		if (bladeIndex < 1 || bladeIndex > maxBladeSize) {
			MOut.getForCommand(this).println("blade Index out of range");
			return false;
		}
		return true;
	}

	public void runCommand() throws Exception {
		if (!isMaster) {
			printSlaveCMMUnavailableMessage();
			super.statusCode = 150;
			return;
		}
		BladeSystemEntity bse = new BladeSystemEntity(config);
		bse.setEnableAllQuery(false);
		bse.setIsQueryBladeEntity(true);
		bse.setIsQueryMBSensorEntity(true);
		bse.getData();
		if (!bse.isLoginSuccessful) {
			MOut.getForCommand(this).println("Login error!");
			super.statusCode = 146;
			return;
		}
		byte bladeIndex = Byte.parseByte(preParameters.get(1));

		AbstractMBSensorEntity sensors[] = bse.getMbSensors();
		// The sensor and blade arrays share one index, so blade 2 uses element 1 of each.
		AbstractMBSensorEntity sensor = sensors[bladeIndex - 1];

		BladeEntity blades[] = bse.getBlades();
		BladeEntity blade = blades[bladeIndex - 1];

		if (blade.getPresent() == 0) {
			MOut.getForCommand(this).println("Blade " + bladeIndex + " is not presented");
			super.statusCode = 151;
			return;
		}

		// Bit 0 of the flag marks readings as available. Without it the command prints a notice,
		// but statusCode is still 0.
		if ((sensor.getFlag() & 1) == 1) {
			MOut.getForCommand(this).println(sensor.toFormatedString());
		} else {
			MOut.getForCommand(this).println("No sensor reading available");
		}
		super.statusCode = 0;
	}

}
