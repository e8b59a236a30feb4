/*
 * Sends a raw IPMI command, typed as whitespace-separated tokens, to one host and keeps a
 * timestamped log of the replies. Clicking Send checks the input, posts setRawCommand to a worker
 * HandlerThread, disables the button and shows a progress dialog. The runnable opens a session,
 * sends the tokens, stores the reply in mResMessage, closes the session and messages mHandler. The
 * handler formats the reply into the list, dismisses the dialog and re-enables Send. Results are
 * also kept in IPMIRawCache keyed by the host IP: they are restored when the view is set up, and
 * Clear removes them.
 */
package com.jalnefen.smcipmitool.fragment;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMIRawAdapter;
import com.jalnefen.smcipmitool.command.IPMIRawCommand;
import com.jalnefen.smcipmitool.util.IPMICommonFunction;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.jalnefen.smcipmitool.util.IPMIRawCache;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIMessage;

import java.util.ArrayList;

public class IPMIRawFragment extends Fragment {
	
	private static final String PREFIX = "[IPMIRawFragment]";
	private static final int SET_RAW_COMMAND  = 0x0;
	private static final int LOGIN_FAIL = 0x1;
	
	private Context mContext;
	private TextView mCommandRes;
	private EditText mEditCommand;
	private Button mSendCommand;
	private IPMIRawAdapter mIpmiRawAdapter;
	private ProgressDialog mPrgDialog;
	private IPMIRawCommand mIpmiRawCommand;
	private String mIp;

	private HandlerThread mThread;
	private Handler mThreadHandler;
	/**
	 * The last reply, written by the worker and read by showCommandRes on the handler's thread.
	 */
	IPMIMessage mResMessage;
	
	private Runnable setRawCommand = new Runnable() {
		public void run() {
			// On session failure no command is sent and LOGIN_FAIL is reported.
			if(mIpmiRawCommand.createSession()) {
				if(mResMessage != null)
					mResMessage = null;
				mResMessage = new IPMIMessage();
				// The text is read when the job runs and is split on single whitespace characters,
				// so "06 01" gives ["06","01"] and "06  01" gives ["06","","01"].
				mResMessage = mIpmiRawCommand.setCommand(mEditCommand.getText().toString().split("\\s"));
				// The session is closed before the UI is told, so each command uses its own
				// session.
				mIpmiRawCommand.closeSession();
				if(mHandler!=null)
					mHandler.sendEmptyMessage(SET_RAW_COMMAND);
			}else{
				if(mHandler!=null)
					mHandler.sendEmptyMessage(LOGIN_FAIL);
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (mContext == null)
			mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// Relies on onAttach having set mContext, which the fragment lifecycle runs before
		// onCreate.
		Intent intent = ((Activity)mContext).getIntent();
		
		if(intent != null) {
			mIp = intent.getStringExtra("ip");
			String user = intent.getStringExtra("user");
			String password = intent.getStringExtra("password");
			String port = intent.getStringExtra("rmcp plus port");
			boolean isRakp = intent.getBooleanExtra("is rakp", false);
			mIpmiRawCommand = new IPMIRawCommand(mContext, mIp, user, password, port, isRakp);
			mIpmiRawAdapter = new IPMIRawAdapter(mContext);
			// The worker and adapter are created only when an intent is present, and live until
			// onDestroy.
			mThread = new HandlerThread("Raw");
 	    	mThread.start();
 	    	mThreadHandler = new Handler(mThread.getLooper());
		}			
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);

			switch (msg.what) {
				case SET_RAW_COMMAND: {
					showCommandRes();
					dismissProgressDialog();
					mSendCommand.setEnabled(true);
					break;
				}
	
				case LOGIN_FAIL: {
					// After setting the failure text, this case falls through into default, which
					// dismisses the dialog and re-enables Send.
					mCommandRes.setText(mIpmiRawCommand.getSessionFailStatus());
				}
				default:
					dismissProgressDialog();
					mSendCommand.setEnabled(true);
					break;
			}
			super.handleMessage(msg);	
		}
	}; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ipmi_raw_layout, container, false);
		
		// Views and listeners are wired each time the view is created.
		{
			TextView headerTitle = (TextView) rootView.findViewById(R.id.infoBar);
			headerTitle.setText(mIp);
			headerTitle.setVisibility(View.VISIBLE);

			mCommandRes = (TextView) rootView.findViewById(R.id.txtCommandRes);
			mEditCommand = (EditText) rootView.findViewById(R.id.editRawCommand);
			mSendCommand = (Button) rootView.findViewById(R.id.btnSend);
			Button btnClear = (Button) rootView.findViewById(R.id.btnClear);
			ListView commandResList = (ListView) rootView.findViewById(R.id.commandResList);
			commandResList.setAdapter(mIpmiRawAdapter);
			
			mSendCommand.setOnClickListener(new OnClickListener() {
				@Override
				@SuppressLint("DefaultLocale")
				public void onClick(View v) {
				
					mCommandRes.setText("");
					// At least two tokens are required: "06" is rejected with a dialog, while "06
					// 01" is sent.
					if (mEditCommand.getText().length() > 0 && (mEditCommand.getText().toString().split("\\s").length >= 2)) {

						if(mThreadHandler != null) {
							mThreadHandler.post(setRawCommand);
						}
						// Send stays disabled until the handler's reply re-enables it, so a second
						// command cannot be queued meanwhile.
						mSendCommand.setEnabled(false);
						showProgressDialog(ProgressDialog.STYLE_SPINNER);
					} else {
						new AlertDialog.Builder(mContext).setTitle(mContext.getText(R.string.raw_para_error)).setPositiveButton(
								android.R.string.ok, null).show();
					}
				}
			});
			
			btnClear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clear empties both the on-screen list and this host's cache entry, so the
					// results are not restored later.
					if(mIpmiRawAdapter != null && mIpmiRawAdapter.getCount() > 0)
					{
						mIpmiRawAdapter.emptyList();
						mIpmiRawAdapter.notifyDataSetChanged();
						IPMIRawCache.getInstance()._remove(mIp);
					}
				}
			});
		}
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the adapter is attached when cached results for this IP are
		// added back.
		showPreCommandRes();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses the dialog with the view so it does not outlive the screen.
		dismissProgressDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
		IPMILog.LogD(PREFIX, "onDestroy start");
		
		if (mHandler != null) {
			if (mHandler.hasMessages(SET_RAW_COMMAND))
				mHandler.removeMessages(SET_RAW_COMMAND);
			if (mHandler.hasMessages(LOGIN_FAIL))
				mHandler.removeMessages(LOGIN_FAIL);
		}
		
		if(mThreadHandler != null) {
			// Drops a queued command that has not started yet; quit then ends the worker looper.
			mThreadHandler.removeCallbacks(setRawCommand);
			mThreadHandler = null;
        }
        
        if(mThread !=null) {
        	mThread.interrupt();
        	mThread.quit();
        	mThread = null;
        }

		if(mResMessage != null)
			mResMessage = null;
		IPMILog.LogD(PREFIX, "onDestroy finsih");
	}
	
	private void showProgressDialog(int type) {
		mPrgDialog = new ProgressDialog(mContext);
		mPrgDialog.setCanceledOnTouchOutside(false);
		mPrgDialog.setTitle(mContext.getResources().getText(R.string.sending) + " " +
							mContext.getResources().getText(R.string.common_raw_command));
		mPrgDialog.setMessage(mContext.getResources().getText(R.string.sending));
		mPrgDialog.setProgressStyle(type);
		mPrgDialog.show();
	}

	private void dismissProgressDialog() {
		if (mPrgDialog != null) {
			if (mPrgDialog.isShowing()) {
				mPrgDialog.dismiss();
				mPrgDialog = null;
			}
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void showCommandRes() {
		StringBuilder inputStringBuilder = new StringBuilder();
		
		if(mResMessage != null) {
			Object[] mObject = new Object[1];
			mObject[0] = IPMICommonFunction.getCurrentDateTimeString();
			inputStringBuilder.append(String.format(mContext.getString(R.string.raw_timestamp),  mObject) + " " +
									  String.format(mContext.getString(R.string.raw_result),
											  ByteUtility.byteToHex(mResMessage.completionCode)) + "\n");

			if (mResMessage.completionCode != 0) {
				inputStringBuilder.append("(" + GlobalDefine.getCompletionCodeString(mResMessage.completionCode) + ")") .append("\n");
			}

			if(mResMessage.data != null && mResMessage.data.length !=0)
				inputStringBuilder.append(ByteUtility.bytesToHex(mResMessage.data)).append("\n");
			mIpmiRawAdapter.addItem(inputStringBuilder.toString());
			IPMIRawCache.getInstance()._addItem(mIp, inputStringBuilder.toString());
		}
	}

	private void showPreCommandRes() {
		// The cache may return null when this IP has no saved results.
		final ArrayList<String> result = IPMIRawCache.getInstance()._getItem(mIp);

		if (result != null && result.size() > 0)
		{
			for(String output : result)
				mIpmiRawAdapter.addItem(output);
		}
	}
}
