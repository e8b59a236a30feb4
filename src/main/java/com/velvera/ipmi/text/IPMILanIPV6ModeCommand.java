/*
 * Reads or sets the IPv6 DHCP mode: 0 is stateless, 1 is stateful and 2 is disabled. preValidate
 * stores the requested mode in a field, and runCommand uses 99 as a sentinel to choose a query
 * over a set. After the IPv4-only check, a set goes through a lockdown check and maps the result
 * to a status code. A query prints the current mode name.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMIpv6Command;

public class IPMILanIPV6ModeCommand extends SuperBladeCommand {

	/**
	 * Holds 99 when a query is wanted and 0 to 2 when a set is wanted, as written by preValidate.
	 */
	int mode;

	@Override
	public boolean preValidate() {

		// The field is reset on every validation, so an earlier run cannot leave a set request
		// behind.
		mode = 99;

		// No arguments, or any count other than one, also gives a query, for example "mode 1 2".
		if ( this.parameters == null || this.parameters.length != 1 ) {
			return true;
		}

		try {
			mode = Integer.parseInt(parameters[0]);

			if ( mode < 0 || mode > 2 ) {
				MOut.getForCommand(this).println("Invalid parameters");
				MOut.getForCommand(this).println("Usage: ipmi lan ipv6 mode [stateless:0|stateful:1|disabled:2]");
				return false;
			}

		} catch ( NumberFormatException e ) {
			MOut.getForCommand(this).println("Invalid parameters");
			MOut.getForCommand(this).println("Usage: ipmi lan ipv6 mode [stateless:0|stateful:1|disabled:2]");
			return false;
		}

		return true;
	}

	@Override
	public void runCommand() throws Exception {

		IPMILanCommand lanCommand = new IPMILanCommand(null);
		lanCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		if ( lanCommand.getIPProtocol() == 0 ) {
			MOut.getForCommand(this).println("Current protocol is IPv4 only");
			this.statusCode = 156;
			return;
		}

		IPMIOEMIpv6Command cmd = new IPMIOEMIpv6Command(null);
		cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		if ( this.mode >= 0 && this.mode <= 2 ) {

			if ( checkIfSystemLockdown() ) {
				return;
			}

			// A result of 0 is success and 1 is reported as unsupported. Any other value counts as
			// a failure with status 149.
			int status = cmd.setIPV6DHCPMode(this.mode);

			if ( status == 0 ) {
				MOut.getForCommand(this).println("Done");
				this.statusCode = 0x0;
			} else if ( status == 0x1 ) { //Not supported
				MOut.getForCommand(this).println("This device is not supported");
				this.statusCode = 153;
			} else {
				MOut.getForCommand(this).println("Fail");
				this.statusCode = 149;
			}

		} else {

			int status = cmd.getIPV6DHCPMode();

			switch ( status ) {
			case 0: //Stateless
				MOut.getForCommand(this).println("Current mode is Stateless");
				this.statusCode = 0;
				break;
			case 1: //Stateful
				MOut.getForCommand(this).println("Current mode is Stateful");
				this.statusCode = 0;
				break;
			case 2: //Disabled
				MOut.getForCommand(this).println("Current mode is Disabled");
				this.statusCode = 0;
				break;
			// An unknown mode value prints nothing and sets status 144.
			default:
				this.statusCode = 144;
				break;
			}

		}

	}

}
