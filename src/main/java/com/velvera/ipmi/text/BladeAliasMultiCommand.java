package com.velvera.ipmi.text;

public class BladeAliasMultiCommand extends SuperBladeMultiCommand {

	public BladeAliasMultiCommand() {
		this.singleCommand = new BladeAliasCommand();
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
