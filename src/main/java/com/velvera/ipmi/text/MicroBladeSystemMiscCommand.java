/*
 * Defines a command whose runCommand is empty, so it prints nothing and changes no status.
 */
package com.velvera.ipmi.text;

public class MicroBladeSystemMiscCommand extends MicroBladeCommand {
	@Override
	public void runCommand() throws Exception {
	}
}
