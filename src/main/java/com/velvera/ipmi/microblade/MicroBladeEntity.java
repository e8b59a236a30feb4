/*
 * Holds the latest snapshot of a blade chassis read over IPMI from the controller at the
 * configured IP: blades, node sensors, node statuses, switches, power supplies, fans and
 * chassis-level records. A constructor sizes and pre-fills the arrays, then setByMiddlePlaneType
 * opens a short session to read FRU data and pick the supported module counts. getData logs in,
 * runs each enabled OEM query, logs out and notifies Observable observers only when both login and
 * logout succeeded; when either fails it calls the DisconnectListeners instead. poolingData
 * repeats getData on a Timer, and the to...FormatedString methods render the current arrays as
 * text tables.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.Debug;
import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIFRUCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.LogUtil;
import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.blade.DisconnectListener;
import com.velvera.ipmi.stunnel.StunnelUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class MicroBladeEntity extends Observable { 
	/**
	 * The result arrays are replaced wholesale by query results in helpGetData, so after a
	 * successful query their length comes from the OEM command and not from the constructor's
	 * sizes.
	 */
	private BladeRemoteInfo[] bladeRemoteInfos;
	private BladeServerInfo[] bladeServerInfos;
	private NodeSensorInfo[] nodeSensorInfos;
	private NodeStatusInfo[] nodeStatusInfos;
	private SwitchInfo[] switchInfos; 
	private PowerSupplyInfo[] powerSupplyInfos;
	/**
	 * Fan entries reuse PowerSupplyInfo, and the renderers label them with
	 * PowerSupplyInfo.getFanIndex.
	 */
	private PowerSupplyInfo[] fanInfos;
	private SystemMiscInfo systemMiscInfo;
	private CMM2CMMInfo cmm2cmmInfo;
	private RedundantCMMInfo redundantCMMInfo; 
	
	/**
	 * Read by every helpLogin; the first constructor also reads its IP directly to fetch the
	 * system GUID.
	 */
	private IPMIInterfaceConfig ipmiInterfaceConfig; 
	/**
	 * Reassigned on each helpLogin; helpLogout closes whatever session is stored here, so it must
	 * follow a helpLogin that set this field.
	 */
	private ISessionController sessionController; 
	/**
	 * Chosen by setByMiddlePlaneType; the initial 1 matches its fallback branch, so it stays 1
	 * when that method cannot log in.
	 */
	public int MiddlePlaneType = 1;
	/**
	 * These defaults remain when setByMiddlePlaneType cannot log in; the summary renderers print
	 * them as the denominators of present/supported counts.
	 */
	public int supportedCMMSize = 0, supportedBladeSize = 28,  supportedPowerSupplySize = 8, supportedGigabitSwitchSize = 4, supportedFanSize = 0;
	
	/**
	 * Null whenever no polling is active; poolingData and stopPooling keep that so.
	 */
	Timer poolingTimer ;
	/**
	 * Both flags are reset to false at the start of every helpGetData, and notifyUI fires only
	 * when both end up true.
	 */
	public boolean isLoginSuccessful = false;
	public boolean isLogoutSuccessful = false;
	/**
	 * Replaced by each helpLogin, so a command supplied through setIPMIMicroBladeOEMCommand
	 * survives only while useExistConnection keeps helpGetData from logging in.
	 */
	IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand ;
	
	/* is query those data*/
	public boolean isQueryBladeRemoteInfo = true ;
	/**
	 * Each flag gates one query block in helpGetData; a disabled block leaves the previous value
	 * of its field in place.
	 */
	public boolean isQueryBladeServerInfo = true;
	public boolean isQueryNodeSensorInfo = true;
	public boolean isQueryNodeStatusInfo = true;
	public boolean isQuerySwitchInfo = true;
	public boolean isQueryPowerSupplyInfo = true;
	public boolean isQuerySystemMiscInfo = true;
	public boolean isQueryCMMInfo = true;
	public boolean isQueryFanInfo = true;
	
	/**
	 * Called in registration order after two failed login attempts or a failed logout.
	 */
	ArrayList<DisconnectListener> disconnectListeners = new ArrayList<DisconnectListener>();
	/**
	 * Multiplied by 1000 when the timer is scheduled, so a new value takes effect only on the next
	 * poolingData call.
	 */
	private int poolingInterval = 4; // unit second.
	/**
	 * When true, helpGetData skips helpLogin and helpLogout, uses ipmiMicroBladeOEMCommand as
	 * already set, and counts both steps as successful.
	 */
	boolean useExistConnection = false;
	
	/**
	 * Sizes the arrays from the system GUID when IPMIMessagingCommand accepts it as a CMM GUID,
	 * otherwise from fixed defaults, then pre-fills every slot so the renderers can read entries
	 * before the first query; fans always get three slots here.
	 */
	public MicroBladeEntity(IPMIInterfaceConfig ipmiInterfaceConfig) { 
		int bladeNumber =0, powerSupplyNumber =0 ,switchNumber=0 ,sensorNumber =0, statusNumber =0 ;
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(ipmiInterfaceConfig.getIp());		  
		if(guid!=null && IPMIMessagingCommand.isCMMGUID(guid)){
			// Bytes 8 to 12 of the GUID give, in order, the blade, sensor, power supply, switch
			// and status counts; Java bytes are signed, so a byte above 127 yields a negative size
			// and the array allocation below throws.
			bladeNumber=guid[8];   
			sensorNumber =guid[9];
			powerSupplyNumber = guid[10];
			switchNumber  =  guid[11];
			statusNumber  =  guid[12];
		}else{
			// default sizes when no CMM GUID is available
			bladeNumber=10;   
			sensorNumber =2; 
			statusNumber  =2;
			switchNumber  =  2;
			powerSupplyNumber = 4;
		}
		this.ipmiInterfaceConfig = ipmiInterfaceConfig;
		// Must come after ipmiInterfaceConfig is assigned, because helpLogin reads that field to
		// open the session.
		setByMiddlePlaneType();
		bladeRemoteInfos = new BladeRemoteInfo[bladeNumber];
		bladeServerInfos = new BladeServerInfo[bladeNumber];
		nodeSensorInfos = new NodeSensorInfo[sensorNumber];
		nodeStatusInfos = new NodeStatusInfo[statusNumber]; 
		switchInfos = new SwitchInfo[switchNumber]; 
		powerSupplyInfos = new PowerSupplyInfo[powerSupplyNumber];
		fanInfos = new PowerSupplyInfo[3];
		// Slots are numbered from 1, so entry i carries index i+1.
		for(int i = 0 ;i <bladeRemoteInfos.length ;i++ ){ 
			bladeRemoteInfos[i] = new BladeRemoteInfo(); 
			bladeRemoteInfos[i].setIndex((i+1));
		} 
		for(int i = 0 ;i <bladeServerInfos.length ;i++ ){ 
			bladeServerInfos[i] = new BladeServerInfo(); 
			bladeServerInfos[i].setIndex((i+1));
		} 
		for(int i = 0 ;i <nodeSensorInfos.length ;i++ ){
			nodeSensorInfos[i] = new NodeSensorInfo(); 
			nodeSensorInfos[i].setIndex((i+1));
		} 
		for(int i = 0 ;i <nodeStatusInfos.length ;i++ ){
			nodeStatusInfos[i] = new NodeStatusInfo(); 
			nodeStatusInfos[i].setIndex((i+1));
		}
		
		for(int i = 0 ;i <switchInfos.length ;i++ ){
			switchInfos[i] = new SwitchInfo(); 
			switchInfos[i].setIndex((i+1));
		}
		
		for(int i = 0 ;i <powerSupplyInfos.length ;i++){ 
			powerSupplyInfos[i] = new PowerSupplyInfo(); 
			powerSupplyInfos[i].setIndex((i+1));
		}
		
		for(int i = 0 ;i <fanInfos.length ;i++){ 
			fanInfos[i] = new PowerSupplyInfo(); 
			fanInfos[i].setIndex((i+1));
		}
		systemMiscInfo = new SystemMiscInfo();
		cmm2cmmInfo  = new CMM2CMMInfo();
		redundantCMMInfo = new RedundantCMMInfo(); 
	}
	/**
	 * Same layout as the GUID-based constructor, but every size is given by the caller, and
	 * cmmNumber sizes the fan array.
	 */
	public MicroBladeEntity(IPMIInterfaceConfig ipmiInterfaceConfig , int bladeNumber, int sensorNumber , int statusNumber ,int switchNumber ,int powerSupplyNumber, int cmmNumber) { 
		this.ipmiInterfaceConfig = ipmiInterfaceConfig;
		setByMiddlePlaneType();
		bladeRemoteInfos = new BladeRemoteInfo[bladeNumber];
		bladeServerInfos = new BladeServerInfo[bladeNumber];
		nodeSensorInfos = new NodeSensorInfo[sensorNumber];
		nodeStatusInfos = new NodeStatusInfo[statusNumber]; 
		switchInfos = new SwitchInfo[switchNumber]; 
		powerSupplyInfos = new PowerSupplyInfo[powerSupplyNumber];
		fanInfos = new PowerSupplyInfo[cmmNumber];
		for(int i = 0 ;i <bladeRemoteInfos.length ;i++ ){ 
			bladeRemoteInfos[i] = new BladeRemoteInfo(); 
			bladeRemoteInfos[i].setIndex((i+1));
		} 
		for(int i = 0 ;i <bladeServerInfos.length ;i++ ){ 
			bladeServerInfos[i] = new BladeServerInfo(); 
			bladeServerInfos[i].setIndex((i+1));
		} 
		for(int i = 0 ;i <nodeSensorInfos.length ;i++ ){
			nodeSensorInfos[i] = new NodeSensorInfo(); 
			nodeSensorInfos[i].setIndex((i+1));
		} 
		for(int i = 0 ;i <nodeStatusInfos.length ;i++ ){
			nodeStatusInfos[i] = new NodeStatusInfo(); 
			nodeStatusInfos[i].setIndex((i+1));
		}
		
		for(int i = 0 ;i <switchInfos.length ;i++ ){
			switchInfos[i] = new SwitchInfo(); 
			switchInfos[i].setIndex((i+1));
		}
		
		for(int i = 0 ;i <powerSupplyInfos.length ;i++){ 
			powerSupplyInfos[i] = new PowerSupplyInfo(); 
			powerSupplyInfos[i].setIndex((i+1));
		}
		
		for(int i = 0 ;i <fanInfos.length ;i++){ 
			fanInfos[i] = new PowerSupplyInfo(); 
			fanInfos[i].setIndex((i+1));
		}
		
		systemMiscInfo = new SystemMiscInfo();
		cmm2cmmInfo  = new CMM2CMMInfo();
		redundantCMMInfo = new RedundantCMMInfo(); 
	}
	/**
	 * Reads FRU device 0x02 over a short session and sets the supported sizes and MiddlePlaneType
	 * from the first substring found in the product part/model number; when login fails it returns
	 * at once without logging out and leaves the field values unchanged. A null FRU result gives
	 * an empty string and so the final branch. The checks run in this order, so a model string
	 * containing both "E614" and "820" takes the "E614" branch. Only the "820" branch sets
	 * supportedFanSize, which is what makes toFanInfoFormatedString print anything.
	 */
	public void setByMiddlePlaneType(){
		if(helpLogin()==false){
			return ;
		}
		
		// Uses the network interface that helpLogin just attached to ipmiMicroBladeOEMCommand.
		IPMIFRUCommand ipmiFRUCommand = new IPMIFRUCommand(this.ipmiMicroBladeOEMCommand.getIPMIInterface());
		FRUInfo fruInfo  =  ipmiFRUCommand.getFRUNData((byte)0x02);
		String modelNumber = (fruInfo!=null)?(new String(fruInfo.fru.product.productPartModelNumber)):(""); 
		if(modelNumber.contains("314")){
			supportedCMMSize = 1;
			supportedBladeSize = 14;
			supportedPowerSupplySize = 4;
			supportedGigabitSwitchSize = 2;
			MiddlePlaneType = 2;
		}else if(modelNumber.contains("E628")){
			supportedCMMSize = 2;
			supportedBladeSize = 28;
			supportedPowerSupplySize = 8;
			supportedGigabitSwitchSize = 2;
			MiddlePlaneType = 5;
		}else if(modelNumber.contains("E614")){
			supportedCMMSize = 2;
			supportedBladeSize = 28;
			supportedPowerSupplySize = 8;
			supportedGigabitSwitchSize = 4;
			MiddlePlaneType = 3;
		}else if(modelNumber.contains("820")){
			supportedCMMSize = 1;
			supportedBladeSize = 20 ;
			supportedPowerSupplySize = 8;
			supportedGigabitSwitchSize = 3;
			supportedFanSize = 3;
			MiddlePlaneType = 4;
		}else if(modelNumber.contains("J610")){
			supportedCMMSize = 2;
			supportedBladeSize = 28;
			supportedPowerSupplySize = 8;
			supportedGigabitSwitchSize = 4;
			MiddlePlaneType = 6;
		}else { 			
			supportedCMMSize = 1;
			supportedBladeSize = 28;
			supportedPowerSupplySize = 8;
			supportedGigabitSwitchSize = 4;
			MiddlePlaneType = 1;
		}
		// Closes the session opened at the top of this method.
		helpLogout();
	}
	
	
	@Override
	public void addObserver(Observer o) {
		if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[BladeSystemEntity] [AddObserver] "+o.getClass().getName());
		super.addObserver(o);
	}
	
	/**
	 * Runs getData at once and then repeatedly on the Timer's own background thread; exceptions
	 * are caught inside the task because an exception escaping a TimerTask would end the Timer
	 * thread and stop all later runs.
	 */
	public void poolingData(){ 
		TimerTask task = new TimerTask() {			 
			public void run() {
				try {
					getData();					 
				} catch (Exception e) {
					System.out.println("An exception occured in poolingData "+e.toString());
					e.printStackTrace();
				} 
			}
		}; 	
		// Each call cancels any earlier Timer before starting a new Timer thread, so only one
		// polls at a time and stopPooling cancels it.
		stopPooling();
		poolingTimer = new Timer();
		// This is fixed-delay scheduling, so a getData that runs long pushes back the following
		// run instead of causing runs to overlap.
		poolingTimer.schedule(task, 0, poolingInterval*1000); 
	}
	
	/**
	 * Timer.cancel stops future runs but lets a getData already in progress finish.
	 */
	public void stopPooling(){ 
		if(poolingTimer!=null){
			poolingTimer.cancel();
			poolingTimer = null;
		}
	}
	
	public void addDisconnectListener(DisconnectListener disconnectListener){
		disconnectListeners.add(disconnectListener);
	}
	public void removeDisconnectListener(DisconnectListener disconnectListener){
		disconnectListeners.remove(disconnectListener);
	}
	public void removeallDisconnectListener(){
		disconnectListeners.clear();
	}
	/**
	 * Listeners run on the caller's thread, which is the Timer thread while polling is active.
	 */
	public void notifyDisconnectListener(){
		for(DisconnectListener listener:disconnectListeners){
			listener.disconnect(this);
		}
	}
	/**
	 * Opens a session for ipmiInterfaceConfig and attaches its network interface to a freshly
	 * created OEM command; returns true only when startup returns an interface. The command is
	 * replaced before any check, so even a failed attempt leaves ipmiMicroBladeOEMCommand with no
	 * interface attached.
	 */
	private boolean helpLogin(){
		sessionController = IPMIVersion.getSessionController(ipmiInterfaceConfig) ;
		ipmiMicroBladeOEMCommand  = new IPMIMicroBladeOEMCommand(null);
		if(sessionController == null ){ 
			return false;
		}
		IPMINetworkInterface ipmiInterface = sessionController.startup(ipmiInterfaceConfig);
		if(ipmiInterface==null){  
			// A controller that failed to start still has its session closed before reporting
			// failure.
			if(sessionController!=null) sessionController.closeSession();
			return false;
		}
		ipmiMicroBladeOEMCommand.setIPMIInterface(ipmiInterface);
		return true;
	}
	
	/**
	 * Returns closeSession's result, which helpGetData uses as the logout outcome; it needs
	 * sessionController set by an earlier helpLogin.
	 */
	private boolean helpLogout(){
		return sessionController.closeSession();
	}
	
	/**
	 * Synchronized so that a timer run and a direct call never query or notify at the same time;
	 * observers are notified only from here, after helpGetData has finished.
	 */
	public synchronized void getData() throws IPMIException{ 
		helpGetData();
		notifyUI(); 
	}
	int count = 0;
	SimpleDateFormat f = new SimpleDateFormat("MM/dd HH:mm:ss");	
	/**
	 * Runs one full query cycle. Each query has its own try block, so a failing query prints its
	 * exception, keeps that field's previous value and lets the remaining queries run. The counts
	 * passed to the OEM calls are fixed literals, independent of the supported sizes chosen by
	 * setByMiddlePlaneType.
	 */
	private void helpGetData(){ 
		if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[MicriBladeEntity] 0.Start query");
		countOfGetData++;		
		isLoginSuccessful = false;
		isLogoutSuccessful = false;
		
		if(useExistConnection == false){ 
			int retry = 0;
			boolean blogin = false; 
			// Allows at most two attempts: if the first fails retry is 1, and after the second
			// retry is 2, which ends the loop.
			while(retry !=2){ 
				retry++;
				blogin = helpLogin();
				if(blogin==true) break;
			} 
			// Returning here leaves isLogoutSuccessful false as well, so the following notifyUI
			// skips the observers.
			if(blogin == false) {  
				isLoginSuccessful = false;
				notifyDisconnectListener();
				return ;
			} 
			isLoginSuccessful = true; 
		}else{
			isLoginSuccessful = true;  
		} 
		if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[MicroBladeEntity] 0.Login"); 
		
		if(isQueryBladeRemoteInfo){
			try {		
				// On success the whole array is replaced by the one the command returns.
				bladeRemoteInfos = ipmiMicroBladeOEMCommand.getAllBladeRemoteInfo(28);
				if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[MicroBladeEntity] 1.get Blade Remote Info ok");
			} catch (IPMIException e) {
				e.printStackTrace();
			}  
		}
		if(isQueryNodeSensorInfo){
			try {
				nodeSensorInfos = ipmiMicroBladeOEMCommand.getAllNodeSensor(28);
				if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[MicroBladeEntity] 2.Node Sensor ok");
			} catch (IPMIException e) { 
				e.printStackTrace();
			} 
		}  if(isQueryNodeStatusInfo){
			try {
				nodeStatusInfos = ipmiMicroBladeOEMCommand.getAllNodeStatus(28);
				if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[MicroBladeEntity] 3.Node Status ok");
			} catch (IPMIException e) { 
				e.printStackTrace();
			}
		}
		if(isQuerySwitchInfo){
			try {
				switchInfos = ipmiMicroBladeOEMCommand.getAllSwitch(4);
				if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[MicroBladeEntity] 4.Get Switch ok");
			} catch (IPMIException e) {
				e.printStackTrace();
			}
		}	
		if(isQueryPowerSupplyInfo){
			try {
				powerSupplyInfos =ipmiMicroBladeOEMCommand.getAllPowerSupply(8);
				if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[MicroBladeEntity] 5.Get Power Supply ok");
			} catch (IPMIException e) {
				e.printStackTrace();
			}
		}
		
		if(isQuerySystemMiscInfo){
			try {
				systemMiscInfo =ipmiMicroBladeOEMCommand.getSystemMisc();
				if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[MicroBladeEntity] 6.Get System Misc ok");
			} catch (IPMIException e) {
				e.printStackTrace();
			}
		} 
		
		if(isQueryCMMInfo){
			try {
				// Both CMM records share one try block, so if the first call throws the second is
				// skipped and redundantCMMInfo keeps its old value.
				cmm2cmmInfo = ipmiMicroBladeOEMCommand.getCMM2CMMInfo();
				redundantCMMInfo = ipmiMicroBladeOEMCommand.getRedundantCMMInfo();
				if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[MicroBladeEntity] 7.Get CMMInfo ok");
			} catch (IPMIException e) {
				e.printStackTrace();
			}
		} 
		
		if(isQueryFanInfo){
			try {
				fanInfos =ipmiMicroBladeOEMCommand.getAllFan(3);
				if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[MicroBladeEntity] 8.Get FanInfo ok");
			} catch (IPMIException e) {
				e.printStackTrace();
			}
		}
		
			
		// A borrowed connection is never closed here; its owner stays responsible for logging out.
		if(useExistConnection){ 
			isLogoutSuccessful = true;
		}else{
			isLogoutSuccessful = helpLogout();
		}  
		// A failed logout is reported to the DisconnectListeners and also suppresses notifyUI,
		// even though the data fields were already updated above.
		if(isLogoutSuccessful==false){
			notifyDisconnectListener();
			return;
		} 
		if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[MicroBladeEntity] 9.logout ok");
		
		// The debug field is switched on only by main_poolingTest.
		if(debug) debugMessage();
		String output = "Login:"+(isLoginSuccessful?"OK":"X") ;
		output+= ", Logout:"+(isLoginSuccessful?"O":"X");
		if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[MicroBladeEntity] 10."+"done");
		 
	}
	
	int countOfGetData = 0;
	/**
	 * Fires only after a full successful cycle. setChanged is required because
	 * Observable.notifyObservers does nothing unless the changed flag is set. Observers run
	 * synchronously on this thread, so the logged time, taken in milliseconds and divided by 1000,
	 * is the total time spent inside them.
	 */
	private void notifyUI(){  
		if(isLoginSuccessful==false || isLogoutSuccessful==false){
			return;
		} 
		if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[BladeSystemEntity] 13.Start Notify");
		Calendar calendar = Calendar.getInstance(); 
		setChanged();
		notifyObservers(); 
		Calendar calendar2 = Calendar.getInstance();
		double time_spend =  (double)(calendar2.getTimeInMillis()  - calendar.getTimeInMillis()) ;
		if(Debug.bladeSystemGetDataDebug) LogUtil.printLog("[BladeSystemEntity] 14.End Notify "+" Notify("+countObservers()+") = "+time_spend/1000+"secs");
	}
	boolean debug = false ;
	/**
	 * Prints every blade, node sensor, node status, switch and power supply entry through its
	 * toString, numbered from 1, and advances queryCount once per call.
	 */
	private void debugMessage(){ 
 		 
		System.out.println("query count ="+(queryCount++));

		for(int i=0;i<bladeRemoteInfos.length;i++){
			System.out.print("================Start MicroBlade ("+(i+1)+")================");
			System.out.println(bladeRemoteInfos[i].toString());
			System.out.println("================End MicroBlade ("+(i+1)+")================");
		}
		
		for(int i=0;i<nodeSensorInfos.length;i++){
			System.out.println("================Start MicroBlade Sensor ("+(i+1)+")================");
			System.out.println(nodeSensorInfos[i].toString());
			System.out.println("================End MicroBlade Sensor ("+(i+1)+")================");
		}
		
		for(int i=0;i<nodeStatusInfos.length;i++){
			System.out.println("================Start MicroBlade Status ("+(i+1)+")================");
			System.out.println(nodeStatusInfos[i].toString());
			System.out.println("================End MicroBlade Status ("+(i+1)+")================");
		}
		for(int i=0;i<switchInfos.length;i++){
			System.out.println("================Start gigabit switch ("+(i+1)+")================");
			System.out.println(switchInfos[i].toString());
			System.out.println("================End gigabit switch ("+(i+1)+")================");
		} 

		for(int i=0;i<powerSupplyInfos.length;i++){
			System.out.println("================Start Power Supply ("+(i+1)+")================");
			System.out.println(powerSupplyInfos[i].toString());
			System.out.println("================End Power Supply ("+(i+1)+")================");
		}
	}
	
	int queryCount = 0;  
	/**
	 *  Set enable query those datas or not.
	 * @param enable
	 */
	public void setEnableAllQuery(boolean enable){
		isQueryBladeRemoteInfo = enable;
		isQueryBladeServerInfo = enable;
		isQueryNodeSensorInfo = enable;
		isQueryNodeStatusInfo = enable;
		isQuerySwitchInfo = enable;
		isQueryPowerSupplyInfo = enable;
		isQuerySystemMiscInfo = enable;
		isQueryCMMInfo = enable;
		isQueryFanInfo = enable; 
	}
	/**
	 * Truncates toward zero to two decimals: 3.14159 gives 314.159, cast to 314, then 3.14; -1.239
	 * gives -123.9, cast to -123, then -1.23.
	 */
	public String doubleToString(double d){
		String result = "";
		result = ""+(int)(d*100)/100.0;
		return result;
	}
	/**
	 * Formats the current local time as month/day/year, 24-hour time and the abbreviated weekday
	 * name; a new SimpleDateFormat is built per call.
	 */
	public String getDataTimeString() {  
		Calendar calendar = Calendar.getInstance();
		Date time = calendar.getTime(); 
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss EEE");
		return format.format(time); 
	}  
	/**
	 * Each getter returns the field itself, so callers share the array object held here until the
	 * next successful query replaces the reference.
	 */
	public BladeRemoteInfo[] getBladeRemoteInfos() {
		return bladeRemoteInfos;
	}
	public BladeServerInfo[] getBladeServerInfos() {
		return bladeServerInfos;
	}
	public NodeSensorInfo[] getNodeSensorInfos() {
		return nodeSensorInfos; 
	}
	public NodeStatusInfo[] getNodeStatusInfos() {
		return nodeStatusInfos;
	}
	
	public SwitchInfo[] getSwitchInfos() {
		return switchInfos;
	}
	
	public PowerSupplyInfo[] getPowerSupplyInfos() {
		return powerSupplyInfos;
	}
	
	public PowerSupplyInfo[] getFanInfos() {
		return fanInfos;
	} 
	public SystemMiscInfo getSystemMiscInfo(){
		return systemMiscInfo;
	}
	
	public CMM2CMMInfo getCMM2CMMInfo(){
		return cmm2cmmInfo;
	}
	
	public RedundantCMMInfo getRedundantCMMInfo(){
		return redundantCMMInfo;
	}
	public int getPoolingInterval() {
		return poolingInterval;
	}
	public boolean isIsLoginSuccessful() {
		return isLoginSuccessful;
	}
	public boolean isIsLogoutSuccessful() {
		return isLogoutSuccessful;
	}
	public boolean isUseExistConnection() {
		return useExistConnection;
	}
	public void setPoolingInterval(int poolingInterval) {
		this.poolingInterval = poolingInterval;
	}
	/**
	 * Controls isQueryBladeRemoteInfo, the flag that gates the blade remote info query.
	 */
	public void setIsQueryBladeEntity(boolean isQueryBladeEntity) {
		this.isQueryBladeRemoteInfo = isQueryBladeEntity;
	}
	public void setIsQueryBladeServerInfo(boolean isQueryBladeServerInfo) {
		this.isQueryBladeServerInfo = isQueryBladeServerInfo;
	}
	public void setIsQuerySystemMiscInfo(boolean isQuerySystemMiscInfo) {
		this.isQuerySystemMiscInfo = isQuerySystemMiscInfo;
	}
	public void setIsQueryCMMInfo(boolean isQueryCMMInfo) {
		this.isQueryCMMInfo = isQueryCMMInfo;
	}
	public void setIsQueryNodeSensorInfo(boolean isQueryNodeSensorInfo) {
		this.isQueryNodeSensorInfo = isQueryNodeSensorInfo;
	}
	public void setIsQueryNodeStatusInfo(boolean isQueryNodeStatusInfo) {
		this.isQueryNodeStatusInfo = isQueryNodeStatusInfo;
	}
	public void setIsQueryPowerSupplyInfo(boolean isQueryPowerSupplyInfo) {
		this.isQueryPowerSupplyInfo = isQueryPowerSupplyInfo;
	}
	public void setIsQuerySwitchInfo(boolean isQuerySwitchInfo) {
		this.isQuerySwitchInfo = isQuerySwitchInfo;
	}
	public void setIsQueryFanInfo(boolean isQueryFanInfo) {
		this.isQueryFanInfo = isQueryFanInfo;
	}
	/**
	 * When enabling this, also supply a connected command through setIPMIMicroBladeOEMCommand,
	 * because helpGetData will then query without logging in.
	 */
	public void setUseExistConnection(boolean useExistConnection) {
		this.useExistConnection = useExistConnection;
	}
	public void setIPMIMicroBladeOEMCommand(
			IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand) {
		this.ipmiMicroBladeOEMCommand = ipmiMicroBladeOEMCommand;
	} 
	
	/**
	 * Maps a 0-based slot to its label: 0 to 13 become A1 to A14, 14 to 27 become B1 to B14, and
	 * any other value returns null. For example, i = 15 gives "B2".
	 */
	public String getBladeIndex(int i){
		String bladeString = null;
		switch(i){
		case 0 : bladeString = "A1";
			break;
		case 1 : bladeString = "A2";
			break;
		case 2 : bladeString = "A3";
			break;
		case 3 : bladeString = "A4";
			break;
		case 4 : bladeString = "A5";
			break;
		case 5 : bladeString = "A6";
			break;
		case 6 : bladeString = "A7";
			break;
		case 7 : bladeString = "A8";
			break;
		case 8 : bladeString = "A9";
			break;
		case 9 : bladeString = "A10";
			break;
		case 10 : bladeString = "A11";
			break;
		case 11 : bladeString = "A12";
			break;
		case 12 : bladeString = "A13";
			break;
		case 13 : bladeString = "A14";
			break;
		case 14 : bladeString = "B1";
			break;
		case 15 : bladeString = "B2";
			break;
		case 16 : bladeString = "B3";
			break;
		case 17 : bladeString = "B4";
			break;
		case 18 : bladeString = "B5";
			break;	
		case 19 : bladeString = "B6";
			break;
		case 20 : bladeString = "B7";
			break;
		case 21 : bladeString = "B8";
			break;
		case 22 : bladeString = "B9";
			break;
		case 23 : bladeString = "B10";
			break;
		case 24 : bladeString = "B11";
			break;
		case 25 : bladeString = "B12";
			break;
		case 26 : bladeString = "B13";
			break;
		case 27 : bladeString = "B14";
			break;
		}
		return bladeString;
	} 
	
	 
	/**
	 * Builds the blade summary and then appends the switch, power supply and fan sections. Node
	 * sensors are laid out four per blade slot, so sensorIndex advances by four for every blade,
	 * present or not; this walk needs nodeSensorInfos to hold at least four entries per blade
	 * slot. A present blade is marked Error when any of its nodes has a nonzero sensor error().
	 */
	public String toSummaryFormatedString(){
		StringBuffer sb =new StringBuffer();
		StringBuffer sb_blades =new StringBuffer();
		sb_blades.append(
				new StringBuffer() 
				.append(String.format(" %-5s | %-1s\n", "Blade","Status"))
				.append(String.format(" %-5s | %-8s\n", "-----","------"))
				);
		
		StringBuffer sbb_nodes = new StringBuffer();
		sbb_nodes.append(String.format("    %-4s | %-15s | %-8s\n", "Node","BMC IP","Status"));
		sbb_nodes.append(String.format("    %-4s | %-15s | %-8s\n", "----",  "------","------"));
		 
		int count = 0;
		// each blade occupies four slots in nodeSensorInfos
		int sensorIndex = 0;
		boolean hasError = false ;
		NodeSensorInfo tempNodeSensorInfo;
		for(int i =0;i<bladeRemoteInfos.length;i++){
			BladeRemoteInfo info = bladeRemoteInfos[i];
			if(info.isPresent()){
				// Reset for each blade so that one faulty blade does not mark the following blades
				// as Error.
				hasError = false;
				StringBuffer sb_nodes = new StringBuffer();
				count++; 
				// Each present blade gets its own copy of the node table header ahead of its node
				// rows.
				sb_nodes.append(sbb_nodes);
				for(int j = 0 ;j <info.nodeCount;j++){
					
					NodeRemoteInfo remoteInfo = info.getNodeRemoteInfo(j);
					tempNodeSensorInfo =nodeSensorInfos[sensorIndex];	
					if(tempNodeSensorInfo.error() ==0){
						sb_nodes.append(String.format("    %-4s | %-15s | %-8s\n", (j+1),remoteInfo.getBMCPIP(),"Normal"));
					}else{
						hasError = true;
						sb_nodes.append(String.format("    %-4s | %-15s | %-8s\n", (j+1),remoteInfo.getBMCPIP(),"Error"));
					}
					sensorIndex++;
				}
				String blade_status = (hasError ==true )?("Error"):("Normal");
				sb_blades.append(String.format(" %-5s | %-8s\n", getBladeIndex(i),blade_status)); 
				sb_blades.append(sb_nodes);
				// Skips the unused sensor slots of this blade: with nodeCount 3 it runs once and
				// with 1 it runs three times, so that the next blade starts on a multiple of four.
				// For example, blade 0 with two nodes reads sensors 0 and 1 and the next blade
				// starts at 4.
				for(int k = 4;k-info.nodeCount>0;k--){
					sensorIndex++;
				}
			}else{
				sensorIndex += 4;
			}
		}
		
		sb_blades.append("\n");
		sb_blades.append(toSwitchInfoFormatedString());
		sb_blades.append("\n");
		sb_blades.append(toPowerSupplyInfoFormatedString());
		sb_blades.append("\n");
		sb_blades.append(toFanInfoFormatedString());
		
		// The denominator is supportedBladeSize from setByMiddlePlaneType and not the length of
		// the array.
		sb.append("Blade Module ("+count+"/"+this.supportedBladeSize+")\n");
		sb.append("------------------------\n");
		sb.append(sb_blades);
		
		return sb.toString();
	}
	
	/**
	 * Returns an empty string when no blade is present; otherwise it takes the table header from
	 * entry 0 and prints every entry, absent ones included.
	 */
	public String toBladeFormatedString(){
		
		StringBuffer sb = new StringBuffer();
		int count = 0 ;
		for(int i =0;i<bladeRemoteInfos.length;i++){
			if(bladeRemoteInfos[i].isPresent())
				count++;
		}
		
		if(count>0){
			
			sb.append("Blade Module ("+count+"/"+this.bladeRemoteInfos.length+")\n");
			sb.append("--------------------\n");
			sb.append(bladeRemoteInfos[0].toFormatedHeader());
			for(int i =0;i<bladeRemoteInfos.length;i++){
				sb.append(bladeRemoteInfos[i].toFormatedString());
			}
		}
		return sb.toString();
	}
	/**
	 * Has no presence filter and takes its header from entry 0, so it needs at least one node
	 * sensor entry.
	 */
	public String toNodeSensorFormatedString(){

		StringBuffer sb = new StringBuffer();
		
		sb.append("Node Sensor ("+nodeSensorInfos.length+")\n");
		sb.append("------------------------\n");
		sb.append(nodeSensorInfos[0].toFormatedHeader());
		for(int i =0;i<nodeSensorInfos.length;i++){
			sb.append(nodeSensorInfos[i].toFormatedString());
		}
		return sb.toString();
	}
	
	/**
	 * Returns an empty string when no node status entry is present; otherwise it prints all
	 * entries under the header taken from entry 0.
	 */
	public String toNodeStatusInfoFormatedString(){

		StringBuffer sb = new StringBuffer();
		int count = 0 ;
		for(int i =0;i<nodeStatusInfos.length;i++){
			if(nodeStatusInfos[i].isPresent())
				count++;
		}
		
		if(count>0){
			
			sb.append("Node Status("+count+"/"+this.nodeStatusInfos.length+")\n");
			sb.append("----------------\n");
			sb.append(nodeStatusInfos[0].toFormatedHeader());
			for(int i =0;i<nodeStatusInfos.length;i++){
				sb.append(nodeStatusInfos[i].toFormatedString());
			}
		}
		return sb.toString();
	}	
	
	/**
	 * Lists only present switches: powered off shows Off, powered on with bit 4 clear shows
	 * Initializing, and powered on with bit 4 set shows On. The count is shown over
	 * supportedGigabitSwitchSize.
	 */
	public String toSwitchInfoFormatedString(){
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		
		sb2.append(
				new StringBuffer() 
				.append(String.format(" %-6s | %-8s\n", "Switch","Status"))
				.append(String.format(" %-6s | %-8s\n", "------","------"))
				);
		
		int count = 0 ;
		for(int i =0;i<switchInfos.length;i++){
			if(switchInfos[i].isPresent()){
				count++;
				String status = null ;
				if(switchInfos[i].getPowerStatus()==true){
					if(switchInfos[i].getBit4_SysOK() ==false){
						status = "Initializing";
					}else{
						status = "On";
					}
				}else{
					status = "Off";
				}					
				sb2.append(String.format(" %-6s | %-8s\n", SwitchInfo.getIndex(i),status));
			}
		}

		sb.append("Switch Module ("+count+"/"+supportedGigabitSwitchSize+")\n");
		sb.append("------------------------\n");		
		sb.append(sb2); 
		return sb.toString();
	}
	/**
	 * Rows are added only for present supplies, so the status column always reads Normal; the
	 * count is shown over supportedPowerSupplySize.
	 */
	public String toPowerSupplyInfoFormatedString(){
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		
		sb2.append(	
					new StringBuffer() 
					.append(String.format(" %-12s | %-8s\n", "Power Supply","Status"))
					.append(String.format(" %-12s | %-8s\n", "------------","------"))
				);
		
		int count = 0 ;
		for(int i =0;i<powerSupplyInfos.length;i++){
			if(powerSupplyInfos[i].isPresent()){
				count++;
				sb2.append(String.format(" %-12s | %-8s\n", PowerSupplyInfo.getIndex(i),(powerSupplyInfos[i].isPresent()?"Normal":"N/A")));
			}
		}
		
		sb.append("Power Supply Module ("+count+"/"+supportedPowerSupplySize+")\n");
		sb.append("------------------------\n");		
		sb.append(sb2); 
		return sb.toString();
	}
	public String toFanInfoFormatedString(){
		// Returns nothing unless setByMiddlePlaneType chose the "820" branch, the only one that
		// sets a nonzero fan size.
		if(supportedFanSize ==0){
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		
		sb2.append(	
					new StringBuffer() 
					.append(String.format(" %-12s | %-8s\n", "Fan","Status"))
					.append(String.format(" %-12s | %-8s\n", "------------","------"))
				);
		
		int count = 0 ;
		for(int i =0;i<fanInfos.length;i++){
			if(fanInfos[i].isPresent()){
				count++;
				sb2.append(String.format(" %-12s | %-8s\n", PowerSupplyInfo.getFanIndex(i),(fanInfos[i].isPresent()?"Normal":"N/A")));
			}
		}
		
		sb.append("Fan Module ("+count+"/"+supportedFanSize+")\n");
		sb.append("------------------------\n");		
		sb.append(sb2); 
		return sb.toString();
	}
	
	
	/**
	 * Needs systemMiscInfo to be non-null, which holds from construction as long as no query has
	 * returned null.
	 */
	public String toSystemMiscInfoFormatedString(){
		StringBuffer sb = new StringBuffer();
		sb.append("System Misc\n");
		sb.append("------------------------\n");
		sb.append(systemMiscInfo.toFormatedHeader());
		sb.append(systemMiscInfo.toFormatedString());
		return sb.toString();
	}
	/**
	 * Joins the blade, node sensor, node status, switch, power supply and system misc sections,
	 * adding a newline only after non-empty ones so that skipped sections leave no blank lines;
	 * fans are not included.
	 */
	public String toFormatedString(){
		StringBuffer sb = new StringBuffer();
		String temp1 = toBladeFormatedString() ;
		String temp2 = toNodeSensorFormatedString();
		String temp3 = toNodeStatusInfoFormatedString();
		String temp4 = toSwitchInfoFormatedString();
		String temp5 = toPowerSupplyInfoFormatedString();
		String temp6 = toSystemMiscInfoFormatedString();
		sb.append(temp1+((temp1.length()==0)?(""):("\n")));
		sb.append(temp2+((temp2.length()==0)?(""):("\n")));
		sb.append(temp3+((temp3.length()==0)?(""):("\n")));
		sb.append(temp4+((temp4.length()==0)?(""):("\n")));
		sb.append(temp5+((temp5.length()==0)?(""):("\n")));
		sb.append(temp6);
		return sb.toString();
	}
	
	
	/**
	 * Polls a fixed test chassis with debug printing for five minutes, then stops the timer.
	 */
	public static void main_poolingTest(String[] args) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.240");
		config.setUserName("xxx");
		config.setPassword("xxx");
		config.setPrivilege((byte)0x04);  
		
		MicroBladeEntity bladeEntity = new MicroBladeEntity(config);
		bladeEntity.debug = true;
		bladeEntity.poolingData();
		try {
			// sleep 5 m .
			Thread.sleep(1000*60*5);
		} catch (InterruptedException e) {
		} 

		// stop pooling now.
		bladeEntity.stopPooling();
	}
	
	
	/**
	 * Command-line tool that queries the chassis one or more times and prints one module type:
	 * INDEX 0 prints every entry, otherwise it prints entry INDEX-1. It expects five or six
	 * arguments and prints usage otherwise.
	 */
	public static void main(String[] args) throws IPMIException {
		StunnelUtility.testADMIN();
		StunnelUtility.testADMIN();
		String ip, user , password, module_name ;
		int index ; 
		int number = 1 ; // default run in times.
		if(args.length != 5 && args.length != 6 ) {
			System.out.println("MicroBladeEntity Build:140207");
			System.out.println("Usage: MicroBladeEntity IP USERNAME PASSWORD MODULE_NAME INDEX [number]");
			System.out.println("  IP:          IP address of CMM");
			System.out.println("  USERNAME:    username");
			System.out.println("  PASSWORD:    password");
			System.out.println("  MODULE_NAME: b(Blade),s(Node Sensor),ss(Node Status),g(Switch),");
			System.out.println("               p(Power Supply),m(System Misc)");
			System.out.println("  INDEX:       1-based index number of module. Use 0 for all ");
			System.out.println("  number:      run number of this command. Use 0 for infinite times (Ctr-C to stop).");
			System.exit(0);
		} 
		ip = args[0];
		user = args[1];
		password = args[2];
		module_name =args[3];
		try { 
			index = Integer.parseInt(args[4]);
		} catch (NumberFormatException e) {
			System.out.println("INDEX parameter error");
			System.exit(0);
			index=0;
		}  
		
		if(args.length ==6){
			try { 
				number = Integer.parseInt(args[5]);
			} catch (NumberFormatException e) {
				System.out.println("[number] parameter error");
				System.exit(0);
				number = 1;
			}    
		} 

		// Clears every observer of the shared MessageCenter before any query runs.
		MessageCenter.getInstance().deleteObservers();
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(user);
		config.setPassword(password);
		config.setPrivilege((byte)0x04);  
		 
		MicroBladeEntity microBladeEntity = new MicroBladeEntity(config);
		
		// With number 3, count is 3 and increase is 1, so the loop runs for times 0, 1 and 2 and
		// sleeps only after the first two. With number 0, count is Integer.MAX_VALUE and increase
		// is 0, so times stays 0, the loop runs until the process is stopped, and it sleeps after
		// every run.
		int count = (number==0 ?Integer.MAX_VALUE:number);
		int increase =(number==0?0:1); 
		int times = 0;
		while(times<count){
			 
			// getData's checked IPMIException is not caught here and propagates out of main.
			microBladeEntity.getData();
			
			if(module_name.equalsIgnoreCase("b")){
				if(index!=0){
					System.out.print("===== Blade "+(index)+":");
					System.out.println(microBladeEntity.bladeRemoteInfos[(index)-1].toString());
				}else{
					for(int i=0;i<microBladeEntity.bladeRemoteInfos.length;i++){
						System.out.print("===== Blade "+(i+1)+":");
						System.out.println(microBladeEntity.bladeRemoteInfos[i].toString());
					} 
				}
			}else if(module_name.equalsIgnoreCase("s")){
				if(index!=0){
					System.out.print("===== CMM "+(index)+":");
					System.out.println(microBladeEntity.nodeSensorInfos[(index)-1].toString());
				}else{
					for(int i=0;i<microBladeEntity.nodeSensorInfos.length;i++){
						System.out.print("===== CMM "+(i+1)+":");
						System.out.println(microBladeEntity.nodeSensorInfos[i].toString());
					} 
				}
			}else if(module_name.equalsIgnoreCase("ss")){
				if(index!=0){
					System.out.print("===== Switch "+(index)+":");
					System.out.println(microBladeEntity.nodeStatusInfos[(index)-1].toString());
				}else{
					for(int i=0;i<microBladeEntity.nodeStatusInfos.length;i++){
						System.out.print("===== Switch "+(i+1)+":");
						System.out.println(microBladeEntity.nodeStatusInfos[i].toString());
					} 
				}
			}else if(module_name.equalsIgnoreCase("g")){
				if(index!=0){
					System.out.print("===== Switch "+(index)+":");
					System.out.println(microBladeEntity.switchInfos[(index)-1].toString());
				}else{
					for(int i=0;i<microBladeEntity.switchInfos.length;i++){
						System.out.print("===== Switch "+(i+1)+":");
						System.out.println(microBladeEntity.switchInfos[i].toString());
					} 
				}
			}else if(module_name.equalsIgnoreCase("p")){
				if(index!=0){
					System.out.print("===== Power Supply "+(index)+":");
					System.out.println(microBladeEntity.powerSupplyInfos[(index)-1].toString());
				}else{
					for(int i=0;i<microBladeEntity.powerSupplyInfos.length;i++){
						System.out.print("===== Power Supply "+(i+1)+":");
						System.out.println(microBladeEntity.powerSupplyInfos[i].toString());
					} 
				}
			}else if(module_name.equalsIgnoreCase("m")){
				 
				System.out.print("===== System Misc:");
				System.out.println(microBladeEntity.systemMiscInfo.toString());
				
			} 
			// Skips the one-second pause after the final run.
			if(times != count-1) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) { 
				}
			}
			times += increase ; 
		}
	} 
	

	
}
