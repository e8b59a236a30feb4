/*
 * Shows one BMC from a saved group, chosen by the IP passed in the intent, and lets the user
 * switch to another BMC in the same group. A HandlerThread created in onCreateView runs
 * runLoadBMC. That runnable loads the group XML, fills parallel IP and port arrays, picks the unit
 * whose IP matches mIp, posts LOAD_FINISH to the main handler, and then queues runStatusPrompt on
 * the same worker. The main handler rebuilds the adapter with that unit. Status prompts come back
 * through updateStatusPrompt, which adds them to the adapter and posts UPDATE_PROMPT.
 * switchBMCDevice opens a single-choice dialog whose listener restarts IPMIFunctionListActivity
 * with the chosen IP and port. onDestroy drops pending messages and callbacks, then quits the
 * thread.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnefen.smcipmitool.IPMIFunctionListActivity;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMIIpAdapter;
import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;
import com.jalnefen.smcipmitool.type.IPMITypeStatusPrompt;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.jalnefen.smcipmitool.util.IPMIStatusPrompt;
import com.jalnefen.smcipmitool.util.IPMITouchInterceptor;
import com.jalnefen.smcipmitool.util.IPMIXmlFacade;

import java.util.ArrayList;

/**
 * UI of BMC Tab : show BMC's IP
 */
public class IPMIDeviceSingleFragment extends IPMISearchFragment {
    private final String PREFIX = "[IPMIDeviceSingleFragment]";
    private String mGroupName = null;
    private String mIp = null;
    private String mPort = null;
    /**
     * These arrays run parallel by index: mIps[i] and mPorts[i] belong to the same BMC unit of the
     * loaded group, and the switch dialog depends on that pairing.
     */
    private String[] mIps = null;
    private String[] mPorts = null;
    private Context mContext = null;
    private Handler mHandler;
    private static final int LOAD_FINISH = 0;
    private static final int UPDATE_PROMPT = 1;
    private IPMIXmlFacade mIpmiXmlFacade;
    IPMITypeGroup mIpmiGroup;
    private HandlerThread mThread = null;
    /**
     * This handler posts to mThread's looper, so every runnable sent through it runs one at a
     * time, in order, off the UI thread.
     */
    private Handler mThreadHandler;
    private IPMIIpAdapter mIpAdapter;
    private IPMITypeBmcUnit mIpmiBmcUnit = null;
    /**
     * Holds this fragment so the anonymous runnables can pass it on, since inside them "this"
     * would refer to the Runnable.
     */
    private IPMIDeviceSingleFragment mClass = null;
    private DeviceSwitchOnClick mButtonClick;

    // Constructor
    public IPMIDeviceSingleFragment() {
        // A Handler built with no Looper argument binds to the looper of the thread that
        // constructs the fragment. Messages sent from the worker are therefore handled there, and
        // that is where the adapter is changed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
                switch (msg.what) {
                case LOAD_FINISH: // [update] list with the loaded BMC
                {
                    // If no unit in the group matched mIp, the list is left unchanged.
                    if (null == mIpmiBmcUnit) {
                        return;
                    }
                    
                    if (null != mIpAdapter) {
                        // The list is cleared before adding, so a repeated load from refresh
                        // replaces the single row instead of adding a duplicate.
                        mIpAdapter.emptyList();
                        mIpAdapter.addItem(mIpmiBmcUnit);
                        mIpAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case UPDATE_PROMPT: {
                    if (null != mIpAdapter) {
                        mIpAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (null == mContext) {
            mContext = activity;
        }
        
        // Stored for runStatusPrompt, which must hand IPMIStatusPrompt the fragment itself.
        mClass = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        
        // Needs mContext, which onAttach sets before onCreate runs.
        mIpmiXmlFacade = new IPMIXmlFacade(mContext);
        
        // Get BMC GroupName/IP/Port from the intent
        Intent intent = getActivity().getIntent();
        if (null != intent) {
            mIp = intent.getStringExtra("ip");
            mPort = intent.getStringExtra("rmcp plus port");
            mGroupName = intent.getStringExtra("group name");
        }
        
        // An index of -1 means no BMC has been picked yet; pressing OK in that state shows a
        // "choose an item" prompt instead of switching.
        mButtonClick = new DeviceSwitchOnClick(-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IPMILog.LogD(PREFIX, "onCreateView()");
        View v = inflater.inflate(R.layout.common_search_devices_list, container, false);

        IPMITouchInterceptor listView = (IPMITouchInterceptor)v.findViewById(R.id.list);
        listView.setAdapter(mIpAdapter = new IPMIIpAdapter(mContext, this));
        listView.setFocusable(true);
        listView.setItemsCanFocus(true);

        LinearLayout layoutStartIP = (LinearLayout)v.findViewById(R.id.layout_startIP);
        LinearLayout layoutButton = (LinearLayout)v.findViewById(R.id.layout_Button);
        LinearLayout layoutTimeStamp = (LinearLayout)v.findViewById(R.id.layout_TimeStamp);
        layoutStartIP.setVisibility(View.GONE);
        layoutButton.setVisibility(View.GONE);
        layoutTimeStamp.setVisibility(View.GONE);

        v.setFocusableInTouchMode(true);
        v.requestFocus();
        
        // Create HandlerThread and Handler for execution you want to do
        if (null == mThread) {
            mThread = new HandlerThread("DeviceSingle");
            mThread.start();
            mThreadHandler = new Handler(mThread.getLooper());
        }
        
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        try {
            // mThreadHandler was created in onCreateView, which runs before onActivityCreated, so
            // the first load is queued here.
            if (null != mThreadHandler)
                mThreadHandler.post(runLoadBMC);
        } catch (Exception e) {
            IPMILog.LogE(PREFIX, e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        IPMILog.LogD(PREFIX, "onDestroy start");
        
        if (null != mHandler) {
            // Pending messages are removed so that nothing reaches handleMessage after the adapter
            // has been dropped below.
            if (mHandler.hasMessages(LOAD_FINISH)) {
                mHandler.removeMessages(LOAD_FINISH);
            }
            if (mHandler.hasMessages(UPDATE_PROMPT)) {
                mHandler.removeMessages(UPDATE_PROMPT);
            }
            mHandler = null;
        }
        
        if (null != mThreadHandler) {
            // This removes only queued runnables; one that is already running finishes, which is
            // why the runnables read mHandler into a local and null-check it.
            mThreadHandler.removeCallbacks(runLoadBMC);
            mThreadHandler.removeCallbacks(runStatusPrompt);
            mThreadHandler = null;
        }
        
        if (null != mThread) {
            mThread.interrupt();
            mThread.quit();
            mThread = null;
        }

        if (null != mIpmiXmlFacade) {
            mIpmiXmlFacade = null;
        }

        if (null != mIpAdapter) {
            mIpAdapter = null;
        }

        if (null != mIps) {
            mIps = null;
        }
        
        if (null != mPorts) {
            mPorts = null;
        }
        
        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }
    
    private final Runnable runLoadBMC = new Runnable() {
        public void run() {
            try {
                IPMILog.LogD(PREFIX, "[runLoadBMC]");
                
                // Runs on the worker thread. Any exception, such as a group that fails to load, is
                // logged as a warning, and then no LOAD_FINISH or status prompt follows.
                mIpmiGroup = mIpmiXmlFacade.loadGroupXml(mGroupName);
                ArrayList<IPMITypeBmcUnit> bmcUnits = mIpmiGroup.getAllBMCUnit();
                mIps = new String[bmcUnits.size()];
                mPorts = new String[bmcUnits.size()];
                
                for (int i = 0; i < mIps.length; i++) {
                    mIps[i] = bmcUnits.get(i).getIP();
                    mPorts[i] = bmcUnits.get(i).getPort();
                    // If several units share the same IP, the last one in the list is the one
                    // kept.
                    if (mIps[i].equals(mIp)) {
                        mIpmiBmcUnit = null;
                        mIpmiBmcUnit = new IPMITypeBmcUnit();
                        mIpmiBmcUnit = bmcUnits.get(i);
                        IPMILog.LogD(PREFIX, "load bmc " + mIpmiBmcUnit.getIP());
                    }
                }
                
                // A local copy is taken because onDestroy may set the field to null on the main
                // thread between the check and the send.
                Handler handler = mHandler;
                if (null != handler) {
                    handler.sendEmptyMessage(LOAD_FINISH);
                }
                
                if (null != mThreadHandler) {
                    // The status prompt is queued after the load on the same worker thread, so it
                    // sees the unit and group that this run just loaded.
                    mThreadHandler.post(runStatusPrompt);
                }
            } catch (Exception e) {
                IPMILog.LogW(PREFIX, "runLoadBMC: " + e);
            }
        }
    };

    // [update] BMC's status prompt
    private final Runnable runStatusPrompt = new Runnable() {
        public void run() {
            if (null != mIpmiBmcUnit) {
                // Does nothing when no unit matched mIp. Otherwise it passes mClass, the fragment
                // and not the Runnable, along with the loaded group and unit.
                IPMIStatusPrompt statusPrompt = new IPMIStatusPrompt(mContext, mIpmiGroup, mIpmiBmcUnit, mClass);
                statusPrompt.getStatusPrompt();
            }
        }
    };

    // Adds a finished status prompt and informs the UI
    @Override
    public void updateStatusPrompt(IPMITypeStatusPrompt ipmitype) {
        IPMILog.LogD(PREFIX, "[updateStatusPrompt]");
        // A null prompt is ignored. Otherwise the item is added right away, and the list refresh
        // is posted to mHandler's looper.
        if (null != ipmitype) {
            if (null != mIpAdapter) {
                mIpAdapter.addPromptItem(ipmitype);
                Handler handler = mHandler;
                if (null != handler)
                    handler.sendEmptyMessage(UPDATE_PROMPT);
            }

        }
    }

    @Override
    public void getFilterResult() {
    }

    @Override
    public void switchBMCDevice(IPMITypeBmcUnit item) {
        int i;
        // Finds the position of the tapped unit's IP. For example, with IPs [a, b, c] and item b,
        // i is 1, the listener's index becomes 1, and the dialog opens with b checked. If there is
        // no match, the index keeps its previous value.
        for (i = 0; i < mIps.length; i++) {
            if (item.getIP().equals(mIps[i])) {
                mButtonClick.index = i;
                break;
            }
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.choice_bmc_device) + " " + mGroupName).setSingleChoiceItems(mIps,
                        i, mButtonClick).setPositiveButton(android.R.string.ok, mButtonClick)
                .setNegativeButton(android.R.string.cancel, mButtonClick).show();
    }

    @Override
    public void updateBMC(IPMITypeBmcUnit bmcUnit, String ip, String port, String id, boolean add) {

    }
    
    /**
     * A new facade is created only if one already exists, then the load is queued again on the
     * worker thread.
     */
    public void refresh() {
        if (null != mIpmiXmlFacade) {
            mIpmiXmlFacade = null;
            mIpmiXmlFacade = new IPMIXmlFacade(mContext);
        }
        
        if (null != mThreadHandler) {
            mThreadHandler.post(runLoadBMC);
        }
    }

    /**
     * A single listener serves both the list and the buttons: a non-negative "which" is a list
     * position, while the negative values are the DialogInterface button constants.
     */
    private class DeviceSwitchOnClick implements DialogInterface.OnClickListener {
        private int index;

        public DeviceSwitchOnClick(int index) {
            this.index = index;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Tapping an item only records its position. A single-choice list does not close the
            // dialog, so the switch waits for OK.
            if (which >= 0) {
                index = which;
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                if (index < 0) {
                    new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.choose_an_item))
                            .setPositiveButton(android.R.string.ok, null).show();
                } else {
                    // mIp and mPort are updated here, and the same values go into the new intent.
                    mIp = mIps[index];
                    mPort = mPorts[index];
                    Intent intent = new Intent(mContext, IPMIFunctionListActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                    // IPMIFunctionListActivity task entry instead of stacking another copy on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("ip", mIp);
                    intent.putExtra("rmcp plus port", mPort);
                    intent.putExtra("group name", mGroupName);
                    mContext.startActivity(intent);
                }
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
        }
    }
}
