/*
 * Builds a list of IPv4 addresses, creates one IPMITypeFindDevice for each, starts them in order
 * with short pauses, waits, and then returns the toString of those whose doneGet flag is set.
 * Addresses come either from the 254 hosts around each local interface address or from an explicit
 * start-to-end range of 1 to 1024 addresses. mDevices and mQuit are shared under this object's
 * monitor with stopFindDevice, which may run on another thread. stopFindDevice interrupts every
 * device and drops the list, so findDevice re-checks both fields before each start and each
 * collection step.
 */
package com.jalnefen.smcipmitool.util;

import com.jalnefen.smcipmitool.type.IPMITypeFindDevice;
import com.velvera.ipmi.text.SuperBladeTool;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;

public class IPMIFindDevice {

	/**
	 * Set to null once a scan finishes or is stopped; hasDevice and every loop treat null as
	 * "nothing left".
	 */
	private ArrayList<IPMITypeFindDevice> mDevices = new ArrayList<IPMITypeFindDevice>();
	private final String PREFIX = "[IPMIFindDevice]";
	/**
	 * Raised by stopFindDevice and cleared at the start of each scan, so a stop affects only the
	 * scan in progress.
	 */
	private boolean mQuit = false;

	public ArrayList<String> findDevice() {
		return findDevice(null, null);
	}

	/**
	 * A null or empty startIp selects local subnets. An invalid or out-of-range explicit range
	 * throws before any device exists, and the catch below then returns an empty list.
	 */
	public ArrayList<String> findDevice(String startIp, String endIp) {
		synchronized (this) {
			mQuit = false;
			mDevices = new ArrayList<IPMITypeFindDevice>();
		}
		ArrayList<String> callerResults = new ArrayList<String>();
		try {
			if (startIp == null || startIp.length() == 0) {
				getAllPossibleIPMIDevice(findLocalIps());
			} else {
				getAllPossibleIPMIDevice(getAllAddress(startIp,
						endIp));
			}

			// The bound is re-read on each pass because stopFindDevice can null or clear the list
			// between iterations.
			for (int i = 0; hasDevice(i); i++) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					IPMILog.LogW(PREFIX, e.toString());
				}
				synchronized (this) {
					if (mDevices == null || mQuit) {
						IPMILog.LogW(PREFIX, "devices is empty or interrupted");
						break;
					}
					mDevices.get(i).start();
				}
				// After the starts at index 500 and 1000 it pauses 18 s, so a 1024-address range
				// gets two extra pauses.
				if (i>0 && i%500==0) {
					try {
						Thread.sleep(18*1000);
					} catch (InterruptedException e) {
						IPMILog.LogW(PREFIX, e.toString());
					}
				}
			}

			try {
				// Gives the started devices time to set doneGet before the results are read.
				Thread.sleep(18 * 1000);
			} catch (InterruptedException e) {
				IPMILog.LogW(PREFIX, e.toString());
			}

			for (int i = 0; hasDevice(i); i++) {
				synchronized (this) {
					if (mDevices == null || mQuit) {
						IPMILog.LogW(PREFIX, "devices is empty or interrupted");
						break;
					}
					if (mDevices.get(i).doneGet)
						callerResults.add(mDevices.get(i).toString());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Drops the list so that a later stopFindDevice has nothing left to interrupt.
		synchronized (this) {
			if (mDevices != null) {
				mDevices.clear();
				mDevices = null;
			}
		}

		return callerResults;
	}

	private ArrayList<String> findLocalIps() {
		IPMILog.LogD(PREFIX, "findLocalIps ...");
		ArrayList<String> callerResults = new ArrayList<String>();
		InetAddress ipList[] = null;
		try {
			ipList = getAllLocalUsingNetworkInterface();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		for (InetAddress ip : ipList) {
			IPMILog.LogD(PREFIX, "ip=" + ip.getHostAddress());
			callerResults.addAll(getAllAddress(ip.getHostAddress()));
		}
		return callerResults;
	}

	/***
	 * Check all the possible IP address and set them to FindDevice Threads
	 * checking.
	 * 
	 * @param list
	 *            (String) contains IP address to check
	 * @return IPMITypeFindDevice
	 */
	private synchronized ArrayList<IPMITypeFindDevice> getAllPossibleIPMIDevice(
			ArrayList<String> list) {
		IPMILog.LogD(PREFIX, "[getAllPossibleIPMIDevice] ...");

		// Each address gets its own device object, created in list order; the 8 and 2 are passed
		// through unchanged.
		for (int i = 0; i < list.size(); i++) {
			IPMITypeFindDevice device = new IPMITypeFindDevice(list.get(i), 8,
					2);
			mDevices.add(device);
		}

		return mDevices;
	}

	/***
	 * Get all local IP addresses.
	 * 
	 * @return InetAddress[] - local IP addresses
	 * @throws UnknownHostException
	 */
	private InetAddress[] getAllLocalUsingNetworkInterface()
			throws UnknownHostException {
		ArrayList<InetAddress> adresses = new ArrayList<InetAddress>();
		Enumeration<NetworkInterface> interfaces = null;

		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException ex) {
			// A SocketException is rethrown as an UnknownHostException so that callers handle only
			// one exception type.
			throw new UnknownHostException("127.0.0.1");
		}

		while (interfaces.hasMoreElements()) {
			NetworkInterface current = interfaces.nextElement();
			Enumeration<InetAddress> addrs = current.getInetAddresses();
			while (addrs.hasMoreElements()) {
				adresses.add(addrs.nextElement());
			}

		}

		InetAddress[] ret = new InetAddress[adresses.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = adresses.get(i);

		return ret;
	}

	/***
	 * Get all possible IP address from start IP address.
	 * 
	 * @param ip
	 *            - IP address
	 * @return IP addresses
	 */
	private ArrayList<String> getAllAddress(String ip) {
		IPMILog.LogD(PREFIX, "getAllAddress from local");
		ArrayList<String> callerResults = new ArrayList<String>();

		if (!SuperBladeTool.validateIP(ip) || ip.equals("127.0.0.1")) {
			return callerResults;
		}

		String subIP = ip.substring(0, ip.lastIndexOf("."));

		for (int i = 1; i < 255; i++) {
			callerResults.add(subIP + "." + i);
		}

		return callerResults;
	}

	/***
	 * Get all possible IP address from start IP address to end IP address.
	 * 
	 * @throws Exception
	 */
	private ArrayList<String> getAllAddress(String startIp, String endIp)
			throws Exception {
		IPMILog.LogD(PREFIX, "[getAllAddress] ...");
		ArrayList<String> callerResults = new ArrayList<String>();

		if (!SuperBladeTool.validateIP(startIp))
			throw new Exception("Start IP format error!");

		if (!SuperBladeTool.validateIP(endIp))
			throw new Exception("End IP format error!");

		long st = hashcode(startIp);
		long en = hashcode(endIp);
		long ct = en - st + 1; // count the range from start to end

		// A start address above the end address gives ct below 1 and is rejected, as is any span
		// above 1024.
		if (ct > 1024 || ct < 1)
			throw new Exception("Search range is between 1 to 1024");

		for (int i = 0; i < ct; i++) {
			String ip = "";
			long v = i + st;
			ip += ((v >> 24) & 0xff) + ".";
			ip += ((v >> 16) & 0xff) + ".";
			ip += ((v >> 8) & 0xff) + ".";
			ip += (v & 0xff);
			callerResults.add(ip);
		}

		return callerResults;
	}

	private synchronized boolean hasDevice(int i) {
		// Returns false once the list has been dropped, which ends both loops in findDevice.
		return mDevices != null && i < mDevices.size();
	}

	/**
	 * Stops scanning and interrupts all device threads.
	 */
	public synchronized void stopFindDevice() {
		// Setting mQuit first makes findDevice stop at its next check, even if the list is already
		// null.
		mQuit = true;
		if (mDevices != null && mDevices.size() > 0) {
			for (int i = 0; mDevices != null && i < mDevices.size(); i++) {
				mDevices.get(i).interrupt();
			}
			mDevices.clear();
			mDevices = null;
		}
	}

	/***
	 * Convert IP address to hash code for calculation and is easy to compare
	 * values.
	 * 
	 * @param ip
	 *            - IP address
	 * @return Hash code
	 */
	private long hashcode(String ip) {
		long callerResults = 0x0000000000000000L;
		String[] ips = ip.toString().split("\\.");
		callerResults = Integer.parseInt(ips[0]) << 24;
		callerResults += Integer.parseInt(ips[1]) << 16;
		callerResults += Integer.parseInt(ips[2]) << 8;
		callerResults += Integer.parseInt(ips[3]);
		return callerResults;
	}

}
