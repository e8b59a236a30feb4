/*
 * Scans a range of IPv4 addresses for BMC devices in a background loop and tells observers which
 * addresses answered. startScan runs run() on its own thread. Each round clears foundDevice, turns
 * the start/end range into dotted address strings and starts one FindDevice probe thread per
 * address. It then waits a fixed interval and copies each answering probe's ip and firmware type
 * into foundDevice. foundDevice is the state shared with observers: it is refilled every round and
 * read while they are being notified.
 */
package com.velvera.ipmi.task.mbtauto;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.MessageCenter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Observable;

public class MBScanner extends Observable implements Runnable {
	/**
	 * Checked only at the top of each round, so after stopScan the thread exits once the current
	 * round, including its full wait, has finished.
	 */
	boolean turnOn = true;

	/**
	 * Fixed wait after all probes are started; a probe that has not set doneGet by then is left
	 * out of that round's results.
	 */
	int scanIntervalInSec = 30;
	int scanTimeout = 5;
	int scanRetry = 1;

	Thread selfThread;

	String startIP, endIP;

	String netMask;

	/**
	 * Counts completed rounds; a round that throws is not counted.
	 */
	int count = 0;

	// key : ip string, value: firmware type
	public HashMap foundDevice = new LinkedHashMap();

	public MBScanner(String start, String end, String netMask) {
		this.startIP = start;
		this.endIP = end;
		this.netMask = netMask;
	}

	public void startScan() {
		turnOn = true;
		selfThread = new Thread(this);
		selfThread.start();
	}

	public void stopScan() {
		turnOn = false;
	}

	public void run() {
		while (turnOn) {
			System.out.println("Start scan BMC devices: "
					+ ByteUtility.getDateTimeString());

			try {
				foundDevice.clear();
				findIPMIDevice(startIP, endIP, netMask);
				// Incremented after findIPMIDevice has already notified observers, so during the
				// first notification getCount returns 0.
				count++;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			System.out.println("End scan BMC devices: "
					+ ByteUtility.getDateTimeString());
		}
	}

	/**
	 * Full range find BMC Device
	 */
	public void findIPMIDevice(String startIP, String endIP, String netMask)
			throws Exception {

		// step 1 : find all possible ip respectively
		ArrayList<String> allip = allAddress(startIP, endIP, netMask);

		findIPMIDevice(getAllPossibleIPMIDevice(allip));
	}

	public ArrayList<String> allAddress(String startIP, String endIP,
			String netMask) throws Exception {
		// step 1: check IP address if make sure format if we need
		if (!IPMILanCommand.isIPAddress(startIP))
			throw new Exception("Start IP format error!");
		if (!IPMILanCommand.isIPAddress(endIP))
			throw new Exception("End IP format error!");
		if (!IPMILanCommand.isIPAddress(netMask))
			throw new Exception("NetMask format error!");

		ArrayList<String> intIPAddress = new ArrayList<String>();

		InetAddress start = InetAddress.getByName(startIP);
		InetAddress end = InetAddress.getByName(endIP);
		InetAddress mask = InetAddress.getByName(netMask);

		if ((start.hashCode() & mask.hashCode()) != (end.hashCode() & mask
				.hashCode())) {
			throw new Exception(
					"Start IP and End IP must locate within same network segment");
		}

		int startInt = start.hashCode();
		// Range is inclusive of endIP; if start is above end the list is empty.
		while (startInt <= end.hashCode()) {
			intIPAddress.add(intToIP(startInt));
			if (startInt == end.hashCode())
				break;
			startInt += 1;
		}

		return intIPAddress;
	}

	/**
	 * get PossibleIPMIDevice from string list
	 */
	public ArrayList<FindDevice> getAllPossibleIPMIDevice(
			ArrayList<String> list) {
		ArrayList<FindDevice> buffer = new ArrayList<FindDevice>();
		for (int i = 0; i < list.size(); i++) {
			buffer.add(new FindDevice(list.get(i), scanTimeout, scanRetry));
		}
		return buffer;
	}

	/**
	 * accept list to find out the IPMI Device
	 */
	public void findIPMIDevice(ArrayList<FindDevice> lists) {
		for (int i = 0; i < lists.size(); i++) {
			try {
				// Staggers thread starts by 10 ms; a full /24 of 255 addresses takes about 2.55 s
				// to launch before the interval wait begins.
				Thread.sleep(10);
			} catch (InterruptedException ex) {
			}
			((FindDevice) lists.get(i)).start();
		}

		try {
			Thread.sleep(scanIntervalInSec * 1000);
		} catch (InterruptedException ex1) {
		}

		boolean changed = false;
		FindDevice device;
		for (int i = 0; i < lists.size(); i++) {
			device = (FindDevice) lists.get(i);
			// Only probes that got a GUID count; unanswered addresses stay absent until a later
			// round finds them.
			if (device.doneGet) {
				changed = true;
				foundDevice.put(device.ip, device.type);
			}
		}

		// Observers hear nothing in a round where no device answered. Observable.notifyObservers
		// calls update on this scanner thread, so observers read foundDevice before the next round
		// clears it.
		if (changed == true) {

			for (Iterator iterator = foundDevice.keySet().iterator(); iterator
					.hasNext();) {
				String it = (String) iterator.next();
				System.out.println(it);

			}

			setChanged(); // Don't forget this line!
			notifyObservers();
		}
	}

	class FindDevice extends Thread {
		IPMIInterfaceConfig config;
		public String ip, type;
		int timeout, retry;
		boolean doneGet = false;

		public FindDevice(String ip) {
			this(ip, 5, 1);
		}

		public FindDevice(String ip, int timeout, int retry) {
			this.ip = ip;
			this.timeout = timeout;
			this.retry = retry;
			config = new IPMIInterfaceConfig();
			config.setIp(ip);
			config.setTimeout(timeout);
			config.setRetry(retry);
		}

		/**
		 * Asks the address for its system GUID and, only if one comes back, derives the firmware
		 * type from it and sets doneGet.
		 */
		public void run() {
			byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(ip, timeout,
					retry);
			if (guid != null) {
				type = IPMIMessagingCommand.getFWTypeByGUID(guid);
				doneGet = true;
			}

		}

		public String toString() {
			return String.format("  %-20s \t %-20s", ip, type);
		}
	}

	public String intToIP(int i) {
		String s = new String();
		byte b[] = new byte[4];
		b[0] = (byte) ((i >> 24) & 0xFF);
		b[1] = (byte) ((i >> 16) & 0xFF);
		b[2] = (byte) ((i >> 8) & 0xFF);
		b[3] = (byte) (i & 0xFF);

		s = s + (b[0] & 0xFF);
		s = s + "." + (b[1] & 0xFF);
		s = s + "." + (b[2] & 0xFF);
		s = s + "." + (b[3] & 0xFF);
		return s;
	}

	public int getCount() {
		return count;
	}

	public static void main(String[] argv) {
		MessageCenter.getInstance().deleteObservers();
		MBScanner scanner = new MBScanner("2.133.1.1", "2.133.1.255",
				"255.255.255.0");
		scanner.startScan();
		try {
			Thread.sleep(1000 * 10000);
		} catch (InterruptedException ex) {
		}
	}

}
