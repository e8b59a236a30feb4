/*
 * Starts a background task against a remote host. The first three arguments are IP, user ID and
 * password, and everything after them forms the task's command. The task is built by BTaskFactory,
 * queued with BTaskManager.execute, and its ID is printed for later queries.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.task.BTask;
import com.velvera.ipmi.task.BTaskFactory;
import com.velvera.ipmi.task.BTaskManager;

public class TaskRunCommand extends Command
{

@Override
public void execute() throws Exception
{
	if (getParameters() == null || getParameters().length < 4) {
		MOut.getForCommand(this).println("<IP> <ID> <PW> <Cmd...> are required");
		statusCode = 147;
		return;
	}
	
	String ip = getParameters()[0];
	String userid = getParameters()[1];
	String password = getParameters()[2];
	
	String[] commandParameters = new String[getParameters().length - 3]; 
	System.arraycopy(getParameters(), 3, commandParameters, 0, getParameters().length - 3);
	
	if(!IPMILanCommand.isIPAddress(ip)) {
		MOut.getForCommand(this).println("IP format error !");		
		statusCode = 147;
		return;
	}
	
	BTask bTask = BTaskFactory.createBTask(ip, userid, password, commandParameters);
	BTaskManager.getInstance().execute(bTask);
	MOut.getForCommand(this).println("Task ID = " + bTask.taskID);
	statusCode = 0;
}
}
