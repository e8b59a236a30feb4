/*
 * Base for background jobs that each run on a thread: run() sets a running flag, calls the
 * subclass's doTask(), then clears the flag, so callers can poll isRunning() to learn when the
 * work has ended.
 */
package com.jalnefen.smcipmitool.task;

import android.content.Context;

public abstract class IPMIAbstractTask implements Runnable{
	protected String 	mIP;
	protected Context 	mContext;
	protected String 	mPort;
	protected String	mUser;
	protected String	mPassword;
	protected boolean   mRAKP;
	private boolean     bRunning;

	public IPMIAbstractTask(Context context, String ip)
	{
		bRunning = true;
		mIP = ip;
		mContext = context;
	}

	public IPMIAbstractTask(Context context, String ip, String port, String username, String password, boolean rakp)
	{
		bRunning = true;
		mIP = ip;
		mContext = context;
		mPort = port;
		mUser = username;
		mPassword = password;
		mRAKP = rakp;
	}

	private void setUp() { bRunning = true; }
	private void tearDown() { bRunning = false; }
	
	/**
	 * When doTask() throws, the trace is printed and the flag is still cleared, so isRunning()
	 * turns false after both success and failure.
	 */
	@Override
	public void run(){
		try {
			setUp();
			doTask();
			tearDown();
		} catch (Exception e) {
			e.printStackTrace();
			bRunning = false;
		}
	}

	public boolean isRunning() { return bRunning; }

	public abstract void doTask() 	throws Exception;
}
