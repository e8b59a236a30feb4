package com.velvera.ipmi.text;

public class InfinibandPowerMultiCommand extends SuperBladeMultiCommand {

	public InfinibandPowerMultiCommand() {
		this.singleCommand = new InfinibandPowerCommand();
	}

	/**
	 * The star form expands to every Infiniband index the single command accepts, 1 to 2.
	 */
	@Override
	public void processStar() {
		helpGenIntArray(2);
	}
}
