/*
 * Lists the ID of every task held by the shared BTaskManager, one per line, or prints "Empty Task"
 * when it holds none. statusCode is 0 in both cases.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.task.BTask;
import com.velvera.ipmi.task.BTaskManager;

import java.util.ArrayList;

public class TaskGetKeysCommand extends Command
{
	
	@Override
	public void execute() throws Exception
	{
		ArrayList BTaskArray = BTaskManager.getInstance().getAllBTask();
		
		if (BTaskArray.size() != 0) {
			for (int i=0;i<BTaskArray.size();i++) {
				BTask bTask = (BTask) BTaskArray.get(i);
				MOut.getForCommand(this).println(bTask.taskID);
			}
		} else {
			MOut.getForCommand(this).println("Empty Task");	
		}
		
		statusCode = 0;
	}
	
}
