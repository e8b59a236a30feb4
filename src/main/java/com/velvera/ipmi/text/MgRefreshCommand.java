package com.velvera.ipmi.text;

public class MgRefreshCommand extends SuperBladeCommand {
	@Override
	public void runCommand() throws Exception {
		// Reads the location tag of every host of the current group again, in the background; mg
		// list shows them once read.
		HostCenter.getInstance().getCurrHostBuffer().getTagLocInBackGround();
		MOut.G(this).println("Done");
		this.statusCode = IPMIExitCode.NoError;
	}
}
