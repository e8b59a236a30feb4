/*
 * Shows or changes the dynamic DNS server address. preValidate requires the first argument, when
 * one is given, to be an IP address. When dynamic DNS is on, no argument prints the stored server
 * address. An argument writes a new address after the lockdown and NTP checks. The record is
 * rebuilt from the stored TSIG state and host name, so only bytes 1 to 4 change.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.util.StringTokenizer;

public class IPMIOEMDDNSServerCommand extends IPMIX10OEMWebSettingAbstractCommand {
	private static final byte NTPSetting = 0;
	public static final byte DDNSState = 0;
	public static final byte TSIGState = 1;
	public static final byte DNSServerIP = 2;
	public static final byte HostName = 3;

	@Override
	public boolean preValidate() {
		if(this.parameters!=null) {
			if (!IPMILanCommand.isIPAddress( (this.parameters)[0])) {
				MOut.getForCommand(this).println("IP format error!");
				return false;
			}
		}
		return true;
	}
	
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
		byte [] status = ipmiCMMOEMWebSettingCommand.getDDNS( DDNSState );
		if( status[0] == 0) {
			MOut.getForCommand(this).println("Dynamic DNS State is " + ((status[0]==0)?"Disable":"Enable"));
		}else {
			if( this.parameters==null ) {
				byte [] _data= ipmiCMMOEMWebSettingCommand.getDDNS(DNSServerIP);
				String r = new String(_data);
				MOut.getForCommand(this).println( r );
			}else{	
				if(this.checkIfSystemLockdown()) {
					return;
				}
	
				byte [] _support= ipmiCMMOEMWebSettingCommand.getNTPDateTime(NTPSetting);
				if( _support[0]==0 ) {
					MOut.getForCommand(this).println("You should synchronize system time with NTP first.");
					statusCode = 0;
					return;
				}
		
		
				byte [] _data1 = ipmiCMMOEMWebSettingCommand.getDDNS(TSIGState);
				byte [] _data2= ipmiCMMOEMWebSettingCommand.getDDNS(IPMIOEMDDNSServerCommand.HostName);
		
				// Same layout as the host-name command: the TSIG byte, four address octets, the
				// host name from byte 5, then one zero byte. A 5-byte host name gives 11 bytes.
				byte [] _data = new byte[6 + _data2.length];
				_data[0] = _data1[0];
		
				// The host name and the address fill separate ranges, byte 5 onward and bytes 1 to
				// 4, so the order of these two steps does not matter.
				System.arraycopy(_data2, 0, _data, 5, _data2.length);
				
				
				int _index = 0;
				StringTokenizer st = new StringTokenizer( (this.parameters)[0], ".");	
				while(_index<4) {
					_index++;
					// Octets above 127 wrap to negative byte values but keep the same bit pattern,
					// e.g. 192 is stored as 0xC0.
					_data[_index] = (byte)Integer.parseInt( st.nextToken() );
				}
				
				// Writes back the unchanged state byte together with the new record.
				ipmiCMMOEMWebSettingCommand.setDDNS(status[0], _data );
				MOut.getForCommand(this).println("Done");
			}
		}
		
		statusCode= 0;
	}
}
