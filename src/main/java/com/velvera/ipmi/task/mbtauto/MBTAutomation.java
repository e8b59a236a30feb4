package com.velvera.ipmi.task.mbtauto;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.task.BTaskFlow;
import com.velvera.ipmi.task.BTaskManager;
import com.velvera.ipmi.task.BTaskVariable;
import com.velvera.ipmi.task.flow.TaskTarget;
import com.velvera.ipmi.task.flow.TaskTargetWorkingList;
import com.velvera.ipmi.text.MOut;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class MBTAutomation implements Observer {

	String startIP;
	String endIP;
	MBTConfig mbtConfig;
	MBScanner mbScanner;

	ECOInfoList ecoInfoList;

	/**
	 * When set, the reason a device was skipped in update is printed.
	 */
	boolean isDebug = true;
	boolean isStart = false;

	/**
	 * Keyed by "ip-mac", so the same IP with a different MAC becomes a separate entry.
	 */
	TaskTargetWorkingList taskTargetWorkingList = new TaskTargetWorkingList();
	String foundString = "";
	String formatTemplate = "%-34s | %-7s | %-4s | %-14s | %-14s | %-8s | %-7s | %-7s | %-7s | %-7s | %-7s | %-10s | %-15s \n";

	private static MBTAutomation instance = new MBTAutomation();

	private MBTAutomation() {

	}

	public static MBTAutomation getInstance() {
		return instance;
	}

	/**
	 * Must run before go and before any update, because both use startIP, endIP and mbtConfig set
	 * here.
	 */
	public void init(String startIP, String endIP, String configPath)
			throws Exception {
		this.startIP = startIP;
		this.endIP = endIP;
		mbtConfig = new MBTConfig();
		mbtConfig.load(configPath);
		ecoInfoList = new ECOInfoList();
		ecoInfoList.load(mbtConfig.ecoPath);
	}

	public void go() {
		if (!checkLANValid())
			return;

		// The old scanner ends only after its current round, so it is also detached here to keep
		// its last results from reaching update.
		if (mbScanner != null) {
			mbScanner.stopScan();
			mbScanner.deleteObserver(this);
		}
		mbScanner = new MBScanner(startIP, endIP, "255.255.255.0");
		mbScanner.addObserver(this);
		mbScanner.startScan();

		isStart = true;
	}

	/**
	 * it will not stop immediately.
	 */
	public void stop() {
		mbScanner.stopScan();
		isStart = false;
	}

	public boolean isStarted() {
		return isStart;
	}

	public String getFoundString() {
		return foundString;
	}

	/**
	 * <pre>
	 * called by observerble 
	 * recive the message from the MBScanner
	 * </pre>
	 */
	public synchronized void update(Observable obs, Object obj) {
		// On a failed table load the whole round is skipped, including the aging pass, so no entry
		// is removed or refreshed.
		if (mbtConfig.applyUniquePassword()) {
			if (!mbtConfig.loadMappingTable()) {
				System.out
						.println("[WARNING]: Load mapping table failed. Wait for next scanning");
				return;
			}
		}
		foundString = "";
		Iterator iterator = mbScanner.foundDevice.keySet().iterator();
		while (iterator.hasNext()) {
			foundString += (String) iterator.next() + "\n";
		}
		// Produces e.g. "3 Devices (<time> Updated) (LoopCount: 0)" on the first round, since the
		// scanner increments its count only after this notification.
		foundString += mbScanner.foundDevice.keySet().size() + " Devices ("
				+ ByteUtility.getTimeString() + " Updated)" + " (LoopCount: "
				+ mbScanner.getCount() + ")";

		// Holds ip to key only for devices whose MAC was read this round, so a found IP with a
		// failed MAC read still counts as alive in the aging pass below.
		HashMap<String, String> seenKeys = new HashMap<String, String>();
		for (Iterator iterator2 = mbScanner.foundDevice.keySet().iterator(); iterator2
				.hasNext();) {
			String ip = (String) iterator2.next();

			// Quick second probe (2 s timeout, no retry); a device that fails it is skipped, but
			// it is still in foundDevice, so its existing entry is not aged.
			byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(ip, 2, 0);
			if (guid == null) {
				continue;
			}

			String mac;

			// A failed account setup postpones the device to the next round without touching its
			// existing entry.
			if (mbtConfig.applyUniquePassword()) {
				boolean result = mbtConfig.setIPMIAccount(ip);
				if (!result) {
					System.out
							.println("[WARNING]: Set password failed, so we postpone this device("
									+ ip + ") until next scanning.");
					continue;
				}
			}

			try {
				mac = getMACAddress(ip);
			} catch (Exception e) {

				if (isDebug)
					System.out.println(e.getMessage());
				continue;
			}

			String targetKey = ip + "-" + mac;
			seenKeys.put(ip, targetKey);

			// Only new keys are initialised, and the entry is added only after doInitialTask
			// returns normally, so a device whose setup throws is retried next round.
			if (!taskTargetWorkingList.isContain(targetKey)) {
				try {
					TaskTarget taskTarget = new TaskTarget(ip);

					InitialTask initialTask = new InitialTask(ip, taskTarget,
							ecoInfoList, mbtConfig);
					initialTask.doInitialTask();
					taskTargetWorkingList.putTaskTarget(targetKey, taskTarget);

				} catch (Exception e) {
					if (isDebug)
						System.out.println(e.getMessage());
					continue;
				}
			}
		}
		String[] keys = taskTargetWorkingList.getKey();
		for (int i = 0; i < keys.length; i++) {
			TaskTarget taskTarget = taskTargetWorkingList.getTaskTarget(keys[i]);
			String seenKey = seenKeys.get(taskTarget.ip);
			// An entry counts as missing if its IP was not found this round, or if the IP now
			// reports a different MAC. For example, if key "ip-A" is stored and the IP now reads
			// MAC B, seenKey is "ip-B" and "ip-A" starts aging.
			if (!mbScanner.foundDevice.containsKey(taskTarget.ip)
					|| (seenKey != null && !seenKey.equals(keys[i]))) {
				taskTarget.removeCount++;
				// Removal depends only on time since last seen: 20 * 60 * 1000 = 1,200,000 ms.
				// removeCount is just shown in the status text.
				if ((System.currentTimeMillis() - taskTarget.aliveTimestamp) > 20 * 60 * 1000) {
					BTaskManager.getInstance()
							.removeBTask(taskTarget.taskID);
					taskTargetWorkingList.removeTaskTarget(keys[i]);
					System.out.println(taskTarget.ip + "(" + taskTarget.mac
							+ ") removed in the taskList "
							+ "(Automatically removed by checking process)");
				}
			} else {
				taskTarget.removeCount = 0;
				taskTarget.aliveTimestamp = System.currentTimeMillis();
			}

		}
	}

	public TaskTargetWorkingList getTaskTargetWorkingList() {
		return taskTargetWorkingList;
	}

	public MBScanner getMBScanner() {
		return mbScanner;
	}

	public void writeWorkingListLog(String targetKey) throws Exception {
		// ecoPath and the date are joined with no separator between them, giving
		// <ecoPath><date>/<date>.txt, so one log file per day.
		String logPath = mbtConfig.ecoPath 
				+ ByteUtility.getDateShortString() + File.separator + ByteUtility.getDateShortString() + ".txt";
		FileWriter writer = null;
		File file = new File(logPath);
		File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		try {
			// The header is written only when the file is created; later calls append one row
			// each.
			if (file.exists())
				writer = new FileWriter(logPath, true);
			else {
				writer = new FileWriter(logPath, false);
				writer.append(getWorkingListHeaderString());
			}

			writer.append(getWorkingListContentString(targetKey));
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	public String getWorkingListHeaderString() {
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append(String.format(formatTemplate, "IP-MAC", "BoardID",
				"T-ID", "Start", "End", "Elapsed", "Status", "BMC_1", "BMC_2",
				"BIOS_1", "BIOS_2", "ECO#", "Progress"));
		stringBuffer.append(String.format(formatTemplate, "------", "-------",
				"----", "-----", "---", "-------", "------", "-----", "-----",
				"------", "------", "----", "--------"));

		return stringBuffer.toString();
	}

	public String getWorkingListContentString(String targetKey) {
		StringBuffer stringBuffer = new StringBuffer();

		TaskTarget taskTarget = taskTargetWorkingList.getTaskTarget(targetKey);
		BTaskFlow bTask = (BTaskFlow) BTaskManager.getInstance().getBTask(
				taskTarget.taskID);
		BTaskVariable bTaskVariable = BTaskManager.getInstance()
				.getBTaskVariable(taskTarget.taskID);
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
		String startTime = bTask.startTime != 0 ? sdf.format(new Date(
				bTask.startTime)) : "";
		String endTime = bTask.endTime != 0 ? sdf.format(new Date(bTask.endTime))
				: "";
		// Finished tasks show end minus start, unstarted tasks show blank, and running tasks show
		// time elapsed so far.
		String elapsedTime = bTask.endTime != 0 ? printTimeString(bTask.endTime
				- bTask.startTime) : bTask.startTime == 0 ? "" : printTimeString(Calendar.getInstance().getTime().getTime() - bTask.startTime);
		stringBuffer.append(String.format(
				formatTemplate,
				targetKey + "(" + taskTarget.removeCount + ")",
				bTaskVariable.get("$BOARD_ID"),
				bTask.taskID,
				startTime,
				endTime,
				elapsedTime,
				bTask.getStateString(),
				bTaskVariable.get("$BMC_VER_1") == null ? "" : bTaskVariable
						.get("$BMC_VER_1"),
				bTaskVariable.get("$BMC_VER_2") == null ? "" : bTaskVariable
						.get("$BMC_VER_2"),
				bTaskVariable.get("$BIOS_VER_1") == null ? "" : bTaskVariable
						.get("$BIOS_VER_1"),
				bTaskVariable.get("$BIOS_VER_2") == null ? "" : bTaskVariable
						.get("$BIOS_VER_2"), bTaskVariable
						.get("$BMC_ECO_NUMBER") != null ? bTaskVariable
						.get("$BMC_ECO_NUMBER") : "", bTask
						.getShortCommandString()));
		return stringBuffer.toString();
	}

	/**
	 * Print Eslapsed Time
	 * 
	 * @param time
	 *            elapsed time in milliseconds
	 */
	public static String printTimeString(long time) {

		// Days are folded into hours instead of shown apart: 90,061,000 ms is 1 day, 1 h, 1 min, 1
		// s, so it prints "25:01:01".
		long days = time / (1000L * 60 * 60 * 24);
		long dmod = time % (1000L * 60 * 60 * 24);
		long hours = days * 24 + dmod / (1000L * 60 * 60);
		dmod = dmod % (1000L * 60 * 60);
		long mins = dmod / (1000L * 60);
		long secs = (dmod % (1000L * 60)) / 1000;
		String buffer = "";

		buffer = "" + ((hours >= 10) ? hours : "0" + hours) + ":"
				+ ((mins >= 10) ? mins : "0" + mins) + ":"
				+ ((secs >= 10) ? secs : "0" + secs);
		return buffer;
	}

	public String getWorkingListStatusDisplay() {
		String[] keys = taskTargetWorkingList.getKey();

		// Returns "Empty" whenever the list has no targets, without the started/stopped status
		// line.
		if (keys.length == 0)
			return "Empty";
		StringBuffer stringBuffer = new StringBuffer();
		if (isStart)
			stringBuffer.append("Status: started\n");
		else
			stringBuffer.append("Status: stop\n");
		stringBuffer.append(getWorkingListHeaderString());
		for (int i = 0; i < keys.length; i++) {
			stringBuffer.append(getWorkingListContentString(keys[i]));
		}
		return stringBuffer.toString();
	}

	/**
	 * Check the IP
	 */
	public boolean checkLANValid() {
		try {
			// Uses the same fixed /24 mask as go, so the start and end IPs must share their first
			// three octets; start above end gives an empty list and is rejected.
			ArrayList list = allAddress(startIP, endIP, "255.255.255.0");
			if (list.size() == 0) {
				MOut.G().println("No IP found");
				return false;
			}
		} catch (Exception ex) {
			MOut.G().println(ex.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Get BMC Mac Address
	 */
	public String getMACAddress(String ip) throws Exception {
		ISessionController tmp = null;
		IPMIInterfaceConfig info = new IPMIInterfaceConfig();
		String mac = "";
		// Tries each configured account in order with a 3 s timeout and no retry, and stops at the
		// first that opens a session and returns a MAC.
		for (int i = 0; i < mbtConfig.ipmiAccounts.size(); i++) {
			info.setIp(ip);
			info.setUserName(mbtConfig.ipmiAccounts.get(i).username);
			info.setPassword(mbtConfig.ipmiAccounts.get(i).password);
			info.setRetry(0);
			info.setTimeout(3);
			IPMILanCommand command = new IPMILanCommand(null);
			try {
				tmp = SessionControllerFactory
						.createSessionControllerWithAutomaticllyCheckPrivilegeEx(
								info, command);
				mac = command.getMAC2Ex();
				break;
			} catch (IPMIException ex) {
				// An IPMI failure closes any session and moves on to the next account.
				if (tmp != null)
					tmp.closeSession();
				tmp = null;
			} catch (Exception ex) {
				// Any other failure closes the session and ends the search by propagating.
				if (tmp != null)
					tmp.closeSession();
				throw ex;
			}
		}
		// A non-null tmp is the only sign that some account worked; no accounts, or all failing,
		// gives "Cannot login".
		if (tmp != null)
			tmp.closeSession();
		else
			throw new Exception("Cannot login to " + ip);

		return mac;
	}

	// returns the numeric value of every address in the range
	public ArrayList<String> allAddress(String startIP, String endIP,
			String netMask) throws Exception {
		// step 1: check IP address if make sure format if we need
		if (!IPMILanCommand.isIPAddress(startIP))
			throw new Exception("Start IP format error!");
		if (!IPMILanCommand.isIPAddress(endIP))
			throw new Exception("End IP format error!");
		if (!IPMILanCommand.isIPAddress(netMask))
			throw new Exception("NetMask format error!");

		ArrayList intIPAddress = new ArrayList();

		InetAddress start = InetAddress.getByName(startIP);
		InetAddress end = InetAddress.getByName(endIP);
		InetAddress mask = InetAddress.getByName(netMask);

		if ((start.hashCode() & mask.hashCode()) != (end.hashCode() & mask
				.hashCode())) {
			throw new Exception(
					"Start IP and End IP must locate within same network segment");
		}

		int startInt = start.hashCode();
		while (startInt <= end.hashCode()) {
			// Elements are boxed Integer address values, not dotted strings; checkLANValid only
			// reads the list's size.
			intIPAddress.add(Integer.valueOf(startInt));
			if (startInt == end.hashCode())
				break;
			startInt += 1;
		}

		return intIPAddress;
	}

	public static void main(String[] argv) {

	}

}
