/*
 * Saves a task's message output to a file through saveMessageToFile. Both the task ID and the file
 * name are required, otherwise statusCode is 147.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.task.BTask;
import com.velvera.ipmi.task.BTaskManager;

public class TaskMessage2FileCommand extends Command
{
	
	@Override
	public void execute() throws Exception
	{
		if (getParameters() == null || getParameters().length < 2) {
			MOut.getForCommand(this).println("TaskID and filename are required");
			statusCode = 147;
			return;
		}
		
		String taskID = getParameters()[0];
		String filename = getParameters()[1];
		
		BTask bTask = BTaskManager.getInstance().getBTask(taskID);
		
		if (bTask != null) {
			try {
				bTask.saveMessageToFile(filename);
				MOut.getForCommand(this).println(filename+" saved");
			} catch (Exception e) {
				MOut.getForCommand(this).println("Save to file failed");
			}
			
		} else {
			MOut.getForCommand(this).println("TaskID("+taskID+") is not exist ");			
		}
		
		statusCode = 0;
	}
}
