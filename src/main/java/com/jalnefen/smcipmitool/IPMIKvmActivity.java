/*
 * onCreate links the views to each other, builds the command from the intent extras, starts the
 * KVM HandlerThread and posts runConnect to it. Input, image quality and closing are queued to
 * that thread through post, which drops work until the connection is up. The command calls back
 * from its own threads: decode blocks go straight to the view, while dialogs and toasts are moved
 * to the UI thread. onPause and onResume pause and restart the stream, and onDestroy queues the
 * close as the thread's last job.
 */
package com.jalnefen.smcipmitool;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.jalnefen.smcipmitool.command.IPMIAtenKvmCommand;
import com.jalnefen.smcipmitool.fragment.IPMIKvmSettingFragment;
import com.jalnefen.smcipmitool.kvm.IPMICursorView;
import com.jalnefen.smcipmitool.kvm.IPMIKeyboardView;
import com.jalnefen.smcipmitool.kvm.IPMIKvmView;
import com.jalnefen.smcipmitool.type.IPMITypeKeyInfo;
import com.jalnefen.smcipmitool.type.IPMITypeMacro;
import com.jalnefen.smcipmitool.type.IPMITypeMouseInfo;
import com.jalnefen.smcipmitool.type.IPMITypeUpdateBlock;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote console of one BMC. A worker thread opens the session and the KVM connection
 * (IPMIAtenKvmCommand); the video, cursor and status callbacks come from network threads and
 * are handed to the views or posted to the UI thread. Touches are sent as mouse events, the soft
 * keyboard and the macros as key events.
 */
public class IPMIKvmActivity extends Activity implements IPMIAtenKvmCommand.KvmActions {

	private static final String PREFIX = "[IPMIKvmActivity]";

	private ActionBar mActionBar;
	private IPMIKvmView mKvmView;
	private IPMICursorView mCursorView;
	private IPMIKeyboardView mKeyboardView;
	private View mSettingContainer;
	private IPMIKvmSettingFragment mSettingFragment;
	private IPMIAtenKvmCommand mKvmCommand;
	private IPMITypeMacro mMacro;
	private HandlerThread mThread;
	private Handler mThreadHandler;
	private char[] mViewerConfig;
	/**
	 * Written on the KVM thread once connecting ends and read on the UI thread by post and
	 * onPause, hence volatile.
	 */
	private volatile boolean mbConnected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kvm_console);

		Intent intent = getIntent();
		String ip = intent.getStringExtra("ip");

		mActionBar = getActionBar();
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setIcon(intent.getIntExtra("IPMIFunctionImage", R.drawable.kvm_console));
		mActionBar.setTitle(ip);

		mKvmView = (IPMIKvmView) findViewById(R.id.kvm_view);
		mCursorView = (IPMICursorView) findViewById(R.id.cursor_view);
		mKeyboardView = (IPMIKeyboardView) findViewById(R.id.keyboard_view);
		mSettingContainer = findViewById(R.id.kvm_setting_container);
		mKvmView.setCursorView(mCursorView);
		mCursorView.setKvmView(mKvmView);
		mKeyboardView.setParent(this);
		mMacro = new IPMITypeMacro(this);

		mKvmCommand = new IPMIAtenKvmCommand(this, ip, intent.getStringExtra("user"), intent.getStringExtra("password"),
				intent.getStringExtra("rmcp plus port"), intent.getBooleanExtra("is rakp", false));
		mKvmCommand.setCallbackObject(this);
		String kvmPort = intent.getStringExtra("kvm port");
		// A missing or empty extra leaves the port the command already holds.
		if (kvmPort != null && !kvmPort.isEmpty()) {
			mKvmCommand.setKvmPort(Integer.parseInt(kvmPort));
		}

		mThread = new HandlerThread("KVM");
		mThread.start();
		// Work for mKvmCommand posted to this handler runs one job at a time on the KVM thread, in
		// the order posted.
		mThreadHandler = new Handler(mThread.getLooper());
		mThreadHandler.post(runConnect);
	}

	private final Runnable runConnect = new Runnable() {
		@Override
		public void run() {
			// The && chain stops at the first step that fails. For example, a failed session means
			// openKvm and startKvm are never tried, and the failure dialog follows.
			boolean ok = mKvmCommand.createSession() && mKvmCommand.openKvm() && mKvmCommand.startKvm();
			IPMILog.LogD(PREFIX, "connect " + ok);
			// Until this is set, post drops key and mouse events, so touches made while connecting
			// are lost rather than queued.
			mbConnected = ok;
			if (!ok) {
				connectionFail();
			}
		}
	};

	public boolean isConnected() {
		return mbConnected;
	}

	@Override
	public void addDecodeBlocks(List<IPMITypeUpdateBlock> l) {
		mKvmView.addBitmapPool(l);
	}

	public void addCursorBlocks(ArrayList<IPMITypeUpdateBlock> l) {
		mCursorView.addCursorPool(l);
	}

	@Override
	public void connectionFail() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No dialog is shown for a screen that is already closing; otherwise OK closes it.
				if (isFinishing())
					return;
				new AlertDialog.Builder(IPMIKvmActivity.this).setTitle(R.string.kvm_console)
						.setMessage(R.string.common_connect_fail)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
			}
		});
	}

	@Override
	public void noSignal() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(IPMIKvmActivity.this, R.string.system_off_no_signal, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Called with the remote size; for example, 1920 and 1080 appear in the message as
	 * "1920x1080".
	 */
	public void showResolutionDialog(final int w, final int h) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(IPMIKvmActivity.this).setTitle(R.string.kvm_console)
						.setMessage(getString(R.string.resolution_too_big, w + "x" + h))
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	public void setViewerConfig(char[] config) {
		mViewerConfig = config;
	}

	public void keyAction(final int hidUsage, final boolean down) {
		final IPMITypeKeyInfo keyInfo = new IPMITypeKeyInfo();
		keyInfo.scankey = hidUsage;
		// The command takes 1 for a press and 0 for a release.
		keyInfo.down = down ? 1 : 0;
		post(new Runnable() {
			@Override
			public void run() {
				try {
					mKvmCommand.keyAction(keyInfo);
				} catch (Exception e) {
					IPMILog.LogW(PREFIX, "key " + e);
				}
			}
		});
	}

	private void post(Runnable r) {
		// Drops the work before the connection is up and after onDestroy nulls the handler.
		if (mThreadHandler != null && mbConnected)
			mThreadHandler.post(r);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final IPMITypeMouseInfo mouseInfo = new IPMITypeMouseInfo();
		// Converts the touch to remote screen pixels: with ratio 2 and a horizontal scroll of 100,
		// a touch at x 300 gives (300 + 100) / 2 = 200. A ratio of zero or less is taken as 1,
		// which also avoids a division by zero.
		float ratio = mKvmView.getRatio() > 0 ? mKvmView.getRatio() : 1f;
		mouseInfo.x = (int) ((event.getX() + mKvmView.getViewScrollX()) / ratio);
		mouseInfo.y = (int) ((event.getY() + mKvmView.getViewScrollY()) / ratio);
		// One button: held on down and move, released only on ACTION_UP.
		mouseInfo.mask = event.getActionMasked() == MotionEvent.ACTION_UP ? 0 : 1;
		post(new Runnable() {
			@Override
			public void run() {
				try {
					mKvmCommand.mouseAction(mouseInfo);
				} catch (Exception e) {
					IPMILog.LogW(PREFIX, "mouse " + e);
				}
			}
		});
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.kvm_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			if (mSettingContainer.getVisibility() == View.VISIBLE)
				closeSetting();
			else
				finish();
			return true;
		} else if (id == R.id.menu_kvm_keyboard) {
			mKeyboardView.setVisibility(mKeyboardView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return true;
		} else if (id == R.id.menu_kvm_macro) {
			new AlertDialog.Builder(this).setTitle(R.string.kvm_macro)
					.setItems(mMacro.getMacroStrings(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// All keys go down in order, then up in reverse, so a three-key macro
							// A, B, C sends A, B, C down and C, B, A up. Each event is its own
							// posted job, kept in order by the single handler.
							int[] keys = mMacro.getMacroKeycode(which);
							for (int key : keys)
								keyAction(key, true);
							for (int i = keys.length - 1; i >= 0; i--)
								keyAction(keys[i], false);
						}
					}).show();
			return true;
		} else if (id == R.id.menu_kvm_fit) {
			mKvmView.setRatio(1f, 0f, 0f);
			return true;
		} else if (id == R.id.menu_kvm_setting) {
			// A new fragment each time replaces any fragment left in the container.
			mSettingFragment = new IPMIKvmSettingFragment();
			getFragmentManager().beginTransaction().replace(R.id.kvm_setting_container, mSettingFragment).commit();
			mSettingContainer.setVisibility(View.VISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void closeSetting() {
		mSettingContainer.setVisibility(View.GONE);
		if (mSettingFragment != null) {
			// The quality is read before the fragment is removed, then sent from the KVM thread.
			final int quality = mSettingFragment.getImageQuality();
			getFragmentManager().beginTransaction().remove(mSettingFragment).commit();
			mSettingFragment = null;
			post(new Runnable() {
				@Override
				public void run() {
					try {
						mKvmCommand.setImageQuality(quality);
					} catch (Exception e) {
						IPMILog.LogW(PREFIX, "quality " + e);
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		if (mSettingContainer.getVisibility() == View.VISIBLE)
			closeSetting();
		else
			super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts only a stream that onPause paused, then lets both views draw again.
		if (mKvmCommand.isPause()) {
			mKvmCommand.restartKvm();
			mKvmView.resume();
			mCursorView.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Before the connection is up there is no stream to pause.
		if (mbConnected)
			mKvmCommand.pauseKvm();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mKvmView.refresh();
		mCursorView.refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Kept in a local so the posted job can quit the thread after the field is cleared.
		final HandlerThread thread = mThread;
		mThread = null;
		if (mThreadHandler != null) {
			// Pending input jobs are discarded first, so the close job runs next on the KVM
			// thread, and quitSafely stops the looper once it returns.
			mThreadHandler.removeCallbacksAndMessages(null);
			mThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// The KVM channel is closed only when it was opened, but the session is
						// closed in every case, as createSession may have succeeded before a later
						// step failed.
						if (mbConnected)
							mKvmCommand.closeKVM();
					} catch (Exception e) {
						IPMILog.LogW(PREFIX, "close " + e);
					}
					mKvmCommand.closeSession();
					thread.quitSafely();
				}
			});
			// Later post calls now drop their work.
			mThreadHandler = null;
		}
	}
}
