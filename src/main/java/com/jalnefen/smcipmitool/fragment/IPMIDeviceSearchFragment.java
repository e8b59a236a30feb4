/*
 * Looks up IPMI devices over an IPv4 range, or over the phone's own Wi-Fi subnet, lists them with
 * their group membership, and lets the user copy checked rows into saved groups. The work is split
 * across three threads. The UI thread owns every view. A "DeviceSearch" HandlerThread runs the
 * scan, the status prompts, the group writes and the hostname lookups one after another. A
 * "LoadGroup" HandlerThread reloads the saved groups each time the screen becomes visible. Worker
 * runnables report back only through mHandler using the integer message codes below, and its
 * switch updates the list, the dialogs and the menu. Results pass between threads through fields
 * such as mDevices, mIpmiBmcUnits, mSelBMCs and mIpmiGroupManager.
 */
package com.jalnefen.smcipmitool.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMIIpAdapter;
import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;
import com.jalnefen.smcipmitool.type.IPMITypeGroupManager;
import com.jalnefen.smcipmitool.type.IPMITypeStatusPrompt;
import com.jalnefen.smcipmitool.util.IPMICommonFunction;
import com.jalnefen.smcipmitool.util.IPMIDnsJava;
import com.jalnefen.smcipmitool.util.IPMIFindDevice;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.jalnefen.smcipmitool.util.IPMIStatusPrompt;
import com.jalnefen.smcipmitool.util.IPMITouchInterceptor;
import com.jalnefen.smcipmitool.util.IPMIXmlFacade;
import com.velvera.ipmi.text.SuperBladeTool;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * HandlerLeak is suppressed because mHandler below is an anonymous Handler subclass that holds the
 * fragment. onDestroy removes its pending messages and drops the reference.
 */
@SuppressLint("HandlerLeak")
public class IPMIDeviceSearchFragment extends IPMISearchFragment {

    /**
     * Tag put in front of every log line written from this class.
     */
    private final String PREFIX = "[IPMIDeviceSearchFragment]";
    /**
     * Message codes sent to mHandler. Each worker runnable posts one of these, and handleMessage
     * switches on it to decide what the UI does.
     */
    private final static int GET_DEVICES = 0;
    private final static int UPDATE_PROMPT = 1;
    private final static int IP_FORMAT_ERROR = 2;
    private final static int NETWORK_ERROR = 3;
    private final static int RESTORE_BACK = 5;
    private final static int REFRESH_GROUP = 6;
    private final static int IP_SEGMENT_ERROR = 7;
    private final static int IP_COMPARE_ERROR = 8;
    private final static int REFRESH_SEARCH = 9;
    private final static int DEVICE_MAX_ERROR = 10;
    private final static int HOSTNAME_TO_IP = 11;
    private final static int IPV6_NOT_SUPPORT = 12;

    private final static int DEL_GROUP = 1;
    /**
     * MENU_GROUP_INDEX is the item id through which the move-to-group submenu is looked up by
     * isChecked and removed everywhere else.
     */
    private final static int MENU_GROUP_ID_INDEX = 0;
    private final static int MENU_GROUP_INDEX = 9457;
    /**
     * Activity from the first onAttach, kept across later attaches. Every dialog, preference file
     * and system service in this class is reached through it.
     */
    private Context mContext;
    /**
     * This fragment itself. Anonymous Runnables use it to pass the fragment to IPMIStatusPrompt,
     * because inside them this means the Runnable.
     */
    private IPMIDeviceSearchFragment mClass;

    /**
     * IP strings returned by the last search. The list is replaced on each run and set to null by
     * cleanSearch, and GET_DEVICES treats null as nothing to show.
     */
    private ArrayList<String> mDevices;
    private IPMIIpAdapter mIpAdapter;
    private IPMITouchInterceptor ipList;

    private LinearLayout mLayoutButton;
    private LinearLayout mLayoutTimeStamp;
    private String mStartIP;
    private String mEndIP;
    private ImageButton mBtnSearch;
    private AutoCompleteTextView mInStartIP;
    private AutoCompleteTextView mInEndIP;
    private TextView mTimeStamp;
    private TextView mFilterResult;
    private SearchView mSearchBMC;

    private IPMITypeGroupManager mIpmiGroupManager;
    private ProgressDialog mPrgDialog;
    private Menu mMenu;
    private AlertDialog mAddGroupDialog;
    private IPMIXmlFacade mIpmiXmlFacade;
    /**
     * mIpmiBmcUnits holds one unit per entry of mDevices, in the same order, so GET_DEVICES can
     * index both with the same i. mSelBMCs carries the rows chosen in copyBMCtoGroup over to
     * runAddBMC on the search thread.
     */
    private ArrayList<IPMITypeBmcUnit> mIpmiBmcUnits, mSelBMCs;

    /**
     * Target group handed from copyBMCtoGroup to runAddBMC together with mSelBMCs.
     */
    private IPMITypeGroup mSelGroup;
    private ProgressDialog mMovePrgDialog;
    private ProgressDialog mPrgLoadingDialog;
    /**
     * Search thread and its handler. Every runnable posted here runs in turn on one looper, so a
     * group write waits behind any status prompts already queued.
     */
    private HandlerThread mThread;
    private Handler mThreadHandler;

    /**
     * A separate thread for reloading groups, so that a running search does not hold up the
     * reload.
     */
    private HandlerThread mLoadThread;
    private Handler mLoadThreadHandler;
    /**
     * Set each time the screen becomes visible and consumed by runLoadGroup. When set, it makes
     * mHandler recompute the group markers of rows already listed.
     */
    private boolean bRefreshSearch = false;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(mContext == null) {
            mContext = activity;
        }
        mClass = this;
    }

    /**
     * setHasOptionsMenu makes onCreateOptionsMenu and onOptionsItemSelected run for this fragment.
     * Empty start and end values mean no range has been searched yet.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mIpmiXmlFacade = new IPMIXmlFacade(mContext);
        mStartIP = "";
        mEndIP = "";
    }

    /**
     * Returns false for the three items handled here, and any other id goes to the superclass.
     * Clean empties both range fields and then clears the results through cleanSearch.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        if(id == R.id.menu_add_group) {
            if(isVisible()) {
                addGroupDialog();
            }
            return false;
        }else if (id == R.id.menu_clean) {
            mInStartIP.setText("");
            mInEndIP.setText("");
            cleanSearch();
            return false;
        }else if(id == R.id.menu_hostname_search) {
        	showHostnameDialog();
        	return false;
        }else{
        	return super.onOptionsItemSelected(item);
        }
    }

      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_search_devices_list, container, false);
        mIpAdapter = new IPMIIpAdapter(mContext, this);
        ipList = (IPMITouchInterceptor) rootView.findViewById(R.id.list);
        ipList.setAdapter(mIpAdapter);
        ipList.setVisibility(View.GONE);
        Button selAll = (Button) rootView.findViewById(R.id.btnSelAll);
        Button unSelAll = (Button) rootView.findViewById(R.id.btnUnSelAll);
        mBtnSearch = (ImageButton) rootView.findViewById(R.id.btnSearch);
        mLayoutButton = (LinearLayout) rootView.findViewById(R.id.layout_Button);
        mLayoutTimeStamp = (LinearLayout) rootView.findViewById(R.id.layout_TimeStamp);
        ImageButton addGroup = (ImageButton) rootView.findViewById(R.id.btnAdd);
        mInStartIP = (AutoCompleteTextView) rootView.findViewById(R.id.txtStartIP);
        mInEndIP = (AutoCompleteTextView) rootView.findViewById(R.id.txtEndIP);
        mInEndIP.setVisibility(View.VISIBLE);
        mTimeStamp = (TextView) rootView.findViewById(R.id.txtTimeStamp);
        mFilterResult = (TextView) rootView.findViewById(R.id.txtResult);
        mSearchBMC = (SearchView) rootView.findViewById(R.id.searchBMC);
        LinearLayout hint = (LinearLayout) rootView.findViewById(R.id.layout_hint);
        hint.setVisibility(View.VISIBLE);

        mLayoutButton.setVisibility(View.GONE);
        mLayoutTimeStamp.setVisibility(View.GONE);
        addGroup.setVisibility(View.GONE);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Loads previously searched start (1) and end (2) addresses from SharedPreferences as
        // drop-down suggestions for the two fields.
        updateIPAutoCompleteText(1);
        updateIPAutoCompleteText(2);
        mInStartIP.setOnFocusChangeListener(ipFocusChangeListener);
        mInEndIP.setOnFocusChangeListener(ipFocusChangeListener);
        selAll.setOnClickListener(selAllListener);
        unSelAll.setOnClickListener(unSelAllListener);
        mBtnSearch.setOnClickListener(searchListener);
        mSearchBMC.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
      
            public boolean onQueryTextChange(String newText) {
                IPMILog.LogD(PREFIX, "onQuertText");
                // Each keystroke re-filters the listed devices through the adapter's Filter.
                // Submitting the query does nothing extra.
                mIpAdapter.getFilter().filter(newText);
                return false;
            }
        });

        mSearchBMC.setOnCloseListener(new SearchView.OnCloseListener() {

            // Closing the search box swaps the filter count back out for the timestamp line, the
            // reverse of getFilterResult.
            public boolean onClose() {
                mFilterResult.setVisibility(View.GONE);
                mTimeStamp.setVisibility(View.VISIBLE);
                return false;
            }
        });

        // The threads are created only once per fragment instance. A recreated view reuses them,
        // and only onDestroy quits them.
        if (mThread == null) {
            mThread = new HandlerThread("DeviceSearch");
            mThread.start();

            mLoadThread = new HandlerThread("LoadGroup");
            mLoadThread.start();

            mThreadHandler = new Handler(mThread.getLooper());
            mLoadThreadHandler = new Handler(mLoadThread.getLooper());
        }
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each time the visible fragment resumes, groups are reloaded on the load thread behind a
     * loading dialog that REFRESH_GROUP later closes. bRefreshSearch makes that reload also
     * re-mark the rows already listed.
     */
    public void onResume() {
        super.onResume();
        IPMILog.LogD(PREFIX, "onResume()");
        if(!isHidden()) {
            showProgressLoadingDialog();
            bRefreshSearch = true;
            if(mLoadThreadHandler != null) {
                mLoadThreadHandler.post(runLoadGroup);
            }
        }
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Hides the second item of the menu for this screen. The menu is kept in mMenu so that
     * isChecked and cleanSearch can add or remove the move-to-group submenu later.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        IPMILog.LogD(PREFIX, "[onCreateOptionsMenu]");
        mMenu = menu;
        menu.getItem(1).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);

    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Closes all three progress dialogs. Each dismiss helper acts only when its dialog is showing.
     */
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgressDialog();
        dismissMoveProgressDialog();
        dismissProgressLoadingDialog();
    }

    /**
     * Teardown order: pending runnables are removed and the handlers dropped first, so no new work
     * or message can be queued. After that the worker threads are quit and the shared lists
     * released.
     */
    public void onDestroy() {
        super.onDestroy();
        IPMILog.LogD(PREFIX, "onDestroy start");
        if(mThreadHandler != null) {
            mThreadHandler.removeCallbacks(runGetAllIP);
            mThreadHandler.removeCallbacks(runAddBMC);
            mThreadHandler.removeCallbacks(runStatusPrompt);
            mThreadHandler =null;
        }

        if(mLoadThreadHandler != null) {
            mLoadThreadHandler.removeCallbacks(runLoadGroup);
            mLoadThreadHandler =null;
        }

        // Workers copy mHandler into a local and null-check it before sending. Setting it to null
        // here therefore turns their later reports into no-ops.
        if(mHandler != null) {
            if (mHandler.hasMessages(GET_DEVICES)) {
                mHandler.removeMessages(GET_DEVICES);
            }
            if (mHandler.hasMessages(UPDATE_PROMPT)) {
                mHandler.removeMessages(UPDATE_PROMPT);
            }
            if (mHandler.hasMessages(IP_FORMAT_ERROR)) {
                mHandler.removeMessages(IP_FORMAT_ERROR);
            }
            if (mHandler.hasMessages(NETWORK_ERROR)) {
                mHandler.removeMessages(NETWORK_ERROR);
            }
            if (mHandler.hasMessages(RESTORE_BACK)) {
                mHandler.removeMessages(RESTORE_BACK);
            }
            if (mHandler.hasMessages(REFRESH_GROUP)) {
                mHandler.removeMessages(REFRESH_GROUP);
            }
            if (mHandler.hasMessages(IP_SEGMENT_ERROR)) {
                mHandler.removeMessages(IP_SEGMENT_ERROR);
            }
            if(mHandler.hasMessages(DEVICE_MAX_ERROR)) {
               mHandler.removeMessages(DEVICE_MAX_ERROR);
            }
            if(mHandler.hasMessages(IP_COMPARE_ERROR)) {
               mHandler.removeMessages(IP_COMPARE_ERROR);
            }
        if (mHandler.hasMessages(REFRESH_SEARCH)) {
            mHandler.removeMessages(REFRESH_SEARCH);
        }
            if(mHandler.hasMessages(HOSTNAME_TO_IP)){
            	mHandler.removeMessages(HOSTNAME_TO_IP);
            }
            if(mHandler.hasMessages(IPV6_NOT_SUPPORT)){
            	mHandler.removeMessages(IPV6_NOT_SUPPORT);
            }
             mHandler =null; 	
        }
        
        // quit stops the looper from taking further messages, but a runnable already running, such
        // as a scan, completes. interrupt only affects code that checks the flag or blocks
        // interruptibly.
        if (mThread != null) {
            mThread.interrupt();
            mThread.quit();
            mThread = null;
        }

        if (mLoadThread != null) {
            mLoadThread.interrupt();
            mLoadThread.quit();
            mLoadThread = null;
        }

        if (mDevices != null) {
            mDevices.clear();
            mDevices = null;
        }
        if (mIpmiBmcUnits != null) {
            // The search thread may still iterate this list, so it is released without clearing.
            mIpmiBmcUnits = null;
        }
        if (mSelBMCs != null) {
            mSelBMCs.clear();
            mSelBMCs = null;
        }
        if (mIpAdapter != null) {
            mIpAdapter = null;
        }
        if (mIpmiXmlFacade != null) {
            mIpmiXmlFacade = null;
        }
        if(mAddGroupDialog!=null){
        	if (mAddGroupDialog.isShowing()) {
        		mAddGroupDialog.dismiss();
            }
            mAddGroupDialog=null;
        }
        
        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }

    /**
     * Showing the fragment again after it was hidden triggers the same group reload and row
     * refresh as onResume.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        IPMILog.LogD(PREFIX, "hidden = " + hidden);
        if(!hidden) {
            showProgressLoadingDialog();
            bRefreshSearch = true;
            if(mLoadThreadHandler != null) {
                mLoadThreadHandler.post(runLoadGroup);
            }
        }
    }

    /**
     * Keeps the move-to-group submenu in step with the check boxes: it exists exactly when at
     * least one adapter row is checked. The submenu is built once from the current group list.
     * Callers that change the groups therefore remove it first and call this again to rebuild it.
     */
    public void isChecked() {

        if(mIpAdapter != null && mIpAdapter.getCount() > 0){
            boolean checked =false;
            for(int i=0; i < mIpAdapter.getCount(); i++) {
                checked = mIpAdapter.getChecked(i);
                if(checked) {
                    break;
                }
            }
            if(mMenu != null) {
                if(checked) {
                    if(mMenu.findItem(MENU_GROUP_INDEX) ==null) {
                        IPMILog.LogD(PREFIX, "[isChecked] create submenu");
                        // Each child item uses the group's list position as its id. The captured
                        // ipmiGroup, not that id, decides where the checked rows are copied.
                        SubMenu SubMenuCopy = mMenu.addSubMenu(MENU_GROUP_ID_INDEX, MENU_GROUP_INDEX, 0,
                                this.mContext.getString(R.string.common_move_to_group));
                        int size = mIpmiGroupManager.getGroupList().size();
                        for (int i = 0; i < size; i++) {
                            final IPMITypeGroup ipmiGroup = mIpmiGroupManager.getGroupList().get(i);
                            SubMenuCopy.add(0, i, 0, ipmiGroup.getName()).setOnMenuItemClickListener(
                                new OnMenuItemClickListener() {
                                    public boolean onMenuItemClick(MenuItem item) {
                                        copyBMCtoGroup(ipmiGroup);
                                        return false;
                                    }
                                });
                        }
                    }
                }else {
                    // No row is checked, so the submenu is dropped if it is present.
                    mMenu.removeItem(MENU_GROUP_INDEX);
                }
            }

        }else {
            if(mMenu != null) {
                mMenu.removeItem(MENU_GROUP_INDEX);
            }
        }
    }

    /**
     * Adds one device's status to the adapter and lets mHandler refresh the list and timestamp on
     * its own thread. A null prompt, or an adapter already released, is ignored.
     */
    public void updateStatusPrompt(IPMITypeStatusPrompt statusPrompt) {
        if ((statusPrompt != null) && (this.mIpAdapter != null)) {
            this.mIpAdapter.addPromptItem(statusPrompt);
            Handler handler = this.mHandler;
            if (handler != null) {
                handler.sendEmptyMessage(UPDATE_PROMPT);
            }
        }
    }

    public void switchBMCDevice(IPMITypeBmcUnit bmcUnit) {

    }

    public void updateBMC(IPMITypeBmcUnit bmcUnit,
            String ip, String userName, String password, boolean bModify) {

    }

    /**
     * Shows how many rows the adapter holds after filtering, hides the timestamp line, and
     * re-syncs the submenu with the rows still checked. For example, with three matching rows the
     * filter_result format receives 3.
     */
    public void getFilterResult() {
        mFilterResult.setVisibility(View.VISIBLE);
        mTimeStamp.setVisibility(View.GONE);
        String Foundresult = null;
        if (mIpAdapter != null) {
            Foundresult = String.format(mContext.getString(R.string.filter_result), mIpAdapter.getCount());
        } else {
            Foundresult = String.format(mContext.getString(R.string.filter_result), 0);
        }
        mFilterResult.setText(" " + Foundresult);
        isChecked();
    }

    /**
     * Shows the time of the update plus the number of IPs in mDevices, and hides the filter count.
     * A null mDevices, as after cleanSearch, reports 0.
     */
    private void getTimeStamp() {
        mFilterResult.setVisibility(View.GONE);
        mTimeStamp.setVisibility(View.VISIBLE);
        String currentDateTimeString = IPMICommonFunction.getCurrentDateTimeString();
        String Foundresult = null;
        if (mDevices != null) {
            Foundresult = String.format(mContext.getString(R.string.found_result), mDevices.size());
        } else {
            Foundresult = String.format(mContext.getString(R.string.found_result), 0);
        }
        mTimeStamp.setText(currentDateTimeString + " " + mContext.getText(R.string.common_updated) + " " + Foundresult);
    }

    /**
     * Searches the local subnet, or the given start/end IP range (at most 1024 addresses),
     * for IPMI devices.
     */
    private final Runnable runGetAllIP = new Runnable() {

        // Runs on the search thread. Fresh lists are created first so that GET_DEVICES never sees
        // units from the previous search.
        public void run(){
            try{
                IPMIFindDevice finder = new IPMIFindDevice();
                mIpmiBmcUnits = new ArrayList<IPMITypeBmcUnit>();
                mDevices = new ArrayList<String>();
                // Saved BMC definitions are read once, before the branch, so both the subnet path
                // and the range path can restore saved units.
                ArrayList<IPMITypeBmcUnit> bmcUnits = mIpmiXmlFacade.loadBMCXml();
            	// Both fields empty: the finder picks the addresses itself. searchListener
            	// normally fills both fields, so this path runs only if both are still empty when
            	// the runnable starts.
            	if(mStartIP.isEmpty() && mEndIP.isEmpty()) {
                	mDevices = finder.findDevice();
                	for(String ip : mDevices){
                		IPMITypeBmcUnit bmcUnit = new IPMITypeBmcUnit();
                        bmcUnit.setIP(ip);
                        // Group names that list this IP, or null when no group does.
                        ArrayList<String> addedGroup = isExistInGroup(ip);
                        // A saved unit with the same IP replaces the bare one, keeping whatever
                        // else was stored for that device.
                        for(IPMITypeBmcUnit restoreBmcUnit : bmcUnits) {
                            if(restoreBmcUnit.getIP().equals(ip)) {
                                bmcUnit = restoreBmcUnit;
                                break;
                            }
                        }
                        // Only a non-empty name list marks the unit as added, and isExistInGroup
                        // returns null rather than an empty list.
                        if(addedGroup != null && (!addedGroup.isEmpty())) {
                            bmcUnit.setAddedGroup(addedGroup);
                            bmcUnit.isAdded = true;
                        }
                        mIpmiBmcUnits.add(bmcUnit);
                    }
                	Handler handler = mHandler;
                	if (handler != null) {
	                    Message msg = handler.obtainMessage(GET_DEVICES);
	                    handler.sendMessage(msg);
	                }
            	}else{
            		// IPv6 input is checked before the IPv4 format check, so it gets its own
            		// message instead of a format error.
            		if(SuperBladeTool.validateIPv6(mStartIP) || SuperBladeTool.validateIPv6(mEndIP) ){
            			 Handler handler = mHandler;
            			 if (handler != null) {
       	                  handler.sendEmptyMessage(IPV6_NOT_SUPPORT);
       	                 }
       	              	return;
            		}
            		if(!SuperBladeTool.validateIP(mStartIP) || !SuperBladeTool.validateIP(mEndIP)) {
           				Handler handler = mHandler;
           				if (handler != null) {
           		                 handler.sendEmptyMessage(IP_FORMAT_ERROR);
           		        	}
           		        	return;
           			}
           			String startip[] = mStartIP.split("\\.");
           	        String endip[]= mEndIP.split("\\.");
           	        long MAX_SIZE = 1*1024;
           	        long start = ((long) Integer.parseInt(startip[0]) << 24) +
           	                ((long) Integer.parseInt(startip[1]) << 16) +
           	                ((long) Integer.parseInt(startip[2]) << 8) +
           	                (Integer.parseInt(startip[3]));

           	        // number of addresses from start to end, inclusive
           	        long end = ((long) Integer.parseInt(endip[0]) << 24) +
           	                ((long) Integer.parseInt(endip[1]) << 16) +
           	                ((long) Integer.parseInt(endip[2]) << 8) +
           	                (Integer.parseInt(endip[3])) - start + 1;

           	        if(end > MAX_SIZE) {
           	        	 Handler handler = mHandler;
           	        	 if (handler != null) {
           	                  Message msg = handler.obtainMessage(DEVICE_MAX_ERROR);
           	                  handler.sendMessage(msg);
           	                  return;
           	            }
           	        }else{
           	        	if(end < 1) {
           	        		Handler handler = mHandler;
           	        		if (handler != null) {
           				       Message msg = handler.obtainMessage(IP_COMPARE_ERROR);
           				       handler.sendMessage(msg);
           		                  return;
           	                }
           	        	}
           	        }
           	        
           	     // Builds the units per IP the same way as the subnet branch, but only for the
           	     // range that passed the checks.
           	     mDevices = finder.findDevice(mStartIP, mEndIP);
               	 for(String ip : mDevices){
           		   IPMITypeBmcUnit bmcUnit = new IPMITypeBmcUnit();
                   bmcUnit.setIP(ip);
                   ArrayList<String> addedGroup = isExistInGroup(ip);
                   for(IPMITypeBmcUnit restoreBmcUnit : bmcUnits) {
                       if(restoreBmcUnit.getIP().equals(ip)) {
                           bmcUnit = restoreBmcUnit;
                           break;
                       }
                   }
                   if(addedGroup != null && (!addedGroup.isEmpty())) {
                       bmcUnit.setAddedGroup(addedGroup);
                       bmcUnit.isAdded = true;
                   }
                   mIpmiBmcUnits.add(bmcUnit);
               }
               	Handler handler = mHandler;
               	if (handler != null) {
	                Message msg = handler.obtainMessage(GET_DEVICES);
	                handler.sendMessage(msg);
	             }
            	}
            } catch (Exception e) {
                // Any exception from the finder, the XML load or the parsing is reported as a
                // network error. That case also closes the dialog and re-enables the button.
                Handler handler = mHandler;
                if (handler != null) {
                    Message msg = handler.obtainMessage(NETWORK_ERROR);
                    handler.sendMessage(msg);
                }
            }
        }

    };

    /**
     * Created on the thread that constructs the fragment, so handleMessage runs there. It is the
     * only place where worker results reach the views.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);

            switch (msg.what) {

                // Handles the end of a successful runGetAllIP run.
                case GET_DEVICES:
                    mBtnSearch.setEnabled(true);
                    dismissProgressDialog();
                    if(mDevices == null) {
                        return;
                    }
                    if (mIpAdapter != null) {
                        // Adds units by index from mIpmiBmcUnits, which runGetAllIP fills with
                        // exactly one unit per IP in mDevices.
                        for (int i = 0; i < mDevices.size(); i ++) {
                            mIpAdapter.addItem(mIpmiBmcUnits.get(i));
                            mIpAdapter.setOriginalList(mIpmiBmcUnits);
                        }
                        mIpAdapter.notifyDataSetChanged();

                        IPMILog.LogD(PREFIX, "size = " + mDevices.size());
                        // Devices were found: show the list and its buttons, and start fetching
                        // each device's status on the search thread.
                        if(!mDevices.isEmpty()) {
                            mLayoutButton.setVisibility(View.VISIBLE);
                            mLayoutTimeStamp.setVisibility(View.VISIBLE);
                            ipList.setVisibility(View.VISIBLE);
                            if (mThreadHandler != null) {
                                mThreadHandler.post(runStatusPrompt);
                            }
                        }else {
                            // Nothing was found: show the timestamp with a count of 0 and a dialog
                            // that names the searched range when both ends are known.
                            getTimeStamp();
                            String startEndip = "";
                            if(!mStartIP.isEmpty() && !mEndIP.isEmpty()) {
                                startEndip = " " + mStartIP +" - "+ mEndIP;
                            }

                            ipList.setVisibility(View.VISIBLE);
                            new AlertDialog.Builder(mContext)
                                    .setMessage(mContext.getText(R.string.search_ip_none) + startEndip)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }

                        // The range is saved as autocomplete history whether or not devices were
                        // found. commitIPMemoryData skips empty values.
                        commitIPMemoryData(1, mStartIP);
                        commitIPMemoryData(2, mEndIP);
                    }
                    break;

                // Sent once per status prompt added in updateStatusPrompt. Each one redraws the
                // list and refreshes the timestamp.
                case UPDATE_PROMPT:
                    if (mIpAdapter != null) {
                        mIpAdapter.notifyDataSetChanged();
                    }
                    getTimeStamp();
                    break;

                // Each error case closes the search dialog and re-enables the button before
                // explaining the problem in a dialog with a single OK button.
                case IP_FORMAT_ERROR:
                    dismissProgressDialog();
                    mBtnSearch.setEnabled(true);
                    new AlertDialog.Builder(mContext)
                            .setMessage(mContext.getText(R.string.common_ip_format_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    break;

                case IP_SEGMENT_ERROR:
                    dismissProgressDialog();
                    mBtnSearch.setEnabled(true);
                    new AlertDialog.Builder(mContext)
                            .setMessage(mContext.getText(R.string.ip_segment_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    break;
                case NETWORK_ERROR:
                    dismissProgressDialog();
                    mBtnSearch.setEnabled(true);
                    new AlertDialog.Builder(mContext)
                            .setMessage(mContext.getText(R.string.network_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    break;
                // runAddBMC sends this on success and on failure alike, so the non-cancelable move
                // dialog always closes.
                case RESTORE_BACK:
                    dismissMoveProgressDialog();
                    break;

                // Sent by runLoadGroup. The submenu is removed and rebuilt so it lists the freshly
                // loaded groups, and the loading dialog opened by onResume or onHiddenChanged
                // closes.
                case REFRESH_GROUP:
                    if (mMenu != null) {
                        mMenu.removeItem(MENU_GROUP_INDEX);
                        isChecked();
                    }
                    dismissProgressLoadingDialog();
                    break;
                case DEVICE_MAX_ERROR:
                	dismissProgressDialog();
                    mBtnSearch.setEnabled(true);
                    new AlertDialog.Builder(mContext)
                            .setMessage(mContext.getText(R.string.search_devices_above_max_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                	break;
                case IP_COMPARE_ERROR:
                	dismissProgressDialog();
                    mBtnSearch.setEnabled(true);
                    new AlertDialog.Builder(mContext)
                            .setMessage(mContext.getText(R.string.ip_compare_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
               	 break;
                // Re-marks the listed rows against the reloaded groups. Skipped when the list is
                // empty.
                case REFRESH_SEARCH:
                    if (mIpAdapter != null && (mIpAdapter.getCount() > 0)) {
                        refreshSearchView();
                    }
                    break;
                // Carries the resolved address in msg.obj. It only fills the start field and
                // leaves starting the search to the user.
                case HOSTNAME_TO_IP:
                	if(msg.obj != null) {
                		mInStartIP.setText(msg.obj.toString());
                		mInStartIP.requestFocus();
                	}
					break;
            	// Any range with an IPv6 end ends here, including an address filled in from a
            	// hostname that resolved only to IPv6.
            	case IPV6_NOT_SUPPORT:
            		 dismissProgressDialog();
                     mBtnSearch.setEnabled(true);
                     new AlertDialog.Builder(mContext)
                             .setMessage(mContext.getText(R.string.ipv6_not_support))
                             .setPositiveButton(android.R.string.ok, null)
                             .show();
            		break;
                default:
                	dismissProgressDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Starts a search from the button: hides the keyboard, checks connectivity, settles the range,
     * then queues the scan.
     */
    private OnClickListener searchListener = new OnClickListener() {
        @SuppressLint("NewApi")
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusedView = ((Activity)mContext).getWindow().getCurrentFocus();

            if (focusedView != null) {
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }

            if(haveNetworkConnection()) {
                // Clearing focus fires ipFocusChangeListener, which can fill the missing end of
                // the range before the field text is read below.
                mInStartIP.clearFocus();
                mInEndIP.clearFocus();
                // The button stays disabled until mHandler handles one of the messages that end a
                // search.
                mBtnSearch.setEnabled(false);
                cleanSearch();
                mLayoutButton.setVisibility(View.GONE);
                showProgressDialog();
                mStartIP = mInStartIP.getText().toString().trim();
                mEndIP = mInEndIP.getText().toString().trim();
                if(mStartIP.isEmpty() && mEndIP.isEmpty()) {
                    String ipAddress = wifiIpAddress(mContext);
                    // If no Wi-Fi address can be read, it is reported as a network error. That
                    // case also closes the progress dialog just shown.
                    if (ipAddress == null) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(NETWORK_ERROR);
                        }
                        return;
                    } else {

                        mStartIP = ipAddress.substring(0, ipAddress.lastIndexOf(".")+1).concat("1");
                        mEndIP = ipAddress.substring(0, ipAddress.lastIndexOf(".")+1).concat("254");
                        mInStartIP.setText(mStartIP);
                        mInEndIP.setText(mEndIP);
                    }
                }

                findIPMIDevice();
            }else{
        	  if (mHandler != null) {
                  mHandler.sendEmptyMessage(NETWORK_ERROR);
               }
            }

        }
    };

    /**
     * Checks every row the adapter counts, redraws the list, then adds the submenu through
     * isChecked.
     */
    private OnClickListener selAllListener = new OnClickListener() {

        public void onClick(View v) {
            if (mIpAdapter != null) {
            int count = mIpAdapter.getCount();
            for(int i=0; i< count; i++) {
                    mIpAdapter.setChecked(i, true);
                }
            mIpAdapter.notifyDataSetChanged();
            isChecked();
            }
        }
    };

    /**
     * Inverse of selAllListener. With no row left checked, isChecked removes the submenu.
     */
    private OnClickListener unSelAllListener = new OnClickListener() {

        public void onClick(View v) {
            if (mIpAdapter != null) {
            int count = mIpAdapter.getCount();
            for(int i=0; i< count; i++) {
                    mIpAdapter.setChecked(i, false);
                }
            mIpAdapter.notifyDataSetChanged();
            isChecked();
            }

        }
    };

    private OnFocusChangeListener ipFocusChangeListener = new OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                mStartIP = mInStartIP.getText().toString().trim();
                mEndIP = mInEndIP.getText().toString().trim();
                if(!mStartIP.isEmpty() && SuperBladeTool.validateIP(mStartIP)){
                    if(mEndIP.isEmpty()) {
                        String endip[] = mStartIP.split("\\.");
                        mEndIP = mStartIP.substring(0, mStartIP.lastIndexOf(".")+1).concat("254");
                        mInEndIP.setText(mEndIP);
                    }
                }else if(!mEndIP.isEmpty() && SuperBladeTool.validateIP(mEndIP) && mStartIP.isEmpty()){
                    String endip[] = mEndIP.split("\\.");
                    mStartIP = mEndIP.substring(0, mEndIP.lastIndexOf(".")+1).concat("1");
                    mInStartIP.setText(mStartIP);
                }

            }
        }
    };

    /**
     * Reloads all groups from XML into a new manager. The manager is filled completely before it
     * is assigned to mIpmiGroupManager.
     */
    private final Runnable runLoadGroup = new Runnable() {

        public void run() {
            try {
                IPMILog.LogD(PREFIX, "[runLoadGroup]");
                IPMITypeGroupManager groupManager = new IPMITypeGroupManager();

                if(mIpmiXmlFacade != null) {
                    mIpmiXmlFacade = null;
                }
                // A new facade is created on every load, replacing the one created in onCreate.
                mIpmiXmlFacade = new IPMIXmlFacade(mContext);
                ArrayList<IPMITypeGroup> ipmiGroups = mIpmiXmlFacade.loadGroupsXml();

                groupManager.addAllGroup(ipmiGroups);
                mIpmiGroupManager = groupManager;
                Handler handler = mHandler;
                if(handler != null) {
                    handler.sendEmptyMessage(REFRESH_GROUP);
                    // REFRESH_SEARCH is sent at most once per showing, because the flag is cleared
                    // right after.
                    if(bRefreshSearch) {
                        handler.sendEmptyMessage(REFRESH_SEARCH);
                    }
                    bRefreshSearch = false;
                }
            }catch (Exception e) {
                e.printStackTrace();
                // A failure still sends REFRESH_GROUP so the loading dialog closes. The previous
                // group manager stays in place.
                Handler handler = mHandler;
                if(handler != null) {
                    handler.sendEmptyMessage(REFRESH_GROUP);
                }
            }
        }
    };

    /**
     * True when any Wi-Fi or mobile network reports itself connected. Other network types are not
     * counted.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni.isConnected()) {
                haveConnectedWifi = true;
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected()) {
                haveConnectedMobile = true;
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Search dialog: the back key can cancel it, but a touch outside cannot. The handler cases
     * that end a search close it.
     */
    private void showProgressDialog() {
        mPrgDialog = new ProgressDialog(mContext);
        mPrgDialog.setCanceledOnTouchOutside(false);
        mPrgDialog.setTitle(mContext.getResources().getText(R.string.common_search_ipmi_device));
        mPrgDialog.setMessage(mContext.getResources().getText(R.string.common_searching));
        mPrgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPrgDialog.show();
    }

    /**
     * Loading dialog shown while runLoadGroup runs. REFRESH_GROUP closes it.
     */
    private void showProgressLoadingDialog() {
        mPrgLoadingDialog = new ProgressDialog(mContext);
        mPrgLoadingDialog.setCanceledOnTouchOutside(false);
        mPrgLoadingDialog.setMessage(mContext.getResources().getText(R.string.common_loading));
        mPrgLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPrgLoadingDialog.show();
    }

    /**
     * Does nothing when no search dialog is showing, so it can be called from every result case.
     */
    private void dismissProgressDialog() {
        if (mPrgDialog != null && mPrgDialog.isShowing()) {
            mPrgDialog.dismiss();
            mPrgDialog = null;
        }
    }

    private void dismissProgressLoadingDialog() {
        if (mPrgLoadingDialog != null && mPrgLoadingDialog.isShowing()) {
            mPrgLoadingDialog.dismiss();
            mPrgLoadingDialog = null;
        }
    }

    /**
     * setCancelable(false) also blocks the back key, so only RESTORE_BACK or view teardown closes
     * this dialog.
     */
    private void showMoveProgressDialog(String title, String Message) {
        mMovePrgDialog = new ProgressDialog(mContext);
        mMovePrgDialog.setCancelable(false);
        mMovePrgDialog.setTitle(title);
        mMovePrgDialog.setMessage(Message);
        mMovePrgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mMovePrgDialog.show();
    }

    /**
     * Also redraws the list so that the added-to-group markers set in copyBMCtoGroup appear.
     */
    private void dismissMoveProgressDialog() {
        if (mMovePrgDialog != null && mMovePrgDialog.isShowing()) {
            mMovePrgDialog.dismiss();
            mMovePrgDialog = null;
        }
        if(mIpAdapter != null) {
            mIpAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the UI thread: clears the timestamp and any old rows, then queues runGetAllIP. An
     * exception here, for example from a null mThreadHandler, is logged and the search dialog is
     * closed.
     */
    private void findIPMIDevice() {
        
        IPMILog.LogD(PREFIX, "Finding IPMI device ...");
        try {
            mTimeStamp.setText("");
            if (mIpAdapter != null && (mIpAdapter.getCount() > 0)) {
                mIpAdapter.emptyList();
            }
            
            mThreadHandler.post(runGetAllIP);  
        } catch (Exception e) {
            IPMILog.LogE(PREFIX, e.toString());
            dismissProgressDialog();
        }
    }

    /**
     * Asks for a group name. OK with a non-empty name creates the group and saves it through
     * addGroupXml. Only if that save succeeds is the group added to the in-memory manager, the
     * submenu rebuilt and the checked rows copied into it. An empty name closes the dialog without
     * any change.
     */
    private void addGroupDialog() {
        LinearLayout groupLayout = (LinearLayout) ((Activity) mContext).getLayoutInflater().
                inflate(R.layout.common_add_group, null);

        mAddGroupDialog = new AlertDialog.Builder(mContext)
                .setView(groupLayout)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            
                            public void onClick(DialogInterface dialog, int which) {
                                TextView GroupName = (TextView) groupLayout.findViewById(R.id.txtGroupName);
                                if(GroupName.getText().length() != 0) {
                                    String groupName = GroupName.getText().toString();
                                    IPMITypeGroup group = new IPMITypeGroup();
                                    group.createGroup(groupName);

                                    if (mIpmiXmlFacade.addGroupXml(mContext, group)) {
                                        mIpmiGroupManager.addGroup(group);
                                        mMenu.removeItem(MENU_GROUP_INDEX);
                                       isChecked();
                                        copyBMCtoGroup(group);
                                    }
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    private void cleanSearch() {
        if (mIpAdapter != null && (mIpAdapter.getCount() > 0)) {
            mIpAdapter.emptyList();
        }

        if(mDevices != null) {
            mDevices.clear();
            mDevices = null;
        }

        // setQuery with submit false clears the filter text without submitting it, and collapsing
        // closes the box.
        if(mSearchBMC != null) {
            mSearchBMC.setQuery("", false);
            mSearchBMC.onActionViewCollapsed();
        }
        ipList.setVisibility(View.GONE);
        mLayoutButton.setVisibility(View.GONE);
        mLayoutTimeStamp.setVisibility(View.GONE);

        if (mMenu != null) {
            mMenu.removeItem(MENU_GROUP_INDEX);
        }
    }

    /**
     * Marks each checked row as a member of group, adds it to the group in memory and collects it
     * in mSelBMCs. The XML write then happens on the search thread in runAddBMC. Nothing is posted
     * when no row is checked.
     */
    private void copyBMCtoGroup(IPMITypeGroup group) {

        mSelBMCs = new ArrayList<IPMITypeBmcUnit>();
        IPMITypeGroup group_temp = new IPMITypeGroup();
        mSelGroup = group;

        for (int i = 0; i < mIpAdapter.getCount(); i++) {
            if (mIpAdapter.getChecked(i)) {

                ArrayList<String> addedGroup = isExistInGroup(mIpAdapter.getItem(i).getIP());

                // For example, a row already in group A that is copied to B ends with [A, B].
                // Copied to A again, it stays [A], because the loop stops at the match and leaves
                // j below the size.
                if(addedGroup == null) {
                    addedGroup = new ArrayList<String>();
                    addedGroup.add(mSelGroup.getName());
                }else {
                    int j = 0;
                    for(; j < addedGroup.size(); j ++) {
                        if(addedGroup.get(j).equals(mSelGroup.getName())) {
                            break;
                        }
                    }
                    if(j == addedGroup.size()) {
                        addedGroup.add(mSelGroup.getName());
                    }
                }

                group.addBMCUnit(mIpAdapter.getItem(i));
                mSelBMCs.add(mIpAdapter.getItem(i));
                mIpAdapter.getItem(i).isAdded = true;
                mIpAdapter.getItem(i).setAddedGroup(addedGroup);
            }
        }
        // mSelBMCs was just assigned, so this check only stops on an empty selection.
        if(mSelBMCs == null || mSelBMCs.isEmpty()){
            return;
        }

        showMoveProgressDialog(mContext.getText(R.string.add_ip_to_group) +" "+ mSelGroup.getName(),
                this.mContext.getString(R.string.common_adding));

        mThreadHandler.post(runAddBMC);
    }

    /**
     * Writes the pending selection to the group XML, then clears mSelBMCs so a later run has
     * nothing left over to write.
     */
    private final Runnable runAddBMC = new Runnable() {

        public void run() {
            try {
                if(mSelBMCs != null && (!mSelBMCs.isEmpty())) {
                    IPMILog.LogD(PREFIX, "add BMC to group : " + mSelGroup.getName());
                    mIpmiXmlFacade.addBMCsToGroupXml(mContext, mSelBMCs, mSelGroup);
                }
                mSelBMCs = null;

                Handler handler = mHandler;
                if(handler != null) {
                    handler.sendEmptyMessage(RESTORE_BACK);
                }

            }catch (Exception e) {
                e.printStackTrace();
                Handler handler = mHandler;
                if(handler != null) {
                    handler.sendEmptyMessage(RESTORE_BACK);
                }
            }
        }
    };

    /**
     * Fetches the status of every found unit, one after another, on the search thread. Each
     * IPMIStatusPrompt receives this fragment through mClass.
     */
    private final Runnable runStatusPrompt = new Runnable() {

        public void run() {
            if(mIpmiBmcUnits != null) {
                for(IPMITypeBmcUnit ipmiBmcUnit : mIpmiBmcUnits){
                    IPMIStatusPrompt statusPrompt = new IPMIStatusPrompt(mContext,
                            null, ipmiBmcUnit, mClass);
                    statusPrompt.getStatusPrompt();
                }
            }

        }
    };

    /**
     * Recomputes the membership of every listed row against mIpmiGroupManager. Rows that no group
     * lists lose their marker and their name list, so groups deleted elsewhere are reflected.
     */
    private void refreshSearchView() {
        ArrayList<String> addedGroup = null;
        for (int i = 0; i < mIpAdapter.getCount(); i++) {
             addedGroup = isExistInGroup(mIpAdapter.getItem(i).getIP());
            if(addedGroup != null && !addedGroup.isEmpty()) {
                mIpAdapter.getItem(i).setAddedGroup(addedGroup);
                mIpAdapter.getItem(i).isAdded = true;
            }else {
                mIpAdapter.getItem(i).setAddedGroup(null);
                mIpAdapter.getItem(i).isAdded = false;
            }
        }
        mIpAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the names of the groups that hold a unit with this exact IP, or null when none does
     * or groups are not loaded yet. There is one entry per group, because the inner loop stops at
     * the first match, and the result is never an empty list.
     */
    private ArrayList<String> isExistInGroup(String ip) {
        ArrayList<String> s = new ArrayList<String>();
        boolean isExist = false;

        if (mIpmiGroupManager != null) {
            for (IPMITypeGroup group : mIpmiGroupManager.getGroupList()) {
                for (IPMITypeBmcUnit bmcUnit : group.getAllBMCUnit()) {
                    // compareTo returning 0 means an exact string match, so the same address
                    // written differently does not match.
                    if (bmcUnit.getIP().compareTo(ip) == 0) {
                        s.add(group.getName());
                        isExist = true;
                        break;
                    }
                }
            }
            if (isExist) {
                return s;
            }

        }
        return null;
    }

    /**
     * Reads the Wi-Fi interface address as dotted text. Bytes are reversed on little-endian
     * devices, and BigInteger.toByteArray then yields the big-endian array passed to getByAddress.
     * getByAddress throws when that array is not 4 or 16 bytes long. The method then returns null,
     * which searchListener reports as a network error.
     */
    private String wifiIpAddress(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

        // Convert little-endian to big-endian if needed
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }

        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

        String ipAddressString = null;
        try {
            InetAddress address = InetAddress.getByAddress(ipByteArray);
            ipAddressString = address.getHostAddress();
        } catch (UnknownHostException ex) {
            IPMILog.LogD(PREFIX, "Unable to get host address.");
            ipAddressString = null;
        }
        return ipAddressString;
    }

    /**
     * Resolves a typed hostname on the search thread and, through HOSTNAME_TO_IP, puts the result
     * into the start field.
     */
    private void showHostnameDialog() {
        final EditText edittext = new EditText(mContext);
        new AlertDialog.Builder(mContext).setTitle(R.string.hostname_search).setView(edittext)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            
                            public void onClick(DialogInterface dialog, int which) {
                            	dialog.dismiss();
                                if (mThreadHandler != null) {
                                	mThreadHandler.post(new Runnable() {
                                		
                                        public void run() {
                                            IPMILog.LogD(PREFIX, "[runHostnameToIP]");
                                            try{

                                            if (edittext.getText() != null) {
                                                 InetAddress[] allip = IPMIDnsJava.getAllByName(edittext.getText().toString());
                                                 // An IPv4 result is preferred. The IPv6 address is
                                                 // used only when no IPv4 one came back, and nothing
                                                 // is sent when neither exists.
                                                 Inet4Address ipv4 = IPMIDnsJava.getIPv4Addresses(allip);
                                                 Inet6Address ipv6 = IPMIDnsJava.getIPv6Addresses(allip);
                                            	String ipv4_ad = "";
                                            	String ipv6_ad = "";

                                                 if (ipv4 != null) {
                                                    ipv4_ad = ipv4.getHostAddress();
                                                 } else if(ipv6 != null){
                                                    ipv6_ad = ipv6.getHostAddress();
                                                 }
                                                if(ipv4_ad != null && (!ipv4_ad.isEmpty())) {
                                                    Handler handler = mHandler;
                                                    if (handler != null) {
                                                        Message msg = handler.obtainMessage(HOSTNAME_TO_IP ,ipv4_ad);
                                                        handler.sendMessage(msg);
                                                    }
                                                }else if(ipv6_ad != null && (!ipv6_ad.isEmpty())) {
                                                    Handler handler = mHandler;
                                                    if (handler != null) {
                                                        Message msg = handler.obtainMessage(HOSTNAME_TO_IP ,ipv6_ad);
                                                        handler.sendMessage(msg);
                                                    }
                                                }
                                            }
                                            }catch(Exception e){
                                            	// A lookup failure is shown as an unknown-hostname
                                            	// toast instead of an error dialog.
                                            	e.printStackTrace();
                                        		Toast.makeText(mContext, R.string.unknown_hostname, Toast.LENGTH_SHORT).show();
                                            }                                                                          
                                    }
                                });
                                }                                                                               
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
        }).show();

    }

    /**
     * Returns the saved addresses for the start (1) or end (2) field. Each address is a key in its
     * own preferences file, so the key set is the suggestion list. Any other selector, or an empty
     * file, gives null.
     */
    private String[] getIPMemoryKey(int startOrEnd) {
        String keyString = "";
        if (startOrEnd == 1) {
            keyString = "StartIpPref";
        } else if (startOrEnd == 2) {
            keyString = "EndIpPref";
        } else {
            return null;
        }
        // The file name, not a key inside it, separates start history from end history.
        SharedPreferences preferences = mContext.getSharedPreferences(keyString, 0);

        Map<String, ?> map = preferences.getAll();

        if (map == null || map.isEmpty()) {
            return null;
        } else {
            Set<String> keypairs = map
                    .keySet();
            return keypairs.toArray(new String[keypairs.size()]);
        }
    }

    /**
     * Leaves the field's current adapter untouched when no history exists.
     */
    private void updateIPAutoCompleteText(int startOrEnd) {
        String[] SpinnerItems = getIPMemoryKey(startOrEnd);
        if (SpinnerItems != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                    android.R.layout.simple_dropdown_item_1line, SpinnerItems);
            if (startOrEnd == 1) {
                mInStartIP.setAdapter(adapter);
            } else if (startOrEnd == 2) {
                mInEndIP.setAdapter(adapter);
            }
        }
    }

    /**
     * Adds one address to the history file chosen by startOrEnd. It is keyed by its lower-case
     * form, so repeating a search does not add a duplicate suggestion. The drop-down is refreshed
     * only when the synchronous commit succeeds. Values shorter than two characters, including the
     * empty ones of an unset range, are skipped.
     */
    private void commitIPMemoryData(int startOrEnd, String ip) {
        if (ip == null || (ip.length() < 2)) {
            return;
        }
        String keyString = "";
        if (startOrEnd == 1) {
            keyString = "StartIpPref";
        } else if (startOrEnd == 2) {
            keyString = "EndIpPref";
        } else {
            return;
        }
        String key = ip.toLowerCase();
        SharedPreferences.Editor editor = mContext.getSharedPreferences(keyString, 0).edit();
        editor.putString(key, ip);
        if (editor.commit()) {
            updateIPAutoCompleteText(startOrEnd);
        }    
    }
}
