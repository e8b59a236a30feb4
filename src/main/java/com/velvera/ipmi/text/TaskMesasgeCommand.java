/*
 * Prints the message output of a task found by the ID in the first argument. A missing ID gives
 * statusCode 147; an unknown ID is reported and still ends with 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.task.BTask;
import com.velvera.ipmi.task.BTaskManager;

public class TaskMesasgeCommand extends Command
{
	
	@Override
	public void execute() throws Exception
	{
		if (getParameters() == null || getParameters().length < 1) {
			MOut.getForCommand(this).println("TaskID is required");
			statusCode = 147;
			return;
		}
		
		boolean isNeedMessageKey = true;
		// Only an exact, case-sensitive second argument "notag" passes false to getMessageDisplay;
		// any other second argument, or none, keeps it true.
		if (getParameters().length >= 2 && getParameters()[1].equals("notag")) {
			isNeedMessageKey = false;
		}
		
		String taskID = getParameters()[0];
		BTask bTask = BTaskManager.getInstance().getBTask(taskID);
		
		if (bTask != null) {
			MOut.getForCommand(this).println(bTask.getMessageDisplay(isNeedMessageKey));	
		} else {
			MOut.getForCommand(this).println("TaskID("+taskID+") is not exist ");			
		}
		
		statusCode = 0;
	}
	
}
