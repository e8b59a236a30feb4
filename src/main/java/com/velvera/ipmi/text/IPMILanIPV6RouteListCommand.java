/*
 * Prints both static IPv6 routes as prefix/length plus router address. It stops early with status
 * 156 when the LAN protocol reports IPv4 only. It prints a notice with status 0 when static
 * routing is off.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;

public class IPMILanIPV6RouteListCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		IPMILanCommand command = new IPMILanCommand(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		if ( command.getIPProtocol() == 0 ) {
			MOut.getForCommand(this).println("Current protocol is IPv4 only");
			this.statusCode = 156;
			return;
		}

		// A disabled static route is not an error, so the status stays 0 and neither router is
		// read.
		if ( ! command.isRouteStaticEnabled() ) {
			MOut.getForCommand(this).println("Static route is not enabled");
			this.statusCode = 0x0;
			return;
		}

		// Router 1 and router 2 each have their own getters, and each router needs three reads:
		// prefix length, address and prefix value.
		int prefixLength1 = command.getStaticRouterPrefixLength1();
		String ip1 = command.getStaticRouterIP1();
		String prefixValue1 = command.getStaticRouterPrefixValue1();

		MOut.getForCommand(this).println("Router 1:");
		MOut.getForCommand(this).println("          Prefix to Route: " + prefixValue1 + "/" + prefixLength1);
		MOut.getForCommand(this).println("           Router Address: " + ip1);

		int prefixLength2 = command.getStaticRouterPrefixLength2();
		String ip2 = command.getStaticRouterIP2();
		String prefixValue2 = command.getStaticRouterPrefixValue2();

		MOut.getForCommand(this).println("Router 2:");
		MOut.getForCommand(this).println("          Prefix to Route: " + prefixValue2 + "/" + prefixLength2);
		MOut.getForCommand(this).println("           Router Address: " + ip2);

		this.statusCode = 0x0;

	}

}
