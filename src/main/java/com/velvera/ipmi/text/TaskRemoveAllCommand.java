/*
 * Tries to remove every task known to BTaskManager and reports one line per task: removed, removal
 * failed, or still waiting or running. statusCode is 0 whether or not any task was removed.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.task.BTask;
import com.velvera.ipmi.task.BTaskManager;

import java.util.ArrayList;

public class TaskRemoveAllCommand extends Command
{
	
	@Override
	public void execute() throws Exception
	{
		ArrayList BTaskArray = BTaskManager.getInstance().getAllBTask();
		
		if (BTaskArray.size() != 0) {
			removeAllTask(BTaskArray);
		} else {
			MOut.getForCommand(this).println("Empty Task");	
		}
		
		statusCode = 0;
	}
	
	/**
	 * Walks the list by index and only asks the manager to remove tasks in status 2; others are
	 * reported and left alone.
	 */
	public void removeAllTask(ArrayList<BTask> BTaskArray)
	{
		for (int i=0;i<BTaskArray.size();i++) {
			BTask bTask = BTaskArray.get(i);
			
			// only finished tasks (status 2) can be removed
			if (bTask.status == 2) {
				if (BTaskManager.getInstance().removeBTask(bTask.taskID)) {
					MOut.getForCommand(this).println("TaskID("+bTask.taskID+") removed");	
				} else {
					MOut.getForCommand(this).println("TaskID("+bTask.taskID+") removing failed");		
				}				
			} else {
				MOut.getForCommand(this).println("TaskID("+bTask.taskID+") status is WAIT or RUNNING");
			}				
		}
	}
}
