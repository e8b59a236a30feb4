/*
 * Shows a server's MEL entries, fetched over IPMI, in a list with refresh and clear menu actions.
 * onCreate reads connection details from the hosting activity's intent, builds two command objects
 * and a background HandlerThread, then starts a fetch. Runnables posted to that worker open a
 * session, run a command, close the session and report a message code to mHandler. The handler
 * fills the adapter, enables or disables menu items by index and dismisses the progress dialog.
 * mIpmiTypeMels is written on the worker and read by the handler after GET_MEL_DONE.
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
import android.widget.Toast;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMIMelAdapter;
import com.jalnefen.smcipmitool.command.IPMIMelCommand;
import com.jalnefen.smcipmitool.command.IPMIMelInfoCommand;
import com.jalnefen.smcipmitool.type.IPMITypeMel;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;

public class IPMIMelFragment extends PreferenceFragment {
	private static final String PREFIX = "[IPMIMelFragment]";

	/**
	 * Codes that the worker runnables send to mHandler; each one selects a case in handleMessage.
	 */
	private static final int GET_MEL_DONE = 0;
	private static final int GET_MEL_INFO_DONE = 1;
	private static final int GET_MEL_ERROR = 2;
	private static final int CLEAR_MEL_DONE = 3;
	private static final int CLEAR_MEL_FAIL = 4;
	private static final int LOGIN_FAILURE = 5;

	/**
	 * Indexes passed to Menu.getItem, so they depend on the order of the items in mel_menu.
	 */
	private static final int CLEAR_MEL_MENU = 0;
	private static final int REFRESH_MENU = 1;


	private Context mContext;
	private ProgressDialog mPrgDialog;
	private IPMIMelCommand mIpmiMelCommand;
	private IPMIMelInfoCommand mIpmiMelInfoCommand;
	private ArrayList<IPMITypeMel> mIpmiTypeMels;
	private IPMIMelAdapter mIpmiMelAdapter;
	private Menu mMenu;

	private String mIp;
	private Handler mThreadHandler;
	private HandlerThread mThread;
	/**
	 * Runs on the worker thread. A failed createSession sends LOGIN_FAILURE and skips
	 * closeSession.
	 */
	private Runnable updateMel = new Runnable() {
		public void run() {
			mIpmiTypeMels = new ArrayList<IPMITypeMel>();
			if (mIpmiMelCommand.createSession()) {
				try {
					mIpmiTypeMels = mIpmiMelCommand.getMelItems();
					if (mHandler != null) mHandler.sendEmptyMessage(GET_MEL_DONE);
				} catch (Exception e) {
					IPMILog.LogW(PREFIX, e.toString());
					if (mHandler != null) mHandler.sendEmptyMessage(GET_MEL_ERROR);
				}
				// Reached after success and after a caught exception, so an opened session is
				// closed either way.
				mIpmiMelCommand.closeSession();
			} else {
				if (mHandler != null) mHandler.sendEmptyMessage(LOGIN_FAILURE);
			}
		}
	};
	/**
	 * Only posts GET_MEL_INFO_DONE, which handleMessage treats in its default case by dismissing
	 * the progress dialog.
	 */
	private Runnable updateMelInfo = new Runnable() {
		public void run() {
			if (mHandler != null) mHandler.sendEmptyMessage(GET_MEL_INFO_DONE);
		}
	};
	private Runnable clearMel = new Runnable() {
		public void run() {
			// Stays false when the session cannot be opened or clearMelInfo throws, so both cases
			// send CLEAR_MEL_FAIL.
			boolean isClearMel = false;
			if (mIpmiMelInfoCommand.createSession()) {
				try {
					isClearMel = mIpmiMelInfoCommand.clearMelInfo();
				} catch (Exception e) {
					e.printStackTrace();
					IPMILog.LogW(PREFIX, e.toString());
				}
				mIpmiMelInfoCommand.closeSession();
			}
			if (mHandler != null) {
				if (isClearMel) {
					mHandler.sendEmptyMessage(CLEAR_MEL_DONE);
				} else
					mHandler.sendEmptyMessage(CLEAR_MEL_FAIL);
			}
		}
	};

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
			// Drops messages once the fragment has no activity, before any toast or dialog uses
			// mContext.
			if (getActivity() == null) return;
			switch (msg.what) {
			case GET_MEL_DONE:
				// A null list and an empty list lead to the same result: a no_mel toast and a
				// disabled clear item.
				if (mIpmiTypeMels == null) {
					Toast.makeText(mContext,
							       mContext.getString(R.string.no_mel),
							       Toast.LENGTH_SHORT).show();
					if (mMenu != null) {
						mMenu.getItem(CLEAR_MEL_MENU).setEnabled(false);
					}
				} else if (mIpmiTypeMels.size() > 0) {
					if (mMenu != null) {
						mMenu.getItem(CLEAR_MEL_MENU).setEnabled(true);
					}
					// Entries are appended one by one. The adapter was emptied before the fetch
					// was posted, so a refresh does not repeat entries.
					if (mIpmiMelAdapter != null) {
						for (IPMITypeMel mel : mIpmiTypeMels) {
							mIpmiMelAdapter.addItem(mel);
						}
					}
				} else {
					Toast.makeText(mContext, 
							       mContext.getString(R.string.no_mel),
							       Toast.LENGTH_SHORT).show();
					if (mMenu != null) {
						mMenu.getItem(CLEAR_MEL_MENU).setEnabled(false);
					}
				}
				if (mMenu != null) {
					mMenu.getItem(REFRESH_MENU).setEnabled(true);
				}
				// Chains updateMelInfo on the worker. Its message later reaches the default case,
				// where the dialog is already gone.
				if (mThreadHandler != null) mThreadHandler.post(updateMelInfo);
				dismissProgressDialog();
				break;

			case GET_MEL_ERROR:
				dismissProgressDialog();
				if (mMenu != null) {
					mMenu.getItem(REFRESH_MENU).setEnabled(true);
					mMenu.getItem(CLEAR_MEL_MENU).setEnabled(false);
				}
				new AlertDialog.Builder(mContext)
				               .setTitle(R.string.common_fail)
				               .setIcon(R.drawable.ic_dialog_alert_holo_light)
				               .setMessage(mContext.getText(R.string.common_event_log) + 
				            		       " " + mContext.getText(R.string.common_fail))
				               .show();
				break;

			// Reloads by posting updateMel directly rather than calling startSearchMel, so no
			// progress dialog appears and refresh stays enabled. The GET_MEL_DONE that follows
			// re-enables clear only if entries remain.
			case CLEAR_MEL_DONE:
				if (mIpmiMelAdapter != null) {
					mIpmiMelAdapter.emptyList();
				}
				if (mThreadHandler != null) mThreadHandler.post(updateMel);
				if (mMenu != null) {
					mMenu.getItem(CLEAR_MEL_MENU).setEnabled(false);
				}
				break;

			case CLEAR_MEL_FAIL:
				Toast.makeText(mContext,
						       mContext.getString(R.string.clear_mel_fail),
						       Toast.LENGTH_SHORT).show();
				if (mMenu != null) {
					mMenu.getItem(CLEAR_MEL_MENU).setEnabled(true);
				}
				break;

			case LOGIN_FAILURE:
				dismissProgressDialog();
				if (mMenu != null) {
					mMenu.getItem(REFRESH_MENU).setEnabled(true);
					mMenu.getItem(CLEAR_MEL_MENU).setEnabled(false);
				}
				// LOGIN_FAILURE is sent only by updateMel, which uses mIpmiMelCommand, so that
				// command holds the failure text.
				new AlertDialog.Builder(mContext)
				               .setTitle(R.string.common_fail)
				               .setIcon(R.drawable.ic_dialog_alert_holo_light)
					           .setMessage(mIpmiMelCommand.getSessionFailStatus())
					           .show();
				break;

			default:
				dismissProgressDialog();
				break;
			}

			super.handleMessage(msg);
		};
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the first activity seen; a later attach does not replace it.
		if (mContext == null) mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Commands, worker thread and handler are built on every creation, including restore.
		Intent intent = ((Activity) mContext).getIntent();
		// With no intent, mThreadHandler stays null and every later post to the worker is skipped.
		if (intent != null) {
			mIp = intent.getStringExtra("ip");
			String user = intent.getStringExtra("user");
			String pwd = intent.getStringExtra("password");
			String port = intent.getStringExtra("rmcp plus port");
			boolean isRakp = intent.getBooleanExtra("is rakp", false);
			mIpmiMelCommand = new IPMIMelCommand(mContext, mIp, user, pwd, port, isRakp);
			mIpmiMelInfoCommand = new IPMIMelInfoCommand(mContext, mIp, user, pwd, port, isRakp);
			mThread = new HandlerThread("MEL");
			mThread.start();
			mThreadHandler = new Handler(mThread.getLooper());
		}
		// Runs before onCreateView and onCreateOptionsMenu, so on first creation the adapter and
		// menu steps in startSearchMel are skipped.
		startSearchMel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list view is inflated on every creation, including restore.
		View view = inflater.inflate(R.layout.common_ipmi_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.group_list);
		// Each view gets a new, empty adapter. Entries held by an earlier adapter do not carry
		// over.
		mIpmiMelAdapter = new IPMIMelAdapter(mContext);
		listView.setAdapter(mIpmiMelAdapter);
		listView.setSelector(android.R.color.transparent);
		listView.setFastScrollEnabled(true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.mel_menu, menu);
		// Saved so the handler can toggle items by index. Until this runs, every mMenu step is
		// skipped.
		mMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.mel_menu_refresh) {
			startSearchMel();
			return true;
		} else if (id == R.id.mel_menu_clear) {
			clearMel();
			return true;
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
		// Closes the dialog together with the view so it does not outlive the window it was shown
		// in.
		dismissProgressDialog();
	}

	@Override
	public void onDestroy() {
		// Pending messages are removed before the worker is quit, so queued results are not
		// handled after destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (mThread != null) mThread.quit();
		super.onDestroy();
	}

	/**
	 * Shows the dialog, disables both menu items, empties the list and then posts the fetch.
	 * GET_MEL_DONE, GET_MEL_ERROR or LOGIN_FAILURE dismisses the dialog.
	 */
	private void startSearchMel() {
		showProgressDialog(ProgressDialog.STYLE_SPINNER);
		if (mMenu != null ) {
			mMenu.getItem(REFRESH_MENU).setEnabled(false);
			mMenu.getItem(CLEAR_MEL_MENU).setEnabled(false);
		}
		if (mIpmiMelAdapter != null) mIpmiMelAdapter.emptyList();
		if (mThreadHandler != null) mThreadHandler.post(updateMel);
	}

	/**
	 * Asks for confirmation first. Only OK disables clear and posts the clear runnable; cancel
	 * just dismisses the dialog.
	 */
	private void clearMel() {
		new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.mel_confrim_clear) + " ?")
				.setNegativeButton(android.R.string.cancel,
						           new DialogInterface.OnClickListener() {
					                   @Override
					                   public void onClick(DialogInterface dialog, int which) {
						                   dialog.dismiss();
				                        }
				                   })
				.setPositiveButton(android.R.string.ok,
						           new DialogInterface.OnClickListener() {
					                   @Override
					                   public void onClick(DialogInterface dialog, int which) {
						               	   if (mMenu != null) {
						            		   mMenu.getItem(CLEAR_MEL_MENU).setEnabled(false);
						            	   }
						            	   if (mThreadHandler != null) mThreadHandler.post(clearMel);
					         		}
					            })
				.show();
	}

	/**
	 * Builds a fresh dialog on each call and stores it in mPrgDialog. It cannot be cancelled by
	 * touching outside it.
	 */
	private void showProgressDialog(int style) {
		mPrgDialog = new ProgressDialog(mContext);
		mPrgDialog.setCanceledOnTouchOutside(false);
		mPrgDialog.setTitle(mContext.getResources().getText(R.string.common_loading) +
				            " " + mContext.getResources().getText(R.string.common_event_log));
		mPrgDialog.setMessage(mContext.getResources().getText(R.string.common_loading));
		mPrgDialog.setProgressStyle(style);
		mPrgDialog.show();
	}

	/**
	 * Nulls the field only after a dismiss, so a second call, such as the one from
	 * GET_MEL_INFO_DONE after GET_MEL_DONE, does nothing.
	 */
	private void dismissProgressDialog() {
		if (mPrgDialog != null && mPrgDialog.isShowing()) {
			mPrgDialog.dismiss();
			mPrgDialog = null;
		}
	}
}
