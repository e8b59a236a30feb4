/*
 * Holds either a single host, with an address, optional credentials and a cipher suite, or a named
 * group of sub-hosts, as chosen by hostType. Changes are written back through HostManager: a host
 * is stored under its name and a group under its name prefixed with *, with the value built by
 * toPropertiesTypeString. Hosts are ordered by name, so the sub-host set stays sorted and treats
 * two hosts with the same name as one.
 */
package com.velvera.ipmi.text;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class Host implements Comparable{
	/**
	 * A hostType outside these two values makes updateProperties store nothing and
	 * toPropertiesTypeString return an empty string, while toString treats it as a group.
	 */
	public static final int HOST = 0;
	public static final int GROUP = 1;
	
	private String name;
	private String ip;
	private String username;
	private String password;
	private int cipherSuite;
	
	private int hostType;
	
	/**
	 * define group
	 */
	SortedSet subHosts = new TreeSet();
	
	/**
	 * Compares by name only; the argument must be a Host or the cast throws ClassCastException.
	 */
	public int compareTo(Object target) {
		return name.compareTo(((Host)target).getName());
	}
	
	public void setName(String name){
		this.name = name;
	}
	public void setIp(String ip){
		this.ip=ip;
	}
	public void setUsername(String username){
		this.username=username;
	}
	public void setPassword(String password){
		this.password=password;
	}
	
	public void setCipherSuite(int c){
		cipherSuite = c;
	}
	
	public void setHostType(int type){
		hostType = type;
	}
	
	
	public String getName(){
		return name;
	}

	public String getIp() {
		return ip;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
	
	public int getCipherSuite() {
		return cipherSuite;
	}
	
	public int getHostType(){
		return hostType;
	}

	public SortedSet getSubHosts(){
		return subHosts;
	}
	
	/**
	 * update property
	 */
	public void updateProperties(){
		// A group's key carries a * prefix, so a group and a host with the same name are stored
		// under different keys.
		if(hostType == GROUP)
			HostManager.getInstance().setProperty("*" + name, toPropertiesTypeString());
		else if(hostType == HOST)
			HostManager.getInstance().setProperty(name, toPropertiesTypeString());
	}
	
	public void updateHostName(String name){
		// The old key has to be removed before the rename, since it is built from the current
		// name; updateProperties then writes the entry under the new key.
		HostManager.getInstance().removeProperty(hostType == GROUP ? "*" + this.name : this.name);
		setName(name);
		updateProperties();
	}
	
	/**
	 * if the sub-hostName does not exist, return null
	 * @param name
	 * @return subHost
	 */
	public Host findSubHost(String name){
		// A linear scan by name that returns the first match.
		for(Iterator itr = subHosts.iterator(); itr.hasNext();){
			Host subHost = (Host)itr.next();
			if(subHost.getName().equals(name)){
				return subHost;
			}
		}
		return null;
	}
	
	/**
	 * add the sub-host
	 * @param subHost
	 */
	public void addSubHost(Host subHost){
		// If a sub-host with the same name is already in the set, the set keeps the existing one.
		subHosts.add(subHost);
		
		// The group's entry is rewritten with the new member list under the * key, whatever the
		// hostType is.
		HostManager.getInstance().removeProperty("*" + name);
		HostManager.getInstance().setProperty("*" + name, toPropertiesTypeString());
	}
	
	public boolean removeSubHostsByName(String name){
		Host findSubHost = null;
		for(Iterator itr = subHosts.iterator(); itr.hasNext();){
			Host subHost = (Host)itr.next();
			if(subHost.getName().equals(name)){
				findSubHost = subHost;
			}
		}
		if(findSubHost != null){
			subHosts.remove(findSubHost);
			
			HostManager.getInstance().removeProperty("*" + this.name);
			HostManager.getInstance().setProperty("*" + this.name, toPropertiesTypeString());
			return true;
		}
		return false;
	}
	/**
	 * properties type
	 */
	public String toPropertiesTypeString(){
		// Example: a group with sub-hosts b and a gives "a,b", sorted by name with no trailing
		// comma. A host with no username gives just its IP, and otherwise gives ip,username and
		// the password encoded together with the host name.
		String ret = "";
		if(hostType == GROUP){
			for(Iterator itr = subHosts.iterator(); itr.hasNext(); ){
				Host subHost = (Host)itr.next();
				ret += subHost.getName();//accumulate sub-hostName
				if(itr.hasNext())
					ret += ",";
			}
		}else if(hostType == HOST){
			if(username == null)
				ret = ip;
			else
				ret = ip + "," + username + "," + HostManager.getInstance().encode(name, password);
		}
		return ret;
	}
	
	public String toString(){
		if(hostType == HOST){
			if(username == null)
				return String.format("\t%-20s %-20s", name, "("+ip+")");
			else
				return String.format("\t%-20s %-20s", name, "("+ip+","+username+","+password+")");
		}else{
			// A group's first line holds its name and first sub-host, and each further sub-host
			// goes on its own line with a blank name column.
			if(subHosts.size()==0)
				return String.format("\t%-20s %-20s", name, "(empty)");
			StringBuffer ret = new StringBuffer();
			boolean first = true;
			for(Iterator itr = subHosts.iterator(); itr.hasNext(); ){
				Host subHost = (Host)itr.next();
				if(first){
					ret.append(String.format("\t%-20s %-20s", name, subHost.getName()));
					first = false;
				}
				else
					ret.append(String.format("\t%-20s %-20s", "", subHost.getName()));
				if(itr.hasNext())
					ret.append("\n");
			}
			return ret.toString();
		}
	}
}
