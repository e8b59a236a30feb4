package com.velvera.ipmi.text;

/**
 * Prints the tool's name and version.
 */
public class VerCommand extends Command {
	@Override
	public void execute() throws Exception {
		MOut.G(this).println(SuperBladeTool.softwareInfo);
		statusCode = IPMIExitCode.NoError;
	}
}
