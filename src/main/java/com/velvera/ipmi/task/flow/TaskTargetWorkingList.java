/*
 * Holds task targets in a LinkedHashMap keyed by caller-chosen strings, so getKey returns the keys
 * in insertion order. Put, get, contains and remove pass straight to the map, and removeByTaskID
 * finds a target by its task ID instead of its key. The class extends Observable, but none of its
 * methods notify observers.
 */
package com.velvera.ipmi.task.flow;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Observable;

public class TaskTargetWorkingList extends Observable {
	LinkedHashMap<String, TaskTarget> targets;
	
	public TaskTargetWorkingList() {
		targets = new LinkedHashMap<String, TaskTarget>();
	}
	
	public void putTaskTarget(String key, TaskTarget targetObj) {
		targets.put(key, targetObj);
	}
	
	public TaskTarget getTaskTarget(String key) {
		return targets.get(key);
	}
	
	public boolean isContain(String key) {
		return targets.containsKey(key);
	}	
	
	public void removeTaskTarget(String key) {
		targets.remove(key);
	}
	
	public String[] getKey() {
		String[] keys = new String[targets.keySet().size()];
		targets.keySet().toArray(keys);
		return keys;
	}
	
	/**
	 * Scans linearly and removes only the first target whose taskID matches. It returns right
	 * after the removal, so the key iterator is never advanced over the changed map. If nothing
	 * matches, it throws.
	 */
	public void removeByTaskID(String taskID) throws Exception {
		Iterator<String> it = targets.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			if (taskID.equals(targets.get(key).taskID)) {
				targets.remove(key);
				return;
			}
		}
		
		throw new Exception("taskID not found");
	}
}
