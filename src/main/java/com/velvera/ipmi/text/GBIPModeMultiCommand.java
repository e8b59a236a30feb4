package com.velvera.ipmi.text;

public class GBIPModeMultiCommand extends SuperBladeMultiCommand {

	public GBIPModeMultiCommand() {
		this.singleCommand = new GBIPModeCommand();
	}

	/**
	 * The star form expands to every gigabit switch index the single command accepts, 1 to 4.
	 */
	@Override
	public void processStar() {
		helpGenIntArray(4);
	}
}
