package com.velvera.ipmi.text;

public class BladeSensorsMultiCommand extends SuperBladeMultiCommand {

	public BladeSensorsMultiCommand() {
		this.singleCommand = new BladeSensorsCommand();
	}

	/**
	 * The star form expands to every blade index up to the maximum size reported by a
	 * BladePowerCommand that shares this config.
	 */
	@Override
	public void processStar() {
		BladePowerCommand powerStatusCommand = new BladePowerCommand();
		powerStatusCommand.setConfig(config);
		helpGenIntArray(powerStatusCommand.getBladeMaxSize());
	}
}
