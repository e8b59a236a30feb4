/*
 * Mutable record for one BMC target: its IP, task ID, MAC, a remove counter and an alive
 * timestamp.
 */
package com.velvera.ipmi.task.flow;

public class TaskTarget {
	public String ip;
	public String taskID;
	public String mac;
	public int removeCount;
	public long aliveTimestamp;

	public TaskTarget(String ip) {
		this.ip = ip;
		removeCount = 0;
		aliveTimestamp = 0; 
	}
	
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
}
