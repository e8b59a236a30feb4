package com.velvera.ipmi.text;

/**
 * Power burst up of all blades.
 */
public class BladeBurstAllUpCommand extends BladeBurstAllAbstractCommand {

	public BladeBurstAllUpCommand() {
		super(1, 1);
	}
}
