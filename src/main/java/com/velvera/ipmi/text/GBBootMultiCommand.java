package com.velvera.ipmi.text;

public class GBBootMultiCommand extends SuperBladeMultiCommand {

	public GBBootMultiCommand() {
		this.singleCommand = new GBBootCommand();
	}

	/**
	 * The star form expands to every gigabit switch index the single command accepts, 1 to 4.
	 */
	@Override
	public void processStar() {
		helpGenIntArray(4);
	}
}
