/*
 * Scans IPv4 addresses for systems that answer a DCMI capabilities request. With no parameters it
 * probes .1 to .254 around each local interface address; with a start IP, end IP and netmask it
 * probes that inclusive range. Each address gets its own FindDevice thread. All threads are
 * started, then the caller waits a fixed time and reads each doneGet flag. Responders are printed,
 * recorded in the static foundDevice map with the lastUpdate time, and added to HostManager when
 * not already known.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIDCMICommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.MessageCenter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DCMIFindCommand extends Command{
	/**
	 * Static, so results from every run and every instance accumulate here. Entries keep the order
	 * in which probes were checked.
	 */
	public static HashMap foundDevice = new LinkedHashMap();
	public static Calendar lastUpdate = null;
	/**
	 * Reset at the start of each execute() and set when the ranged scan throws.
	 */
	private boolean rangeFailed = false;
	public void execute() {
		rangeFailed = false;
		if(parameters!=null){
			
			// Any parameter count other than three, including one or two, fails validation.
			if(parameters.length!=3){
				MOut.getForCommand(this).println("parameter error!");
				statusCode = STATUS_EXECUTE_PARAMETER_VALIDATE_FAILED;
				return;
			}
			
			findDCMIDevice(parameters[0],parameters[1],parameters[2]);
			if(rangeFailed){
				statusCode = STATUS_EXECUTE_PARAMETER_VALIDATE_FAILED;
				return;
			}
		}else{
			findLocalDCMIDevice();
		}
		
		statusCode = STATUS_DONE;
	}
	
	
	

	
	/**
	 * Range errors are printed by message and reported to execute() as a parameter failure.
	 */
	public void findDCMIDevice(String ip1,String ip2,String mask){
		
		
		// Any exception from the whole scan, not only a failed range check, sets rangeFailed.
		try{
			ArrayList<String> ipSet = allAddress(ip1,ip2,mask);
			ArrayList<FindDevice> devices = getAllPossibleIPMIDevice(ipSet);
			findDCMIDevice(devices);
		}catch(Exception e){
			rangeFailed = true;
			MOut.getForCommand(this).println(e.getMessage());
		}
	
		
	}
	public void findLocalDCMIDevice(){
		
		ArrayList<String> ipSet = findLocalIPs();
		
		ArrayList<FindDevice> devices = getAllPossibleIPMIDevice(ipSet);
		findDCMIDevice(devices);
	}

	/**
	 * One probe per address. dcmi is written before doneGet and both are volatile, so a reader
	 * that sees doneGet true also sees the result. A failed request leaves doneGet false.
	 */
	class FindDevice extends Thread{
		public String ip = null;
		int timeout;
		int retry;
		IPMIInterfaceConfig config= null;
		volatile boolean doneGet = false;
		volatile IPMIDCMICommand.DCMICapabilitiesInfo dcmi = null;
		public String type ;
		public FindDevice(String i, int t, int r) {
			ip = i;
			timeout = t;
			retry = r;
			config = new IPMIInterfaceConfig();
			config.setIp(ip);
			config.setTimeout(timeout);
			config.setRetry(retry);
		}
		
		public FindDevice(String i) {
			this(i,5,1);
		}
		public void run(){
			
			try{
				dcmi = IPMIDCMICommand.getDCMICapabilitiesInfoByIP(ip, timeout, retry);
				doneGet = true;
			}catch(IPMIException e){
				
				
			}
		}
		/**
		 * Call only after doneGet is true; until then dcmi is still null.
		 */
		public String toString(){
			String text = "";
			text = String.format("  %-20s \t %-20s", ip,"DCMI Ver:" + dcmi.getDCMIVersion());
			return text;
		}
	};
	public void findDCMIDevice(ArrayList<FindDevice> devices){
		MOut.getForCommand(this).println("Finding DCMI Devices ...");
		for(int i=0;i< devices.size();i++){
			
			try {
				// A 10 ms gap between thread starts spreads the requests out. For 254 addresses,
				// starting alone takes about 2.5 s.
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			
			((FindDevice)devices.get(i)).start();
		}
	
		try {
			// Fixed wait of 18000 ms. The threads are not joined, so a reply that arrives later is
			// not counted in this run.
			Thread.sleep(8*2250);
		} catch (InterruptedException e) {
			
		}
		boolean isFound = false;
		int foundNum = 0;
		for(int i=0;i< devices.size();i++){
			if(devices.get(i).doneGet){
				foundNum ++;
				MOut.getForCommand(this).println(devices.get(i).toString());				
				
				// Keyed by IP, so a repeated address overwrites its earlier entry.
				foundDevice.put(((FindDevice)devices.get(i)).ip, ((FindDevice)devices.get(i)).type);
				
				isFound = true;
				
				if(HostManager.getInstance().findHost(devices.get(i).ip)==null){
					Host ahost = new Host();
					
					ahost.setName(devices.get(i).ip);
					ahost.setIp(devices.get(i).ip);
					
					try{
						
						HostManager.getInstance().addHost(ahost);
						
					}catch(Exception e){
						
						MOut.getForCommand(this).println(e.getMessage());
					}
					
					
				}
				
				
			}
			
		}
		if(!isFound){
			MOut.getForCommand(this).println("No DCMI Device found!");
		}else{
			MOut.getForCommand(this).println(foundNum + " DCMI device(s) found");
		}
		lastUpdate = Calendar.getInstance();
	}
	
	public ArrayList<FindDevice> getAllPossibleIPMIDevice(ArrayList<String> ips){
		
		ArrayList<FindDevice> devices = new ArrayList<FindDevice>();

		for(int i=0;i< ips.size();i++){
			// Every probe uses timeout 8 and retry 2 instead of the FindDevice defaults of 5 and
			// 1.
			devices.add(new FindDevice(ips.get(i),8,2));
		}
		
		return devices;
	}
	
	public ArrayList<String> findLocalIPs(){
		ArrayList<String> allLocalIPs = new ArrayList<String>();


		InetAddress[] allAddress = null;
		try{
			// If interfaces cannot be listed, allAddress stays null and the result is an empty
			// list, so the scan finds nothing.
			allAddress = getAllLocalUsingNetworkInterface();
		}catch(UnknownHostException e1){

		}	

		for (int i = 0; allAddress != null && i < allAddress.length; i++) {
			allLocalIPs.addAll(allAddress(allAddress[i].getHostAddress()));

		}
		
		return allLocalIPs;
	}
	
	

	 private InetAddress[] getAllLocalUsingNetworkInterface() throws UnknownHostException {
			ArrayList addresses = new ArrayList();
			Enumeration e;
			try {
				e = NetworkInterface.getNetworkInterfaces();
			} catch (SocketException ex) {
				// Converts the SocketException into the exception type that findLocalIPs()
				// catches.
				throw new UnknownHostException("127.0.0.1");
			}

			for (; e.hasMoreElements();) {
				NetworkInterface ni = (NetworkInterface) e.nextElement();
				Enumeration ee = ni.getInetAddresses();
				for (; ee.hasMoreElements();) {
					InetAddress ia = (InetAddress) ee.nextElement();
					addresses.add(ia);
				}
			}

			InetAddress[] addressArray = new InetAddress[addresses.size()];
			for (int i = 0; i < addressArray.length; i++) {
				addressArray[i] = (InetAddress) addresses.get(i);
			}
			return addressArray;
		}

	public ArrayList<String> allAddress(String p){
		ArrayList<String> addrSet = new ArrayList<String>();
		
		
		if(IPMILanCommand.isIPAddress(p)&&!p.equals("127.0.0.1")){
			int last = p.lastIndexOf(".");
			String pre = p.substring(0,last);
			
			for(int i=1;i < 255;i++){
				addrSet.add(pre + "." + i);
			}
		}
		return addrSet;
	}
	
	public ArrayList<String> allAddress(String p1,String p2,String mask) throws Exception{
		if(!IPMILanCommand.isIPAddress(p1)){
			throw new Exception("Start IP format error!");
		}
		if(!IPMILanCommand.isIPAddress(p2)){
			throw new Exception("End IP format error!");
		}
		if(!IPMILanCommand.isIPAddress(mask)){
			throw new Exception("NetMask format error!");
		}
		ArrayList<String> addrSet = new ArrayList<String>();
 
		InetAddress ip1 = InetAddress.getByName(p1);
		InetAddress ip2 = InetAddress.getByName(p2);
		InetAddress  netMask = InetAddress.getByName(mask);
		
		// Each InetAddress hashCode is used as the packed 32-bit IPv4 value, so the mask test and
		// the range loop work on plain ints.
		int firstIP = ip1.hashCode();
		int secondIP = ip2.hashCode();
		int netMaskHashCode = netMask.hashCode();
		int segment1 = netMaskHashCode & firstIP;
		int segment2 = netMaskHashCode & secondIP;
		if(segment1!=segment2){
			throw new Exception("Start IP and End IP must locate within same network segment");
		}
		
		// The range is inclusive, and it is empty when firstIP is above secondIP. The break stops
		// at secondIP before i++ could wrap past Integer.MAX_VALUE.
		for(int i=firstIP;i<=secondIP;i++)
		{
			addrSet.add(intToIP(i));
			if(i==secondIP){
				break;
			}
		}

		return addrSet;
	}
	
	/**
	 * Each octet is shifted into the low byte. Casting to byte and then applying & 0xFF yields 0
	 * to 255 instead of a negative number. 0x0A000105 prints as 10.0.1.5.
	 */
	public String intToIP(int ip){
		String result = new String();
	    result += (byte)((ip)  >> 24) &0xFF;
	    result += ".";
	    result += (byte)((ip)  >> 16) &0xFF;
	    result += ".";
	    result += (byte)((ip)  >> 8) &0xFF;
	    result += ".";
	    result += (byte)(ip) &0xFF;		 

		
		return result;
	}
/**
 * Probes one fixed address and waits only 1000 ms, so a slower reply is not printed.
 */
public void findTest() {
	 FindDevice findDevice = new FindDevice("2.168.10.240",5,2);
	 findDevice.start();
	 
	 	try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
		}

	 
		if (findDevice.doneGet)
			MOut.getForCommand(this).println(findDevice.toString());

	}

	/**
	 * Prints the address one above a fixed address, then every address of a 24-address range,
	 * using a FindCommand instance.
	 */
	public static void main(String[] args) {
		MessageCenter.getInstance().deleteObservers();
		FindCommand fc = new FindCommand();
		
		try{
			InetAddress ip1 = InetAddress.getByName("2.168.10.1");
			
			MOut.getDefault().println(fc.intToIP(ip1.hashCode()+1));	
		}catch(UnknownHostException e){}
		
		try {
			ArrayList<String> list = fc.allAddress("2.168.1.1", "2.168.1.24", "255.255.255.0");
			
			for(int i=0;i< list.size();i++){
				System.out.println(list.get(i));
			}
		} catch (Exception e) {
			MOut.getDefault().println(e.getMessage());
		}

	}
	
}
