/*
 * Builds IPMI OEM requests (netfn 0xC0, command 0x68) that read and write IPv6 network settings
 * and DNS server addresses, and wraps them in typed helpers. The request builders put a selector
 * first (0x09 for IPv6 network values, 0x0A for DNS servers) and a read, write or clear code
 * second, then send through the inherited ipmiInterface and return the raw response. The helpers
 * turn a null response or a nonzero completion code into an IPMIException, or into false for some
 * setters. Setters that change one IPv6 field first read the current DHCP mode and auto-config
 * flag, so the single write request resends those values.
 */
package com.velvera.ipmi;

public class IPMIOEMIpv6Command  extends IPMICommand{
	public IPMIOEMIpv6Command(IPMIInterface ipmi) {
		super(ipmi);
	}

	/**
	 * Sends data 09 00 parameter and returns the response unchecked, possibly null; callers below
	 * use parameter 0 for the mode, 1 for auto config, 2 for the address list and 3 for the DUID.
	 */
	public IPMIMessage getIPv6NetworkCommand(byte parameter) {
		IPMIMessage request;
		request = new IPMIMessage();
		request.setCommandAndData((byte) 0xC0, (byte) 0x68
				, new byte[]{
						(byte) 0x09
						, (byte) 0x0
						, parameter
				});	
		return ipmiInterface.send(request);

	}
	
	public IPMIMessage setIPv6NetworkCommand(byte paramAddrSrc, byte paramEnableDynID, byte paramPrefix
			, byte[] pramAddr) {
		IPMIMessage request;
		// The data is the 5-byte header 09 01 addrSrc enableDynID prefix followed by pramAddr, so
		// the 17-byte blocks passed below give 22 bytes; a null pramAddr fails here.
		byte[] da = new byte[5+pramAddr.length];
		da[0] = 0x09; 
		da[1] = 0x1;
		da[2] = paramAddrSrc;
		da[3] = paramEnableDynID;
		da[4] = paramPrefix;
		System.arraycopy(pramAddr, 0, da, 5, pramAddr.length);
		request = new IPMIMessage();
		request.setCommandAndData((byte) 0xC0, (byte) 0x68
				, da);	
		return ipmiInterface.send(request);
	}

	
	public IPMIMessage getDNSServerCommand(boolean isIPv6) {
		return getDNSServerCommand(isIPv6, 1);		
	}
	
	/**
	 * Builds 0A, the source byte, then 1 for IPv6 or 0 for IPv4, and returns the response without
	 * checking it.
	 */
	public IPMIMessage getDNSServerCommand(boolean isIPv6, int source) {
		IPMIMessage request = new IPMIMessage();
		// source 1 reads the static servers, any other source selector 0x2
		byte param = 0x0;
		if (source != 1) {
			param = 0x2;
		}
		request.setCommandAndData((byte) 0xC0, (byte) 0x68
				, new byte[]{
						(byte) 0x0A
						, param
						, isIPv6 ? (byte) 0x1 : (byte) 0x0
				});	
		return ipmiInterface.send(request);
	}
	
	public IPMIMessage setDNSServerCommand(byte[] ip, boolean isIPv6) {
		IPMIMessage request;
		// Fixed 20 bytes: the header 0A 01 family 00, then the address from offset 4; IPv6 copies
		// 16 bytes to fill offsets 4–19, IPv4 copies 8 bytes and leaves offsets 12–19 zero; an ip
		// shorter than that makes arraycopy throw.
		byte[] da = new byte[20];
		da[0] = 0x0A; 
		da[1] = 0x1;
		da[2] = isIPv6 ? (byte) 0x1 : (byte) 0x0;
		da[3] = 0x0;
		System.arraycopy(ip, 0, da, 4, isIPv6 ? 16 : 8);
		request = new IPMIMessage();
		request.setCommandAndData((byte) 0xC0, (byte) 0x68
				, da);	
		return ipmiInterface.send(request);
	}	
	
	public IPMIMessage clearDNSServerCommand(boolean isIPv6) {
		return clearDNSServerCommand(isIPv6, 1);
	}
	
	public IPMIMessage clearDNSServerCommand(boolean isIPv6, int source) {
		IPMIMessage request;
		// Source 1 clears with code 1 and any other source with code 3, so for source 1 the data
		// is 0A 01 family 01: the set header with 1 in place of 0 in the fourth byte and no
		// address.
		byte param = 0x1;
		if (source != 1)
			param = 0x3;
			
		// typically the same as setDNSServerCommand(), but with
		// data bit.
		request = new IPMIMessage();
		request.setCommandAndData((byte) 0xC0, (byte) 0x68
				, new byte[]{
				(byte) 0x0A
				, param
				, isIPv6 ? (byte) 0x1 : (byte) 0x0
				, 0x1
				});
		return ipmiInterface.send(request);			
	}		
	
	/**
	 * Reads the same parameter 0 as getIPV6DHCPMode and treats any nonzero first data byte as
	 * stateful.
	 */
	public boolean isIPV6ModeStateful() throws IPMIException {
		IPMIMessage response;
		response = getIPv6NetworkCommand((byte) 0x0);
		if (response == null)
			throw new IPMIException("call getIPv6NetworkCommand failed");
		
		if (response.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		}
		if (response.data[0] == 0) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Parameter 1; any nonzero first data byte means auto config is on.
	 */
	public boolean isAutoConfig() throws IPMIException {
		IPMIMessage response;
		response = getIPv6NetworkCommand((byte) 0x1);
		if (response == null)
			throw new IPMIException("call getIPv6NetworkCommand failed");
		
		if (response.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		}
		if (response.data[0] == 0) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Reads the current mode first so the write keeps it, with prefix 0 and a 17-byte zero
	 * address; a failed write gives false, but a failed mode read still throws.
	 */
	public boolean setAutoConfigMode(boolean autoConfig) throws IPMIException {
		IPMIMessage response;
		int mode = getIPV6DHCPMode();
		response = setIPv6NetworkCommand((byte)mode, (byte) (autoConfig? 0x1: 0x0), (byte)0x0
				, new byte[17]);
		if (response != null && response.completionCode == 0) {
			return true;
		}
		return false;			
	}
	
	/**
	 * Writes the caller's mode directly with no prior read, and reports a failed write as false
	 * without throwing.
	 */
	public boolean setIPV6Network(int mode, boolean autoConfig) {
		IPMIMessage response;
		response = setIPv6NetworkCommand((byte)mode, (byte) (autoConfig? 0x1: 0x0), (byte)0x0
				, new byte[17]);		
		if (response != null && response.completionCode == 0) {
			return true;
		}
		return false;
	}
	
	public int getIPV6DHCPMode() throws IPMIException {
		IPMIMessage response;
		response = getIPv6NetworkCommand((byte) 0x0);
		if (response == null)
			throw new IPMIException("call getIPv6NetworkCommand failed");
		
		if (response.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		}
		// The byte is sign-extended, so a mode byte of 0xFF comes back as -1.
		return response.data[0];
	}	

	
	// returns 0 on success, 1 on invalid data field (0xCC), 2 otherwise
	public int setIPV6DHCPMode(int mode) throws IPMIException {
		IPMIMessage response;
		// Modes other than 1 and 2 keep the auto-config flag read from the device.
		boolean autoconfig = isAutoConfig();
		// mode 1 forces auto config on, mode 2 forces it off
		switch(mode) {
		case 1: autoconfig = true;break;
		case 2: autoconfig=false;break;
		default:
		}
		
		response = setIPv6NetworkCommand((byte)mode, (byte) (autoconfig? 0x1: 0x0), (byte)0x0
				, new byte[17]);
		
		if (response != null) {
			if (response.completionCode == 0x0) {
				return 0;
			}
			if (response.completionCode == (byte)0xCC)
				return 1;
		}
		return 2;
	}
	
	/**
	 * Makes two reads, auto config and then mode, before the write; the third header byte is 0
	 * when isStateless and 1 otherwise, and addr is appended unchanged after the header.
	 */
	public boolean setIPV6Address(byte[] addr, boolean isStateless) throws IPMIException {
		IPMIMessage response;
		boolean autoConfig = isAutoConfig();
		response = setIPv6NetworkCommand((byte)getIPV6DHCPMode(), (byte) (autoConfig ? 0x1 : 0x0)
				, isStateless ? (byte)0x0 : (byte)0x1
				, addr);
		if (response != null && response.completionCode == 0) {
			return true;
		}
		return false;
	}
	


	// use this command to get the active IPV6 address list.
	public byte[] getIPV6AddressList() throws IPMIException {
		IPMIMessage response = null;
		response = getIPv6NetworkCommand((byte) 0x2);
		if (response == null)
			throw new IPMIException("call getIPv6NetworkCommand failed");
		if (response.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode ));
		}	
		// Returns parameter 2's data bytes exactly as received.
		return response.data;
	}

	public byte[] getIPV4DNS() throws IPMIException {
		IPMIMessage response;
		response = getDNSServerCommand(false);

		if (response == null)
			throw new IPMIException("call getDNSServerCommand failed");
		if (response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));

		// An empty reply becomes null, so callers tell "no servers" from a failure, which throws.
		if (response.data.length == 0)
			return null;
		return response.data;		
	}
	

	
	/**
	 * Failures throw rather than return false, so true is the only return value; ip needs at least
	 * 8 bytes.
	 */
	public boolean setIPV4DNS(byte[] ip) throws IPMIException {	
		IPMIMessage response = setDNSServerCommand(ip, false);
		if (response == null) {
			throw new IPMIException("call setDNSServerCommand failed");
		}
		if (response.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		}		
		return true;		
	}
	
	
	public boolean clearIPV4DNS() throws IPMIException {
		IPMIMessage response = clearDNSServerCommand(false);
		if (response == null) {
			throw new IPMIException("call clearDNSServerCommand failed");
		}
		if (response.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		}
		return true;
	}	

	
	public byte[] getIPV6DNS() throws IPMIException {
		return getIPV6DNS(1);
	}
	
	public byte[] getIPV6DNS(int source) throws IPMIException {
		IPMIMessage response;
		response = getDNSServerCommand(true, source);
		if (response == null) {
			throw new IPMIException("call getIPv6DNSCommand failed");
		}
		if (response.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		}
		
		if (response.data.length == 0)
			return null;
		return response.data;
	}
	
	public boolean setIPV6DNS(String ip) throws IPMIException {
		IPMIMessage response;
		// Removes every colon before hex-decoding, so the remaining text must decode to at least
		// 16 bytes, the amount setDNSServerCommand copies for IPv6.
		response = setDNSServerCommand(ByteUtility.hexToBytes(ip.replaceAll(":", ""))
				, true);
		if (response == null) {
			throw new IPMIException("call setIPv6DNSCommand failed");
		}
		if (response.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		}

		return true;	
	}
	
	public boolean clearIPV6DNS() throws IPMIException {
		return clearIPV6DNS(1);
	}
	/**
	 * Source 1 clears with code 1 and other sources with code 3, as in clearDNSServerCommand.
	 */
	public boolean clearIPV6DNS(int source) throws IPMIException {	
		IPMIMessage response;
		response = clearDNSServerCommand(true, source);
		if (response == null) {
			throw new IPMIException("call setIPv6DNSCommand failed");
		}
		if (response.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		}		
		return true;
	}
	
	/**
	 * Parameter 3; the data bytes are returned as received.
	 */
	public byte[] getDuid() throws IPMIException {
		IPMIMessage response;
		response = getIPv6NetworkCommand((byte) 0x3);
		if (response == null)
			throw new IPMIException("call getIPv6NetworkCommand failed");
		
		if (response.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		}
		return response.data;		
	}	
	
	private void API____________() {}
}
