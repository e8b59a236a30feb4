/*
 * Builds OEM requests (netfn 0xC0, command 0x70, selector 0x67) that read or set the port number
 * of a service code. getPort and setPort turn a null response or a nonzero completion code into an
 * exception. Three probes read service 0x0F and report stunnel support, a dynamic port and a
 * version; on a nonzero completion code they return false or 0 instead of throwing.
 */
package com.velvera.ipmi;

public class IPMIOEMPortServiceCommand extends IPMICommand{
	public IPMIOEMPortServiceCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}
	
	public IPMIMessage getPortServiceCommand(byte service) {
		IPMIMessage request = new IPMIMessage();
		// parameter 0x67, read (0x0) for the given service
		request.setCommandAndData((byte) 0xC0, (byte) 0x70
				, new byte[]{(byte) 0x67
				, (byte)0x0
				, service});	
		return ipmiInterface.send(request);		
	}
	
	
	public IPMIMessage setPortServiceCommand(byte service, int port) {
		IPMIMessage request = new IPMIMessage();

		// Five bytes: 67 01 service, then the port in two bytes at offsets 3–4 from intTo2Bytes.
		byte[] da = new byte[5]; 
		da[0]=(byte) 0x67;
		da[1] = 0x1;
		da[2] = service;
		ByteUtility.intTo2Bytes(da, 3, port); 
		
		request.setCommandAndData((byte) 0xC0, (byte)0x70, da);
		return ipmiInterface.send(request);	
	}	
	
	
	/**
	 * A null response throws an IPMIException that carries the null response; other failures go
	 * through the inherited ccode2Exception, and the port is decoded from the first two data
	 * bytes.
	 */
	public int getPort(byte service) throws Exception{
		IPMIMessage response = getPortServiceCommand(service);
		if (response == null) {
			throw new IPMIException(response, "Call getPortService failed");
		}
		if (response.completionCode != 0) {
			throw ccode2Exception(response);
		}		
		return ByteUtility.twoBytesToIntLSB(response.data); 
	}

	public boolean setPort(byte service, int port) throws IPMIException {
		IPMIMessage response = setPortServiceCommand(service, port);
		if (response == null) {
			throw new IPMIException(response, "Call setPortService failed");
		}
		if (response.completionCode != 0) {
			throw ccode2Exception(response);
		}
		return true;		
	}
	
	
	// service 0x0F reports stunnel support in the low nibble of its first data byte.
	public boolean checkStunnelSupport() throws IPMIException {
		IPMIMessage response = getPortServiceCommand((byte) 0x0F);
		if (response == null) {
			throw new IPMIException(response, "Call getPortService to check stunnel failed");
		}
		if (response.completionCode == 0) {
			// Character 1 of the hex text is the second digit of the first byte, its low nibble:
			// data 03 00 gives "3" and true, while 10 00 gives "0" and false.
			return !"0".equals(ByteUtility.bytesToHex(response.data).trim().substring(1, 2));
		}
		return false;
	}

	public boolean isDynamicStunnelPort() throws IPMIException {
		IPMIMessage response = getPortServiceCommand((byte) 0x0F);
		if (response == null) {
			throw new IPMIException(response, "Call getPortService to check stunnel failed");
		}
		if (response.completionCode == 0) {
			// True only when the reply is exactly the two bytes 03 00; any other length or value
			// gives false.
			return "03 00".equals(ByteUtility.bytesToHex(response.data).trim());
		}
		return false;
	}
	
	/**
	 * @return stunnel version reported by service 0x0F, 0 if not supported
	 * @throws IPMIException
	 */
	public int checkStunenelVer() throws IPMIException {
		IPMIMessage response = getPortServiceCommand((byte) 0x0F);
		if (response == null) {
			throw new IPMIException(response, "Call getPortService to check stunnel ver failed");
		}
		if (response.completionCode == 0) {
			// The first data byte is sign-extended into an int.
			return (int)(response.data[0]);
		}
		return 0; // not support
	}
	
	private void OEM_PORT_SERVICE_API_________() {}
	
	private void OEM_PORT_SERVICE_CMD_________() {}
}
