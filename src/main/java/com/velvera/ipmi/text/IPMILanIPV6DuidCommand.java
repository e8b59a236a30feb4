/*
 * Prints the DUID bytes as hex, after refusing with status 156 when the LAN protocol reports IPv4
 * only.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMIpv6Command;

public class IPMILanIPV6DuidCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {

		IPMILanCommand lanCommand = new IPMILanCommand(null);
		lanCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		if ( lanCommand.getIPProtocol() == 0 ) {
			MOut.getForCommand(this).println("Current protocol is IPv4 only");
			this.statusCode = 156;
			return;
		}

		IPMIOEMIpv6Command command = new IPMIOEMIpv6Command(null);
		command.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		byte[] duid = command.getDuid();
		// This output goes to MOut.getDefault() rather than to the command-specific stream used
		// for the IPv4-only message.
		MOut.getDefault().println( ByteUtility.bytesToHex(duid) );

		this.statusCode = 0x0;

	}
}
