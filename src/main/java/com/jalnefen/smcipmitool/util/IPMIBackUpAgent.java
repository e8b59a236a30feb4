/*
 * onBackUp and onRestore run on the caller's thread: they store the request in a field, open a
 * spinner and post a Runnable to the private worker thread. The Runnable calls
 * IPMIBackUpAgentHelper to zip or unzip, then sends one result code to mHandler. mHandler runs on
 * the thread that built the agent; it closes the spinner and shows a result dialog or a share
 * chooser. mBackupTo and mRestorePath carry the request from the caller to the worker. onDestroy
 * stops the worker, and the start methods must not be called after it, since mThreadHandler is
 * then null.
 */
package com.jalnefen.smcipmitool.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.jalnefen.smcipmitool.R;

import java.io.File;

/**
 * Backs up the app's settings (the group file and the preference files) into a password-protected
 * zip under Download/Velvera, kept there or sent by email, and restores them from such a zip.
 * The work runs on a private HandlerThread while a spinner shows, like IPMIExportAgent.
 */
public class IPMIBackUpAgent {
	private static final String PREFIX = "[IPMIBackUpAgent]";
	private static final String BACKUP_FILE = "IPMIView_Backup.zip";
	/**
	 * Writing and reading the zip use the same password, so changing it stops restore from reading
	 * earlier backups.
	 */
	private static final String BACKUP_PASSWORD = "KEY_PLACEHOLDER_";

	private final Context mContext;
	private final IPMIBackUpAgentHelper mHelper;
	private HandlerThread mThread;
	private Handler mThreadHandler;
	private ProgressDialog mPrgDialog;
	/**
	 * Stays -1 until onBackUp is called; any value other than 0 ends as the external-storage
	 * result.
	 */
	private int mBackupTo = -1;
	private String mRestorePath;

	/**
	 * The worker sends result codes 0 to 4, and each has its own case in mHandler.
	 */
	private static final int BACKUP_DONE_MAIL = 0;
	private static final int BACKUP_DONE_SD = BACKUP_DONE_MAIL + 1;
	private static final int BACKUP_FAIL = BACKUP_DONE_SD + 1;
	private static final int RESTORE_DONE = BACKUP_FAIL + 1;
	private static final int RESTORE_FAIL = RESTORE_DONE + 1;

	public IPMIBackUpAgent(Context context) {
		mContext = context;
		mHelper = new IPMIBackUpAgentHelper(context);
		mThread = new HandlerThread("BackUp Agent");
		mThread.start();
		// The worker thread starts in the constructor, so each agent owns one live thread until
		// onDestroy quits it.
		mThreadHandler = new Handler(mThread.getLooper());
	}

	/**
	 * @param where 0 = send by email, 1 = keep on external storage
	 */
	public void onBackUp(int where) {
		mBackupTo = where;
		showProgressDialog(mContext.getString(R.string.common_backup));
		mThreadHandler.post(runBackUp);
	}

	public void onRestore(String filePath) {
		mRestorePath = filePath;
		showProgressDialog(mContext.getString(R.string.common_restore));
		mThreadHandler.post(runRestore);
	}

	public void onDestroy() {
		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacks(runBackUp);
			mThreadHandler.removeCallbacks(runRestore);
			mThreadHandler = null;
		}
		if (mThread != null) {
			mThread.quit();
			mThread = null;
		}
		// Drops result messages still queued, so no dialog or chooser opens for them after
		// teardown.
		mHandler.removeCallbacksAndMessages(null);
		dismissProgressDialog();
	}

	static File getBackupFile() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Velvera", BACKUP_FILE);
	}

	private final Runnable runBackUp = new Runnable() {
		@Override
		public void run() {
			// Files are taken relative to the parent of getFilesDir(), the folder that holds both
			// group.xml and shared_prefs for the helper.
			File dataDir = new File(mContext.getFilesDir(), "../");
			File output = getBackupFile();
			// Creates Download/Velvera when it is missing, so the zip has a folder to be written
			// into.
			output.getParentFile().mkdirs();
			File[] files = {new File(dataDir, "group.xml"), new File(dataDir, "shared_prefs")};
			boolean ok;
			try {
				ok = mHelper.zipDirWithPassword(files, output, BACKUP_PASSWORD);
			} catch (Exception e) {
				IPMILog.LogW(PREFIX, "backup fail " + e.getMessage());
				ok = false;
			}
			// A failed zip gives BACKUP_FAIL whatever the target is. A successful one gives
			// BACKUP_DONE_MAIL when mBackupTo is 0 and BACKUP_DONE_SD for 1, -1 or any other
			// value.
			mHandler.sendEmptyMessage(!ok ? BACKUP_FAIL : mBackupTo == 0 ? BACKUP_DONE_MAIL : BACKUP_DONE_SD);
		}
	};

	private final Runnable runRestore = new Runnable() {
		@Override
		public void run() {
			boolean ok;
			try {
				// The && runs restoreUserPrefs only after a successful unzip, and an exception
				// from either call counts as a failure.
				ok = mHelper.unZipDirWithPassword(mRestorePath, BACKUP_PASSWORD) && mHelper.restoreUserPrefs(mContext);
			} catch (Exception e) {
				IPMILog.LogW(PREFIX, "restore fail " + e.getMessage());
				ok = false;
			}
			mHandler.sendEmptyMessage(ok ? RESTORE_DONE : RESTORE_FAIL);
		}
	};

	private void showProgressDialog(String title) {
		mPrgDialog = new ProgressDialog(mContext);
		// Touches outside the dialog don't dismiss it; mHandler dismisses it when the result
		// arrives.
		mPrgDialog.setCanceledOnTouchOutside(false);
		mPrgDialog.setTitle(title);
		mPrgDialog.setMessage(mContext.getText(R.string.backup_restore_process));
		mPrgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPrgDialog.show();
	}

	private void dismissProgressDialog() {
		if (mPrgDialog != null && mPrgDialog.isShowing()) {
			mPrgDialog.dismiss();
		}
		mPrgDialog = null;
	}

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * agent. That thread must have one, normally the UI thread, for the dialogs and the chooser to
	 * work.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
				case BACKUP_DONE_MAIL: {
					Intent intent = new Intent(Intent.ACTION_SEND);
					// The authority must match a FileProvider declared for the app, and the file
					// must lie within its configured paths; otherwise getUriForFile throws
					// IllegalArgumentException.
					Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", getBackupFile());
					intent.putExtra(Intent.EXTRA_STREAM, contentUri);
					// Lets the app picked in the chooser read the content URI of the zip.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setType("application/zip");
					mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.choose_app)));
					break;
				}
				case BACKUP_DONE_SD:
					showResult(R.string.common_backup, R.string.backup_done);
					break;
				case BACKUP_FAIL:
					showResult(R.string.common_backup, R.string.backup_fail);
					break;
				case RESTORE_DONE:
					showResult(R.string.common_restore, R.string.backup_done);
					break;
				case RESTORE_FAIL:
					showResult(R.string.common_restore, R.string.restore_fail);
					break;
				default:
					break;
			}
		}
	};

	private void showResult(int title, int message) {
		new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
