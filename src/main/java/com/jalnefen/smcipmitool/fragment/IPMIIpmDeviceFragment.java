/*
 * Shows a list of power, BMC, chassis, UID, boot option, fan and web link actions for one remote
 * machine, and runs the chosen IPMI calls away from the UI thread. The list is built once in
 * onCreateView from the login privilege, and the row positions it fixes are later used to insert
 * the fan rows and drop the AC-cycle row. Each IPMI call runs as a Runnable on one HandlerThread,
 * so calls never overlap; each opens a session, makes its call, closes the session and reports to
 * mHandler with a message code. Status polling through getAllStatus starts in onResume, stops in
 * onPause and reposts itself from GET_STATUS_DONE. The power and fan commands pause polling and
 * restart it when they finish. The adapter calls powerCommand when a row is picked, which asks for
 * confirmation, shows a picker or opens a browser.
 */
package com.jalnefen.smcipmitool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalnefen.smcipmitool.GlobalVariable;
import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.adapter.IPMIIpmDeviceAdapter;
import com.jalnefen.smcipmitool.command.IPMIIpmDeviceCommand;
import com.jalnefen.smcipmitool.type.IPMITypeAcpi;
import com.jalnefen.smcipmitool.type.IPMITypeEnum;
import com.jalnefen.smcipmitool.type.IPMITypeIpmDeviceEntryItem;
import com.jalnefen.smcipmitool.type.IPMITypeIpmDeviceSectionItem;
import com.jalnefen.smcipmitool.util.IPMILog;

import java.util.ArrayList;

/**
 * Implements the adapter's powerDevice callback, so a tap on any row reaches powerCommand.
 */
public class IPMIIpmDeviceFragment extends Fragment implements
		IPMIIpmDeviceAdapter.powerDevice {

	private static final String PREFIX = "[IPMIIPMDeviceFragment]";
	/**
	 * Set once from the first activity attached; every dialog and string lookup uses it.
	 */
	private Context mContext;
	
	/**
	 * Built in onCreate only when the activity has an intent; each worker Runnable checks it for
	 * null before use.
	 */
	private IPMIIpmDeviceCommand mIpmiIpmDeviceCommand;
	private IPMIIpmDeviceAdapter mIPMIIpmDeviceAdapter;
	
	/**
	 * Power action the user confirmed; getCommand sends whatever is here when it runs.
	 */
	private IPMITypeEnum.POWER mPower;
	/**
	 * Null means the last status read failed; getAcpiStatus then shows not available.
	 */
	private IPMITypeAcpi mAcpiInfo;
	
	/**
	 * Only the most recent progress dialog is tracked; most result messages dismiss it.
	 */
	private ProgressDialog mPrgDialog;
	
	private TextView mTxtAcpi;
	private ImageView mImgAcpi;
	
	/**
	 * Worker thread started in onCreate and quit in onDestroy; every IPMI Runnable runs on its
	 * looper, one at a time.
	 */
	private HandlerThread mThread = null;
	private Handler mThreadHandler = null;
	
	/**
	 * Message codes the worker Runnables send to mHandler. POWER_SUCCESS and POWER_FAILURE also
	 * report the fan and boot option writes.
	 */
	private static final int GET_FAN_MODE = 1;
	private static final int FAN_FAILURE = 2;
	private static final int LOGIN_FAILURE = 3;
	private static final int POWER_FAILURE = 4;
	private static final int POWER_SUCCESS = 5;
	private static final int PRIVILEGE_FAILURE = 6;
	private static final int GET_BOOTOPTION_MODE = 7;
	private static final int BOOTOPTION_FAILURE = 8;
	private static final int GET_STATUS_DONE = 0;

	/**
	 * mTitle names the last action picked and is reused in the failure message; mIp comes from the
	 * intent.
	 */
	private String mTitle, mIp;
	/**
	 * Index into mFanModeList that setFanSpeed writes to the BMC.
	 */
	private byte mSpeedMode = (byte) 0xFF;
	/**
	 * Current fan mode index, read by getFanSpeed and updated after a write is requested.
	 */
	private int mFanMode;
	/**
	 * Fan mode names, where index i is the mode whose capability bit is bit i. Built only at login
	 * privilege 4.
	 */
	private ArrayList<String> mFanModeList;
	/**
	 * Bitmask of the fan modes the BMC supports. As a byte, 0xFF is -1, which
	 * getFanCapabilityStatus treats as no fan control, so the fan rows stay hidden until a read
	 * returns more than 1.
	 */
	private byte mFanModeCapability = (byte) 0xFF;
	/**
	 * True while the fan section header and its entry are in the adapter.
	 */
	private boolean showFanControl = false;
	/**
	 * Boot device index, 0 to 14 into mBootOptionList, read by getBootOption and written by
	 * setBootOption.
	 */
	private int mBootOption;
	private ArrayList<String> mBootOptionList;
	/**
	 * Set by a BMC report in getAllStatus or after getACCycleStatus drops the row; never reset.
	 */
	private boolean isSupportACCycle = false;
	
	/**
	 * Rows built once in onCreateView. Later adapter changes don't touch this list, so its size
	 * still reflects the privilege that built it.
	 */
	private final ArrayList<Object> ipmiDeviceLists = new ArrayList<Object>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Keeps the first context; a later attach doesn't replace it.
		if (mContext == null) {
			mContext = activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Connection settings come from the hosting activity's intent, not from fragment
		// arguments.
		Intent intent = ((Activity) mContext).getIntent();
		mAcpiInfo = new IPMITypeAcpi();
		mTitle = "";
		
		// Without an intent, no command, thread or worker handler exists; the Runnables and
		// lifecycle methods check for null.
		if (intent != null) {
			mIp = intent.getStringExtra("ip");
			String port = intent.getStringExtra("rmcp plus port");
			String user = intent.getStringExtra("user");
			String pwd = intent.getStringExtra("password");
			boolean isRAKP = intent.getBooleanExtra("is rakp", false);
			
			// create ipmi command
			mIpmiIpmDeviceCommand = new IPMIIpmDeviceCommand(mContext, mIp, user, pwd, port, isRAKP);
			// All IPMI traffic goes through this thread's looper, so sessions from different
			// Runnables never overlap.
			mThread = new HandlerThread("IpmDevice");
			mThread.start();
			mThreadHandler = new Handler(mThread.getLooper());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragment = inflater.inflate(R.layout.ipm_device_list, container, false);
		// Rows are built only on a fresh start, not when saved state is restored.
		if ( savedInstanceState == null ) {
		
			mIPMIIpmDeviceAdapter = new IPMIIpmDeviceAdapter(mContext, this);
			mIpmiIpmDeviceCommand.createSession();
			
			mTxtAcpi = (TextView) fragment.findViewById(R.id.txtAcpiValue);
			ListView ipmDeviceList = (ListView) fragment.findViewById(R.id.ipmFunctionList);
			mImgAcpi = (ImageView)fragment.findViewById(R.id.imgAcpiStatus);
			TextView mTxtInfo = (TextView) fragment.findViewById(R.id.infoBar);
			ipmDeviceList.setAdapter(mIPMIIpmDeviceAdapter);
			mTxtInfo.setText(mIp);
			mTxtAcpi.setText(mContext.getText(R.string.common_refresh));
			
			int loginPrivilege = ((GlobalVariable) getActivity().getApplicationContext()).getLoginPrivilege();
			// Level 4 or 3 gets the power section; only level 4 gets the other control rows and
			// the fan and boot name lists.
			if (loginPrivilege == 4 || loginPrivilege == 3) {
				// power section
				ipmiDeviceLists.add(new IPMITypeIpmDeviceSectionItem(mContext.getString(R.string.common_power_control)));
				// The order matters here. At level 4 or 3 the AC-cycle entry lands at index 6,
				// which getACCycleStatus removes. At level 4 the fan rows are inserted at 9 and
				// 10, just after the cold reset entry.
				ipmiDeviceLists.add(new IPMITypeIpmDeviceEntryItem(IPMITypeEnum.POWER.reset));
				ipmiDeviceLists.add(new IPMITypeIpmDeviceEntryItem(IPMITypeEnum.POWER.power_up));
				ipmiDeviceLists.add(new IPMITypeIpmDeviceEntryItem(IPMITypeEnum.POWER.power_down));
				ipmiDeviceLists.add(new IPMITypeIpmDeviceEntryItem(IPMITypeEnum.POWER.shutdown));
				ipmiDeviceLists.add(new IPMITypeIpmDeviceEntryItem(IPMITypeEnum.POWER.power_cycle));
				ipmiDeviceLists.add(new IPMITypeIpmDeviceEntryItem(IPMITypeEnum.POWER.ac_cycle));
			}
			
			if (loginPrivilege == 4) {
				ipmiDeviceLists.add(new IPMITypeIpmDeviceSectionItem(mContext.getString(R.string.bmc_cate)));
				ipmiDeviceLists.add(new IPMITypeIpmDeviceEntryItem(IPMITypeEnum.POWER.cold_reset));
				
				// Intrusion
				ipmiDeviceLists.add(new IPMITypeIpmDeviceSectionItem(mContext.getString(R.string.common_chassis_cate)));
				ipmiDeviceLists.add(new IPMITypeIpmDeviceEntryItem(IPMITypeEnum.POWER.intrusion_reset));
				
				// UID control
				ipmiDeviceLists.add(new IPMITypeIpmDeviceSectionItem(mContext.getString(R.string.uid_cate)));
				ipmiDeviceLists.add(new IPMITypeIpmDeviceEntryItem(IPMITypeEnum.POWER.blinking_on));
				ipmiDeviceLists.add(new IPMITypeIpmDeviceEntryItem(IPMITypeEnum.POWER.blinking_off));
				
				// boot control
				ipmiDeviceLists.add(new IPMITypeIpmDeviceSectionItem("Boot Option"));
				ipmiDeviceLists.add(new IPMITypeIpmDeviceEntryItem(IPMITypeEnum.POWER.boot_control));
				
				// fan mode
				mFanModeList = new ArrayList<String>();
				mFanModeList.add(mContext.getString(R.string.fan_standard));
				mFanModeList.add(mContext.getString(R.string.fan_full));
				mFanModeList.add(mContext.getString(R.string.fan_optimal));
				mFanModeList.add(mContext.getString(R.string.fan_pue2_optimal));
				mFanModeList.add(mContext.getString(R.string.fan_heavy_io_speed));
				mFanModeList.add(mContext.getString(R.string.fan_pue3_optimal));
				mFanModeList.add(mContext.getString(R.string.fan_liquid));
				mFanModeList.add(mContext.getString(R.string.fan_smart));
				
				// boot option
				mBootOptionList = new ArrayList<String>();
				mBootOptionList.add(mContext.getString(R.string.bootoption_PXE));
				mBootOptionList.add(mContext.getString(R.string.bootoption_HD_DEFAULT));
				mBootOptionList.add(mContext.getString(R.string.bootoption_CD_DVD));
				mBootOptionList.add(mContext.getString(R.string.bootoption_BIOS));
				mBootOptionList.add(mContext.getString(R.string.bootoption_USB_KEY));
				mBootOptionList.add(mContext.getString(R.string.bootoption_USB_HDD));
				mBootOptionList.add(mContext.getString(R.string.bootoption_USB_FLOPPY));
				mBootOptionList.add(mContext.getString(R.string.bootoption_USB_CD_DVD));
				mBootOptionList.add(mContext.getString(R.string.bootoption_UEFI_USB_KEY));
				mBootOptionList.add(mContext.getString(R.string.bootoption_UEFI_CD_DVD));
				mBootOptionList.add(mContext.getString(R.string.bootoption_UEFI_HD));
				mBootOptionList.add(mContext.getString(R.string.bootoption_UEFI_USB_HDD));
				mBootOptionList.add(mContext.getString(R.string.bootoption_UEFI_USB_CDDVD));
				mBootOptionList.add(mContext.getString(R.string.bootoption_UEFI_PXE));
				mBootOptionList.add(mContext.getString(R.string.bootoption_NONE));
			}
			
			// Every privilege level gets the web link row.
			ipmiDeviceLists.add(new IPMITypeIpmDeviceSectionItem(mContext.getString(R.string.hyper_link_cate)));
			ipmiDeviceLists.add(new IPMITypeIpmDeviceEntryItem(IPMITypeEnum.POWER.web_view));

			// Rows are copied one by one, so the adapter can later insert and remove rows without
			// changing ipmiDeviceLists.
			for (int i = 0; i < ipmiDeviceLists.size(); i++) {
				mIPMIIpmDeviceAdapter.addItem(ipmiDeviceLists.get(i));
			}
			
			mIpmiIpmDeviceCommand.closeSession();
			mIPMIIpmDeviceAdapter.notifyDataSetChanged();
		}
		return fragment;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first status read comes 500 ms after resume; GET_STATUS_DONE keeps the chain going.
		if (mThreadHandler != null) {
			mThreadHandler.postDelayed(getAllStatus, 500);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Drops only a pending poll. A poll already running still finishes, but its
		// GET_STATUS_DONE sees that the fragment isn't resumed and doesn't repost.
		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacks(getAllStatus);
		}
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
		// Dismisses a spinner that is still showing so it doesn't outlive the view.
		dismissProgressDialog();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		IPMILog.LogD(PREFIX, "onDestroy start");

		// Pending results are dropped first, then mHandler is nulled, so worker code that reads it
		// into a local sends nothing more.
		if (mHandler != null) {
			if (mHandler.hasMessages(GET_STATUS_DONE)) {
				mHandler.removeMessages(GET_STATUS_DONE);
			}
			
			if (mHandler.hasMessages(GET_FAN_MODE)) {
				mHandler.removeMessages(GET_FAN_MODE);
			}
			
			if (mHandler.hasMessages(FAN_FAILURE)) {
				mHandler.removeMessages(FAN_FAILURE);
			}
			
			if (mHandler.hasMessages(LOGIN_FAILURE)) {
				mHandler.removeMessages(LOGIN_FAILURE);
			}
			
			if (mHandler.hasMessages(POWER_FAILURE)) {
				mHandler.removeMessages(POWER_FAILURE);
			}
			
			if (mHandler.hasMessages(POWER_SUCCESS)) {
				mHandler.removeMessages(POWER_SUCCESS);
			}
			
			if (mHandler.hasMessages(PRIVILEGE_FAILURE)) {
				mHandler.removeMessages(PRIVILEGE_FAILURE);
			}
			
			if (mHandler.hasMessages(GET_BOOTOPTION_MODE)) {
				mHandler.removeMessages(GET_BOOTOPTION_MODE);
			}
			
			if (mHandler.hasMessages(BOOTOPTION_FAILURE)) {
				mHandler.removeMessages(BOOTOPTION_FAILURE);
			}			
			
			mHandler = null;
		}

		// Pending Runnables are removed and the field is nulled; a Runnable still running sees
		// null and posts no follow-up.
		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacks(getAllStatus);
			mThreadHandler.removeCallbacks(getCommand);
			mThreadHandler.removeCallbacks(getFanSpeed);
			mThreadHandler.removeCallbacks(setFanSpeed);
			mThreadHandler.removeCallbacks(getFanModeCapability);
			mThreadHandler.removeCallbacks(getBootOption);
			mThreadHandler.removeCallbacks(setBootOption);	
			mThreadHandler = null;
		}

		// interrupt sets the worker's interrupt flag; quit ends its looper and drops anything
		// still queued.
		if (mThread != null) {
			mThread.interrupt();
			mThread.quit();
			mThread = null;
		}

		if (mIPMIIpmDeviceAdapter != null) {
			mIPMIIpmDeviceAdapter = null;
		}
		
		IPMILog.LogD(PREFIX, "onDestroy finsih");
	}
	
	/**
	 * Removes position 6, the AC-cycle entry after the power section header and five other power
	 * entries. It runs at most once, because the flag then stays true. If the BMC reports support
	 * before the first status pass, the row is kept. A list built below privilege 3 has no power
	 * section and so no such row, and nothing is removed.
	 */
	private void getACCycleStatus() {
		if(!isSupportACCycle && ipmiDeviceLists.size() > 6) {
			mIPMIIpmDeviceAdapter.removeItem(6);
			mIPMIIpmDeviceAdapter.notifyDataSetChanged();
			isSupportACCycle = true;
		}
	}
	
	/**
	 * Runs on the main thread after each status pass. Non-null info shows the on or off image from
	 * the chassis status plus the ACPI text. Null, from a failed session or call, shows not
	 * available and clears the image.
	 */
	private void getAcpiStatus() {
		if (mAcpiInfo != null) {
			if(mAcpiInfo.getChassisStatus()) {
				mImgAcpi.setImageResource(R.drawable.system_on);
			} else {
				mImgAcpi.setImageResource(R.drawable.system_off);
			}
			mTxtAcpi.setText(mAcpiInfo.getAcpi());
		} else {
			mTxtAcpi.setText(mContext.getString(R.string.common_not_available));
			mImgAcpi.setImageDrawable(null);
		}
	}
		
	/**
	 * Adds or removes the fan rows to match mFanModeCapability, and showFanControl makes each
	 * change happen once per state change. A value of 0 or 1, or any negative byte, hides the
	 * rows; anything above 1 shows them. Example: a capability of 0x05 is above 1, so on the first
	 * pass the header goes in at 9 and the fan entry at 10.
	 */
	private void getFanCapabilityStatus() {
		if (mFanModeCapability <= 1) {
			if (showFanControl) {
				// find fan section divider and remove it with its entry.
				for(int i = 0; i < mIPMIIpmDeviceAdapter.getCount(); i++) {
					if((mIPMIIpmDeviceAdapter.getItem(i)).getClass() == IPMITypeIpmDeviceSectionItem.class) {
						IPMITypeIpmDeviceSectionItem temp =
								(IPMITypeIpmDeviceSectionItem)mIPMIIpmDeviceAdapter.getItem(i);
						if (temp.getTitle().toString().equals(mContext.getString(R.string.fan_cate))) {
							// The higher position goes first, so removing 10 doesn't shift the
							// item at 9.
							mIPMIIpmDeviceAdapter.removeItem(10);
							mIPMIIpmDeviceAdapter.removeItem(9);
							mIPMIIpmDeviceAdapter.notifyDataSetChanged();							
							break;
						}
					}
				}
				showFanControl = false;				
			}
		} else {
			if (!showFanControl) {
				// Header first, then the entry right after it.
				mIPMIIpmDeviceAdapter.addItem(9,
						new IPMITypeIpmDeviceSectionItem(mContext.getString(R.string.fan_cate)));				
				mIPMIIpmDeviceAdapter.addItem(10,
						new IPMITypeIpmDeviceEntryItem(IPMITypeEnum.POWER.fan_control));
				
				mIPMIIpmDeviceAdapter.notifyDataSetChanged();
				showFanControl = true;
			}
		}
	}
		
	/**
	 * Runs on the worker thread. The session is always closed in the finally block. A fan mode
	 * capability the BMC doesn't answer keeps the last one (the fan section stays hidden) and the
	 * ACPI state read before it. If another call throws, the ACPI info is cleared and shows as not
	 * available, while values already read in this pass are kept.
	 */
	private final Runnable getAllStatus = new Runnable() {
		@Override
		public void run() {
			if(mIpmiIpmDeviceCommand != null) {
				if (mIpmiIpmDeviceCommand.createSession()) {
					try {
						mAcpiInfo = mIpmiIpmDeviceCommand.getAcpi();
						try {
							mFanModeCapability = mIpmiIpmDeviceCommand.getFanModeCapability();
						} catch (Exception e) {
							IPMILog.LogD(PREFIX, "getFanModeCapability: " + e);
						}
						if(mIpmiIpmDeviceCommand.isACCycleSupported()) {
							isSupportACCycle = true;
						}					
					} catch (Exception e) {
						IPMILog.LogD(PREFIX, "getAllStatus: " + e);
						mAcpiInfo = null;
					} finally {
						mIpmiIpmDeviceCommand.closeSession();
					}
				} else {
					mAcpiInfo = null;
				}
				
				// mHandler is read once into a local because onDestroy, on the main thread, can
				// null it between the check and the send.
				Handler handler = mHandler;
				if (handler != null) {
					handler.sendEmptyMessage(GET_STATUS_DONE);
				}
			}
		}
	};
	
	/**
	 * Sends the confirmed power action in mPower and reports POWER_SUCCESS or POWER_FAILURE, or
	 * LOGIN_FAILURE when no session opens. powerCommand stops polling before posting this, so
	 * polling restarts here 500 ms later whatever the outcome.
	 */
	private final Runnable getCommand = new Runnable() {
		@Override
		public void run() {
			if (mIpmiIpmDeviceCommand != null) {
				if (mIpmiIpmDeviceCommand.createSession()) {

					if (mIpmiIpmDeviceCommand.firePowerCommand(mPower)) {
						Handler handler = mHandler;
						if (handler != null) {
							handler.sendEmptyMessage(POWER_SUCCESS);
						}
					} else {
						Handler handler = mHandler;
						if (handler != null) {
							handler.sendEmptyMessage(POWER_FAILURE);
						}
					}
					mIpmiIpmDeviceCommand.closeSession();					
				} else {
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendEmptyMessage(LOGIN_FAILURE);
					}					
				}
			}			
			
			if (mThreadHandler != null) {
				mThreadHandler.postDelayed(getAllStatus, 500);
			}				
		}
	};

	/**
	 * First step of fan control. It refreshes the capability mask, then posts getFanSpeed on the
	 * same thread so the mode read follows. A failed capability read keeps the previous mask.
	 * Polling resumes here only when getFanSpeed wasn't queued, as on login failure; otherwise
	 * getFanSpeed restarts it.
	 */
	private final Runnable getFanModeCapability = new Runnable() {
		@Override
		public void run() {
			boolean isJumpToTop = true;
			if (mIpmiIpmDeviceCommand != null) {
				if (mIpmiIpmDeviceCommand.createSession()) {
					try {
						mFanModeCapability = mIpmiIpmDeviceCommand.getFanModeCapability();
					} catch (Exception e) {
						IPMILog.LogD(PREFIX, "getFanModeCapability: " + e);
					}
					mIpmiIpmDeviceCommand.closeSession();
					
					if (mThreadHandler != null) {
						isJumpToTop = false;
						mThreadHandler.post(getFanSpeed);
					}
				} else {
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendEmptyMessage(LOGIN_FAILURE);
					}
				}
			}
			
			if (mThreadHandler != null && isJumpToTop) {
				mThreadHandler.postDelayed(getAllStatus, 500);
			}
		}
	};
	
	/**
	 * Reads the current mode and sends GET_FAN_MODE, which opens the picker. A failure whose
	 * message mentions privilege becomes PRIVILEGE_FAILURE; any other, including one with a null
	 * message, becomes FAN_FAILURE. Polling restarts afterwards in every case.
	 */
	private final Runnable getFanSpeed = new Runnable() {
		@Override
		public void run() {
			if (mIpmiIpmDeviceCommand != null) {
				if (mIpmiIpmDeviceCommand.createSession()) {

					try {
						mFanMode = mIpmiIpmDeviceCommand.getFanMode();
						
						Handler handler = mHandler;
						if (handler != null) {
							handler.sendEmptyMessage(GET_FAN_MODE);
						}
					} catch (Exception e) {
						IPMILog.LogD(PREFIX, "getFanSpeed: " + e);
						String privilege = e.getMessage();
						
						if (privilege != null && privilege.contains("privilege")) {
							Handler handler = mHandler;
							if (handler != null) {
								handler.sendEmptyMessage(PRIVILEGE_FAILURE);
							}
						} else {
							// Fan unsupported
							Handler handler = mHandler;
							if (handler != null) {
								handler.sendEmptyMessage(FAN_FAILURE);
							}
						}
					}
					mIpmiIpmDeviceCommand.closeSession();
							
				} else {
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendEmptyMessage(LOGIN_FAILURE);
					}
				}
			}
			
			if (mThreadHandler != null) {
				mThreadHandler.postDelayed(getAllStatus, 500);
			}			
		}
	};
	
	/**
	 * Writes mSpeedMode, which SpeedOnClick sets just before posting this, and reports through the
	 * power messages; polling restarts afterwards.
	 */
	private final Runnable setFanSpeed = new Runnable() {
		@Override
		public void run() {
			if (mIpmiIpmDeviceCommand != null) {
				if (mIpmiIpmDeviceCommand.createSession()) {
					if (mIpmiIpmDeviceCommand.setFanMode(mSpeedMode)) {
						Handler handler = mHandler;
						if (handler != null) {
							handler.sendEmptyMessage(POWER_SUCCESS);
						}
					} else {
						Handler handler = mHandler;
						if (handler != null) {
							handler.sendEmptyMessage(POWER_FAILURE);
						}
					}					
					mIpmiIpmDeviceCommand.closeSession();					
				} else {
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendEmptyMessage(LOGIN_FAILURE);
					}
				}
			}			
			
			if (mThreadHandler != null) {
				mThreadHandler.postDelayed(getAllStatus, 500);
			}				
		}
	};
	
	/**
	 * Reads the boot device index and sends GET_BOOTOPTION_MODE to open the picker. A failure
	 * mentioning privilege becomes PRIVILEGE_FAILURE and any other becomes BOOTOPTION_FAILURE.
	 * Polling is left alone because the boot path never stops it.
	 */
	private final Runnable getBootOption = new Runnable() {
		@Override
		public void run() {
			if (mIpmiIpmDeviceCommand != null) {
				if (mIpmiIpmDeviceCommand.createSession()) {

					try {
						mBootOption = mIpmiIpmDeviceCommand.getBootDeviceOption();
						
						Handler handler = mHandler;
						if (handler != null) {
							handler.sendEmptyMessage(GET_BOOTOPTION_MODE);
						}
					} catch (Exception e) {
						String privilege = e.getMessage();
						
						if (privilege != null && privilege.contains("privilege")) {
							Handler handler = mHandler;
							if (handler != null) {
								handler.sendEmptyMessage(PRIVILEGE_FAILURE);
							}
						} else {
							// Boot Option failure.
							Handler handler = mHandler;
							if (handler != null) {
								handler.sendEmptyMessage(BOOTOPTION_FAILURE);
							}
						}						
					} finally {
						mIpmiIpmDeviceCommand.closeSession();
					}
				} else {
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendEmptyMessage(LOGIN_FAILURE);
					}
				}
			}
		}
	};
	
	/**
	 * Writes mBootOption. On success only POWER_SUCCESS is sent. On a rejected write or failed
	 * login, getBootOption runs 500 ms later, reads the value back and reopens the picker if that
	 * read succeeds.
	 */
	private final Runnable setBootOption = new Runnable() {
		@Override
		public void run() {
			boolean isJumpToTop = true;
			if (mIpmiIpmDeviceCommand != null) {
				if (mIpmiIpmDeviceCommand.createSession()) {
					if (mIpmiIpmDeviceCommand.setBootDeviceOption(mBootOption)) {
						isJumpToTop = false;
						Handler handler = mHandler;
						if (handler != null) {
							handler.sendEmptyMessage(POWER_SUCCESS);
						}						
					} else {
						Handler handler = mHandler;
						if (handler != null) {
							handler.sendEmptyMessage(POWER_FAILURE);
						}
					}					
					mIpmiIpmDeviceCommand.closeSession();					
				} else {
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendEmptyMessage(LOGIN_FAILURE);
					}
				}
			}			
			
			if (mThreadHandler != null && isJumpToTop) {
				mThreadHandler.postDelayed(getBootOption, 500);
			}				
		}
	};
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment; every dialog below is built there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			IPMILog.LogD(PREFIX, "handler Message what = " + msg.what);
			switch (msg.what) {
			case GET_FAN_MODE:				
				dismissProgressDialog();				
				if (mIpmiIpmDeviceCommand != null) {
					try {
						mFanMode = (mFanModeCapability == 0x00) ? -1 : mFanMode;
						// The picker lists only supported modes, so its positions differ from mode
						// indices. Example: a capability of 0x05 gives standard and optimal, and a
						// current mode of 2 (optimal) puts the picker at position 1.
						final ArrayList<String> fanSupportedMode = getFanSupportedMode(mFanModeCapability);
						final String[] fanSpeeds = fanSupportedMode.toArray(new String[0]);
						NumberPicker np = new NumberPicker(mContext);
						// Keeps the picker's text field from taking focus, so no keyboard opens
						// and values can only be scrolled.
						np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
						np.setMinValue(0);
						np.setMaxValue(fanSpeeds.length - 1);
						np.setDisplayedValues(fanSpeeds);
						np.setValue(fanSupportedMode.indexOf(mFanModeList.get(mFanMode)));

						// One listener serves both buttons and reads the picker when OK is
						// pressed.
						SpeedOnClick speedOnClick = new SpeedOnClick(mFanMode, fanSpeeds, np);
						new AlertDialog.Builder(mContext)
								.setTitle(getFanSpeedMode(mFanMode))
								.setView(np)
								.setPositiveButton(android.R.string.ok,
										speedOnClick)
								.setNegativeButton(android.R.string.cancel,
										speedOnClick).show();

					} catch (Exception e) {
						IPMILog.LogD(PREFIX, "GET_FAN_MODE: " + e);
					}
				}
				break;
			case FAN_FAILURE:
				dismissProgressDialog();				
				new AlertDialog.Builder(mContext)
						.setMessage(
								mContext.getString(R.string.fan_unsupported))
						.setPositiveButton(android.R.string.ok, null).show();
				break;
			case LOGIN_FAILURE:
				dismissProgressDialog();				
				new AlertDialog.Builder(mContext)
					.setTitle(R.string.common_fail)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setMessage(mIpmiIpmDeviceCommand.getSessionFailStatus())
					.show();
				break;
			case POWER_FAILURE:
				dismissProgressDialog();				
				new AlertDialog.Builder(mContext)
					.setTitle(R.string.common_fail)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setMessage(mTitle + " " + mContext.getText(R.string.common_fail))
					.show();
				break;
			case POWER_SUCCESS:
				dismissProgressDialog();				
				new AlertDialog.Builder(mContext)
					.setMessage(mContext.getText(R.string.common_success))
					.show();
				break;
			case PRIVILEGE_FAILURE:
				dismissProgressDialog();				
				new AlertDialog.Builder(mContext)
						.setMessage(
								mContext.getString(R.string.common_privilege_fail))
						.setPositiveButton(android.R.string.ok, null).show();
				break;
			// Runs on the thread that built the fragment. The fan rows are placed before the
			// AC-cycle row is removed, so on the first pass positions 9 and 10 are counted with
			// that row still in the list. Reposting here keeps status polling going, about every
			// 500 ms plus the round trip, while the fragment is resumed. A read that ends after
			// onPause posts nothing, and a poll a command's restart already posted is replaced,
			// so only one chain runs.
			case GET_STATUS_DONE:
				getAcpiStatus();
				getFanCapabilityStatus();
				if (mThreadHandler != null && isResumed()) {
					mThreadHandler.removeCallbacks(getAllStatus);
					mThreadHandler.postDelayed(getAllStatus, 500);
				}
				getACCycleStatus();
				break;
			case GET_BOOTOPTION_MODE:				
				dismissProgressDialog();				
				if (mIpmiIpmDeviceCommand != null) {
					try {
						final String[] bootOptions = mBootOptionList.toArray(new String[0]);
						NumberPicker np = new NumberPicker(mContext);
						np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
						np.setMinValue(0);
						np.setMaxValue(bootOptions.length - 1);
						np.setDisplayedValues(bootOptions);
						// indexOf of the item at mBootOption gives mBootOption back when the names
						// are distinct; the value read must be 0 to 14 to index the list.
						np.setValue(mBootOptionList.indexOf(mBootOptionList.get(mBootOption)));

						BootOptionOnClick BootOptionOnClick = new BootOptionOnClick(mBootOption, bootOptions, np);
						new AlertDialog.Builder(mContext)
								.setTitle(getBootOptionMode(mBootOption))
								.setView(np)
								.setPositiveButton(android.R.string.ok,
										BootOptionOnClick)
								.setNegativeButton(android.R.string.cancel,
										BootOptionOnClick).show();
					} catch (Exception e) {
						IPMILog.LogD(PREFIX, "GET_BOOTOPTION_MODE: " + e);
					}
				}
				break;
			default:
				// BOOTOPTION_FAILURE has no case of its own and lands here, so it only dismisses
				// the spinner.
				dismissProgressDialog();				
				break;
			}
		}
	};
	
	/**
	 * Bit i of the mask selects mFanModeList entry i, and bits past the list's eight entries are
	 * ignored. Example: 0x05 has bits 0 and 2 set, which gives standard and optimal. The byte
	 * arrives sign-extended, which changes only bits 8 and up.
	 */
	private ArrayList<String> getFanSupportedMode(int fanModeCapability) {
		ArrayList<String> fanMode = new ArrayList<String>();
		for(int i = 0; i < mFanModeList.size(); i++) {
			if (((fanModeCapability >> i) & 0x1) == 1) {
				fanMode.add(mFanModeList.get(i));
			}
		}
		return fanMode;
	}
	
	/**
	 * Called by the adapter with the tapped row's action. Fan and boot control skip confirmation
	 * and go straight to the worker, and the web link asks before opening a browser. Every other
	 * action sets mTitle and asks for confirmation; only OK stores the action in mPower and posts
	 * getCommand.
	 */
	@Override
	public void powerCommand(final IPMITypeEnum.POWER power) {
		// mTitle will show in power command dialog
		mTitle = "";
		switch (power) {
		case reset:
			mTitle = mContext.getString(R.string.common_reset);
			break;
		case power_up:
			mTitle = mContext.getString(R.string.common_power_up);
			break;
		case power_down:
			mTitle = mContext.getString(R.string.common_power_down);
			break;
		case shutdown:
			mTitle = mContext.getString(R.string.common_graceful_shutdown);
			break;
		case power_cycle:
			mTitle = mContext.getString(R.string.common_power_cycle);
			break;
		case ac_cycle:
			mTitle = mContext.getString(R.string.common_ac_cycle);
			break;
		case cold_reset:
			mTitle = mContext.getString(R.string.cold_reset);
			break;
		case fan_control:
			mTitle = mContext.getString(R.string.fan_control);
			// Drops a pending poll so the fan read chain runs next; the chain restarts polling
			// when it is done.
			showProgressDialog(mTitle);
			if (mThreadHandler != null) {
				mThreadHandler.removeCallbacks(getAllStatus);
				mThreadHandler.post(getFanModeCapability);
			}
			return;
		case blinking_on:
			mTitle = mContext.getString(R.string.uid_blinking_on);
			break;
		case blinking_off:
			mTitle = mContext.getString(R.string.uid_blinking_off);
			break;
		case boot_control:
			mTitle = mContext.getString(R.string.boot_control);		
			showProgressDialog(mTitle);
			if (mThreadHandler != null) {
				// Polling isn't stopped here; both run on one thread, so the boot read just waits
				// its turn.
				mThreadHandler.post(getBootOption);
			}
			return;
		case intrusion_reset:
			mTitle = mContext.getString(R.string.intrusion_reset);
			break;
		case web_view:
			try {
				new AlertDialog.Builder(mContext)
						.setTitle(mContext.getString(R.string.web_view))
						.setMessage(R.string.web_view_notify)
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										// Opens the BMC address over HTTPS in whichever app
										// handles the view intent.
										intent.setData(Uri.parse("https://"
												+ mIp));
										startActivity(intent);
									}
								}).show();
			} catch (Exception e) {
				IPMILog.LogD(PREFIX, "powerCommand(): " + e);
			}
			return;
		default:
			break;
		}
		
		new AlertDialog.Builder(mContext)
			.setTitle(mTitle + " ?")
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// mPower is set only on OK, so Cancel leaves the previous action in place and
					// sends nothing.
					mPower = power;					
					showProgressDialog(mTitle);
					if (mThreadHandler != null) {
						mThreadHandler.removeCallbacks(getAllStatus);
						mThreadHandler.post(getCommand);
					}
				}
			}).show();
	}
	
	/**
	 * Builds the picker title from a mode index by comparing it with the FANSPEED ordinals; an
	 * index that matches none gives the unsupported text instead.
	 */
	private String getFanSpeedMode(int fanspeed) {
		if (fanspeed == IPMITypeEnum.FANSPEED.standard.ordinal()) {
			return String.format(
					mContext.getString(R.string.current_fan_mode),
					mContext.getString(R.string.fan_standard));
		} else if (fanspeed == IPMITypeEnum.FANSPEED.full.ordinal()) {
			return String.format(
					mContext.getString(R.string.current_fan_mode),
					mContext.getString(R.string.fan_full));
		} else if (fanspeed == IPMITypeEnum.FANSPEED.optimal.ordinal()) {
			return String.format(
					mContext.getString(R.string.current_fan_mode),
					mContext.getString(R.string.fan_optimal));
		} else if (fanspeed == IPMITypeEnum.FANSPEED.pue2_optimal.ordinal()) {
			return String.format(
					mContext.getString(R.string.current_fan_mode),
					mContext.getString(R.string.fan_pue2_optimal));
		} else if (fanspeed == IPMITypeEnum.FANSPEED.heavy_io.ordinal()) {
			return String.format(
					mContext.getString(R.string.current_fan_mode),
					mContext.getString(R.string.fan_heavy_io_speed));
		} else if (fanspeed == IPMITypeEnum.FANSPEED.pue3_optimal.ordinal()) {
			return String.format(
					mContext.getString(R.string.current_fan_mode),
					mContext.getString(R.string.fan_pue3_optimal));
		}else if (fanspeed == IPMITypeEnum.FANSPEED.liquid.ordinal()) {
			return String.format(
					mContext.getString(R.string.current_fan_mode),
					mContext.getString(R.string.fan_liquid));
		} else if (fanspeed == IPMITypeEnum.FANSPEED.smart.ordinal()) {
			return String.format(
					mContext.getString(R.string.current_fan_mode),
					mContext.getString(R.string.fan_smart));
		} else {
			return mContext.getString(R.string.fan_unsupported);
		}
	}
	
	/**
	 * Builds the picker title from a boot index. Values 0 to 13 follow mBootOptionList's order,
	 * and any other value, including a negative one, shows the NONE entry.
	 */
	private String getBootOptionMode(int fanspeed) {
		if (fanspeed == 0) {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_PXE));
		} else if (fanspeed == 1) {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_HD_DEFAULT));
		} else if (fanspeed == 2) {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_CD_DVD));
		} else if (fanspeed == 3) {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_BIOS));
		} else if (fanspeed == 4) {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_USB_KEY));
		} else if (fanspeed == 5) {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_USB_HDD));
		}else if (fanspeed == 6) {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_USB_FLOPPY));
		} else if (fanspeed == 7) {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_USB_CD_DVD));
		} else if (fanspeed == 8) {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_UEFI_USB_KEY));
		} else if (fanspeed == 9) {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_UEFI_CD_DVD));
		}else if (fanspeed == 10) {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_UEFI_HD));
		} else if (fanspeed == 11) {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_UEFI_USB_HDD));			
		} else if (fanspeed == 12) {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_UEFI_USB_CDDVD));
		} else if (fanspeed == 13) {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_UEFI_PXE));			
		} else {
			return String.format(
					mContext.getString(R.string.current_bootoption),
					mContext.getString(R.string.bootoption_NONE));
		}
	}
	
	
	/**
	 * Handles both buttons of the fan picker. The dialog has no item list, so which is a button
	 * code. index keeps the mode passed in, and a negative one blocks the write with a prompt.
	 */
	private class SpeedOnClick implements DialogInterface.OnClickListener {
		private int index;
		private final String[] fanSpeeds;
		private final NumberPicker np;

		public SpeedOnClick(int index, String[] fanSpeeds, NumberPicker np) {
			this.index = index;
			this.np = np;
			this.fanSpeeds = fanSpeeds;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which >= 0) {
				index = which;
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				if (index < 0) {
					new AlertDialog.Builder(mContext)
							.setTitle(
									mContext.getString(R.string.choose_a_speed_item))
							.setPositiveButton(android.R.string.ok, null)
							.show();
				} else {
					// Maps the picker position back to the full mode list. Example: with standard
					// and optimal shown, position 1 gives optimal, which is index 2, so mode 2 is
					// sent.
					String mode = fanSpeeds[np.getValue()];					
					mSpeedMode = (byte)mFanModeList.indexOf(mode);
					mFanMode = mSpeedMode;
					showProgressDialog(mContext.getString(R.string.set_fan_speed));
					if (mThreadHandler != null) {
						// Drops a pending poll; setFanSpeed restarts polling.
						mThreadHandler.removeCallbacks(getAllStatus);
						mThreadHandler.post(setFanSpeed);
					}
				}
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * Same flow as SpeedOnClick, for the boot picker; here picker positions equal boot indices
	 * because the whole list is shown.
	 */
	private class BootOptionOnClick implements DialogInterface.OnClickListener {
		private int index;
		private final String[] bootOptions;
		private final NumberPicker np;

		public BootOptionOnClick(int index, String[] options, NumberPicker np) {
			this.index = index;
			this.np = np;
			this.bootOptions = options;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which >= 0) {
				index = which;
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				if (index < 0) {
					new AlertDialog.Builder(mContext)
							.setTitle(
									mContext.getString(R.string.choose_a_bootoption_item))
							.setPositiveButton(android.R.string.ok, null)
							.show();
				} else {
					String mode = bootOptions[np.getValue()];					
					// The byte cast leaves 0 to 14 unchanged.
					mBootOption = (byte)mBootOptionList.indexOf(mode);
					showProgressDialog(mContext.getString(R.string.set_bootoption));
					
					if (mThreadHandler != null) {
						mThreadHandler.post(setBootOption);
					}
				}
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * Each call makes a new dialog, and mPrgDialog holds only that one.
	 */
	private void showProgressDialog(String msg) {
		mPrgDialog = new ProgressDialog(mContext);
		mPrgDialog.setMessage(msg);
		mPrgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPrgDialog.show();
	}

	private void dismissProgressDialog() {

		// Does nothing when there is no dialog or it is already hidden; the field is cleared only
		// after a dismiss.
		if (mPrgDialog != null && mPrgDialog.isShowing()) {
			mPrgDialog.dismiss();
			mPrgDialog = null;
		}
	}
}
