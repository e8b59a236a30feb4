package com.velvera.ipmi.text;

public class InfinibandStatusMultiCommand extends SuperBladeMultiCommand {

	public InfinibandStatusMultiCommand() {
		this.singleCommand = new InfinibandStatusCommand();
	}

	/**
	 * The star form expands to every Infiniband index the single command accepts, 1 to 2.
	 */
	@Override
	public void processStar() {
		helpGenIntArray(2);
	}
}
