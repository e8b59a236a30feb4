/*
 * Shows the health of each power supply module reached over IPMI PMBus as a preference screen, one
 * category per slave address. onCreate builds the command object from the hosting intent's
 * connection extras, and onCreateView starts a HandlerThread. onActivityCreated and the refresh
 * menu item show a spinner and post runGetPMInfo to that thread. The runnable opens a session,
 * reads every available slave address into the parallel fields mModule, mSlaveAddress, mStatus,
 * mStatusDetail and mPMBusHealths, and then posts a result code to mHandler. On the main thread,
 * mHandler rebuilds the screen from those fields or shows an error dialog.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.command.IPMIPmInfoCommand;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMII2CPMBusCommand;
import com.velvera.ipmi.IPMII2CPMBusCommand.PMBusHealth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IPMIPrefPmInfoFragment extends PreferenceFragment
{
    /**
     * Tag passed to every IPMILog call in this fragment.
     */
    private static final String PREFIX = "[IPMIPrefPmInfoFragment]";

    /**
     * Built in onCreate from the intent extras and used by the worker runnable to open and close
     * the session and fetch readings.
     */
    private IPMIPmInfoCommand mIpmiPMInfoCommand;
    /**
     * One health record per address that was read without an exception, filled on the worker
     * thread and read by getPMInfo on the main thread.
     */
    ArrayList<PMBusHealth> mPMBusHealths;
    /**
     * Status text per slot. It stays index-aligned with mPMBusHealths, as do mModule,
     * mSlaveAddress and mStatusDetail.
     */
    private String[] mStatus;
    private int[] mModule;
    private String[] mSlaveAddress;
    /**
     * Per-slot status breakdown, keyed by a label and then by an integer. A null entry means the
     * description could not be built.
     */
    private ArrayList<Map<String, Map<Integer, String>>> mStatusDetail;
    private ProgressDialog mPrgDialog;
    private Context mContext;
    /**
     * Set in onDestroy so that mHandler drops any result that arrives after the fragment is gone.
     */
    private boolean mbDestory = false;
    /**
     * Has the same value as GET_INFO, so removing REFRESH_MENU messages in onDestroy also removes
     * a pending GET_INFO.
     */
    private static final int REFRESH_MENU = 0;
    private Menu mMenu;

    private HandlerThread mThread;
    private Handler mThreadHandler;

    /**
     * Message codes sent from the worker thread to mHandler. Each one selects a case in
     * handleMessage.
     */
    private static final int GET_INFO = 0;
    private static final int GET_INFO_FAIL = 1;
    private static final int BUSID_FAIL = 2;
    private static final int ADDR_FAIL = 3;
    private static final int LOGIN_FAILURE = 4;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Only the first attached activity is kept. Later calls to onAttach leave mContext
        // unchanged.
        if (null == mContext)
        {
            mContext = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        IPMILog.LogD(PREFIX, "[onCreate]");
        
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called and the refresh item appears.
        setHasOptionsMenu(true);

        //this avoid to create fail
        addPreferencesFromResource(R.xml.emptypreference);

        //get the connection parameters from the activity's intent
        Intent intent = this.getActivity().getIntent();

        // With no intent, mIpmiPMInfoCommand is never built. The keys below must match the extras
        // the launching activity puts in the intent.
        if (null != intent)
        {
            String ip = intent.getStringExtra("ip");
            String user = intent.getStringExtra("user");
            String password = intent.getStringExtra("password");
            String rmcpPlusPort = intent.getStringExtra("rmcp plus port");
            boolean isRAKP = intent.getBooleanExtra("is rakp", false);
            mIpmiPMInfoCommand = new IPMIPmInfoCommand(mContext, ip, user, password, rmcpPlusPort, isRAKP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // A recreated view clears the destroyed flag and replaces any earlier worker thread.
        // Quitting the old thread discards its queued runnables.
        mbDestory = false;
        if (null != mThread)
        {
            mThread.quit();
        }
        // Create and start the work thread
        mThread = new HandlerThread("PrefPmInfo");
        mThread.start();

        // Get the handler for the work thread
        mThreadHandler = new Handler(mThread.getLooper());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        try
        {
            // The spinner is shown before the fetch is queued. Every result message dismisses it
            // on the main thread.
            showProgressDialog();
            if (null != mThreadHandler)
            {
                mThreadHandler.post(runGetPMInfo);
            }
        }
        catch (Exception e)
        {
            IPMILog.LogE(PREFIX, e.toString());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.common_menu, menu);
        // Kept so that showProgressDialog and dismissProgressDialog can toggle the first item
        // while a fetch is running.
        mMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Starts the same fetch as the first load. The runnable replaces all stored results and
        // the screen is rebuilt on GET_INFO.
        if (R.id.menu_refresh == item.getItemId())
        {
            //refresh
            showProgressDialog();
            if (null != mThreadHandler)
            {
                mThreadHandler.post(runGetPMInfo);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Dismisses the spinner with the view so that the dialog does not outlive it.
        dismissProgressDialog();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        IPMILog.LogD(PREFIX, "onDestroy start");
        
        // Set before the queues are cleared, so a message the worker sends later is still ignored
        // by handleMessage.
        mbDestory = true;

        // GET_INFO is not listed, but it shares the value 0 with REFRESH_MENU and is removed by
        // that call.
        if (null != mHandler)
        {
            //remove pending messages
            if (mHandler.hasMessages(REFRESH_MENU))
            {
                mHandler.removeMessages(REFRESH_MENU);
            }

            if (mHandler.hasMessages(GET_INFO_FAIL))
            {
                mHandler.removeMessages(GET_INFO_FAIL);
            }

            if (mHandler.hasMessages(BUSID_FAIL))
            {
                mHandler.removeMessages(BUSID_FAIL);
            }

            if (mHandler.hasMessages(ADDR_FAIL))
            {
                mHandler.removeMessages(ADDR_FAIL);
            }

            if (mHandler.hasMessages(LOGIN_FAILURE))
            {
                mHandler.removeMessages(LOGIN_FAILURE);
            }
        }

        if (null != mThreadHandler)
        {
            // Removes only a runnable that has not started. A fetch already running finishes, and
            // its messages are dropped by the flag check.
            mThreadHandler.removeCallbacks(runGetPMInfo);
            mThreadHandler = null;
        }

        if (null != mThread)
        {
            // quit stops the looper after the current task, and interrupt is delivered to the
            // thread in case it is blocked.
            mThread.interrupt();
            mThread.quit();
            mThread = null;
        }

        if (null != mPMBusHealths)
        {
            mPMBusHealths.clear();
            mPMBusHealths = null;
        }
        
        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }

    private void getPMInfo()
    {
        // Always clears the screen first. A null or empty mPMBusHealths therefore leaves an empty
        // screen, as when no slave addresses were found.
        getPreferenceScreen().removeAll();
        try
        {
            if (null != mPMBusHealths && mPMBusHealths.size() > 0)
            {
                // The iterator position doubles as the slot into the parallel arrays. This works
                // because the worker fills those arrays at the list's size before each add.
                int index = 0;
                Iterator<PMBusHealth> iter = mPMBusHealths.iterator();
                while (iter.hasNext())
                {
                    PMBusHealth data = iter.next();

                    PreferenceCategory defaultCg = new PreferenceCategory(mContext);
                    // Category title combines the hex slave address and the module number through
                    // the format strings in resources.
                    String strModule = String.format(mContext.getString(R.string.module_label), mModule[index]);
                    defaultCg.setTitle(String.format(mContext.getString(R.string.addr_label), mSlaveAddress[index]) + " " + strModule);
                    getPreferenceScreen().addPreference(defaultCg);

                    setPreferenceWithDetail(defaultCg, mContext.getString(R.string.common_status), mStatus[index], R.layout.preference_style_6, mStatusDetail.get(index));
                    setPreference(defaultCg, mContext.getString(R.string.ac_input_vol), data.uiGetACInputVoltage(), R.layout.preference_style_3);	
                    setPreference(defaultCg, mContext.getString(R.string.ac_input_cur), data.uiGetACInputCurrent(), R.layout.preference_style_3);
                    setPreference(defaultCg, mContext.getString(R.string.dc_out_vol), data.uiGetDC12VOutputVoltage(), R.layout.preference_style_3);
                    setPreference(defaultCg, mContext.getString(R.string.dc_out_cur), data.uiGetDC12VOutputCurrent(), R.layout.preference_style_3);

                    // Readings that already carry a degree sign are shown as they are. Otherwise
                    // every C or F in the text gets a degree sign prepended, for example "35 C"
                    // becomes "35 °C".
                    if (data.uiGetTemperature1().contains("°"))
                    {
                        setPreference(defaultCg, mContext.getString(R.string.temp_1), data.uiGetTemperature1(), R.layout.preference_style_3);
                    }
                    else
                    {
                        setPreference(defaultCg, mContext.getString(R.string.temp_1),
                                data.uiGetTemperature1().replace("C", "°C").replace("F", "°F"),
                                R.layout.preference_style_3);
                    }

                    if (data.uiGetTemperature2().contains("°"))
                    {
                        setPreference(defaultCg, mContext.getString(R.string.temp_2), data.uiGetTemperature2(), R.layout.preference_style_3);
                    }
                    else
                    {
                        setPreference(defaultCg, mContext.getString(R.string.temp_2),
                                data.uiGetTemperature2().replace("C", "°C").replace("F", "°F"),
                                R.layout.preference_style_3);
                    }

                    setPreference(defaultCg, mContext.getString(R.string.fan_1), data.uiGetFan1(), R.layout.preference_style_3);

                    // The second fan row is left out for any module whose number contains "721".
                    if (!data.getPWSModuleNumber().contains("721"))
                    {
                        setPreference(defaultCg, mContext.getString(R.string.fan_2), data.uiGetFan2(), R.layout.preference_style_3);
                    }
                    setPreference(defaultCg, mContext.getString(R.string.dc_out_pw), data.uiGetDC12VOutputPower(), R.layout.preference_style_3);
                    setPreference(defaultCg, mContext.getString(R.string.ac_in_pw), data.uiGetACInputPower(), R.layout.preference_style_3);
                    setPreference(defaultCg, mContext.getString(R.string.bus_ver), data.uiGetPMBusRevision(), R.layout.preference_style_3);
                    // Empty identity strings are shown as "N/A" rather than as a blank summary.
                    setPreference(defaultCg, mContext.getString(R.string.pws_serial_num), data.uiGetPWSSerialNumber().length() == 0 ? "N/A" : data.uiGetPWSSerialNumber(), R.layout.preference_style_3);
                    setPreference(defaultCg, mContext.getString(R.string.pws_module_num), data.uiGetPWSModuleNumber().length() == 0 ? "N/A" : data.uiGetPWSModuleNumber(), R.layout.preference_style_3);
                    setPreference(defaultCg, mContext.getString(R.string.pws_ver), data.uiGetPWSRevision().length() == 0 ? "N/A" : data.uiGetPWSRevision(), R.layout.preference_style_3);

                    index++;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception while building rows is only printed. Rows added before the failure
            // stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * Adds one read-only row to a category. The layout resource decides how the title and summary
     * are drawn.
     */
    private void setPreference(PreferenceCategory cg, String title, String summary, int layoutId)
    {
        Preference preference = new Preference(mContext);
        preference.setTitle(title);
        preference.setSummary(summary);
        preference.setLayoutResource(layoutId);
        cg.addPreference(preference);
    }

    private void setPreferenceWithDetail(PreferenceCategory cg, final String title, final String summary, final int layoutId, final Map<String, Map<Integer, String>> detail)
    {
        Preference preference = new Preference(mContext);
        preference.setTitle(title);
        preference.setSummary(summary);
        preference.setLayoutResource(layoutId);
        cg.addPreference(preference);

        // Only a row with a detail map gets the arrow icon and a click handler. A null from a
        // failed status description leaves a plain row.
        if (null != detail)
        {
            preference.setIcon(R.drawable.arrow);
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference arg0)
                {
                    // The cast relies on mContext being the activity stored in onAttach.
                    View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.common_ipmi_list, null);

                    ListView list = (ListView)view.findViewById(R.id.group_list);
                    final ArrayList<HashMap<String, String>> myListData = new ArrayList<HashMap<String, String>>();

                    HashMap<String, String> map = null;

                    // Flattens the two-level map into one row per inner value, with the outer key
                    // repeated as the title. For example, {"Status": {0:"A", 3:"B"}} gives two
                    // rows titled "Status" with subtitles A and B, in the maps' own iteration
                    // order.
                    Iterator <String> keys = detail.keySet().iterator();
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        Iterator <String> values = detail.get(key).values().iterator();
                        while (values.hasNext())
                        {
                            String value = values.next();
                            map = new HashMap<String, String>();
                            map.put("TITLE", key);
                            map.put("SUBTITLE", value);
                            myListData.add(map);
                        }
                    }

                    ArrayAdapter<HashMap<String, String>> myAdapter = new ArrayAdapter<HashMap<String, String>>(mContext, android.R.layout.simple_list_item_2, myListData)
                    {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent)
                        {
                            TwoLineListItem twoItemView = null; 
                            // A recycled convertView is reused. Otherwise a new two-line item is
                            // inflated from the platform layout that the adapter was given.
                            if(convertView == null)
                            {
                                LayoutInflater ll = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                twoItemView = (TwoLineListItem)ll.inflate(android.R.layout.simple_list_item_2, null);
                            }
                            else
                            {
                                twoItemView = (TwoLineListItem)convertView;
                            }
                            TextView textOne = twoItemView.getText1();
                            textOne.setText(myListData.get(position).get("TITLE"));
                            TextView textTwo = twoItemView.getText2();
                            textTwo.setText(myListData.get(position).get("SUBTITLE"));


                            TextView tv_item_subtitle = (TextView) twoItemView.findViewById(android.R.id.text2);

                            // Subtitles are drawn in the app's blue color to set them apart from
                            // the titles.
                            tv_item_subtitle.setTextColor(mContext.getResources().getColor(
                                    R.color.blue));
                            return twoItemView;
                        }
                    };

                    // A transparent selector keeps rows from highlighting, because the list only
                    // displays data.
                    list.setSelector(android.R.color.transparent);
                    list.setAdapter(myAdapter);

                    new AlertDialog.Builder(mContext)
                    .setView(view)
                    .setTitle(mContext.getText(R.string.pmbus) + " " + mContext.getText(R.string.common_status))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
                    // Returning false leaves the click unconsumed for any other handling of the
                    // preference.
                    return false;
                }
            });
        }
    }
    
    private void showProgressDialog()
    {
        if (null != mMenu)
        {
            // The first menu item is disabled while loading, which keeps refresh from queuing a
            // second fetch.
            mMenu.getItem(0).setEnabled(false);
        }
        // A new dialog replaces the reference on each call. Only the dialog currently held is
        // dismissed later.
        mPrgDialog = new ProgressDialog(mContext);
        mPrgDialog.setCanceledOnTouchOutside(false);

        mPrgDialog.setTitle(mContext.getResources().getText(R.string.common_loading) + " " + mContext.getResources().getText(R.string.pmbus));
        mPrgDialog.setMessage(mContext.getResources().getText(R.string.common_loading));
        mPrgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPrgDialog.show();
    }

    private void dismissProgressDialog()
    {
        if (null != mMenu)
        {
            mMenu.getItem(0).setEnabled(true);
        }
        // Calling this with no dialog showing only re-enables the menu item. That is why every
        // handler case can call it without checking.
        if (null != mPrgDialog && mPrgDialog.isShowing())
        {
            mPrgDialog.dismiss();
            mPrgDialog = null;
        }
    }
    
    /**
     * Runs on the worker thread and sends exactly one terminal message per path: LOGIN_FAILURE,
     * GET_INFO_FAIL, BUSID_FAIL, ADDR_FAIL or GET_INFO. GET_INFO may be preceded by per-address
     * GET_INFO_FAIL messages.
     */
    private final Runnable runGetPMInfo = new Runnable()
    {
        @Override
        public void run()
        {
            if (mIpmiPMInfoCommand.createSession())
            {
                IPMII2CPMBusCommand mi2CPMBusCommand = mIpmiPMInfoCommand.getI2CPMBusCommand();

                // With no PMBus command there is nothing to read, so the session is closed here
                // and the method returns early.
                if (null == mi2CPMBusCommand)
                {
                    if (null != mHandler)
                    {
                        mHandler.sendEmptyMessage(GET_INFO_FAIL);
                    }
                    mIpmiPMInfoCommand.closeSession();
                    return;
                }
                else if (mi2CPMBusCommand.getBusID() == 0)
                {
                    if (null != mHandler)
                    {
                        mHandler.sendEmptyMessage(BUSID_FAIL);
                    }
                    mi2CPMBusCommand = null;
                }
                else if (mi2CPMBusCommand.getAvailableSlaveAddrs() == null)
                {
                    if (null != mHandler)
                    {
                        mHandler.sendEmptyMessage(ADDR_FAIL);
                    }
                    mi2CPMBusCommand = null;
                }

                if (null != mi2CPMBusCommand)
                {
                    byte[] mAddrs = mi2CPMBusCommand.getAvailableSlaveAddrs();
                    if (null != mAddrs && mAddrs.length > 0)
                    {
                        // Old results are dropped, so a refresh never mixes the previous read with
                        // the new one.
                        if (null != mModule)
                        {
                            mModule = null;
                        }
                        
                        if (null != mSlaveAddress)
                        {
                            mSlaveAddress = null;
                        }
                        
                        if (null != mStatus)
                        {
                            mStatus = null;
                        }
                        
                        if (null != mStatusDetail)
                        {
                            mStatusDetail = null;
                        }
                        
                        if (null != mPMBusHealths)
                        {
                            mPMBusHealths = null;
                        }
                        
                        // Arrays are sized to the address count. For example, with three addresses
                        // where the second throws, slots 0 and 1 hold addresses 0 and 2, and slot
                        // 2 stays 0 or null but is never read because the list has only two
                        // entries.
                        mModule = new int[mAddrs.length];
                        mSlaveAddress = new String[mAddrs.length];
                        mStatus = new String[mAddrs.length];
                        mPMBusHealths = new ArrayList<PMBusHealth>();
                        mStatusDetail = new ArrayList<Map<String, Map<Integer, String>>>();
                        for (int i = 0; i < mAddrs.length; i++)
                        {
                            PMBusHealth data;

                            try
                            {
                                int module = mi2CPMBusCommand.getModule(mAddrs[i]);
                                String slaveAddress = ByteUtility.byteToHex(mAddrs[i]);
                                // The health record is fetched by loop index i, not by the address
                                // byte.
                                data = mIpmiPMInfoCommand.getPMBusHealth(mi2CPMBusCommand, i);
                                // The slot is taken from the list size before the add, which keeps
                                // the arrays aligned with mPMBusHealths even after a skipped
                                // address.
                                int slot = mPMBusHealths.size();
                                mModule[slot] = module;
                                mSlaveAddress[slot] = slaveAddress;
                                mStatus[slot] = data.getStatus();
                                mPMBusHealths.add(data);
                                try
                                {
                                    mStatusDetail.add(mIpmiPMInfoCommand.getStatusDescription(data));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    // A null placeholder keeps mStatusDetail aligned with
                                    // mPMBusHealths when only the status description fails.
                                    mStatusDetail.add(null);
                                }
                            }
                            catch (Exception e1)
                            {
                                e1.printStackTrace();
                                if (null != mHandler)
                                {
                                    // Each failed address posts its own failure. The loop
                                    // continues, so GET_INFO still follows with whatever was read.
                                    mHandler.sendEmptyMessage(GET_INFO_FAIL);
                                }
                            }
                        }
                    }
                    else
                    {
                        // An empty address array leaves no records, so GET_INFO renders an empty
                        // screen.
                        mPMBusHealths = null;
                    }
                    if (null != mHandler)
                    {
                        mHandler.sendEmptyMessage(GET_INFO);
                    }
                }
                // Reached on every path after a successful session except the null-command return,
                // which closes the session itself.
                mIpmiPMInfoCommand.closeSession();
            }
            else
            {
                if (null != mHandler)
                {
                    mHandler.sendEmptyMessage(LOGIN_FAILURE);
                }
            }
        }
    };
    
    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment. Screen and dialog changes happen there.
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Results that arrive after onDestroy are dropped, so nothing touches a destroyed
            // fragment or its context.
            if (mbDestory)
            {
                return;
            }

            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
            
            switch (msg.what)
            {
                case GET_INFO:
                    // Rows are rebuilt before the spinner is dismissed, so the new data is in
                    // place when the dialog closes.
                    getPMInfo();
                    dismissProgressDialog();
                    break;

                case GET_INFO_FAIL:
                    dismissProgressDialog();

                    new AlertDialog.Builder(mContext)
                    .setTitle(R.string.common_fail)
                    .setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setMessage(mContext.getText(R.string.common_power_supply) + " " + mContext.getText(R.string.common_fail))
                    .show();
                    break;

                case BUSID_FAIL:
                    dismissProgressDialog();
                    
                    new AlertDialog.Builder(mContext)
                    .setMessage(mContext.getText(R.string.detect_busid_fail))
                    .setPositiveButton(android.R.string.ok, null)
                    .show(); 
                    break;

                case ADDR_FAIL:
                    dismissProgressDialog();
                    
                    new AlertDialog.Builder(mContext)
                    .setMessage(mContext.getText(R.string.detect_addr_fail))
                    .setPositiveButton(android.R.string.ok, null)
                    .show(); 
                    break;

                case LOGIN_FAILURE:

                    dismissProgressDialog();

                    // The failure text comes from the command object, which describes why the
                    // session could not be opened.
                    String strMessage = mIpmiPMInfoCommand.getSessionFailStatus();
                    new AlertDialog.Builder(mContext)
                    .setTitle(R.string.common_fail)
                    .setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setMessage(strMessage)
                    .show();
                    break;

                default:
                    // Unknown codes still dismiss the spinner, so the first menu item is enabled
                    // again.
                    dismissProgressDialog();
                    break;
            }
        }
    };
}
