/*
 * Turns the identify (UID) indicator of a numbered blade on or off through the CMM. preValidate
 * requires a blade number in 1..getBladeMaxSize() and exactly the subcommand "on" or "off". Unlike
 * the power command, there is no query mode. runCommand needs the master CMM, checks presence from
 * the loaded inventory, and then calls setBladeUID with 1 or 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

public class BladeUIDCommand extends SuperBladeCommand {
	public final static int ON = 0;
	public final static int OFF = 1;
	/**
	 * -1 until preValidate accepts a subcommand. With -1 the switch in runCommand matches no case
	 * and leaves statusCode unchanged.
	 */
	private int subCommand = -1;

	public BladeUIDCommand() {
		super();
		super.setMasterCheckingRequired(true);
	}

	public String[] getSubCommandsForTabCompletion() {
		return new String[] { "on", "off" };
	}

	public boolean preValidate() {
		int maxBladeSize = getBladeMaxSize();
		byte bladeIndex = Byte.parseByte(preParameters.get(1));
		if (bladeIndex < 1 || bladeIndex > maxBladeSize) {
			MOut.getForCommand(this).println("blade Index out of range");
			return false;
		}

		if (parameters != null) {
			if (parameters[0].equalsIgnoreCase("on")) {
				subCommand = ON;
			} else if (parameters[0].equalsIgnoreCase("off")) {
				subCommand = OFF;
			} else {
				MOut.getForCommand(this).println("Available command: on,off");
				return false;
			}
		} else {
			MOut.getForCommand(this).println("Available command: on,off");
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
		byte bladeIndex = Byte.parseByte(preParameters.get(1));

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

		BladeEntity blades[] = bse.getBlades();
		// Blade numbers are 1-based, so blade 1 reads blades[0].
		BladeEntity blade = blades[bladeIndex - 1];

		if (blade.getPresent() == 0) {
			MOut.getForCommand(this).println("Blade " + bladeIndex + " is not presented");
			super.statusCode = 151;
			return;
		}

		switch (subCommand) {
		case ON: {
			// A true result prints "Done" with status 0, and false prints "Failed" with status
			// 149.
			if (ipmiCMMOEMCommand.setBladeUID(bladeIndex, (byte) 1)) {
				MOut.getForCommand(this).println("Done");
				super.statusCode = 0;
			} else {
				MOut.getForCommand(this).println("Failed");
				super.statusCode = 149;
			}
			break;
		}

		case OFF: {
			if (ipmiCMMOEMCommand.setBladeUID(bladeIndex, (byte) 0)) {
				MOut.getForCommand(this).println("Done");
				super.statusCode = 0;
			} else {
				MOut.getForCommand(this).println("Failed");
				super.statusCode = 149;
			}
			break;
		}

		}
	}
}
