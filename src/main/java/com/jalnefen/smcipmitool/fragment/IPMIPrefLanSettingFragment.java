/*
 * Reads a server's LAN settings over IPMI and shows them, read-only, in a preference screen.
 * onCreate builds the command object from login extras in the host activity's intent. onCreateView
 * finds the preferences, hides the IPv6 and route categories and starts a background
 * HandlerThread, and onActivityCreated posts runLanSetting to that thread. The runnable opens a
 * session, copies the values into fields and sends LAN_SETTING or LOGIN_FAILURE to mHandler, which
 * fills the summaries or shows an error dialog. Those fields are written on the worker thread and
 * read by mHandler only after its message arrives; onDestroy drops pending work and quits the
 * thread.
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
import com.jalnefen.smcipmitool.command.IPMILanSettingCommand;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;
import java.util.List;

public class IPMIPrefLanSettingFragment extends PreferenceFragment {
    /**
     * Tag passed to every IPMILog call in this fragment.
     */
    private static final String PREFIX = "[IPMIPrefLANSettingFragment]";

    /**
     * Message codes sent from runLanSetting to mHandler as Message.what.
     */
    private static final int LAN_SETTING = 0;
    private static final int LOGIN_FAILURE = 1;

    /**
     * Set once in onAttach and used for string lookups, the failure dialog and the preference rows
     * built at runtime.
     */
    private Context mContext;
    private IPMILanSettingCommand mIpmiLanSettingCommand;

    private HandlerThread mThread;
    private Handler mThreadHandler;
    private PreferenceScreen mPrefScrn;
    private Preference mPrefIP;
    private Preference mPrefMAC;
    private Preference mPrefGateway;
    private Preference mPrefMask;
    private Preference mPrefDHCP;
    private PreferenceCategory mPrefIPv6Setting;
    private PreferenceCategory mPrefIPv6StaticList;
    private PreferenceCategory mPrefIPv6DynamicList;
    private PreferenceCategory mPrefRoute1;
    private PreferenceCategory mPrefRoute2;

    private String mLanIp;
    private String mMac;
    private String mGateWay;
    private String mMask;
    /**
     * Raw DHCP byte from the command; mHandler shows 0x1 as disabled, 0x2 as enabled and any other
     * value as unknown.
     */
    private byte mData;
    private boolean mbIsSupportIPv6;
    private boolean mbIsRouteEnabled;
    private boolean mbAutoConfig;
    /**
     * Despite the prefix this holds a mode number: 0 shows stateless, 1 stateful, 2 disabled, and
     * any other value leaves the dhcpv6 summary untouched.
     */
    private int mbDHCPv6;
    private String mDns;
    private String mDuid;
    private List<String> mIPv6StaticList;
    private List<String> mIPv6DynamicList;
    private String mIPv6PrefixToRoute1;
    private String mIPv6PrefixToRoute2;
    private String mIPv6RouterAddr1;
    private String mIPv6RouterAddr2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the first activity if the fragment is attached again.
        if (mContext == null)
            mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IPMILog.LogD(PREFIX, "[onCreate]");
        super.onCreate(savedInstanceState);

        // Must run before onCreateView, whose findPreference calls look up keys from this XML.
        addPreferencesFromResource(R.xml.preferencelan);

         /* The intent has login information */
		Intent passedInIntent = getActivity().getIntent();

		// Extras are read by key; the port arrives as a string and "is rakp" defaults to false
		// when absent.
		if (passedInIntent != null) {
			String ip = passedInIntent.getStringExtra("ip");
			String user = passedInIntent.getStringExtra("user");
			String pass = passedInIntent.getStringExtra("password");
			String portStr = passedInIntent.getStringExtra("rmcp plus port");
			boolean is_rakp = passedInIntent.getBooleanExtra("is rakp", false);
			mIpmiLanSettingCommand = new IPMILanSettingCommand(mContext, ip,
					user, pass, portStr, is_rakp);

            // Optional values start as the not-available text, so any read that fails or is
            // skipped in runLanSetting still leaves readable text for the summaries.
            mDns = mContext.getString(R.string.common_not_available);
            mDuid = mContext.getString(R.string.common_not_available);
            mIPv6PrefixToRoute1= mContext.getString(R.string.common_not_available);
            mIPv6PrefixToRoute2= mContext.getString(R.string.common_not_available);
            mIPv6RouterAddr1= mContext.getString(R.string.common_not_available);
            mIPv6RouterAddr2= mContext.getString(R.string.common_not_available);
        }

        // Empty lists mean no IPv6 address rows are added if the list reads throw.
        mIPv6StaticList = new ArrayList<String>();
        mIPv6DynamicList = new ArrayList<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        mPrefScrn = (PreferenceScreen) findPreference("pref_scrn");
        mPrefIP = (Preference) findPreference("ip_address");
        mPrefMAC = (Preference) findPreference("mac_address");
        mPrefGateway = (Preference) findPreference("default_gateway");
        mPrefMask = (Preference) findPreference("subnet_mask");
        mPrefDHCP = (Preference) findPreference("dhcp");
        mPrefIPv6Setting = (PreferenceCategory)findPreference("ipv6_setting_pref");
        mPrefIPv6StaticList = (PreferenceCategory)findPreference("ipv6_static_list_pref");
        mPrefIPv6DynamicList = (PreferenceCategory)findPreference("ipv6_dynamic_list_pref");
        mPrefRoute1 = (PreferenceCategory)findPreference("ipv6_route_1_pref");
        mPrefRoute2 = (PreferenceCategory)findPreference("ipv6_route_2_pref");

        // The categories are detached but kept in fields, so mHandler can add back only those the
        // server supports.
        mPrefScrn.removePreference(mPrefIPv6Setting);
        mPrefScrn.removePreference(mPrefIPv6StaticList);
        mPrefScrn.removePreference(mPrefIPv6DynamicList);
        mPrefScrn.removePreference(mPrefRoute1);
        mPrefScrn.removePreference(mPrefRoute2);

        // The thread is created once per fragment instance; if the view is rebuilt, the existing
        // thread and its handler are reused.
        if (mThread == null) {
            mThread = new HandlerThread("PrefLANSetting");
            mThread.start();
            mThreadHandler = new Handler(mThread.getLooper());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The IPMI work is posted to the background looper so the network calls never run on the
        // thread that draws the UI.
        try {
            if(mThreadHandler!=null)
                mThreadHandler.post(runLanSetting);
        } catch (Exception e) {
            IPMILog.LogE(PREFIX, e.toString());
        }
    }

    /**
     * Runs on the PrefLANSetting thread; only the IPv4 reads are required, and the rest is best
     * effort.
     */
    private final Runnable runLanSetting = new Runnable() {
        @Override
        public void run() {
            // A false result skips all reads and ends in LOGIN_FAILURE, which shows the command's
            // failure status.
            if (mIpmiLanSettingCommand.createSession()) {
                mLanIp = mIpmiLanSettingCommand.getIP();
                mMac = mIpmiLanSettingCommand.getMAC();
                mGateWay = mIpmiLanSettingCommand.getGateway();
                mMask = mIpmiLanSettingCommand.getMask();
                mData =mIpmiLanSettingCommand.getDHCP();
                // If isSupportIPv6 or isRouteEnabled throws, its flag stays false, the IPv6 reads
                // are skipped, and LAN_SETTING is still sent with the IPv4 values.
                try {
                    mbIsSupportIPv6 = mIpmiLanSettingCommand.isSupportIPv6();
                    mbIsRouteEnabled = mIpmiLanSettingCommand.isRouteEnabled();
                    if(mbIsSupportIPv6)
                    {
                        mbAutoConfig = mIpmiLanSettingCommand.isAutoConfig();
                        mbDHCPv6 = mIpmiLanSettingCommand.getIPV6DHCPMode();
                        mDns = mIpmiLanSettingCommand.getIPv6DNS();
                        // Each optional read has its own try, so one failure keeps that field's
                        // default and the later reads still run.
                        try
                        {
                            mIPv6PrefixToRoute1 = mIpmiLanSettingCommand.getPrefixToRouterIP1();
                        }catch(Exception e){
                            IPMILog.LogD(PREFIX, "mIPv6PrefixToRoute1: ");
                        }
                        try
                        {
                            mIPv6PrefixToRoute2 = mIpmiLanSettingCommand.getPrefixToRouterIP2();
                        }catch(Exception e){
                            IPMILog.LogD(PREFIX, "mIPv6PrefixToRoute2: ");
                        }
                        try
                        {
                            // A null address keeps the not-available text instead of overwriting
                            // it.
                            if(mIpmiLanSettingCommand.getStaticRouterIP1Addr() != null)
                                mIPv6RouterAddr1 = mIpmiLanSettingCommand.getStaticRouterIP1Addr();
                        }catch(Exception e){
                            IPMILog.LogD(PREFIX, "mIPv6RouterAddr1: ");
                        }
                        try
                        {
                            if(mIpmiLanSettingCommand.getStaticRouterIP2Addr() != null)
                                mIPv6RouterAddr2 = mIpmiLanSettingCommand.getStaticRouterIP2Addr();
                        }catch(Exception e){
                            IPMILog.LogD(PREFIX, "mIPv6RouterAddr2: ");
                        }
                        try
                        {
                            // A thrown error keeps the empty list; a null return is tolerated by
                            // the null check in mHandler.
                            mIPv6StaticList = mIpmiLanSettingCommand.getIPv6StaticList();
                        }catch(Exception e){
                            IPMILog.LogD(PREFIX, "mIPv6StaticList: ");
                        }
                        try
                        {
                            mIPv6DynamicList = mIpmiLanSettingCommand.getIPv6DynamicList();
                        }catch(Exception e){
                            IPMILog.LogD(PREFIX, "mIPv6DynamicList: ");
                        }
                        try
                        {
                            mDuid = mIpmiLanSettingCommand.getDuid();
                        }catch(Exception e){
                            IPMILog.LogD(PREFIX, "mDuid: ");
                        }
                    }
                } catch (Exception e) {
                    IPMILog.LogD(PREFIX, "mbIsSupportIPv6: ");
                }

                // The session is closed before the UI is told, so the summaries are filled only
                // after the exchange with the server has ended.
                mIpmiLanSettingCommand.closeSession();
                // Read into a local because onDestroy sets mHandler to null; a null here means the
                // fragment is gone and no message is sent.
                Handler handler = mHandler;
                if (handler != null){
                    handler.sendEmptyMessage(LAN_SETTING);
                }
            } else {
                Handler handler = mHandler;
                if (handler != null){
                    handler.sendEmptyMessage(LOGIN_FAILURE);
                }
            }
        }
    };

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that creates the
     * fragment, and every preference change below runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
            switch (msg.what) {
                case LAN_SETTING:
                    // Both messages are only ever sent when mIpmiLanSettingCommand is non-null.
                    if(mIpmiLanSettingCommand != null) {
                        mPrefIP.setSummary(mLanIp);
                        mPrefMAC.setSummary(mMac);
                        mPrefGateway.setSummary(mGateWay);
                        mPrefMask.setSummary(mMask);

                        switch (mData) {
                            case 0x1:
                                mPrefDHCP.setSummary(mContext.getText(R.string.common_disable));
                                break;
                            case 0x2:
                                mPrefDHCP.setSummary(mContext.getText(R.string.common_enable));
                                break;
                            default:
                                mPrefDHCP.setSummary(mContext.getText(R.string.unknown_lan_setting));
                                break;
                        }

                        // The IPv6 category is shown only when support was reported; otherwise it
                        // stays detached from onCreateView.
                        if(mbIsSupportIPv6){
                            mPrefScrn.addPreference(mPrefIPv6Setting);

                            if(mbAutoConfig){
                                mPrefIPv6Setting.findPreference("auto_config").setSummary(mContext.getText(R.string.common_enable));
                            }else{
                                mPrefIPv6Setting.findPreference("auto_config").setSummary(mContext.getText(R.string.common_disable));
                            }

                            // This switch has no default, so an unexpected mode keeps whatever
                            // summary the XML defines.
                            switch(mbDHCPv6) {
                                case 0:
                                    mPrefIPv6Setting.findPreference("dhcpv6").setSummary(mContext.getText(R.string.stateless_mode));
                                    break;
                                case 1:
                                    mPrefIPv6Setting.findPreference("dhcpv6").setSummary(mContext.getText(R.string.stateful_mode));
                                    break;
                                case 2:
                                    mPrefIPv6Setting.findPreference("dhcpv6").setSummary(mContext.getText(R.string.disabled_mode));
                                    break;
                            }

                            mPrefIPv6Setting.findPreference("dns_server").setSummary(compressAddr(mDns));

                            mPrefIPv6Setting.findPreference("duid").setSummary(mDuid);

                            // Each address becomes a row titled by its index; for example, two
                            // static addresses give rows "0" and "1" with compressed summaries.
                            if((mIPv6StaticList != null) && (!mIPv6StaticList.isEmpty())) {
                                mPrefScrn.addPreference(mPrefIPv6StaticList);

                                for (int i = 0; i < mIPv6StaticList.size(); i++) {
                                    Preference p = new Preference(mContext);
                                    p.setTitle(Integer.toString(i));
                                    p.setSummary(compressAddr(mIPv6StaticList.get(i)));
                                    p.setLayoutResource(R.layout.preference_style_3);
                                    mPrefIPv6StaticList.addPreference(p);
                                }
                            }

                            // Built the same way as the static list, but only when dynamic
                            // addresses were returned.
                            if((mIPv6DynamicList != null) && (!mIPv6DynamicList.isEmpty())) {
                                mPrefScrn.addPreference(mPrefIPv6DynamicList);

                                for (int i = 0; i < mIPv6DynamicList.size(); i++) {
                                    Preference p = new Preference(mContext);
                                    p.setTitle(Integer.toString(i));
                                    p.setSummary(compressAddr(mIPv6DynamicList.get(i)));
                                    p.setLayoutResource(R.layout.preference_style_3);
                                    mPrefIPv6DynamicList.addPreference(p);
                                }
                            }
                        }

                        // Shown from its own flag, separate from IPv6 support; if IPv6 was
                        // unsupported, the route fields were never read and show their defaults.
                        if(mbIsRouteEnabled){
                            mPrefScrn.addPreference(mPrefRoute1);
                            mPrefScrn.addPreference(mPrefRoute2);

                            mPrefRoute1.findPreference("prefix_to_route").setSummary(compressAddr(mIPv6PrefixToRoute1));
                            mPrefRoute1.findPreference("router_address").setSummary(compressAddr(mIPv6RouterAddr1));
                            mPrefRoute2.findPreference("prefix_to_route").setSummary(compressAddr(mIPv6PrefixToRoute2));
                            mPrefRoute2.findPreference("router_address").setSummary(compressAddr(mIPv6RouterAddr2));
                       }
                    }
                    break;
                case LOGIN_FAILURE:
                    // The dialog text comes from the command's session failure status, read here
                    // on the handler thread.
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.common_fail)
                            .setIcon(R.drawable.ic_dialog_alert_holo_light)
                            .setMessage(
                                    mIpmiLanSettingCommand.getSessionFailStatus())
                            .show();
                    break;
            }
        }
    };

    /**
     * Shortens an address in three passes. First each "0000" becomes "0". Then the first run of
     * two or more ":0" groups becomes "::", unless the same run plus another ":0" appears later.
     * Then a leading "0::" is trimmed to "::", and the result is lowercased. Example:
     * "FE80:0000:0000:0000:0202:B3FF:FE1E:8329" becomes "FE80:0:0:0:0202:...", then
     * "FE80::0202:B3FF:FE1E:8329", then "fe80::0202:b3ff:fe1e:8329". Any text passed in, including
     * the not-available default, is lowercased too.
     */
    public String compressAddr(String addr) {
        return addr.replaceAll("0000", "0")
                .replaceAll("((?::0\\b){2,}):?(?!\\S*\\b\\1:0\\b)(\\S*)", "::$2")
                .replaceFirst("^0::", "::").toLowerCase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IPMILog.LogD(PREFIX, "onDestroy start");
        // Pending UI messages are dropped and the reference is nulled, so a worker still running
        // sees null and sends nothing.
        if (mHandler != null) {
            if (mHandler.hasMessages(LAN_SETTING)){mHandler.removeMessages(LAN_SETTING);};
            if (mHandler.hasMessages(LOGIN_FAILURE)){mHandler.removeMessages(LOGIN_FAILURE);};
            mHandler = null;
        }

        // removeCallbacks only drops runLanSetting if it has not started yet; a run already in
        // progress continues until its IPMI calls return.
        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacks(runLanSetting);
            mThreadHandler = null;
        }

        // quit stops the looper after the current task, so no further posted work runs on this
        // thread.
        if (mThread != null) {
            mThread.interrupt();
            mThread.quit();
            mThread = null;
        }
        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }
}
