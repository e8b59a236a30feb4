package com.velvera.ipmi.text;

public class GBWSSMultiCommand extends SuperBladeMultiCommand {

	public GBWSSMultiCommand() {
		this.singleCommand = new GBWSSCommand();
	}

	/**
	 * The star form expands to every gigabit switch index the single command accepts, 1 to 4.
	 */
	@Override
	public void processStar() {
		helpGenIntArray(4);
	}
}
