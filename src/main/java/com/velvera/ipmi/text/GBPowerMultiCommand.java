package com.velvera.ipmi.text;

public class GBPowerMultiCommand extends SuperBladeMultiCommand {

	public GBPowerMultiCommand() {
		this.singleCommand = new GBPowerCommand();
	}

	/**
	 * The star form expands to every gigabit switch index the single command accepts, 1 to 4.
	 */
	@Override
	public void processStar() {
		helpGenIntArray(4);
	}
}
