/*
 * Shows the health of power supply FRU modules, read over an IPMI I2C/PMBus connection, as a
 * preference screen. A background HandlerThread runs runGetFRUInfo. It opens a session with
 * connection details from the launching intent, finds the slave addresses, reads each module
 * number and health record into shared arrays and a list, then closes the session. Results and
 * failures return as message codes to mHandler, which builds the screen in getFRUInfo or shows an
 * alert, and each of its cases dismisses the progress dialog. A load starts when the activity is
 * created and again on refresh, and onDestroy drops pending messages and stops the thread.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.command.IPMIPsFruInfoCommand;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMII2CPMBusCommand;

import java.util.ArrayList;

public class IPMIPrefPsFruInfoFragment extends PreferenceFragment {
	private static final String PREFIX = "[IPMIPrefPsFruInfoFragment]";
	/**
	 * Message codes sent from the worker to mHandler; onDestroy removes each of these five from
	 * the queue.
	 */
	private static final int GET_INFO = 0;
	private static final int GET_INFO_FAIL=1;
	private static final int BUSID_FAIL=2;
	private static final int ADDR_FAIL=3;
	private static final int LOGIN_FAILURE=4;
	/**
	 * Position of the refresh item in the menu inflated from common_menu; the progress dialog
	 * helpers disable and re-enable it by this position.
	 */
	private static final int REFRESH_MENU = 0;
	private Context mContext;
	private Menu mMenu;
	private ProgressDialog mPrgDialog;
	/**
	 * Set in onDestroy and cleared in onCreateView; while it is true mHandler ignores every
	 * message, which covers messages sent after onDestroy emptied the queue.
	 */
	private boolean mbDestory;
	/**
	 * Written on the worker thread and read by getFRUInfo when the GET_INFO message sent after the
	 * writes is handled.
	 */
	ArrayList<IPMII2CPMBusCommand.FRUHealth> mFRUHealths;
	/**
	 * Parallel to mFRUHealths: slot k holds the module number and hex address label for health
	 * entry k. Both arrays are sized to the address count, so trailing slots stay unused when
	 * reads fail.
	 */
	private int[] mModule;
	private String[] mSlaveAddress;
	private IPMIPsFruInfoCommand mIpmiPsFruInfoCommand;
	private HandlerThread mThread;
	private Handler mThreadHandler;
	
	private final Runnable runGetFRUInfo = new Runnable() {
		
		@Override
		public void run() {
			// When the session can't be opened nothing is read, only LOGIN_FAILURE is sent, and
			// closeSession is not called on that path.
			if(mIpmiPsFruInfoCommand.createSession()){//createSession
				IPMII2CPMBusCommand i2CPMbusCommand=mIpmiPsFruInfoCommand.getI2CPMBusCommand();
				if (i2CPMbusCommand==null) {
					if (mHandler!=null) {
						mHandler.sendEmptyMessage(GET_INFO_FAIL);
					}				
					mIpmiPsFruInfoCommand.closeSession();
					return;
				}else if (i2CPMbusCommand.getBusID()==0) {
					if (mHandler!=null) {
						mHandler.sendEmptyMessage(BUSID_FAIL);
					}
					i2CPMbusCommand=null;
				}else if (i2CPMbusCommand.getAvailableSlaveAddrsFRU()==null) {
					if (mHandler!=null) {
						mHandler.sendEmptyMessage(ADDR_FAIL);
					}
					i2CPMbusCommand=null;
				}				
				if (i2CPMbusCommand!=null) {
					byte[] slaveAddrs = i2CPMbusCommand.getAvailableSlaveAddrsFRU();				
					// With an empty address list the health list is cleared, and GET_INFO
					// leaves the screen empty.
					if (slaveAddrs != null && slaveAddrs.length > 0) {
	
						mModule = new int[slaveAddrs.length];
						mSlaveAddress = new String[slaveAddrs.length];
						mFRUHealths = new  ArrayList<IPMII2CPMBusCommand.FRUHealth>();
	
						for (int i = 0; i < slaveAddrs.length; i++) {
							try {
								// Example: with addresses A, B and C, and the read for B throwing,
								// A fills slot 0, B writes slot 1 without adding a health entry,
								// then C overwrites slot 1, so the arrays stay in line with the
								// list.
								mModule[mFRUHealths.size()] = i2CPMbusCommand.getModuleByFRU(slaveAddrs[i]);
								mSlaveAddress[mFRUHealths.size()] = ByteUtility.byteToHex(slaveAddrs[i]);
								// Health is fetched by loop index, not by address. Entries are
								// stored at the next free position, so position k in mFRUHealths
								// matches mModule[k] even when a read has failed.
								IPMII2CPMBusCommand.FRUHealth health = mIpmiPsFruInfoCommand.getFRUHealth(i2CPMbusCommand, i);
								
								mFRUHealths.add(health);
							} catch (Exception e) {
								e.printStackTrace();
								if (mHandler!=null) {
									mHandler.sendEmptyMessage(GET_INFO_FAIL);
								}								
							}
						}
					} else {
						mFRUHealths = null;
					}
					if (mHandler!=null) {
						mHandler.sendEmptyMessage(GET_INFO);
					}
				}
				// Runs after a read and after both detection failures. The early return for a
				// null command closes the session itself.
				mIpmiPsFruInfoCommand.closeSession();
			}
			else {//LOGIN FAILURE
				if (mHandler!=null) {
					mHandler.sendEmptyMessage(LOGIN_FAILURE);
				}
			}
				
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only the first attached activity is kept as context; a later attach does not replace it.
		if (mContext==null) {
			mContext = activity;
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IPMILog.LogD(PREFIX, "[onCreate]");
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		addPreferencesFromResource(R.xml.emptypreference);

		// Connection details come from the intent extras; without an intent the command object is
		// never created.
		Intent intent = this.getActivity().getIntent();
		if (intent != null) {			
			String ip = intent.getStringExtra("ip");
			String user = intent.getStringExtra("user");
			String password = intent.getStringExtra("password");
			String rmcpPlusPort = intent.getStringExtra("rmcp plus port");
			boolean isRAKP = intent.getBooleanExtra("is rakp", false);
			this.mIpmiPsFruInfoCommand = new IPMIPsFruInfoCommand(mContext, ip, user,
					password,rmcpPlusPort, isRAKP);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// One worker thread is made for the fragment and reused by later views, and onDestroy quits it.
		if (this.mThread == null) {
			this.mThread = new HandlerThread("PrefPsFruInfo");
			this.mThread.start();
			this.mThreadHandler = new Handler(this.mThread.getLooper());
		}
		// Clears the destroy flag so mHandler handles messages for the new view.
		mbDestory = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		try {
			// The dialog is shown before the post so the spinner is up while the worker opens the
			// session; the handler's reply dismisses it.
			showProgressDialog();
			if (mThreadHandler != null) {
				mThreadHandler.post(this.runGetFRUInfo);
			}
		} catch (Exception e) {
			IPMILog.LogE(PREFIX, e.toString());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.common_menu, menu);
		this.mMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Refresh repeats the whole load on the same worker thread, with a new session opened and
		// closed.
		case R.id.menu_refresh:

			showProgressDialog();
			if (mThreadHandler != null) {
				mThreadHandler.post(this.runGetFRUInfo);
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here keeps the dialog from outliving the view it belongs to.
		dismissProgressDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		IPMILog.LogD(PREFIX, "onDestroy start");
		this.mbDestory = true;

		// Queued results are dropped so none reach the UI after destruction; removeCallbacks only
		// drops a run that hasn't started, so a read already running finishes and its messages are
		// then ignored through the flag.
		if (mHandler != null) {
			if (mHandler.hasMessages(GET_INFO)) {
				mHandler.removeMessages(GET_INFO);
			}
			if (mHandler.hasMessages(GET_INFO_FAIL)) {
				mHandler.removeMessages(GET_INFO_FAIL);
			}
			if (mHandler.hasMessages(BUSID_FAIL)) {
				mHandler.removeMessages(BUSID_FAIL);
			}
			if (mHandler.hasMessages(ADDR_FAIL)) {
				mHandler.removeMessages(ADDR_FAIL);
			}
			if (mHandler.hasMessages(LOGIN_FAILURE)) {
				mHandler.removeMessages(LOGIN_FAILURE);
			}
		}

		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacks(runGetFRUInfo);
			mThreadHandler = null;
		}
		if (mThread != null) {
			mThread.interrupt();
			mThread.quit();
			mThread = null;
		}

		if (mFRUHealths != null) {
			mFRUHealths.clear();
			mFRUHealths = null;
		}
		IPMILog.LogD(PREFIX, "onDestroy finsih");
	}
	
	private void getFRUInfo(){

		// clean previous screen
		getPreferenceScreen().removeAll();
		if (mFRUHealths != null && mFRUHealths.size() > 0 ) {
			// count walks mModule and mSlaveAddress in step with the list, so each category title
			// matches its health entry.
			int count=0;

			for (IPMII2CPMBusCommand.FRUHealth health : mFRUHealths) {

				PreferenceCategory preferenceCategory = new PreferenceCategory (mContext);
				String moduleLabel=String.format(mContext.getString(R.string.module_label), mModule[count]);
				String title=String.format(mContext.getString(R.string.addr_label), mSlaveAddress[count])+" "+moduleLabel;
				preferenceCategory.setTitle(title);
				getPreferenceScreen().addPreference(preferenceCategory);

				String status;
				// Status shows off for 0 and on for any other value, and not available when the
				// record has no status byte.
				if (health.isStatusByte) {
					status = health.getStatus() == 0 ? mContext
							.getString(R.string.common_state_off) : mContext
									.getString(R.string.common_state_on);
							} else {
								status = mContext.getString(R.string.common_not_available);
							}

							setPreference(preferenceCategory, mContext.getString(R.string.common_status), status, R.layout.preference_style_3);

							// temp
							if(health.uiGetTemperature().contains("°")){
								setPreference(preferenceCategory, mContext
										.getString(R.string.common_temperature),
										health.uiGetTemperature(), R.layout.preference_style_3);
							}else{
								setPreference(preferenceCategory, mContext
										.getString(R.string.common_temperature),
										health.uiGetTemperature().replace("C", "°C")
										.replace("F", "°F"),
										R.layout.preference_style_3);
							}							
							// fan
							setPreference(preferenceCategory, mContext.getString(R.string.fan_1),
									health.uiGetFan(), R.layout.preference_style_3);

							// The second fan row appears only for a nonzero reading; even then it
							// reads not available unless isFan2 is set, and the speed is cut to a
							// whole number.
							if (health.getFan2() != 0) {
						setPreference(
								preferenceCategory,
								mContext.getString(R.string.fan_2),
								health.isFan2 ? (int) health.getFan2() + " "
										+ mContext.getString(R.string.common_fan_speed_unit)
										: mContext.getString(R.string.common_not_available),
								R.layout.preference_style_3);
							}
					count++;
					
			}
		}	
	}

	/**
	 * Adds one title and summary row with the given layout under the category.
	 */
	private void setPreference(PreferenceCategory pc, String title, String summary, int layoutID) {
		Preference pref = new Preference(mContext);
		pref.setTitle(title);
		pref.setSummary(summary);
		pref.setLayoutResource(layoutID);
		pc.addPreference(pref);
	}

	private void showProgressDialog() {

		if (mMenu != null) {
			// The refresh item is disabled while a load runs so the menu can't queue another run;
			// mMenu is null until the options menu is created.
			mMenu.getItem(REFRESH_MENU).setEnabled(false);
		}

		// A new dialog is made on each call; dismissProgressDialog clears the reference only when
		// the dialog is showing.
		mPrgDialog = new ProgressDialog(mContext);
		mPrgDialog.setCanceledOnTouchOutside(false);
		mPrgDialog.setTitle(mContext.getResources().getText(R.string.common_loading)+" "+mContext.getResources().getText(R.string.common_fru));
		mPrgDialog.setMessage(mContext.getResources().getText(R.string.common_loading));
		mPrgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPrgDialog.show();

	}

	private void dismissProgressDialog() {
		// Re-enables refresh on every outcome, including failures, since each handler case calls
		// this.
		if (mMenu != null)
			mMenu.getItem(REFRESH_MENU).setEnabled(true);
		if (mPrgDialog != null && mPrgDialog.isShowing()) {
			mPrgDialog.dismiss();
			mPrgDialog = null;
		}
	}

	/**
	 * Handles worker results on the thread of the looper this Handler was bound to when the
	 * fragment was built, so the screen and dialogs are changed there and not on the worker.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mbDestory)
				return;
			IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
			switch (msg.what) {
			case GET_INFO:
				getFRUInfo();
				dismissProgressDialog();
				break;
				
			case BUSID_FAIL:
				dismissProgressDialog();
				new AlertDialog.Builder(mContext)
						.setMessage(mContext.getText(R.string.detect_busid_fail))
						.setPositiveButton(android.R.string.ok, null).show();
				break;
			
			case ADDR_FAIL:
				dismissProgressDialog();
				new AlertDialog.Builder(mContext)
						.setMessage(mContext.getText(R.string.detect_fru_addr_fail))
						.setPositiveButton(android.R.string.ok, null).show();
				break;
				
			case GET_INFO_FAIL:				
				dismissProgressDialog();
				new AlertDialog.Builder(mContext).setTitle(R.string.common_fail)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setMessage(mContext.getText(R.string.common_power_supply)+" "+mContext.getText(R.string.common_fail))
					.show();
				break;

			case LOGIN_FAILURE:				
				dismissProgressDialog();
				new AlertDialog.Builder(mContext).setTitle(R.string.common_fail)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setMessage(mIpmiPsFruInfoCommand.getSessionFailStatus())
					.show();
				break;
			default:
				dismissProgressDialog();
				break;
			}

		};
	};

}
