package com.velvera.ipmi.text;

public class BladeUIDMultiCommand extends SuperBladeMultiCommand {

	public BladeUIDMultiCommand() {
		this.singleCommand = new BladeUIDCommand();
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
