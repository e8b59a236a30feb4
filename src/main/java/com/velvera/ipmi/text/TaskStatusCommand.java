package com.velvera.ipmi.text;

import com.velvera.ipmi.task.BTaskManager;

public class TaskStatusCommand extends Command
{
	@Override
	public void execute() throws Exception
	{
		// One line per task: times, state, exit code and command.
		MOut.getForCommand(this).println(BTaskManager.getInstance().getTaskStatusDisplay());
		statusCode = IPMIExitCode.NoError;
	}
}
