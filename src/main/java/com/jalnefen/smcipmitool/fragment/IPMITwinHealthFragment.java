/*
 * Lists the health entries returned by IPMITwinInfoCommand for one BMC connection, fetched on a
 * background thread when the activity is created and again whenever the refresh item is chosen.
 * onCreate reads the connection extras, builds the command and the IPMITwinProAdapter, and starts
 * a HandlerThread whose handler runs runGetTwinHealth. That runnable opens a session, fetches the
 * list into mIpmiTypeTwinPros, closes the session and reports through mHandler. mHandler fills the
 * adapter, stamps the refresh time, re-enables the first menu item and dismisses the progress
 * dialog. onDestroy removes queued messages and the pending runnable before quitting the thread.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMITwinProAdapter;
import com.jalnefen.smcipmitool.command.IPMITwinInfoCommand;
import com.jalnefen.smcipmitool.type.IPMITypeTwinPro;
import com.jalnefen.smcipmitool.util.IPMICommonFunction;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;

public class IPMITwinHealthFragment extends Fragment {
	private static final String PREFIX = "[IPMITwinProFragment]";
	
	private Context mContext;
	/**
	 * Replaced by each showProgressDialog call and set to null only when it is dismissed while
	 * showing.
	 */
	private ProgressDialog mPrgDialog;
	private TextView mTimeStamp;
	/**
	 * Saved in onCreateOptionsMenu and null until then, so each use checks it first.
	 */
	private Menu mMenu;
	/**
	 * Written on the worker thread by runGetTwinHealth and read by mHandler when GET_TWIN_DONE
	 * arrives.
	 */
	private ArrayList<IPMITypeTwinPro> mIpmiTypeTwinPros;
	
	private IPMITwinInfoCommand mIpmiTwinProInfoCommand;
	
	/**
	 * The worker thread and its handler exist only when the host intent is present;
	 * startSearchTwin posts through mThreadHandler.
	 */
	private HandlerThread mThread;
	private Handler mThreadHandler;
	
	/* IPMITwinPro Adapter */
	private IPMITwinProAdapter mIpmiTwinProAdapter;
	
	/**
	 * Message codes the worker sends to mHandler.
	 */
	private static final int GET_TWIN_DONE = 0;
	private static final int GET_TWIN_ERROR = 1;
	private static final int LOGIN_FAIL = 2;
	private static final int REFRESH_MENU = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only the first attach stores the context.
		if (mContext == null) {
			mContext = activity;
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		Intent intent = ((Activity) mContext).getIntent();
		if (intent != null) {
			String szIP = intent.getStringExtra("ip");
			String szUser = intent.getStringExtra("user");
			String szPassword = intent.getStringExtra("password");
			String szPort = intent.getStringExtra("rmcp plus port");
			String szKvmPort = intent.getStringExtra("kvm port");
			// Defaults to false when the extra is absent.
			boolean bIsRAKP = intent.getBooleanExtra("is rakp", false);
			mIpmiTwinProInfoCommand = new IPMITwinInfoCommand(mContext, szIP, szUser, szPassword, szPort, bIsRAKP);
			mIpmiTwinProAdapter = new IPMITwinProAdapter(mContext, szUser, szPassword, szPort, szKvmPort);
			
			// Gives the session and fetch calls their own looper thread, apart from the thread
			// that runs mHandler.
			mThread = new HandlerThread("Twin Pro");
			mThread.start();
			mThreadHandler = new Handler(mThread.getLooper());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.twin_list, container, false);
		mTimeStamp = (TextView) view.findViewById(R.id.txtTimeStamp);
		mTimeStamp.setVisibility(View.VISIBLE);
		ListView ln_twin = (ListView) view.findViewById(R.id.twin_list);
		
		// The adapter is created in onCreate; each search empties it and then refills it.
		ln_twin.setAdapter(mIpmiTwinProAdapter);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first search runs here, and onOptionsItemSelected runs it again for menu_refresh.
		startSearchTwin();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		mMenu = menu;
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				startSearchTwin();
				return true;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Dismissing here keeps the progress dialog from outliving the fragment's view.
		dismissProgressDialog();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		IPMILog.LogD(PREFIX, "onDestroy start");
		
		// Queued results are removed first. A run already in progress can still send a message
		// later, and handleMessage drops it once the activity is gone.
		if (mHandler != null) {
			if (mHandler.hasMessages(GET_TWIN_DONE)) {	
				mHandler.removeMessages(GET_TWIN_DONE);
			}
			
			if (mHandler.hasMessages(GET_TWIN_ERROR)) {	
				mHandler.removeMessages(GET_TWIN_ERROR);
			}
			
			if (mHandler.hasMessages(LOGIN_FAIL)) {	
				mHandler.removeMessages(LOGIN_FAIL);
			}
		}
		
		if (mThreadHandler != null) {
			// removeCallbacks only cancels a run that has not started; one that is already running
			// finishes on the thread even after quit.
			mThreadHandler.removeCallbacks(runGetTwinHealth);
			mThreadHandler = null;
		}
		
		if (mThread != null) {
			mThread.interrupt();
			mThread.quit();
			mThread = null;
		}
		
		if (mIpmiTypeTwinPros != null) {
			mIpmiTypeTwinPros.clear();
			mIpmiTypeTwinPros = null;
		}
		
		if (mIpmiTwinProAdapter != null) {
			mIpmiTwinProAdapter = null;
		}

		IPMILog.LogD(PREFIX, "onDestroy finsih");
	}
	
	/**
	 * 開始搜尋節點
	 */
	private void startSearchTwin() {
		// Shows the dialog, disables the first menu item until a result message re-enables it,
		// clears the old rows, and then posts the fetch to the worker.
		showProgressDialog(ProgressDialog.STYLE_SPINNER);
		
		if (mMenu != null) {
			mMenu.getItem(0).setEnabled(false);
		}
		
		if (mIpmiTwinProAdapter != null) {
			mIpmiTwinProAdapter.emptyList();
		}
		
		mThreadHandler.post(runGetTwinHealth);
	}

	private Runnable runGetTwinHealth = new Runnable() {
		public void run() {
			// Runs on the worker thread; if the session fails, only LOGIN_FAIL is sent.
			if (mIpmiTwinProInfoCommand.createSession()) {
				// 取得其他節點資訊
				try {
					if (mIpmiTypeTwinPros != null) {
						mIpmiTypeTwinPros.clear();
						mIpmiTypeTwinPros = null;
					}
					// This empty list stays in place if getTwinProHealth throws, so the
					// GET_TWIN_DONE that follows adds no rows.
					mIpmiTypeTwinPros = new ArrayList<IPMITypeTwinPro>();
					
					mIpmiTypeTwinPros = mIpmiTwinProInfoCommand.getTwinProHealth();
					
				}
				catch (Exception e) {
					e.printStackTrace();
					IPMILog.LogW(PREFIX, e.toString());
					
					// After an error, control still reaches closeSession and GET_TWIN_DONE, so the
					// handler receives GET_TWIN_ERROR and then GET_TWIN_DONE. The first shows the
					// alert; the second re-enables the item and stamps the time, and its dismiss
					// finds the dialog already gone.
					if (mHandler != null) {
						mHandler.sendEmptyMessage(GET_TWIN_ERROR);
					}					
				}

				// Reached whether the fetch succeeded or threw, so an open session is always
				// closed.
				mIpmiTwinProInfoCommand.closeSession();
				if (mHandler != null) {
					mHandler.sendEmptyMessage(GET_TWIN_DONE);
				}
			} else {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(LOGIN_FAIL);
				}
			}
		}	
	};
	
	/**
	 * Created without a looper argument, so it is bound to the looper of the thread that
	 * constructs the fragment, and all the view and dialog work below runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
			// The fragment is detached after onDestroy, and a late result is dropped.
			if (getActivity() == null) return;
			switch (msg.what) {
				case GET_TWIN_DONE: {
					if (mIpmiTypeTwinPros != null) {
						if (mIpmiTwinProAdapter != null) {
							// Appends to the adapter that startSearchTwin emptied, so a refresh
							// replaces the rows instead of repeating them.
							for (IPMITypeTwinPro twinPro : mIpmiTypeTwinPros) {
								mIpmiTwinProAdapter.addItem(twinPro);
							}
						}
					}
					if (mMenu != null) {
						mMenu.getItem(0).setEnabled(true);
					}
					
					getTimeStamp();
					dismissProgressDialog();
				}
				break;
				
				case GET_TWIN_ERROR: {
					dismissProgressDialog();
					if (mMenu != null) {
						mMenu.getItem(0).setEnabled(true);
					}
					new AlertDialog.Builder(mContext)
					.setTitle(R.string.common_fail)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setMessage(mContext.getText(R.string.common_multi_node) + " " + mContext.getText(R.string.common_fail))
					.show();
				}
				break;
				
				case LOGIN_FAIL: {
					dismissProgressDialog();
					if (mMenu != null) {
						 mMenu.getItem(0).setEnabled(true);
					}
					new AlertDialog.Builder(mContext)
					.setTitle(R.string.common_fail)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setMessage(mContext.getText(R.string.common_login_fail))
					.show();
				}
				break;
						
				// Any other code only dismisses the dialog.
				default: {
					dismissProgressDialog();
				}
				break;
			}
    
			super.handleMessage(msg);
		}	  	
	};
	
	/**
	 * Progress Dialog
	 */
	private void showProgressDialog(int iProgressStyle) {
		// Each call creates a new dialog that does not close on an outside touch, titled with the
		// loading and multi-node strings.
		mPrgDialog = new ProgressDialog(mContext);
		mPrgDialog.setCanceledOnTouchOutside(false);
		mPrgDialog.setTitle(mContext.getResources().getText(R.string.common_loading) + " " + mContext.getResources().getText(R.string.common_multi_node));
		mPrgDialog.setMessage(mContext.getResources().getText(R.string.common_loading));
		mPrgDialog.setProgressStyle(iProgressStyle);
		mPrgDialog.show();
	}
	
	private void dismissProgressDialog() {
		// Does nothing when no dialog is showing, so each result path and onDestroyView can call
		// it without checking first.
		if (mPrgDialog != null && mPrgDialog.isShowing()) {
			mPrgDialog.dismiss();
			mPrgDialog = null;
		}
	}
	
	/**
	 * 取得刷新時間
	 */
	private void getTimeStamp() {
		// Uses the device's current time when the result arrives, while the report fragments show
		// each report's own timestamp.
		String strToday = IPMICommonFunction.getCurrentDateTimeString();
		StringBuilder strToTimeStamp = new StringBuilder();
	    strToTimeStamp.append(strToday + " ");
	    strToTimeStamp.append(mContext.getText(R.string.common_updated));
		mTimeStamp.setText(strToTimeStamp);
	}
}
