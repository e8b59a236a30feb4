/*
 * Polls a blade chassis controller over IPMI and keeps a parsed snapshot of what it reports:
 * blades and their motherboard sensors, CMMs, power supplies, gigabit switches, InfiniBand slots
 * and the module types that share those slots, plus the front panel LEDs. Each poll logs in, sends
 * one OEM system-info query per enabled module type, and splits each reply into fixed-size records
 * using the shared static sizes. It then logs out, rebuilds the failure list and notifies the
 * Observable observers. Disconnect listeners hear about failed logins and logouts. A Timer can
 * repeat the poll, the to...FormatedString methods render the snapshot as text, and main runs
 * single module queries from the command line.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.Debug;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIRaritanOEMCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.LogUtil;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.lang.L;
import com.velvera.ipmi.stunnel.StunnelUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Objective: This object can monitor all data of a Blade system. The data
 * includes Blade, CMMModule, GigabitSwitchModule, InfiniBandModule, and
 * PowerSupplyModule. Features: This object can query all it own object data
 * every pooling interval. After all data is ready. It will generate a Failure report.
 */
public class BladeSystemEntity extends Observable {

	/**
	 * Record sizes in bytes that the divide methods use to split a reply into one record per
	 * module. They are static and shared by every instance, and BLADE_DATA_SIZE and
	 * MOTHER_BOARD_SENSORS_DATA_SIZE are rewritten during each poll, which is why getData holds
	 * the class lock while querying.
	 */
	public static int BLADE_DATA_SIZE = 18;
	public static int CMM_MODULE_DATA_SIZE = 11;
	public static int POWER_SUPPLY_MODULE_DATA_SIZE = 34;
	public static int GIGABIT_SWITCH_MODULE_DATA_SIZE = 19;
	/**
	 * Second accepted gigabit record size: a reply that holds 45 bytes per switch is split into
	 * 45-byte records instead of 19-byte ones.
	 */
	public static int GIGABIT_SWITCH_MODULE_DATA_SIZE2 = 45;
	public static int INFINI_BAND_MODULE_DATA_SIZE = 22;
	/**
	 * Second accepted InfiniBand record size: with two slots, a 44-byte reply gives 22-byte
	 * records and a 96-byte reply gives 48-byte records.
	 */
	public static int INFINI_BAND_MODULE_DATA_SIZE2 = 48;
	public static int MOTHER_BOARD_SENSORS_DATA_SIZE = 35;
	/**
	 * Default sensor record size. ifSensorSizeChanged resets MOTHER_BOARD_SENSORS_DATA_SIZE to it
	 * at the start of every sensor step and compares the reported size against it.
	 */
	public static int MOTHER_BOARD_SENSORS_DATA_SIZE_ORG = 35;
	/**
	 * The front LED reply is parsed only when its length is exactly this value.
	 */
	public static int FRONT_PANEL_LED_DATA_SIZE = 2;	
	
	/**
	 * Set from the Raritan OEM command at the start of each blade step. When false the blade
	 * record size becomes 19 bytes, and when true 18. It is static, so one poll's answer applies
	 * to every instance until the next blade step.
	 */
	public static boolean isVersionBefore2588 = false;
	
	/**
	 * One entry of a structure table: a device type code and, for that type, a record size and a
	 * record count. The constants name the type codes.
	 */
	public class DeviceStructureInfo {
		public byte type; //0x01 Blade server, 0x02 cmm, 0x03 power supply, 0x04 GB, 0x05 IB, 0x06 blade  sensor
		public int structureSize;
		public int structureNumbers;
		public static final byte DEVICE_TYPE_BLADE_SERVER = 0x01;
		public static final byte DEVICE_TYPE_CMM = 0x02;
		public static final byte DEVICE_TYPE_PS = 0x03;
		public static final byte DEVICE_TYPE_GB = 0x04;
		public static final byte DEVICE_TYPE_IB = 0x05;
		public static final byte DEVICE_TYPE_BLADESENSOR = 0x06;
		public static final byte DEVICE_TYPE_10GPASS = 0x08;
		public static final byte DEVICE_TYPE_BLADE = 0x09;
		
		/**
		 * Reads a five-byte entry. Byte 0 is the type, bytes 1-2 go through twoBytesToIntLSB to
		 * give the size, and bytes 3-4 go through it to give the count. An array shorter than five
		 * bytes throws ArrayIndexOutOfBoundsException, and fields assigned before the failing read
		 * keep their new values.
		 */
		public void fromRaw(byte[] data) {
			type = data[0];
			int dataSize = 2;
			byte [] sizeInfo = new byte[dataSize];
			sizeInfo[0] = data[1];
			sizeInfo[1] = data[2];
			structureSize = ByteUtility.twoBytesToIntLSB(sizeInfo);
			sizeInfo[0] = data[3];
			sizeInfo[1] = data[4];
			structureNumbers = ByteUtility.twoBytesToIntLSB(sizeInfo);
		}
	}
	
	/**
	 * Linear list of entries. Lookup by type returns the first entry added with that type, so a
	 * later duplicate is shadowed, and an absent type gives null.
	 */
	public class DeviceStructureInfoManager {
		ArrayList<DeviceStructureInfo> deviceStructureInfos = new ArrayList<DeviceStructureInfo>();
		public void addDeviceStructureInfo(DeviceStructureInfo deviceStructureInfo) {
			deviceStructureInfos.add(deviceStructureInfo);
		}
		
		public DeviceStructureInfo getDeviceStructureInfo(byte type) {
			for (DeviceStructureInfo deviceStructureInfo : deviceStructureInfos)
				if (deviceStructureInfo.type == type)
					return deviceStructureInfo;
			return null;
		}
	}
	
	
	/**
	 * Result of checkIsMaster, recomputed near the end of every poll that gets that far.
	 */
	boolean isMaster;	
	boolean debug = false;
	/**
	 * Outcome flags for the current poll. helpGetData resets all of them to false at its start and
	 * sets each one as its step succeeds, so a reader between polls sees the last poll's results
	 * and a reader during a poll may see partial ones.
	 */
	public boolean isLoginSuccessful = false;
	public boolean isLogoutSuccessful = false;
	public boolean isBladeEntityAvailable = false;
	public boolean isCMMModuleEntityAvailable = false;
	
	public boolean isGigabitSwitchEntityAvailable = false;
	public boolean isInfiniBandEntityAvailable = false;
	public boolean isPowerSupplyEntityAvailable = false;
	
	public boolean isMBSensorEntityAvailable = false;
	public boolean isFrontLEDEntityAvailable = false;
	public boolean isBladeMiscEntityAvailable = false;

	//-----------------------------------------------
	public boolean isQueryBladeEntity = true;
	/**
	 * Query switches, each read at the matching step of every poll. A false switch skips that
	 * step, so its availability flag stays false and its entities keep the last parsed data.
	 */
	public boolean isQueryCMMModuleEntity = true;
	public boolean isQueryGigabitSwitchEntity = true;
	public boolean isQueryInfiniBandEntity = true;
	public boolean isQueryPowerSupplyEntity = true;
	public boolean isQueryMBSensorEntity = true;
	public boolean isQueryFrontLEDEntity = true;
	public boolean isQueryFanControlMode = true;
	/**
	 * When false, polls skip generateFailureReport, and getFailures keeps returning the list from
	 * the last report.
	 */
	public boolean isGenerateFailureReport = true;
	/**
	 * When false, powerConsumptionStatus keeps its last value.
	 */
	public boolean isGetPowerConsumptionStatus = true;
	public boolean isQueryBladeMiscEntity = true;
	
	// ----------------------------------------------------------
	private ArrayList failures = new ArrayList();// Failure Entity 
	/**
	 * DisconnectListener objects called by notifyDisconnectListener. The list is a plain ArrayList
	 * with no locking.
	 */
	ArrayList disconnectListeners = new ArrayList();
	/**
	 * Set by helpLogin. helpLogout closes the session through it, so helpLogout must follow a
	 * helpLogin call that returned true.
	 */
	private ISessionController sessionController;	
	/**
	 * Both command objects are rebuilt by every helpLogin call and bound to that session's network
	 * interface. With useExistConnection true no login happens, so ipmiCMMOEMCommand must be
	 * supplied through setIpmiCMMOEMCommand before the first poll.
	 */
	IPMICMMOEMCommand ipmiCMMOEMCommand;	
	IPMIRaritanOEMCommand ipmiRaritanOEMCommand;
	/**
	 * Last fan control mode byte read. It stays unchanged when the reply is null or has a nonzero
	 * completion code.
	 */
	private byte fanControlMode = 0x00;
	private IPMICMMOEMCommand.PowerConsumptionStatus powerConsumptionStatus;
	/**
	 * Set once by helpCheckIsSupportIPMB and left false if that check throws.
	 */
	private boolean isSupportIPMB = false;
	/**
	 * Once true, later polls skip the CMM slot and IPMB checks, even if they threw. Setting it
	 * back to false makes the next poll repeat them.
	 */
	public boolean ifCheckOnlyOneTime = false;// one-time checks: connected CMM, IPMB support
	// ----------------------------------------------------------
	private IPMIInterfaceConfig ipmiInterfaceConfig;
	/**
	 * Per-slot entity arrays, created once in a constructor and refilled in place by each poll.
	 * Index i is module i+1, and the getters hand out these same arrays.
	 */
	private BladeEntity[] blades;
	/**
	 * Entries start null and are created or replaced during the sensor step to match each blade's
	 * motherboard model.
	 */
	private AbstractMBSensorEntity[] mbSensors;
	private CMMModuleEntity[] cmmModules;
	private GigabitSwitchEntity[] gigabitSwitchs;
	private InfiniBandEntity[] infiniBands;
	private PowerSupplyEntity[] powerSupplies;
	private TenGPassThruEntity[] tenGPassThrus;//one per InfiniBand slot
	private IBQDREntity[] iBQDRs;//one per InfiniBand slot
	private IBFDREntity[] iBFDRs;//one per InfiniBand slot
	private TenGSwitchEntity[] tenGSwitches;//one per InfiniBand slot
	private FrontLEDEntity frontLED;
	// ----------------------------------------------------------
	/**
	 * -------------------------------------------------------- Pooling
	 * information.
	 * --------------------------------------------------------
	 */
	Timer poolingTimer;

	/**
	 * Seconds between timer runs. It is read only when poolingData schedules the timer, so
	 * changing it later does not affect a running timer.
	 */
	private int poolingInterval = 4; // seconds
	
	/**
	 * When true, polls neither log in nor log out, and both count as successful.
	 */
	boolean useExistConnection = false;// not login every time	 

	int count = 0;
	SimpleDateFormat f = new SimpleDateFormat("MM/dd HH:mm:ss");
	int countOfGetData = 0;
	int queryCount = 0;

	// ----------------------------------------------------------
	/**
	 * Constructor: module counts are taken from the CMM system GUID when available.
	 */
	public BladeSystemEntity(IPMIInterfaceConfig config) {
		// Reads the system GUID. When it is recognised as a CMM GUID, bytes 8 to 12 give, in
		// order, the blade, CMM, power supply, InfiniBand and gigabit counts. Otherwise the
		// defaults apply: 10 blades, 2 CMMs, 4 power supplies, 2 gigabit switches and 2 InfiniBand
		// slots.
		byte[] imcMessage = IPMIMessagingCommand.getSystemGUIDByIP(config
				.getIp());
		byte power_count=4;
		
		byte blade_count=10;
		byte cmm_count=2;		
		byte gigabit_count=2;
		byte infiniband_count=2;
				
		if (imcMessage != null &&IPMIMessagingCommand.isCMMGUID(imcMessage) ) {
			blade_count = imcMessage[8];
			cmm_count = imcMessage[9];
			power_count = imcMessage[10];
			infiniband_count = imcMessage[11];
			gigabit_count = imcMessage[12];
		}
		else {
			gigabit_count=2;
			cmm_count=2;
			infiniband_count=2;
		}

		
		
		this.ipmiInterfaceConfig = config;
		blades = new BladeEntity[blade_count];

		// One sensor slot per blade. The slots stay null until the sensor step of a poll fills
		// them.
		mbSensors = new AbstractMBSensorEntity[blade_count];
		cmmModules = new CMMModuleEntity[cmm_count];

		gigabitSwitchs = new GigabitSwitchEntity[gigabit_count];
		infiniBands = new InfiniBandEntity[infiniband_count];
		powerSupplies = new PowerSupplyEntity[power_count];
		
		// These four arrays hold one entry per InfiniBand slot, and at least two: gigabit
		// switches 3 and 4 read 10G switch entries 0 and 1.
		// divideDataForEachInfiniBandModule fills entry i from InfiniBand slot i.
		int ibSlots = Math.max(2, infiniband_count);
		tenGPassThrus = new TenGPassThruEntity[ibSlots];
		iBQDRs = new IBQDREntity[ibSlots];
		iBFDRs = new IBFDREntity[ibSlots];
		tenGSwitches = new TenGSwitchEntity[ibSlots];

		// Every module entity except the motherboard sensors is created here with a 1-based module
		// index, so later code indexes these arrays without null checks.
		for (int i = 0; i < blade_count; i++) {
			blades[i] = new BladeEntity();// BladeEntity
			blades[i].setModuleIndex(i + 1);			
		}
		for (int i = 0; i < cmm_count; i++) {
			cmmModules[i] = new CMMModuleEntity();
			cmmModules[i].setModuleIndex(i + 1);
		}

		for (int i = 0; i < gigabit_count; i++) {
			gigabitSwitchs[i] = new GigabitSwitchEntity();
			gigabitSwitchs[i].setModuleIndex(i + 1);
		}
		for (int i = 0; i < infiniband_count; i++) {
			infiniBands[i] = new InfiniBandEntity();
			infiniBands[i].setModuleIndex(i + 1);
		}
		for (int i = 0; i < power_count; i++) {
			powerSupplies[i] = new PowerSupplyEntity();
			powerSupplies[i].setModuleIndex(i + 1);
		}
		// These loops run to the widened ibSlots length. Entries past infiniband_count exist, but
		// they never receive data, because divideDataForEachInfiniBandModule stops at
		// infiniBands.length.
		for (int i = 0; i < tenGPassThrus.length; i++) {
			tenGPassThrus[i] = new TenGPassThruEntity();
			tenGPassThrus[i].setModuleIndex(i + 1);
		}
		for (int i = 0; i < iBQDRs.length; i++) {
			iBQDRs[i] = new IBQDREntity();
			iBQDRs[i].setModuleIndex(i + 1);
		}
		for (int i = 0; i < iBFDRs.length; i++) {
			iBFDRs[i] = new IBFDREntity();
			iBFDRs[i].setModuleIndex(i + 1);
		}
		for (int i = 0; i < tenGSwitches.length; i++) {
			tenGSwitches[i] = new TenGSwitchEntity();
			tenGSwitches[i].setModuleIndex(i + 1);
		
		}
		frontLED = new FrontLEDEntity();
		
	}

	/**
	 * The counts come from the caller, and no GUID query is made. The 10G pass-thru, IB-QDR,
	 * IB-FDR and 10G switch arrays get one entry per InfiniBand slot.
	 */
	public BladeSystemEntity(IPMIInterfaceConfig config,int blade_count,
	int cmm_count,
	int gigabit_count,
	int infiniband_count,
	int power_count) {
	// Every count must be zero or more, since a negative array size throws
	// NegativeArraySizeException.
	this.ipmiInterfaceConfig = config;
	blades = new BladeEntity[blade_count];
	mbSensors = new AbstractMBSensorEntity[blade_count];
	cmmModules = new CMMModuleEntity[cmm_count];
	gigabitSwitchs = new GigabitSwitchEntity[gigabit_count];
	infiniBands = new InfiniBandEntity[infiniband_count];
	powerSupplies = new PowerSupplyEntity[power_count];
	tenGPassThrus = new TenGPassThruEntity[infiniband_count];
	iBQDRs = new IBQDREntity[infiniband_count];
	iBFDRs = new IBFDREntity[infiniband_count];
	tenGSwitches = new TenGSwitchEntity[infiniband_count];

	for (int i = 0; i < blade_count; i++) {
		blades[i] = new BladeEntity();// BladeEntity
		blades[i].setModuleIndex(i + 1);
	}
	for (int i = 0; i < cmm_count; i++) {
		cmmModules[i] = new CMMModuleEntity();
		cmmModules[i].setModuleIndex(i + 1);
	}

	for (int i = 0; i < gigabit_count; i++) {
		gigabitSwitchs[i] = new GigabitSwitchEntity();
		gigabitSwitchs[i].setModuleIndex(i + 1);
	}
	// Each InfiniBand slot gets its InfiniBand, 10G pass-thru, IB-QDR, IB-FDR and 10G switch
	// entity in one pass, all with the same module index.
	for (int i = 0; i < infiniband_count; i++) {
		infiniBands[i] = new InfiniBandEntity();
		infiniBands[i].setModuleIndex(i + 1);
		tenGPassThrus[i] = new TenGPassThruEntity();
		tenGPassThrus[i].setModuleIndex(i + 1);
		iBQDRs[i] = new IBQDREntity();
		iBQDRs[i].setModuleIndex(i + 1);
		iBFDRs[i] = new IBFDREntity();
		iBFDRs[i].setModuleIndex(i + 1);
		tenGSwitches[i] = new TenGSwitchEntity();
		tenGSwitches[i].setModuleIndex(i + 1);
	}
	for (int i = 0; i < power_count; i++) {
		powerSupplies[i] = new PowerSupplyEntity();
		powerSupplies[i].setModuleIndex(i + 1);
	}

	frontLED = new FrontLEDEntity();
}
		
	/**
	 * Logs the observer's class name when the get-data debug switch is on, then registers it as
	 * usual.
	 */
	@Override
	public void addObserver(Observer o) {
		if (Debug.bladeSystemGetDataDebug) {
			LogUtil.printLog("[BladeSystemEntity] [AddObserver] " + o.getClass().getName());
		}
		super.addObserver(o);
	}
	
	/**
	 * Create a timer and pooling data every pooling interval.
	 */
	public void poolingData() {
		// The task calls getData on the Timer's own thread, so observers and disconnect listeners
		// run there. The catch keeps an exception from escaping run; in java.util.Timer an escaped
		// exception would cancel the timer and stop all later polls.
		TimerTask task = new TimerTask() {
			public void run() {
				try {
					getData();
				} catch (Exception ex) {
					System.out
							.println("An exception occured in poolingData "
									+ ex.toString());
					ex.printStackTrace();
				}
			}
		};
		poolingTimer = new Timer();
		// The first run starts at once, then repeats every poolingInterval seconds; the default of
		// 4 gives a 4000 ms period. schedule uses fixed delay, and the timer's single thread never
		// runs two polls at once. Each call makes a new Timer and overwrites poolingTimer, so
		// stopPooling can cancel only the latest one.
		poolingTimer.schedule(task, 0, poolingInterval * 1000);
	}

	/**
	 * cancel does not interrupt a task that is already running, so a poll in progress still
	 * finishes. When no timer is set this does nothing.
	 */
	public void stopPooling() {
		if (poolingTimer != null) {
			poolingTimer.cancel();
			poolingTimer = null;
		}
	}

	/**
	 * Duplicates are allowed and each copy is called. Removal drops only the first match.
	 */
	public void addDisconnectListener(DisconnectListener disconnectListener) {
		disconnectListeners.add(disconnectListener);
	}

	public void removeDisconnectListener(DisconnectListener disconnectListener) {
		disconnectListeners.remove(disconnectListener);
	}

	public void removeallDisconnectListener() {
		disconnectListeners.clear();
	}

	/**
	 * Called on the polling thread after a failed login or logout. A listener must not add or
	 * remove listeners inside disconnect, or the ArrayList iterator throws
	 * ConcurrentModificationException.
	 */
	public void notifyDisconnectListener() {
		Iterator itr = disconnectListeners.iterator();
		while (itr.hasNext()) {
			DisconnectListener d = (DisconnectListener) itr.next();
			d.disconnect(this);
		}
	}

	// ----------------------------------------------------------
	/**
	 * Login ----------------------------------------------------------
	 */
	private boolean helpLogin() {
		// Gets the session controller that matches the configured IPMI version. A null controller,
		// or a null network interface from startup, makes this attempt fail.
		this.sessionController = IPMIVersion
				.getSessionController(ipmiInterfaceConfig);
		// Fresh command objects are made on each attempt, before the null checks, so even a failed
		// attempt replaces the previous ones. They are bound to a network interface only when
		// startup succeeds.
		ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
		ipmiRaritanOEMCommand = new IPMIRaritanOEMCommand(null);
		if (sessionController == null)
			return false;
		IPMINetworkInterface networkInterface = sessionController
				.startup(ipmiInterfaceConfig);
		if (networkInterface == null)
			return false;
		else {
			ipmiCMMOEMCommand.setIPMIInterface(networkInterface);
			ipmiRaritanOEMCommand.setIPMIInterface(networkInterface);
		}	
		return true;
	}

	// ----------------------------------------------------------
	/**
	 * Logout ----------------------------------------------------------
	 */
	private boolean helpLogout() {
		// Returns the controller's own close result, which helpGetData stores in
		// isLogoutSuccessful.
		return this.sessionController.closeSession();
	}

	/**
	 * Synchronized so timer polls and direct calls do not interleave their login, query and logout
	 * cycles. The query also holds the class lock, as it sets the shared static record sizes and
	 * then splits the replies by them, so a poll of another chassis cannot change them in between.
	 * notifyUI reports only polls in which both login and logout succeeded.
	 */
	public synchronized void getData() {
		synchronized (BladeSystemEntity.class) {
			helpGetData();
		}
		notifyUI();
	}
	
	private void helpGetData() {							
		IPMIMessage m = null;
		if(Debug.bladeSystemGetDataDebug){ 
			LogUtil.printLog("[BladeSystemEntity] 0."+ "Start query");
		}

		// Counts every call, including polls that stop early.
		countOfGetData++;
		// All result flags are cleared first, so a poll that stops early leaves false for every
		// step it did not reach.
		isLoginSuccessful = false;		
		isBladeEntityAvailable = false;
		isCMMModuleEntityAvailable = false;
		isGigabitSwitchEntityAvailable = false;
		isInfiniBandEntityAvailable = false;
		isPowerSupplyEntityAvailable = false;
		isMBSensorEntityAvailable = false;
		isFrontLEDEntityAvailable = false;
		isLogoutSuccessful = false;
		isBladeMiscEntityAvailable = false;;
	
		Calendar start = Calendar.getInstance();
		
		if (!useExistConnection) {// not login every time
			boolean loginSuccessful = false;
			int loginRetryTimes = 0;
			// The loop makes at most two helpLogin attempts and stops at the first success. Two
			// failures notify the disconnect listeners and end the poll with isLoginSuccessful
			// false, so notifyUI then does nothing.
			int MAX_LOGIN_RETRY_TIMES = 2;// re login 2 times
			
			//login
			while (loginRetryTimes != MAX_LOGIN_RETRY_TIMES) {
				loginRetryTimes++;				
				loginSuccessful = helpLogin();												
				if (loginSuccessful) break;										
			}		
						
			if (!loginSuccessful) {
				isLoginSuccessful = false;
				notifyDisconnectListener();
				return;
			}			
			isLoginSuccessful = true;

		} else {
			// With an existing connection no login is attempted, and the poll counts as logged in.
			isLoginSuccessful = true;
		}
		
		if(Debug.bladeSystemGetDataDebug){ 
			LogUtil.printLog("[BladeSystemEntity] 0."+ "Login");
		}
		
		if(isQueryBladeEntity) {
			// The record size must match the firmware before the reply is split. With 10 blades
			// the reply must be 190 bytes when isVersionBefore2588 is false, or 180 bytes when it
			// is true. When ipmiRaritanOEMCommand is null, the previous static value stays in
			// force.
			if (ipmiRaritanOEMCommand!=null)
				isVersionBefore2588 = ipmiRaritanOEMCommand.isVersionBefore2588();
		  
			if(!isVersionBefore2588)
				BladeSystemEntity.BLADE_DATA_SIZE = 19;	
			else
				BladeSystemEntity.BLADE_DATA_SIZE = 18;
			// Each step sends getSystemInfoCommand with its own subtype byte and, on completion
			// code 0, hands the data to the matching divide method. A nonzero code leaves that
			// module's entities as last parsed and its flag false.
			m = this.ipmiCMMOEMCommand.getSystemInfoCommand((byte)0x01);
			// A null reply ends the poll here: a session opened by this poll is closed, later
			// queries and the failure report are skipped, and because isLogoutSuccessful is still
			// false, notifyUI sends nothing. The same holds for every other null return in this method.
			if(m == null) { if (!useExistConnection) helpLogout(); return; }
			if (m.completionCode == 0) {
				this.divideDataForEachBlade(m.data);
				isBladeEntityAvailable = true;
			}
			if(Debug.bladeSystemGetDataDebug){ 
				LogUtil.printLog("[BladeSystemEntity] 1."+ "get Blade ok");
			}
			delayForDebug();
		}
	
		if(isQueryCMMModuleEntity) {			
			// CMM records are 11 bytes each, so with 2 CMMs the reply must be exactly 22 bytes.
			m = this.ipmiCMMOEMCommand.getSystemInfoCommand((byte)0x02);
			if(m == null) { if (!useExistConnection) helpLogout(); return; }
			if (m.completionCode == 0) {
				this.divideDataForEachCMMModule(m.data);		
				isCMMModuleEntityAvailable = true;
			}
			if(Debug.bladeSystemGetDataDebug){ 
				LogUtil.printLog("[BladeSystemEntity] 2."+ "CMMModule ok");
			}
			delayForDebug();
		}
	
		if(isQueryPowerSupplyEntity) {

			
			// Power supply records are 34 bytes each, so 4 supplies need exactly 136 bytes.
			m = this.ipmiCMMOEMCommand.getSystemInfoCommand((byte)0x03);
			if(m == null) { if (!useExistConnection) helpLogout(); return; }
			if (m.completionCode == 0) {
				this.divideDataForEachPowerSupplyModule(m.data);			
				isPowerSupplyEntityAvailable = true;
			}
			if(Debug.bladeSystemGetDataDebug){ 
				LogUtil.printLog("[BladeSystemEntity] 3."+ "Power Supply ok");
			}
			delayForDebug();
		}
		
		if(isQueryGigabitSwitchEntity) {			
			// With 2 switches the reply must be 38 or 90 bytes, matching the two accepted record
			// sizes.
			m = this.ipmiCMMOEMCommand.getSystemInfoCommand((byte)0x04);
			if(m == null) { if (!useExistConnection) helpLogout(); return; }
			if (m.completionCode == 0) {
				this.divideDataForEachGigabitSwitchModule(m.data);			
				isGigabitSwitchEntityAvailable = true;
			}
			if(Debug.bladeSystemGetDataDebug){ 
				LogUtil.printLog("[BladeSystemEntity] 4."+ "Gigabit ok");
			}
			delayForDebug();
		}

		if(isQueryInfiniBandEntity) { 			
			// This one reply also feeds the 10G pass-thru, IB-QDR, IB-FDR and 10G switch entities
			// of each slot.
			m = this.ipmiCMMOEMCommand.getSystemInfoCommand((byte)0x05);		
			if(m == null) { if (!useExistConnection) helpLogout(); return; }
			if (m.completionCode == 0) {
				this.divideDataForEachInfiniBandModule(m.data);			
				isInfiniBandEntityAvailable = true;
			}
			if(Debug.bladeSystemGetDataDebug){ 
				LogUtil.printLog("[BladeSystemEntity] 5."+ "Infiniband ok");
			}
			delayForDebug();
		}
		
		
		if(isQueryMBSensorEntity) {			
			// This pass reads each blade's motherboard model from the blade step, so it must come
			// after that step. When the blade query is off, it uses the model from the last blade
			// data parsed. A sensor entity whose type does not fit the model is replaced by a new
			// one, which discards its earlier readings.
			for (int i = 0; i < blades.length; i++) {// recreate sensor entities that do not match the blade's MB model
				if (mbSensors[i]!= null) {
					if (!MBSensorEntityFactory.checkMBSensorType(blades[i].getMBModel(), mbSensors[i])){
						mbSensors[i] = MBSensorEntityFactory.createAbstractMBSensorEntity(blades[i].getMBModel());
						mbSensors[i].setModuleIndex(i+1);
					}
				}
				else{
					mbSensors[i] = MBSensorEntityFactory.createAbstractMBSensorEntity(blades[i].getMBModel());
					mbSensors[i].setModuleIndex(i+1);
				}
			}

			// sensor structure size differs from the default: read in two batches
			if(ifSensorSizeChanged()) {	
				// When the size differs, the data arrives through two batched reads joined by
				// getBladeSensorRaw. A null result only skips parsing; unlike a null reply in the
				// single-query path, it does not log out or end the poll.
				byte[] raw = this.getBladeSensorRaw();
				if (raw!= null){
					this.divideDataForEachMBSensor(raw); //byte[] data
					isMBSensorEntityAvailable = true;
				}
			}
			else {
				// With the default 35-byte record, one query covers every blade, so 10 blades need
				// exactly 350 bytes.
				m = this.ipmiCMMOEMCommand.getSystemInfoCommand((byte)0x06);
				if(m == null) { if (!useExistConnection) helpLogout(); return; }
				if (m.completionCode == 0) {
					this.divideDataForEachMBSensor(m.data);
					isMBSensorEntityAvailable = true;
				}
			}
			if(Debug.bladeSystemGetDataDebug){ 
				LogUtil.printLog("[BladeSystemEntity] 6."+ "MB Sensors ok");
			}
			delayForDebug();
		}
	
		if (isQueryFrontLEDEntity) {

			m = this.ipmiCMMOEMCommand.getSystemInfoCommand((byte)0x07);
			if(m == null) { if (!useExistConnection) helpLogout(); return; }
			// A reply of any length other than 2 bytes leaves the LED entity untouched.
			if (m.completionCode == 0	&& m.data.length == BladeSystemEntity.FRONT_PANEL_LED_DATA_SIZE) {
				frontLED.fromRaw(m.data);
				isFrontLEDEntityAvailable = true;
			}
			if(Debug.bladeSystemGetDataDebug){ 
				LogUtil.printLog("[BladeSystemEntity] 7."+ "get front panel ok");
			}			
			delayForDebug();
		}	
		
		if(isQueryFanControlMode){
			// Unlike the system-info steps, a null reply here does not end the poll; it only
			// leaves fanControlMode unchanged. The first data byte is read without a length check.
			m = this.ipmiCMMOEMCommand.getFanControlModeCommand();

			if (m != null) {
				if (m.completionCode == 0 ) {
					fanControlMode = m.data[0];
				}
			}
			if(Debug.bladeSystemGetDataDebug){ 
				LogUtil.printLog("[BladeSystemEntity] 8."+ "fan control mode ok");
			}
			delayForDebug();
		}
		
		if(isGetPowerConsumptionStatus) {
			try{
				// Both caught exceptions are ignored, so powerConsumptionStatus keeps the previous
				// poll's value and the poll goes on.
				powerConsumptionStatus = this.ipmiCMMOEMCommand.getPowerConsumptionStatus();		
			}catch(IPMIException ex){				
					
			}
			catch(ArrayIndexOutOfBoundsException ex){				
				
			}
		}
		
		if (isQueryBladeMiscEntity) {		
			// Blade misc data carries its own size header instead of a fixed record size; see
			// divideDataForEachBladeMisc.
			m = this.ipmiCMMOEMCommand.getSystemInfoCommand((byte)0x09);
			if(m == null) { if (!useExistConnection) helpLogout(); return; }
			if (m.completionCode == 0) {
				this.divideDataForEachBladeMisc(m.data);
				isBladeMiscEntityAvailable = true;
			}			
			if(Debug.bladeSystemGetDataDebug){ 
				LogUtil.printLog("[BladeSystemEntity] 10."+ "get Blade" +" Misc");
			}
			delayForDebug();
		}
		tempTestHere();
		
		// These checks run on the first poll that gets this far. The flag is set even when a check
		// threw, so neither check is retried unless the flag is cleared.
		if(!ifCheckOnlyOneTime)	{ //one time Command	
			helpCheckWhichCMMWeConnected(ipmiCMMOEMCommand);
			helpCheckIsSupportIPMB(ipmiCMMOEMCommand);
			ifCheckOnlyOneTime = true;
			if(Debug.bladeSystemGetDataDebug){ 
				LogUtil.printLog("[BladeSystemEntity] 9."+ "one time query ok");
			}
			delayForDebug();
		}
		
		// Runs after the one-time CMM slot check, so the connected CMM is marked before master
		// status is read from it.
		checkIsMaster();
		
		// With an existing connection the session stays open, and logout counts as successful.
		if (useExistConnection) {
			isLogoutSuccessful = true;
		} else {
			isLogoutSuccessful = helpLogout();
		}

		// A failed logout notifies the disconnect listeners and skips the failure report. notifyUI
		// then sends nothing, because isLogoutSuccessful is false.
		if (!isLogoutSuccessful) {
			notifyDisconnectListener();
			return;
		}
		if(Debug.bladeSystemGetDataDebug){ 
			LogUtil.printLog("[BladeSystemEntity] 10."+ "logout ok");
		}
		delayForDebug();		
		
		// When debug is on, every module is dumped to standard output after each poll that logged
		// out successfully.
		if (debug)
			debugMessage();		
		
		Calendar beforeGenerateFailureReport = Calendar.getInstance();

		// The report reads whatever each entity last parsed, including entities whose query failed
		// or was skipped in this poll.
		if(isGenerateFailureReport) {
			 generateFailureReport();	
			 if(Debug.bladeSystemGetDataDebug){ //measure
				LogUtil.printLog("[BladeSystemEntity] 11."+ "generfailure report ok");
			 }			
			 delayForDebug();
		}
		
		String s = " Query  = "+((beforeGenerateFailureReport.getTimeInMillis() - start.getTimeInMillis())/1000.0);
			s = "Login:"+ (isLoginSuccessful ? "OK" : "X");
			s += ", Blade:" + (isBladeEntityAvailable ? "OK" : "X");
			s += ", Blade Misc:" + (isBladeMiscEntityAvailable ? "OK" : "X");
			s += ", CMM:" + (isCMMModuleEntityAvailable ? "OK" : "X");
			s += ", GB:" + (isGigabitSwitchEntityAvailable ? "OK" : "X");
			s += ", IB:" + (isInfiniBandEntityAvailable ? "OK" : "X");
			s += ", PW:" + (isPowerSupplyEntityAvailable ? "OK" : "X");			
			s += ", MBSensor:" + (isMBSensorEntityAvailable ? "OK" : "X");
			s += ", FrontLED:" + (!isFrontLEDEntityAvailable ? "X" : "OK");
			s += ", Logout:" + (isLoginSuccessful ? "O" : "X");
			
			if(Debug.bladeSystemGetDataDebug){ 
				LogUtil.printLog("[BladeSystemEntity] 12."+ "done");
			}
	}
	
	
	/*
	 * get MB Sensor Size
	 * Compare with defaut Size 35
	 */
	private boolean ifSensorSizeChanged(){
		// Returns true only when the controller reports a blade sensor structure (type 0x06) whose
		// length differs from 35. As a side effect it stores that length in
		// MOTHER_BOARD_SENSORS_DATA_SIZE, which otherwise goes back to 35. A null manager, a missing
		// type 0x06 entry or an IPMIException all give false.
		BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE = BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE_ORG;
		boolean change = false;
		try {
			// The metadata is fetched again on every sensor step rather than cached, so a size
			// change on the controller is seen at the next poll.
			IPMICMMOEMCommand.DeviceStructureInfoManager manager = ipmiCMMOEMCommand.getStructureMetaData();;
			if (manager == null) return false;
			IPMICMMOEMCommand.DeviceStructureInfo info = manager.getDeviceStructureInfo(DeviceStructureInfo.DEVICE_TYPE_BLADESENSOR);
			if (info == null) return false;
			if(info.structureLength ==BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE_ORG)	
				change = false;
			else {
				// The reported length replaces the shared static size before
				// divideDataForEachMBSensor splits by it. A reported 40 with 10 blades means the
				// joined data must be exactly 400 bytes.
				BladeSystemEntity.MOTHER_BOARD_SENSORS_DATA_SIZE = info.structureLength;				
				change = true;
			}
			
		} catch (IPMIException ex) {}
		

		return change;
	}

	/*
	 * Reads the blade sensor data in two batches, each covering half of the blades.
	 */
	private byte[] getBladeSensorRaw(){
		// The first call asks for len/2 blades from 0, the second for the other len - len/2 from len/2.
		// With 10 blades that is (0, 5) then (5, 5). The halves are joined first then second, so
		// blade order in raw matches mbSensors. Any IPMIException returns null, and the sensor
		// step then sets no flag.
		byte [] raw = null;
		byte[] m1 =null;
		byte[] m2 =null;
		
		int len = this.blades.length;		
		try {
			byte t = DeviceStructureInfo.DEVICE_TYPE_BLADESENSOR;
			m1 = ipmiCMMOEMCommand.getSystemInfoByBatch(t, 0, len/2);
			m2 = ipmiCMMOEMCommand.getSystemInfoByBatch(t, len/2, len - len/2);
		} catch (IPMIException e) {			
			return null;
		}		

		// The joined array is m1 followed by m2. divideDataForEachMBSensor then checks that its
		// total length equals MOTHER_BOARD_SENSORS_DATA_SIZE times the number of blades.
		raw = new byte[m1.length+m2.length];
		System.arraycopy(m1, 0, raw, 0, m1.length); 
		System.arraycopy(m2, 0, raw, m1.length, m2.length); 
		return raw;
	}
	
	/**
	 * For blades with a SIMBL card: when the CMM is master and supports IPMB,
	 * checks the card via IPMB and marks the SIM card detect pin when no IP is returned.
	 */
	public void checkB7DCE_SIMBL_Is_ExistViaIPMB(){
		// For each blade every condition must hold: this CMM is master, the blade is present,
		// checkMB accepts its model (3 or 4), isV3_3v is false, isSimCardDetectPin is true, the
		// CMM supports IPMB, and the IPMB lookup fails. Only then is setSimCardDetectPin(true)
		// called. The master, IPMB and blade values come from earlier polls, so a poll must have
		// run first.
		for (int i = 0; i < blades.length; i++) {
			if (this.getIsMaster()) {
				if (blades[i].getPresent()!=0 && checkMB(blades[i].getMBModel()))
					if (!blades[i].isV3_3v() && blades[i].isSimCardDetectPin())
						if (isSupportIPMB) 
							if (!getSIMBLIPViaIPMB((byte) (i+1))) 
								blades[i].setSimCardDetectPin(true);
			}
		}
	}
	
	private boolean getSIMBLIPViaIPMB(byte channel){
		// The command starts with no interface. The factory builds the session controller around
		// it, and the IPMB wrapper is created from whatever interface the command holds after
		// that.
		IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
		ISessionController TemPmiController= SessionControllerFactory.createSessionController(this.ipmiInterfaceConfig,ipmiLanCommand);			
		IPMB ipmbConsumer = new IPMB(ipmiLanCommand.getIPMIInterface());	
		ipmbConsumer.setIpmbType(1);
		// The wrapper replaces the command's interface, so getIP goes over IPMB to the channel set
		// next, which the caller passes as the 1-based blade number.
		ipmiLanCommand.setIPMIInterface(ipmbConsumer);	
		ipmbConsumer.setChannel(channel);	
		boolean status = false;
		// With a null controller no request is sent and the result is false, the same as a failed
		// lookup.
		if (TemPmiController!= null) {				
			String ip = ipmiLanCommand.getIP();
			// Any non-null IP counts as found. The session is closed before returning.
			status = ip==null ? false: true; 
			TemPmiController.closeSession();
		}	
		return status;
	}
	
	/**
	 * The first CMM in index order that is marked connected decides: a master/slave value of 0
	 * means master, and any other value means slave. With no connected CMM the result is false.
	 * Connection marks are set only by helpCheckWhichCMMWeConnected and are never cleared here.
	 */
	public void checkIsMaster(){//Get Master Slave
		isMaster = false;
		for(int i = 0; i < cmmModules.length; i++) {
			if(cmmModules[i].isConnected()) {
				if(cmmModules[i].getMasterSlave() == 0){
					isMaster = true;
				}else{
					isMaster = false;
				}
				break;
			}
		}		
	}
	
	
	private void helpCheckWhichCMMWeConnected(IPMICMMOEMCommand cmmOEMCommand)
	{
		try {
			// The slot value is used directly as an index into cmmModules. Only IPMIException is
			// caught, so the value must lie between 0 and cmmModules.length - 1.
			int cmmIndex = cmmOEMCommand.getCMMSlot();
			cmmModules[cmmIndex].setConnected(true);
		} catch (IPMIException e) {
		}
	}
	
	
	private void helpCheckIsSupportIPMB(IPMICMMOEMCommand cmmOEMCommand)
	{
		try {
			// An IPMIException leaves isSupportIPMB at its previous value.
			isSupportIPMB = cmmOEMCommand.isCMMSupportIPMB();
		} catch (IPMIException e) {
		}
	}
	
	
	/**
	 * Runs only when both the login and the logout of the last poll succeeded. setChanged must
	 * come first, because Observable.notifyObservers does nothing unless the changed flag is set.
	 * Observers run synchronously on the calling thread while getData still holds the instance
	 * lock, so another getData call waits until they return.
	 */
	private void notifyUI(){
		if (isLoginSuccessful && isLogoutSuccessful) {
			if(Debug.bladeSystemGetDataDebug){
				LogUtil.printLog("[BladeSystemEntity] 13."+ "Start Notify");
			}
			Calendar startNofity = Calendar.getInstance();
			setChanged();
			notifyObservers();

			if(Debug.bladeSystemGetDataDebug){ 
				Calendar endNofity = Calendar.getInstance();
				double notifyTime = (endNofity.getTimeInMillis() - startNofity
					.getTimeInMillis()) / 1000.0;	
				LogUtil.printLog("[BladeSystemEntity] 14."+ "End Notify  Notify("+countObservers()+") = "+notifyTime+"secs");
			}
		}
	}
	
	private void debugMessage()
	{
		// queryCount is post-incremented, so the first dump prints 0.
		System.out.println("query count =" + (queryCount++));

		for (int i = 0; i < blades.length; i++) {
			System.out.print("================Start  Blade (" + (i + 1)
					+ ")================");
			System.out.println(blades[i].toString());
			System.out.println("================End Blade (" + (i + 1)
					+ ")================");
		}
		for (int i = 0; i < cmmModules.length; i++) {
			System.out.println("================Start CMM Module (" + (i + 1)
					+ ")================");
			System.out.println(cmmModules[i].toString());
			System.out.println("================End CMM Module (" + (i + 1)
					+ ")================");
		}
		for (int i = 0; i < powerSupplies.length; i++) {
			System.out.println("================Start Power Supply ("
					+ (i + 1) + ")================");
			System.out.println(powerSupplies[i].toString());
			System.out.println("================End Power Supply ("
					+ (i + 1) + ")================");
		}
		
		for (int i = 0; i < gigabitSwitchs.length; i++) {
			System.out.println("================Start gigabit switch ("
					+ (i + 1) + ")================");
			System.out.println(gigabitSwitchs[i].toString());
			System.out.println("================End gigabit switch ("
					+ (i + 1) + ")================");
		}

		for (int i = 0; i < infiniBands.length; i++) {
			System.out.println("================Start InfiniBand ("
					+ (i + 1) + ")================");
			System.out.println(infiniBands[i].toString());
			System.out.println("================End InfiniBand ("
					+ (i + 1) + ")================");
		}
	}
	
	private void delayForDebug(){
	}

	private void tempTestHere(){
	}
			
	
	// ----------------------------------------------------------
	/**
	 * Split data For Blades ----------------------------------------------------------
	 */	
	private void divideDataForEachBlade(byte[] data) {
		
		// The reply must hold exactly one record per blade: 10 blades at 19 bytes need 190 bytes.
		// Any other length returns without touching any blade. Each record is copied into its own
		// array, so every fromRaw starts at offset 0.
		if (data.length != BLADE_DATA_SIZE * blades.length)
			return;
		
		for (int i = 0; i < blades.length; i++) {
			
			byte[] raw = new byte[BLADE_DATA_SIZE];
			System.arraycopy(data, i * BLADE_DATA_SIZE, raw, 0,
					BLADE_DATA_SIZE);
			blades[i].fromRaw(raw);
		}
	}
	
	/**
	 * Layout: bytes 0 and 1 give the record size, low byte first; bytes 2 and 3 are read as major
	 * and minor; one record per blade follows from offset 4. Replies shorter than the 4-byte
	 * header are ignored.
	 */
	private void divideDataForEachBladeMisc(byte[] data) {		
	 if(data.length < 4)
	 return;
	 int size=0;

	 // With a size of 20 and 10 blades, the data must be at least 204 bytes. Longer replies are
	 // accepted, and the trailing bytes are not read.
	 size = data[0] + (data[1]<<8);
	 byte major = data[2];
	 byte minor = data[3];
	 // The long cast keeps size times the blade count from overflowing int before the compare. A
	 // negative size is rejected.
	 if (size < 0 || (long) size * blades.length + 4 > data.length)
	 return;

	 for (int i = 0; i < blades.length; i++) {
		 byte[] raw = new byte[size];
		 System.arraycopy(data, i * size +4, raw, 0,
				 size);
		 // Each record goes to the blade's misc entity, not to the blade itself.
		 blades[i].getMiscEntity().fromRaw(raw);
	 }
	}

	private void divideDataForEachCMMModule(byte[] data) {
		// Exactly 11 bytes per CMM, or nothing is parsed.
		if (data.length != CMM_MODULE_DATA_SIZE * cmmModules.length)
			return;

		for (int i = 0; i < cmmModules.length; i++) {
			byte[] raw = new byte[CMM_MODULE_DATA_SIZE];
			System.arraycopy(data, i * CMM_MODULE_DATA_SIZE, raw, 0,
					CMM_MODULE_DATA_SIZE);
			cmmModules[i].fromRaw(raw);
		}

	}

	// ----------------------------------------------------------
	/**
	 * Split data For PowerSupplies
	 * ----------------------------------------------------------
	 */
	private void divideDataForEachPowerSupplyModule(byte[] data) {
		// Exactly 34 bytes per supply, or nothing is parsed.
		if (data.length != POWER_SUPPLY_MODULE_DATA_SIZE * powerSupplies.length)
			return;
		for (int i = 0; i < powerSupplies.length; i++) {
			byte[] raw = new byte[POWER_SUPPLY_MODULE_DATA_SIZE];
			System.arraycopy(data, i * POWER_SUPPLY_MODULE_DATA_SIZE, raw, 0,
					POWER_SUPPLY_MODULE_DATA_SIZE);
			powerSupplies[i].fromRaw(raw);
		}
	}

	// ----------------------------------------------------------
	/**
	 * Split data For GigbitSwitchModule and
	 * InfiniBandModule
	 * ----------------------------------------------------------
	 */
	private void divideDataForEachGigabitSwitchModule(byte[] data) {
		// Accepts exactly 19 or 45 bytes per switch, so 2 switches need 38 or 90 bytes. The two
		// lengths coincide only when there are no switches, and then the loop parses nothing.
		if(data.length != GIGABIT_SWITCH_MODULE_DATA_SIZE * gigabitSwitchs.length
				&& data.length != GIGABIT_SWITCH_MODULE_DATA_SIZE2 * gigabitSwitchs.length)
			return;
	
		if(data.length == GIGABIT_SWITCH_MODULE_DATA_SIZE * gigabitSwitchs.length){
			for (int i = 0; i < gigabitSwitchs.length; i++) {
				byte[] raw = new byte[GIGABIT_SWITCH_MODULE_DATA_SIZE];
				System.arraycopy(data, i * GIGABIT_SWITCH_MODULE_DATA_SIZE, raw, 0,
						GIGABIT_SWITCH_MODULE_DATA_SIZE);
				gigabitSwitchs[i].fromRaw(raw);
			}
		}
		else if(data.length == GIGABIT_SWITCH_MODULE_DATA_SIZE2 * gigabitSwitchs.length){
			for (int i = 0; i < gigabitSwitchs.length; i++) {
				byte[] raw = new byte[GIGABIT_SWITCH_MODULE_DATA_SIZE2];
				System.arraycopy(data, i * GIGABIT_SWITCH_MODULE_DATA_SIZE2, raw, 0,
						GIGABIT_SWITCH_MODULE_DATA_SIZE2);
				gigabitSwitchs[i].fromRaw(raw);
			}
		
		}	
	}

	private void divideDataForEachInfiniBandModule(byte[] data) {
		// Accepts exactly 22 or 48 bytes per slot, so 2 slots need 44 or 96 bytes. Any other
		// length leaves all five entity types untouched.
		if(data.length != INFINI_BAND_MODULE_DATA_SIZE * infiniBands.length
				&& data.length != INFINI_BAND_MODULE_DATA_SIZE2 * infiniBands.length)			
			return;
		
		if(data.length == INFINI_BAND_MODULE_DATA_SIZE * infiniBands.length){
			for (int i = 0; i < infiniBands.length; i++) {
				byte[] raw = new byte[INFINI_BAND_MODULE_DATA_SIZE];
				System.arraycopy(data, i * INFINI_BAND_MODULE_DATA_SIZE, raw, 0,
						INFINI_BAND_MODULE_DATA_SIZE);
				// The same slot record is parsed by five entity types. Later code picks the one
				// that applies through their own flags: getFlag, getType, isIBQDR, isIBFDR and
				// is10GSwitch. The four arrays are indexed by InfiniBand slot.
				infiniBands[i].fromRaw(raw);
				tenGPassThrus[i].fromRaw(raw);
				iBQDRs[i].fromRaw(raw);
				tenGSwitches[i].fromRaw(raw);
				iBFDRs[i].fromRaw(raw);
			}
				
		}
		else if(data.length == INFINI_BAND_MODULE_DATA_SIZE2 * infiniBands.length){
			// The longer records go to the same five entity types, slot by slot, in the same
			// order.
			for (int i = 0; i < infiniBands.length; i++) {
				byte[] raw = new byte[INFINI_BAND_MODULE_DATA_SIZE2];
				System.arraycopy(data, i * INFINI_BAND_MODULE_DATA_SIZE2, raw, 0,
						INFINI_BAND_MODULE_DATA_SIZE2);
				infiniBands[i].fromRaw(raw);
				tenGPassThrus[i].fromRaw(raw);
				iBQDRs[i].fromRaw(raw);
				tenGSwitches[i].fromRaw(raw);
				iBFDRs[i].fromRaw(raw);
			}
		}
	}

	// ----------------------------------------------------------
	/**
	 * Split data For Mother Board Sensor
	 * ----------------------------------------------------------
	 */
	private void divideDataForEachMBSensor(byte[] data) {
		
		// MOTHER_BOARD_SENSORS_DATA_SIZE may have been changed by ifSensorSizeChanged in this same
		// poll, and the check uses that value. Every mbSensors entry must be non-null here, which
		// the pass in helpGetData before the sensor query ensures.
		if (data.length != MOTHER_BOARD_SENSORS_DATA_SIZE * mbSensors.length)
			return;
			
		for (int i = 0; i < mbSensors.length; i++) {
			byte[] raw = new byte[MOTHER_BOARD_SENSORS_DATA_SIZE];
		
			System.arraycopy(data, i * MOTHER_BOARD_SENSORS_DATA_SIZE, raw, 0,
					MOTHER_BOARD_SENSORS_DATA_SIZE);
			mbSensors[i].fromRaw(raw);
		}			
	}

	/**
	 * Sets all eleven switches, including the failure report and power consumption.
	 * useExistConnection and the one-time check flag are untouched.
	 */
	public void setEnableAllQuery(boolean enable) {
		this.isQueryBladeEntity = enable;
		this.isQueryCMMModuleEntity = enable;
		this.isQueryGigabitSwitchEntity = enable;
		this.isQueryInfiniBandEntity = enable;
		this.isQueryPowerSupplyEntity = enable;
		this.isQueryMBSensorEntity = enable;
		this.isQueryFrontLEDEntity = enable;
		this.isQueryFanControlMode = enable;
		this.isGenerateFailureReport = enable;
		this.isGetPowerConsumptionStatus = enable;
		this.isQueryBladeMiscEntity = enable;
	}
	
	/**
	 * Takes one byte every 11 bytes of the reply, so blade i's address is at offset i*11, and the
	 * reply must reach offset 11 times (blades - 1). The result is null when the reply is missing
	 * or has a nonzero completion code.
	 */
	private byte[] getPCA9xxxSlaveAddresses(){
		int size = blades.length;
		
    	IPMIMessage m = this.ipmiCMMOEMCommand.getPCA9xxxSlaveAddrCommand();
		byte[] raw = null;
		if (m != null)
	    	if (m.completionCode == 0) {
	    		raw = new byte[size];
	    		for (int i = 0; i < size; i ++) {
	    			raw[i] = m.data[i * 11];
	    		}
	    		return raw;
	    	}
		return null;
	}
	
	//For test;
	private Vector getPCA955Infos(byte index){
		// Opens its own session and closes it at the end, apart from the poll cycle.
		if (helpLogin() == false) {
			return null;
		}
		
		IPMICMMOEMCommand ipmiCMMOEMCommand = this.ipmiCMMOEMCommand;
		byte[] addresses = getPCA9xxxSlaveAddresses();
		if (addresses == null) {
			System.out.println("Get PCA9xxx Slave Addresses failed!");
			
			System.out.println("Use 0x40 as the slave address.");
			int size = blades.length;
			addresses = new byte[size];
			// 7-bit address; shifted to 0x40 below
			for (int i = 0; i < size; i++) addresses[i] = 0x20;
		}
		
		
		// Only successful replies are added. With index 0, a blade that fails shifts the later
		// entries, so position j in the result counts replies, not blade slots.
		Vector ret = new Vector(blades.length);
		
		if (index == 0) {
			
			for (int i = 0; i < blades.length; i++) {
				byte slaveAddress = (byte) (addresses[i] * 2);
				
				IPMIMessage m = ipmiCMMOEMCommand.
						getPCA9xxxInfoCommand((byte) (i + 1), slaveAddress);
				
				if (m != null)
			    	if (m.completionCode == 0) {
			    		
			    		ret.add(m.data);
			    	}
			}
		}
		else {
			// A nonzero index is 1-based: it selects address entry index-1 and is also sent as the
			// blade number.
			byte slaveAddress = (byte) (addresses[index - 1] * 2);
			
			IPMIMessage m = ipmiCMMOEMCommand.
			getPCA9xxxInfoCommand(index, slaveAddress);
			if (m != null)
		    	if (m.completionCode == 0) {
		    		
		    		ret.add(m.data);
		    	}
		}
		
		helpLogout();
		return ret;
	}

	/**
	 * One statistics reply covers every blade in 6-byte records. A missing or failed reply gives
	 * an empty vector, while a failed login gives null.
	 */
	private Vector getPCA955statistics(){
		if (helpLogin() == false) {
			return null;
		}
		
		Vector ret = new Vector(blades.length);
		
		IPMIMessage m = this.ipmiCMMOEMCommand.getPCA955StatisticCommand();
		if (m != null)
	    	if (m.completionCode == 0) {
		    		
	    		for (int i = 0; i < blades.length; i++) {
	    			byte[] raw = new byte[6];
	    			// Blade i's record starts at i*6, so the reply must hold at least 6 bytes per
	    			// blade.
	    			System.arraycopy(m.data, i * 6, raw, 0, 6);
	    			ret.add(raw);
	    		}
	    		
	    		
	    }
			
		this.helpLogout();
		
		return ret;
	}

	// ----------------------------------------------------------
	/**
	 * Generate FailureReport ----------------------------------------------------------
	 */
	public void generateFailureReport() {
		// The same list object is cleared and refilled, so anyone holding the result of
		// getFailures sees it change in place during each report.
		failures.clear();
		
		BladeEntity blade = null;
		AbstractMBSensorEntity mbSensor = null;

		PowerSupplyEntity powerSupply = null;
		
		GigabitSwitchEntity gigabitSwitch = null;
		CMMModuleEntity cmm = null;
		
		InfiniBandEntity infiniBand = null;
		TenGPassThruEntity TenGPassThru = null;
		IBQDREntity IBQDR = null;
		IBFDREntity IBFDR = null;
		TenGSwitchEntity TenGSwitch = null;
		
		// 1. Blade
		for (int i = 0; i < blades.length; i++) {
			blade = blades[i];
			// This entry is null until a sensor step has run; then only the error LED is checked
			// for the blade.
			mbSensor = mbSensors[i];
			// Absent blades are skipped entirely, including their sensor checks.
			if (blade.getPresent() == 0) {
				continue;
			}
			if (blade.isError1LED()) {
				failures.add(generateBladeErrorLEDFailure(blade, i));
			}
		
			blade.getI2cError();
			
			// the function will generate some system entity Failure Entity;
			if (mbSensor != null)
				failures.addAll(mbSensor.generateFailureReport(blade, i));

		}// for
		
		
		// 2. Power Supply
		for (int i = 0; i < powerSupplies.length; i++) {
			powerSupply = powerSupplies[i];
			
			// A supply that is absent or reports status 0 is skipped. Status 2 adds a power
			// failure, and every status except 0 goes on to the fan, temperature and current
			// checks.
			if (powerSupply.getPresent() == 0
					|| powerSupply.getStatus() == 0) {
				continue;
			}
			if (powerSupply.getStatus() == 2) {
				failures.add(generatePowerSupplyPowerFailure(powerSupply, i));
			}
			
			powerSupply.getI2cError();
			
			// Each speed and its low limit go through the same fanRPMFormula and are truncated to
			// int, and a fan at or below its limit counts as failed. Fans 3 and 4 are checked only
			// when the supply reports four fans.
			int s1 = (int) powerSupply.fanRPMFormula(powerSupply.getFan1Speed());
			int s2 = (int) powerSupply.fanRPMFormula(powerSupply.getFan1SpeedLowLimit());;
			int s3 = (int) powerSupply.fanRPMFormula(powerSupply.getFan2Speed());
			int s4 = (int) powerSupply.fanRPMFormula(powerSupply.getFan2SpeedLowLimit());
			int s5 = (int) powerSupply.fanRPMFormula(powerSupply.getFan3Speed());
			int s6 = (int) powerSupply.fanRPMFormula(powerSupply.getFan3SpeedLowLimit());
			int s7 = (int) powerSupply.fanRPMFormula(powerSupply.getFan4Speed());
			int s8 = (int) powerSupply.fanRPMFormula(powerSupply.getFan4SpeedLowLimit());
			// Temperature and limit are compared as signed bytes, and reaching the limit already
			// counts as a failure.
			byte s9 = powerSupply.getTemperature();
			byte s10 = powerSupply.getTemperatureHighLimit();			
			
			if (s1 <= s2) {
				failures.add(generatePowerSupplyFanFailure(powerSupply, i, 1, s1, s2));
			}
			if (s3 <= s4) {
				failures.add(generatePowerSupplyFanFailure(powerSupply, i, 2, s3, s4));
			}
			if (s5 <= s6 && powerSupply.getNumOfFans() == 4) {
				failures.add(generatePowerSupplyFanFailure(powerSupply, i, 3, s5, s6));
			}
			if (s7 <= s8 && powerSupply.getNumOfFans() == 4) {
				failures.add(generatePowerSupplyFanFailure(powerSupply, i, 4, s7, s8));
			}
			if (s9 >= s10)
				failures.add(generatePowerSupplyTemperatureFailure(powerSupply, i, s9, s10));			

			// A zero limit disables that current check. Otherwise only an output current strictly
			// above the converted limit is a failure.
			if (powerSupply.getDcCurrentLimit()!=0 
					&& powerSupply.getDcOuputCurrentFormula() > powerSupply.getDcCurrentLimitFormula()){
				failures.add(generatePowerSupplyCurrentFailure(powerSupply, i, "DC"));
			}

			if (powerSupply.getAcCurrentLimit()!=0
					&& powerSupply.getAcRMSCurrentFormula() > powerSupply.getAcCurrentLimitFormula()){
				failures.add(generatePowerSupplyCurrentFailure(powerSupply, i, "AC RMS"));
			}
		
		}// for

		// 3.Gigabit Switch
		for (int i = 0; i < gigabitSwitchs.length; i++) {
			gigabitSwitch = gigabitSwitchs[i];
			
			// A switch is skipped when it is absent, off, reads 0 on either voltage rail, or has
			// flag 1 or 4; none of these cases produce failures.
			if (gigabitSwitch.getPresent() == 0
					|| !gigabitSwitch.isPowerOn() || gigabitSwitch.getP1v25() == 0
					|| gigabitSwitch.getP2v5() == 0 || gigabitSwitch.getFlag() == 1 || gigabitSwitch.getFlag()==4) {
				continue;
			}
			
			if (gigabitSwitch.isError()) {
				failures.add(generateSwitchErrorLEDFailure(gigabitSwitch, i));
			}		
			
			if (gigabitSwitch.getInitialized() == 0) {
				failures.add(generateSwitchInitializedFailure(gigabitSwitch, i));
			}
			
			int s1 = gigabitSwitch.getBoardTemperature();
			int s2 = gigabitSwitch.getSwitchTemperature();
			int highLimit = 80;
			
			// Only the switch chip temperature is compared, and it fails at 80 or more.
			if (s2 >= highLimit) {
				failures
						.add(generateSwitchTemperatureFailure(gigabitSwitch, i,
								"Chip Temperature",
								"Chip temperature out of range "));

			}			
			double s3 = gigabitSwitch.p2v5Formula();
			double s4 = gigabitSwitch.p1v25Formula();
			// Both bounds count as failures: readings of exactly 2.25 or 2.75 are out of range,
			// and so are 1.025 and 1.375 on the other rail.
			if (s3 <=2.25 || s3 >= 2.75) {
				failures.add(generateSwitchVoltageFailure(gigabitSwitch, i, "2.5V",
						"2.5V out of range"));
			}			
			if (s4 <= 1.025 || s4 >= 1.375) {
				failures.add(generateSwitchVoltageFailure(
						gigabitSwitch, i, "1.25V", "1.25V out of range"));
			}
			gigabitSwitch.getI2cError();
			
		}// for

		// 4.CMM
		for (int i = 0; i < cmmModules.length; i++) {
			
			cmm = cmmModules[i];
						
			// Each present CMM with a nonzero status adds one status failure.
			if(cmm.getPresent() == 0)
				continue;
			
			if (cmm.getStatus() == 0) {
				continue;
			}
			failures.add(generateCMMStatusFailure(cmm, i));
		}

		// 5.Infiniband
		for (int i = 0; i < infiniBands.length; i++) {
			infiniBand = infiniBands[i];
			
			// Only present, powered slots whose flag is exactly 1 are checked as InfiniBand.
			if (infiniBand.getPresent() == 0
					|| infiniBand.getFlag() != 1 || !infiniBand.isPowerOn()
					) {
				continue;
			}


			if (infiniBand.getInitialized() == 0) {
				failures.add(generateIBInitializedFailure(infiniBand, i));
			}
			
			int s1 = infiniBand.getTemperature();
			int s2 = 80;
			if (s1 >= s2) {
				failures.add(generateIBTemperatureFailure(infiniBand, i, "Temperature", "Chip temperature out of range "));
			}
			
			// The five rails are checked through parallel arrays with the same index: reading, low
			// bound, high bound, item name and detail text. Adding a rail means extending all five
			// arrays at the same position. A reading equal to either bound counts as a failure.
			double IBVolts[] = new double[5]; 
			IBVolts[0] = infiniBand.getV33AuxFormula();
			IBVolts[1] = infiniBand.getVvddFormula();
			IBVolts[2] = infiniBand.getV33Formula();
			IBVolts[3] = infiniBand.getV18Formula();
			IBVolts[4] = infiniBand.getV12Formula();
			
			double IBLV[] = new double[5];
			IBLV[0] = 2.9699999999999998;
			IBLV[1] = 1.4400000000000002;
			IBLV[2] = 2.9699999999999998;
			IBLV[3] = 1.62;
			IBLV[4] = 1.08;

			double IBHV[] = new double[5];
			IBHV[0] = 3.63;
			IBHV[1] = 1.7600000000000002;
			IBHV[2] = 3.63;
			IBHV[3] = 1.9800000000000002;
			IBHV[4] = 1.32;
			
			String IBName[] = new String[5];
			IBName[0] = "3.3V Aux";
			IBName[1] = "VVDD";
			IBName[2] = "3.3V ";
			IBName[3] = "1.8V ";
			IBName[4] = "1.2V ";
			
			String IBInfo[] = new String[5];
			IBInfo[0] = "3.3V Aux out of range";
			IBInfo[1] = "VVDD out of range";
			IBInfo[2] = "3.3V out of range";
			IBInfo[3] = "1.8V out of range";
			IBInfo[4] = "1.2V out of range";
			
			for(int j = 0; j < IBVolts.length; j++){					
				if (IBVolts[j] <= IBLV[j] || IBVolts[j] >= IBHV[j]) {
					failures.add(generateIBVoltageFailure(infiniBand, i, IBName[j], IBInfo[j]));
				}
			}
			
			infiniBand.getI2cError();
		}// for
		
		
		
		// 6.10G Pass Thru -- Infiniband
		for (int i = 0; i < tenGPassThrus.length; i++) {
			
			TenGPassThru = tenGPassThrus[i];
			
			// Only present entries of type 1 are checked as 10G pass-thru.
			if (TenGPassThru.getPresent() == 0
					|| TenGPassThru.getType() != 1) {
				continue;
			}
			
			// Both regulator temperatures fail at 80 or above, and each adds its own entry.
			int s1 = TenGPassThru.getTemp_1v25();
			int s2 = TenGPassThru.getTemp_3v3();
			int s4 = 80;
			if(s1 >= s4) {
				failures.add(generate10GTemperatureFailure(TenGPassThru, i
						, "Temperature"
						, "Temp. VR1.25V temperature out of range "));

			}

			if(s2 >= s4) {
				failures.add(generate10GTemperatureFailure(TenGPassThru, i
						, "Temperature"
						, "Temp. VR3.3V temperature out of range "));

			}
			
			double ss8 = TenGPassThru.getVram_3v3Formula();		
			double ss9 = 3.63;
	
			double ss11 = TenGPassThru.getVcore_1v2Formula();		
			double ss12 = 1.32;			
			// As elsewhere, a reading equal to either bound counts as out of range.
			if (ss8 <= 2.9699999999999998 || ss8 >= ss9) {
				failures.add(generate10GVoltageFailure(TenGPassThru, i
						, "3.3V"
						, "3.3V out of range"
						));
			}
			if (ss11 <= 1.08 || ss11 >= ss12) {
				failures.add(generate10GVoltageFailure(TenGPassThru, i
						, "1.2V"
						, "1.2V out of range"
						));
			}
			TenGPassThru.getI2cError();
		}// for

		// 6.IB-QDR  -- Infiniband
		for (int i = 0; i < iBQDRs.length; i++) {
			
			IBQDR = iBQDRs[i];
			
			// An entry is checked only when it is present, reports QDR and is powered on.
			if (IBQDR.getPresent() == 0
					|| !IBQDR.isIBQDR()|| !IBQDR.isPowerOn()
					) {
				continue;
			}
	
			int s1 = IBQDR.getSwitchTemp();
			int s2 = 80;
			if(s1 >= s2) {
				failures.add(generateIBQDRTemperatureFailure(IBQDR, i
						, "Temperature"
						, "Temp. Switch temperature out of range "));
			}

			int s3 = IBQDR.getBoardTemp();
			int s4 = 80;
			if(s3 >= s4) {
				failures.add(generateIBQDRTemperatureFailure(IBQDR, i
						, "Temperature"
						, "Temp. board temperature out of range "));
			}
			double s5 = IBQDR.getP3v3Formula();
			double s6= 3.63;
		
			double s8 = IBQDR.getP1v25Formula();
			double s9 = 1.32;
		
			if (s5 <= 2.9699999999999998 || s5 >= s6) {
				failures.add(generateIBQDRVoltageFailure(IBQDR, i
						, "3.3V"
						, "3.3V out of range"));
			}
			if (s8 <= 1.08 || s8 >= s9) {
				failures.add(generateIBQDRVoltageFailure(IBQDR, i
						, "1.25V"
						, "1.25V out of range"));
			}
			IBQDR.getI2cError();
		}// for

		// 6.IB-FDR -- Infiniband
		for (int i = 0; i < iBFDRs.length; i++) {
			
			IBFDR = iBFDRs[i];
			
			if (IBFDR.getPresent() == 0
					|| !IBFDR.isIBFDR()|| !IBFDR.isPowerOn()
					) {
				continue;
			}
	
			// The FDR temperatures come from formula methods and are compared as doubles against
			// 80.
			double s1 = IBFDR.getSwitchTempFormula();
			int s2 = 80;
			if(s1 >= s2) {
				failures.add(generateIBFDRTemperatureFailure(IBFDR, i
						, "Temperature"
						, "Temp. Switch temperature out of range "));
			}

			double s3 = IBFDR.getBoardTempFormula();
			int s4 = 80;
			if(s3 >= s4) {
				failures.add(generateIBFDRTemperatureFailure(IBFDR, i
						, "Temperature"
						, "Temp. board temperature out of range "));
			}
			double s5 = IBFDR.getP3v3Formula();
			double s6 = 3.63;
		
			double s8 = IBFDR.getP1v25Formula();
			double s9 = IBFDR.getP0v9Formula();
			double s10 = 1.32;
			double s11 = 0.9900000000000001;
		
			if (s5 <= 2.9699999999999998 || s5 >= s6) {
				failures.add(generateIBFDRVoltageFailure(IBFDR, i
						, "3.3V"
						, "3.3V out of range"));
			}
			if (s8 <= 1.08 || s8 >= s10) {
				failures.add(generateIBFDRVoltageFailure(IBFDR, i
						, "1.25V"
						, "1.25V out of range"));
			}
			// The 0.9V rail fails at or below 0.81 or at or above 0.99.
			if (s9 <= 0.81 || s9 >= s11) {
				failures.add(generateIBFDRVoltageFailure(IBFDR, i
						, "0.9V"
						, "0.9V out of range"));
			}
			IBFDR.getI2cError();
		}// for
		
		// 7.10G Switch -- Infiniband  -- Gigabit
		for (int i = 0; i < tenGSwitches.length; i++) {
			
			TenGSwitch = tenGSwitches[i];
			
			// Entries that are absent or not 10G switches are skipped.
			if (TenGSwitch.getPresent() == 0
					|| !TenGSwitch.is10GSwitch()
					) {
				continue;
			}
			
			int s1 = TenGSwitch.getBoardTemperature();
			int s2 = 80;
			if (s1 >= s2) {
				failures.add(generate10GSWTemperatureFailure(TenGSwitch, i
						, "Temperature"
						, "Temp. Board temperature out of range "));
			}
			int sw1 = TenGSwitch.getSwitchTemperature();
			if (sw1 >= s2) {
				failures.add(generate10GSWTemperatureFailure(TenGSwitch, i
						, "Temperature"
						, "Temp. Switch temperature out of range "));
			}

			double s3 = TenGSwitch.p3v3Formula();	
			double s4 = 3.63;	
			
			double s6 = TenGSwitch.p1v25Formula();
			double s7 = 1.375;
			
	
			if (s3 <= 2.9699999999999998 || s3 >= s4) {
				failures.add(generate10GSWVoltageFailure(TenGSwitch, i
						, "3.3V"
						, "3.3V out of range"));
			}
			
			// the 1.25V rail is not checked on SBM-XEM-X8SM models
			String modelName = TenGSwitch.getModelName();
			// contains matches the exempt text anywhere in the model name, so any longer name that
			// includes it is exempt too.
			if (!modelName.contains("SBM-XEM-X8SM") && (s6 <= 1.125 || s6 >= s7)) {
				failures.add(generate10GSWVoltageFailure(TenGSwitch, i
						, "1.25V"
						, "1.25V out of range"));
			}
			TenGSwitch.getI2cError();
		}// for
	}
	

	/**
	 * Truncates toward zero to two decimals rather than rounding: 3.456 becomes 3.45 and -1.239
	 * becomes -1.23. Binary fractions can drop a hundredth: 0.29 times 100 is just under 29, so
	 * 0.29 becomes 0.28.
	 */
	public String doubleToString(double s){
		int m = 100;
		String r = ""+(((int)(s * m))/(double)m);
		return r;
	}
		
	/**
	 * Builds a level 2 entry whose source reads "Blade n", with n the 1-based slot.
	 */
	private FailureEntity generateBladePowerFailure(BladeEntity entity, int index) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("Blade " + (index + 1));
		failureEntity.setFailureItem("Power");
		failureEntity.setFailureDetail(L.t("cmm.error.Power_Failure"));

		return failureEntity;
	}

	private FailureEntity generateBladeSensorFailure(BladeEntity entity, int index, String item) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("Blade " + (index + 1));
		failureEntity.setFailureItem(item);
		failureEntity.setFailureDetail(L.t("cmm.error.Reading_out_of_range"));
		return failureEntity;
	}

	private FailureEntity generateBladeErrorLEDFailure(BladeEntity entity, int index) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("Blade " + (index + 1));
		failureEntity.setFailureItem(L.t("cmm.error.Error_LED"));
		failureEntity.setFailureDetail(L.t("cmm.error.Error"));
		return failureEntity;
	}

	private FailureEntity generatePowerSupplyPowerFailure(
			PowerSupplyEntity entity, int index) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("Power Supply " + (index + 1));
		failureEntity.setFailureItem("Power Supply");
		failureEntity
				.setFailureDetail(L.t("cmm.error.Power_supply_power_failure"));
		return failureEntity;
	}

	/**
	 * Fans 1 and 2 get a numbered item. Fans 3 and 4 share the item "Fan set", so a failure on
	 * either gives entries with the same item and detail.
	 */
	private FailureEntity generatePowerSupplyFanFailure(PowerSupplyEntity entity, int index,
			int subIndex, int speed, int lowLimit) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("Power Supply " + (index + 1));
		if (subIndex == 1 || subIndex == 2) {
			failureEntity.setFailureItem(L.t("cmm.error.Fan") + " " + subIndex);
			failureEntity.setFailureDetail(L.t("cmm.error.Fan_speed_out_of_range") + " ");
		} else {
			failureEntity.setFailureItem("Fan set");
			failureEntity.setFailureDetail(L.t("cmm.error.Fan_speed_out_of_range") + " ");


		}
		return failureEntity;
	}

	private FailureEntity generatePowerSupplyTemperatureFailure(
			PowerSupplyEntity entity, int index, int value, int threshold) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("Power Supply " + (index + 1));
		failureEntity.setFailureItem(L.t("cmm.error.Temperature") + " ");
		failureEntity.setFailureDetail(L.t("cmm.error.Temperature_out_of_range") + " ");
		return failureEntity;
	}

	private FailureEntity generatePowerSupplyCurrentFailure(
			PowerSupplyEntity entity, int index, String type) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("Power Supply " + (index + 1));
		failureEntity.setFailureItem(type);
		// The detail is the type text, such as "DC", followed by the translated out-of-range text.
		failureEntity.setFailureDetail(type + " " + L.t("cmm.error.out_of_range"));
		return failureEntity;
	}

	private FailureEntity generateSwitchErrorLEDFailure(GigabitSwitchEntity entity, int index) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("Gigabit Switch " + (index + 1));
		failureEntity.setFailureItem(L.t("cmm.error.Error_LED"));
		failureEntity.setFailureDetail(L.t("cmm.error.Error"));
		return failureEntity;
	}

	private FailureEntity generateSwitchInitializedFailure(
			GigabitSwitchEntity entity, int index) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("Gigabit Switch " + (index + 1));
		failureEntity.setFailureItem("Gigabit Switch");
		failureEntity.setFailureDetail(L.t("cmm.error.Initialized_Failed"));
		return failureEntity;
	}

	private FailureEntity generateSwitchVoltageFailure(GigabitSwitchEntity entity, int index,
			String type,
			String info) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("Gigabit Switch " + (index + 1));
		failureEntity.setFailureItem(type);
		failureEntity.setFailureDetail(info);
		return failureEntity;
	}

	private FailureEntity generateSwitchTemperatureFailure(
			GigabitSwitchEntity entity, int index, String type,
			String info) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("Gigabit Switch " + (index + 1));
		failureEntity.setFailureItem(type);
		failureEntity.setFailureDetail(info);
		return failureEntity;
	}

	private FailureEntity generateCMMStatusFailure(CMMModuleEntity entity, int index) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("CMM " + (index + 1));
		failureEntity.setFailureItem("CMM");
		failureEntity.setFailureDetail(L.t("cmm.error.failure"));
		return failureEntity;
	}
	
	/**
	 * The only builder that uses level 1; all the others use level 2.
	 */
	private FailureEntity generateI2CFailure(Object entity, String moduleName, int index) {

		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(1);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource(moduleName + " " + (index + 1));
		failureEntity.setFailureItem(moduleName);
		failureEntity.setFailureDetail(L.t("cmm.error.I2C_communcation_failed"));
		return failureEntity;
	}
	
	private FailureEntity generateIBInitializedFailure(InfiniBandEntity entity, int index) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("InfiniBand " + (index + 1));
		failureEntity.setFailureItem("InfiniBand");
		failureEntity.setFailureDetail(L.t("cmm.error.Initialized_Failed"));
		return failureEntity;
	}
	
	private FailureEntity generateIBVoltageFailure(InfiniBandEntity entity, int index,
			String type,
			String info) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("InfiniBand " + (index + 1));
		failureEntity.setFailureItem(type);
		failureEntity.setFailureDetail(info);
		return failureEntity;
	}

	private FailureEntity generateIBTemperatureFailure(
			InfiniBandEntity entity, int index, String type,
			String info)
	{
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("InfiniBand " + (index + 1));
		failureEntity.setFailureItem(type);
		failureEntity.setFailureDetail(info);
		return failureEntity;
	}
	

	private FailureEntity generate10GTemperatureFailure(TenGPassThruEntity entity, int index,
			String type,
			String info)
	{
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("10G Pass Thru " + (index + 1));
		failureEntity.setFailureItem(type);
		failureEntity.setFailureDetail(info);
		return failureEntity;
	}
	
	private FailureEntity generate10GVoltageFailure(TenGPassThruEntity entity, int index,
			String item,
			String info) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("10G Pass Thru " + (index + 1));
		failureEntity.setFailureItem(item);
		failureEntity.setFailureDetail(info);
		return failureEntity;
	}

	private FailureEntity generate10GSWTemperatureFailure(TenGSwitchEntity entity, int index,
			String item,
			String info)
	{
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("10G SW " + (index + 1));
		failureEntity.setFailureItem(item);
		failureEntity.setFailureDetail(info);
		return failureEntity;
	}
	
	private FailureEntity generate10GSWVoltageFailure(TenGSwitchEntity entity, int index,
			String item,
			String info) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("10G SW " + (index + 1));
		failureEntity.setFailureItem(item);
		failureEntity.setFailureDetail(info);
		return failureEntity;
	}
	
	
	private FailureEntity generateIBQDRTemperatureFailure(IBQDREntity entity, int index,
			String item,
			String info)
	{
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("IBQDR " + (index + 1));
		failureEntity.setFailureItem(item);
		failureEntity.setFailureDetail(info);
		return failureEntity;
	}
	
	private FailureEntity generateIBQDRVoltageFailure(IBQDREntity entity, int index,
			String item,
			String info) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("IBQDR " + (index + 1));
		failureEntity.setFailureItem(item);
		failureEntity.setFailureDetail(info);
		return failureEntity;
	}

	private FailureEntity generateIBFDRTemperatureFailure(IBFDREntity entity, int index,
	String item,
	String info)
	{
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("IBFDR " + (index + 1));
		failureEntity.setFailureItem(item);
		failureEntity.setFailureDetail(info);
		return failureEntity;
	}
	
	private FailureEntity generateIBFDRVoltageFailure(IBFDREntity entity, int index,
			String item,
			String info) {
		FailureEntity failureEntity = new FailureEntity();
		failureEntity.setLevel(2);
		failureEntity.setCurrentDataTime();
		failureEntity.setSourceObject(entity);
		failureEntity.setSource("IBFDR " + (index + 1));
		failureEntity.setFailureItem(item);
		failureEntity.setFailureDetail(info);
		return failureEntity;
	}

	/**
	 * Makes a new formatter on each call: month/day/four-digit year, 24-hour time and abbreviated
	 * weekday, in the default locale and time zone. SimpleDateFormat is not thread-safe, and a
	 * local instance is never shared between callers.
	 */
	public String getDataTimeString() {
		Calendar currentCalendar = Calendar.getInstance();
		Date date = currentCalendar.getTime();

		SimpleDateFormat sdCurrentFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss EEE");
		String str = sdCurrentFormat.format(date);

		return str;
	}

	

	/**
	 * The getters return the live arrays and list, not copies, so callers see each poll's updates
	 * in place.
	 */
	public BladeEntity[] getBlades() {
		return blades;
	}

	public CMMModuleEntity[] getCmmModules() {
		return cmmModules;
	}

	public GigabitSwitchEntity[] getGigabitSwitchs() {
		return gigabitSwitchs;
	}

	public InfiniBandEntity[] getInfiniBands() {
		return infiniBands;
	}

	public PowerSupplyEntity[] getPowerSupplies() {
		return powerSupplies;
	}	

	public TenGPassThruEntity[] getTenGPassThrus() {
		return tenGPassThrus;
	}

	public IBQDREntity[] getIBQDRs() {
		return iBQDRs;
	}

	public IBFDREntity[] getIBFDRs() {
		return iBFDRs;
	}

	public TenGSwitchEntity[] getTenGSwitches() {
		return tenGSwitches;
	}

	public int getPoolingInterval() {
		return poolingInterval;
	}

	public ArrayList getFailures() {
		return failures;
	}
	public AbstractMBSensorEntity[] getMbSensors(){
		return mbSensors;
	}
	
	public FrontLEDEntity getFrontLED() {
		return frontLED;
	}	
	
	public boolean isIsBladeEntityAvailable() {
		return isBladeEntityAvailable;
	}

	public boolean isIsCMMModuleEntityAvailable() {
		return isCMMModuleEntityAvailable;
	}

	public boolean isIsFrontLEDEntityAvailable() {
		return isFrontLEDEntityAvailable;
	}

	public boolean isIsGigabitSwitchEntityAvailable() {
		return isGigabitSwitchEntityAvailable;
	}

	public boolean isIsInfiniBandEntityAvailable() {
		return isInfiniBandEntityAvailable;
	}

	public boolean isIsLoginSuccessful() {
		return isLoginSuccessful;
	}

	public boolean isIsLogoutSuccessful() {
		return isLogoutSuccessful;
	}

	public boolean isIsBladeMiscEntityAvailable() {
		return isBladeMiscEntityAvailable;
	}	
	
	public boolean isIsMBSensorEntityAvailable() {		
		return isMBSensorEntityAvailable;
	}	
	
	public boolean isIsPowerSupplyEntityAvailable(){
		return isPowerSupplyEntityAvailable;
	}

	public byte getFanControlMode() {
		return fanControlMode;
	}	
	
	public boolean isIsSupportIPMB() {
		return isSupportIPMB;
	}

	public boolean getIsMaster() {
		return isMaster;
	}
	
	public boolean isUseExistConnection() {
		return useExistConnection;
	}

	public IPMICMMOEMCommand.PowerConsumptionStatus getPowerConsumptionStatus() {
		return powerConsumptionStatus;
	}

	public boolean isIfCheckOnlyOneTime() {
		return ifCheckOnlyOneTime;
	}
	
	//---------------------------------------------------------------
	// Setting interface
	//---------------------------------------------------------------
	public void setPoolingInterval(int poolingInterval) {
		// Takes effect only at the next poolingData call.
		this.poolingInterval = poolingInterval;
	}
	public void setIsQueryBladeEntity(boolean isQueryBladeEntity) {
		this.isQueryBladeEntity = isQueryBladeEntity;
	}
	public void setIsQueryCMMModuleEntity(boolean isQueryCMMModuleEntity) {
		this.isQueryCMMModuleEntity = isQueryCMMModuleEntity;
	}
	public void setIsQueryFanControlMode(boolean isQueryFanControlMode) {
		this.isQueryFanControlMode = isQueryFanControlMode;
	}
	public void setIsQueryFrontLEDEntity(boolean isQueryFrontLEDEntity) {
		this.isQueryFrontLEDEntity = isQueryFrontLEDEntity;
	}
	public void setIsQueryGigabitSwitchEntity(boolean isQueryGigabitSwitchEntity) {
		this.isQueryGigabitSwitchEntity = isQueryGigabitSwitchEntity;
	}
	public void setIsQueryInfiniBandEntity(boolean isQueryInfiniBandEntity) {
		this.isQueryInfiniBandEntity = isQueryInfiniBandEntity;
	}
	public void setIsQueryMBSensorEntity(boolean isQueryMBSensorEntity) {
		this.isQueryMBSensorEntity = isQueryMBSensorEntity;
	}
	public void setIsQueryPowerSupplyEntity(boolean isQueryPowerSupplyEntity) {
		this.isQueryPowerSupplyEntity = isQueryPowerSupplyEntity;
	}
	public void setIsGenerateFailureReport(boolean isGenerateFailureReport) {
		this.isGenerateFailureReport = isGenerateFailureReport;
	}
	public void setUseExistConnection(boolean useExistConnection) {
		this.useExistConnection = useExistConnection;
	}
	/**
	 * helpLogin replaces this object on every login, so a command set here stays in use only while
	 * useExistConnection is true.
	 */
	public void setIpmiCMMOEMCommand(IPMICMMOEMCommand ipmiCMMOEMCommand) {
		this.ipmiCMMOEMCommand = ipmiCMMOEMCommand;
	}	
	
	/**
	 * Setting false makes the next poll repeat the CMM slot and IPMB checks.
	 */
	public void setIfCheckOnlyOneTime(boolean ifCheckOnlyOneTime) {
		this.ifCheckOnlyOneTime = ifCheckOnlyOneTime;
	}
	public void setIsQueryBladeMiscEntity(boolean isQueryBladeMiscEntity) {
		this.isQueryBladeMiscEntity = isQueryBladeMiscEntity;
	}
	
	//----------------------------------------------------------------	
	public void presentAllForTest(){
		// Marks blades, CMMs, gigabit switches, InfiniBand slots and power supplies as present.
		// The 10G, IB-QDR, IB-FDR and sensor entities are left as they are.
		for(int i = 0 ; i < blades.length ; i++){
			this.blades[i].setPresent((byte)1);	
		}	
		for(int i = 0 ; i < cmmModules.length ; i++){
			this.cmmModules[i].setPresent((byte)1);	
		}	
		for(int i = 0 ; i < gigabitSwitchs.length ; i++){
			this.gigabitSwitchs[i].setPresent((byte)1);	
		}	
		for(int i = 0 ; i < infiniBands.length ; i++){
			this.infiniBands[i].setPresent((byte)1);	
		}
		for(int i = 0 ; i < powerSupplies.length ; i++){
			this.powerSupplies[i].setPresent((byte)1);	
		}
	}
	public String toBladeFormatedString(){
		int count=0;
		StringBuffer sb = new StringBuffer();
		// Counts present blades; with none the section is empty. Otherwise it prints a count such
		// as 7/10, a header taken from blade 1, and a row for every blade, absent ones included.
		for(int i = 0 ; i < this.getBlades().length ; i++){
			if(this.getBlades()[i].getPresent()>0)
				count++;
		}	
		if(count > 0){
			sb.append( "Blade Module ("+count+"/" +this.getBlades().length+")"+ (char)10);			
			sb.append( "--------------------"+(char)10);
			sb.append(this.getBlades()[0].toFormatedHeader());
			for(int i = 0 ; i <this.getBlades().length ; i++){
				sb.append(this.getBlades()[i].toFormatedString());
			}
		}
		return sb.toString();
	}
	
	public String toGigabitSwitchFormatedString(){
		int count=0;
		StringBuffer sb = new StringBuffer();
		for(int i = 0 ; i < this.getGigabitSwitchs().length ; i++){
			GigabitSwitchEntity gigabit = this.getGigabitSwitchs()[i];
			// Only present, initialized switches count, but once one counts, every switch gets a
			// row. The second block appears only when switch 1 has showModelName set, and it then
			// lists each switch that has it.
			if(gigabit.getPresent()>0&&gigabit.getInitialized()==1)
				count++;
		}	
		if(count > 0){
			sb.append( "Gigabit Switch Module ("+count+"/" +this.getGigabitSwitchs().length+")"+ (char)10);			
			sb.append( "------------------------"+(char)10);
			sb.append(this.getGigabitSwitchs()[0].toFormatedHeader());
			for(int i = 0 ; i <this.getGigabitSwitchs().length ; i++){
				sb.append(this.getGigabitSwitchs()[i].toFormatedString());
			}
			if(this.getGigabitSwitchs()[0].showModelName){
				sb.append(this.getGigabitSwitchs()[0].toFormatedHeaderLine2());
				for(int i = 0 ; i <this.getGigabitSwitchs().length ; i++){
					GigabitSwitchEntity gigabit =this.getGigabitSwitchs()[i];
					if(gigabit.showModelName)
						sb.append(gigabit.toFormatedStringLine2());
				}
			}
		}
		
		return sb.toString();
	}
	public String toPowerSupplyFormatedString(){
		int count=0;
		StringBuffer sb = new StringBuffer();
		PowerSupplyEntity pe =new PowerSupplyEntity();
		// The header comes from the last present supply, because pe is overwritten on each match.
		// Every supply gets a row.
		for(int i = 0 ; i < this.getPowerSupplies().length ; i++){
			if(this.getPowerSupplies()[i].getPresent()>0)
			{	pe=this.getPowerSupplies()[i];
				count++;
			}
		}	
		if(count > 0){
			sb.append( "Power Supply Module ("+count+"/" +this.getPowerSupplies().length+")"+ (char)10);			
			sb.append( "--------------------------"+(char)10);
			sb.append(pe.toFormatedHeader());
			for(int i = 0 ; i <this.getPowerSupplies().length ; i++){
				sb.append(this.getPowerSupplies()[i].toFormatedString());
			}
		}
		return sb.toString();
	}
	public String toInfiniBandFormatedString(){
		int count=0;
		StringBuffer sb = new StringBuffer();
		for(int i = 0 ; i < this.getInfiniBands().length ; i++){
			InfiniBandEntity infiniband = this.getInfiniBands()[i];
			TenGSwitchEntity tenGSwitch=this.getTenGSwitches()[i];
			// A slot counts only if it is present, reserve3 is 0, its flag is 0 or 1, the 10G
			// switch entity of the same slot is not a 10G switch, and it is initialized. The same
			// filter chooses the rows, so counted and printed slots agree. tenGSwitches is at
			// least as long as infiniBands in both constructors, so index i stays in range.
			if(infiniband.getPresent()>0&&infiniband.getReserve3()==0
					&& (infiniband.getFlag()&0xfe)==0&&tenGSwitch.is10GSwitch()==false
					&& infiniband.getInitialized()==1)
				count++;
		}	
		if(count > 0){
			sb.append( "Infiniband Module ("+count+"/" +this.getInfiniBands().length+")"+ (char)10);			
			sb.append( "------------------------"+(char)10);
			sb.append(this.getInfiniBands()[0].toFormatedHeader());
			for(int i = 0 ; i <this.getInfiniBands().length ; i++){
				InfiniBandEntity infiniband = this.getInfiniBands()[i];
				TenGSwitchEntity tenGSwitch=this.getTenGSwitches()[i];
				if(infiniband.getPresent()>0&&infiniband.getReserve3()==0
						&& (infiniband.getFlag()&0xfe)==0&&tenGSwitch.is10GSwitch()==false
						&&infiniband.getInitialized()==1)
					sb.append(infiniband.toFormatedString());
			}
		}
		return sb.toString();
	}	
	public String to10gPassThruFormatedString(){
		int count=0;
		StringBuffer sb = new StringBuffer();
		for(int i = 0 ; i < this.getTenGPassThrus().length ; i++){
			TenGPassThruEntity tenGPassThru = this.getTenGPassThrus()[i];
			// Counts present entries of type 1 but prints a row for every entry.
			if(tenGPassThru.getPresent()>0&&tenGPassThru.getType()==1)
				count++;
		}	
		if(count > 0){
			sb.append( "10G Pass Thru Module ("+count+"/" +this.getTenGPassThrus().length+")"+ (char)10);			
			sb.append( "------------------------"+(char)10);
			sb.append(this.getTenGPassThrus()[0].toFormatedHeader());
			for(int i = 0 ; i <this.getTenGPassThrus().length ; i++){			
				sb.append(this.getTenGPassThrus()[i].toFormatedString());
			}
		}		
		return sb.toString();
	}	
	public String toIBQDRFormatedString(){
		int count=0;
		StringBuffer sb = new StringBuffer();
		for(int i = 0 ; i < this.getIBQDRs().length ; i++){
			IBQDREntity ibQdr = this.getIBQDRs()[i];
			// Counting accepts QDR or QDR pass-thru entries. Rows follow the flag bits: bit 0x04
			// gives a full row, otherwise bit 0x02 prints a fixed pass-thru line, otherwise
			// nothing. A flag of 0x06 gives a full row, because 0x04 is tested first.
			if(ibQdr.getPresent()>0&&(ibQdr.isIBQDR()||ibQdr.isIBQDRPassThru()))
				count++;
		}	
		if(count > 0){
			sb.append( "IBQDR Module ("+count+"/" +this.getIBQDRs().length+")"+ (char)10);			
			sb.append( "------------------------"+(char)10);			
			sb.append(this.getIBQDRs()[0].toFormatedHeader());
			for(int i = 0 ; i <this.getIBQDRs().length ; i++){
				IBQDREntity ibQdr = this.getIBQDRs()[i];
				if((ibQdr.getFlag()&0x04)==0x04)
					sb.append(ibQdr.toFormatedString());				
				else if((ibQdr.getFlag()&0x02)==0x02)
					sb.append("IB Pass thru" + (char)10);
			}
		}
			return sb.toString();
	}	
	public String toIBFDRFormatedString(){
		int count=0;
		StringBuffer sb = new StringBuffer();
		// Counts present FDR entries but prints a row for every entry.
		for(int i = 0 ; i < this.getIBFDRs().length ; i++){
			IBFDREntity ibFdr = this.getIBFDRs()[i];
			if(ibFdr.getPresent()>0&&ibFdr.isIBFDR())
				count++;
		}	
		if(count > 0){
			sb.append( "IBFDR Module ("+count+"/" +this.getIBFDRs().length+")"+ (char)10);			
			sb.append( "------------------------"+(char)10);
			sb.append(this.getIBFDRs()[0].toFormatedHeader());
			for(int i = 0 ; i <this.getIBFDRs().length ; i++){
				sb.append(this.getIBFDRs()[i].toFormatedString());
			}
		}
		return sb.toString();
	}	
	public String to10gSwitchString(){
		int count=0;
		StringBuffer sb = new StringBuffer();
		// Both the count and the rows take only present entries that are 10G switches.
		for(int i = 0 ; i < this.getTenGSwitches().length ; i++){
			TenGSwitchEntity tenGSwitch = this.getTenGSwitches()[i];
			if(tenGSwitch.getPresent()>0&&tenGSwitch.is10GSwitch())
				count++;
		}	
		if(count > 0){
			sb.append( "10G Switch ("+count+"/" +this.getTenGSwitches().length+")"+ (char)10);			
			sb.append( "------------------------"+(char)10);
			sb.append(this.getTenGSwitches()[0].toFormatedHeader());
			for(int i = 0 ; i <this.getTenGSwitches().length ; i++){
				TenGSwitchEntity tenGSwitch = this.getTenGSwitches()[i];
				if(tenGSwitch.getPresent()>0&&tenGSwitch.is10GSwitch())
					sb.append(this.getTenGSwitches()[i].toFormatedString());
			}
		}		
		return sb.toString();
	}	
	
	public String toCMMFormatedString(){
		int count=0;
		StringBuffer sb = new StringBuffer();
		for(int i = 0 ; i < this.getCmmModules().length ; i++){
			// Counts present CMMs, takes the header from CMM 1, and prints a row for every CMM.
			if(this.getCmmModules()[i].getPresent()>0)
				count++;
		}	
		if(count > 0){
			sb.append( "CMM Module("+count+"/" +this.getCmmModules().length+")"+ (char)10);			
			sb.append( "----------------"+(char)10);
			sb.append(this.getCmmModules()[0].toFormatedHeader());
			for(int i = 0 ; i <this.getCmmModules().length ; i++){
				sb.append(this.getCmmModules()[i].toFormatedString());
			}
		}
		
		return sb.toString();
	}
	
	public String toFormatedString()
	{
		// Sections come in a fixed order: blades, gigabit switches, power supplies, 10G pass-thru,
		// InfiniBand, IB-QDR, IB-FDR, 10G switches, CMMs. Each non-empty section except the last
		// is followed by one extra newline, and an empty section adds nothing.
		StringBuffer sb = new StringBuffer();		
		String s1= toBladeFormatedString();
		String s2= toGigabitSwitchFormatedString();
		String s3= toPowerSupplyFormatedString();
		String s4= to10gPassThruFormatedString();
		String s5= toInfiniBandFormatedString();		
		String s6= toIBQDRFormatedString();
		String s7= toIBFDRFormatedString();
		String s8= to10gSwitchString();
		String s9= toCMMFormatedString();
		
		sb.append(s1+((s1.length()==0)?"":"\n"));
		sb.append(s2+((s2.length()==0)?"":"\n"));
		sb.append(s3+((s3.length()==0)?"":"\n"));
		sb.append(s4+((s4.length()==0)?"":"\n"));
		sb.append(s5+((s5.length()==0)?"":"\n"));
		sb.append(s6+((s6.length()==0)?"":"\n"));
		sb.append(s7+((s7.length()==0)?"":"\n"));
		sb.append(s8+((s8.length()==0)?"":"\n"));
		sb.append(s9);
		return sb.toString();
	}
	
	public static void main(String[] args) {

		StunnelUtility.testADMIN();
		StunnelUtility.testADMIN();
		// Needs five or six arguments; otherwise it prints usage and exits with status 0.
		if ((args.length != 5) && (args.length != 6)) {
			System.out.println("BladeSystemEntity Build:070710" );
			System.out
					.println("Usage: BladeSystemEntity IP USERNAME PASSWORD MODULE_NAME INDEX [number]");
			System.out.println("  IP:          IP address of CMM");
			System.out.println("  USERNAME:    username");
			System.out.println("  PASSWORD:    password");

			System.out
					.println("  MODULE_NAME: b(Blade),c(CMM),g(Gigabit Switch),");
			System.out
					.println("               i(Infiniband),p(Power Supply),s(MB sensors),l(front LED),");
			System.out
				.println("               a(PCA955 informations), t(PCA955 Can't match statistics)");

			System.out
					.println("  INDEX:       1-based index number of module. Use 0 for all ");
			System.out
					.println("  number:      run number of this command. Use 0 for infinite times (Ctr-C to stop).");
			System.exit(0);
		}
		String ip = args[0];
		String username = args[1];
		String password = args[2];

		int i = 0;
		String moduleName = args[3];
		int index = 0;
		try {
			// A non-numeric INDEX or run count prints an error and exits. INDEX is 1-based with 0
			// for all, and an INDEX past the end of the array throws
			// ArrayIndexOutOfBoundsException when the module is printed.
			index = Integer.parseInt(args[4]);
		} catch (NumberFormatException exp) {
			System.out.println("INDEX parameter error");
			System.exit(0);
		}

		int runTimes = 1;
		if (args.length == 6) {
			try {
				runTimes = Integer.parseInt(args[5]);
			} catch (NumberFormatException exp) {
				System.out.println("[number] parameter error");
				System.exit(0);
			}
		}

		MessageCenter.getInstance().deleteObservers();

		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(username);
		config.setPassword(password);
		config.setPrivilege((byte) 0x04);
		// Uses the GUID constructor, so module counts come from the chassis when it reports a CMM
		// GUID.
		BladeSystemEntity bladeSystemEntity = new BladeSystemEntity(config);
		// runTimes == 0 runs until the process is stopped
		for (i = 0; runTimes == 0 || i < runTimes; i++) {
			// Every run does a full poll first, even in the a and t modes, which then log in again
			// on their own.
			bladeSystemEntity.getData();
			if (moduleName.equalsIgnoreCase("b")) {
				if (index != 0) {
					System.out.print("===== Blade " + (index) + ":");
					System.out
							.println(bladeSystemEntity.blades[index - 1].toString());
				} else {
					for (int j = 0; j < bladeSystemEntity.blades.length; j++) {
						System.out.print("===== Blade " + (j + 1) + ":");
						System.out.println(bladeSystemEntity.blades[j].toString());
					}
				}
			} else if (moduleName.equalsIgnoreCase("c")) {
				if (index != 0) {
					System.out.print("===== CMM " + (index) + ":");
					System.out
							.println(bladeSystemEntity.cmmModules[index - 1].toString());
				} else {
					for (int j = 0; j < bladeSystemEntity.cmmModules.length; j++) {
						System.out.print("===== CMM " + (j + 1) + ":");
						System.out.println(bladeSystemEntity.cmmModules[j]
								.toString());
					}
				}
			} else if (moduleName.equalsIgnoreCase("g")) {
				if (index != 0) {
					System.out.print("===== Gigabit Switch " + (index) + ":");
					System.out.println(bladeSystemEntity.gigabitSwitchs[index - 1]
							.toString());
				} else {
					for (int j = 0; j < bladeSystemEntity.gigabitSwitchs.length; j++) {
						System.out.print("===== Gigabit Switch " + (j + 1) + ":");
						System.out.println(bladeSystemEntity.gigabitSwitchs[j]
								.toString());
					}
				}
			} else if (moduleName.equalsIgnoreCase("i")) {
				if (index != 0) {
					System.out.print("===== InfiniBand " + (index) + ":");
					System.out.println(bladeSystemEntity.infiniBands[index - 1].toString());
					
					// In InfiniBand mode, the same slot's 10G pass-thru and 10G switch entities
					// are printed too, since they parse the same record.
					System.out.print("===== 10G pass thru " + (index) + ":");
					System.out.println(bladeSystemEntity.tenGPassThrus[index - 1].toString());
																	
					System.out.print("===== 10G Switch " + (index) + ":");
					System.out.println(bladeSystemEntity.tenGSwitches[index - 1].toString());
				} else {
					for (int j = 0; j < bladeSystemEntity.infiniBands.length; j++) {
						System.out.print("===== InfiniBand " + (j + 1) + ":");
						System.out.println(bladeSystemEntity.infiniBands[j].toString());
						
						System.out.print("===== 10G pass thru " + (j + 1) + ":");
						System.out.println(bladeSystemEntity.tenGPassThrus[j].toString());
						
						System.out.print("===== 10G Switch " + (j + 1) + ":");
						System.out.println(bladeSystemEntity.tenGSwitches[j].toString());
					}
				}
			} else if (moduleName.equalsIgnoreCase("p")) {
				if (index != 0) {
					System.out.print("===== Power Supply " + (index) + ":");
					System.out.println(bladeSystemEntity.powerSupplies[index - 1]
							.toString());
				} else {
					for (int j = 0; j < bladeSystemEntity.powerSupplies.length; j++) {
						System.out.print("===== Power Supply " + (j + 1) + ":");
						System.out.println(bladeSystemEntity.powerSupplies[j].toString());
					}
				}
			} else if (moduleName.equalsIgnoreCase("s")) {
				if (index != 0) {
					System.out.print("===== Blade " + (index) + " Sensor:");
					// Sensor entries are created by the sensor step of a poll; until that step has
					// run they are null.
					System.out.println(bladeSystemEntity.mbSensors[index - 1]
							.toString());
				} else {
					for (int j = 0; j < bladeSystemEntity.mbSensors.length; j++) {
						System.out.print("===== Blade " + (j + 1) + " Sensor:");
						System.out
								.println(bladeSystemEntity.mbSensors[j].toString());
					}
				}
				
			} else if (moduleName.equalsIgnoreCase("l")) {
				System.out.print("===== Front Panel LED:");
				System.out.println(bladeSystemEntity.frontLED.toString());
			} else if (moduleName.equalsIgnoreCase("a")) {
				
				// getPCA955Infos returns null on login failure and an empty vector when no reply
				// succeeded, and the branches below print for those two cases.
				Vector ret = bladeSystemEntity.getPCA955Infos((byte) index);
				
				if (ret != null) { //login successfully
				
					if (ret.size() != 0) { //At least one PCA955 info is gotten
					
						if (index != 0) { //A special PCA955 is specified
							System.out.print("\n=====Blade " + (index) + " PCA955 Info: ");
							System.out.println(ByteUtility.bytesToHex((byte []) ret.
									get(0)));
						}
						else { //All the available blades
							for (int j = 0; j < ret.size(); j++) {
								System.out.print("\n=====Blade " + (j + 1) + " PCA955 Info: ");
								System.out.println(ByteUtility.bytesToHex((byte []) ret.
										get(j)));
							}
						}
					}
					else
						System.out.println("Get PCA955 Infos failed!");
				}
				else
					System.out.println("Login failed!");
				
			}
			else if(moduleName.equalsIgnoreCase("t")){
				doGetPCA955Statistics(bladeSystemEntity, index);
			}
			
			// Sleeps one second between runs but not after the last one. With runTimes 0 it sleeps
			// after every run.
			if (runTimes == 0 || i != runTimes - 1)
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
		}
	}

    /**
     * Each statistics record is 6 bytes: the first 4 go through fourBytesToLongByLSBFirst and
     * print as a number, and the last 2 print as hex. A nonzero index is a 1-based position in the
     * result vector.
     */
    private static void doGetPCA955Statistics(BladeSystemEntity bladeSystemEntity, int index) {

    	Vector ret = bladeSystemEntity.getPCA955statistics();
    	byte []n = new byte[4];
    	byte []v = new byte[2];
    	
    	if (ret != null) {
    		
    		if (ret.size() != 0) {
    			
    			if (index != 0) {
    				
    				System.arraycopy((byte [])ret.get(index - 1), 0, n, 0, 4);
    				System.arraycopy((byte [])ret.get(index - 1), 4, v, 0, 2);
    				
					System.out.print("\n=====Blade " + (index) + " PCA955CanNotMatch: ");
					System.out.print(ByteUtility.fourBytesToLongByLSBFirst(n));
					System.out.println("\tValue: "+ ByteUtility.bytesToHex(v));
    			}
    			else
    			for (int j = 0; j < ret.size(); j++) {
    				
    				System.arraycopy((byte [])ret.get(j), 0, n, 0, 4);
    				System.arraycopy((byte [])ret.get(j), 4, v, 0, 2);
    				
					System.out.print("\n=====Blade " + (j + 1) + " PCA955CanNotMatch: ");
					System.out.print(ByteUtility.fourBytesToLongByLSBFirst(n));
					System.out.println("\tValue: "+ ByteUtility.bytesToHex(v));
				}
    		}
    		else 
    			System.out.println("Get PCA955 statistics failed!");
    	}
    	else 
    		System.out.println("Login failed!");
	}

	/**
	 * Turns on debug dumps, starts timer polling, keeps the calling thread asleep while the timer
	 * thread polls, then stops the timer.
	 */
	public static void main_poolingTest(String[] args) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.10");

		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte) 0x04);
		BladeSystemEntity bladeSystemEntity = new BladeSystemEntity(config);
		bladeSystemEntity.debug = true;
		bladeSystemEntity.poolingData();
		try {
			Thread.sleep(5 * 60000);// 5 minutes
		} catch (InterruptedException exp) {
		}
		bladeSystemEntity.stopPooling();
	}

	/**
	 * True only for motherboard models 3 and 4.
	 */
	private boolean checkMB(byte model){		
		return model == 3||model==4;
	}	

}
