/*
 * Prints the exit code of a background task identified by the first argument, using
 * getExitCodeDisplay for the text. Without an ID statusCode is 147; an ID that is not found prints
 * a notice and statusCode is 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.task.BTask;
import com.velvera.ipmi.task.BTaskManager;

public class TaskExitCodeCommand extends Command
{
	
	@Override
	public void execute() throws Exception
	{
		if (getParameters() == null || getParameters().length < 1) {
			MOut.getForCommand(this).println("TaskID is required");
			statusCode = 147;
			return;
		}
		
		String taskID = getParameters()[0];
		BTask bTask = BTaskManager.getInstance().getBTask(taskID);
		
		if (bTask != null) {
			MOut.getForCommand(this).println(bTask.getExitCodeDisplay());	
		} else {
			MOut.getForCommand(this).println("TaskID("+taskID+") is not exist ");			
		}
		
		statusCode = 0;
	}
}
