package com.velvera.ipmi.text;

public class GBRestartMultiCommand extends SuperBladeMultiCommand {

	public GBRestartMultiCommand() {
		this.singleCommand = new GBRestartCommand();
	}

	/**
	 * The star form expands to every gigabit switch index the single command accepts, 1 to 4.
	 */
	@Override
	public void processStar() {
		helpGenIntArray(4);
	}
}
