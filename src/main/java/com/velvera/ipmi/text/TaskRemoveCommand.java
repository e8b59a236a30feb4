/*
 * Removes one task by ID from BTaskManager, but only when its status is 2; otherwise, or when the
 * ID is unknown, it prints why and nothing is removed. A missing ID gives statusCode 147. Every
 * other path calls System.gc and ends with statusCode 0, including a failed removal.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.task.BTask;
import com.velvera.ipmi.task.BTaskManager;

public class TaskRemoveCommand extends Command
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
			// only finished tasks (status 2) can be removed
			if (bTask.status == 2) {
				if (BTaskManager.getInstance().removeBTask(bTask.taskID)) {
					MOut.getForCommand(this).println("TaskID("+taskID+") removed");	
				} else {
					MOut.getForCommand(this).println("TaskID("+taskID+") removing failed");		
				}				
			} else {
				MOut.getForCommand(this).println("TaskID("+taskID+") status is WAIT or RUNNING");
			}
			
		} else {
			MOut.getForCommand(this).println("TaskID("+taskID+") is not exist ");			
		}
		
		System.gc();
		statusCode = 0;
	}
	

}
