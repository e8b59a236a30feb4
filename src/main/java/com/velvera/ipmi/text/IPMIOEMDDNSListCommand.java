/*
 * Prints the dynamic DNS settings, read item by item with getDDNS. The server address and host
 * name are read and shown only when the update state byte is nonzero, while the TSIG state is
 * always shown. Status is 0 once the support and product-key checks pass.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMDDNSListCommand extends IPMIX10OEMWebSettingAbstractCommand {
	
	/**
	 * Item indices for getDDNS, the same values the host-name and server commands use.
	 */
	public static final byte DDNSState = 0;
	public static final byte TSIGState = 1;
	public static final byte DNSServerIP = 2;
	public static final byte HostName = 3;

	@Override
	public void runCommand() throws Exception {
		if( isX10CFGSupported() ==false ) {
			MOut.getForCommand(this).println("This device is not supported");
			statusCode = 153;
			return;
		}
		if(this.checkIfSWProductKeyNotActivated()) {
			return;
		}

		IPMIOEMWebSettingCommand ipmiCMMOEMWebSettingCommand = new IPMIOEMWebSettingCommand( ipmiCMMOEMCommand.getIPMIInterface() );
		byte [] _data = ipmiCMMOEMWebSettingCommand.getDDNS(DDNSState);
		// Only byte 0 of the state reply is used: zero prints Disable and any other value prints
		// Enable.
		MOut.getForCommand(this).println("Dynamic Update State  : " + ((_data[0]==0)?"Disable":"Enable") );
		if(_data[0] != 0) {
			_data = ipmiCMMOEMWebSettingCommand.getDDNS(DNSServerIP);
			MOut.getForCommand(this).println("Dynamic DNS Server IP : " + new String(_data));
			_data = ipmiCMMOEMWebSettingCommand.getDDNS(HostName);
			MOut.getForCommand(this).println("BMC Host Name         : " + new String(_data));
		}
		
		_data = ipmiCMMOEMWebSettingCommand.getDDNS(TSIGState);
		MOut.getForCommand(this).println("TSIG Authentication   : " + ((_data[0]==0)?"Disable":"Enable") );
		
		statusCode= 0;
	}
}
