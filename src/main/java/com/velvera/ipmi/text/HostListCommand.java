/*
 * Prints HostManager's current state as its toString renders it.
 */
package com.velvera.ipmi.text;

public class HostListCommand extends Command {

	@Override
	public void execute() throws Exception {
		MOut.G(this).println(HostManager.getInstance().toString());
		statusCode = IPMIExitCode.NoError;
	}
}
