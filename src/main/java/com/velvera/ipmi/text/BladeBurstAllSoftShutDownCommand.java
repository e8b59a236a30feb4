package com.velvera.ipmi.text;

/**
 * Power burst soft shutdown of all blades.
 */
public class BladeBurstAllSoftShutDownCommand extends BladeBurstAllAbstractCommand {

	public BladeBurstAllSoftShutDownCommand() {
		super(5, 3);
	}
}
