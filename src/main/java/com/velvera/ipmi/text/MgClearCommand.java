package com.velvera.ipmi.text;

public class MgClearCommand extends SuperBladeCommand {
	@Override
	public void runCommand() throws Exception {
		// Empties the current group only; the saved file is left as it is.
		HostCenter.getInstance().clear();
		MOut.G(this).println("Done");
		this.statusCode = IPMIExitCode.NoError;
	}
}
