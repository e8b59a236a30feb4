/*
 * Shows and edits the stored user name and password of one IPMI group as two preference rows; the
 * group is named by the "IPMIGroup" extra of the hosting activity's intent. A background
 * HandlerThread loads the group from XML and then sends GET_AUTH to the main-thread handler, which
 * decodes both values into the row summaries. Tapping a row opens a dialog showing only the
 * matching field. OK updates that summary and mUser or mPW, then queues a runnable on the
 * background thread that encodes and saves the value. The facade, group, mUser and mPW are shared
 * by both threads, and a save does nothing until the load has set the facade and group.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;
import com.jalnefen.smcipmitool.util.IPMIAesCbc128;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.jalnefen.smcipmitool.util.IPMIXmlFacade;

public class IPMIGroupPrefSettingFragment extends PreferenceFragment {
	private final String PREFIX = "[IPMIGroupPrefSettingFragment]";
	
	/**
	 * Message code that the background load sends to mHandler once a group has been read.
	 */
	private final int GET_AUTH = 0x00;
	
	private String mGroupName = null;
	
	private Context mContext = null;
	
	private IPMIXmlFacade mIpmiXmlFacade = null;
	private IPMITypeGroup mIpmiTypeGroup = null;
	
	private IPMIAesCbc128 mIpmiAes = null;
	
	private Preference mUserPref = null;
	private Preference mPWPref = null;
	
	private String mUser = null;
	private String mPW = null;
	
	/**
	 * Both rows share this listener; the preference key decides which half of the layout is hidden
	 * and which value is saved. It returns false, so the click is not reported as handled.
	 */
	private final Preference.OnPreferenceClickListener mPrefClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(final Preference pref) {
			View inflaterView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.common_bmc_user_pw, null);
			final EditText user = (EditText)inflaterView.findViewById(R.id.txtUser);
			final EditText password = (EditText)inflaterView.findViewById(R.id.txtPW);
			final TextView userTitle = (TextView)inflaterView.findViewById(R.id.userTitle);
			final TextView pwTitle = (TextView)inflaterView.findViewById(R.id.pwTitle);
			final LinearLayout passwordLayout = (LinearLayout)inflaterView.findViewById(R.id.layout_Password);
			final LinearLayout userLayout = (LinearLayout)inflaterView.findViewById(R.id.layout_User);
			String title = "";
			
			// The field starts from the row's summary, so it shows the decoded value once GET_AUTH
			// has run. A key matching neither branch leaves both fields visible and the title
			// empty.
			if (pref.getKey().equals("UserPref")){	
				user.setText(mUserPref.getSummary());
				userTitle.setVisibility(View.GONE);
				passwordLayout.setVisibility(View.GONE);
				title = mContext.getString(R.string.common_def_user);
			} else if (pref.getKey().equals("PWPref")){
				password.setText(mPWPref.getSummary());
				pwTitle.setVisibility(View.GONE);
				userLayout.setVisibility(View.GONE);
				title = mContext.getString(R.string.common_def_pass);
			}
			
			
			new AlertDialog.Builder(mContext)
										 .setTitle(title)
									     .setView(inflaterView)
					                     .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
					                    	 @Override
					                    	 public void onClick(DialogInterface dialog, int which) {
					                    		 dialog.dismiss();
											}
					                     })
										 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					                    	 @Override
											 public void onClick(DialogInterface dialog, int which) {

												 // Values are trimmed before they are kept, so input
												 // of only spaces becomes the empty string, which the
												 // save runnables store without encoding.
												 if (pref.getKey().equals("UserPref")){
													 pref.setSummary(user.getText().toString().trim());
													 mUser = user.getText().toString().trim();
													 
													 // mThreadHandler is null after onDestroy, so
													 // pressing OK later only changes the summary.
													 if (mThreadHandler != null) mThreadHandler.post(runSetUser);
												 } else if (pref.getKey().equals("PWPref")){
													 pref.setSummary(password.getText().toString().trim());
													 mPW = password.getText().toString().trim();
													 
													 if(mThreadHandler != null) mThreadHandler.post(runSetPW);
												 }
					                         }
					                     })
					                     .show();
			
            return false;
		}
	};
	
	private HandlerThread mThread = null;
	private Handler mThreadHandler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		IPMILog.LogD(PREFIX, "[onCreate]");
		super.onCreate(savedInstanceState);
		
		// The activity is kept as the context, and the dialog code casts it back to Activity.
		mContext = getActivity();
		
		addPreferencesFromResource(R.xml.preferencegroupsetting);
	
		mUserPref = (Preference)findPreference("UserPref");		
		mPWPref = (Preference)findPreference("PWPref");
		
		mIpmiAes = new IPMIAesCbc128();
		
		// One background looper runs the load and save tasks one at a time, in the order they are
		// posted.
		mThread = new HandlerThread("GroupPrefSettomg");
		mThread.start();
		mThreadHandler = new Handler(mThread.getLooper());
		
		// mGroupName stays null when there is no intent, and that null is passed on to
		// loadGroupXml.
		Intent intent = ((Activity)mContext).getIntent();
		if (intent != null){
			mGroupName = intent.getStringExtra("IPMIGroup");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mUserPref.setOnPreferenceClickListener(mPrefClickListener);
		mPWPref.setOnPreferenceClickListener(mPrefClickListener);
		
		// The load is queued each time the view is created, after the listeners are attached.
		if (mThreadHandler != null){
			mThreadHandler.post(runGetAuth);
		}
		
		return super.onCreateView(inflater,container,savedInstanceState);
	}
	
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
			switch (msg.what) {
			case GET_AUTH:
				if (mIpmiTypeGroup != null){
					// Runs on the main thread and decodes with the same key literal the save
					// runnables encode with, trimming each result.
					mUser = mIpmiAes.decode("KEY_PLACEHOLDER_",mIpmiTypeGroup.getUser()).trim();
					mPW = mIpmiAes.decode("KEY_PLACEHOLDER_",mIpmiTypeGroup.getPW()).trim();
					
					setGroupSetting();
				}	
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void setGroupSetting(){
		IPMILog.LogD(PREFIX, "[setGroupSetting]");
		mUserPref.setSummary(mUser);
		mPWPref.setSummary(mPW);
	}
	
	private final Runnable runGetAuth = new Runnable(){
		@Override
		public void run() {
			// Runs on the background thread; the facade is created here, so any save queued before
			// this has run is skipped by its null checks. GET_AUTH is sent only when a group was
			// found.
			mIpmiXmlFacade = new IPMIXmlFacade(mContext);
			mIpmiTypeGroup = mIpmiXmlFacade.loadGroupXml(mGroupName);	
			if (mIpmiTypeGroup != null){
				mHandler.sendEmptyMessage(GET_AUTH);
			}
		}
	};
	
	private final Runnable runSetUser = new Runnable(){
		@Override
		public void run() {
			if (mIpmiXmlFacade != null && mIpmiTypeGroup != null){
				String mEncodeStr = "";
				// An empty user name is stored as the empty string; any other value is encoded
				// before it is saved under the "user" field.
				mEncodeStr = (mUser.length() > 0) ? mIpmiAes.encode("KEY_PLACEHOLDER_", mUser) : mUser; 
				String[] args = {"user", mEncodeStr};
				mIpmiXmlFacade.updateGroupPref(mIpmiTypeGroup, args);
				// updateGroupPref gets the encoded text, and the group object keeps the same
				// encoded text.
				mIpmiTypeGroup.setUser(mEncodeStr);
			}
		}
	};
	
	private final Runnable runSetPW = new Runnable(){
		@Override
		public void run() {
			if (mIpmiXmlFacade != null && mIpmiTypeGroup != null){
				String mEncodeStr = "";
				// Same rule as the user value: empty stays empty, and any other value is encoded
				// and saved under the "password" field.
				mEncodeStr = (mPW.length() > 0) ? mIpmiAes.encode("KEY_PLACEHOLDER_", mPW) : mPW; 
				String[] args = {"password", mEncodeStr};
				mIpmiXmlFacade.updateGroupPref(mIpmiTypeGroup, args);
				mIpmiTypeGroup.setPW(mEncodeStr);
			}
		}
	};
	

	@Override
	public void onDestroy() {
		IPMILog.LogD(PREFIX,"onDestroy");
		// A pending GET_AUTH is dropped, so handleMessage does not touch the rows after
		// destruction.
		if (mHandler.hasMessages(GET_AUTH)) mHandler.removeMessages(GET_AUTH);
		
		// Queued tasks that have not started are removed, but a task already running still
		// finishes.
		if(mThreadHandler != null){
			mThreadHandler.removeCallbacks(runGetAuth);
			mThreadHandler.removeCallbacks(runSetUser);
			mThreadHandler.removeCallbacks(runSetPW);
			mThreadHandler = null;
		}
		
		// quit stops the looper, and nulling the fields turns later posts from a dialog that is
		// still open into no-ops.
		if(mThread != null){
			mThread.interrupt();
			mThread.quit();
			mThread = null;
		}
		
		if (mIpmiXmlFacade != null){
			mIpmiXmlFacade = null;
		}
		
		super.onDestroy();
	}
}
