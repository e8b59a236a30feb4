package com.velvera.ipmi.text;

public class BladeBMCMacSettingMultiCommand extends SuperBladeMultiCommand {

	public BladeBMCMacSettingMultiCommand() {
		this.singleCommand = new BladeBMCMacSettingCommand();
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

	@Override
	public boolean preValidate() {
		// A MAC address belongs to one blade, so setting it is not allowed on multiple blades.
		if (parameters != null && parameters.length == 1 && (getType() == 2 || getType() == 1)) {
			MOut.getForCommand(this).println("This command does not support multiple set");
			return false;
		}
		return true;
	}
}
