/*
 * Clears static IPv6 route 1 or 2. It takes one argument, which must be the route ID. After the
 * lockdown and IPv4-only checks, it overwrites the prefix length, prefix value and router address.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;

public class IPMILanIPV6RouteClearCommand extends SuperBladeCommand {

	int id;

	@Override
	public boolean preValidate() {

		if ( this.parameters == null || this.parameters.length != 1 ) {
			MOut.getForCommand(this).println(
					"Usage: ipmi lan ipv6 route clear <ID>");
			return false;
		}

		try {
			id = Integer.parseInt(parameters[0]);

			if ( id != 1 && id != 2 ) {
				MOut.getForCommand(this).println("ID must be 1 or 2");
				return false;
			}

		} catch ( NumberFormatException e ) {
			MOut.getForCommand(this).println("Invalid ID");
			return false;
		}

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

		// The prefix length is set to 0xff (255), which lies outside the 0 to 128 range that the
		// add command accepts. Both addresses are then zeroed in the standard eight-group form.
		command.setStaticRouterPrefixLength(id, 0xff);
		command.setStaticRouterPrefixValue(id, "0000:0000:0000:0000:0000:0000:0000:0000");
		command.setStaticRouterAddress(id, "0000:0000:0000:0000:0000:0000:0000:0000");

		this.statusCode = 0x0;

	}

}
