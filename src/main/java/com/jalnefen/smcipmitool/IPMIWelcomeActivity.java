/*
 * Launch splash screen: it installs a process-wide uncaught exception handler that writes under
 * the public Documents folder, shows the welcome layout without a title bar, and posts a delayed
 * message. After 3000 ms the handler opens IPMIMainActivity and finishes the splash. onDestroy
 * removes the pending message, so leaving the splash early does not launch the main screen.
 */
package com.jalnefen.smcipmitool;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.jalnefen.smcipmitool.util.IPMILog;

public class IPMIWelcomeActivity extends Activity {

	private final static String PREFIX = "[IPMIWelcomeActivity]";

	private static final int GOTO_MAIN_ACTIVITY = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applies to every thread that has no handler of its own, and is installed here because
		// this activity runs first.
		Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/ExampleVendor"));

		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.welcome);
		mHandler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY, 3000);
	}

	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);

			switch (msg.what) {
				case GOTO_MAIN_ACTIVITY:
					Intent intent = new Intent();
					intent.setClass(IPMIWelcomeActivity.this, IPMIMainActivity.class);
					startActivity(intent);
					// Finishing keeps the splash off the back stack, so Back from the main screen
					// does not return here.
					IPMIWelcomeActivity.this.finish();
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removing the pending message stops a destroyed splash from starting the main activity
		// later.
		mHandler.removeMessages(GOTO_MAIN_ACTIVITY);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
