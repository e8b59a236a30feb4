/*
 * Shows BBP health for each module found over IPMI and lets the user change each one's discharge
 * setting. All IPMI calls run on a HandlerThread: runGetBBPInfo opens a session, finds the bus and
 * slave addresses, fills mModule, mSlaveAddress and mBBPHealths, and posts a result code to
 * mHandler. mHandler then rebuilds the preference screen or shows an error, and hides the progress
 * dialog. A discharge change stores mIndex and mDays on the UI thread before posting a set
 * runnable. That runnable's SET_DISCHARGE_DONE message starts a fresh fetch, so the screen shows
 * what the unit now reports.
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
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.command.IPMIPsBbpInfoCommand;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMII2CPMBusCommand;
import com.velvera.ipmi.IPMII2CPMBusCommand.BBPHealth;

import java.util.ArrayList;

/**
 * The context, command and data fields last for the whole fragment, while the worker thread is
 * replaced each time the view is created.
 */
public class IPMIPrefPsBbpInfoFragment extends PreferenceFragment {
	private static final String PREFIX = "[IPMIPrefPsBbpInfoFragment]";

	/**
	 * Position of the refresh entry in the inflated common_menu. showProgressDialog disables it
	 * while a request runs, and dismissProgressDialog enables it again.
	 */
	private static final int REFRESH_MENU = 0; 
	
	/**
	 * Message codes sent from the worker runnables to mHandler. Each one selects a case in
	 * handleMessage, and onDestroy drops any that are still queued.
	 */
	private static final int GET_INFO = 0;
	private static final int GET_INFO_FAIL = 1;
	private static final int SET_DISCHARGE_DONE = 2;
	private static final int BUSID_FAIL = 3;
	private static final int ADDR_FAIL = 4;
	private static final int LOGIN_FAILURE = 5;
	
	/**
	 * Set in onDestroy and cleared in onCreateView. While it is true, mHandler ignores every
	 * message, so no result touches a screen that is gone.
	 */
	private boolean mbDestory;
	
	/**
	 * Set from the first attached activity and kept afterwards. It is also cast to Activity in
	 * createBBPDischargeSetting to get an inflater.
	 */
	private Context mContext;
	private IPMIPsBbpInfoCommand mIpmiPsBbpInfoCommand;
	private Menu mMenu;
    private ProgressDialog mPrgDialog;
    /**
     * Parallel to mModule and mBBPHealths: entry n of each describes the same unit. Written by
     * runGetBBPInfo on the worker thread and read by getPMInfo once GET_INFO arrives.
     */
    private String[] mSlaveAddress;
    private int[] mModule;
    /**
     * The module number chosen in the discharge dialog and the auto day count (1 to 63). Both are
     * set on the UI thread before a set runnable is posted, and the runnable reads them.
     */
    private int mIndex;
    private int mDays;
    
    /**
     * Background looper for all IPMI calls. mThreadHandler queues runnables on it, so fetches and
     * set requests run one at a time in posting order.
     */
    private HandlerThread mThread;
    private Handler mThreadHandler;
    
    ArrayList<BBPHealth> mBBPHealths;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        // Only the first activity is stored; a later attach keeps the earlier context.
        if(mContext == null) {
            this.mContext = activity;
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IPMILog.LogD(PREFIX, "[onCreate]");

        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.emptypreference);
        
        // Connection settings come from the launching intent. The command built here is shared by
        // every runnable.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
	        String ip = intent.getStringExtra("ip");
	        String user = intent.getStringExtra("user");
	        String pwd = intent.getStringExtra("password");
	        String port = intent.getStringExtra("rmcp plus port");
	        boolean isRakp = intent.getBooleanExtra("is rakp", false);
	        
	        mIpmiPsBbpInfoCommand = new IPMIPsBbpInfoCommand(mContext, ip, user, pwd, port, isRakp);
        }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// The worker thread is created per view, and the previous view's thread is quit. The flag
		// is reset here so a recreated view handles messages again.
		mbDestory = false;
		if(mThread != null) {
			mThread.quit();
		}
		mThread = new HandlerThread("PrefPsBbpInfo");
		mThread.start();
		mThreadHandler = new Handler(mThread.getLooper());
		
        return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
        	// The spinner is shown before posting so it covers the whole fetch. GET_INFO or an
        	// error message dismisses it.
        	showProgressDialog();
        	if(mThreadHandler != null) {
        		mThreadHandler.post(runGetBBPInfo);
        	}
        } catch (Exception exp) {
            IPMILog.LogE(PREFIX, exp.toString());
        }
        
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.common_menu, menu);
		mMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_refresh:
				// Refresh reuses the same spinner-then-fetch path as the first load.
				showProgressDialog();
	
				if(mThreadHandler != null) {
					mThreadHandler.post(runGetBBPInfo);
	        	}
				return true;
		}
		
    	return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Closes the spinner together with the view, so it does not stay attached to a window that
		// is gone.
		dismissProgressDialog();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        
        IPMILog.LogD(PREFIX, "onDestroy start");
        
        // Set first, so any message that still reaches mHandler after this point returns at once.
        mbDestory = true;
        
        // Clears queued results so no screen update runs after destroy.
        if(mHandler != null) {
	        if(mHandler.hasMessages(GET_INFO)) {
	        	mHandler.removeMessages(GET_INFO);
	        }
	         
	        if(mHandler.hasMessages(GET_INFO_FAIL)) {
	        	mHandler.removeMessages(GET_INFO_FAIL);
	        }
	        
	        if(mHandler.hasMessages(SET_DISCHARGE_DONE)) {
	        	mHandler.removeMessages(SET_DISCHARGE_DONE);
	        }
	         
	        if(mHandler.hasMessages(BUSID_FAIL)) {
	        	mHandler.removeMessages(BUSID_FAIL);
	        }
	         
	        if(mHandler.hasMessages(ADDR_FAIL)) {
	        	mHandler.removeMessages(ADDR_FAIL);
	        }
	        
	        if(mHandler.hasMessages(LOGIN_FAILURE)) {
	        	mHandler.removeMessages(LOGIN_FAILURE);
	        }
        }
        
        // removeCallbacks only drops runnables that have not started. A runnable that is already
        // running is left to the interrupt and quit below, and any message it sends is ignored
        // through mbDestory.
        if(mThreadHandler != null) {
        	mThreadHandler.removeCallbacks(runGetBBPInfo);
        	mThreadHandler.removeCallbacks(runSetAutoDischarge);
        	mThreadHandler.removeCallbacks(runSetUserDischarge);
        	mThreadHandler = null;
        }
        
        if(mThread != null) {
    		mThread.interrupt();
    		mThread.quit();
    		mThread = null;
    	}
        
        if(mBBPHealths != null) {
        	mBBPHealths.clear();
        	mBBPHealths = null;
        }
        
        IPMILog.LogD(PREFIX, "onDestroy finsih");
    }
	
	/**
	 * Rebuilds the screen from mBBPHealths. removeAll runs first so a refresh replaces rows
	 * instead of appending them. Each unit then gets one category, titled with its slave address
	 * and module, holding display rows plus two clickable rows. index walks mModule and
	 * mSlaveAddress in step with the list. A null or empty list leaves the screen blank.
	 */
	private void getPMInfo() {
		getPreferenceScreen().removeAll();
    	
		if(mBBPHealths != null && mBBPHealths.size() > 0) {
			int index = 0;
	    	
	    	for (final BBPHealth bbpHealth : mBBPHealths) {
	    		// Copied to a final local so the click listener below opens the dialog for this
	    		// unit's module, not for the last one in the loop.
	    		final int module = mModule[index];
	    		PreferenceCategory categoryTitle = new PreferenceCategory(mContext);
	    		
	    		String moduleDisplay = String.format(mContext.getString(R.string.module_label), mModule[index]);
	    		categoryTitle.setTitle(String.format(mContext.getString(R.string.addr_label), mSlaveAddress[index])
						+ " " + moduleDisplay);
				getPreferenceScreen().addPreference(categoryTitle);
				
				setPreference(categoryTitle, mContext.getString(R.string.bbp_manu), bbpHealth.getProductManufacturer(), R.layout.preference_style_3);
				setPreference(categoryTitle, mContext.getString(R.string.bbp_model_name), bbpHealth.getProductName(), R.layout.preference_style_3);
				setPreference(categoryTitle, mContext.getString(R.string.common_serial_num), bbpHealth.getProductSerialNumber(), R.layout.preference_style_3);
				setPreference(categoryTitle, mContext.getString(R.string.product_ver), bbpHealth.getProductVersion(), R.layout.preference_style_3);
				setPreference(categoryTitle, mContext.getString(R.string.firm_ver), bbpHealth.getFirmwareVersionDisplay(), R.layout.preference_style_3);
				setPreference(categoryTitle, mContext.getString(R.string.bbp_vol), bbpHealth.getBatteryVoltageDisplay(), R.layout.preference_style_3);
				setPreference(categoryTitle, mContext.getString(R.string.bbp_cur), bbpHealth.getBatteryCurrentDisplay(), R.layout.preference_style_3);
				setPreference(categoryTitle, mContext.getString(R.string.bbp_temp), bbpHealth.getBatteryPackTemperatureDisplay(), R.layout.preference_style_3);
				
				// The board temperature row appears only for values above zero; 0 or a negative
				// reading is left out.
				if(bbpHealth.getBoardTemperature() > 0) {
					setPreference(categoryTitle, mContext.getString(R.string.board_temp), String.valueOf(bbpHealth.getBoardTemperatureDisplay()), R.layout.preference_style_3);
				}
				
				setPreference(categoryTitle, mContext.getString(R.string.pw_watt), bbpHealth.getBatteryOutputWattageDisplay(), R.layout.preference_style_3);
				setPreference(categoryTitle, mContext.getString(R.string.cycle_count), bbpHealth.getCycleCountDisplay(), R.layout.preference_style_3);
				setPreference(categoryTitle, mContext.getString(R.string.bbp_pw_status), bbpHealth.getBatteryPowerStatusDisplay(), R.layout.preference_style_3);
				setPreference(categoryTitle, mContext.getString(R.string.remaining_energy), bbpHealth.getRemainingRelativeBatteryEnergyDisplay(), R.layout.preference_style_3);
				setPreference(categoryTitle, mContext.getString(R.string.discharge_status), bbpHealth.getBatteryDischargeStatusDisplay(), R.layout.preference_style_3);
				
				Preference bbpDischargeSettingPreference = new Preference(mContext);
				bbpDischargeSettingPreference.setTitle(mContext.getString(R.string.discharge_setting) + " "
						+ mContext.getString(R.string.click_for_setting));
				bbpDischargeSettingPreference.setSummary(bbpHealth.getBatteryDischargeSettingDisplay());
				bbpDischargeSettingPreference.setLayoutResource(R.layout.preference_style_3);
				categoryTitle.addPreference(bbpDischargeSettingPreference);
				bbpDischargeSettingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						createBBPDischargeSetting(module);
						return false;
					}
				});
				
				setPreference(categoryTitle, mContext.getString(R.string.discharge_remaining_days), bbpHealth.getBatteryDischargeRemainingDaysDisplay(), R.layout.preference_style_3);
	
				Preference bbpStatusPreference = new Preference(mContext);
				bbpStatusPreference.setTitle(mContext.getString(R.string.bbp_status) + " "
						+ mContext.getString(R.string.click_for_detail));
				bbpStatusPreference.setSummary(bbpHealth.getBatteryStatusNumberDisplay());
				bbpStatusPreference.setLayoutResource(R.layout.preference_style_3);
				categoryTitle.addPreference(bbpStatusPreference);
				bbpStatusPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						createBBPStautsDialog(bbpHealth);
						return false;
					}
				});
				
				index++;
	    	}
		}
	}
	
	/**
	 * Adds one display row with the given title, value text and layout to the category.
	 */
	private void setPreference(PreferenceCategory category, String title, String summary
			, int resid) {
		Preference preference = new Preference(mContext);
		preference.setTitle(title);
		preference.setSummary(summary);
		preference.setLayoutResource(resid);
		category.addPreference(preference);
	}
	
	/**
	 * Lists every battery status string in a plain dialog. With an empty list it shows a single
	 * common_none entry, so the dialog is never blank.
	 */
	private void createBBPStautsDialog(BBPHealth bbpHealth) {
		ArrayList<String> tmp = bbpHealth.getBatteryStatusDisplay();
		
		String [] bbpItems = null;
      
      	if(tmp.size() != 0) {
  			bbpItems = new String[tmp.size()];
  			for(int i = 0; i < tmp.size(); ++i) {
  				bbpItems[i] = String.valueOf(tmp.get(i));
  			}
  		}
      	else {
      		bbpItems = new String[] { mContext.getString(R.string.common_none) };
      	}
      	
      	new AlertDialog.Builder(mContext)
        .setTitle(R.string.bbp_status)
        .setItems(bbpItems, null)
        .setPositiveButton(android.R.string.ok, null)
        .show();
	}
	
	/**
	 * Builds the discharge dialog for one module. mIndex is set to the module number here, so the
	 * runnable posted from OK sends that module and not the unit's position in the list.
	 */
	private void createBBPDischargeSetting(int module) {
   		final int tmpModule = module;
   		String displayModule = String.format(mContext.getString(R.string.module_label), module);
   		final LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
		mIndex = tmpModule;
		final View tempView = layoutInflater.inflate(R.layout.discharge_setting, null);
		final EditText editDays = (EditText) tempView.findViewById(R.id.editDays);
		final RadioButton rBtnAuto = (RadioButton) tempView.findViewById(R.id.rBtnAuto);
		final RadioButton rBtnManual = (RadioButton) tempView.findViewById(R.id.rBtnManual);
		
		tempView.setFocusableInTouchMode(true);
		tempView.requestFocus();
		
		// The two radio buttons are kept exclusive by hand: clicking one clears the other.
		rBtnAuto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(rBtnManual == null)
					return;
				
				if(rBtnManual != null && rBtnManual.isChecked()) {
					rBtnManual.setChecked(false);
				}
			}
		});
		
		rBtnManual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(rBtnAuto.isChecked()) {
					rBtnAuto.setChecked(false);
					tempView.requestFocus();
				}
			}
		});
		
		new AlertDialog.Builder(mContext)
		.setTitle(mContext.getString(R.string.discharge_setting) + " " + displayModule)
		.setView(tempView)
		.setNegativeButton(android.R.string.cancel, null)
		.setPositiveButton(android.R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Auto mode needs a day count from 1 to 63. For example, 30 stores mDays = 30
					// and posts runSetAutoDischarge, while 0, 64 or an empty field only shows
					// days_error and sends nothing.
					if(rBtnAuto.isChecked()) {
						if(editDays.getText() != null
								&& editDays.getText().length() > 0) {
							int days = Integer.parseInt(editDays.getText().toString());
							
							if(days > 63 || days < 1) {
								Toast.makeText(mContext, mContext.getString(R.string.days_error), Toast.LENGTH_SHORT).show();
							}
							else {
								IPMILog.LogD(PREFIX, "auto days:" + days);
								
								mDays = days;
								
								showProgressDialog();
								if(mThreadHandler != null) {
				            		mThreadHandler.post(runSetAutoDischarge);
				            	}
							}
						}
						else {
							Toast.makeText(mContext, mContext.getString(R.string.days_error), Toast.LENGTH_SHORT).show();
						}
					}
					else {
						// Any state where auto is not checked, including neither button checked,
						// posts the manual request.
						IPMILog.LogD(PREFIX, "manual");
						
						showProgressDialog();
						if(mThreadHandler != null) {
		            		mThreadHandler.post(runSetUserDischarge);
		            	}
					}
				}
			}).show();
	}

	/**
	 * Runs on the looper of the thread that constructs the fragment, so all screen and dialog work
	 * for worker results happens there. Every case except SET_DISCHARGE_DONE hides the progress
	 * dialog.
	 */
	private final Handler mHandler = new Handler() {
		@Override
    	public void handleMessage(Message msg) {
			
			if(mbDestory) {
				return;
			}
			
    		IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
    		
    		switch(msg.what) {
				case GET_INFO:
					// The screen is rebuilt before the spinner is removed.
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
				
				case SET_DISCHARGE_DONE:
					// The spinner stays up here. The refetch ends in GET_INFO or in an error case,
					// and either one dismisses it.
					if(mThreadHandler != null) {
						mThreadHandler.post(runGetBBPInfo);
					}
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
			        .setMessage(mContext.getText(R.string.detect_bbp_addr_fail))
			        .setPositiveButton(android.R.string.ok, null)
			        .show();
				break;
				
				case LOGIN_FAILURE:
					dismissProgressDialog();
					
					new AlertDialog.Builder(mContext)
		            .setTitle(R.string.common_fail)
		            .setIcon(R.drawable.ic_dialog_alert_holo_light)
		            .setMessage(mIpmiPsBbpInfoCommand.getSessionFailStatus())
		            .show();
				break;
				
	    		default:
	    			dismissProgressDialog();
	    			break;
    		}
    	}
	};
	
	/**
	 * Opens a session, checks the bus ID and the BBP address list, then reads one health record
	 * per address. A bus ID of 0 sends BUSID_FAIL and a null list sends ADDR_FAIL; in both cases
	 * no data is read and the session is still closed at the end. A failed login sends
	 * LOGIN_FAILURE and leaves no session to close.
	 */
	private final Runnable runGetBBPInfo = new Runnable() {
    	@Override
    	public void run() {
    		IPMII2CPMBusCommand i2cPMBusCommand = null;
    		
    		if(mIpmiPsBbpInfoCommand.createSession()) {
    			i2cPMBusCommand = mIpmiPsBbpInfoCommand.getI2CPMBusCommand();

    			if(i2cPMBusCommand == null) {
    				if(mHandler != null) {
        				mHandler.sendEmptyMessage(GET_INFO_FAIL);
        			}
    				// Closed here because the early return skips the close at the end.
    				mIpmiPsBbpInfoCommand.closeSession();
    				return;
    			}
    			else {
    				if(i2cPMBusCommand.getBusID() == 0) {
    					if(mHandler != null) {
            				mHandler.sendEmptyMessage(BUSID_FAIL);
            			}
    					
    					i2cPMBusCommand = null;
    				}
    				else if(i2cPMBusCommand.getAvailableSlaveAddrsFRUBBP() == null) {
    					if(mHandler != null) {
            				mHandler.sendEmptyMessage(ADDR_FAIL);
            			}
    					
    					i2cPMBusCommand = null;
    				}
    			}
  
    			if(i2cPMBusCommand != null) {
    				byte [] addr = i2cPMBusCommand.getAvailableSlaveAddrsFRUBBP();

    				// When no address comes back, the health list is cleared, and GET_INFO leaves the
    				// screen empty.
    				if(addr != null && addr.length > 0) {
    					mModule = new int[addr.length];
    					mSlaveAddress = new String[addr.length];
    					mBBPHealths = new ArrayList<BBPHealth>();
    					
    					for(int i = 0; i < addr.length; ++i) {
    						try {
    							// A failing address sends GET_INFO_FAIL, but the loop goes on, so
    							// GET_INFO still follows with the units that succeeded.
    							int module = i2cPMBusCommand.getModuleByFRU(addr[i]);
            					String slaveAddress = ByteUtility.byteToHex(addr[i]);
            					
            					BBPHealth bbpHealth = mIpmiPsBbpInfoCommand.getBBPHealth(i2cPMBusCommand, i);
            					// Slots are filled by list size, not by i, so the arrays stay
            					// packed. If the second of three addresses throws, the third lands
            					// in slot 1, and slot 2 keeps 0 and null. getPMInfo never reads
            					// that slot because it stops at the list size. getBBPHealth itself
            					// is given the loop position i.
            					mModule[mBBPHealths.size()] = module;
            					mSlaveAddress[mBBPHealths.size()] = slaveAddress;
            					mBBPHealths.add(bbpHealth);
    						}
    						catch(Exception e) {
    							e.printStackTrace();
    							
    							if(mHandler != null) {
                    				mHandler.sendEmptyMessage(GET_INFO_FAIL);
                    			}
    						}
    					}
    				}
    				else {
    					mBBPHealths = null;
    				}

    				if(mHandler != null) {
        				mHandler.sendEmptyMessage(GET_INFO);
        			}
    			}
    			
    			// Reached on every path after a successful login except the early return above, so
    			// the session opened here is closed once.
    			mIpmiPsBbpInfoCommand.closeSession();
    		}
    		else {
    			if(mHandler != null) {
    				mHandler.sendEmptyMessage(LOGIN_FAILURE);
    			}
    		}
        }
    };
    
    /**
     * Sends the module in mIndex and the day count in mDays. After the session closes,
     * SET_DISCHARGE_DONE makes mHandler refetch, so the screen shows what the unit reports.
     */
    private final Runnable runSetAutoDischarge = new Runnable() {
    	@Override
    	public void run() {
    		if(mIpmiPsBbpInfoCommand.createSession()) {
    			mIpmiPsBbpInfoCommand.setAutoDischarge(mIndex, mDays);
    			mIpmiPsBbpInfoCommand.closeSession();
    			
    			if(mHandler != null) {
    				mHandler.sendEmptyMessage(SET_DISCHARGE_DONE);
    			}
    		}
    		else {
    			if(mHandler != null) {
    				mHandler.sendEmptyMessage(LOGIN_FAILURE);
    			}
    		}
        }
    };
    
    /**
     * Same flow as the auto request, but passes only the module.
     */
    private final Runnable runSetUserDischarge = new Runnable() {
    	@Override
    	public void run() {
    		if(mIpmiPsBbpInfoCommand.createSession()) {
    			mIpmiPsBbpInfoCommand.setUserDischarge(mIndex);
    			mIpmiPsBbpInfoCommand.closeSession();
    			
    			if(mHandler != null) {
    				mHandler.sendEmptyMessage(SET_DISCHARGE_DONE);
    			}
    		}
    		else {
    			if(mHandler != null) {
    				mHandler.sendEmptyMessage(LOGIN_FAILURE);
    			}
    		}
        }
    };

	/**
	 * Each call creates and shows a new dialog and disables refresh. mPrgDialog then points to the
	 * newest dialog, which is the one dismissProgressDialog closes.
	 */
	private void showProgressDialog(){
		if(mMenu != null) {
			mMenu.getItem(REFRESH_MENU).setEnabled(false);
		}
		
		mPrgDialog = new ProgressDialog(mContext);
        mPrgDialog.setCanceledOnTouchOutside(false);
        mPrgDialog.setTitle(mContext.getResources().getText(R.string.common_loading) + " " +mContext.getResources().getText(R.string.bbp));
        mPrgDialog.setMessage(mContext.getResources().getText(R.string.common_loading));
        mPrgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPrgDialog.show();
    }
	
	/**
	 * Re-enables refresh even when no dialog is showing. The field is cleared only after an actual
	 * dismiss.
	 */
	private void dismissProgressDialog() {
        if(mMenu != null) {
        	mMenu.getItem(REFRESH_MENU).setEnabled(true);
        }
        
        if(mPrgDialog != null && mPrgDialog.isShowing()){
        	mPrgDialog.dismiss();
        	mPrgDialog = null;
        }
    }
}
