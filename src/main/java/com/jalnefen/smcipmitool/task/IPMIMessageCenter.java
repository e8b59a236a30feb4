/*
 * Process-wide Observable that holds per-IP results: tasks store a result with addMessage and then
 * call finish(), which hands observers an increasing counter. clearMessage resets the counter to
 * zero, drops every observer and empties the map.
 */
package com.jalnefen.smcipmitool.task;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class IPMIMessageCenter extends Observable{

		private int mCase;
		private HashMap mHashMap;
		private static final IPMIMessageCenter mIpmiMessage = new IPMIMessageCenter();

		 private IPMIMessageCenter(){

			mHashMap = new HashMap();
		}
		 
	    public static IPMIMessageCenter getInstance() { return mIpmiMessage; }
	    
	    public void addObserve(Object observer){
	    	// The argument must implement Observer, or this cast throws ClassCastException.
	    	addObserver((Observer) observer);
	    }
	    
	    public void addMessage(Object ip, Object result){
	    	mHashMap.put(ip, result);
	    }
	    
	    public Object getMessage(Object key){
	    	try {
				return mHashMap != null ? mHashMap.get(key) : null;
			} catch ( Exception e ) {
				e.printStackTrace();
				return null;
			}
	    }
	    
	    public void clearMessage(){
	    	mCase = 0;
	    	deleteObservers();
			mHashMap.clear();
		}

	    public synchronized void finish() {
	        setChanged();
	        notifyObservers(++mCase);
	    }
}
