/*
 * Shows, clears or sets the IPv6 DNS servers in slots 1 and 2. preValidate checks the arguments
 * first. runCommand then stops early if the LAN protocol reports IPv4 only. With no arguments it
 * reads both slots through IPMIOEMIpv6Command. With "clear" it empties one slot through that same
 * command. With any other argument it sets the server through IPMIOEMWebSettingCommand. Both write
 * paths check system lockdown first, and setting is refused when the Redfish configuration reports
 * IPv6 DNS auto mode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMIpv6Command;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.redfish.text.DNSRedfishService;
import com.velvera.redfish.text.SMTPRedfishHelper;

public class IPMILanIPV6DNSCommand extends SuperBladeCommand implements DNSRedfishService {

	@Override
	public boolean preValidate() {

		// Null parameters mean a read-only query, so there is nothing to validate.
		if ( parameters != null ) {
			boolean invalid = false;

			// The do/while(false) lets a bad index break out before the address check runs.
			do {
				// The second argument is optional. "fe80::1 3" fails the range check, and "clear
				// x" fails parsing; both end up marked invalid.
				if ( parameters.length >= 2 ) {

					try {
						int index = Integer.parseInt(parameters[1]);

						if( index < 1 || index > 2 ) {
							invalid = true;
							break;
						}

					} catch ( NumberFormatException e ) {
						invalid = true;
						break;
					}
				}

				// The first argument must be "clear" in any case, or a valid IPv6 address.
				if ( ! "clear".equalsIgnoreCase(parameters[0]) && ! SMTPRedfishHelper.isValidIPv6(parameters[0]) ) {
					invalid = true;
				}

			} while (false);

			if ( invalid ) {
				MOut.getForCommand(this).println("Invalid parameter");
				this.printUsage();
				return false;
			}
		}

		return true;
	}

	@Override
	public void runCommand() throws Exception {

		IPMILanCommand lanCommand = new IPMILanCommand(null);
		lanCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		// A protocol value of 0 means IPv4 only, so no IPv6 request is sent.
		if ( lanCommand.getIPProtocol() == 0 ) {
			MOut.getForCommand(this).println("Current protocol is IPv4 only");
			this.statusCode = 156;
			return;
		}

		IPMIOEMIpv6Command command = new IPMIOEMIpv6Command(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		if ( null == this.parameters ) { //To get IPV6 DNS

			String dns1;

			// A failure reading slot 1 aborts with status 149. A failure on slot 2 is swallowed
			// below, which leaves dns2 null and falls back to a single "DNS:" line.
			try {
				byte data[] = command.getIPV6DNS( 1 );

				if ( null == data) {
					dns1 = "empty";
				} else {

					// The bytes are decoded with the platform default charset.
					dns1 = new String(data);

				}

			} catch (IPMIException e) {
				MOut.getForCommand(this).println(e.getLocalizedMessage());
				this.statusCode = 149;
				return;
			}

			String dns2 = null;

			try {
				byte data[] = command.getIPV6DNS( 2 );

				if ( null == data) {
					dns2 = "empty";
				} else {

					dns2 = new String(data);

				}
			} catch (IPMIException e) {
				//do nothing
			}

			if ( null == dns2 ) {
				MOut.getForCommand(this).println("DNS: " + dns1);
			} else {
				MOut.getForCommand(this).println("DNS1: " + dns1);
				MOut.getForCommand(this).println("DNS2: " + dns2);
			}

			this.printUsage();
			this.statusCode = 0x0;

		} else if ( parameters[0].equalsIgnoreCase("clear") ) {

			if ( checkIfSystemLockdown() ) {
				return;
			}

			// The slot defaults to 1. The parse cannot fail here because preValidate already
			// accepted 1 or 2.
			int index = 1;

			if( getParameters().length >= 2 ) {
				index = Integer.parseInt( getParameters()[1] );
			}

			if ( command.clearIPV6DNS(index) ) {
				MOut.getForCommand(this).println("Done");
				this.statusCode = 0x0;
			} else {
				// A false result from clearIPV6DNS is reported as an empty slot, and the status is
				// still 0.
				MOut.getForCommand(this).println("DNS is empty");
				this.statusCode = 0x0;
			}

		} else { //To set IPV6 DNS

			if ( checkIfSystemLockdown() ) {
				return;
			}
			
			// The auto-mode check reads the Redfish configuration obtained from super.getConfig().
			if(isRedfishDNSIPv6AutoMode(super.getConfig())) {
				MOut.getForCommand(this).println("Unable to set DNS in IPv6 auto mode");
				this.statusCode = 149;
				return;
			}
			
			IPMIOEMWebSettingCommand cmdInternal = new IPMIOEMWebSettingCommand( ipmiCMMOEMCommand.getIPMIInterface() );
			
			byte index = 1;

			if( getParameters().length >= 2 ) {
				// Narrowing to byte keeps the validated values 1 and 2 unchanged.
				index = (byte) Integer.parseInt( getParameters()[1] );
			}
			
			// Every set passes the fixed type value 1 to setDNS along with the address and slot.
			byte ipv6_type = 1;
			
			if ( cmdInternal.setDNS( getParameters()[0], ipv6_type, index ) ) {
				MOut.getForCommand(this).println("Done");
				this.statusCode = 0x0;
			} else {
				MOut.getForCommand(this).println("Set DNS failed");
				printUsage();
				this.statusCode = 149;
			}

		}

	}

	public void printUsage() {
		MOut.getForCommand(this).println("");
		MOut.getForCommand(this).println("To set DNS  : ipmi lan ipv6 dns <ip> [number (1 to 2)]");
		MOut.getForCommand(this).println("To clear DNS: ipmi lan ipv6 dns clear [number (1 to 2)]");
	}

}
