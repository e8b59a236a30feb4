/*
 * Shows the IPv6 static route state, or switches it on or off. It shows the state when there is
 * not exactly one argument; otherwise it writes, after a lockdown check.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;

public class IPMILanIPV6RouteStatusCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {

		IPMILanCommand command = new IPMILanCommand(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		if ( command.getIPProtocol() == 0 ) {
			MOut.getForCommand(this).println("Current protocol is IPv4 only");
			this.statusCode = 156;
			return;
		}

		// Any argument count other than one, including two or more, gives the query instead of a
		// change.
		if ( this.parameters == null || parameters.length != 1 ) {

			if ( command.isRouteStaticEnabled() ) {
				MOut.getForCommand(this)
						.println("IPv6 static route is currently enabled");
			} else {
				MOut.getForCommand(this)
						.println("IPv6 static route is currently disabled");
			}

			this.statusCode = 0x0;

			return;
		}

		// Lockdown is checked only on the write path, after the protocol check.
		if ( checkIfSystemLockdown() ) {
			return;
		}

		if ( this.parameters[0].equalsIgnoreCase("on") ) {
			// "on" writes the value 3 and "off" writes 2. The match ignores case.
			command.setRouteStatus((byte) 3);
			MOut.getForCommand(this).println("done");
		} else if ( this.parameters[0].equalsIgnoreCase("off") ) {
			command.setRouteStatus((byte) 2);
			MOut.getForCommand(this).println("done");
		} else {
			// An unknown argument prints usage, but the status is still set to 0 below.
			printUsage();
		}

		this.statusCode = 0x0;
	}

	public void printUsage() {
		MOut.getForCommand(this).println(
				"Usage: ipmi lan ipv6 route status [on | off]");
	}

}
