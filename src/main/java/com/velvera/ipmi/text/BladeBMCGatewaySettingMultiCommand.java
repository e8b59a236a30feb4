package com.velvera.ipmi.text;

public class BladeBMCGatewaySettingMultiCommand extends SuperBladeMultiCommand {

	public BladeBMCGatewaySettingMultiCommand() {
		this.singleCommand = new BladeBMCGatewaySettingCommand();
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
