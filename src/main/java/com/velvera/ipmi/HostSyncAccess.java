/*
 * Tracks which host IPs are currently claimed, through a single shared instance.
 */
package com.velvera.ipmi;

import java.util.Iterator;
import java.util.LinkedList;

public class HostSyncAccess {
	public static HostSyncAccess instance = new HostSyncAccess();
	public LinkedList<String> hostIsAccessingNow = new LinkedList<String>(); 
	
	private HostSyncAccess(){
		
	}
	public static HostSyncAccess getInsatnce(){
		return instance;
	}
	
	private boolean containIP(String ip){
		Iterator<String> it = this.hostIsAccessingNow.iterator();
		while( it.hasNext() ){
			if( it.next().equals(ip) ){
				return true;
			}
		}
		return false;
	}
	/**
	 * Check and claim happen together under the instance lock. False means the caller now holds
	 * the IP and must later call release; true means the IP is already held.
	 */
	public synchronized boolean isHostAccessingNow(String ip){
		if( containIP(ip) ){
			return true;
		}else{
			hostIsAccessingNow.add(ip);
			return false;
		}
	}
	
	public synchronized void release(String ip){
		this.hostIsAccessingNow.remove(ip);
	}
	
}
