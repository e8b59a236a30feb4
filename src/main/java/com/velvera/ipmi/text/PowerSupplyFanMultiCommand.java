package com.velvera.ipmi.text;

public class PowerSupplyFanMultiCommand extends SuperBladeMultiCommand {

	public PowerSupplyFanMultiCommand() {
		this.singleCommand = new PowerSupplyFanCommand();
	}

	/**
	 * The star form expands to every power supply index the single command accepts, 1 to 4.
	 */
	@Override
	public void processStar() {
		helpGenIntArray(4);
	}
}
