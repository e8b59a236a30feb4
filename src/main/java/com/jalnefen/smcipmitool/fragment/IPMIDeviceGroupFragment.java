/*
 * Shows one named group of BMC addresses as a checkable, filterable list and lets the user add,
 * delete, copy, move, reorder, sort and power-control its entries, saving every change through
 * IPMIXmlFacade. UI events run on the main thread and post Runnables to a private HandlerThread.
 * That thread does the XML, DNS and status work and reports back by sending codes to mHandler,
 * which updates the adapter, menu, timestamp and progress dialog. The two threads share
 * mIPMIGroup, mSelBMCs, mSelGroup and mPower; the UI side fills these before it posts the Runnable
 * that reads them. Loading starts in onActivityCreated, so onCreate (facade) and onCreateView
 * (views, worker thread) must already have run. Status results come back through
 * updateStatusPrompt and power progress through the Observer update method.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnefen.smcipmitool.IPMISetGroupPrefActivity;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMIIpAdapter;
import com.jalnefen.smcipmitool.task.IPMIMessageCenter;
import com.jalnefen.smcipmitool.task.IPMIPowerTask;
import com.jalnefen.smcipmitool.task.IPMITaskManager;
import com.jalnefen.smcipmitool.type.IPMITypeBmcUnit;
import com.jalnefen.smcipmitool.type.IPMITypeEnum;
import com.jalnefen.smcipmitool.type.IPMITypeGroup;
import com.jalnefen.smcipmitool.type.IPMITypeGroupManager;
import com.jalnefen.smcipmitool.type.IPMITypeStatusPrompt;
import com.jalnefen.smcipmitool.util.IPMICommonFunction;
import com.jalnefen.smcipmitool.util.IPMIConnectionManager;
import com.jalnefen.smcipmitool.util.IPMIDnsJava;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.jalnefen.smcipmitool.util.IPMIStatusPrompt;
import com.jalnefen.smcipmitool.util.IPMITouchInterceptor;
import com.jalnefen.smcipmitool.util.IPMIXmlFacade;
import com.velvera.ipmi.text.SuperBladeTool;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPMIDeviceGroupFragment extends IPMISearchFragment implements Observer
{
	/**
	 * Codes 0 to 8 are the what values handled by mHandler. Each worker Runnable ends by sending
	 * one of them, so that only the main thread touches views.
	 */
	private final static int LOAD_FINISH = 0;
	private final static int UPDATE_PROMPT = 1;
	private final static int FOCUS_ITEM = 2;
	private final static int ENABLE_REFRESH_BUTTON = 3;
	private final static int RESTORE_BACK = 4;
	private final static int UPDATE_BMC = 5;
	private final static int POWER_RESULT = 6;
	private final static int START_POWER_FUNC = 7;
	private final static int REFRESH_STATUS = 8;
	private final static int HOSTNAME = 5;
	/**
	 * HOSTNAME_TO_IP has the same value, 8, as REFRESH_STATUS, so the resolved-hostname message
	 * sent from showHostnameDialog is handled by the REFRESH_STATUS case of mHandler.
	 */
	private final static int HOSTNAME_TO_IP = 8;
	/**
	 * Bundle key for the two-element array {resolved address, hostname} carried by the
	 * resolved-hostname message.
	 */
	private final static String HOST_NAME = "hostname";
	/**
	 * These values are positions passed to mMenu.getItem, not item ids, so they must follow the
	 * item order of the options menu. REFRESH_STATUS (8) and SORT (4) are also used as menu
	 * positions.
	 */
	private final static int DEL_IP = 0;
	private final static int COPY_IP = 1;
	private final static int MOVE_IP = 2;
	private final static int PW_CONTROL = 6;
	private final static int SORT = 4;
	private final static int SORT_MANUALLY = 3;
	/**
	 * Sort keys chosen in showSortDialog. SortBMC handles the IP and alias keys; SortValue handles
	 * the rest using status values held by the adapter.
	 */
	private final static int SORT_BY_IP = 0;
	private final static int SORT_BY_ALIAS = 1;
	private final static int SORT_BY_ACPI = 2;
	private final static int SORT_BY_WATTS = 3;
	private final static int SORT_BY_MB = 4;
	private final static int SORT_BY_TYPE = 5;
	private final static int SORT_BY_VER = 6;
	/**
	 * mSortKey and mbDesc are set by the sort dialog before customizeSort runs, and both
	 * comparators read them during Collections.sort.
	 */
	private int mSortKey;
	private boolean mbDesc;
	/**
	 * groups list is loaded from the file
	 */
	private IPMITypeGroupManager mIpmiGroupManager;
	/**
	 * Group currently shown. Worker Runnables replace it with a fresh load after each XML change,
	 * and the main thread reads it when it rebuilds the adapter.
	 */
	private IPMITypeGroup mIPMIGroup;
	private IPMITouchInterceptor ipList;
	private Context mContext;
    private LinearLayout mLayoutButton;
	private Button mBtnSel, mBtnUnSel, mBtnSortDone;
	private ImageButton mBtnAdd;
	private SearchView mSearchBMC;
	private IPMIIpAdapter mIpAdapter;
    private EditText mInAddIP;
    private TextView mTimeStamp, mFilterResult;
	private IPMIXmlFacade mIpmiXmlFacade;
    private HandlerThread mThread;
    private Handler mThreadHandler;
	private ProgressDialog mPrgDialog;
	private String mGroupName, mPowerFuncName;
	/**
	 * Snapshot of the checked units, taken by a dialog or submenu just before it posts a delete,
	 * copy, move or power Runnable. It is set to null once that operation, or its result dialog,
	 * is finished.
	 */
	private ArrayList<IPMITypeBmcUnit> mSelBMCs;
	/**
	 * Target group for copy and move, set together with mSelBMCs in the submenu click handlers.
	 */
	private IPMITypeGroup mSelGroup;
	/**
	 * Power command picked in showPowerDialog. If it is null, confirmCommand's OK button starts
	 * nothing.
	 */
	private IPMITypeEnum.POWER mPower;
    private Menu mMenu;
    private ArrayAdapter<String> powerAdapter;
    /**
     * The fragment itself, kept so anonymous Runnables and listeners can hand it to
     * IPMIStatusPrompt and IPMIMessageCenter.
     */
    private IPMIDeviceGroupFragment mClass;
    /**
     * Number of units whose status reports a firmware type other than "Unknown". It is recomputed
     * by getTimeStamp each time.
     */
    private int mAliveBMC;
    // prevent fast double click create multiple dialog
    private long mLastClickTime = 0;
    /**
     * Set in onPause and cleared in onDestroyView, so onResume refreshes only when returning from
     * a pause and not on the first resume after creation.
     */
    private boolean mbRefresh;

    private final String PREFIX = "[IPMIDeviceGroupFragment]";
    
    /**
     * Runs on the looper of the thread that constructs the fragment. Every view change the worker
     * thread needs is requested through these codes.
     */
    final private Handler mHandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
    		switch (msg.what)
    		{
    			case LOAD_FINISH:
    				// load xml file Finish
    				if(mIPMIGroup != null)
    				{   				
    					int iSize = mIPMIGroup.getAllBMCUnit().size();
    					if(mIpAdapter != null)
    					{
	    					// empty list before update
	    					mIpAdapter.emptyList();
	    					for (int i=0; i<iSize; i++) 
	    						mIpAdapter.addItem(mIPMIGroup.getBMCUnit(i));
	    					mIpAdapter.setOriginalList(mIPMIGroup.getAllBMCUnit());
	    					if(mSearchBMC.getQuery() != null && mSearchBMC.getQuery().length() > 0)
	    						mIpAdapter.getFilter().filter(mSearchBMC.getQuery());
	    					mIpAdapter.notifyDataSetChanged();
    					}
                        ipList.setVisibility(View.VISIBLE);
                        // Sort stays disabled until ENABLE_REFRESH_BUTTON arrives, which happens
                        // after status queries report back.
                        if(mMenu != null)
                        	mMenu.getItem(SORT).setEnabled(false);
                        // For a non-empty group the timestamp is written later, when a status
                        // prompt triggers ENABLE_REFRESH_BUTTON. An empty group gets no status
                        // queries, so it is stamped here.
                        if(iSize > 0)
                        	mLayoutButton.setVisibility(View.VISIBLE);
                        else
                        {
                        	// update timestamp for empty group
                        	getTimeStamp();
                        	mLayoutButton.setVisibility(View.GONE);
                        }
    					// Menu enablement and the copy/move target lists are recomputed to match
    					// the new list and the group manager.
    					isChecked();
    					createSubMenu();
    				}
    					
    				dismissProgressDialog();
    				break;
    			// A status result was already stored in the adapter by updateStatusPrompt; this
    			// only redraws the rows.
    			case UPDATE_PROMPT:
    				if(mIpAdapter != null)
    					mIpAdapter.notifyDataSetChanged();
    				break;
    			// Scrolls to the last row, which is where a newly added BMC appears after the
    			// reload.
    			case FOCUS_ITEM:		
    				if(ipList != null)
    				{
    					ipList.setSelectionAfterHeaderView();
    					ipList.setSelected(true);
    					ipList.setSelection(ipList.getCount()-1);
    				}
    				break;
    			// Sent when a status query reports a finished refresh, and after a delete or move.
    			// getTimeStamp also rebuilds the list and counts live BMCs.
    			case ENABLE_REFRESH_BUTTON:
    				if(mMenu != null)
    				{
    					mMenu.getItem(REFRESH_STATUS).setEnabled(true);
                        if(mIpAdapter != null && mIpAdapter.getCount() > 0)
                            mMenu.getItem(SORT).setEnabled(true);
    				}
    				getTimeStamp();
    				break;
    			// RESTORE_BACK and UPDATE_BMC both mark the end of a worker operation; they only
    			// close the spinner shown when it started.
    			case RESTORE_BACK:
    				dismissProgressDialog();
    				break;
    			case UPDATE_BMC:
    				dismissProgressDialog();
    				break;
    			// Power tasks finished: close the horizontal progress bar and list the result for
    			// each IP.
    			case PW_CONTROL:
    				dismissProgressDialog();
    				showPowerResult();
    				break;
    			// Connection setup is done, so the "set up connection" text is replaced by the
    			// chosen command name.
    			case START_POWER_FUNC:
    				if(mPrgDialog != null)
    					mPrgDialog.setMessage(mPowerFuncName);
    				break;
    			case REFRESH_STATUS:
    				if(msg.getData() != null)
    				{
						// Index 0 holds the resolved address and index 1 the hostname the user
						// typed, as packed by showHostnameDialog.
						String ip = msg.getData().getStringArray(HOST_NAME)[0];
						String name = msg.getData().getStringArray(HOST_NAME)[1];
						// prevent duplicate IP
						if(mIpAdapter != null)
						{
							// The address is rejected if any current list item has exactly the
							// same IP string.
							for (int i=0; i<mIpAdapter.getCount(); i++)
							{
								String bmcIp = mIpAdapter.getItem(i).getIP();
								if(ip.equals(bmcIp))
								{
								    new AlertDialog.Builder(mContext).setMessage(mContext.getText(R.string.common_duplicate_ip) + ip)
									.setPositiveButton(android.R.string.ok, null).show();
									return;
								}
							}
						}
						// Closed by LOAD_FINISH after createRunAddHostname reloads the group, or
						// by RESTORE_BACK if it fails.
						showProgressDialog(ProgressDialog.STYLE_SPINNER, mContext.getResources().getString(R.string.common_add_hostname), mContext.getResources().getString(R.string.common_refresh));
						if(mThreadHandler != null)
							mThreadHandler.post(createRunAddHostname(new String[]{ip, name}));
    		    	}   
    				break;
    			default:
    				dismissProgressDialog();
    				break;
    		}
    		super.handleMessage(msg);
    	}
    };

    
    @Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// Only the first Activity attached is kept as the context used throughout the fragment.
		if(mContext == null)
			mContext = activity;
		mClass = this;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and mMenu stays null, so the
        // menu-position lookups have nothing to act on.
        setHasOptionsMenu(true);
        mIpmiXmlFacade = new IPMIXmlFacade(mContext);
        mIpmiGroupManager = new IPMITypeGroupManager();
        // The order of these labels must match cases 0 to 4 in showPowerDialog, because the dialog
        // reports the tapped position.
        String[] powerFunc = new String[] {
        		mContext.getString(R.string.common_reset),
        		mContext.getString(R.string.common_power_up),
        		mContext.getString(R.string.common_power_down),
        		mContext.getString(R.string.common_graceful_shutdown),
        		mContext.getString(R.string.common_power_cycle)
        };
        powerAdapter = new ArrayAdapter<String>(mContext, R.layout.common_list_item_1, R.id.text1, powerFunc);
        mbRefresh = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

    	// load layout
        View root = inflater.inflate(R.layout.common_search_devices_list, container, false);
        // The action bar title is used as the group name. It is the key for loadGroupXml and for
        // matching groups in runLoadGroup and createSubMenu.
        mGroupName = ((Activity)mContext).getActionBar().getTitle().toString();
        
        // apply IP list
     	ipList = (IPMITouchInterceptor)root.findViewById(R.id.list);
     	// The list stays hidden until the first LOAD_FINISH has filled the adapter.
     	ipList.setVisibility(View.GONE);
        mIpAdapter = new IPMIIpAdapter(mContext, this);
        // Dragging is off until the user picks manual sort from the menu.
        setDropListener(false);
		ipList.setAdapter(mIpAdapter);
		ipList.setFocusable(true);
		ipList.setItemsCanFocus(true);

 		mBtnSel = (Button)root.findViewById(R.id.btnSelAll);
        mBtnUnSel = (Button)root.findViewById(R.id.btnUnSelAll);
        mBtnAdd = (ImageButton)root.findViewById(R.id.btnAdd);
        mBtnSortDone = (Button)root.findViewById(R.id.btnDone);
        ImageButton btnSearch = (ImageButton)root.findViewById(R.id.btnSearch);
        mInAddIP = (EditText)root.findViewById(R.id.txtStartIP);
        mSearchBMC = (SearchView)root.findViewById(R.id.searchBMC);
        mTimeStamp = (TextView)root.findViewById(R.id.txtTimeStamp);
        mTimeStamp.setText(null);
        mTimeStamp.setText(R.string.common_loading);
        mFilterResult = (TextView)root.findViewById(R.id.txtResult);
        mLayoutButton = (LinearLayout)root.findViewById(R.id.layout_Button);
        mLayoutButton.setVisibility(View.GONE);
        
        btnSearch.setVisibility(View.GONE);
        mInAddIP.setHint(R.string.device_ip_hint);
        mBtnAdd.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
			{
        		// prevent fast double click create multiple dialog
        		if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000)
        			return;
        		mLastClickTime = SystemClock.elapsedRealtime();
				String ip = mInAddIP.getText().toString().trim();
				// check ip format
				if(!SuperBladeTool.validateIP(ip) && !SuperBladeTool.validateIPv6(ip))
				{
				    new AlertDialog.Builder(mContext).setMessage(mContext.getText(R.string.common_ip_format_error))
					.setPositiveButton(android.R.string.ok, null).show();
					return;
				}
				// prevent duplicate IP
				if(mIpAdapter != null)
				{
					for (int i=0; i<mIpAdapter.getCount(); i++)
					{
						String bmcIp = mIpAdapter.getItem(i).getIP();
						if(ip.equals(bmcIp))
						{
						    new AlertDialog.Builder(mContext).setMessage(mContext.getText(R.string.common_duplicate_ip) + ip)
							.setPositiveButton(android.R.string.ok, null).show();
							return;
						}
					}
				}
        		// runAddBMC reads mInAddIP again itself when it runs. Refresh and sort stay
        		// disabled, and the timestamp shows the loading text, until status results
        		// re-enable them.
        		if(mThreadHandler != null)
        		{
        			mThreadHandler.post(runAddBMC);
	        		mMenu.getItem(REFRESH_STATUS).setEnabled(false);
	        		mMenu.getItem(SORT).setEnabled(false);
	        		mTimeStamp.setText(null);
	        		mTimeStamp.setText(R.string.common_loading);
        		}
			}
        });
 		
		mBtnSortDone.setOnClickListener(clickSortDone);
	
		root.setFocusableInTouchMode(true);
        root.requestFocus();
        
        mBtnSel.setOnClickListener(selAllListener);
        mBtnUnSel.setOnClickListener(unSelAllListener);


        mSearchBMC.setOnQueryTextListener(new SearchView.OnQueryTextListener() 
        {
			public boolean onQueryTextChange(String newText) 
			{
				// Each keystroke re-filters the adapter. Returning false on submit leaves the
				// SearchView's default handling in place.
				if(mIpAdapter != null)
					mIpAdapter.getFilter().filter(newText);
				return false;
            }

            
			public boolean onQueryTextSubmit(String query) 
			{ 
				return false; 
			}
        });
        
        mSearchBMC.setOnCloseListener(new SearchView.OnCloseListener()
        {
        	public boolean onClose() 
        	{
        		// Closing the search swaps the filter count back for the timestamp and tells the
        		// adapter to drop its filter.
        		mFilterResult.setVisibility(View.GONE);
        		mTimeStamp.setVisibility(View.VISIBLE);
        		mIpAdapter.closeFilter();
        		return false;
        	}
       });
        

        // worker thread for group loading and BMC operations
        if (mThread != null)
            mThread.quit();
        // All worker Runnables run one after another on this single looper, so loads, adds,
        // deletes and saves never overlap each other.
        mThread = new HandlerThread("DeviceGroup");
        mThread.start();      
        mThreadHandler = new Handler(mThread.getLooper());
		return root;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
        // load all group when activity created
        showProgressDialog(ProgressDialog.STYLE_SPINNER, mContext.getString(R.string.common_search_ipmi_device), mContext.getString(R.string.common_searching));
        try {
            mThreadHandler.post(runLoadGroup);
        } catch (Exception e) {
            IPMILog.LogE(PREFIX, e.toString());
        }
	}

	@Override
	public void onResume() {
		
		super.onResume();
        
        // refresh when resumed after a pause and the group is not empty
        if(mbRefresh && mIPMIGroup != null && !mIPMIGroup.getAllBMCUnit().isEmpty())
        {
        	if(mThreadHandler != null)
        	{
        		mThreadHandler.post(runRefresh);
                mMenu.getItem(REFRESH_STATUS).setEnabled(false);
                mMenu.getItem(SORT).setEnabled(false);
                mTimeStamp.setText(null);
                mTimeStamp.setText(R.string.common_refresh);
        	}
        }
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
        // Marks that the next onResume should reload the group and query status again.
        mbRefresh = true;
	}
	
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Kept for the position-based getItem calls elsewhere. createSubMenu needs it to fill the
		// copy and move targets.
		mMenu = menu;
		createSubMenu();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        if (id == R.id.menu_del_ip)
        {
        	showDeleteDialog();
            return true;
        }
        else if(id == R.id.menu_refresh)
        {
        	// refresh only when the group is not empty
            if(mIPMIGroup != null && !mIPMIGroup.getAllBMCUnit().isEmpty())
            {
            	if(mThreadHandler != null)
            	{
            		mThreadHandler.post(runRefresh);
                    mMenu.getItem(REFRESH_STATUS).setEnabled(false);
                    mMenu.getItem(SORT).setEnabled(false);
                    mTimeStamp.setText(R.string.common_refresh);
            	}
            }
			return true;
        }
        else if (id == R.id.menu_manually_sort)
        { 
            // Manual sort mode: the address input and add button are swapped for the Done button,
            // and drag handles are turned on.
            mMenu.getItem(SORT_MANUALLY).setEnabled(false);
            mInAddIP.setVisibility(View.INVISIBLE);
            mBtnSortDone.setVisibility(View.VISIBLE);
            mBtnAdd.setVisibility(View.GONE);
            setDropListener(true);
            if(ipList != null && ipList.getVisibility() == View.VISIBLE)
				ipList.invalidateViews();
			return true;
        }
        else if(id == R.id.menu_sort)
        {
        	showSortDialog();
        	return true;
        }
        else if(id == R.id.menu_setting)
        {
        	// The group name extra from the current Activity's intent is forwarded to the group
        	// preference screen.
        	Intent it = ((Activity)mContext).getIntent();
        	if(it != null)
        	{
        		String name = it.getStringExtra("IPMIGroup");
            	Intent intent = new Intent(mContext, IPMISetGroupPrefActivity.class);
                intent.putExtra("IPMIGroup", name);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
        	}        	
            return true;
        }
        else if(id == R.id.menu_power_control)
        {        	
        	showPowerDialog();
        	return true;
        }
        else if(id == R.id.menu_add_hostname)
        {        	
        	showHostnameDialog();
        	return true;
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		
		super.onStop();
	}

	@Override
    public void onDestroyView() {

        super.onDestroyView();
		dismissProgressDialog();
        // The search view is detached from the button layout when the view is torn down. Clearing
        // mbRefresh means a recreated view loads through onActivityCreated and not through
        // onResume.
        mLayoutButton.removeView(mSearchBMC);
        mbRefresh = false;
    }

	@Override
    public void onDestroy() {

        super.onDestroy();
        IPMILog.LogD(PREFIX, "onDestroy start");
        // Pending main-thread messages are dropped so that none of them touches views or dialogs
        // after destruction.
        if (mHandler.hasMessages(LOAD_FINISH))
            mHandler.removeMessages(LOAD_FINISH);
        if (mHandler.hasMessages(UPDATE_PROMPT))
            mHandler.removeMessages(UPDATE_PROMPT);
        if (mHandler.hasMessages(FOCUS_ITEM))
            mHandler.removeMessages(FOCUS_ITEM);
        if (mHandler.hasMessages(ENABLE_REFRESH_BUTTON))
            mHandler.removeMessages(ENABLE_REFRESH_BUTTON);
        if (mHandler.hasMessages(RESTORE_BACK))
            mHandler.removeMessages(RESTORE_BACK);
        if (mHandler.hasMessages(UPDATE_BMC))
            mHandler.removeMessages(UPDATE_BMC);
        if (mHandler.hasMessages(PW_CONTROL))
            mHandler.removeMessages(PW_CONTROL);
        if (mHandler.hasMessages(START_POWER_FUNC))
            mHandler.removeMessages(START_POWER_FUNC);
        if (mHandler.hasMessages(REFRESH_STATUS))
            mHandler.removeMessages(REFRESH_STATUS);
        if(mThreadHandler != null)
        {
            // Queued Runnables are removed before the looper quits. Nulling mThreadHandler makes
            // later callbacks skip their posts through their null checks.
            mThreadHandler.removeCallbacks(runAddBMC);
            mThreadHandler.removeCallbacks(runLoadGroup);
            mThreadHandler.removeCallbacks(runDelBMC);
            mThreadHandler.removeCallbacks(checkDragAndSave);
            mThreadHandler.removeCallbacks(runStatusPrompt);
            mThreadHandler.removeCallbacks(runRefresh);
            mThreadHandler.removeCallbacks(runCopyBMC);
            mThreadHandler.removeCallbacks(runPowerCommand);
            mThreadHandler.removeCallbacks(runMoveBMC);
            mThreadHandler = null;
        }
        if (mThread != null) {
            // Interrupting the thread ends a Thread.sleep in runLoadGroup or runPowerCommand
            // early.
            mThread.interrupt();
            mThread.quit();
            mThread = null;
        }
		if(mSelBMCs != null)
		{
			mSelBMCs.clear();
			mSelBMCs = null;
		}
		if(mIpmiXmlFacade != null)
			mIpmiXmlFacade = null;
		if(mIpAdapter != null)
			mIpAdapter = null;
		if(powerAdapter != null)
			powerAdapter = null;
		IPMILog.LogD(PREFIX, "onDestroy finsih");
    }

	private void showProgressDialog(int style, String title, String message){
        
        // Each call creates a new dialog and overwrites mPrgDialog, so dismissProgressDialog
        // closes only the most recently shown one.
        mPrgDialog = new ProgressDialog(mContext);
        // prevent dismissing the dialog by clicking outside of it
        mPrgDialog.setCancelable(false);
        mPrgDialog.setTitle(title);      
        mPrgDialog.setMessage(message);
        mPrgDialog.setProgressStyle(style);
        mPrgDialog.show();
    }
    
	private void dismissProgressDialog(){
        
        // The reference is cleared only when the dialog was showing. A dialog that is not showing
        // stays referenced.
        if(mPrgDialog != null && mPrgDialog.isShowing()){
            mPrgDialog.dismiss();
            mPrgDialog = null;
        }
    }
	
	/**
	 * A determinate bar whose max is the number of selected BMCs. Its progress is advanced by
	 * update as IPMIMessageCenter notifies observers.
	 */
	private void showHorizontalProgressDialog(int style, String title, String message, int max){
        
        mPrgDialog = new ProgressDialog(mContext);
        mPrgDialog.setTitle(title);
        mPrgDialog.setMessage(message);
        mPrgDialog.setProgressStyle(style);
        mPrgDialog.setMax(max);
        mPrgDialog.setIndeterminate(false);
        mPrgDialog.setCancelable(false);
        mPrgDialog.show();
    }
	
	/**
	 * Scans the adapter until it finds the first checked row. Delete, copy, power and move are
	 * enabled only if at least one row is checked.
	 */
	public void isChecked()
	{
		if(mIpAdapter != null)
		{
			boolean isCheck = false;
			for (int i=0; i<mIpAdapter.getCount(); i++)
			{
				isCheck = mIpAdapter.getChecked(i);
				if(isCheck)
					break;
			}
			if(mMenu != null)
			{
				if(isCheck)
				{
					mMenu.getItem(DEL_IP).setEnabled(true);
                    mMenu.getItem(COPY_IP).setEnabled(true);
                    mMenu.getItem(PW_CONTROL).setEnabled(true);
                    mMenu.getItem(MOVE_IP).setEnabled(true);
				}		
				else
				{
					mMenu.getItem(DEL_IP).setEnabled(false);
                    mMenu.getItem(COPY_IP).setEnabled(false);
                    mMenu.getItem(PW_CONTROL).setEnabled(false);
                    mMenu.getItem(MOVE_IP).setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * The hostname is stored as the alias and the DNS flag is set, so every later load or refresh
	 * resolves the alias again and rewrites the IP if it has changed. The group is reloaded from
	 * XML rather than appended to in memory, then LOAD_FINISH and FOCUS_ITEM are sent, and finally
	 * status is queried for the new unit.
	 */
	private Runnable createRunAddHostname(final String[] ip)
	{
		return new Runnable()
		{
			public void run() 
			{
                try
                {					
					IPMITypeBmcUnit unit = new IPMITypeBmcUnit();
					unit.setIP(ip[0].trim());
					unit.setAlias(ip[1].trim());
					unit.setIsDNS(true);
					mIpmiXmlFacade.addBMCToGroupXml(mContext, unit, mIPMIGroup);
                	// load all BMC in this group
                	mIPMIGroup = new IPMITypeGroup();
                	mIPMIGroup = mIpmiXmlFacade.loadGroupXml(mGroupName);
                	mHandler.sendEmptyMessage(LOAD_FINISH);
                    mHandler.sendEmptyMessage(FOCUS_ITEM);
					// query status of the new BMC
		    		IPMIStatusPrompt statusPrompt = new IPMIStatusPrompt(mContext, mIPMIGroup, unit, mClass);
	        		statusPrompt.getStatusPrompt();
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                	mHandler.sendEmptyMessage(RESTORE_BACK);
                }
			}
		};
	}
	
    final private Runnable runLoadGroup = new Runnable()
    {
		public void run() 
		{
			try 
			{
			    IPMILog.LogD(PREFIX, "[runLoadGroup]");
				// load groups
				ArrayList<IPMITypeGroup> list = mIpmiXmlFacade.loadGroupsXml();
				// Fills the group manager that createSubMenu reads to build the copy and move
				// target lists.
				mIpmiGroupManager.addAllGroup(list);
	
				// to find out group match name
				for(IPMITypeGroup group : list)
				{
					// Groups are matched by exact name against the action bar title.
					if(group.getName().equals(mGroupName))
					{
						mIPMIGroup = new IPMITypeGroup();
						mIPMIGroup = group;
						IPMILog.LogD(PREFIX, mIPMIGroup.getName() + " size:" + mIPMIGroup.getAllBMCUnit().size());
						break;
					}
				}

                String ip = "";
                String name = "";
                String port = "";
                Inet4Address inet4 = null;
                Inet6Address inet6 = null;
                // Each DNS-flagged unit has its alias resolved. A unit with an empty alias keeps
                // its stored IP.
                for(IPMITypeBmcUnit unit : mIPMIGroup.getAllBMCUnit())
                {
                	if(unit.getIsDNS())
                	{
                		try
                		{
                    		name = unit.getAlias();
	                		ip = unit.getIP();
	                		port = unit.getPort();
							if(name != null && !name.isEmpty())
							{
			                	InetAddress[] addrs = IPMIDnsJava.getAllByName(name);
			                	inet4 = IPMIDnsJava.getIPv4Addresses(addrs);
			                	inet6 = IPMIDnsJava.getIPv6Addresses(addrs);	
			                	String ipv4 = "";
			                	String ipv6 = "";
			                	if(inet4 != null)
			                		ipv4 = inet4.getHostAddress();
			                	else if(inet6 != null)
			                		ipv6 = inet6.getHostAddress();
			                	if(ipv4 != null && !ipv4.isEmpty())
			                	{
									// update ip, name and port number to XML
									if(ip.compareTo(ipv4) != 0)
									{									
										IPMITypeBmcUnit newUnit = new IPMITypeBmcUnit();
										newUnit.setIP(ipv4);
										newUnit.setAlias(name);
										newUnit.setPort(port);
										newUnit.setIsDNS(true);
										mIpmiXmlFacade.updateBMC(mContext, mIPMIGroup, unit, newUnit);
										unit.setIP(ipv4);
									}								
			                	}
			            		else if(ipv6 != null && !ipv6.isEmpty())
			            		{
									// update ip, name and port number to XML
									if(ip.compareTo(ipv6) != 0)
									{									
										IPMITypeBmcUnit newUnit = new IPMITypeBmcUnit();
										newUnit.setIP(ipv6);
										newUnit.setAlias(name);
										newUnit.setPort(port);
										newUnit.setIsDNS(true);
										mIpmiXmlFacade.updateBMC(mContext, mIPMIGroup, unit, newUnit);
										unit.setIP(ipv6);
									}								
			            		}
							}
                		} 
                		catch (Exception e)
                		{
                			e.printStackTrace();
                		}
                	}
                }
                mHandler.sendEmptyMessage(LOAD_FINISH);
                
                try {
                    // A one-second pause separates the list display from the start of the status
                    // queries.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(mThreadHandler != null)
                	mThreadHandler.post(runStatusPrompt);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(RESTORE_BACK);
			}
		}
	};
	
	private Runnable runAddBMC = new Runnable()
	{
		public void run() 
		{
			try
			{
				IPMITypeBmcUnit unit = new IPMITypeBmcUnit();
				// A single-element list is passed because the facade's add call takes a list; the
				// typed IP is trimmed before it is stored.
				ArrayList<IPMITypeBmcUnit> bmcUnitList = new ArrayList<IPMITypeBmcUnit>();
				bmcUnitList.add(unit);
				unit.setIP(mInAddIP.getText().toString().trim());
				mIpmiXmlFacade.addBMCsToGroupXml(mContext, bmcUnitList, mIPMIGroup);
            	// load all BMC in this group
            	mIPMIGroup = new IPMITypeGroup();
            	mIPMIGroup = mIpmiXmlFacade.loadGroupXml(mGroupName);
            	mHandler.sendEmptyMessage(LOAD_FINISH);
				
                //update mAdpater focus on new added item
                mHandler.sendEmptyMessage(FOCUS_ITEM);
				// query status of the new BMC
	    		IPMIStatusPrompt statusPrompt = new IPMIStatusPrompt(mContext, mIPMIGroup, unit, mClass);
        		// Status is queried only for the new unit. Its result reaches the list through
        		// updateStatusPrompt.
        		statusPrompt.getStatusPrompt();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
		}
	};

	private Runnable runDelBMC = new Runnable()
	{
		public void run() 
		{
			try 
			{
				if(mSelBMCs != null && !mSelBMCs.isEmpty())
					mIpmiXmlFacade.delBMCsFromGroupXml(mSelBMCs, mIPMIGroup);
				// The group is reloaded even when nothing was selected, so the list always matches
				// the file after a delete.
				mIPMIGroup = new IPMITypeGroup();
				mIPMIGroup = mIpmiXmlFacade.loadGroupXml(mGroupName);
				mSelBMCs = null;
				mHandler.sendEmptyMessage(LOAD_FINISH);
				// LOAD_FINISH closes the spinner. ENABLE_REFRESH_BUTTON restores the menu items
				// and the timestamp, because no status query follows a delete.
				mHandler.sendEmptyMessage(ENABLE_REFRESH_BUTTON);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(RESTORE_BACK);
			} 
		}
	};
	
	private Runnable runCopyBMC = new Runnable()
	{
		public void run() 
		{
			try 
			{
				// Copy writes only into the target group. The current group does not change, so
				// there is no reload and RESTORE_BACK just closes the spinner.
				if(mSelBMCs != null && !mSelBMCs.isEmpty())
				{
					IPMILog.LogD(PREFIX, "add BMC to group : " + mSelGroup.getName());
					mIpmiXmlFacade.addBMCsToGroupXml(mContext, mSelBMCs, mSelGroup);
				}
				mSelBMCs = null;
				mHandler.sendEmptyMessage(RESTORE_BACK);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(RESTORE_BACK);
			} 
		}
	};

	private Runnable runMoveBMC = new Runnable()
	{
		public void run()
		{
			try 
			{
				if(mSelBMCs != null && !mSelBMCs.isEmpty())
				{
					IPMILog.LogD(PREFIX, "add BMC to group : " + mSelGroup.getName());
					// Move adds to the target first and then deletes from the current group, then
					// reloads so the moved units drop out of the list.
					mIpmiXmlFacade.addBMCsToGroupXml(mContext, mSelBMCs, mSelGroup);
					mIpmiXmlFacade.delBMCsFromGroupXml(mSelBMCs, mIPMIGroup);
				}
				mSelBMCs = null;

				// load all BMC in this group
				mIPMIGroup = new IPMITypeGroup();
				mIPMIGroup = mIpmiXmlFacade.loadGroupXml(mGroupName);
            	mHandler.sendEmptyMessage(LOAD_FINISH);
				mHandler.sendEmptyMessage(ENABLE_REFRESH_BUTTON);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(RESTORE_BACK);
			} 
		}
	};

	private Runnable checkDragAndSave = new Runnable()
	{
		public void run() 
		{
			IPMILog.LogD(PREFIX, "[checkDragAndSave]");
			// Saves the adapter's current order by deleting every listed unit from the group XML
			// and adding them back in list order. Manual sort, customizeSort and updateBMC use it,
			// and UPDATE_BMC closes their spinner.
			if(mIPMIGroup != null)
			{
				if(mIpAdapter != null)
				{
					// remove all BMCs
					mIpmiXmlFacade.delBMCsFromGroupXml(mIpAdapter.getItems(), mIPMIGroup);
					// add all BMCs
					mIpmiXmlFacade.addBMCsToGroupXml(mContext, mIpAdapter.getItems(), mIPMIGroup);
				}
			}
			mHandler.sendEmptyMessage(UPDATE_BMC);
		}
	};
	
	private Runnable runStatusPrompt = new Runnable()
	{
		public void run() 
		{
            if(mIPMIGroup != null)
            {
                // One IPMIStatusPrompt is created per unit, in group order, on the worker thread.
                // Results come back through updateStatusPrompt.
                for(IPMITypeBmcUnit unit : mIPMIGroup.getAllBMCUnit())
                {
            		IPMIStatusPrompt statusPrompt = new IPMIStatusPrompt(mContext, mIPMIGroup, unit, mClass);
            		statusPrompt.getStatusPrompt();
                }
            }
		}
	};
	
	private Runnable runRefresh = new Runnable()
	{
		public void run()
		{			
            if(mIpmiXmlFacade != null)
            	mIpmiXmlFacade = null;
			// A new facade is built so the file is read again. The refreshed group replaces
			// mIPMIGroup before the DNS pass below.
			mIpmiXmlFacade = new IPMIXmlFacade(mContext);
        	// load all BMC in this group
        	IPMITypeGroup group = mIpmiXmlFacade.loadGroupXml(mGroupName);
            mIPMIGroup = new IPMITypeGroup();
            mIPMIGroup = group;

            String ip = "";
            String name = "";
            String port = "";
            Inet4Address inet4 = null;
            Inet6Address inet6 = null;
            // Same DNS re-resolution as runLoadGroup. No LOAD_FINISH is sent; the list is rebuilt
            // when a status prompt triggers ENABLE_REFRESH_BUTTON, which calls getTimeStamp.
            for(IPMITypeBmcUnit unit : mIPMIGroup.getAllBMCUnit())
            {
            	if(unit.getIsDNS())
            	{
            		try
            		{
                		name = unit.getAlias();
                		ip = unit.getIP();
                		port = unit.getPort();
						if(name != null && !name.isEmpty())
						{
		                	InetAddress[] addrs = IPMIDnsJava.getAllByName(name);
		                	inet4 = IPMIDnsJava.getIPv4Addresses(addrs);
		                	inet6 = IPMIDnsJava.getIPv6Addresses(addrs);	
		                	String ipv4 = "";
		                	String ipv6 = "";
		                	if(inet4 != null)
		                		ipv4 = inet4.getHostAddress();
		                	else if(inet6 != null)
		                		ipv6 = inet6.getHostAddress();
		                	if(ipv4 != null && !ipv4.isEmpty())
		                	{
								// update ip, name and port number to XML
								if(ip.compareTo(ipv4) != 0)
								{									
									IPMITypeBmcUnit newUnit = new IPMITypeBmcUnit();
									newUnit.setIP(ipv4);
									newUnit.setAlias(name);
									newUnit.setPort(port);
									newUnit.setIsDNS(true);
									mIpmiXmlFacade.updateBMC(mContext, mIPMIGroup, unit, newUnit);
									unit.setIP(ipv4);
								}								
		                	}							
		            		else if(ipv6 != null && !ipv6.isEmpty())
		            		{
								// update ip, name and port number to XML
								if(ip.compareTo(ipv6) != 0)
								{									
									IPMITypeBmcUnit newUnit = new IPMITypeBmcUnit();
									newUnit.setIP(ipv6);
									newUnit.setAlias(name);
									newUnit.setPort(port);
									newUnit.setIsDNS(true);
									mIpmiXmlFacade.updateBMC(mContext, mIPMIGroup, unit, newUnit);
									unit.setIP(ipv6);
								}								
		            		}
						}
            		} 
            		catch (Exception e)
            		{
            			e.printStackTrace();
            		}
            	}
            }
            if(mThreadHandler != null)
                mThreadHandler.post(runStatusPrompt);
            IPMILog.LogD(PREFIX, "Refresh " + mIPMIGroup.getName() + " size:" + mIPMIGroup.getAllBMCUnit().size());
		}
	};
	
	private Runnable runPowerCommand = new Runnable()
	{
		public void run()
		{
			IPMILog.LogD(PREFIX, "[runPowerCommand]");
			IPMIConnectionManager connectManger = IPMIConnectionManager.getInstance();
			// Connections for the selected units are prepared first. Once START_POWER_FUNC is
			// sent, the progress text changes from connection setup to the command name.
			connectManger.setupConnections(mContext, mIPMIGroup, mSelBMCs);
			mHandler.sendEmptyMessage(START_POWER_FUNC);
			IPMITaskManager taskManager = new IPMITaskManager();
			// If connection setup was interrupted, no tasks are added. The wait loop below then
			// depends only on what the task manager reports as finished.
			if(!IPMIConnectionManager.getInstance().isInterrupted())
			{
				for(IPMITypeBmcUnit bmcUnit : mSelBMCs)
				{
					// Each task gets that unit's address, port, credentials, RAKP flag and the
					// chosen command.
					taskManager.addTask(new IPMIPowerTask(mContext, bmcUnit.getIP(), bmcUnit.getPort(), bmcUnit.getUser(), bmcUnit.getPW(), mPower, bmcUnit.isRAKP()));
				}
			}
			// wait for power control finish
			while(!taskManager.isFinish())
			{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			// Connections are cleared before PW_CONTROL, so showPowerResult only reads the
			// collected messages.
			connectManger.clearConnections();
			mHandler.sendEmptyMessage(PW_CONTROL);
		}
	};
    
    private View.OnClickListener selAllListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {	
        	// Checks every row, redraws, and re-runs isChecked so the selection-dependent menu
        	// items are enabled.
        	if(mIpAdapter != null)
        	{
        		int iSize = mIpAdapter.getCount();
        		for (int i=0; i<iSize; i++)
                    mIpAdapter.setChecked(i, true);
        		mIpAdapter.notifyDataSetChanged();
        		isChecked();
        	}
        }
    };

    private View.OnClickListener unSelAllListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	// Unchecks every row, then isChecked disables delete, copy, move and power.
        	if(mIpAdapter != null)
        	{
        		int iSize = mIpAdapter.getCount();
        		for (int i=0; i<iSize; i++)
                    mIpAdapter.setChecked(i, false);
        		mIpAdapter.notifyDataSetChanged();
        		isChecked();
        	}
        }
    };
       
    /**
     * Stores one status result in the adapter and asks mHandler to redraw. When the prompt reports
     * its refresh as finished, ENABLE_REFRESH_BUTTON is sent as well, which re-enables refresh and
     * sort and rewrites the timestamp.
     */
    public void updateStatusPrompt(IPMITypeStatusPrompt statusPrompt)
    {           
		if(statusPrompt != null)
		{
			if(mIpAdapter != null)
			{
				if(statusPrompt.getRefreshStatus())
    				mHandler.sendEmptyMessage(ENABLE_REFRESH_BUTTON);
				mIpAdapter.addPromptItem(statusPrompt);
    			mHandler.sendEmptyMessage(UPDATE_PROMPT);
			}
		}
    }

    private void getTimeStamp()
    {
    	// Rebuilds the list from mIPMIGroup, reapplies the search filter, and counts live units.
    	// For example, 3 units where two report a firmware type and one reports "Unknown" give 2
    	// of 3 in the group_bmc_items text.
    	String date_stamp = IPMICommonFunction.getCurrentDateTimeString();
    	String total = "";
    	mAliveBMC = 0;
    	if(mIpAdapter != null)
    	{
	    	String mbName = "Unknown";
			int iSize = mIPMIGroup.getAllBMCUnit().size();
			    		
			mIpAdapter.emptyList();
			for (int i=0; i<iSize; i++) 
				mIpAdapter.addItem(mIPMIGroup.getBMCUnit(i));

			mIpAdapter.setOriginalList(mIPMIGroup.getAllBMCUnit());
			if(mSearchBMC.getQuery() != null && mSearchBMC.getQuery().length() > 0)
				mIpAdapter.getFilter().filter(mSearchBMC.getQuery());
			for(IPMITypeBmcUnit bmcUnit : mIPMIGroup.getAllBMCUnit())
			{
				if(bmcUnit != null)
				{
					try
					{
						// A unit with no stored status throws here. The exception is logged and
						// that unit is not counted as alive.
						mbName = mIpAdapter.getPromptItem(bmcUnit.getIP()).getFwType();
						if(!"Unknown".equalsIgnoreCase(mbName))
		    				mAliveBMC++;
					}
					catch(Exception e)
					{
						IPMILog.LogD(PREFIX, e.getMessage());
					}
				}
			}
    	}
    	if(mIPMIGroup != null)
    	{
    		total = String.format(mContext.getString(R.string.group_bmc_items), mAliveBMC, mIPMIGroup.getAllBMCUnit().size());
    		mTimeStamp.setText(null);
            mTimeStamp.setText(date_stamp + " " + mContext.getText(R.string.common_updated) + ", " + total);
    	}
    	// no group loaded
    	else
    	{
    		total = String.format(mContext.getString(R.string.group_bmc_items), 0, 0);
    		mTimeStamp.setText(null);
            mTimeStamp.setText(date_stamp + " " + mContext.getText(R.string.common_updated) + ", " + total);
    	}
    }
    
    private void showDeleteDialog()
    {        
    	if(mIpAdapter != null)
    	{      
    		// Selected units are collected in mSelBMCs for runDelBMC. Cancel clears them, and the
    		// delete Runnable clears them after running.
    		mSelBMCs = new ArrayList<IPMITypeBmcUnit>();
    		String DYNAMIC_MSG_FORMAT = " ";    		
	    	int selBmc = 0;
	    	for (int i=0; i<mIpAdapter.getCount(); i++)
			{
	    		if(mIpAdapter.getChecked(i))
	    		{
	    			// With one selection the title names its IP. With more than one, the title is
	    			// rebuilt with the count instead, for example 3. With none, no dialog appears.
	    			DYNAMIC_MSG_FORMAT = String.format(mContext.getString(R.string.dialog_del_bmc), mIpAdapter.getItem(i).getIP());
	    			selBmc++;
	    			mSelBMCs.add(mIpAdapter.getItem(i));
	    		}
			}
	    	if(selBmc > 0)
	    	{
		    	if(selBmc > 1)
		    		DYNAMIC_MSG_FORMAT = String.format(mContext.getString(R.string.dialog_del_bmcs), selBmc);
	
		    	new AlertDialog.Builder(mContext).setTitle(DYNAMIC_MSG_FORMAT)
		    	.setNegativeButton(android.R.string.cancel,
		    			new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which)
		    		{
		    			dialog.dismiss();
		    			mSelBMCs = null;
		    		}
		    	})
		    	.setPositiveButton(android.R.string.ok,
		    			new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which)
		    		{
		    			showProgressDialog(ProgressDialog.STYLE_SPINNER, mContext.getText(R.string.common_del_ip_from_group) + " " + mGroupName, mContext.getString(R.string.common_deleting));
		        		if(mThreadHandler != null)
		        			mThreadHandler.post(runDelBMC);
		    		}
		    	}).show();
	    	}
		}	
	}
    
    /**
	 * Callback to update the IP, alias, port and DNS flag of a BMC
	 */
    public void updateBMC(IPMITypeBmcUnit unit, String name, String ip, String port, boolean isDns)
    {
    	// Runs on the calling thread. It writes the XML, updates the unit in place, queries its
    	// status, and then saves the list order; the spinner closes when checkDragAndSave sends
    	// UPDATE_BMC.
    	showProgressDialog(ProgressDialog.STYLE_SPINNER, mContext.getResources().getString(R.string.common_update_bmc), mContext.getResources().getString(R.string.common_refresh));
		mMenu.getItem(REFRESH_STATUS).setEnabled(false);
		mMenu.getItem(SORT).setEnabled(false);
		// update ip, name and port number to XML
		IPMITypeBmcUnit newUnit = new IPMITypeBmcUnit();
		newUnit.setIP(ip);
		newUnit.setAlias(name);
		newUnit.setPort(port);
		newUnit.setIsDNS(isDns);
		// The unit still holds its old values here and is passed as the key for the XML update, so
		// this call must come before the setters below.
		mIpmiXmlFacade.updateBMC(mContext, mIPMIGroup, unit, newUnit);
		unit.setIP(ip);
		unit.setAlias(name);
		unit.setPort(port);
		unit.setIsDNS(isDns);
		// query status of the updated BMC
		IPMIStatusPrompt statusPrompt = new IPMIStatusPrompt(mContext, mIPMIGroup, unit, mClass);
		statusPrompt.getStatusPrompt();
    	
        if(mThreadHandler != null)
            mThreadHandler.post(checkDragAndSave);
    }
    
    public void getFilterResult()
    {
    	// Shows how many rows the current filter leaves and hides the timestamp until the search
    	// is closed. isChecked runs so menu enablement follows the filtered rows.
    	mFilterResult.setVisibility(View.VISIBLE);
        mTimeStamp.setVisibility(View.GONE);
        String filter_result;
        if(mIpAdapter != null)
        {
        	filter_result = String.format(mContext.getString(R.string.filter_result), mIpAdapter.getCount());
        	mFilterResult.setText(null);
        	mFilterResult.setText(" " + filter_result);
        }
        else
        {
        	filter_result = String.format(mContext.getString(R.string.filter_result), 0);
        	mFilterResult.setText(null);
        	mFilterResult.setText(" " + filter_result);
        }
		isChecked();
    }

	public void switchBMCDevice(IPMITypeBmcUnit bmcUnit) {
	}

    private void createSubMenu()
    {
        if(mMenu == null)
        {
        	IPMILog.LogW(PREFIX, "create sub menu fail");
            return;
        }

        // Both submenus are cleared and rebuilt on each call, so repeated LOAD_FINISH messages do
        // not duplicate target entries.
        SubMenu subMenu = mMenu.getItem(COPY_IP).getSubMenu();
        subMenu.clear();
        SubMenu subMenu2 = mMenu.getItem(MOVE_IP).getSubMenu();
        subMenu2.clear();

        int iSize = mIpmiGroupManager.getGroupList().size();
        for (int i=0; i<iSize; i++)
        {
        	final IPMITypeGroup ipmiGroup = (IPMITypeGroup) mIpmiGroupManager.getGroupList().get(i);
        	// don't add the group i'm in
        	if(!ipmiGroup.getName().equals(mGroupName))
        	{
                subMenu.add(ipmiGroup.getName()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                {
                    public boolean onMenuItemClick(MenuItem item)
                    {   	
                		showProgressDialog(ProgressDialog.STYLE_SPINNER, mContext.getText(R.string.copy_ip_to_group) + " " + ipmiGroup.getName(), mContext.getString(R.string.common_copying));
                		mSelBMCs = new ArrayList<IPMITypeBmcUnit>();
                		mSelGroup = new IPMITypeGroup();
                		mSelGroup = ipmiGroup;
                    	for (int i=0; i<mIpAdapter.getCount(); i++)
                    	{
                    		if(mIpAdapter.getChecked(i))
                    		{
                    			// Each checked unit is added to the in-memory target group and to
                    			// mSelBMCs. The Runnable then writes mSelBMCs into the target
                    			// group's XML.
                    			ipmiGroup.addBMCUnit(mIpAdapter.getItem(i));
                    			mSelBMCs.add(mIpAdapter.getItem(i));
                    		}
                    	}
                    	if(mSelBMCs != null && !mSelBMCs.isEmpty())
                    		mThreadHandler.post(runCopyBMC);
                        return false;
                    }
                });
                subMenu2.add(ipmiGroup.getName()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                {
                    public boolean onMenuItemClick(MenuItem item)
                    {
                		showProgressDialog(ProgressDialog.STYLE_SPINNER, mContext.getText(R.string.common_move_to_group) + " " + ipmiGroup.getName(), mContext.getString(R.string.common_moving));
                		mSelBMCs = new ArrayList<IPMITypeBmcUnit>();
                		mSelGroup = new IPMITypeGroup();
                		mSelGroup = ipmiGroup;
                    	for (int i=0; i<mIpAdapter.getCount(); i++)
                    	{
                    		if(mIpAdapter.getChecked(i))
                    		{
                    			// Same collection as copy. runMoveBMC also deletes these units
                    			// from the current group and reloads it.
                    			ipmiGroup.addBMCUnit(mIpAdapter.getItem(i));
                    			mSelBMCs.add(mIpAdapter.getItem(i));
                    		}
                    	}
                    	if(mSelBMCs != null && !mSelBMCs.isEmpty())
                    		mThreadHandler.post(runMoveBMC);
                        return false;
                    }
                });
        	}
        }
    }
    
    private void setDropListener(boolean isTrue)
    {
        // Shows or hides the adapter's grab handles and attaches or detaches the adapter's drop
        // listener on the list, so rows can be dragged only in manual sort mode.
        if (isTrue)
        {
        	mIpAdapter.showGrab(true);
        	// replace with drop listener
            ipList.setDropListener(mIpAdapter.mDropListener);
        }
        else
        {
        	mIpAdapter.showGrab(false);
            ipList.removeDropListener();
        }     
    }

    private View.OnClickListener clickSortDone = new View.OnClickListener()
    {
		public void onClick(View v)
		{
            // Leaving manual sort saves the dragged order through checkDragAndSave, then restores
            // the input row and turns dragging off.
            showProgressDialog(ProgressDialog.STYLE_SPINNER, mContext.getResources().getString(R.string.common_update_bmc), mContext.getResources().getString(R.string.common_refresh));	
            if (mThreadHandler != null)
                mThreadHandler.post(checkDragAndSave);
            mInAddIP.setVisibility(View.VISIBLE);
            mBtnSortDone.setVisibility(View.GONE);
            mBtnAdd.setVisibility(View.VISIBLE);
            setDropListener(false);
            if(ipList != null && ipList.getVisibility() == View.VISIBLE)
    			ipList.invalidateViews();
            mMenu.getItem(SORT_MANUALLY).setEnabled(true);
		}	
    };
    
    private void showSortDialog()
    {
    	// The dialog preselects position 0, so choosing a direction without tapping an option
    	// sorts by IP.
    	mSortKey = SORT_BY_IP;
		new AlertDialog.Builder(mContext).setTitle(R.string.sort_title)
    	.setSingleChoiceItems(mContext.getResources().getTextArray(R.array.sort),0, new DialogInterface.OnClickListener() 
    	{
    	    public void onClick(DialogInterface dialog, int item) 
    	    {
    	    	// Dialog positions map to sort keys. Any position without its own case sorts by
    	    	// IP.
    	    	switch(item)
    	    	{
    	    		case 0:
    	    			mSortKey = SORT_BY_IP;
    	    			break;
    	    		case 1:
    	    			mSortKey = SORT_BY_ALIAS;
    	    			break;   
    	    		case 2:
    	    			mSortKey = SORT_BY_ACPI;
    	    			break; 
    	    		case 3:
    	    			mSortKey = SORT_BY_WATTS;
    	    			break;
    	    		case 4:
    	    			mSortKey = SORT_BY_MB;
    	    			break;
    	    		case 6:
    	    			mSortKey = SORT_BY_VER;
    	    			break;
    	    		default:
    	    			mSortKey = SORT_BY_IP;
    	    			break;
    	    	}
    	    }
    	})
    	.setPositiveButton(R.string.descending_sort,
    			new DialogInterface.OnClickListener() 
		{
    		public void onClick(DialogInterface dialog, int which)
    		{
    			// Both buttons store the direction in mbDesc and then run the same sort.
    			mbDesc = true;
    			customizeSort();
    		}
    	}).setNeutralButton(R.string.ascending_sort,
    			new DialogInterface.OnClickListener() 
		{
    		public void onClick(DialogInterface dialog, int which)
    		{
    			mbDesc = false;
    			customizeSort();
    		}
    	}).show();
	}
    
    private void customizeSort()
    {
 		// The group's own list is sorted in place, so the new order becomes the source for the
 		// rebuilt adapter and for saving.
 		if(mSortKey == SORT_BY_IP || mSortKey == SORT_BY_ALIAS)
    	{
    		Collections.sort(mIPMIGroup.getAllBMCUnit(), new SortBMC());		
    	}
    	else
    	{	
			Collections.sort(mIPMIGroup.getAllBMCUnit(), new SortValue());		
    	}
		
    	// Checked rows are remembered by IP because the adapter is emptied below. Their checks are
    	// restored by matching IP strings after the reorder.
    	ArrayList<IPMITypeBmcUnit> getChecked = new ArrayList<IPMITypeBmcUnit>();
    	if(mIpAdapter != null)
    	{
			int iSize = mIpAdapter.getCount();
			for (int i=0; i<iSize; i++)
	    	{
				if(mIpAdapter.getChecked(i))
					getChecked.add(mIpAdapter.getItem(i));
	    	}
	    		 			
			mIpAdapter.emptyList();
			for (int i=0; i<iSize; i++)
			{
				mIpAdapter.addItem(mIPMIGroup.getBMCUnit(i));
				if(!getChecked.isEmpty())
				{
					for(int j=0; j<getChecked.size(); j++)
					{
						if(getChecked.get(j).getIP().equals(mIpAdapter.getItem(i).getIP()))
							mIpAdapter.setChecked(i, true);
					}	
				}
			}
			mIpAdapter.setOriginalList(mIPMIGroup.getAllBMCUnit());
			if(mSearchBMC.getQuery() != null && mSearchBMC.getQuery().length() > 0)
				mIpAdapter.getFilter().filter(mSearchBMC.getQuery());
			mIpAdapter.notifyDataSetChanged();
    	}
		// The new order is written back to XML; UPDATE_BMC closes this spinner.
		showProgressDialog(ProgressDialog.STYLE_SPINNER, mContext.getResources().getString(R.string.common_update_bmc), mContext.getResources().getString(R.string.common_refresh));
        if(mThreadHandler != null)
        	mThreadHandler.post(checkDragAndSave);
    }
    
    private class SortBMC implements Comparator<IPMITypeBmcUnit>
    {
		public int compare(IPMITypeBmcUnit arg0, IPMITypeBmcUnit arg1) {
			
			if(mSortKey == SORT_BY_IP)
			{
				// With the IP key, ascending order puts IPv4 before IPv6, and descending order
				// reverses this.
				if(SuperBladeTool.validateIPv6(arg0.getIP()) && SuperBladeTool.validateIP(arg1.getIP()))
				{
		    		if(mbDesc)
		    			return -1;
		    		else
		    			return 1;
				}
				else if(SuperBladeTool.validateIP(arg0.getIP()) && SuperBladeTool.validateIPv6(arg1.getIP()))
				{
		    		if(mbDesc)
		    			return 1;
		    		else
		    			return -1;
				}
				else if(SuperBladeTool.validateIPv6(arg0.getIP()) && SuperBladeTool.validateIPv6(arg1.getIP()))
				{
					// Two IPv6 addresses compare equal. Because Collections.sort is stable, they
					// keep their current relative order.
					return 0;
				}
				else
				{
					long arg0Len = hashcode(arg0.getIP());
					long arg1Len = hashcode(arg1.getIP());
					if(arg0Len > arg1Len)
					{
			    		if(mbDesc)
			    			return -1;
			    		else
			    			return 1;
					}
					else if(arg0Len < arg1Len)
					{
			    		if(mbDesc)
			    			return 1;
			    		else
			    			return -1;
					}
					else
					{
			    		return 0;
					}					
				}			
			}
			else
			{
				// Aliases are compared with String.compareTo after trimming, which makes the order
				// case-sensitive and lexicographic.
				if(arg0.getAlias().trim().compareTo(arg1.getAlias().trim()) > 0)
				{
		    		if(mbDesc)
		    			return -1;
		    		else
		    			return 1;
				}
				else if(arg0.getAlias().trim().compareTo(arg1.getAlias().trim()) < 0)
				{
		    		if(mbDesc)
		    			return 1;
		    		else
		    			return -1;			
				}
				else
				{
		    		return 0;
				}
			}			
    	}		
    }

    private class SortValue implements Comparator<IPMITypeBmcUnit>
    {
		public int compare(IPMITypeBmcUnit arg0, IPMITypeBmcUnit arg1) {
			
			String sort0 = "";
			String sort1 = "";
			if(mSortKey == SORT_BY_ACPI)
			{
				// ACPI and board-name values come from the adapter's status entry for each IP.
				// They fall through to the trimmed string comparison at the end.
				sort0 = mIpAdapter.getPromptItem(arg0.getIP()).getACPI();
				sort1 = mIpAdapter.getPromptItem(arg1.getIP()).getACPI();
			}
			else if(mSortKey == SORT_BY_WATTS)
			{
				String arg0_w = mIpAdapter.getPromptItem(arg0.getIP()).getPowerW();
				String arg1_w = mIpAdapter.getPromptItem(arg1.getIP()).getPowerW();
				// Watt strings have every "w" removed and empty results become 0. For example,
				// "350w" becomes 350 and is compared as an int.
				arg0_w = arg0_w.replace("w", "");
				arg1_w = arg1_w.replace("w", "");
				if(arg0_w.isEmpty()) arg0_w="0";
				if(arg1_w.isEmpty()) arg1_w="0";
				if(Integer.parseInt(arg0_w.trim()) > Integer.parseInt(arg1_w.trim()))
				{
		    		if(mbDesc)
		    			return -1;
		    		else
		    			return 1;
				}
				else if(Integer.parseInt(arg0_w.trim()) < Integer.parseInt(arg1_w.trim()))
				{
		    		if(mbDesc)
		    			return 1;
		    		else
		    			return -1;			
				}
				else
				{
		    		return 0;
				}
			}
			else if(mSortKey == SORT_BY_MB)
			{
				sort0 = mIpAdapter.getPromptItem(arg0.getIP()).getMbName();
				sort1 = mIpAdapter.getPromptItem(arg1.getIP()).getMbName();
			}
			else if(mSortKey == SORT_BY_VER)
			{
				String arg0_v = mIpAdapter.getPromptItem(arg0.getIP()).getFwVer();
				String arg1_v = mIpAdapter.getPromptItem(arg1.getIP()).getFwVer();
				// The character class removes every "v" and "-". For example, "v3.88" becomes
				// 3.88, and an empty result is treated as 0.0.
				Pattern p = Pattern.compile("[[v][-]]");		        
		        Matcher m = p.matcher(arg0_v);
		        arg0_v = m.replaceAll("");
		        
		        m = p.matcher(arg1_v);
		        arg1_v = m.replaceAll("");
		        if(arg0_v.isEmpty()) arg0_v="0.0";
				if(arg1_v.isEmpty()) arg1_v="0.0";
				if(Double.parseDouble(arg0_v.trim()) > Double.parseDouble(arg1_v.trim()))
				{
		    		if(mbDesc)
		    			return -1;
		    		else
		    			return 1;
				}
				else if(Double.parseDouble(arg0_v.trim()) < Double.parseDouble(arg1_v.trim()))
				{
		    		if(mbDesc)
		    			return 1;
		    		else
		    			return -1;			
				}
				else
				{
		    		return 0;
				}
			}
			
			// Shared comparison for the ACPI and board-name keys, using trimmed strings and the
			// same direction handling as the other keys.
			if(sort0.trim().compareTo(sort1.trim()) > 0)
			{
	    		if(mbDesc)
	    			return -1;
	    		else
	    			return 1;
			}
			else if(sort0.trim().compareTo(sort1.trim()) < 0)
			{
	    		if(mbDesc)
	    			return 1;
	    		else
	    			return -1;			
			}
			else
			{
	    		return 0;
			}
    	}		
    }

    private long hashcode(String ip)
    {
    	long retV = 0;

    	String[] a = ip.split("\\.");
    	// shift as long so that octets of 128 and above stay positive
    	retV = ((long) Integer.parseInt(a[0]) << 24) + ((long) Integer.parseInt(a[1]) << 16) + ((long) Integer.parseInt(a[2]) << 8) + Integer.parseInt(a[3]);
    	
    	return retV;
    }

    private void showPowerDialog()
    {
    	
		new AlertDialog.Builder(mContext).setTitle(R.string.common_power_control) 
		.setAdapter(powerAdapter, new DialogInterface.OnClickListener() 
		{		    
		    public void onClick(DialogInterface dialog, int item) 
		    {
		    	// Positions 0 to 4 follow the label order of powerAdapter set up in onCreate. Each
		    	// one stores its command and asks for confirmation with the same label.
		    	switch(item)
		    	{
		    		case 0:
		    			mPower = IPMITypeEnum.POWER.reset;
		    			confirmCommand(mContext.getString(R.string.common_reset));
		    			break;
		    		case 1:
		    			mPower = IPMITypeEnum.POWER.power_up;
		    			confirmCommand(mContext.getString(R.string.common_power_up));
		    			break;
		    		case 2:
		    			mPower = IPMITypeEnum.POWER.power_down;
		    			confirmCommand(mContext.getString(R.string.common_power_down));
		    			break;
		    		case 3:
		    			mPower = IPMITypeEnum.POWER.shutdown;
		    			confirmCommand(mContext.getString(R.string.common_graceful_shutdown));
		    			break;
		    		case 4:
		    			mPower = IPMITypeEnum.POWER.power_cycle;
		    			confirmCommand(mContext.getString(R.string.common_power_cycle));
		    			break;
		    		default:
		    			mPower = null;
		    			break;
		    	}         
		    }
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) {

		        dialog.dismiss();
		    }
		})
		.show();
		
    }
    
    private void showHostnameDialog()
    {
    	// The typed hostname is read on the worker thread when the OK button's Runnable runs.
    	final EditText hostnameInput = new EditText(mContext);
    	
		new AlertDialog.Builder(mContext).setTitle(R.string.common_add_hostname)
    	.setView(hostnameInput)
    	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
    	{    		
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			dialog.dismiss();
		        if(mThreadHandler != null)
		        {
		        	mThreadHandler.post(new Runnable()
				    {
		                public void run() 
		                {
		        		    IPMILog.LogD(PREFIX, "[runHostnameToIP]");
		                	try 
		                    {   
		                	    if(hostnameInput.getText() != null)
		                	    {
		                	    	String hostname = hostnameInput.getText().toString();
		                	    	InetAddress[] addrs = IPMIDnsJava.getAllByName(hostname);
		                	    	Inet4Address inet4 = IPMIDnsJava.getIPv4Addresses(addrs);
		                	    	Inet6Address inet6 = IPMIDnsJava.getIPv6Addresses(addrs);  	
		                	    	String ipv4 = "";
		                	    	String ipv6 = "";
		                	    	if(inet4 != null)
		                	    		ipv4 = inet4.getHostAddress();
		                	    	else if(inet6 != null)
		                	    		ipv6 = inet6.getHostAddress();
		                        	// IPv4 is preferred over IPv6. The result is sent as
		                        	// HOSTNAME_TO_IP, which has the value of REFRESH_STATUS, so
		                        	// mHandler checks it for duplicates and adds it on the main
		                        	// thread.
		                        	if(ipv4 != null && !ipv4.isEmpty())
		                        	{
		                        		Bundle data = new Bundle();
		                        		data.putStringArray(HOST_NAME, new String[]{ipv4, hostname});
		                        		Message msg = new Message();
		                        		msg.setData(data);
		                		    	msg.what = HOSTNAME_TO_IP;
		                        		mHandler.sendMessage(msg);
		                        	}            	
		                    		else if(ipv6 != null && !ipv6.isEmpty())
		                    		{
		                        		Bundle data = new Bundle();
		                        		data.putStringArray(HOST_NAME, new String[]{ipv6, hostname});
		                        		Message msg = new Message();
		                        		msg.setData(data);
		                		    	msg.what = HOSTNAME_TO_IP;
		                        		mHandler.sendMessage(msg);		            			
		                    		}
		                	    }
		                    } 
		                	catch (Exception e)
		                    {
		                    	// A failed lookup shows the unknown-hostname toast. A lookup that
		                    	// finds no address sends nothing.
		                    	e.printStackTrace();
		                    	Toast.makeText(mContext, R.string.unknown_hostname, Toast.LENGTH_SHORT).show();
		                    }
		                }
		            });
		        }
    		}
    	})
    	.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int which)
    		{
    			dialog.dismiss();
    		}
    	}).show();
		
    }
    
    private void confirmCommand(String func)
    {
    	String ips = "";
    	// Builds the confirmation text with one checked IP per line and keeps the same units in
    	// mSelBMCs. mPowerFuncName later titles the progress and result dialogs.
    	mSelBMCs = new ArrayList<IPMITypeBmcUnit>();
    	mPowerFuncName = func;
    	for(int i = 0 ; i<mIpAdapter.getCount() ; i++)
		{
    		if(mIpAdapter.getChecked(i))
    		{
    			ips += mIpAdapter.getItem(i).getIP() + "\n";
    			mSelBMCs.add(mIpAdapter.getItem(i));
    		}
		}
    	new AlertDialog.Builder(mContext).setTitle(func + " ?")
    	.setMessage(ips)
    	.setNegativeButton(android.R.string.cancel,
    			new DialogInterface.OnClickListener() 
    	{  
    		public void onClick(DialogInterface dialog, int which)
    		{
    			dialog.dismiss();
    			mSelBMCs = null;
    		}
    	})
    	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int which) 
    		{	    	
    			if(mPower != null)
    			{
					showHorizontalProgressDialog(ProgressDialog.STYLE_HORIZONTAL, mContext.getString(R.string.common_power_control), mContext.getString(R.string.set_up_connection), mSelBMCs.size());
					// The fragment is registered as an observer before the worker starts, so
					// progress notifications reach update.
					IPMIMessageCenter.getInstance().addObserve(mClass);
        			if(mThreadHandler != null)
        				mThreadHandler.post(runPowerCommand);
    			}
    		}
    	}).show();
    }
    
    private void showPowerResult()
    {
    	ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();   	
		for(int i = 0 ; i <mSelBMCs.size() ; i++)
		{
			Map<String, String> m = new HashMap<String, String>();
			m.put("ip", mSelBMCs.get(i).getIP());
			// Each selected IP's result is looked up in IPMIMessageCenter. An IP with no message
			// is shown as a failure.
			String message = (String)IPMIMessageCenter.getInstance().getMessage(mSelBMCs.get(i).getIP());
			if( message == null )
				message = mContext.getString(R.string.common_fail);
			m.put("result", message);
			result.add(m);
		}
		SimpleAdapter adapter = new SimpleAdapter(mContext, result, android.R.layout.simple_list_item_2, new String[]{"ip", "result"}, new int[]{android.R.id.text1, android.R.id.text2});

		new AlertDialog.Builder(mContext).setTitle(mPowerFuncName)
		.setAdapter(adapter, null)
		.setPositiveButton(android.R.string.ok, null)
		.show();
		// The selection and collected messages are cleared after display, so the next power
		// command starts with no leftover results.
		mSelBMCs = null;
		IPMIMessageCenter.getInstance().clearMessage();
    }

	@Override
	public void update(Observable observable, Object data) {

		// The notification data is cast to Integer and used as the number of finished units on the
		// horizontal bar.
		if(mPrgDialog != null)
			mPrgDialog.setProgress((Integer)data);
	}
	
}
