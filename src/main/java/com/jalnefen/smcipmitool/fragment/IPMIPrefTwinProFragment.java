/*
 * Fetches Twin Pro multi-node information over an IPMI session and shows it as read-only
 * preference rows. A worker HandlerThread runs runTwinSetting, which opens a session, stores the
 * chassis info and the per-node list in fields, closes the session and sends a result code to
 * mHandler. mHandler then either renders the rows through getTwinSetting or shows a failure
 * dialog, and it dismisses the progress dialog in every case. A load starts in onActivityCreated
 * and again from the refresh menu item, and menu item 0 stays disabled while a load runs.
 * onDestroy drops queued results, nulls mHandler so later results are ignored, and stops the
 * thread.
 */
package com.jalnefen.smcipmitool.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.jalnefen.smcipmitool.command.IPMITwinInfoCommand;
import com.jalnefen.smcipmitool.type.IPMITypeTwinPro;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;

public class IPMIPrefTwinProFragment extends PreferenceFragment {

	private static final int REFRESH_MENU = 0;
	private static final int	TWIN_FAILURE		= 0x1;
	private static final int	LOGIN_FAILURE		= 0x2;

	private static final int	TWIN_SETTING		= 0x0;
	private static final String PREFIX = "[IPMIPrefTwinProFragment]";
	/**
	 * Built in onCreate from the launching intent's connection extras, and reused for every load.
	 */
	private IPMITwinInfoCommand mIpmiTwinProInfoCommand;
	private IPMITypeTwinPro mIpmiTypeTwinPro;
	private ArrayList<IPMITypeTwinPro>	mIpmiTypeTwinPros;

	private Context mContext;
	private ProgressDialog mPrgDialog;
	private Resources mRes;
	private Menu mMenu;

	/**
	 * Worker thread and its handler; replaced in onCreateView and stopped in onDestroy.
	 */
	private HandlerThread mThread;
	private Handler mThreadHandler;
	private Runnable runTwinSetting = new Runnable() {
		public void run() {
			// Runs on the worker thread. If no session can be opened, nothing is fetched and
			// LOGIN_FAILURE is sent instead.
			if (mIpmiTwinProInfoCommand.createSession()) {
				if (mIpmiTypeTwinPro != null)
					mIpmiTypeTwinPro = null;
				mIpmiTypeTwinPro = new IPMITypeTwinPro();

				if (mIpmiTypeTwinPros != null) {
					mIpmiTypeTwinPros.clear();
					mIpmiTypeTwinPros = null;
				}
				mIpmiTypeTwinPros = new ArrayList<IPMITypeTwinPro>();

				try {
					// If either call throws, the fields keep the fresh empty object and list made
					// above, and no rows are rendered because TWIN_FAILURE is sent instead of
					// TWIN_SETTING.
					mIpmiTypeTwinPro = mIpmiTwinProInfoCommand.getTwinProInfo();
					mIpmiTypeTwinPros = mIpmiTwinProInfoCommand.getTwinProSNPN();
					// mHandler is read once into a local so a null written by onDestroy cannot
					// land between the check and the send.
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendEmptyMessage(TWIN_SETTING);
					}
				} catch (Exception e) {
					e.printStackTrace();

					Handler handler = mHandler;
					if (handler != null) {
						handler.sendEmptyMessage(TWIN_FAILURE);
					}
				}
				// The session is closed after both the success path and the exception path, but
				// only when it was opened.
				mIpmiTwinProInfoCommand.closeSession();
			} else {
				Handler handler = mHandler;
				if (handler != null) {
					handler.sendEmptyMessage(LOGIN_FAILURE);
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
			// onDestroy nulls mHandler, so a result sent after it is dropped.
			if (mHandler == null)
				return;

			switch (msg.what) {
				case TWIN_SETTING: {
					// Rows are built before the dialog is dismissed, so the screen is filled when
					// the dialog disappears.
					getTwinSetting();
					dismissProgressDialog();
					break;
				}

				case TWIN_FAILURE: {
					dismissProgressDialog();
					new AlertDialog.Builder(mContext).setTitle(R.string.common_fail).setIcon(R.drawable.ic_dialog_alert_holo_light)
							.setMessage(mContext.getText(R.string.common_multi_node) + " " + mContext.getText(R.string.common_fail)).show();
					break;
				}

				case LOGIN_FAILURE: {
					dismissProgressDialog();
					new AlertDialog.Builder(mContext).setTitle(R.string.common_fail)
							.setIcon(R.drawable.ic_dialog_alert_holo_light).setMessage(mIpmiTwinProInfoCommand.getSessionFailStatus()).show();
					break;
				}

				default:
					dismissProgressDialog();
					break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The context is set only on the first attach, so a later attach keeps the first activity;
		// mRes is still re-read from it each time.
		if (mContext == null)
			mContext = activity;

		mRes = mContext.getResources();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IPMILog.LogD(PREFIX, "[onCreate]");
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// The screen starts empty; getTwinSetting adds all rows after data arrives.
		addPreferencesFromResource(R.xml.emptypreference);

		Intent intent = getActivity().getIntent();
		if (intent != null) {
            String ip = intent.getStringExtra("ip");
			String user = intent.getStringExtra("user");
            String password = intent.getStringExtra("password");
            String port = intent.getStringExtra("rmcp plus port");
			// "is rakp" defaults to false when the extra is absent.
			boolean isRakp = intent.getBooleanExtra("is rakp", false);

			mIpmiTwinProInfoCommand = new IPMITwinInfoCommand(mContext, ip, user, password, port, isRakp);
		}
	}

	@Override   
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // One worker thread per created view; a new view quits the last one. onDestroy stops it.
        if (mThread != null)
            mThread.quit();
        mThread = new HandlerThread("PrefTwinProSetting");
		mThread.start();
		// Runnables posted here run on the worker looper, off the thread that owns the views.
		mThreadHandler = new Handler(mThread.getLooper());
		return super.onCreateView( inflater, container, savedInstanceState );
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try{
			// The dialog is shown before the job is posted, which also disables menu item 0 until
			// the result arrives.
			showProgressDialog(ProgressDialog.STYLE_SPINNER);
			if (mThreadHandler != null) {
				mThreadHandler.post(runTwinSetting);
			}
		}catch(Exception e)
		{
			IPMILog.LogE(PREFIX, e.toString());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu mMenu, MenuInflater inflater) {
		this.mMenu = mMenu;
		// Item 0 starts disabled because the first load is already running; dismissProgressDialog
		// enables it again.
		this.mMenu.getItem(0).setEnabled(false);
		super.onCreateOptionsMenu(mMenu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh: {
				showProgressDialog(ProgressDialog.STYLE_SPINNER);
				if (mThreadHandler != null) {
					// A refresh reruns the whole fetch, replacing both result fields.
					mThreadHandler.post(runTwinSetting);
				}
				break;
			}

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		IPMILog.LogD(PREFIX, "onDestroy start");

		if (mHandler != null) {
			if (mHandler.hasMessages(TWIN_SETTING)) {
				mHandler.removeMessages(TWIN_SETTING);
			}

			if (mHandler.hasMessages(TWIN_FAILURE)) {
				mHandler.removeMessages(TWIN_FAILURE);
			}

			if (mHandler.hasMessages(LOGIN_FAILURE)) {
				mHandler.removeMessages(LOGIN_FAILURE);
			}
			mHandler = null;
		}
		dismissProgressDialog();
        if(mThreadHandler != null) {
			// removeCallbacks only drops a queued run, not one already executing; quit then ends
			// the worker looper.
			mThreadHandler.removeCallbacks(runTwinSetting);
			mThreadHandler = null;
        }
        if(mThread !=null) {
			mThread.interrupt();
			mThread.quit();
			mThread = null;
        }
		if (mIpmiTypeTwinPros != null) {
			mIpmiTypeTwinPros.clear();
			mIpmiTypeTwinPros = null;
		}

		if (mIpmiTypeTwinPro != null)
			mIpmiTypeTwinPro = null;

		IPMILog.LogD(PREFIX, "onDestroy finsih");
	}

	private void getTwinSetting() {
		// Clears old rows so a refresh does not append a second copy.
		getPreferenceScreen().removeAll();

		PreferenceCategory prefCatFBLog = new PreferenceCategory(mContext);
		prefCatFBLog.setTitle(mContext.getString(R.string.twin_pro_info));

		// The info category is added only when info was fetched; the per-node rows below go into
		// the same category.
		if (mIpmiTypeTwinPro != null) {
			getPreferenceScreen().addPreference(prefCatFBLog);
			setPreference(prefCatFBLog, mContext.getString(R.string.twin_config_id), mIpmiTypeTwinPro.getConfigID(), R.layout.preference_style_3);
			setPreference(prefCatFBLog, mContext.getString(R.string.twin_node_id), mIpmiTypeTwinPro.getID(), R.layout.preference_style_3);
			setPreference(prefCatFBLog, mContext.getString(R.string.twin_pro_name), mIpmiTypeTwinPro.getSysName(), R.layout.preference_style_3);
			setPreference(prefCatFBLog, mContext.getString(R.string.system_pn), mIpmiTypeTwinPro.getSysPN(), R.layout.preference_style_3);
			setPreference(prefCatFBLog, mContext.getString(R.string.system_sn), mIpmiTypeTwinPro.getSysSN(), R.layout.preference_style_3);
			setPreference(prefCatFBLog, mContext.getString(R.string.chassis_pn), mIpmiTypeTwinPro.getChassisPN(), R.layout.preference_style_3);
			setPreference(prefCatFBLog, mContext.getString(R.string.chassis_sn), mIpmiTypeTwinPro.getChassisSN(), R.layout.preference_style_3);
			setPreference(prefCatFBLog, mContext.getString(R.string.backplane_pn), mIpmiTypeTwinPro.getBackPN(), R.layout.preference_style_3);
			setPreference(prefCatFBLog, mContext.getString(R.string.backplane_sn), mIpmiTypeTwinPro.getBackSN(), R.layout.preference_style_3);
			setPreference(prefCatFBLog, mContext.getString(R.string.chassis_location), mIpmiTypeTwinPro.getChassisLocation(), R.layout.preference_style_3);
			setPreference(prefCatFBLog, mContext.getString(R.string.bp_location), mIpmiTypeTwinPro.getBPLocation(), R.layout.preference_style_3);
			setPreference(prefCatFBLog, mContext.getString(R.string.mcu_ver), mIpmiTypeTwinPro.getMCUVer(), R.layout.preference_style_3);
			setPreference(prefCatFBLog, mContext.getString(R.string.bpn_rev), mIpmiTypeTwinPro.getBPNRev(), R.layout.preference_style_3);
		}

		if (mIpmiTypeTwinPros != null && mIpmiTypeTwinPros.size() > 0) {
			int iSize = mIpmiTypeTwinPros.size();

			for (int i = 0; i < iSize; i++) {
				String strID = mIpmiTypeTwinPros.get(i).getID();

				// The resource string is used as a format pattern, with the node's ID filled in,
				// so each node gets its own labelled row.
				setPreference(prefCatFBLog, String.format(mRes.getString(R.string.common_node_pn), strID), mIpmiTypeTwinPros.get(i).getNodePN(),
						R.layout.preference_style_3);
				setPreference(prefCatFBLog, String.format(mRes.getString(R.string.common_node_sn), strID), mIpmiTypeTwinPros.get(i).getNodeSN(),
						R.layout.preference_style_3);

				// This is exact string comparison, so the IPv6 row appears only for config ID "8"
				// or "12"; for example "08" or "8 " would not match.
				if(mIpmiTypeTwinPro.getConfigID().compareTo("8") == 0 || mIpmiTypeTwinPro.getConfigID().compareTo("12") == 0)
					setPreference(prefCatFBLog, String.format(mRes.getString(R.string.common_node_ipv6), strID), mIpmiTypeTwinPros.get(i).getIPv6(),
							R.layout.preference_style_3);
			}
		}
	}

	/**
	 * Adds one non-clickable row with the label as title and the value as summary, using the given
	 * row layout.
	 */
	private void setPreference(PreferenceCategory mPrefCat, String strTitle, String strSummary, int layout) {
		Preference pref = new Preference(mContext);
		pref.setTitle(strTitle);
		pref.setSummary(strSummary);
		pref.setLayoutResource(layout);
		mPrefCat.addPreference(pref);
	}

	/**
	 * Each call builds a new dialog and overwrites mPrgDialog. Callers pass
	 * ProgressDialog.STYLE_SPINNER.
	 */
	private void showProgressDialog(int type) {
		if (mMenu != null)
			mMenu.getItem(0).setEnabled(false);

		mPrgDialog = new ProgressDialog(mContext);
		mPrgDialog.setCanceledOnTouchOutside(false);
		mPrgDialog.setTitle(mContext.getResources().getText(R.string.common_loading) + " "
				+ mContext.getResources().getText(R.string.common_multi_node));
		mPrgDialog.setMessage(mContext.getResources().getText(R.string.common_loading));
		mPrgDialog.setProgressStyle(type);
		mPrgDialog.show();

	}

	private void dismissProgressDialog() {
		// The menu item is re-enabled even when no dialog is showing.
		if (mMenu != null)
			mMenu.getItem(0).setEnabled(true);

		// mPrgDialog is cleared only when it was showing at the time of the call.
		if (mPrgDialog != null && mPrgDialog.isShowing()) {
			mPrgDialog.dismiss();
			mPrgDialog = null;
		}
	}
}
