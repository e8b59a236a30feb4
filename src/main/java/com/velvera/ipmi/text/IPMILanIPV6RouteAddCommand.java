/*
 * Adds static IPv6 route 1 or 2. preValidate requires exactly four arguments: ID, prefix length,
 * prefix value and router address. It stores them in fields that runCommand later writes through
 * IPMILanCommand, after the lockdown and IPv4-only checks.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.stunnel.StunnelUtility;

public class IPMILanIPV6RouteAddCommand extends SuperBladeCommand {

	int id;
	int prefixLength;
	String prefixValue;
	String address;

	@Override
	public boolean preValidate() {

		if ( this.parameters == null || this.parameters.length != 4 ) {
			printUsage();
			return false;
		}

		try {
			id = Integer.parseInt(parameters[0]);
		} catch ( NumberFormatException e ) {
			printUsage();
			return false;
		}

		try {
			prefixLength = Integer.parseInt(parameters[1]);
		} catch ( NumberFormatException e ) {
			printUsage();
			return false;
		}

		// The range check runs before the ID check, so "3 200 ..." reports the prefix error first.
		if ( prefixLength < 0 || prefixLength > 128 ) {
			MOut.getForCommand(this).println("Prefix length must be 0 to 128");
			printUsage();
			return false;
		}

		if ( id != 1 && id != 2 ) {
			MOut.getForCommand(this).println("ID must be 1 or 2");
			printUsage();
			return false;
		}

		// Only the router address is checked as IPv6. The prefix value is stored exactly as given.
		if ( ! StunnelUtility.isIPv6(parameters[3]) ) {
			MOut.getForCommand(this).println("Not a valid IPv6 address.");
			MOut.getForCommand(this).println("You may try standard IPv6 address format:");
			MOut.getForCommand(this).println("0000:0000:0000:0000:0000:0000:0000:0000");
			return false;
		}


		prefixValue = parameters[2];
		address = parameters[3];

		return true;
	}

	@Override
	public void runCommand() throws Exception {

		if ( checkIfSystemLockdown() ) {
			return;
		}

		IPMILanCommand command = new IPMILanCommand(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		if ( command.getIPProtocol() == 0 ) {
			MOut.getForCommand(this).println("Current protocol is IPv4 only");
			this.statusCode = 156;
			return;
		}

		// A valid but non-standard address, such as a shortened form, is converted to the standard
		// form before it is written.
		if ( !IPMILanCommand.isStandardIPv6Address(address) ) {
			address = IPMILanCommand.StandardIPv6Converter(address);
		}

		// Address, prefix length and prefix value are written as three separate calls in this
		// order, and their results are not checked.
		command.setStaticRouterAddress(id, address);
		command.setStaticRouterPrefixLength(id, prefixLength);
		command.setStaticRouterPrefixValue(id, prefixValue);

		this.statusCode = 0x0;
	}

	public void printUsage() {
		MOut.getForCommand(this).println(
				"Usage: ipmi lan ipv6 route add <ID> <prefix Length> <prefix value> <address>");
	}

}
