/*
 * Shows the System Event Log of the BMC named by the activity's "ip", "user", "password", "rmcp
 * plus port" and "is rakp" extras, and lets the user refresh or clear it. Network work runs as
 * Runnables posted to one HandlerThread, so the fetch, clear and info tasks run one at a time, in
 * post order. Each task opens its own session and closes it if it opened. Results come back
 * through shared fields (mIpmiTypeSels, mSelInfo) plus a message to mHandler. mHandler updates the
 * list, the menu items, the progress dialog and the line with the entry count and free space. A
 * completed fetch or a successful clear then queues an info refresh.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMISelAdapter;
import com.jalnefen.smcipmitool.command.IPMISelCommand;
import com.jalnefen.smcipmitool.command.IPMISelInfoCommand;
import com.jalnefen.smcipmitool.type.IPMITypeSel;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.SELInfo;

import java.util.ArrayList;

public class IPMISelFragment extends PreferenceFragment {

	private Context mContext;
	private IPMISelCommand mIpmiSelCommand;
	private IPMISelInfoCommand mIpmiSelInfoCommand;
	private ArrayList<IPMITypeSel> mIpmiTypeSels;
	private SELInfo mSelInfo;
	private IPMISelAdapter mIpmiSelAdapter;
	private Menu mMenu;
	private TextView mTxtSelInfo;
	private String mIp;
	private HandlerThread mThread;
	private Handler mThreadHandler;
	private ProgressDialog mPrgDialog;

	private static final String PREFIX = "[IPMISelFragment]";

	/**
	 * Positions passed to Menu.getItem, not resource ids, so they must match the order of the
	 * items in sel_menu.
	 */
	private static final int REFRESH_MENU = 1;
	private static final int CLEAR_SEL_MENU = 0;

	/**
	 * Message codes that the worker Runnables send to mHandler; each case in handleMessage handles
	 * one code.
	 */
	private static final int GET_SEL_DONE = 0;
	private static final int GET_SEL_INFO_DONE = 1;
	private static final int GET_SEL_ERROR = 2;
	private static final int CLEAR_SEL_DONE = 3;
	private static final int CLEAR_SEL_FAIL = 4;
	private static final int LOGIN_FAILURE = 5;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(mContext == null) {
			mContext = activity;
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Commands and the worker thread are built on every creation. The first fetch starts only
		// on first creation.
		Intent intent = ((Activity)mContext).getIntent();
		if(intent != null) {
			// Kept in a field, while the user, password, port and RAKP flag go only into the two
			// command objects.
			mIp = intent.getStringExtra("ip");
			String mUser = intent.getStringExtra("user");
			String mPassword = intent.getStringExtra("password");
			String rmcpPort = intent.getStringExtra("rmcp plus port");
			boolean isRakp = intent.getBooleanExtra("is rakp", false);

			mIpmiSelCommand = new IPMISelCommand(mContext, mIp, mUser, mPassword, rmcpPort, isRakp);
			mIpmiSelInfoCommand = new IPMISelInfoCommand(mContext, mIp, mUser, mPassword, rmcpPort, isRakp);

			// A single worker looper gives a serial queue, so a clear posted while a fetch is
			// running waits for the fetch to finish.
			mThread = new HandlerThread("SEL");
			mThread.start();
			mThreadHandler = new Handler(mThread.getLooper());
		}
		if(savedInstanceState == null) {
			// On first creation the menu is not inflated yet, so startSearchSel finds mMenu null;
			// only the dialog and the post take effect.
			startSearchSel();
		}

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.common_ipmi_list, container,false);
		final ListView mGroupListView =(ListView)view.findViewById(R.id.group_list);

		mIpmiSelAdapter = new IPMISelAdapter(mContext);
		mGroupListView.setAdapter(mIpmiSelAdapter);
		mGroupListView.setSelector(android.R.color.transparent);
		mGroupListView.setFastScrollEnabled(true);

		mTxtSelInfo = (TextView)view.findViewById(R.id.txtTimeStamp);
		mTxtSelInfo.setVisibility(View.VISIBLE);

		return  view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
	}

	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
		inflater.inflate(R.menu.sel_menu, menu);
		mMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onPause() {
		super.onPause();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		int	selRefreshID = R.id.sel_menu_refresh;
		int	selClearID = R.id.sel_menu_clear;

		if (id == selRefreshID){
			startSearchSel();
			return true;
		}else if (id == selClearID){
			clearSel();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroyView() {
		super.onDestroyView();
		dismissProgressDialog();
	}

	public void onDestroy() {
		super.onDestroy();
		// Quitting drops any task still queued; a task already running finishes, and its message
		// then meets the getActivity check in mHandler.
		if(mThread != null) mThread.quit();
	}

	private void startSearchSel() {
		// Disabling both items blocks a second refresh or a clear until a result message turns
		// them back on.
		showProgressDialog(ProgressDialog.STYLE_SPINNER);
		if(mMenu != null) {
			mMenu.getItem(REFRESH_MENU).setEnabled(false);
			mMenu.getItem(CLEAR_SEL_MENU).setEnabled(false);
		}
		// The list is emptied before the fetch, so it stays empty if the fetch fails.
		if(mIpmiSelAdapter!=null) mIpmiSelAdapter.emptyList();
		if(mThreadHandler != null) {
			mThreadHandler.post(findSel);
		}
	}

	/**
	 * Runs on the worker thread. mIpmiTypeSels is reset first, so no earlier result survives into
	 * this run.
	 */
	private Runnable findSel = new Runnable() {
		@Override
		public void run() {

			mIpmiTypeSels = new ArrayList<IPMITypeSel>();
			if(mIpmiSelCommand.createSession()) {
				try {
					mIpmiTypeSels = mIpmiSelCommand.getSelItems();
					if(mHandler != null) {
						// The list is assigned before this message is sent, so the handler reads
						// the new result.
						mHandler.sendEmptyMessage(GET_SEL_DONE);
					}
				} catch (Exception e) {
					IPMILog.LogW(PREFIX,e.toString());
					if(mHandler != null) {
						mHandler.sendEmptyMessage(GET_SEL_ERROR);
					}
				}
				mIpmiSelCommand.closeSession();
			} else {
				if(mHandler != null) {
					mHandler.sendEmptyMessage(LOGIN_FAILURE);
				}
			}
		}
	};

	/**
	 * Asks for confirmation: only OK disables Clear and queues clearSelInfo, while Cancel changes
	 * nothing.
	 */
	private void clearSel() {
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.confrim_clear_sel) + " ?")
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int which) {
						if(mMenu != null) mMenu.getItem(CLEAR_SEL_MENU).setEnabled(false);
						if(mThreadHandler != null) {
							mThreadHandler.post(clearSelInfo);
						}
					}
				})
				.show();
	}

	private Runnable clearSelInfo = new Runnable() {
		@Override
		public void run() {
			// Stays false if the session fails, the command throws, or clearSelInfo returns false;
			// each of these cases sends CLEAR_SEL_FAIL.
			boolean state = false;
			if(mIpmiSelInfoCommand.createSession()) {
				try {
					 state = mIpmiSelInfoCommand.clearSelInfo();
				} catch (Exception e) {
					IPMILog.LogW(PREFIX,e.toString());
				}
				mIpmiSelInfoCommand.closeSession();
			}
			if(mHandler != null) {
				if(state) mHandler.sendEmptyMessage(CLEAR_SEL_DONE);
				else mHandler.sendEmptyMessage(CLEAR_SEL_FAIL);
			}
 		}
	};

	private Runnable updateSelInfo = new Runnable() {
		@Override
		public void run() {
			// Reset first, so a failed session makes setSelInfo format this fresh SELInfo instead
			// of older data; GET_SEL_INFO_DONE is sent either way.
			mSelInfo = new SELInfo();
			if(mIpmiSelInfoCommand.createSession()) {
				mSelInfo = mIpmiSelInfoCommand.getSelInfo();
				mIpmiSelInfoCommand.closeSession();
			}
			if(mHandler != null) {
				mHandler.sendEmptyMessage(GET_SEL_INFO_DONE);
			}
		}
	};


	/**
	 * Builds a new dialog on each call, which touching outside it cannot dismiss; the field holds
	 * the latest one.
	 */
	private void showProgressDialog(int mAlertDialogStyle){
		mPrgDialog = new ProgressDialog(mContext);
		mPrgDialog.setCanceledOnTouchOutside(false);
		mPrgDialog.setTitle(mContext.getResources().getText(R.string.common_loading) + " " + mContext.getResources().getText(R.string.common_event_log));
		mPrgDialog.setMessage(mContext.getResources().getText(R.string.common_loading));
		mPrgDialog.setProgressStyle(mAlertDialogStyle);
		mPrgDialog.show();
	}

	private void dismissProgressDialog(){
		// Only a dialog that is showing is dismissed and the field cleared; otherwise the field
		// keeps its reference.
		if(mPrgDialog != null && mPrgDialog.isShowing()) {
			mPrgDialog.dismiss();
			mPrgDialog = null;
		}
	}

	/**
	 * Created with no looper argument, so it is tied to the looper of the thread that constructs
	 * the fragment, and that thread receives every worker result.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			IPMILog.LogD(PREFIX,"handler Message what = " + msg.what);
			// The fragment is detached after onDestroy, and a late result is dropped.
			if(getActivity() == null) return;
			switch (msg.what) {
            case GET_SEL_DONE:
            	// A null list and an empty list both show the no-SEL toast and keep Clear
            	// disabled; only a non-empty list fills the adapter and enables Clear.
            	if(mIpmiTypeSels != null) {
	            	if(mIpmiTypeSels.size() <= 0) {
						String 	noSelMsg  = mContext.getString(R.string.no_sel);
						Toast.makeText(mContext, noSelMsg, Toast.LENGTH_SHORT).show();
						if(mMenu != null) mMenu.getItem(CLEAR_SEL_MENU).setEnabled(false);
	            	} else {
	                    if(mMenu != null) {
	                    	mMenu.getItem(CLEAR_SEL_MENU).setEnabled(true);
	                    }
	            		if(mIpmiSelAdapter != null) {
	            			for(IPMITypeSel ipmiTypeSel :mIpmiTypeSels) {
	            				mIpmiSelAdapter.addItem(ipmiTypeSel);
	            			}
	            		}
	            	}
				} else {
	        		String 	noSelMsg  = mContext.getString(R.string.no_sel);
	        		Toast.makeText(mContext, noSelMsg, Toast.LENGTH_SHORT).show();
    				if(mMenu != null) mMenu.getItem(CLEAR_SEL_MENU).setEnabled(false);
				}
            	// After every completed fetch, even an empty one, Refresh is turned back on and
            	// the info line is requested.
            	if(mMenu != null) mMenu.getItem(REFRESH_MENU).setEnabled(true);
            	if(mThreadHandler != null) {
            		mThreadHandler.post(updateSelInfo);
            	}
            	dismissProgressDialog();
                break;
            case GET_SEL_INFO_DONE:
            	setSelInfo();
            	break;
            // Reading the entries failed: Refresh comes back, Clear stays off and an alert is
            // shown, with no info refresh queued.
            case GET_SEL_ERROR:
            	dismissProgressDialog();
            	if(mMenu != null) {
            		mMenu.getItem(REFRESH_MENU).setEnabled(true);
            		mMenu.getItem(CLEAR_SEL_MENU).setEnabled(false);
            	}
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.common_fail)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setMessage(mContext.getText(R.string.common_event_log) + " " + mContext.getText(R.string.common_fail))
				.show();
            	break;
            // The list is emptied and the info line blanked at once, then the line is filled again
            // from the BMC by updateSelInfo.
            case CLEAR_SEL_DONE:
                if(mIpmiSelAdapter != null) mIpmiSelAdapter.emptyList();
            	mTxtSelInfo.setText("");
            	if(mThreadHandler != null) {
            		mThreadHandler.post(updateSelInfo);
            	}
                if(mMenu != null) mMenu.getItem(CLEAR_SEL_MENU).setEnabled(false);
            	break;
            // Clear is turned back on so the user can retry, while Refresh stays as it was.
            case CLEAR_SEL_FAIL:
            	Toast.makeText(mContext, mContext.getString(R.string.clear_sel_fail), Toast.LENGTH_SHORT).show();
            	if(mMenu != null) {
            		mMenu.getItem(CLEAR_SEL_MENU).setEnabled(true);
            	}
            	break;
            // The alert shows the session failure status taken from the SEL command, not from the
            // info command.
            case LOGIN_FAILURE:
            	dismissProgressDialog();
            	if(mMenu != null) {
            		mMenu.getItem(REFRESH_MENU).setEnabled(true);
            		mMenu.getItem(CLEAR_SEL_MENU).setEnabled(false);
            	}
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.common_fail)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setMessage(mIpmiSelCommand.getSessionFailStatus())
				.show();
            	break;
            default:
            	dismissProgressDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/*
	 * SEL INFO
	 */
	private void setSelInfo() {
		// Stays empty when mSelInfo is null, which blanks the line; otherwise the line shows the
		// total entries and the free space in bytes.
		String strSELInfo = "";
		if(mSelInfo != null) {

			strSELInfo = mContext.getString(R.string.total_entries) + " " + mSelInfo.getLogEntries() +
					"     " +
					mContext.getString(R.string.free_space) + " " + mSelInfo.getFreeSpace() + " " +
					mContext.getString(R.string.bytes);
		}
		mTxtSelInfo.setText(strSELInfo);
	}

}
