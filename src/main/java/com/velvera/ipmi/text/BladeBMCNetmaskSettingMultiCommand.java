package com.velvera.ipmi.text;

public class BladeBMCNetmaskSettingMultiCommand extends SuperBladeMultiCommand {

	public BladeBMCNetmaskSettingMultiCommand() {
		this.singleCommand = new BladeBMCNetmaskSettingCommand();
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
