/*
 * Lists and changes the user accounts of one BMC through an IPMIUserCommand built from the
 * launching intent's ip, credentials, RMCP+ port and RAKP flag. Every BMC request runs as a
 * Runnable on one HandlerThread: it opens a session, calls one command method, closes the session
 * and posts a result code to mHandler, which runs on the thread that constructed the fragment and
 * updates the adapter or shows a dialog. The first load is posted from onActivityCreated behind a
 * progress dialog. Add, edit and delete arrive from the adapter through the userCallBack methods.
 * Because the single worker runs requests one after another, the shared request fields hold only
 * one request's values at a time.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMIUserAdapter;
import com.jalnefen.smcipmitool.command.IPMIUserCommand;
import com.jalnefen.smcipmitool.type.IPMITypeUser;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;

/**
 * Registered as the adapter's callback, so row actions in the list reach addUser, editUser and
 * clearUser here.
 */
public class IPMIUserFragment extends Fragment implements IPMIUserAdapter.userCallBack {
	/**
	 * Result codes carried in Message.what: each worker runnable sends exactly one through
	 * sendResult and mHandler switches on it; 0 to 3 report success, 4 to 8 report failure.
	 */
	private static final int GET_USER_DONE = 0;
	private static final int ADD_USER = 1;
	private static final int DEL_USER = 2;
	private static final int EDIT_USER = 3;
	private static final int LOGIN_FAILURE = 4;
	private static final int ADD_USER_FAILURE = 5;
	private static final int DEL_USER_FAILURE = 6;
	private static final int EDIT_USER_FAILURE = 7;
	private static final int GET_USER_FAILURE = 8;
	private Context mContext = null;
	private ListView mUserList = null;
	private IPMIUserAdapter mUserAdapter = null;
	private IPMIUserCommand mIpmiUserCommand = null;
	private ProgressDialog mPrgDialog = null;
	private ArrayList<IPMITypeUser> mIPMITypeUsers = null;

	/**
	 * Both are created together in onCreateView and cleared in onDestroy; mThreadHandler queues
	 * work onto mThread's looper.
	 */
	private Handler mThreadHandler = null;
	private HandlerThread mThread = null;
	private final String PREFIX = "[IPMIUserFragment]";
	private String mIp;
	private TextView mMaxUser = null;
	/**
	 * Written by runLoadUser on the worker thread and read by the GET_USER_DONE case, which runs
	 * after the message that follows the write.
	 */
	private int mMaxUserCount = 0;
	/**
	 * These hold the arguments of the add, edit or delete request running on the worker thread.
	 * Each request's runnable stores them there, and sendResult copies them into the result
	 * message that the matching mHandler case reads.
	 */
	private byte mUserId = 0;
	private String mUserName = "";
	private String mUserPW = "";
	private int mPosition = 0;
	private int mPrivilege = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only the first attached activity is kept, so a later attach does not replace mContext.
		if (mContext == null) {
			mContext = activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		String strUser = "";
		String strPw = "";
		String strRmcp = "";
		boolean isRakp = false;
		if (intent != null) {
			mIp = intent.getStringExtra("ip");
			strUser = intent.getStringExtra("user");
			strPw = intent.getStringExtra("password");
			// These keys, spaces included, must match the extras the starting component put into
			// the intent, or the values come back null.
			strRmcp = intent.getStringExtra("rmcp plus port");
			isRakp = intent.getBooleanExtra("is rakp", false);
			mIpmiUserCommand = new IPMIUserCommand(mContext, mIp, strUser, strPw, strRmcp, isRakp);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View containerView = inflater.inflate(R.layout.common_ipmi_list, container, false);
		// The list, adapter and header views are built on every creation, including when
		// restoring from saved state.
		{
			mUserList = (ListView) containerView.findViewById(R.id.group_list);
			mUserAdapter = new IPMIUserAdapter(mContext, IPMIUserFragment.this);
			mUserList.setAdapter(mUserAdapter);
			mUserList.setFocusable(true);
			mUserList.setItemsCanFocus(true);
			mMaxUser = (TextView) containerView.findViewById(R.id.txtTimeStamp);
			TextView infoBar = (TextView) containerView.findViewById(R.id.infoBar);
			infoBar.setText(mIp);
			infoBar.setVisibility(View.VISIBLE);
			containerView.setFocusableInTouchMode(true);
			containerView.requestFocus();
		}
		// The null check keeps one worker thread across view recreation; only onDestroy quits it
		// and clears the field.
		if (null == mThread) {
			mThread = new HandlerThread("User Fragment");
			mThread.start();
			mThreadHandler = new Handler(mThread.getLooper());
		}
		return containerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// The dialog is shown before the load is queued, so each of the load's outcomes
			// (GET_USER_DONE, LOGIN_FAILURE or GET_USER_FAILURE) finds a dialog to dismiss.
			showProgressDialog();
			if (null != mThreadHandler) {
				mThreadHandler.post(runLoadUser);
			}
		}
		catch (Exception ex) {
			IPMILog.LogE(PREFIX, ex.toString());
		}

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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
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
		dismissProgressDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		IPMILog.LogD(PREFIX, "onDestroy start");
		// Clearing mHandler is what stops late results: sendResult, the runnables and
		// handleMessage all check it for null.
		if (null != mHandler) {
			if (mHandler.hasMessages(GET_USER_DONE)) {
				mHandler.removeMessages(GET_USER_DONE);
			}
			if (mHandler.hasMessages(ADD_USER)) {
				mHandler.removeMessages(ADD_USER);
			}
			if (mHandler.hasMessages(DEL_USER)) {
				mHandler.removeMessages(DEL_USER);
			}
			if (mHandler.hasMessages(EDIT_USER)) {
				mHandler.removeMessages(EDIT_USER);
			}
			if (mHandler.hasMessages(LOGIN_FAILURE)) {
				mHandler.removeMessages(LOGIN_FAILURE);
			}
			if (mHandler.hasMessages(ADD_USER_FAILURE)) {
				mHandler.removeMessages(ADD_USER_FAILURE);
			}
			if (mHandler.hasMessages(DEL_USER_FAILURE)) {
				mHandler.removeMessages(DEL_USER_FAILURE);
			}
			if (mHandler.hasMessages(EDIT_USER_FAILURE)) {
				mHandler.removeMessages(EDIT_USER_FAILURE);
			}
			if (mHandler.hasMessages(GET_USER_FAILURE)) {
				mHandler.removeMessages(GET_USER_FAILURE);
			}
			mHandler = null;
		}

		if (null != mThreadHandler) {
			mThreadHandler.removeCallbacks(runLoadUser);
			mThreadHandler.removeCallbacks(runAddUser);
			mThreadHandler.removeCallbacks(runClearUser);
			mThreadHandler = null;
		}

		// quit discards messages still queued on the looper, so wrapped add, edit or delete
		// requests that have not started never run; one already running finishes and its result is
		// dropped.
		if (null != mThread) {
			mThread.interrupt();
			mThread.quit();
			mThread = null;
		}

		if (null != mIPMITypeUsers) {
			mIPMITypeUsers.clear();
			mIPMITypeUsers = null;
		}

		if (null != mUserAdapter) {
			mUserAdapter = null;
		}

		IPMILog.LogD(PREFIX, "onDestroy finsih");
	}

	/**
	 * Each call creates a new dialog and replaces the reference; dismissProgressDialog clears the
	 * reference only when the dialog was showing.
	 */
	private void showProgressDialog() {
		mPrgDialog = new ProgressDialog(mContext);
		mPrgDialog.setCanceledOnTouchOutside(false);
		mPrgDialog.setTitle(mContext.getResources().getText(R.string.common_loading) + " "
				+ mContext.getResources().getText(R.string.common_user));
		mPrgDialog.setMessage(mContext.getResources().getText(R.string.common_loading));
		mPrgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPrgDialog.show();
	}

	private void dismissProgressDialog() {
		if (null != mPrgDialog) {
			if (mPrgDialog.isShowing()) {
				mPrgDialog.dismiss();
				mPrgDialog = null;
			}
		}
	}

	/**
	 * arg1 carries the list position, arg2 the privilege and obj the name and password pair;
	 * GET_USER_DONE, DEL_USER and the failure cases ignore the pair.
	 */
	private void sendResult(int what) {
		// mHandler is read once, and the request values travel with the message.
		Handler handler = mHandler;
		if (null != handler) {
			handler.obtainMessage(what, mPosition, mPrivilege, new String[] { mUserName, mUserPW }).sendToTarget();
		}
	}

	final private Runnable runLoadUser = new Runnable() {
		public void run() {

			// The list and the maximum user count are read in one session; closeSession sits in
			// finally so the session also closes when either read throws, and the early return
			// then skips GET_USER_DONE.
			if (mIpmiUserCommand.createSession()) {
				mIPMITypeUsers = new ArrayList<IPMITypeUser>();
				try {
					mIPMITypeUsers = mIpmiUserCommand.getUserList();
					mMaxUserCount = mIpmiUserCommand.getMaxNumUser();
				}
				catch (Exception e) {
					e.printStackTrace();
					if (null != mHandler) {
						sendResult(GET_USER_FAILURE);
					}
					return;
				}
				finally {
					mIpmiUserCommand.closeSession();
				}
				if (null != mHandler) {
					sendResult(GET_USER_DONE);
				}
			}
			else {
				if (null != mHandler) {
					sendResult(LOGIN_FAILURE);
				}
			}
		}
	};

	/**
	 * Reads the request fields that postRequest's wrapper set just before on this same thread; the
	 * session is closed before the result is sent, whether the add succeeded or not.
	 */
	final private Runnable runAddUser = new Runnable() {
		public void run() {
			if (mIpmiUserCommand.createSession()) {
				boolean bRet = mIpmiUserCommand.addUser(mUserId, mUserName, mUserPW, mPrivilege);
				mIpmiUserCommand.closeSession();
				if (bRet) {
					if (null != mHandler) {
						sendResult(ADD_USER);
					}
				}
				else {
					if (null != mHandler) {
						sendResult(ADD_USER_FAILURE);
					}
				}
			}
			else {
				if (null != mHandler) {
					sendResult(LOGIN_FAILURE);
				}
			}
		}
	};

	/**
	 * Same flow as runAddUser but calls editUser; success leads to EDIT_USER, which updates the
	 * row in place and shows a confirmation dialog.
	 */
	final private Runnable runEditUser = new Runnable() {
		public void run() {
			if (mIpmiUserCommand.createSession()) {
				boolean bRet = mIpmiUserCommand.editUser(mUserId, mUserName, mUserPW, mPrivilege);
				mIpmiUserCommand.closeSession();
				if (bRet) {
					if (null != mHandler) {
						sendResult(EDIT_USER);
					}
				}
				else {
					if (null != mHandler) {
						sendResult(EDIT_USER_FAILURE);
					}
				}
			}
			else {
				if (null != mHandler) {
					sendResult(LOGIN_FAILURE);
				}
			}
		}
	};

	/**
	 * Only mUserId goes to the BMC; mPosition, set by clearUser, travels in the message so
	 * DEL_USER knows which row to remove.
	 */
	final private Runnable runClearUser = new Runnable() {
		public void run() {
			if (mIpmiUserCommand.createSession()) {
				boolean bRet = mIpmiUserCommand.deleteUser(mUserId);
				mIpmiUserCommand.closeSession();
				if (bRet) {
					if (null != mHandler) {
						sendResult(DEL_USER);
					}
				}
				else {
					if (null != mHandler) {
						sendResult(DEL_USER_FAILURE);
					}
				}
			}
			else {
				if (null != mHandler) {
					sendResult(LOGIN_FAILURE);
				}
			}
		}
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
			if (null == mHandler) {
				// onDestroy has already run, so the result is dropped.
				return;
			}
			switch (msg.what) {
			case GET_USER_DONE:
				dismissProgressDialog();
				// A null list means no load result is stored; the progress dialog is already gone,
				// so returning here leaves the screen as it was.
				if (null == mIPMITypeUsers) {
					return;
				}
				// The adapter is emptied before refilling, so a repeated load replaces the rows
				// instead of appending to them.
				if (null != mUserAdapter) {
					mUserAdapter.emptyList();
					for (IPMITypeUser ipmiTypeUser : mIPMITypeUsers) {
						mUserAdapter.addItem(ipmiTypeUser);
					}
					mUserAdapter.notifyDataSetChanged();
				}
				mMaxUser.setVisibility(View.VISIBLE);
				// The max_user_count string is used as a format pattern with the count as its one
				// argument, and the header line is shown only once a load succeeds.
				String strMaxUser = String.format(mContext.getString(R.string.max_user_count), mMaxUserCount);
				mMaxUser.setText(strMaxUser);
				break;
			case ADD_USER:
				// The row is added from the request values carried by the message, at its
				// position, without reloading the list from the BMC.
				String[] addNames = (String[]) msg.obj;
				mUserAdapter.addUser(addNames[0], addNames[1], mIpmiUserCommand.getPriviledgeString(msg.arg2), msg.arg1);
				if (null != mUserList) {
					mUserList.setSelectionAfterHeaderView();
					mUserList.setSelected(true);
				}
				break;
			case DEL_USER:
				// Removes the row at the position that clearUser stored, without reloading the
				// list from the BMC.
				mUserAdapter.clearUser(msg.arg1);
				if (null != mUserList) {
					mUserList.setSelectionAfterHeaderView();
					mUserList.setSelected(true);
				}
				break;
			case EDIT_USER:
				String[] editNames = (String[]) msg.obj;
				mUserAdapter.editUser(editNames[0], editNames[1], mIpmiUserCommand.getPriviledgeString(msg.arg2), msg.arg1);
				if (null != mUserList) {
					mUserList.setSelectionAfterHeaderView();
					mUserList.setSelected(true);
				}
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.common_success)
						.setIcon(R.drawable.ic_diagnostic_info)
						.setMessage(mContext.getText(R.string.edit_user_done))
						.show();
				break;
			case LOGIN_FAILURE:
				dismissProgressDialog();
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.common_fail)
						.setIcon(R.drawable.ic_dialog_alert_holo_light)
						.setMessage(mIpmiUserCommand.getSessionFailStatus())
						.show();
				break;
			case ADD_USER_FAILURE:
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.common_fail)
						.setIcon(R.drawable.ic_dialog_alert_holo_light)
						.setMessage(mContext.getText(R.string.add_user_fail))
						.show();
				break;
			case DEL_USER_FAILURE:
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.common_fail)
						.setIcon(R.drawable.ic_dialog_alert_holo_light)
						.setMessage(mContext.getText(R.string.del_user_fail))
						.show();
				break;
			case EDIT_USER_FAILURE:
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.common_fail)
						.setIcon(R.drawable.ic_dialog_alert_holo_light)
						.setMessage(mContext.getText(R.string.edit_user_fail))
						.show();
				break;
			case GET_USER_FAILURE:
				dismissProgressDialog();
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.common_fail)
						.setIcon(R.drawable.ic_dialog_alert_holo_light)
						.setMessage("Get User fail")
						.show();
				break;
			default:
				break;

			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void addUser(final byte userId, final String userName, final String userPW, final int position, final int privilege) {
		// This is called by the adapter. Each request posts its own runnable, which stores the
		// arguments on the worker thread just before runAddUser reads them.
		postRequest(userId, userName, userPW, position, privilege, runAddUser);
	}

	@Override
	public void editUser(final byte userId, final String userName, final String userPW, final int position, final int privilege) {
		postRequest(userId, userName, userPW, position, privilege, runEditUser);
	}

	/**
	 * The wrapper copies the arguments into the shared fields on the worker thread, just before
	 * the request runs, so a request queued behind this one cannot overwrite them first; with no
	 * worker thread the request is skipped.
	 */
	private void postRequest(final byte userId, final String userName, final String userPW, final int position, final int privilege, final Runnable request) {
		if (null != mThreadHandler) {
			mThreadHandler.post(new Runnable() {
				public void run() {
					mUserId = userId;
					mUserName = userName;
					mUserPW = userPW;
					mPosition = position;
					mPrivilege = privilege;
					request.run();
				}
			});
		}
	}

	@Override
	public void clearUser(final byte userId, final int position) {
		if (null != mThreadHandler) {
			mThreadHandler.post(new Runnable() {
				public void run() {
					mUserId = userId;
					mPosition = position;
					runClearUser.run();
				}
			});
		}
	}

}
