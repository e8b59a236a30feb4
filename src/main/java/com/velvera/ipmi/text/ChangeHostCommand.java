/*
 * Switches the shell's active managed system, adds a new one, or removes one from the shared
 * HostCenter list. execute() first calls preValidate(). preValidate() reads the parameters into
 * the ip, username and password fields, handles removal ("-N"), wildcard and index shortcuts and
 * host-name lookup, and returns true only when there is a target to apply. execute() then probes
 * the target with checkIfConnectable() on a clone of the config and fills in stored credentials
 * from HostCenter. Finally it updates the live config, registers it with HostCenter and saves.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class ChangeHostCommand extends Command {

	/**
	 * These fields are filled by preValidate() and read by execute(). Both methods clear them, so
	 * one run never sees another run's values.
	 */
	String ip = null;
	String username = null;
	String password = null;

	public ChangeHostCommand() {
		super();
	}

	/**
	 * Every path that only prints something (usage, removal, a bad name) returns false so that
	 * execute() stops. An empty parameter array fills no field and so reaches the "IP cannot be
	 * null" message.
	 */
	public boolean preValidate() {
		ip = null;
		username = null;
		password = null;

		if (parameters == null) {
			listUsageAndHosts();
            return false;
		}

		// Set once at least one parameter is given. It is cleared again only when name resolution
		// fails, which turns the call into a printout of the current setting.
		boolean isParameterKeyin = false;
		if (parameters != null && parameters.length >= 1) {
			ip = parameters[0];
			isParameterKeyin = true;
		}

		if (parameters != null && parameters.length >= 2) {
			username = parameters[1];
			isParameterKeyin = true;
		}

		if (parameters != null && parameters.length >= 3) {
			password = parameters[2];
			isParameterKeyin = true;
		}

		if (ip == null) {
			MOut.getForCommand(this).println("IP cannot be null");
			return false;
		}

		if (ip.startsWith("-")) {
			int index = -1;
			try {
				// "-3" parses to 3. "-x" leaves index at -1, so nothing is removed, but the call
				// still ends with false.
				index = Integer.parseInt(ip.substring(1, ip.length()));
			} catch (NumberFormatException e) {
				// its ok
			}

			// The last remaining host is never removed, whatever index is given.
			if (HostCenter.getInstance().size() == 1) {
				MOut.getForCommand(this).println("Cannot remove host");
				return false;
			}

			if (index != -1) {
				if (index >= 1 && index <= HostCenter.getInstance().size()) {

					// The index is 1-based, as in the listing, so "-2" removes list entry 1. The
					// IP is read before removal so it can still be reported.
					String hostIP = HostCenter.getInstance().getHost(index - 1)
							.getIp();
					HostCenter.getInstance().removeHostByIndex(index - 1);
					System.out.println(hostIP + " removed");
					try {
						// The list is written back only when HostCenter reports isDefault() or
						// isFound(). A save error is printed and then ignored.
						if ((HostCenter.getInstance().isDefault())
								|| (HostCenter.getInstance().isFound())) {
							HostCenter.getInstance().save();
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
			return false;
		}

		// Both the "*.9" and the ".9" forms keep the leading octets of the current IP; replaceIP()
		// does the merge.
		if (ip.startsWith("*")) {
			ip = replaceIP(ip);
		} else if (ip.startsWith(".")) {
			ip = replaceIP(ip);
		}

		// support "ch 1" , 1 is index of current list
		try {
			// A bare number is a 1-based index into the host list. If it is out of range,
			// the text is kept as typed and goes on to the IP check below.
			int hostIndex = Integer.parseInt(ip);
			if (hostIndex >= 1 && hostIndex <= HostCenter.getInstance().size()) {
				ip = HostCenter.getInstance().getHost(hostIndex - 1).getIp();

				MOut.getForCommand(this).println(hostIndex + " -> " + ip);
			}

		} catch (NumberFormatException e) {
			// its ok
		}

		// Text that is not a dotted IP is treated as a host name and replaced by its resolved
		// numeric address.
		if (ip != null && !SuperBladeTool.validateIP(ip)) {
			try {
				ip = InetAddress.getByName(ip).getHostAddress();
			} catch (UnknownHostException e) {
				MOut.getForCommand(this).println("IP format error !");
				// fall through to show the current setting
				isParameterKeyin = false;
			}
		}

		if (isParameterKeyin) {
			return true;
		}

		MOut.getForCommand(this).println("Current setting: ");
		MOut.getForCommand(this).println("IP       : " + config.getIp());
		MOut
				.getForCommand(this).println(
						"Username : " + config.getUserName());

		MOut.getForCommand(this).println(
				"Available command: IP [username] [password]");

		return false;

	}

	/**
	 * Runs when ch is given no parameters at all.
	 */
	private void listUsageAndHosts() {
		MOut.getForCommand(this).println("Current setting: ");
		MOut.getForCommand(this).println("IP       : " + config.getIp());
		MOut
				.getForCommand(this).println(
						"Username : " + config.getUserName());

		
		MOut.getForCommand(this).println("");
		MOut.getForCommand(this).println("Current managed system(s):  ");
		MOut.getForCommand(this).println("");
		MOut.getForCommand(this).println(
				HostCenter.getInstance().toFormatedStringWithTagLoc());
		
		MOut.getForCommand(this).println("Use \"ch -<#>\" to remove. # is index");
		
		MOut.getForCommand(this).println("Use \"ch\" to change or add managed system (IP)");
		MOut.getForCommand(this).println("Use \"<\" or \">\" to switch managed system on shell prompt");
		MOut.getForCommand(this).println("");
		MOut.getForCommand(this).println("Usage: ch <IP> [username] [password]");
		MOut.getForCommand(this).println("Using wild card for IP");
		MOut.getForCommand(this).println("ex: 192.168.100.118 change to 192.168.100.9");
		MOut.getForCommand(this).println("    CMM>ch *.9");
		MOut.getForCommand(this).println("");

		

	}

	public String replaceIP(String p) {
		String[] ipSegment = new String[4];

		String oldIP = config.getIp();

		StringTokenizer st = new StringTokenizer(oldIP, ".");
		ipSegment[0] = st.nextToken();
		ipSegment[1] = st.nextToken();
		ipSegment[2] = st.nextToken();
		ipSegment[3] = st.nextToken();

		int lastPosIndex = 0;
		for (int i = 3; i > 0; i--) {
			lastPosIndex = p.lastIndexOf(".");

			if (lastPosIndex == -1) {
				break;
			}

			ipSegment[i] = p.substring(lastPosIndex + 1, p.length());

			p = p.substring(0, lastPosIndex);

		}

		return ipSegment[0] + "." + ipSegment[1] + "." + ipSegment[2] + "."
				+ ipSegment[3];
	}

	public void execute() {

		// validation here
		if (!preValidate()) {
			return;
		}

		// Probing a clone leaves the live config untouched when the target cannot be reached.
		IPMIInterfaceConfig target = (IPMIInterfaceConfig) config.clone();
		target.setIp(ip);
		if (!checkIfConnectable(target)) {
			MOut.getForCommand(this).println("Cannot connect to " + ip);
			return;
		}

		// Credentials stored for this IP fill in whichever of username or password was not typed.
		// Typed values take priority; with neither available, the current values stay.
		IPMIInterfaceConfig foundConfig = HostCenter.getInstance().findbyIP(ip);
		String connectUsername = null;
		String connectPassword = null;

		if (foundConfig != null) {
			connectUsername = foundConfig.getUserName();
			connectPassword = foundConfig.getPassword();
		}

		if (ip != null) {
			MOut.getForCommand(this).println("Old IP       : " + config.getIp());
			config.setIp(ip);
			MOut.getForCommand(this).println("New IP       : " + ip);
		}

		if (username != null) {
			MOut.getForCommand(this).println(
					"Old Username : " + config.getUserName());
			config.setUserName(username);
			MOut.getForCommand(this).println("New Username : " + username);
		} else {
			if (connectUsername != null) {
				config.setUserName(connectUsername);
			}
		}

		if (password != null) {
			MOut.getForCommand(this).println(
					"Old Password : " + config.getPassword());
			config.setPassword(password);

			MOut.getForCommand(this).println("New Password : " + password);
		} else {
			if (connectPassword != null) {
				config.setPassword(connectPassword);
			}
		}
		
		// setSMCRAKP and save run after the config is registered. On an IOException, setSMCRAKP is
		// called again with config.getIp(), which equals ip at this point, and the stack trace is
		// printed.
		HostCenter.getInstance().addHost(config);
		try {
			SuperBladeTool.setSMCRAKP(ip, config);
			HostCenter.getInstance().save();
		} catch (IOException e) {
			SuperBladeTool.setSMCRAKP(config.getIp(), config);
			e.printStackTrace();
		}

		ip = null;
		username = null;
		password = null;

	}

	/**
	 * Reachability is decided by up to two GUID requests. The first goes by IP alone, with any
	 * exception swallowed. If it returned nothing, the second goes through the full config. A
	 * non-null GUID from either request means the system is connectable.
	 */
	public static boolean checkIfConnectable(IPMIInterfaceConfig config) {
		boolean result = false;
		byte[] guid = null;
		try{
			guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp(), 3, 0);
		}catch (Exception e){
			
		}
		if (guid == null) {
			guid = IPMIMessagingCommand.getSystemGUIDbyConfig(config, 3, 0);
		}
		if (guid != null) {
			return true;
		}

		return false;

	}

}
