/*
 * Shows or changes the host name used for dynamic DNS. While dynamic update is off, only the state
 * is printed. When it is on, no argument prints the stored host name and an argument writes a new
 * one. A write first requires NTP time sync. It then rebuilds the whole DDNS record from the
 * stored TSIG state and server address, replacing only the host name.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.util.StringTokenizer;

public class IPMIOEMDDNSHostNameCommand extends IPMIX10OEMWebSettingAbstractCommand {
	/**
	 * Item index for getNTPDateTime, separate from the DDNS item indices below.
	 */
	private static final byte NTPSetting = 0;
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
		byte [] status = ipmiCMMOEMWebSettingCommand.getDDNS(IPMIOEMDDNSListCommand.DDNSState );
		if ( status[0] == 0) {
			MOut.getForCommand(this).println("Dynamic Update State is " + ((status[0]==0)?"Disable":"Enable") );
		}else {
			if( this.parameters==null ) {
				byte [] _data= ipmiCMMOEMWebSettingCommand.getDDNS(HostName);
				String r = new String(_data);
				MOut.getForCommand(this).println( r );
			}else{
				if(this.checkIfSystemLockdown()) {
					return;
				}
				// A zero first byte ends the command with the NTP message and status 0, with no
				// write.
				byte [] _support= ipmiCMMOEMWebSettingCommand.getNTPDateTime(NTPSetting);
				if( _support[0]==0 ) {
					MOut.getForCommand(this).println("You should synchronize system time with NTP first.");
					statusCode = 0;
					return;
				}
		
				byte [] _data2= ipmiCMMOEMWebSettingCommand.getDDNS(IPMIOEMDDNSServerCommand.TSIGState );
				byte [] _data1 = ipmiCMMOEMWebSettingCommand.getDDNS(DNSServerIP);
				String DNSServer = new String(_data1);
		
				// Record layout: byte 0 holds the TSIG state, bytes 1 to 4 the server IPv4 octets,
				// and the host name starts at byte 5, followed by one zero byte. A host name of 5
				// characters gives 6+5=11 bytes.
				byte [] _data = new byte[6 + parameters[0].length()];
				_data[0] = _data2[0];
				
				int _index = 0;
				
				StringTokenizer st = new StringTokenizer(DNSServer, ".");			
				while(_index<4) {
					_index++;
					_data[_index] = (byte)Integer.parseInt( st.nextToken() );
				}
				
		
				System.arraycopy(parameters[0].getBytes(), 0, _data, 5, parameters[0].length());			
				// The current state byte is passed back unchanged along with the rebuilt record.
				ipmiCMMOEMWebSettingCommand.setDDNS(status[0], _data);
				MOut.getForCommand(this).println("Done");
			
			}
		}
		
		statusCode= 0;
	}
}
