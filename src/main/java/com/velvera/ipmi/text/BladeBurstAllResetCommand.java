package com.velvera.ipmi.text;

/**
 * Power burst reset of all blades.
 */
public class BladeBurstAllResetCommand extends BladeBurstAllAbstractCommand {

	public BladeBurstAllResetCommand() {
		super(3, 2);
	}
}
