/*
 * The lifecycle callbacks drive two flags in the "session_pref" file, which every screen built on
 * this class shares, so moving between the app's own screens does not count as leaving. onStart
 * and onResume both call startSession, which acts only while the background flag is set. onPause
 * and onStop set that flag and clear the active flag when the screen is off or the app is no
 * longer on top. The passcode screen opens only on the switch from background to active.
 */
package com.jalnefen.smcipmitool;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;

import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.List;

/**
 * Base of the app's screens. It tracks an app session in the "session_pref" preferences, the same
 * way IPMIDiagnosticActivity does: returning from the background opens the passcode screen in
 * unlock mode when a passcode is enabled, and pausing with the screen off or stopping while another
 * app is on top ends the session.
 */
public class IPMIApplicationSessionActivity extends Activity {

    private static final String PREFIX = "[IPMIApplicationSessionActivity]";

    /**
     * True from startSession until endSession; a start while already active, or an end while
     * inactive, is logged.
     */
    private static final String KEY_APP_SESSION_ACTIVE = "AppSessionActive";
    private static final String KEY_APP_IN_BACKGROUND = "AppInBackground";

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set here, since onStart follows onCreate and startSession reads it.
        prefs = getSharedPreferences("session_pref", MODE_PRIVATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onStart has run startSession the background flag is false, so this second call
        // does nothing.
        startSession();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!isPowerOn()) {
            prefs.edit().putBoolean(KEY_APP_IN_BACKGROUND, true).apply();

            endSession();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // onStop also runs when the user opens another of the app's own screens; only a real move
        // away should end the session.
        if (isApplicationBroughtToBackground(this)) {
            prefs.edit().putBoolean(KEY_APP_IN_BACKGROUND, true).apply();

            endSession();
        }
    }

    private void startSession() {
        // A missing key defaults to true, so the very first launch is treated as a return from the
        // background.
        boolean bComingFromBackground = prefs.getBoolean(KEY_APP_IN_BACKGROUND, true);

        if (bComingFromBackground) {
            if (!prefs.getBoolean(KEY_APP_SESSION_ACTIVE, false)) {
                SharedPreferences pref = getSharedPreferences("passcode_pref", MODE_PRIVATE);
                if (pref.getBoolean("enable passcode", false)) {
                    Intent newIntent = new Intent(this, IPMIPassCodeActivity.class);
                    // If a passcode screen is already in the task, the screens above it are closed
                    // rather than another being stacked on top.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.putExtra("passcode action", "unlock passcode");
                    startActivity(newIntent);
                }
            } else {
                IPMILog.LogE(PREFIX, "Error: Starting session, but a session is already active.");
            }

            prefs.edit().putBoolean(KEY_APP_SESSION_ACTIVE, true).putBoolean(KEY_APP_IN_BACKGROUND, false).apply();
        }
    }

    private void endSession() {
        // Both callbacks can end the same session: after a screen-off pause, a following onStop
        // with the app in the background ends it again, which logs this error but leaves the flag
        // false.
        if (!prefs.getBoolean(KEY_APP_SESSION_ACTIVE, false)) {
            IPMILog.LogE(PREFIX, "Error: Ending session, but no session is active.");
        }

        prefs.edit().putBoolean(KEY_APP_SESSION_ACTIVE, false).apply();
    }

    /**
     * Returns true when the process is not in the foreground, or when the top activity of the
     * app's first task is not one of the package's declared activities. Returns false when the
     * task list or package info cannot be read, which keeps the session alive.
     */
    private static boolean isApplicationBroughtToBackground(final Activity activity) {
        boolean isActivityFound = false;
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
        }
        final ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks;
        try {
            tasks = am.getAppTasks();
        } catch (SecurityException e) {
            return false;
        }

        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivityName = tasks.get(0).getTaskInfo().topActivity;

            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), PackageManager.GET_ACTIVITIES);
                for (ActivityInfo activityInfo : packageInfo.activities) {
                    if (topActivityName != null && topActivityName.getClassName().equals(activityInfo.name)) {
                        isActivityFound = true;
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        // An empty or null task list leaves isActivityFound false, so it counts as background.
        return !isActivityFound;
    }

    private boolean isPowerOn() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        return powerManager.isInteractive();
    }
}
