package com.velvera.ipmi.text;

public class PowerSupplyPowerMultiCommand extends SuperBladeMultiCommand {

	public PowerSupplyPowerMultiCommand() {
		this.singleCommand = new PowerSupplyPowerCommand();
	}

	/**
	 * The star form expands to every power supply index the single command accepts, 1 to 4.
	 */
	@Override
	public void processStar() {
		helpGenIntArray(4);
	}
}
