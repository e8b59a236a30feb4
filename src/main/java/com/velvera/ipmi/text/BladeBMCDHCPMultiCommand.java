package com.velvera.ipmi.text;

public class BladeBMCDHCPMultiCommand extends SuperBladeMultiCommand {

	public BladeBMCDHCPMultiCommand() {
		this.singleCommand = new BladeBMCDHCPCommand();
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
