package com.velvera.ipmi.text;

/**
 * Power burst down of all blades.
 */
public class BladeBurstAllDownCommand extends BladeBurstAllAbstractCommand {

	public BladeBurstAllDownCommand() {
		super(0, 0);
	}
}
