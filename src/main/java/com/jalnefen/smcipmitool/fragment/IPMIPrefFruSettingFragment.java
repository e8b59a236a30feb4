/*
 * Shows the FRU inventory of a remote IPMI host (board fields, product fields and an optional
 * chassis section) as preference summaries. onCreate loads the preference XML and builds the
 * command object from the activity's intent. onCreateView looks up the preferences, detaches the
 * chassis category and starts a worker HandlerThread. onActivityCreated posts runFRUSetting once;
 * that runnable stores the FRU data in mFruInfo and messages mHandler, which either fills the
 * summaries or shows a failure dialog. onDestroy clears messages, callbacks, the thread and the
 * stored result.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.command.IPMIFruSettingCommand;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.FRU;
import com.velvera.ipmi.FRUInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IPMIPrefFruSettingFragment extends PreferenceFragment {

    private static final String PREFIX = "[IPMIPrefFruSettingFragment]";
    private PreferenceScreen mPrefScrn;

    private Preference mPrefBDT;    //Board Date Time
    private Preference mPrefBM;    //Board Manufacturer
    private Preference mPrefBPN;    //Board Product Name
    private Preference mPrefBS;    //Board Serial Number
    private Preference mPrefBP;    //Board Part Number

    private Preference mPrefPM;    //Product Manufacturer
    private Preference mPrefPN;    //Product Name
    private Preference mPrefPPN;    //Product Part Model Number
    private Preference mPrefPV;    //Product Version
    private Preference mPrefPS;    //Product Serial Number
    private Preference mPrefPAT;    //Product Asset Tag

    /**
     * Removed from the screen in onCreateView and added back only when showChassis accepts the FRU
     * data; the field keeps it so it can be re-added.
     */
    private PreferenceCategory mPrefChassis;
    private Preference mPrefCTYPE;
    private Preference mPrefCP;
    private Preference mPrefCS;

    /**
     * Created in onCreate only when the activity's intent is present.
     */
    private IPMIFruSettingCommand mIpmiFRUSettingCommand;
    /**
     * Written on the worker thread before GET_FRU is sent and read by getFRUList on the handler's
     * thread; null means there is nothing to display.
     */
    private FRUInfo mFruInfo;
    private Context mContext;
    private HandlerThread mThread;
    private Handler mThreadHandler;

    //handle message
    private static final int GET_FRU = 0;
    private static final int LOGIN_FAILURE = 1;

    private Runnable runFRUSetting = new Runnable() {
        @Override
        public void run() {
            if (mIpmiFRUSettingCommand.createSession()) {
                // The session is closed right after the read, before the handler is signalled.
                mFruInfo = mIpmiFRUSettingCommand.getFRUList();
                mIpmiFRUSettingCommand.closeSession();
                // mHandler is read once into a local because onDestroy sets the field to null on
                // another thread; this avoids it turning null between the check and the send.
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(GET_FRU);
                }
            } else {
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(LOGIN_FAILURE);
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructed the fragment, so preference and dialog
     * updates run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
            switch (msg.what) {
                case GET_FRU:
                    if (mIpmiFRUSettingCommand != null) {
                        getFRUList();
                    }
                    break;
                case LOGIN_FAILURE:
                    // The dialog message is the command's own session-failure status text.
                    new AlertDialog.Builder(mContext).setTitle(R.string.common_fail)
                            .setIcon(R.drawable.ic_dialog_alert_holo_light)
                            .setMessage(mIpmiFRUSettingCommand.getSessionFailStatus()).show();
                    break;
            }

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the first attached activity is kept as the context.
        if (mContext == null) {
            mContext = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IPMILog.LogD(PREFIX, "[onCreate]");
        super.onCreate(savedInstanceState);

        // The XML must be loaded here, because onCreateView looks up its preferences by key.
        addPreferencesFromResource(R.xml.preferencefru);
        Intent i = getActivity().getIntent();
        if (i != null) {
            String host = i.getStringExtra("ip");
            String user = i.getStringExtra("user");
            String pass = i.getStringExtra("password");
            String rmcpPlusPort = i.getStringExtra("rmcp plus port");
            boolean isRakp = i.getBooleanExtra("is rakp", false);
            mIpmiFRUSettingCommand = new IPMIFruSettingCommand(mContext, host, user, pass, rmcpPlusPort, isRakp);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPrefScrn = (PreferenceScreen) this.findPreference("pref_scrn");
        mPrefChassis = (PreferenceCategory) findPreference("chassis_pref");
        mPrefScrn.removePreference(mPrefChassis);

        mPrefBDT = findPreference("board_dt");
        mPrefBM = findPreference("board_mn");
        mPrefBPN = findPreference("board_pn");
        mPrefBS = findPreference("board_snum");
        mPrefBP = findPreference("board_pnum");
        mPrefPM = findPreference("product_mn");
        mPrefPN = findPreference("product_name");
        mPrefPPN = findPreference("product_pmnum");
        mPrefPV = findPreference("product_ver");
        mPrefPS = findPreference("product_snum");
        mPrefPAT = findPreference("product_at");

        // The guard creates one worker thread even if onCreateView runs again; onDestroy resets it
        // to null.
        if (mThread == null) {
            mThread = new HandlerThread("FruSetting");
            mThread.start();

            mThreadHandler = new Handler(mThread.getLooper());
        }
        // The superclass builds the list view that renders the preference screen.
        return super.onCreateView(inflater, container, savedInstanceState);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The fetch is posted once per activity creation; this fragment offers no refresh.
            if (mThreadHandler != null) {
                mThreadHandler.post(runFRUSetting);
            }
        } catch (Exception e) {
            IPMILog.LogE(PREFIX, e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        IPMILog.LogD(PREFIX, "onDestroy start");

        if (mHandler != null) {
            if (mHandler.hasMessages(GET_FRU)) {
                mHandler.removeMessages(GET_FRU);
            }
            if (mHandler.hasMessages(LOGIN_FAILURE)) {
                mHandler.removeMessages(LOGIN_FAILURE);
            }
            // Setting this to null lets a runnable still on the worker see null and skip sending
            // its result.
            mHandler = null;
        }

        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacks(runFRUSetting);
            mThreadHandler = null;
        }

        if (mThread != null) {
            mThread.interrupt();
            mThread.quit();
            mThread = null;
        }

        if (mFruInfo != null) {
            mFruInfo = null;
        }
        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }

    private void getFRUList() {

        if (mFruInfo == null) {
            return;
        }

        FRU fru = mFruInfo.fru;
        // Each byte field is decoded with the platform default charset; an empty result is shown
        // as the not-available string.
        mPrefBDT.setSummary(getFruInfo(getMfgDateTime(fru.board.mfgDateTime)));
        mPrefBM.setSummary(getFruInfo(new String(fru.board.boardManufacturer)));
        mPrefBPN.setSummary(getFruInfo(new String(fru.board.boardProductName)));
        mPrefBS.setSummary(getFruInfo(new String(fru.board.boardSerialNumber)));
        mPrefBP.setSummary(getFruInfo(new String(fru.board.boardPartNumber)));

        mPrefPM.setSummary(getFruInfo(new String(fru.product.productManufacturerName)));
        mPrefPN.setSummary(getFruInfo(new String(fru.product.productName)));
        mPrefPPN.setSummary(getFruInfo(new String(fru.product.productPartModelNumber)));
        mPrefPV.setSummary(getFruInfo(new String(fru.product.productVersion)));
        mPrefPS.setSummary(getFruInfo(new String(fru.product.productSerialNumber)));
        mPrefPAT.setSummary(getFruInfo(new String(fru.product.assetTag)));

        // The chassis preferences are looked up only after their category is added back to the
        // screen.
        if (showChassis(fru)) {
            mPrefScrn.addPreference(mPrefChassis);
            mPrefCTYPE = findPreference("chassis_type");
            mPrefCP = findPreference("chassis_pnum");
            mPrefCS = findPreference("chassis_snum");

            // The type description is set directly, without the empty-string fallback the other
            // fields get.
            mPrefCTYPE.setSummary(fru.chassis.getChassisTypeDesc());
            mPrefCP.setSummary(getFruInfo(new String(fru.chassis.partNumber)));
            mPrefCS.setSummary(getFruInfo(new String(fru.chassis.serialNumber)));
        }
    }

    /**
     * Reads the first three bytes as a little-endian count of minutes after local midnight on
     * 1996-01-01 and formats the date with the raw bytes in parentheses; for example, bytes 0x10,
     * 0x00, 0x00 give 16 minutes, which is 1996/01/01 00:16:00.
     */
    private String getMfgDateTime(byte[] mfgDateTime) {
        String pattern = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        // FRU manufacturing time is counted in minutes since 1996-01-01 00:00
        Calendar baseTime = Calendar.getInstance();
        // set does not reset milliseconds, so the current millisecond carries over; the pattern
        // has no millisecond field, so it never shows.
        baseTime.set(1996, Calendar.JANUARY, 1, 0, 0, 0);

        long nowMillis = baseTime.getTimeInMillis();
        // Masking with 0xFF keeps each byte in 0–255, so a stored -1 adds 255 and not -1; the
        // largest total, 0xFFFFFF, is 16,777,215 minutes, about 31.9 years.
        long value = (long) (mfgDateTime[0] & 0x000000FF) +
                ((mfgDateTime[1] & 0x000000FF) << 8l) +
                ((mfgDateTime[2] & 0x000000FF) << 16l);

        // Long arithmetic is needed because 16,777,215 × 60,000 is about 1.0e12 milliseconds,
        // which is too large for an int.
        long totalMillis = nowMillis + value * 60000l;
        baseTime.setTimeInMillis(totalMillis);

        return String.format("%s (%s %s %s)", sdf.format(baseTime.getTime()),
                ByteUtility.byteToHex(mfgDateTime[0]),
                ByteUtility.byteToHex(mfgDateTime[1]),
                ByteUtility.byteToHex(mfgDateTime[2]));
    }

    private String getFruInfo(String info) {
        return info.isEmpty() ? mContext.getString(R.string.common_not_available) : info;
    }

    /**
     * A chassis type above 0x27 hides the section; otherwise it shows when either the part-number
     * length or the serial-number length is nonzero. For example, type 0x17 with lengths 0 and 8
     * shows it.
     */
    private boolean showChassis(FRU fru) {

        if (fru.chassis.chassisType > 0x27) {
            return false;
        } else {
            return fru.chassis.partNumberLength != 0 || fru.chassis.serialNumberLength != 0;
        }
    }
}
