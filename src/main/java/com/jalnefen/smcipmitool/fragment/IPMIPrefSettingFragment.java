/*
 * Builds the settings screen from a preference resource and wires each entry to an action. The
 * default BMC user name and password are stored encoded with IPMIAesCbc128 in the default shared
 * preferences and shown decoded as summaries. Backup asks for a target in a dialog and hands the
 * choice to IPMIBackUpAgent. Restore and passcode open other activities, whose results return
 * through onActivityResult keyed by CHOOSE_FILE or PASSCODE. onCreate must run before
 * onCreateView, because it looks up the preferences and creates the agent and cipher that the
 * listeners and summaries use.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnefen.smcipmitool.IPMIFileBrowserActivity;
import com.jalnefen.smcipmitool.IPMIPassCodeActivity;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.util.IPMIAesCbc128;
import com.jalnefen.smcipmitool.util.IPMIBackUpAgent;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.io.File;

/**
 * Fragment loading IPMI settings
 *
 */

public class IPMIPrefSettingFragment extends PreferenceFragment {
    private final String PREFIX = "[IPMIPrefSettingFragment]";
    private Context mContext;
    private SharedPreferences mSharedPref;
    private IPMIBackUpAgent mIpmiBackUpAgent;
    private IPMIAesCbc128 mIpmiAes;
    private Preference mUserPref, mPWPref;
    private Preference mPasscode, mBackup, mRestore;
    /**
     * Mirrors the "enable passcode" flag from "passcode_pref". It is read when the view is built
     * and again after a PASSCODE result, and it decides which action the passcode activity is
     * asked to perform.
     */
    private boolean mbEnable;
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a picked restore
     * file from a finished passcode change.
     */
    private final static int CHOOSE_FILE = 0;
    private final static int PASSCODE = 1;

    // Listen when the backup button clicked
    private final Preference.OnPreferenceClickListener mBackupClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // A new listener per dialog starts at index -1, meaning nothing is selected. The same
            // object receives item taps and both button presses, so the selection made by a tap is
            // still there when OK arrives.
            final BackUpOnClick click = new BackUpOnClick(-1);
            final String[] items = new String[] { mContext.getString(R.string.common_email),
                    mContext.getString(R.string.common_external_storage) };
            new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.common_backup))
                    .setSingleChoiceItems(items, -1, click).setPositiveButton(android.R.string.ok, click)
                    .setNegativeButton(android.R.string.cancel, click)
                    .show();
            // Returning false reports the click as not handled, so the preference's default
            // handling still runs.
            return false;
        }
    };

    // Listen when the restore button clicked
    private final Preference.OnPreferenceClickListener mRestoreClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            try {
                Intent intent = new Intent(mContext, IPMIFileBrowserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The CHOOSE_FILE result carries the picked file, whose path onActivityResult
                // hands to the backup agent's restore.
                startActivityForResult(intent, CHOOSE_FILE);
            } catch (Exception e) {
                // A failure to start the browser is only logged; the user sees no message.
                IPMILog.LogW(PREFIX, "[mRestoreClickListener]: " + e);
            }
            return false;
        }
    };

    // Function to execute backup
    private class BackUpOnClick implements DialogInterface.OnClickListener {

        /**
         * Position of the chosen backup target: 0 for email and 1 for external storage, matching
         * the items array, or -1 until one is tapped.
         */
        private int index;

        public BackUpOnClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // setSingleChoiceItems reports item positions as which >= 0, while the button
            // constants are negative, so this test separates them. For example, tapping external
            // storage stores 1, and OK then calls onBackUp(1).
            if (which >= 0) {
                this.index = which;
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                // Pressing OK with no item chosen only opens a prompt. The backup dialog still
                // closes, as AlertDialog buttons do, so the user has to start again.
                if (this.index < 0) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.choose_a_backup_item))
                            .setPositiveButton(android.R.string.ok, null).show();
                } else {
                    mIpmiBackUpAgent.onBackUp(index);
                }
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
        }
    }

    // Edit text controller
    private final Preference.OnPreferenceClickListener mPrefClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference pref) {
            String title = "";
            // One layout holds both the user and password rows. The key checks below hide
            // whichever row is not being edited and drop the redundant inner title.
            View mainView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.common_bmc_user_pw, null);
            final EditText user = (EditText) mainView.findViewById(R.id.txtUser);
            final EditText password = (EditText) mainView.findViewById(R.id.txtPW);
            TextView userTitle = (TextView) mainView.findViewById(R.id.userTitle);
            TextView pwTitle = (TextView) mainView.findViewById(R.id.pwTitle);
            LinearLayout passLayout = (LinearLayout)mainView.findViewById(R.id.layout_Password);
            LinearLayout userLayout = (LinearLayout)mainView.findViewById(R.id.layout_User);
            if(pref.getKey().equals("UserPref")){
                // The summary holds the decoded plain value, so the field opens pre-filled with
                // the current setting.
                user.setText(mUserPref.getSummary());
                userTitle.setVisibility(View.GONE);
                passLayout.setVisibility(View.GONE);
                title = mContext.getString(R.string.common_def_user);
            } else if (pref.getKey().equals("PWPref")){
                password.setText(mPWPref.getSummary());
                pwTitle.setVisibility(View.GONE);
                userLayout.setVisibility(View.GONE);
                title = mContext.getString(R.string.common_def_pass);
            }

            new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setView(mainView)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(pref.getKey().equals("UserPref")){
                                // The summary shows the text exactly as typed, but the stored
                                // value is trimmed first and then encoded. For example, " admin "
                                // shows with its spaces and is saved as the encoding of "admin".
                                // The key string matches the one onCreateView decodes with, so
                                // both must change together.
                                pref.setSummary(user.getText().toString());
                                pref.getEditor().putString(pref.getKey(), mIpmiAes.encode("KEY_PLACEHOLDER_", user.getText().toString().trim())).apply();
                            } else if (pref.getKey().equals("PWPref")){
                                pref.setSummary(password.getText().toString());
                                pref.getEditor().putString(pref.getKey(),mIpmiAes.encode("KEY_PLACEHOLDER_", password.getText().toString().trim())).apply();
                            }
                        }
                    })
                    .show();
            return false;
        }
    };

    private final Preference.OnPreferenceClickListener mPasscodeClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent(mContext, IPMIPassCodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // When a passcode is enabled, the activity is asked to remove it; otherwise it is
            // asked to create a new one.
            if(mbEnable) {
                intent.putExtra("passcode action", "remove passcode");
            }
            else {
                intent.putExtra("passcode action", "new passcode");
            }
            // The PASSCODE result makes onActivityResult reread the flag and update this entry's
            // summary.
            startActivityForResult(intent, PASSCODE);
            return false;
        }
    };

    /*
     * (non-Javadoc)
     * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        IPMILog.LogD(PREFIX, "[onCreate]");
        super.onCreate(savedInstanceState);
        // The host activity doubles as the context. mPrefClickListener casts it to Activity to get
        // a layout inflater.
        mContext = getActivity();
        // Preferences must be inflated before the findPreference lookups below, or those lookups
        // return null.
        addPreferencesFromResource(R.xml.preferencesetting);

        mUserPref = (Preference) findPreference("UserPref");
        mPWPref = (Preference) findPreference("PWPref");
        mBackup = (Preference) findPreference("BackupPref");
        mRestore = (Preference) findPreference("RestorePref");
        mPasscode = (Preference) findPreference("SecurityPref");
        mIpmiBackUpAgent = new IPMIBackUpAgent(mContext);
        mIpmiAes = new IPMIAesCbc128();
        // Runs last because it needs mContext, mUserPref and mPWPref, all of which are set above.
        setDefaultSetting();
    }

    /*
     * (non-Javadoc)
     * @see android.preference.PreferenceFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored values are encoded, so they are decoded with the same key string before being
        // shown as summaries.
        SharedPreferences sharePrefs = getPreferenceManager().getSharedPreferences();
        String user = sharePrefs.getString("UserPref", "");
        mUserPref.setSummary(mIpmiAes.decode("KEY_PLACEHOLDER_", user));

        String password = sharePrefs.getString("PWPref", "");
        mPWPref.setSummary(mIpmiAes.decode("KEY_PLACEHOLDER_", password));

        mUserPref.setOnPreferenceClickListener(mPrefClickListener);

        mPWPref.setOnPreferenceClickListener(mPrefClickListener);
        mBackup.setOnPreferenceClickListener(mBackupClickListener);
        mRestore.setOnPreferenceClickListener(mRestoreClickListener);
        mPasscode.setOnPreferenceClickListener(mPasscodeClickListener);

        // The passcode flag lives in its own "passcode_pref" file rather than the default
        // preferences. The handle is kept so onActivityResult can reread the flag.
        mSharedPref = mContext.getSharedPreferences("passcode_pref", Context.MODE_PRIVATE);
        mbEnable = mSharedPref.getBoolean("enable passcode", false);
        if(mbEnable) {
            mPasscode.setSummary(R.string.common_user_password);
        }
        else {
            mPasscode.setSummary(R.string.no_passcode);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IPMILog.LogD(PREFIX, "[onActivityResult]");
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case CHOOSE_FILE:
            if (resultCode == Activity.RESULT_OK) {
                // A null Uri is ignored silently. Only an empty or null path shows the
                // restore_fail toast.
                Uri uri = data.getData();
                if (uri != null) {
                    String filePath = uri.getPath();
                    if (filePath != null && !filePath.isEmpty()) {
                        mIpmiBackUpAgent.onRestore(filePath);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.restore_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
        case PASSCODE:
            if (resultCode == Activity.RESULT_OK) {
                // Reread only on RESULT_OK, because the passcode activity may have changed the
                // flag; a cancelled activity leaves the summary as it was.
                mbEnable = mSharedPref.getBoolean("enable passcode", false);
                if(mbEnable) {
                    mPasscode.setSummary(R.string.common_user_password);
                }
                else {
                    mPasscode.setSummary(R.string.no_passcode);
                }
            }
            break;
        }
    }

    private void setDefaultSetting() {
        // The files directory's parent is the app's data directory, whose shared_prefs folder
        // holds the default preference file named after the package.
        File prefdir = new File(mContext.getFilesDir(), "../");
        File prefFile = new File(prefdir, "shared_prefs" + File.separator + "com.jalnefen.smcipmitool_preferences.xml");
        // On a first run the file does not exist yet, so empty user and password entries are
        // written. Once written, that creates the file and later starts skip this step.
        if (!prefFile.isFile()) {
            IPMILog.LogD(PREFIX, "[setDefaultSetting]");
            mUserPref.getEditor().putString(mUserPref.getKey(), "").apply();
            mPWPref.getEditor().putString(mPWPref.getKey(), "").apply();
        }
    }
    /**
     * Called when the Fragment instance is no longer in using
     */
    @Override
    public void onDestroy() {
        IPMILog.LogD(PREFIX, "onDestroy");
        // The null check and the reset to null mean the agent's onDestroy is called at most once,
        // even if this method runs again.
        if (mIpmiBackUpAgent != null) {
            mIpmiBackUpAgent.onDestroy();
            mIpmiBackUpAgent = null;
        }
        super.onDestroy();
    }
}
