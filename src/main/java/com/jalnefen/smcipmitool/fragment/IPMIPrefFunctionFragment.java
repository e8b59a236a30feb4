/*
 * Shows the list of management functions for one BMC, identified by the "ip" launch extra, and
 * decides on a background thread which optional entries to offer. onCreate reads the launch extras
 * and starts a worker HandlerThread. onCreateView wires the click listeners, hides the optional
 * entries and posts runGetAuth. runGetAuth loads the stored BMC and group records and messages the
 * main-thread handler, whose GET_AUTH case posts a batch of capability checks back to the worker;
 * each check replies with a SHOW or HIDE message that adds or removes an entry and gates it on the
 * login privilege. Clicking an entry starts an activity with credentials taken from the BMC
 * record, the group or shared preferences, and the authentication dialog saves new credentials
 * through runSetAuth.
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
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnefen.smcipmitool.GlobalVariable;
import com.jalnefen.smcipmitool.IPMIFunctionListActivity;
import com.jalnefen.smcipmitool.IPMIFunctionViewActivity;
import com.jalnefen.smcipmitool.IPMIKvmActivity;
import com.jalnefen.smcipmitool.IPMISetPrefActivity;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.command.IPMINvmeStorageCommand;
import com.jalnefen.smcipmitool.command.IPMIPhyHddCommand;
import com.jalnefen.smcipmitool.command.IPMITwinInfoCommand;
import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.jalnefen.smcipmitool.type.IPMITypeEnum;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;
import com.jalnefen.smcipmitool.util.IPMIAesCbc128;
import com.jalnefen.smcipmitool.util.IPMIConnectionManager;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.jalnefen.smcipmitool.util.IPMIXmlFacade;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMPortServiceCommand;

import java.util.ArrayList;

public class IPMIPrefFunctionFragment extends PreferenceFragment {

	private final String PREFIX = "[IPMIPrefFunctionFragment]";

	/**
	 * Category holding every function entry; the SHOW and HIDE message cases add entries to it and
	 * remove them from it.
	 */
	private PreferenceCategory mPrefCate;
	private Preference mPref;
	private Preference mEventLog;
	private Preference mSensors;
	private Preference mIpmDevice;
	private Preference mLanSetting;
	private Preference mFru;
	private Preference mUser;
	private Preference mPMBus;
	private Preference mHdd;
	private Preference mRaw;
	private Preference mKvm;
	private Preference mTwin;
	private Preference mHealth;
	private Preference mNVMe;

	private Context mContext;

	/**
	 * Shared connection manager that reports login state, user name, privilege and the IPMI
	 * interface for an IP.
	 */
	private final IPMIConnectionManager mIpmiConnection = IPMIConnectionManager
			.getInstance();

	/**
	 * Handler on mThread's looper; the worker runs posted runnables one at a time in posting
	 * order, so later checks see the fields that earlier runnables set. onDestroy sets it to null,
	 * which also makes mHandler ignore late messages.
	 */
	private Handler mThreadHandler;
	private HandlerThread mThread;

	/**
	 * Stored record for mIp, chosen by runGetAuth; it stays null when no stored record matches and
	 * mbPref is true.
	 */
	private IPMITypeBmcUnit mIpmiBmcUnit = null;
	private IPMIAesCbc128 mIpmiAes;

	private IPMIXmlFacade mIpmiXmlFacade = null;

	/**
	 * Group record for mGroupName, used by getUser and getPW as the second source of credentials.
	 */
	private IPMITypeGroup mIpmiGroup = null;
	private String mIp;
	private String mPort;
	/**
	 * Plain user name, password and RAKP flag shown in the authentication dialog; GET_AUTH decodes
	 * them from the record and the dialog's OK button overwrites them.
	 */
	private String mBMCUser;
	private String mBMCPW;
	/**
	 * Port passed to the KVM console and multi-node screens when no stunnel is in use; runGetAuth
	 * sets it.
	 */
	private String mBMCPort;
	private boolean mBMCRakp;
	private String mStunnelPort;
	private String mGroupName;

	/**
	 * Set by runGetAuth from the stunnel version the BMC reports; mStunnel chooses mStunnelPort
	 * over mBMCPort and mDynamicStunnel chooses a queried port over the fixed one.
	 */
	private boolean mStunnel = false;
	private boolean mDynamicStunnel = false;

	/**
	 * Login privilege from GlobalVariable, read again on every handler message; 4 counts as admin
	 * and 3 as operator in the SHOW cases.
	 */
	private int mUserPrivilege = 1 /* Callback */;

	/**
	 * mbKvm is set by isATENKVMSupported and decides whether the dialog shows the KVM port row;
	 * mbPref is the "bmc added" extra and decides whether a stored record is used.
	 */
	private boolean mbKvm, mbPref;

	/**
	 * System GUID read in isATENKVMSupported; the SHOW_KVM case checks it again to decide whether
	 * to enable the console entry.
	 */
	byte[] guid;

	private GlobalVariable globalVariable;

	/**
	 * Message codes for mHandler: the SHOW and HIDE pairs come from the worker checks, GET_AUTH
	 * starts those checks, SET_AUTH refreshes the host activity, and the LOGIN codes report the
	 * result of runCheckLogin.
	 */
	private static final int GET_AUTH = 0;
	private static final int SHOW_LAN_SETTING = 1;
	private static final int SHOW_USER = 2;
	private static final int SHOW_PMBUS = 3;
	private static final int SHOW_HDD = 4;
	private static final int SHOW_KVM = 5;
	private static final int HIDE_LAN_SETTING = 6;
	private static final int HIDE_USER = 7;
	private static final int HIDE_PMBUS = 8;
	private static final int HIDE_HDD = 9;
	private static final int HIDE_KVM = 10;
	private static final int SET_AUTH = 11;
	private static final int SHOW_TWIN = 12;
	private static final int HIDE_TWIN = 13;
	private static final int LOGIN_FAILURE = 14;
	private static final int LOGIN_SUCCESS = 15;
	private static final int SHOW_NVME = 16;
	private static final int HIDE_NVME = 17;
	private static final int SHOW_IPMI_DEVICE = 18;
	private static final int HIDE_IPMI_DEVICE = 19;

	/**
	 * Click handler for the "pref" entry and for the positive button of the login failure dialog;
	 * it opens a dialog that shows the current credentials for editing.
	 */
	private final Preference.OnPreferenceClickListener mOnPrefencesClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			LayoutInflater li = ((Activity) mContext).getLayoutInflater();
			View promptsView = li.inflate(R.layout.common_bmc_user_pw, null);

			final EditText user = (EditText) promptsView
					.findViewById(R.id.txtUser);
			final EditText pw = (EditText) promptsView.findViewById(R.id.txtPW);
			final EditText port = (EditText) promptsView
					.findViewById(R.id.txtPort);
			final CheckBox rakp = (CheckBox) promptsView
					.findViewById(R.id.chkRAKP);
			LinearLayout layout_kvm = (LinearLayout) promptsView
					.findViewById(R.id.layout_Kvm);
			LinearLayout layout_rakp = (LinearLayout) promptsView
					.findViewById(R.id.layout_rakp);
			user.setText(mBMCUser);
			pw.setText(mBMCPW);
			rakp.setChecked(mBMCRakp);
			// The port row appears only when isATENKVMSupported found KVM support. It is read-only
			// and shows the stunnel port, or an unknown-status text when no stunnel was detected.
			if (mbKvm) {
				layout_kvm.setVisibility(View.VISIBLE);
				if (mStunnel) {
					port.setText(mStunnelPort);
				} else {
					port.setText(R.string.common_unknow_status);
				}
				port.setEnabled(false);
			} else
				layout_kvm.setVisibility(View.GONE);
			layout_rakp.setVisibility(View.VISIBLE);

			new AlertDialog.Builder(mContext)
					.setTitle(mContext.getText(R.string.common_authen))
					.setView(promptsView)
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							})
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Values are trimmed before they are stored; runSetAuth
									// encodes them on the worker thread and writes them to the XML
									// store.
									mBMCUser = user.getText().toString().trim();
									mBMCPW = pw.getText().toString().trim();
									mBMCRakp = rakp.isChecked();

									mThreadHandler.post(runSetAuth);
								}
							}).show();

			// Returning false lets the preference framework go on with its default click handling.
			return false;
		}
	};

	/**
	 * Maps the clicked entry's key to a title, a COMMAND value and an icon for
	 * IPMIFunctionViewActivity. A key that matches no branch still starts that activity, but
	 * without these extras.
	 */
	private final Preference.OnPreferenceClickListener mOnPrefClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			Intent i = new Intent(mContext, IPMIFunctionViewActivity.class);
			String key = preference.getKey();
			IPMILog.LogD(PREFIX, "key = " + key);

			if (key.equals(IPMITypeEnum.COMMAND.lan_setting.name())) {
				i.putExtra("IPMIFunctionTitle",
						mContext.getString(R.string.common_lan_setting));
				i.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.lan_setting);
				i.putExtra("IPMIFunctionImage", R.drawable.network);
			}

			else if (key.equals(IPMITypeEnum.COMMAND.fru.name())) {
				i.putExtra("IPMIFunctionTitle",
						mContext.getString(R.string.common_fru));
				i.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.fru);
				i.putExtra("IPMIFunctionImage", R.drawable.fru);
			}

			else if (key.equals(IPMITypeEnum.COMMAND.sensors.name())) {
				i.putExtra("IPMIFunctionTitle",
						mContext.getString(R.string.common_sensors));
				i.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.sensors);
				i.putExtra("IPMIFunctionImage", R.drawable.sdr);
			}

			else if (key.equals(IPMITypeEnum.COMMAND.event_log.name())) {
				i.putExtra("IPMIFunctionTitle",
						mContext.getString(R.string.common_event_log));
				i.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.event_log);
				i.putExtra("IPMIFunctionImage", R.drawable.sel);
			}

			else if (key.equals(IPMITypeEnum.COMMAND.user.name())) {
				i.putExtra("IPMIFunctionTitle",
						mContext.getString(R.string.common_user));
				i.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.user);
				i.putExtra("IPMIFunctionImage", R.drawable.user);
			}

			else if (key.equals(IPMITypeEnum.COMMAND.ipm_device.name())) {
				i.putExtra("IPMIFunctionTitle",
						mContext.getString(R.string.common_ipm_device));
				i.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.ipm_device);
				i.putExtra("IPMIFunctionImage", R.drawable.ipm_device);
			}

			else if (key.equals(IPMITypeEnum.COMMAND.power_supply.name())) {
				i.putExtra("IPMIFunctionTitle",
						mContext.getString(R.string.common_power_supply));
				i.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.power_supply);
				i.putExtra("IPMIFunctionImage", R.drawable.power_supply);
			}

			else if (key.equals(IPMITypeEnum.COMMAND.hdd_info.name())) {
				i.putExtra("IPMIFunctionTitle",
						mContext.getString(R.string.common_hdd_info));
				i.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.hdd_info);
				i.putExtra("IPMIFunctionImage", R.drawable.hdd_info);
			}

			else if (key.equals(IPMITypeEnum.COMMAND.raw_command.name())) {
				i.putExtra("IPMIFunctionTitle",
						mContext.getString(R.string.common_raw_command));
				i.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.raw_command);
				i.putExtra("IPMIFunctionImage", R.drawable.raw_data);
			}

			else if (key.equals(IPMITypeEnum.COMMAND.twin.name())) {
				i.putExtra("IPMIFunctionTitle",
						mContext.getString(R.string.common_multi_node));
				i.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.twin);
				i.putExtra("IPMIFunctionImage", R.drawable.twin);

				// The multi-node screen also gets the KVM port, chosen the same way as in
				// mOnKvmClick.
				if (mStunnel)
					i.putExtra("kvm port", mStunnelPort);
				else
					i.putExtra("kvm port", mBMCPort);
			}

			else if (key.equals((IPMITypeEnum.COMMAND.health_check.name()))) {
				i.putExtra("IPMIFunctionTitle",
						mContext.getString(R.string.common_health_check));
				i.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.health_check);
				i.putExtra("IPMIFunctionImage", R.drawable.health_check);
			}

			else if (key.equals(IPMITypeEnum.COMMAND.nvme.name())) {
				i.putExtra("IPMIFunctionTitle",
						mContext.getString(R.string.common_nvme));
				i.putExtra("IPMIFunction", IPMITypeEnum.COMMAND.nvme);
				i.putExtra("IPMIFunctionImage", R.drawable.nvme);
			}

			// startFunction adds the credentials and the connection extras before the launch.
			startFunction(i);

			return false;
		}
	};

	/**
	 * Opens the KVM console and passes the stunnel port when runGetAuth detected a stunnel,
	 * otherwise the BMC port.
	 */
	private final Preference.OnPreferenceClickListener mOnKvmClick = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			Intent intent = new Intent(mContext, IPMIKvmActivity.class);
			intent.putExtra("IPMIFunctionImage", R.drawable.kvm_console);
			if (mStunnel)
				intent.putExtra("kvm port", mStunnelPort);
			else
				intent.putExtra("kvm port", mBMCPort);
			startFunction(intent);

			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IPMILog.LogD(PREFIX, "[onCreate]");
		super.onCreate(savedInstanceState);

		// Entries must be inflated here so that onCreateView can look them up by key.
		this.addPreferencesFromResource(R.xml.preferencefunction);
		mContext = getActivity();

		mIpmiAes = new IPMIAesCbc128();

		Intent intent = getActivity().getIntent();
		mIpmiXmlFacade = new IPMIXmlFacade(mContext);

		// "bmc added" defaults to true, so a launch without it looks for a stored record for this
		// IP.
		if (intent != null) {
			mIp = intent.getStringExtra("ip");
			mPort = intent.getStringExtra("rmcp plus port");
			mbPref = intent.getBooleanExtra("bmc added", true);
			mGroupName = intent.getStringExtra("group name");
			IPMILog.LogD(PREFIX, "[onCreate] " + mIp);
		}

		mbKvm = false;

		// Worker thread for the blocking IPMI and XML work; it is started before any runnable is
		// posted and quit in onDestroy.
		mThread = new HandlerThread("PrefFunction");
		mThread.start();

		mThreadHandler = new Handler(mThread.getLooper());

		globalVariable = (GlobalVariable) getActivity()
				.getApplicationContext();
		mUserPrivilege = globalVariable.getLoginPrivilege();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every key looked up here must exist in R.xml.preferencefunction, because the following
		// lines call methods on each result without a null check.
		mPref = (Preference) findPreference("pref");
		mEventLog = (Preference) findPreference("event_log");
		mSensors = (Preference) findPreference("sensors");
		mIpmDevice = (Preference) findPreference("ipm_device");
		mLanSetting = (Preference) findPreference("lan_setting");
		mFru = (Preference) findPreference("fru");
		mUser = (Preference) findPreference("user");
		mPMBus = (Preference) findPreference("power_supply");
		mHdd = (Preference) findPreference("hdd_info");
		mRaw = (Preference) findPreference("raw_command");
		mKvm = (Preference) findPreference("kvm_console");
		mTwin = (Preference) findPreference("twin");
		mHealth = (Preference) findPreference("health_check");
		mNVMe = (Preference) findPreference("nvme");

		mPrefCate = (PreferenceCategory) findPreference("pref_cate");
		mPref.setOnPreferenceClickListener(mOnPrefencesClickListener);

		mEventLog.setOnPreferenceClickListener(mOnPrefClickListener);
		mSensors.setOnPreferenceClickListener(mOnPrefClickListener);
		mIpmDevice.setOnPreferenceClickListener(mOnPrefClickListener);
		mLanSetting.setOnPreferenceClickListener(mOnPrefClickListener);
		mFru.setOnPreferenceClickListener(mOnPrefClickListener);
		mUser.setOnPreferenceClickListener(mOnPrefClickListener);
		mPMBus.setOnPreferenceClickListener(mOnPrefClickListener);
		mHdd.setOnPreferenceClickListener(mOnPrefClickListener);
		mRaw.setOnPreferenceClickListener(mOnPrefClickListener);
		mKvm.setOnPreferenceClickListener(mOnKvmClick);
		mTwin.setOnPreferenceClickListener(mOnPrefClickListener);
		mHealth.setOnPreferenceClickListener(mOnPrefClickListener);
		mNVMe.setOnPreferenceClickListener(mOnPrefClickListener);

		// Optional entries start hidden and come back only when a SHOW message arrives from a
		// capability check.
		mPrefCate.removePreference(mLanSetting);
		mPrefCate.removePreference(mUser);
		mPrefCate.removePreference(mPMBus);
		mPrefCate.removePreference(mHdd);
		mPrefCate.removePreference(mKvm);
		mPrefCate.removePreference(mTwin);
		mPrefCate.removePreference(mNVMe);

		// Without a stored record there are no saved credentials to edit, so the "pref" entry is
		// dropped.
		if (!mbPref)
			mPrefCate.removePreference(mPref);

		// Starts the load of the stored records; the capability checks follow through GET_AUTH.
		if (mThreadHandler != null)
			mThreadHandler.post(runGetAuth);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Request code 1 is the one the login failure dialog uses to open IPMISetPrefActivity; when it
	 * returns RESULT_OK, SET_AUTH makes the host activity refresh.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				mHandler.sendEmptyMessage(SET_AUTH);
			}
		}
	}

	/**
	 * Clears every pending message and runnable so that nothing queued acts after the fragment is
	 * gone, then stops the worker thread.
	 */
	@Override
	public void onDestroy() {
		if (mHandler.hasMessages(GET_AUTH))
			mHandler.removeMessages(GET_AUTH);
		if (mHandler.hasMessages(SHOW_IPMI_DEVICE))
			mHandler.removeMessages(SHOW_IPMI_DEVICE);
		if (mHandler.hasMessages(SHOW_LAN_SETTING))
			mHandler.removeMessages(SHOW_LAN_SETTING);
		if (mHandler.hasMessages(SHOW_USER))
			mHandler.removeMessages(SHOW_USER);
		if (mHandler.hasMessages(SHOW_PMBUS))
			mHandler.removeMessages(SHOW_PMBUS);
		if (mHandler.hasMessages(SHOW_HDD))
			mHandler.removeMessages(SHOW_HDD);
		if (mHandler.hasMessages(SHOW_KVM))
			mHandler.removeMessages(SHOW_KVM);
		if (mHandler.hasMessages(SHOW_TWIN))
			mHandler.removeMessages(SHOW_TWIN);
		if (mHandler.hasMessages(SHOW_NVME))
			mHandler.removeMessages(SHOW_NVME);
		if (mHandler.hasMessages(SET_AUTH))
			mHandler.removeMessages(SET_AUTH);
		if (mHandler.hasMessages(HIDE_IPMI_DEVICE))
			mHandler.removeMessages(HIDE_IPMI_DEVICE);
		if (mHandler.hasMessages(HIDE_LAN_SETTING))
			mHandler.removeMessages(HIDE_LAN_SETTING);
		if (mHandler.hasMessages(HIDE_USER))
			mHandler.removeMessages(HIDE_USER);
		if (mHandler.hasMessages(HIDE_PMBUS))
			mHandler.removeMessages(HIDE_PMBUS);
		if (mHandler.hasMessages(HIDE_KVM))
			mHandler.removeMessages(HIDE_KVM);
		if (mHandler.hasMessages(HIDE_HDD))
			mHandler.removeMessages(HIDE_HDD);
		if (mHandler.hasMessages(HIDE_TWIN))
			mHandler.removeMessages(HIDE_TWIN);
		if (mHandler.hasMessages(HIDE_NVME))
			mHandler.removeMessages(HIDE_NVME);
		if (mHandler.hasMessages(LOGIN_FAILURE))
			mHandler.removeMessages(LOGIN_FAILURE);
		if (mHandler.hasMessages(LOGIN_SUCCESS))
			mHandler.removeMessages(LOGIN_SUCCESS);
		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacks(runGetAuth);
			mThreadHandler.removeCallbacks(runSetAuth);
			mThreadHandler.removeCallbacks(runCheckIpmiDevice);
			mThreadHandler.removeCallbacks(runCheckLanSetting);
			mThreadHandler.removeCallbacks(runCheckUser);
			mThreadHandler.removeCallbacks(runCheckPMBUS);
			mThreadHandler.removeCallbacks(runCheckHdd);
			mThreadHandler.removeCallbacks(runCheckKvm);
			mThreadHandler.removeCallbacks(runCheckTwin);
			mThreadHandler.removeCallbacks(runCheckNVMe);
			mThreadHandler.removeCallbacks(runCheckLogin);

			// Nulling the worker handler makes mHandler.handleMessage return early for any message
			// still being delivered.
			mThreadHandler = null;
		}

		if (mThread != null) {
			mThread.interrupt();
			mThread.quit();
			mThread = null;
		}

		if (mIpmiXmlFacade != null)
			mIpmiXmlFacade = null;

		super.onDestroy();
	}

	/**
	 * Adds the BMC IP, port, decoded user and password and the RAKP flag when a record is loaded,
	 * so the launched screen can open its own session.
	 */
	private void startFunction(Intent intent) {
		if (mIpmiBmcUnit != null) {
			String user = getUser();
			String pw = getPW();
			intent.putExtra("ip", mIpmiBmcUnit.getIP());
			intent.putExtra("password", pw);
			intent.putExtra("user", user);
			intent.putExtra("rmcp plus port", mIpmiBmcUnit.getPort());
			intent.putExtra("is rakp", mBMCRakp);
		}
		// CLEAR_TOP with SINGLE_TOP reuses an instance of the target activity already on the back
		// stack instead of stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Runs on the worker thread because it sends a network request for the system GUID. It returns
	 * true without a query when no record is loaded, and false when the GUID is missing or matches
	 * any of the three excluded GUID kinds.
	 */
	private boolean isATENKVMSupported() {
		boolean bSupported = true;
		if (mIpmiBmcUnit != null) {
			guid = IPMIMessagingCommand.getSystemGUIDByIP(
					mIpmiBmcUnit.getIP(),
					Integer.parseInt(mIpmiBmcUnit.getPort()));

			if (guid != null) {
				if (IPMIMessagingCommand.isOSAGUID(guid)
						|| IPMIMessagingCommand.isPepperconNoneKVMGUID(guid)
						|| IPMIMessagingCommand.isHGIMEZZGUID(guid)) {
					bSupported = false;
				}
			} else
				bSupported = false;
		}

		// Stores the result for the authentication dialog, which reads mbKvm on the main thread.
		mbKvm = bSupported;

		return bSupported;
	}

	/**
	 * The IPMI device, LAN, user and power supply checks rely only on the login state: logged in
	 * shows the entry, otherwise it is hidden.
	 */
	private final Runnable runCheckIpmiDevice = new Runnable() {

		@Override
		public void run() {
			try {
				if (mIpmiConnection.isLogin())
					mHandler.sendEmptyMessage(SHOW_IPMI_DEVICE);
				else
					mHandler.sendEmptyMessage(HIDE_IPMI_DEVICE);
			} catch (Exception e) {
				IPMILog.LogW(PREFIX, e.getMessage());
			}
		}
	};

	private final Runnable runCheckLanSetting = new Runnable() {

		@Override
		public void run() {
			try {
				if (mIpmiConnection.isLogin())
					mHandler.sendEmptyMessage(SHOW_LAN_SETTING);
				else
					mHandler.sendEmptyMessage(HIDE_LAN_SETTING);
			} catch (Exception e) {
				IPMILog.LogW(PREFIX, e.getMessage());
			}
		}
	};

	private final Runnable runCheckUser = new Runnable() {

		@Override
		public void run() {
			try {
				if (mIpmiConnection.isLogin())
					mHandler.sendEmptyMessage(SHOW_USER);
				else
					mHandler.sendEmptyMessage(HIDE_USER);
			} catch (Exception e) {
				IPMILog.LogW(PREFIX, e.getMessage());
			}
		}
	};

	private final Runnable runCheckPMBUS = new Runnable() {

		@Override
		public void run() {
			try {
				if (mIpmiConnection.isLogin())
					mHandler.sendEmptyMessage(SHOW_PMBUS);
				else
					mHandler.sendEmptyMessage(HIDE_PMBUS);
			} catch (Exception e) {
				IPMILog.LogW(PREFIX, e.getMessage());
			}
		}
	};

	/**
	 * The command is built with empty credentials and reuses the interface the connection manager
	 * holds for mIp. Support is queried only while logged in. An exception is only logged, so the
	 * entry keeps its current state, which is hidden at first.
	 */
	private final Runnable runCheckHdd = new Runnable() {

		@Override
		public void run() {
			try {
				IPMIPhyHddCommand command = new IPMIPhyHddCommand(mContext,
						mIp, "", "", mPort, mBMCRakp);
				command.setIPMIInterface(mIpmiConnection
						.getInterface(mIp));
				if (mIpmiConnection.isLogin()) {
					if (command.isSupport())
						mHandler.sendEmptyMessage(SHOW_HDD);
					else
						mHandler.sendEmptyMessage(HIDE_HDD);
				} else
					mHandler.sendEmptyMessage(HIDE_HDD);
			} catch (Exception e) {
				IPMILog.LogW(PREFIX, e.getMessage());
			}
		}
	};

	/**
	 * Shows or hides the KVM console entry from the result of isATENKVMSupported; the SHOW_KVM
	 * case then applies the privilege and GUID rules.
	 */
	private final Runnable runCheckKvm = new Runnable() {

		@Override
		public void run() {
			if (isATENKVMSupported()) {
				mHandler.sendEmptyMessage(SHOW_KVM);
			} else {
				mHandler.sendEmptyMessage(HIDE_KVM);
			}
		}
	};

	/**
	 * Unlike the HDD check, any exception here sends HIDE_TWIN, so the entry is removed rather
	 * than left as it was.
	 */
	private final Runnable runCheckTwin = new Runnable() {

		@Override
		public void run() {
			try {
				IPMITwinInfoCommand command = new IPMITwinInfoCommand(mContext,
						mIp, "", "", mPort, mBMCRakp);
				command.setIPMIInterface(mIpmiConnection
						.getInterface(mIp));
				if (mIpmiConnection.isLogin()) {
					if (command.isTwinProType())
						mHandler.sendEmptyMessage(SHOW_TWIN);
					else
						mHandler.sendEmptyMessage(HIDE_TWIN);
				} else
					mHandler.sendEmptyMessage(HIDE_TWIN);
			} catch (Exception err) {
				mHandler.sendEmptyMessage(HIDE_TWIN);
			}
		}
	};

	/**
	 * Same pattern as runCheckTwin: NVMe storage is shown only when logged in and the command
	 * reports support, and a failure hides it.
	 */
	private final Runnable runCheckNVMe = new Runnable() {

		@Override
		public void run() {
			try {
				IPMINvmeStorageCommand command = new IPMINvmeStorageCommand(
						mContext, mIp, "", "", mPort, mBMCRakp);
				command.setIPMIInterface(mIpmiConnection
						.getInterface(mIp));
				if (mIpmiConnection.isLogin()) {
					if (command.isSupport())
						mHandler.sendEmptyMessage(SHOW_NVME);
					else
						mHandler.sendEmptyMessage(HIDE_NVME);
				} else
					mHandler.sendEmptyMessage(HIDE_NVME);
			} catch (Exception err) {
				mHandler.sendEmptyMessage(HIDE_NVME);
			}
		}
	};

	/**
	 * Saves the dialog's credentials to the XML store and does nothing when the facade or the
	 * record is missing. Non-empty values are encoded with the trimmed IP, which is the key that
	 * GET_AUTH and getUser decode with; empty values are stored as they are. For example, user ""
	 * and password "x" store "" and the encoded "x".
	 */
	private final Runnable runSetAuth = new Runnable() {
		@Override
		public void run() {
			IPMIXmlFacade facade = mIpmiXmlFacade;
			if (facade != null && mIpmiBmcUnit != null) {
				String[] user = new String[] { "user",
						(mBMCUser.isEmpty()) ? mBMCUser : mIpmiAes.encode(
								mIp.trim(), mBMCUser) };
				String[] pw = new String[] {
						"password",
						(mBMCPW.isEmpty()) ? mBMCPW : mIpmiAes.encode(
								mIp.trim(), mBMCPW) };
				String[] rakp = new String[] { "rakp",
						String.valueOf(mBMCRakp) };

				// Three separate updates go to the same record: user, password and RAKP flag.
				facade.updateBMCPref(mIpmiBmcUnit, user);
				facade.updateBMCPref(mIpmiBmcUnit, pw);
				facade.updateBMCPref(mIpmiBmcUnit, rakp);

				mIpmiBmcUnit.setUser(mBMCUser);
				mIpmiBmcUnit.setPW(mBMCPW);
				mIpmiBmcUnit.setRAKP(mBMCRakp);

				// The host activity's refresh runs on the main thread after the store is written.
				mHandler.sendEmptyMessage(SET_AUTH);
			}
		}
	};

	/**
	 * Runs first on the worker. It finds the record for mIp, asks the main thread to decode
	 * credentials and start the checks, and then works out the KVM and stunnel ports. Any checks
	 * that GET_AUTH posts queue behind the rest of this runnable, so they run only after the ports
	 * are set.
	 */
	private final Runnable runGetAuth = new Runnable() {
		@Override
		public void run() {
			IPMIXmlFacade facade = mIpmiXmlFacade;
			if (facade == null)
				return;
			ArrayList<IPMITypeBmcUnit> bmc = facade.loadBMCXml();
			mIpmiGroup = facade
					.loadGroupXml(mGroupName);

			// Takes the first record whose IP equals mIp exactly, without trimming.
			for (IPMITypeBmcUnit unit : bmc) {
				if (unit.getIP().equals(mIp)) {
					mIpmiBmcUnit = unit;
					break;
				}
			}

			// When the BMC was not added, a fresh record holding only the IP replaces any match,
			// so GET_AUTH is always sent. When it was added but no record matched, no GET_AUTH is
			// sent and no capability checks run.
			if (!mbPref) {
				mIpmiBmcUnit = null;
				mIpmiBmcUnit = new IPMITypeBmcUnit();
				mIpmiBmcUnit.setIP(mIp);
				mHandler.sendEmptyMessage(GET_AUTH);
			} else if (mIpmiBmcUnit != null)
				mHandler.sendEmptyMessage(GET_AUTH);

			IPMIOEMPortServiceCommand command = new IPMIOEMPortServiceCommand(null);
			command.setIPMIInterface(mIpmiConnection.getInterface(mIp));
			try {
				// The BMC port is queried with argument 2; if this or the version check throws,
				// the catch block below supplies fallbacks.
				mBMCPort = Integer.toString(command.getPort((byte) 2));
				// stunnel version: 0 = none, 1 = fixed port, 3/5/7 = dynamic port
				switch (command.checkStunenelVer()) {
				// A version value not listed here leaves both stunnel flags as they were.
				case 0:
					mStunnel = false;
					break;
				case 1:
					mDynamicStunnel = false;
					mStunnel = true;
					break;
				case 3:
				case 5:
				case 7:
					mDynamicStunnel = true;
					mStunnel = true;
					break;
				}

				// With version 3, 5 or 7 the port is queried again; with version 1 the stunnel
				// port is the fixed "3520".
				if (mDynamicStunnel)
					mStunnelPort = Integer.toString(command.getPort((byte) 2));
				else
					mStunnelPort = "3520";
			} catch (Exception e) {
				// Fallback when the query fails: the record's port or the fixed "5900" for the
				// BMC, and "3520" for the stunnel.
				if (mIpmiBmcUnit != null)
					mBMCPort = mIpmiBmcUnit.getPort();
				else
					mBMCPort = "5900";
				mStunnelPort = "3520";
			}
		}
	};

	/**
	 * Posted last by GET_AUTH, so it runs after the other checks in that batch. It reports the
	 * login state and then releases one use of the shared connections.
	 */
	private final Runnable runCheckLogin = new Runnable() {

		@Override
		public void run() {
			try {
				IPMIPhyHddCommand command = new IPMIPhyHddCommand(mContext,
						mIp, "", "", mPort, mBMCRakp);
				command.setIPMIInterface(mIpmiConnection
						.getInterface(mIp));
				if (mIpmiConnection.isLogin())
					mHandler.sendEmptyMessage(LOGIN_SUCCESS);
				else
					mHandler.sendEmptyMessage(LOGIN_FAILURE);
			} catch (Exception err) {
				IPMILog.LogW(PREFIX, err.getMessage());
			}

			// Decrements the connection manager's count and clears all its connections when the
			// count reaches zero; for example, a count of 1 becomes 0 and triggers the clear.
			mIpmiConnection.setCount(mIpmiConnection.getCount() - 1);
			if (mIpmiConnection.getCount() == 0) {
				mIpmiConnection.clearConnections();
			}
		}
	};

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the fragment. All view changes happen here, on that thread.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
			// A null worker handler means onDestroy has already run, so the message is dropped.
			if (mThreadHandler == null)
				return;
			// Each message first updates the account label with the user name and the privilege
			// text; for example, privilege 3 shows the operator string in parentheses after the
			// name.
			mUserPrivilege = globalVariable.getLoginPrivilege();
			TextView txtAccountPrivilege = (TextView) ((Activity) mContext)
					.findViewById(R.id.txtAccountPrivilege);
			txtAccountPrivilege
					.setText(String.format("%s  (%s)",
							new Object[] {
									mIpmiConnection.getUserName(),
									getPriviledgeString(mIpmiConnection
											.getPrivilege()) }));

			switch (msg.what) {
			// Decodes the stored credentials with the trimmed IP as the key, then queues every
			// capability check on the worker.
			case GET_AUTH:
				if (mIpmiBmcUnit != null) {
					mBMCUser = mIpmiAes.decode(mIp.trim(),
							mIpmiBmcUnit.getUser());
					mBMCPW = mIpmiAes.decode(mIp.trim(),
							mIpmiBmcUnit.getPW());
					mBMCRakp = mIpmiBmcUnit.isRAKP();
				}

				if (mThreadHandler != null) {
					mThreadHandler.post(runCheckIpmiDevice);
					mThreadHandler.post(runCheckLanSetting);
					mThreadHandler.post(runCheckUser);
					mThreadHandler.post(runCheckPMBUS);
					mThreadHandler.post(runCheckHdd);
					mThreadHandler.post(runCheckKvm);
					mThreadHandler.post(runCheckTwin);
					mThreadHandler.post(runCheckNVMe);
					mThreadHandler.post(runCheckLogin);
				}
				break;
			// Each SHOW case adds the entry back and then enables it or locks it according to
			// privilege; a locked entry is also made unselectable and its summary names the role
			// it needs.
			case SHOW_IPMI_DEVICE:
				mPrefCate.addPreference(mIpmDevice);
				// IPM Device only for Administrator and Operator
				if (mUserPrivilege == 4 || // admin
						mUserPrivilege == 3) { // opr
					mIpmDevice.setEnabled(true);
					mIpmDevice.setSummary(R.string.ipm_device_desc);
				} else {
					mIpmDevice.setEnabled(false);
					mIpmDevice.setSelectable(false);
					mIpmDevice.setSummary(R.string.operator_required_desc);
				}
				break;
			case HIDE_IPMI_DEVICE:
				mPrefCate.removePreference(mIpmDevice);
				break;
			case SHOW_LAN_SETTING:
				mPrefCate.addPreference(mLanSetting);

				// LAN Setting only for Administrator and Operator
				if (mUserPrivilege == 4 || // admin
						mUserPrivilege == 3) { // opr
					mLanSetting.setEnabled(true);
					mLanSetting.setSummary(R.string.lan_setting_desc);
				} else {
					mLanSetting.setEnabled(false);
					mLanSetting.setSelectable(false);
					mLanSetting.setSummary(R.string.operator_required_desc);
				}
				break;
			case HIDE_LAN_SETTING:
				mPrefCate.removePreference(mLanSetting);
				break;
			case SHOW_USER:
				mPrefCate.addPreference(mUser);

				// User only for Administrator and Operator
				if (mUserPrivilege == 4 || // admin
						mUserPrivilege == 3) { // opr
					mUser.setEnabled(true);
					mUser.setSummary(R.string.user_desc);
				} else {
					mUser.setEnabled(false);
					mUser.setSelectable(false);
					mUser.setSummary(R.string.operator_required_desc);
				}
				break;
			case HIDE_USER:
				mPrefCate.removePreference(mUser);
				break;
			case SHOW_PMBUS:
				mPrefCate.addPreference(mPMBus);

				// Power Supply only for Administrator and Operator
				if (mUserPrivilege == 4 || // admin
						mUserPrivilege == 3) { // opr
					mPMBus.setEnabled(true);
					mPMBus.setSummary(R.string.power_supply_desc);
				} else {
					mPMBus.setEnabled(false);
					mPMBus.setSelectable(false);
					mPMBus.setSummary(R.string.operator_required_desc);
				}
				break;
			case HIDE_PMBUS:
				mPrefCate.removePreference(mPMBus);
				break;
			// HDD information requires privilege 4; an operator sees it locked.
			case SHOW_HDD:
				mPrefCate.addPreference(mHdd);

				// HDD only for Administrator
				if (mUserPrivilege == 4) { // admin
					mHdd.setEnabled(true);
					mHdd.setSummary(R.string.hdd_info_desc);
				} else {
					mHdd.setEnabled(false);
					mHdd.setSelectable(false);
					mHdd.setSummary(R.string.admin_required_desc);
				}
				break;
			case HIDE_HDD:
				mPrefCate.removePreference(mHdd);
				break;
			// Assumes the host activity is an IPMIFunctionListActivity.
			case SET_AUTH:
				((IPMIFunctionListActivity) getActivity()).refresh();
				break;
			case SHOW_TWIN:
				mPrefCate.addPreference(mTwin);
				break;
			case HIDE_TWIN:
				mPrefCate.removePreference(mTwin);
				break;
			// For an admin or operator, the entry is enabled only when the GUID matches none of
			// the three OpenBMC kinds; otherwise its enabled state is left unchanged.
			case SHOW_KVM:
				mPrefCate.addPreference(mKvm);

				// KVM only for Administrator and Operator
				if (mUserPrivilege == 4 || // admin
						mUserPrivilege == 3) { // opr
					if (!IPMIMessagingCommand.isR12OpenBMCGUID(guid)
							&& !IPMIMessagingCommand.isR12OpenBMCRoTGUID(guid)
							&& !IPMIMessagingCommand.isR13OpenBMCGUID(guid)) {
						mKvm.setEnabled(true);
						mKvm.setSummary(R.string.kvm_console_desc);
					}
				} else {
					mKvm.setEnabled(false);
					mKvm.setSelectable(false);
					mKvm.setSummary(R.string.operator_required_desc);
				}
				break;
			case HIDE_KVM:
				mPrefCate.removePreference(mKvm);
				break;
			case LOGIN_FAILURE:
				// With a stored record, the positive button reopens the credentials dialog;
				// without one it opens IPMISetPrefActivity for result code 1, which
				// onActivityResult handles.
				if (mbPref)
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.common_fail)
							.setIcon(R.drawable.ic_dialog_alert_holo_light)
							.setMessage(mIpmiConnection.getLoginStatusString())
							.setNegativeButton(android.R.string.cancel, null)
							.setPositiveButton(
									R.string.common_preference,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mOnPrefencesClickListener
													.onPreferenceClick(mPref);

										}
									}).show();
				else
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.common_fail)
							.setIcon(R.drawable.ic_dialog_alert_holo_light)
							.setMessage(mIpmiConnection.getLoginStatusString())
							.setNegativeButton(android.R.string.cancel, null)
							.setPositiveButton(
									R.string.common_menu_settings,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent i = new Intent(
													mContext,
													IPMISetPrefActivity.class);
											i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivityForResult(i, 1);

										}
									}).show();

				// After a failed login, every function entry is disabled, whether or not it is
				// currently in the category.
				setPrefEnabled(false);
				break;
			case LOGIN_SUCCESS:
				setPrefEnabled(true);
				break;
			case SHOW_NVME:
				mPrefCate.addPreference(mNVMe);
				break;
			case HIDE_NVME:
				mPrefCate.removePreference(mNVMe);
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Chooses the user name in a fixed order: the BMC record decoded with its trimmed IP, then the
	 * group user decoded with annoKey, then the "UserPref" shared preference decoded with annoKey.
	 * For example, an empty record user together with a non-empty group user gives the decoded
	 * group user.
	 */
	private String getUser() {
		String user = "";
		final String annoKey = "KEY_PLACEHOLDER_";

		// 1. Get user from ip address in bmc unit
		if (mIpmiBmcUnit != null
				&& (mIpmiBmcUnit.getUser() != null && !mIpmiBmcUnit.getUser()
						.isEmpty())) {
			// This decoding uses the record's own IP, which matches the key runSetAuth encodes
			// with.
			user = mIpmiBmcUnit.getUser();
			user = mIpmiAes.decode(mIpmiBmcUnit.getIP().trim(), user);
		}

		// 2. Get user from group user in group unit
		else if (mIpmiGroup != null
				&& (mIpmiGroup.getUser() != null && !mIpmiGroup.getUser()
						.isEmpty())) {
			user = mIpmiGroup.getUser();
			user = mIpmiAes.decode(annoKey, user);
		}

		// 3. Get user from anonymous key user
		else {
			// Last fallback; a missing preference decodes from an empty string.
			user = PreferenceManager.getDefaultSharedPreferences(mContext)
					.getString("UserPref", "");
			user = mIpmiAes.decode(annoKey, user);
		}

		return user;
	}

	/**
	 * Same three-step order as getUser, applied to the password and the "PWPref" preference.
	 */
	private String getPW() {
		String password = "";
		final String annoKey = "KEY_PLACEHOLDER_";

		// 1. Get password from ip address in bmc unit
		if (mIpmiBmcUnit != null
				&& (mIpmiBmcUnit.getPW() != null && !mIpmiBmcUnit.getPW()
						.isEmpty())) {
			password = mIpmiBmcUnit.getPW();
			password = mIpmiAes.decode(mIpmiBmcUnit.getIP().trim(), password);
		}

		// 2. Get password from group pw in group unit
		else if (mIpmiGroup != null
				&& (mIpmiGroup.getPW() != null && !mIpmiGroup.getPW().isEmpty())) {
			password = mIpmiGroup.getPW();
			password = mIpmiAes.decode(annoKey, password);
		}

		// 3. Get password from anonymous key pw
		else {
			password = PreferenceManager.getDefaultSharedPreferences(mContext)
					.getString("PWPref", "");
			password = mIpmiAes.decode(annoKey, password);
		}

		return password;
	}

	/**
	 * Enables or disables every function entry except "pref", which stays usable so that
	 * credentials can be fixed.
	 */
	private void setPrefEnabled(boolean bEnable) {
		mEventLog.setEnabled(bEnable);
		mSensors.setEnabled(bEnable);
		mIpmDevice.setEnabled(bEnable);
		mLanSetting.setEnabled(bEnable);
		mFru.setEnabled(bEnable);
		mUser.setEnabled(bEnable);
		mPMBus.setEnabled(bEnable);
		mHdd.setEnabled(bEnable);
		mRaw.setEnabled(bEnable);
		mTwin.setEnabled(bEnable);
		mHealth.setEnabled(bEnable);
		mKvm.setEnabled(bEnable);
		mNVMe.setEnabled(bEnable);
	}

	/**
	 * Turns an IPMI privilege level into display text; any level other than 1 to 4 or 15 gives an
	 * empty string.
	 */
	private String getPriviledgeString(int privilege) {
		switch (privilege) {
		case 1: // callback
			return mContext.getString(R.string.privilege_callback);
		case 2: // user
			return mContext.getString(R.string.privilege_user);
		case 3: // operator
			return mContext.getString(R.string.privilege_operator);
		case 4: // administrator
			return mContext.getString(R.string.privilege_admin);
		case 15: // no access
			return mContext.getString(R.string.privilege_no_access);
		}

		return "";
	}

	/**
	 * Called from outside to reload the stored records and run the checks again.
	 */
	public void refresh() {
		// A new facade is built only if one already exists, so after onDestroy has nulled it,
		// runGetAuth returns early.
		if (mIpmiXmlFacade != null) {
			mIpmiXmlFacade = null;
			mIpmiXmlFacade = new IPMIXmlFacade(mContext);
		}

		if (mThreadHandler != null)
			mThreadHandler.post(runGetAuth);
	}
}
