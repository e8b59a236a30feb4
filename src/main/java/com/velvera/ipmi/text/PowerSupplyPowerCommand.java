/*
 * Turns one power supply on or off, with its index taken from preParameters at position 1 and the
 * word on or off from parameters[0]. preValidate runs first: it checks that the index is from 1 to
 * 4 and records the word in subCommand. runCommand, on a master only, then checks that the supply
 * is present and calls enablePowerSupply with 0x01 for on or 0x00 for off. statusCode ends as 0 on
 * success, 149 on failure, 151 when the supply is absent and 150 on a non-master.
 */
package com.velvera.ipmi.text;

public class PowerSupplyPowerCommand extends SuperBladeCommand {
	public static final int ON = 0;
	public static final int OFF = 1;
	/**
	 * -1 means no word has been accepted yet. In that state runCommand falls to its default branch
	 * and sends nothing.
	 */
	private int subCommand = -1;

	public PowerSupplyPowerCommand() {
		super();
		super.setMasterCheckingRequired(true);
	}

	@Override
	public String[] getSubCommandsForTabCompletion() {
		String[] subcommands = new String[2];
		subcommands[0] = "on";
		subcommands[1] = "off";

		return subcommands;
	}

	@Override
	public boolean preValidate() {
		// A non-numeric index makes Byte.parseByte throw NumberFormatException, which is not
		// caught here.
		byte psIndex = Byte.parseByte(preParameters.get(1));
		if (psIndex < 1 || psIndex > 4) {
			MOut.getForCommand(this).println("Power Supply Index out of range");
			return false;
		}

		// The words are matched ignoring case, so "ON" and "Off" work. Null parameters or any
		// other word reaches the message below and returns false.
		if (parameters != null)
			if (parameters[0].equalsIgnoreCase("on")) {
				subCommand = ON;
				return true;
			} else if (parameters[0].equalsIgnoreCase("off")) {
				subCommand = OFF;
				return true;
			}
		MOut.getForCommand(this).println("Available command: on,off");
		return false;

	}

	@Override
	public void runCommand() throws Exception {
		if (isMaster) {
			byte powerSupplyID = Byte.parseByte(preParameters.get(1));
			// The presence check comes before the switch, so no enable request goes out for an
			// empty slot.
			if (!isPowerSupplyPresent(powerSupplyID)) {
				MOut.getForCommand(this).println("Power Supply " + powerSupplyID + " is not presented");
				statusCode = 151;

				return;
			}
			switch (subCommand) {
			case ON:
				if (ipmiCMMOEMCommand.enablePowerSupply(powerSupplyID, (byte) 0x01)) {
					MOut.getForCommand(this).println("Done");
					statusCode = 0;

				} else {
					MOut.getForCommand(this).println("Failed");
					statusCode = 149;

				}
				break;
			case OFF:
				if (ipmiCMMOEMCommand.enablePowerSupply(powerSupplyID, (byte) 0x00)) {
					MOut.getForCommand(this).println("Done");
					statusCode = 0;

				} else {
					MOut.getForCommand(this).println("Failed");
					statusCode = 149;

				}
				break;
			default:
				break;
			}

		} else {
			printSlaveCMMUnavailableMessage();
			statusCode = 150;

		}

	}
}
