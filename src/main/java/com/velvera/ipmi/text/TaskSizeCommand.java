/*
 * Sets the size of BTaskManager's thread pool from the first argument. Missing, non-numeric or
 * non-positive input sets statusCode 147. If setThreadPoolSize throws, its message is printed and
 * statusCode is 148.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.task.BTaskManager;

public class TaskSizeCommand extends Command
{
	
	@Override
	public void execute() throws Exception
	{
		if (getParameters() == null || getParameters().length < 1) {
			MOut.getForCommand(this).println("Number is required");
			statusCode = 147;
			return;
		}
		
		int size = 0;
		
		try {
			size = Integer.parseInt(getParameters()[0]);
		} catch (Exception e) {
			MOut.getForCommand(this).println("Invalid Number");
			statusCode = 147;
			return;
		}
		
		// Zero and negatives are rejected here, so the smallest accepted size is 1.
		if (size <= 0) {
			MOut.getForCommand(this).println("Number should >= 1");
			statusCode = 147;
			return;
		}
		
		try {
			BTaskManager.getInstance().setThreadPoolSize(size);
			MOut.getForCommand(this).println("Done");
		} catch (Exception e) {
			MOut.getForCommand(this).println(e.getMessage());
			statusCode = 148;
			return;
		}
		
		statusCode = 0;
	}
	

}
