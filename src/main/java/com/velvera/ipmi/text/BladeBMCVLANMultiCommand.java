package com.velvera.ipmi.text;

public class BladeBMCVLANMultiCommand extends SuperBladeMultiCommand {

	public BladeBMCVLANMultiCommand() {
		this.singleCommand = new BladeBMCVLANCommand();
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
