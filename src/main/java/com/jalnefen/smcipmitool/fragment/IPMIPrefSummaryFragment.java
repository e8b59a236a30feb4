/*
 * Shows a list of BMC summary rows for the host named in the launching activity's intent. onCreate
 * builds the summary command from the intent's ip, port and RAKP flag. onCreateView adds the
 * category and starts a worker HandlerThread, and onActivityCreated shows a loading row. refresh()
 * clears the rows and posts runGetSummary to the worker, which queries through the shared
 * IPMIConnectionManager and reports a result code to mHandler, which then fills in the rows on the
 * thread that created the fragment. refresh must follow onCreateView, because before that no
 * worker handler exists and nothing is posted.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.command.IPMISummaryCommand;
import com.jalnefen.smcipmitool.type.IPMITypeSummary;
import com.jalnefen.smcipmitool.util.IPMIConnectionManager;
import com.jalnefen.smcipmitool.util.IPMILog;

/**
 * PUBLIC CLASS loading IPMI summary information
 *
 */

public class IPMIPrefSummaryFragment extends PreferenceFragment {
    private final static String PREFIX = "[IPMIPrefSummaryFragment]";
    /**
     * Result codes that the worker sends to mHandler.
     */
    private final static int SUMMARY_SETTING = 0;
    private final static int LOGIN_FAILURE = 1;
    private final static int SUMMARY_NOT_SUPPORT = 2;
    private Context mContext;
    private String mIp;
    private PreferenceCategory mPrefLabel;
    private IPMITypeSummary mIpmiTypeSummary;
    /**
     * Process-wide singleton. Its login state, count and connection list are shared with whatever
     * else uses it.
     */
    private final IPMIConnectionManager mIpmiConnection = IPMIConnectionManager.getInstance();
    private IPMISummaryCommand mIpmiSummaryCommand;
    private HandlerThread mThread;
    private Handler mThreadHandler;

    // Executable runner
    private final Runnable runGetSummary = new Runnable() {
        @Override
        public void run() {
            try {
                // The interface is looked up by IP on every run, so each fetch uses the manager's
                // current connection for this host.
                mIpmiSummaryCommand.setIPMIInterface(mIpmiConnection.getInterface(mIp));
                if (mIpmiConnection.isLogin()) {
                    // Copied into a local because onDestroy may set mHandler to null from another
                    // thread; the local stays non-null between the check and the send.
                    Handler handler = mHandler;
                    if (handler != null) {
                        if(mIpmiSummaryCommand.isSupportedIPMISummary()){
                            // Stored in a field that setSummary reads once mHandler receives
                            // SUMMARY_SETTING.
                            mIpmiTypeSummary = mIpmiSummaryCommand.getBMCSummary();
                            handler.sendEmptyMessage(SUMMARY_SETTING);
                        } else {
                            handler.sendEmptyMessage(SUMMARY_NOT_SUPPORT);
                        }
                    }
                } else {
                    Handler handler = mHandler;
                    if (handler != null)
                        handler.sendEmptyMessage(LOGIN_FAILURE);
                }
            } catch (Exception e) {
                // Any exception is reported as a login failure, so the status row then shows the
                // manager's login status string.
                e.printStackTrace();
                Handler handler = mHandler;
                if (handler != null)
                    handler.sendEmptyMessage(LOGIN_FAILURE);
            }
            // Runs after success, failure and caught exceptions alike, so each fetch takes exactly
            // one off the manager's count. When the count reaches 0, all connections are cleared;
            // for example, a count of 1 drops to 0 and triggers the clear.
            mIpmiConnection.setCount(mIpmiConnection.getCount() - 1);
            if (mIpmiConnection.getCount() == 0) {
                mIpmiConnection.clearConnections();
            }
        }
    };
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the first activity the fragment was attached to as its context.
        if (mContext == null) {
            mContext = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IPMILog.LogD(PREFIX, "[onCreate]");
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.emptypreference);
        // 623 is kept only when there is no intent; with an intent, the port always comes from the
        // extra.
        String port = "623";
        boolean israkp = false;

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            mIp = intent.getStringExtra("ip");
            port = intent.getStringExtra("rmcp plus port");
            israkp = intent.getBooleanExtra("is rakp", false);
        }
        // Built once per fragment instance with the host values and two empty strings.
        // runGetSummary later attaches the interface to it.
        mIpmiSummaryCommand = new IPMISummaryCommand(mContext, mIp, "", "", port, israkp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new category is added every time the view is created; all result rows go into it.
        mPrefLabel = new PreferenceCategory(mContext);
        mPrefLabel.setTitle(mContext.getString(R.string.common_summary));
        getPreferenceScreen().addPreference(mPrefLabel);
        // The first view creation starts the worker thread, and fetches on it run one at a time.
        if (mThread == null) {
            mThread = new HandlerThread("PrefSummarySetting");
            mThread.start();
            mThreadHandler = new Handler(mThread.getLooper());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Placeholder row that stays until refresh() clears the category or a failure message
            // is added.
            setPreference(mPrefLabel, mContext.getString(R.string.common_status),
                    mContext.getString(R.string.common_loading), R.layout.preference_style_3);
        } catch (Exception e) {
            IPMILog.LogE(PREFIX, e.toString());
        }
    }

    /**
     * Constructed with no looper argument, so it binds to the looper of the thread that creates
     * the fragment, normally the main thread, where the UI rows can be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
            switch (msg.what) {
            case SUMMARY_SETTING:
                // Checks mIpmiSummaryCommand, which onDestroy sets to null, so no rows are built
                // after teardown.
                if(mIpmiSummaryCommand!=null) {
                    setSummary();
                }
                break;
            case LOGIN_FAILURE:
                setPreference(mPrefLabel, mContext.getString(R.string.common_status), mIpmiConnection.getLoginStatusString(),
                        R.layout.preference_style_3);
                break;
            case SUMMARY_NOT_SUPPORT:
                setPreference(mPrefLabel, mContext.getString(R.string.common_status), mContext.getString(R.string.summary_not_supported),
                        R.layout.preference_style_3);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        IPMILog.LogD(PREFIX, "onDestroy start");
        // Queued results are dropped so no rows are added after destroy. Setting mHandler to null
        // also makes the worker's null checks skip sending.
        if(mHandler!=null) {
            if (mHandler.hasMessages(SUMMARY_SETTING)) {
                mHandler.removeMessages(SUMMARY_SETTING);
            }
            if (mHandler.hasMessages(SUMMARY_NOT_SUPPORT)) {
                mHandler.removeMessages(SUMMARY_NOT_SUPPORT);
            }
            if (mHandler.hasMessages(LOGIN_FAILURE)) {
                mHandler.removeMessages(LOGIN_FAILURE);
            }
            mHandler = null;
        }
        if(mThreadHandler!=null) {
            // Only removes a fetch that is still queued; a fetch already running continues to its
            // end.
            mThreadHandler.removeCallbacks(runGetSummary);
            mThreadHandler = null;
        }

        if (mThread != null) {
            mThread.interrupt();
            // quit stops the worker's looper, so nothing more runs on it.
            mThread.quit();
            mThread = null;
        }

        if (mIpmiSummaryCommand != null) {
            mIpmiSummaryCommand = null;
        }
        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }

    private void initSetting() {
        if (mIpmiTypeSummary != null)
            mIpmiTypeSummary = null;
        // A fresh empty summary sits in place until the worker replaces it with the fetched one.
        mIpmiTypeSummary = new IPMITypeSummary();
        // Clears the loading row and any earlier results, so repeated refreshes do not stack
        // duplicate rows.
        mPrefLabel.removeAll();
    }

    /**
     * Public entry point for fetching. It is the only place that posts runGetSummary, so no data
     * loads until something calls it.
     */
    public void refresh() {
        initSetting();
        if(mThreadHandler!=null) {
            mThreadHandler.post(runGetSummary);
        }
    }

    /**
     * Method to set up IPMI summary information in UI
     */
    private void setSummary() {
        if (mIpmiTypeSummary != null) {
            String subtitle = "";
            subtitle = mIpmiTypeSummary.getIP();
            setPreference(mPrefLabel, mContext.getString(R.string.common_ip_address), subtitle, R.layout.preference_style_3);
            int index = 1;
            for (String addr : mIpmiTypeSummary.getIPv6s()) {
                // Rows are numbered from 1: "IPv6 Address1", "IPv6 Address2", and so on.
                String title = String.format("IPv6 Address%d", index++);
                addr = compressAddr(addr);
                setPreference(mPrefLabel, title, addr, R.layout.preference_style_3);
            }
            subtitle = mIpmiTypeSummary.getMAC();
            setPreference(mPrefLabel, mContext.getString(R.string.bmc_mac_address), subtitle, R.layout.preference_style_3);
            subtitle = mIpmiTypeSummary.getFMRevision();
            setPreference(mPrefLabel, mContext.getString(R.string.firmware_revision), subtitle, R.layout.preference_style_3);
            subtitle = mIpmiTypeSummary.getFMBuildDate();
            setPreference(mPrefLabel, mContext.getString(R.string.firmware_build_time), subtitle, R.layout.preference_style_3);
            subtitle = mIpmiTypeSummary.getBiosVersion();
            setPreference(mPrefLabel, mContext.getString(R.string.bios_version), subtitle, R.layout.preference_style_3);
            subtitle = mIpmiTypeSummary.getBiosDate();
            setPreference(mPrefLabel, mContext.getString(R.string.bios_build_time), subtitle, R.layout.preference_style_3);
            subtitle = mIpmiTypeSummary.getCPLD();
            setPreference(mPrefLabel, mContext.getString(R.string.cpld_version), subtitle, R.layout.preference_style_3);
            index = 1;
            for (String mac: mIpmiTypeSummary.getSystemMACs()) {
                // The system_mac string resource is used as a format pattern that receives the
                // 1-based index.
                String title = String.format(mContext.getString(R.string.system_mac), index++);
                setPreference(mPrefLabel, title, mac, R.layout.preference_style_3);
            }
        }
    }

    /*
     * Compress and convert addr format
     * e.g. 2020:0000:0000:0000:0002:1111:4444:1234
     * to 2020::0002:1111:4444:1234
     */
    public String compressAddr(String addr) {
        // Only groups that are exactly "0000" become "0", so "0002" keeps its zeros. A run of two
        // or more ":0" groups becomes "::". The replaceFirst handles a run at the start:
        // "0000:0000:0000:0000:0000:0000:0000:0001" becomes "0:0:0:0:0:0:0:0001", then "0::0001",
        // then "::0001".
        return addr.replaceAll("0000", "0")
                .replaceAll("((?::0\\b){2,}):?(?!\\S*\\b\\1:0\\b)(\\S*)", "::$2").replaceFirst("^0::", "::").toLowerCase();
    }

    private void setPreference(PreferenceCategory category, String title, String summary, int layoutId) {
        // A null value adds no row, so any summary field that is missing is simply left off the
        // list.
        if (summary != null) {
            Preference pref = new Preference(mContext);
            pref.setTitle(title);
            pref.setSummary(summary);
            pref.setLayoutResource(layoutId);
            category.addPreference(pref);
        }
    }
}
