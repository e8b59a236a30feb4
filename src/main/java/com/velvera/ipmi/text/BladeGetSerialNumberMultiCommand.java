/*
 * Runs the single-blade serial number command for several blades; processStar builds the list from
 * the blade count obtained through a temporary BladePowerCommand that shares this config.
 */
package com.velvera.ipmi.text;

public class BladeGetSerialNumberMultiCommand extends SuperBladeMultiCommand {

	public BladeGetSerialNumberMultiCommand() {
		this.singleCommand = new BladeGetSerialNumberCommand();
	}

	@Override
	public void processStar() {
		BladePowerCommand powerStatusCommand = new BladePowerCommand();
		powerStatusCommand.setConfig(config);
		int maxSize = powerStatusCommand.getBladeMaxSize();
		helpGenIntArray(maxSize);
	}

}
