/*
 * A synchronized byte queue shared by threads that add bytes and one that reads them. get waits
 * until bytes are queued and reading is allowed, removes up to 40 bytes, and then turns the gate
 * off, so each further get needs allowGet() first. For example, with 100 bytes queued, get returns
 * 40, leaves 60, and blocks until allowGet() is called.
 */
package com.velvera.ipmi.sol;

import java.util.ArrayList;

public class Storage {
	private ArrayList bytes = new ArrayList();
	private boolean allowGet = true;
    	int wordCount = 0;

	public synchronized void reset()
	{
	    bytes = new ArrayList();
	    allowGet = true;
	}

	private void traceAllowGet(){
	    // Starts a thread that only sleeps one second at a time in an endless loop.
	    Thread t = new Thread(){
		public void run(){
		    while(true){
			try {
			    Thread.sleep(1000);
			}
			catch(InterruptedException e){}
		    }
		}
	    };
	    t.start();
	}

	public synchronized byte[] get() {
	    int limit = 40;
	    int count = 0;
	    byte[] result = null;
		// Both conditions are rechecked after each wake-up, because notify may wake this thread
		// while the queue is empty or the gate is closed.
		while (bytes.size() == 0 || allowGet == false) {
		    	try { 
				wait(); 
			}
		    	catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				return new byte[0];
			}
		}
		// No more than 40 bytes are returned per call; the rest stay queued in order.
		if(bytes.size() > limit){
		    result = new byte[limit];
		    count = limit;

		}
		else{
		    result = new byte[bytes.size()];
		    count = bytes.size();
		}

		for(int i=0;i<count ;i++)
		    result[i] = (Byte)bytes.get(i);

		for(int i=0;i<count;i++)
		    bytes.remove(0);

		// Closing the gate after every read means get returns at most one chunk per allowGet()
		// call.
		allowGet = false;
                // wordCount counts reads, and once it passes 10000 it is set back to 11 so it
                // cannot overflow.
                if(wordCount++>10){
                    allowGet = false;
                    if(wordCount>10000){
                        wordCount = 11;
                    }
                }
		
		notify();
		return result;
	}

	public synchronized void puts(byte[] bs){
	    for(int i = 0 ; i<bs.length ; i++){
		bytes.add(new Byte(bs[i]));
	    }
	    notify();
	}

	public synchronized void put(byte b) {
		bytes.add(new Byte(b));
		notify();
	}
	
	public synchronized void allowGet() {
		allowGet = true;
		notify();
	}
	
	public synchronized void disAllowGet() {
		allowGet = false;
	}

	public synchronized boolean isAllowGet() {
		return allowGet;
	}
	
}
