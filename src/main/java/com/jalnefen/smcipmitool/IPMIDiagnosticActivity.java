/*
 * Shows a swipeable pager of diagnostic report pages (summary, fans, temperatures, voltages,
 * sensors, event log, ACPI) for the group named in the launching intent, with a circle indicator
 * under it. The menu offers export by email or to external storage, which is passed on to
 * IPMIExportAgent. The lifecycle callbacks also track an app session in the "session_pref"
 * preferences: returning from the background can send the user to the passcode screen, and pausing
 * with the screen off or stopping while another app is on top ends the session.
 */
package com.jalnefen.smcipmitool;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalnefen.smcipmitool.fragment.IPMIAcpiReportFragment;
import com.jalnefen.smcipmitool.fragment.IPMIFanReportFragment;
import com.jalnefen.smcipmitool.fragment.IPMIReportFragment;
import com.jalnefen.smcipmitool.fragment.IPMISdrReportFragment;
import com.jalnefen.smcipmitool.fragment.IPMISelReportFragment;
import com.jalnefen.smcipmitool.fragment.IPMITempReportFragment;
import com.jalnefen.smcipmitool.fragment.IPMIVoltageReportFragment;
import com.jalnefen.smcipmitool.util.IPMIExportAgent;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.jalnefen.smcipmitool.util.IPMIViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class IPMIDiagnosticActivity extends FragmentActivity {

    private static final String PREFIX = "[IPMIDiagnosticActivity]";

    /**
     * Static so the static DiagnosticAdapter can read them. onCreate replaces both lists before
     * the adapter is built, and each index in the page list must match the same index in the title
     * list.
     */
    private static List<Fragment> mFragments;
    private static List<String> mTitles;

    private ActionBar mActionBar;
    private String mGroupName;
    private IPMIExportAgent mIpmiExportAgent;

    private DiagnosticAdapter mDiagnosticAdapter;

    //App preferences intended for session usage.
    private SharedPreferences prefs;
    /**
     * True while a session is running; startSession sets it and endSession clears it.
     */
    private static final String KEY_APP_SESSION_ACTIVE = "AppSessionActive";
    /**
     * Read with a default of true, so the very first start is treated as a return from the
     * background.
     */
    private static final String KEY_APP_IN_BACKGROUND = "AppInBackground";

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_pager);

        Intent intent = getIntent();
        mActionBar = getActionBar();
        mActionBar.setHomeButtonEnabled(true);

        // The lists must exist before initialisePaging fills them and before the adapter asks for
        // a count.
        mFragments = new ArrayList<Fragment>();
        mTitles = new ArrayList<String>();

        prefs = getSharedPreferences("session_pref", MODE_PRIVATE);

        // Called before the adapter is created so that getCount already sees all seven pages.
        initialisePaging();

        mDiagnosticAdapter = new DiagnosticAdapter(getSupportFragmentManager());

        IPMIViewPager mPager = (IPMIViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mDiagnosticAdapter);
        mPager.setPageMargin(10);
        mPager.setPageMarginDrawable(android.R.drawable.screen_background_dark);

        mContext = this;
        // mContext is assigned just above because the export agent and the dialog builders use it.
        mIpmiExportAgent = new IPMIExportAgent(mContext);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        indicator.setStrokeColor(ContextCompat.getColor(mContext, R.color.white));
        indicator.setRadius(8.0f);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder
                .detectFileUriExposure();

        // mGroupName may stay null. In that case the title is left unset and null is later passed
        // to the export call.
        if (intent != null) {
            mGroupName = intent.getStringExtra("IPMIGroup");
            mActionBar.setTitle(mGroupName);
        }

        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Adds fragments and titles in matching order, so position 0 pairs IPMIReportFragment with the
     * summary title, and so on up to position 6, which pairs the ACPI fragment with the ACPI
     * title. Reordering one list without the other gives pages the wrong titles.
     */
    private void initialisePaging() {
        mFragments.add(new IPMIReportFragment());
        mFragments.add(new IPMIFanReportFragment());
        mFragments.add(new IPMITempReportFragment());
        mFragments.add(new IPMIVoltageReportFragment());
        mFragments.add(new IPMISdrReportFragment());
        mFragments.add(new IPMISelReportFragment());
        mFragments.add(new IPMIAcpiReportFragment());

        mTitles.add(getString(R.string.common_summary));
        mTitles.add(getString(R.string.common_fans));
        mTitles.add(getString(R.string.common_temperatures));
        mTitles.add(getString(R.string.common_voltages));
        mTitles.add(getString(R.string.common_sensors));
        mTitles.add(getString(R.string.common_event_log));
        mTitles.add(getString(R.string.common_acpi));
    }

    /**
     * Serves pages and titles straight from the static lists, so they must be filled before the
     * pager first queries the adapter.
     */
    private static class DiagnosticAdapter extends FragmentStatePagerAdapter {
        public DiagnosticAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        /**
         * Removes the page view from the pager container itself instead of calling the superclass
         * version.
         */
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both onStart and onResume call startSession. After the first call sets the background
        // flag to false, the second call does nothing.
        startSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startSession();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.diagnostic_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_export:

                // The starting index of -1 means nothing has been chosen yet, and the same
                // listener handles both the list taps and the buttons.
                ExportOnClick exportclick = new ExportOnClick(-1);
                String[] choice = {mContext.getString(R.string.common_email),
                        mContext.getString(R.string.common_external_storage)};

                new AlertDialog.Builder(mContext).setTitle(R.string.common_export_file)
                        .setSingleChoiceItems(choice, -1, exportclick)
                        .setPositiveButton(android.R.string.ok, exportclick)
                        .setNegativeButton(android.R.string.cancel, exportclick)
                        .show();
                return true;
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the chosen row between clicks. List taps pass which >= 0, giving 0 for email and 1 for
     * external storage, while the button constants are negative. Example: tapping external storage
     * sets index to 1, and OK then calls exportFile(1, mGroupName).
     */
    private class ExportOnClick implements DialogInterface.OnClickListener {
        private int index;

        public ExportOnClick(int i) {
            index = i;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which >= 0) {
                index = which;
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                // Pressing OK with no row chosen shows a reminder dialog and exports nothing.
                if (index < 0) {
                    new AlertDialog.Builder(mContext).setTitle(
                            mContext.getString(R.string.choose_an_export_item)
                    ).setPositiveButton(android.R.string.ok, null).show();
                } else {
                    mIpmiExportAgent.exportFile(index, mGroupName);
                }
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Drops the action bar reference once the window is detached.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mActionBar != null) {
            mActionBar = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A non-interactive screen (display off) counts as going to the background, so the session
        // ends here without waiting for onStop.
        if (!isPowerOn()) {
            prefs.edit().putBoolean(KEY_APP_IN_BACKGROUND, true).apply();

            endSession();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ends the session only when the app has gone to the background, not when switching to
        // another screen of this app.
        if (isApplicationBroughtToBackground(this)) {
            prefs.edit().putBoolean(KEY_APP_IN_BACKGROUND, true).apply();

            endSession();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        IPMILog.LogD(PREFIX, "onDestroy start");

        // Releases the adapter and the shared fragment list, and lets the export agent clean up
        // through its own onDestroy.
        if (mDiagnosticAdapter != null) {
            mDiagnosticAdapter = null;
        }

        if (mFragments != null) {
            mFragments.clear();
            mFragments = null;
        }

        if (mIpmiExportAgent != null) {
            mIpmiExportAgent.onDestroy();
            mIpmiExportAgent = null;
        }

        IPMILog.LogD(PREFIX, "onDestroy end");
    }

    /**
     * Runs only when the background flag is set. If no session is active and the passcode is
     * enabled in "passcode_pref", it opens the passcode screen in unlock mode. In every case it
     * then marks the session active and the app as in the foreground.
     */
    private void startSession() {
        boolean bComingFromBackground = prefs.getBoolean(KEY_APP_IN_BACKGROUND, true);

        if (bComingFromBackground) {
            if (!prefs.getBoolean(KEY_APP_SESSION_ACTIVE, false)) {
                SharedPreferences pref = getSharedPreferences("passcode_pref", MODE_PRIVATE);
                boolean bEnable = pref.getBoolean("enable passcode", false);
                if (bEnable) {
                    Intent newIntent = new Intent(this, IPMIPassCodeActivity.class);
                    // CLEAR_TOP makes an existing passcode activity in the task come to the top
                    // instead of stacking another copy.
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

    /**
     * Always clears the active flag; the log line only records that it was already clear.
     */
    private void endSession() {
        if (!prefs.getBoolean(KEY_APP_SESSION_ACTIVE, false)) {
            IPMILog.LogE(PREFIX, "Error: Ending session, but no session is active.");
        }

        prefs.edit().putBoolean(KEY_APP_SESSION_ACTIVE, false).apply();
    }

    /**
     * Returns true when this process is no longer the foreground process. Otherwise returns false
     * when the first app task's top activity is one of this package's declared activities, and
     * true when it is not or when there are no tasks. A SecurityException or an unknown package
     * also gives false, so that case counts as staying in the foreground.
     */
    private static boolean isApplicationBroughtToBackground(final Activity activity) {
        boolean isActivityFound = false;
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
        }
        final ActivityManager activityn = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks;
        try {
            tasks = activityn.getAppTasks();
        } catch (SecurityException e) {
            IPMILog.LogE(PREFIX, "Missing required permission: \"android.permission.GET_TASKS\".");

            return false;
        }

        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivityName = tasks.get(0).getTaskInfo().topActivity;

            try {
                PackageInfo activity_list = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), PackageManager.GET_ACTIVITIES);
                for (ActivityInfo activityInfo : activity_list.activities) {
                    // The class name is compared with each declared activity name; the search
                    // stops at the first match.
                    if (topActivityName != null && topActivityName.getClassName().equals(activityInfo.name)) {
                        isActivityFound = true;
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                IPMILog.LogE(PREFIX, "Package name not found: " + activity.getPackageName());

                return false;
            }
        }

        return !isActivityFound;
    }

    /**
     * PowerManager.isInteractive is true while the screen is on and accepting input.
     */
    private boolean isPowerOn() {
        PowerManager powerManager;
        boolean powerOn;

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        powerOn = powerManager.isInteractive();

        return powerOn;
    }
}
