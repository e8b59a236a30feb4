/*
 * Carries one command's outcome for one host: a success flag, a description, optional keyed data
 * and the time the Result was built, which the execute methods do at their start.
 */
package com.velvera.ipmi.group;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class Result {
	public Host host;
	public Command command;
	public Date executeTime;

	public boolean booleanResult;
	public String description = "";
	public Hashtable singleData = new Hashtable();

	/**
	 * Leaves host, command and executeTime null, so toString throws until they are set.
	 */
	public Result() {
	}

	public Result(Command command, Host host) {
		this.command = command;
		this.host = host;
		executeTime = Calendar.getInstance().getTime();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("--------------------------------------------------------------------\n");
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sb.append("IP: " + host.getIp() + "\n");
		sb.append("Time: " + dateFormatter.format(executeTime) + "\n");
		sb.append("Command: " + command.toString() + "\n");
		sb.append("Boolean Result: " + booleanResult + "\n");
		sb.append("Result: " + description + "\n");
		return sb.toString();
	}

	/**
	 * Backed by a Hashtable, so neither key nor value may be null.
	 */
	public void setSingleData(Object key, Object value) {
		singleData.put(key, value);
	}

	public Object getSingleData(Object key) {
		return singleData.get(key);
	}

}
