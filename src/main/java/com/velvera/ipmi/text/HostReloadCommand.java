package com.velvera.ipmi.text;

public class HostReloadCommand extends Command {

	@Override
	public void execute() throws Exception {
		// Reads hosts.properties again, dropping the hosts and groups held so far.
		HostManager.getInstance().load();
		MOut.G(this).println("Done");
		statusCode = IPMIExitCode.NoError;
	}
}
