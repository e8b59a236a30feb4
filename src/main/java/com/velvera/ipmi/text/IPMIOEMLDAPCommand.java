/*
 * Configures the board's LDAP client through OEM web-setting IPMI calls, or prints the current
 * LDAP settings when no arguments are given. preValidate parses and range-checks all seven
 * arguments into the byte fields, and runCommand later sends those same fields, so preValidate
 * must run first on the same instance. For a write, runCommand requires that the system is not
 * locked down and that Active Directory and RADIUS are both off, then writes items 0 to 6 in
 * order.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPMIOEMLDAPCommand extends IPMIX10OEMWebSettingAbstractCommand
{
	/**
	 * These fields hold the wire-ready values built by preValidate; they stay null or zero when no
	 * arguments were given, which is the read-only case.
	 */
	private byte authentication;
	private byte ssl;
	private byte[] port;
	private byte[] ip;
	private byte[] bindPassword;
	private byte[] bindDN;
	private byte[] searchBase;
	private String usage =
			"Usage: ipmi oem x10cfg ldap "
			+ "[<authentication> "
			+ "<SSL> "
			+ "<port> "
			+ "<ip address> "
			+ "<bind password> "
			+ "<bind DN> "
			+ "<search base>]\n"
			+ "For authentication:\n"
			+ "On  : 1\n"
			+ "Off : 0\n"
			+ "For SSL:\n"
			+ "On  : 1\n"
			+ "Off : 0\n"
			+ "* When SLL is on, port number should be 636; Off, port number should be 389";

	@Override
	public boolean preValidate()
	{
		// No arguments means a read of the current settings, so nothing is parsed here.
		if (parameters == null) {
			return true;
		}
		
		// All seven values must be given together; a partial update is rejected.
		if (parameters.length != 7) {
			MOut.getForCommand(this).println(usage);
			return false;
		}
		
		try {
			authentication = Byte.parseByte(parameters[0]);
			// Byte.parseByte accepts -128 to 127, so 2 parses and is then rejected by this range
			// check, while 300 fails in the parse itself.
			if (authentication < 0 || authentication > 1) {
				MOut.getForCommand(this).println("authentication should be 0 or 1");
				MOut.getForCommand(this).println(usage);
				return false;
			}
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).println("authentication should be number");
			MOut.getForCommand(this).println(usage);
			return false;
		}

		try {
			ssl = Byte.parseByte(parameters[1]);
			if (ssl < 0 || ssl > 1) {
				MOut.getForCommand(this).println("ssl should be 0 or 1");
				MOut.getForCommand(this).println(usage);
				return false;
			}
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).println("ssl should be number");
			MOut.getForCommand(this).println(usage);
			return false;
		}

		int tmpPort;
		try {
			tmpPort = Integer.parseInt(parameters[2]);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).println("port should be number");
			MOut.getForCommand(this).println(usage);
			return false;
		}
		
		// The port is tied to the SSL flag: ssl 1 requires 636 and ssl 0 requires 389, so only
		// these two port values ever reach the board.
		if (ssl == 1) {
			if (tmpPort != 636) {
				MOut.getForCommand(this).println("port should be 636");
				MOut.getForCommand(this).println(usage);
				return false;
			}
		} else {
			if (tmpPort != 389) {
				MOut.getForCommand(this).println("port should be 389");
				MOut.getForCommand(this).println(usage);
				return false;
			}
		}
		// The read path decodes these two bytes with twoBytesToIntLSB.
		port = new byte[2];
		ByteUtility.intTo2Bytes(port, 0, tmpPort);

		try {
			String ipValidateRegexp = "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}"
					+ "(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))";
			Pattern p = Pattern.compile(ipValidateRegexp);
			Matcher match = p.matcher(parameters[3]);
			if (!match.matches()) {
				throw new NumberFormatException();
			}
			ip = ByteUtility.ipToBytes(parameters[3]);
		} catch (NumberFormatException e) {
			MOut.getForCommand(this).println("ip address should be ###.###.###.###");
			MOut.getForCommand(this).println(usage);
			return false;
		}
		
		// Length is counted in bytes of the platform default charset, so a multi-byte character
		// counts more than once; exactly 255 bytes is still accepted.
		bindPassword = parameters[4].getBytes();
		if (bindPassword.length > 255) {
			MOut.getForCommand(this).println("Bind password should less then 255 characters");
			MOut.getForCommand(this).println(usage);
			return false;
		}
		
		bindDN = parameters[5].getBytes();
		if (bindDN.length > 255) {
			MOut.getForCommand(this).println("Bind DN should less then 255 characters");
			MOut.getForCommand(this).println(usage);
			return false;
		}

		searchBase = parameters[6].getBytes();
		if (searchBase.length > 255) {
			MOut.getForCommand(this).println("Search base should less then 255 characters");
			MOut.getForCommand(this).println(usage);
			return false;
		}

		return true;
	}

	@Override
	public void runCommand() throws Exception
	{
		if (!isX10CFGSupported()) {
			MOut.getForCommand(this).println("This device is not supported ");
			statusCode = 153;
			return;
		}

		byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		// Work continues only when isBeforeX12 is true and isB3ST1GUID does not match the system
		// GUID; every other board gets the Redfish hint and stops.
		if (isBeforeX12() && !IPMIMessagingCommand.isB3ST1GUID(systemGUID)) {

		}
		else {
			MOut.getForCommand(this).println("LDAP command is not supported on this device, you may try redfish accountService ldap command instead.");
			statusCode = 153;
			return;
		}
	
		
		if (checkIfSWProductKeyNotActivated()) {
			return;
		}
		IPMIOEMWebSettingCommand oemCommand = new IPMIOEMWebSettingCommand(null);
		oemCommand.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());

		if (parameters == null) {
			// Selectors 0 to 6 follow the same order as the setLdap writes below; inside this
			// branch these local arrays shadow the fields of the same names.
			byte[] auth = oemCommand.getLdap((byte) 0);
			byte[] ssl = oemCommand.getLdap((byte) 1);
			byte[] port = oemCommand.getLdap((byte) 2);
			byte[] ip = oemCommand.getLdap((byte) 3);
			byte[] pass = oemCommand.getLdap((byte) 4);
			byte[] dn = oemCommand.getLdap((byte) 5);
			byte[] base = oemCommand.getLdap((byte) 6);
			
			MOut.getForCommand(this).printf(" %-50s | %20s \n","Item", "Value");
			MOut.getForCommand(this).printf(" %-50s | %20s \n","----", "-----");
			// A null reply prints an empty value instead of failing, so the table always has seven
			// rows.
			MOut.getForCommand(this).printf(" %-50s | %20s \n","LDAP Authentication", (auth == null) ? "" : (auth[0] == 1 ? "On" : "Off"));
			MOut.getForCommand(this).printf(" %-50s | %20s \n","LDAP Authentication over SSL", (ssl == null) ? "" : (ssl[0] == 1 ? "On" : "Off"));
			MOut.getForCommand(this).printf(" %-50s | %20s \n","Port", (port == null) ? "" : ByteUtility.twoBytesToIntLSB(ByteUtility.getBytes(port, 0, 2)));
			// Masking with 0xFF prints each octet unsigned, so byte -64 prints as 192.
			MOut.getForCommand(this).printf(" %-50s | %20s \n","IP Address", (ip == null) ? "" :
					(((int)ip[0]) & 0xFF) + "." + (((int)ip[1]) & 0xFF) + "." + (((int)ip[2]) & 0xFF) + "." + (((int)ip[3]) & 0xFF));
			MOut.getForCommand(this).printf(" %-50s | %20s \n","Bind Password", (pass == null) ? "" : new String(pass).trim());
			MOut.getForCommand(this).printf(" %-50s | %20s \n","Bind DN", (dn == null) ? "" : new String(dn).trim());
			MOut.getForCommand(this).printf(" %-50s | %20s \n","Bind Search Base", (base == null) ? "" : new String(base).trim());
			statusCode = 0;
			MOut.getForCommand(this).println("\n" + usage);
			return;
		}
		
		//check if system in lock down
		if (checkIfSystemLockdown()) {
			statusCode = 156;
			return;
		}

		// Byte 0 of selector 0 is taken as the enable flag; a failed read stops the update, and so
		// does an enabled Active Directory.
		byte[] activeDirectory = oemCommand.getADServer((byte) 0);
		byte enableActiveDirectory = 0;
		if (activeDirectory != null) {
			enableActiveDirectory = activeDirectory[0];
		}
		
		if (activeDirectory == null) {
			MOut.getForCommand(this).println("Get Active Directory server fail");
			statusCode = 149;
			return;
		}
		
		if (enableActiveDirectory == 1) {
			MOut.getForCommand(this).println("Active Directory has been enabled, please disable Active Directory before enabling LDAP");
			statusCode = 149;
			return;
		}
		
		// RADIUS follows the same rule: it must be readable and not enabled before LDAP is
		// written.
		byte[] radius = oemCommand.getRadius((byte) 0);
		byte enableRadius = 0;
		if (radius != null) {
			enableRadius = radius[0];
		}
		
		if (radius == null) {
			MOut.getForCommand(this).println("Get Radius fail");
			statusCode = 149;
			return;
		}
		
		if (enableRadius == 1) {
			MOut.getForCommand(this).println("Radius has been enabled, please disable Radius before enabling LDAP");
			statusCode = 149;
			return;
		}
		
		boolean retStat;
		ByteBuffer bb;
			
		bb = ByteBuffer.allocate(1);
		bb.put(authentication);
		// Writes stop at the first failure, and items already written before it are not undone
		// here.
		retStat = oemCommand.setLdap((byte) 0, bb.array());
		if (retStat == false) {
			MOut.getForCommand(this).println("Set LDAP authentication failed");
			statusCode = 149;
			return;
		}
		
		bb = ByteBuffer.allocate(1);
		bb.put(ssl);
		retStat = oemCommand.setLdap((byte) 1, bb.array());
		if (retStat == false) {
			MOut.getForCommand(this).println("Set LDAP authentication over SSL failed");
			statusCode = 149;
			return;
		}
		
		retStat = oemCommand.setLdap((byte) 2, port);
		if (retStat == false) {
			MOut.getForCommand(this).println("Set LDAP port failed");
			statusCode = 149;
			return;
		}
		
		retStat = oemCommand.setLdap((byte) 3, ip);
		if (retStat == false) {
			MOut.getForCommand(this).println("Set LDAP ip failed");
			statusCode = 149;
			return;
		}
		
		retStat = oemCommand.setLdap((byte) 4, bindPassword);
		if (retStat == false) {
			MOut.getForCommand(this).println("Set bind password failed");
			statusCode = 149;
			return;
		}
		
		retStat = oemCommand.setLdap((byte) 5, bindDN);
		if (retStat == false) {
			MOut.getForCommand(this).println("Set bind DN failed");
			statusCode = 149;
			return;
		}
		
		retStat = oemCommand.setLdap((byte) 6, searchBase);
		if (retStat == false) {
			MOut.getForCommand(this).println("Set search base failed");
			statusCode = 149;
			return;
		}
		
		MOut.getForCommand(this).println("Done");
		statusCode = 0;
	}
}
