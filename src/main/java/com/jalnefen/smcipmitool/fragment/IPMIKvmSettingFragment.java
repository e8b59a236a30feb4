/*
 * Shows the KVM settings screen from an XML preference layout and keeps the chosen image quality
 * in shared preferences under "QualityPref". onCreate does the setup: it reads the "ip" extra from
 * the host activity's intent, loads the stored quality index and looks up three preferences.
 * onCreateView then attaches the click listeners to those preferences. Picking a quality opens a
 * two-item single-choice dialog, and pressing OK stores the index and updates mQuality, which
 * getImageQuality returns. The About dialog shows the IP, and the Tips dialog shows a fixed
 * message.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.util.IPMILog;

public class IPMIKvmSettingFragment extends PreferenceFragment {
    private final String PREFIX = "[IPMIKvmSettingFragment]";

    private static final String TIPS_PREF = "Tips";
    private static final String ABOUT_PREF = "About";

    private Preference mQualityPref;
    private Preference mTipsPref;
    private Preference mAboutPref;

    private Context mContext;
    /**
     * Array order defines the stored value: index 0 is high color and index 1 is low color, and
     * that index is what gets persisted.
     */
    private String[] mQualityItems;

    private String mIp;
    /**
     * Index into mQualityItems. getDefaultSetting loads it, and it changes only when the quality
     * dialog's OK is pressed.
     */
    private int mQuality;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IPMILog.LogD(PREFIX, "[onCreate]");
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        addPreferencesFromResource(R.xml.preferencekvmsetting);

        Intent intent = ((Activity) mContext).getIntent();
        if (intent != null) {
            // If the intent has no "ip" extra, mIp stays null and the About dialog shows no
            // message.
            mIp = intent.getStringExtra("ip");
        }

        mQualityItems = new String[] {
                mContext.getString(R.string.kvm_high_color),
                mContext.getString(R.string.kvm_low_color),
        };

        // Loaded before any click so the dialog opens with the stored choice already checked.
        getDefaultSetting();

        // Must be the same key that getDefaultSetting reads, because the OK handler writes under
        // pref.getKey().
        mQualityPref = findPreference("QualityPref");
        mAboutPref = findPreference(ABOUT_PREF);
        mTipsPref = findPreference(TIPS_PREF);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on onCreate having found all three preferences; a key missing from the XML leaves
        // a null field and this call throws.
        mQualityPref.setOnPreferenceClickListener(mQualityClickListener);
        mAboutPref.setOnPreferenceClickListener(mAboutClickListener);
        mTipsPref.setOnPreferenceClickListener(mTipsClickListener);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        IPMILog.LogD(PREFIX, "onDestroy");
        super.onDestroy();
    }

    private Preference.OnPreferenceClickListener mQualityClickListener =
            new Preference.OnPreferenceClickListener() {

                // Holds the pending selection while the dialog is open, so that Cancel leaves
                // mQuality unchanged.
                int quality = mQuality;
                public boolean onPreferenceClick(final Preference pref) {
                    // Start from the currently stored quality so OK without a new choice keeps it
                    quality = mQuality;
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.kvm_image_quality)
                            .setSingleChoiceItems(mQualityItems, mQuality,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the clicked row index, 0 or 1, matching
                                            // mQualityItems.
                                            quality = which;
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mQuality = quality;
                                            // Writes asynchronously with apply, but mQuality is
                                            // already set, so getImageQuality reflects the choice
                                            // at once.
                                            pref.getEditor().putInt(pref.getKey(), mQuality).apply();
                                        }
                                    }).show();

                    // Returning false reports the click as not consumed.
                    return false;
                }
            };

    private Preference.OnPreferenceClickListener mAboutClickListener =
            new Preference.OnPreferenceClickListener() {

                public boolean onPreferenceClick(Preference preference) {
                    // The title is a single space rather than empty.
                    new AlertDialog.Builder(mContext)
                            .setTitle(" ")
                            .setMessage(mIp)
                            .setIcon(R.drawable.super_logo)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    return false;
                }
            };

    private Preference.OnPreferenceClickListener mTipsClickListener =
            new Preference.OnPreferenceClickListener() {

                public boolean onPreferenceClick(Preference preference) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(" ")
                            .setMessage(R.string.kvm_tips)
                            .setIcon(R.drawable.super_logo)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    return false;
                }
            };

    private void getDefaultSetting() {
        // With nothing stored yet, 0 selects the first item, high color.
        mQuality = getPreferenceManager().getSharedPreferences().getInt("QualityPref", 0);
    }

    public int getImageQuality() {
        return mQuality;
    }
}
