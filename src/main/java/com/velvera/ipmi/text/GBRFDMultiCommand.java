package com.velvera.ipmi.text;

public class GBRFDMultiCommand extends SuperBladeMultiCommand {

	public GBRFDMultiCommand() {
		this.singleCommand = new GBRFDCommand();
	}

	/**
	 * The star form expands to every gigabit switch index the single command accepts, 1 to 4.
	 */
	@Override
	public void processStar() {
		helpGenIntArray(4);
	}
}
