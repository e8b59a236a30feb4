package com.velvera.ipmi.text;

public class PowerSupplyStatusMultiCommand extends SuperBladeMultiCommand {

	public PowerSupplyStatusMultiCommand() {
		this.singleCommand = new PowerSupplyStatusCommand();
	}

	/**
	 * The star form expands to every power supply index the single command accepts, 1 to 4.
	 */
	@Override
	public void processStar() {
		helpGenIntArray(4);
	}
}
