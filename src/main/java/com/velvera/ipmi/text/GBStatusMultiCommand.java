package com.velvera.ipmi.text;

public class GBStatusMultiCommand extends SuperBladeMultiCommand {

	public GBStatusMultiCommand() {
		this.singleCommand = new GBStatusCommand();
	}

	/**
	 * The star form expands to every gigabit switch index the single command accepts, 1 to 4.
	 */
	@Override
	public void processStar() {
		helpGenIntArray(4);
	}
}
