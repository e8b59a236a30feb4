/*
 * Keeps a named set of hosts and runs one Command against each in turn, reporting progress to
 * observers. A Hashtable maps names to hosts for lookup and removal, while an ArrayList keeps
 * insertion order for getHosts and run, so both change together. run notifies observers twice per
 * enabled host, first with the Host and then with its Result, and listeners tell the two apart by
 * type. Both main methods build hosts with fixed addresses and test credentials.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.MessageCenter;
import com.velvera.ipmi.stunnel.StunnelUtility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Observable;

public class HostManager extends Observable {
	Hashtable nameToHost = new Hashtable();
	ArrayList hosts = new ArrayList();

	/**
	 * Hashtable rejects null, so hostName and host must be non-null.
	 */
	public void addHost(String hostName, Host host) {
		nameToHost.put(hostName, host);
		hosts.add(host);
	}

	/**
	 * An unknown name finds nothing and leaves both collections unchanged.
	 */
	public void removeHost(String hostName) {
		Object obj = nameToHost.get(hostName);
		hosts.remove(obj);
		nameToHost.remove(hostName);
	}

	public Object[] getHosts() {
		return hosts.toArray();
	}
	
	public Host getHost(String hostName){
		return (Host)nameToHost.get(hostName);
	}

	public void setAllowTestForAll(boolean isAllowTest) {
		for (Host host : (ArrayList<Host>) hosts)
			host.setAllowTest(isAllowTest);
	}

	/**
	 * The name must have been added; otherwise the lookup is null and the call throws
	 * NullPointerException.
	 */
	public void setAllowTest(String hostName, boolean isAllowTest) {
		((Host) nameToHost.get(hostName)).setAllowTest(isAllowTest);
	}

	public void run(Command executeMethod) {
		for (int i = 0; i < hosts.size(); i++) {
			Host host = (Host) hosts.get(i);
			// Hosts with the allow-test flag off are skipped without any notification.
			if (host.isAllowTest()) {
				// notifyObservers only fires while the changed flag is set and clears it
				// afterwards, so setChanged is needed before each of the two notifications.
				setChanged();
				notifyObservers(host);
				Result result = executeMethod.execute(host);
				setChanged();
				notifyObservers(result);
			}
		}
	}

	public static void main_org(String[] args) {
		Host host1 = new Host("203.0.113.240", StunnelUtility.testADMIN(), StunnelUtility.testADMIN());
		Host host2 = new Host("203.0.113.241", StunnelUtility.testADMIN(), StunnelUtility.testADMIN());

		HostManager hostManager = new HostManager();
		hostManager.addHost("1", host1);
		hostManager.addHost("2", host2);

		// only the SOL command is run; the others are just built
		new CommandForPowerUp();
		new CommandForPowerDown();
		new CommandForPowerCycle();
		new CommandForPowerReset();
		new CommandForReadingFan();
		new CommandForReadingIntrusion();
		new CommandForReadingPowerSupply();
		new CommandForReadingTemperature();
		new CommandForReadingVoltage();
		new CommandForReadingPowerSupplyAndIntrusion();
		new CommandForReadingSensors();
		new CommandForGettingACPIState();
		new CommandForGettingFRU();
		new CommandForGettingDeviceInfo();
		new CommandForGettingLANConfiguration();
		new CommandForGettingSELInfo();
		new CommandForGettingSELRecords();
		new CommandForGettingSNMPConfiguration();
		new CommandForEnableUIDLED();
		new CommandForDisableUIDLED();
		new CommandForGracefulPowerCycle();
		new CommandForGracefulReboot();
		new CommandForGracefulShutdown();
		hostManager.run(new CommandForStartSOL());

		// These options show each setter's expected shape: an IPMIUserAccount, plain Strings, and
		// an SnmpDestination whose index must lie in 1 to 3.
		IPMIUserAccount account = new IPMIUserAccount();
		account.userId = 0x03;
		account.username = "user";
		account.password = "user";
		account.userPrivilege = 0x02;
		new CommandForCreateAccount().setOption(account);

		new CommandForSetGatewayIP().setOption("203.0.113.254");
		new CommandForSetGatewayMAC().setOption("00:0d:48:09:01:a7");
		new CommandForSetSubnetMask().setOption("255.255.255.0");
		new CommandForSetSNMPCommunity().setOption("Public_SNMP");

		SnmpDestination destination = new SnmpDestination();
		destination.ip = "203.0.113.117";
		destination.mac = "00:06:1B:D9:91:60";
		destination.index = 1;
		new CommandForSetSNMPDestination().setOption(destination);

		new CommandForCheckRMCPVersion();
	}
	
	public static void main(String[] args) {
		

		// Repeats the SEL read 10000 times with fresh hosts and managers, printing progress every
		// 100 iterations, which gives 100 lines.
		for (int i = 0; i < 10000; i++) {
			if(i % 100 == 0)
				System.out.println("i= " + i);
			
			Host host1 = new Host("203.0.113.240", StunnelUtility.testADMIN(), StunnelUtility.testADMIN());
			Host host2 = new Host("203.0.113.241", StunnelUtility.testADMIN(), StunnelUtility.testADMIN());

			HostManager hostManager = new HostManager();
			hostManager.addHost("1", host1);
			hostManager.addHost("2", host2);

			// Clears every observer of the shared MessageCenter before each run.
			MessageCenter.getInstance().deleteObservers();
			hostManager.run(new CommandForGettingSELRecords());
		}
	}
}
