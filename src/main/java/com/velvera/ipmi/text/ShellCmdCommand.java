/*
 * Runs the parameters, joined with spaces, as one operating-system command line, prefixed with
 * cmd.exe /c on Windows. The child's stderr, tagged ERROR>, and its stdout are echoed through MOut
 * on two gobbler threads. statusCode is 147 with no parameters, 149 on a nonzero exit or on a
 * launch or interrupt failure, and 0 otherwise.
 */
package com.velvera.ipmi.text;

import java.io.IOException;

public class ShellCmdCommand extends Command
{

	@Override
	public void execute() throws Exception {
		if (parameters == null || parameters.length == 0)
		{
			MOut.G(this).println("Please input DOS/Linux command");
			MOut.G(this).println("\nExamples:");
			MOut.G(this).println("sc dir (execute dir command in Windows OS)");
			MOut.G(this).println("sc ls (execute ls command in Linux OS)");
			MOut.G(this).println("sc ping 192.168.10.123 (execute ping command)");
			statusCode = 147;
			return;
		}
		
		String cmd="";
		for (int i=0 ; i<parameters.length ; i++ )
		{
			// Each parameter is followed by a space, so ping and a host give "ping host " with a
			// trailing space.
			cmd+=parameters[i]+" ";
		}
		
		if (System.getProperty("os.name").indexOf("Windows") != -1)
		{
			cmd="cmd.exe /c "+cmd;
		}

		Runtime run = Runtime.getRuntime();
			
		int exitValue=0;
		try 
		{
			Process pr = run.exec(cmd);

			StreamGobbler sgErr = new StreamGobbler(pr.getErrorStream(), "ERROR>", MOut.G(this));
			StreamGobbler sgOut = new StreamGobbler(pr.getInputStream(), "", MOut.G(this));
			sgErr.start();
			sgOut.start();
			// Both streams are fully drained before waitFor, so a child that fills an output pipe
			// is never left blocked with no reader.
			sgErr.join();
			sgOut.join();
			exitValue = pr.waitFor();
			if (exitValue != 0)
			{
				MOut.G(this).println("ExitValue: " + exitValue);
				statusCode = 149;
			}
			else
			{
				statusCode = 0;
			}

		} catch (IOException | InterruptedException e) {
			MOut.G(this).println(e.getMessage());
			statusCode = 149;
			return;
		}
		

	}

}
