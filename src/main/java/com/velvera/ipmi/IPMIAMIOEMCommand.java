package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

public class IPMIAMIOEMCommand extends IPMICommand {
	/** define the mode value of virtual media attach */
	public static final byte AMI_VIRTUAL_MEDIA_ATTACH = 0;

	/** define the mode value of virtual media auto attach */
	public static final byte AMI_VIRTUAL_MEDIA_AUTO_ATTACH = 1;

	/** define the mode value of virtual media detach */
	public static final byte AMI_VIRTUAL_MEDIA_DETACH = 2;

	/** define absolute mouse mode value */
	public static final byte AMI_MOUSE_MODE_ABSOLUTE = 2;

	/** define relative mouse mode value */
	public static final byte AMI_MOUSE_MODE_RELATIVE = 1;

	/** define other mouse mode value */
	public static final byte AMI_MOUSE_MODE_OTHER = 3;

	/**
	 * constructor
	 * 
	 * @param iPMIInterface
	 *            It's relative IPMIInterface object.
	 * @category constructor, CONFIG
	 */
	public IPMIAMIOEMCommand(IPMIInterface iPMIInterface) {
		super(iPMIInterface);
	}

	/**
	 * GetKVMSessionToken Command API.
	 * 
	 * @param solsession
	 *            sol session key (not used)
	 * @param kvmsession
	 *            kvm session key (not used)
	 * @see IPMIMessage
	 * @category API
	 */
	public IPMIMessage getKVMSessionTokenCommand(byte[] solsession, byte[] kvmsession) {
		byte[] solsessionData = new byte[] {};
		byte[] kvmsessionData = new byte[] {};
		IPMIMessage request = new IPMIMessage();		
		byte[] reqdata = new byte[0x21];
		reqdata[0] = 1;
		System.arraycopy(solsessionData, 0, reqdata, 1, 16);
		System.arraycopy(kvmsessionData, 0, reqdata, 17, 16);		
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}
	
	/**
	 * get kvm token command for IPMI AMI command.
	 * @return
	 */
	public IPMIMessage getKVMSessionTokenSH7757Command() {
		
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[0x00];
				
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}	
						
	/**
	 * send remove if clear chassis intrusion query command.
	 * 
	 * @return
	 */
	public IPMIMessage getIfRemoveClearChassisIntrusionCommand() {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[0];
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}
					
	/**
	 * GetMouseMode command.
	 * 
	 * @return
	 */
	public IPMIMessage getMouseModeCommand() {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[] {};
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * SetMouseMode command.
	 * 
	 * @return
	 */
	public IPMIMessage setMouseModeCommand(byte mode) {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata ={(byte)0x04, mode };
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * get lan mode query command send.
	 * 
	 * @return
	 */
	public IPMIMessage getLANModeCommand() {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[] { 0x0c, 0x00 };
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * Set LAN Mode.
	 * 
	 * @param mode
	 * @return
	 */
	public IPMIMessage setLANModeCommand(byte mode) {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[] { 0x0c, 0x01, mode };
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * get supported lan mode query command send.
	 * 
	 * @return
	 */
	private IPMIMessage getLANModeCapCommand() {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[] {};
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * get lan mode query command send.
	 * 
	 * @return
	 */
	public IPMIMessage getAMILANModeCommand() {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[] {};
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * 
	 * @param interfaceType
	 * @param mode
	 * @return
	 */
	public IPMIMessage setAMILANModeCommand(byte interfaceType, byte mode) {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[] { 0x0c, 0x01, interfaceType, mode };
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * set virtual media attach mode.
	 * 
	 * @param mode
	 * @return
	 */
	public IPMIMessage setVirtualMediaAttachModeCommand(byte mode) {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[] { 0x0b, mode, 0x00 };
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * get DNS Server query command send.
	 * 
	 * @return
	 */
	public IPMIMessage getDNSServerCommand() {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[0];
		request.setCommandAndData((byte) 0xC8, (byte) 0x43, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * set DNS Server configuration.
	 * 
	 * @return
	 */
	public IPMIMessage setDNSServerCommand(byte[] ipServer1, byte[] ipServer2) {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[] { ipServer1[0], ipServer1[1], ipServer1[2], ipServer1[3], ipServer2[0],
				ipServer2[1], ipServer2[2], ipServer2[3] };
		request.setCommandAndData((byte) 0xC8, (byte) 0x44, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * Is B9 platform query command.
	 * 
	 * @return
	 */
	public IPMIMessage isB9Command() {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[0];
		request.setCommandAndData((byte) 0xC0, (byte) 0x16, reqdata);
		return this.ipmiInterface.send(request);
	}

	
	
	/**
	 * GetUIDStatusCommand command.
	 * 
	 * @return
	 */
	public IPMIMessage GetUIDStatusCommand() {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[] {  };
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * enable UID command.
	 * 
	 * @return
	 */
	public IPMIMessage enableUIDCommand() {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[] {  };
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * disable UID command.
	 * 
	 * @return
	 */
	public IPMIMessage disableUIDCommand() {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[] {  };
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	
	/**
	 * get all temperature 
	 * 
	 * @return
	 */
	public IPMIMessage getAllTemperatureCommand() {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata= new byte[] {};
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * get all PWM
	 * 
	 * @return
	 */
	public IPMIMessage getPWMCommand() {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata= new byte[] {(byte)0x71, 0x00};
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * set PWM 
	 * 
	 * @return
	 * @param zone
	 * @param duty
	 */
	public IPMIMessage setPWMCommand(byte zone, byte duty) {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata= new byte[] {(byte)0x71, 0x01 , zone, duty};
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	
	/**
	 * Get Firmware update status
	 * 
	 * @return
	 */
	public IPMIMessage getFirmwareUpdateStatusCommand() {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata= new byte[] {};
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	
	/**
	 * Get bbp Shutdown time
	 * @param timeout 
	 * 
	 * @return
	 */
	public IPMIMessage bbpTimeoutSettingCommand(byte[] timeout) {
		IPMIMessage request = new IPMIMessage();
		byte[] data = new byte[timeout.length+1];
		data[0]=(byte) 0x62;
		System.arraycopy(timeout, 0, data, 1, timeout.length);
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, data);
		return this.ipmiInterface.send(request);
	}

	
	/**
	 * Get Network Link Status command
	 * 
	 * @return
	 */
	public IPMIMessage getNetworkLinkStatusCommand() {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[] {  };
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	/**
	 * NetworkLink Configuration command
	 * 
	 * @return
	 */
	public IPMIMessage networkLinkConfigCommand(byte mode) {
		IPMIMessage request = new IPMIMessage();
		byte[] reqdata = new byte[] { 0x63, mode };
		request.setCommandAndData((byte) 0xC0, (byte) 0x70, reqdata);
		return this.ipmiInterface.send(request);
	}

	
	/**
	 * send GetKVMSessionToken command.
	 * 
	 * @return:the valid token in string format
	 */
	public String getKVMSessionToken() {
		String token = null;
		IPMIMessage response = getKVMSessionTokenCommand(null, null);
		if (response == null) {
			return token;
		}
		if (response.completionCode == 0) {
			byte[] password = new byte[16];
			System.arraycopy(response.data, 76, password, 0, 16);
			token = new String(password);
		}
		return token;
	}

	/**
	 * get the KVM session token for SH7757
	 * @return string
	 */
	public String getKVMSessionTokenSH7757() {
		String token = null;
		IPMIMessage response = getKVMSessionTokenCommand(null, null);
		
		if (response == null) {
			return token;
		}
				
		if (response.completionCode == 0) {
			byte[] password = new byte[16];
			// token offset depends on the response length
			if( response.data.length == 57 ){
				System.arraycopy(response.data, 40, password, 0, 16);
			}
			else if( response.data.length == 61 ){
				System.arraycopy(response.data, 44, password, 0, 16);
			}			
			token = new String(password);
		}
			
		return token;		 
	}	
	
	/**
	 * Clear chassis intrusion query command
	 * 
	 * @return
	 */
	public boolean getIfRemoveClearChassisIntrusion() {
		IPMIMessage response = this.getIfRemoveClearChassisIntrusionCommand();
		
		boolean removeClearChassis;
		if (response == null) {
			removeClearChassis = false;
		} else if (response.completionCode == 0 && response.data.length > 0) {
			removeClearChassis = response.data[0] == ((byte) 0x01);
		} else {
			removeClearChassis = false;
		}
		
		return removeClearChassis;
	}

	/**
	 * get mouse mode 
	 * @return
	 */
	public byte getMouseMode() throws IPMIException {
		byte mode = 0x00;
		IPMIMessage response = this.getMouseModeCommand();
		if ((response == null) || (response.completionCode != 0)) {
			throw new IPMIException("Call getMouseMode failed");
		} else {
			mode = response.data[0];
		}
		return mode;
	}
	
	/**
	 * set moudse mode 
	 * @param mode
	 * @return
	 */
	public boolean setMouseMode(byte mode) throws IPMIException {
		IPMIMessage response = this.setMouseModeCommand(mode);
		boolean ret = false;
		if ((response != null) && (response.completionCode == 0)) {
			ret = true;
		} else {
			throw new IPMIException("Call setMouseMode failed");
		}
		return ret;
	}
	
	/**
	 * get LAN Mode.
	 * 
	 * @return short int:get from send and receive LAN command string.
	 *         <p>
	 *         Dedicated: 0
	 *         <p>
	 *         Shared: 1
	 *         <p>
	 *         Failover: 2
	 *         <p>
	 *         Share-AIOM: 3
	 *         <p>
	 *         Share-AOC: 4
	 *         <p>
	 *         Failover-AIOM: 5
	 *         <p>
	 *         Failover-AOC: 6
	 *         <p>
	 *         Share-Onboard: 7
	 *         <p>
	 *         Failover-Onboard: 8
	 * @exception IPMIException
	 */
	public byte getLANMode() throws IPMIException {

		byte ret = 0x00;
		IPMIMessage response = getLANModeCommand();
		if ((response == null) || (response.completionCode != 0)) {
			throw new IPMIException("Call getLANModeCommand failed");
		} else {
			if (response.data.length != 1) {
				throw new IPMIException("GetLANModeCommand data length invalid");
			}

			ret = response.data[0];
		}
		return ret;
	}

	/**
	 * Set LAN Mode API
	 * 
	 * @param mode
	 *            Mode can be: :
	 *            <p>
	 *            Dedicated: 0
	 *            <p>
	 *            Shared: 1
	 *            <p>
	 *            Failover: 2
	 *            <p>
	 *            Share-AIOM: 3
	 *            <p>
	 *            Share-AOC: 4
	 *            <p>
	 *            Failover-AIOM: 5
	 *            <p>
	 *            Failover-AOC: 6
	 *            <p>
	 * @return
	 */
	public boolean setLANMode(byte mode) throws IPMIException {
		IPMIMessage response = this.setLANModeCommand(mode);
		boolean ret = false;
		if ((response != null) && (response.completionCode == 0)) {
			ret = true;
		} else {
			throw new IPMIException("Call setLANModeCommand failed");
		}
		return ret;
	}

	/**
	 * Get supported Lan mode.
	 * 
	 * @return byte[]:get from send and receive LAN command string.
	 * 
	 * @exception IPMIException
	 */
	public byte[] getLANModeCap() throws IPMIException {
		IPMIMessage response = getLANModeCapCommand();
		if (response == null) {
			throw new IPMIException("Call getLANModeCapCommand failed");
		}
		if (response.completionCode != 0) {
			throw ccode2Exception(response);
		}

		if (response.data.length <= 0) {
			throw new IPMIException("GetLANModeCommand data length invalid");
		}

		return response.data;
	}

	/**
	 * getAMILANModes API
	 * 
	 * @return: byte[2]:get from send and receive LAN command string.
	 * @exception IPMIException
	 */
	public byte[] getAMILANMode() throws IPMIException {

		byte[] ret = new byte[2];
		IPMIMessage response = this.getAMILANModeCommand();
		if ((response == null) || (response.completionCode != 0)) {
			throw new IPMIException("Call getAMILANModeCommand failed");
		} else {
			if (response.data.length != 2) {
				throw new IPMIException("GetAMILANModeCommand data length invalid");
			}

			if ((response.data[0] != 0x00) && (response.data[0] != 0x01) && (response.data[1] != 0x00) && (response.data[1] != 0x01)) {
				ret[0] = -1;
				ret[1] = -1;
			} else {
				ret[0] = response.data[0];
				ret[1] = response.data[1];
			}
			
		}
		return ret;
	}

	/**
	 * Set AMI Mode API
	 * 
	 * @param interfaceType
	 *            Interface type
	 * @param mode
	 *            LAN mode
	 * @return
	 */
	public boolean setAMILANMode(byte interfaceType, byte mode) throws IPMIException {
		IPMIMessage response = this.setAMILANModeCommand(interfaceType, mode);
		boolean ret = false;
		if (response == null) {
			throw new IPMIException("Call setAMILANModeCommand failed");
		}
		if (response.completionCode != 0) {
			throw ccode2Exception(response);
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Set virtual media attach mode
	 * @param mode
	 * @return
	 * @throws IPMIException 
	 */
	public boolean setVirtualMediaAttachMode(byte mode) throws IPMIException {
		IPMIMessage response = this.setVirtualMediaAttachModeCommand(mode);
		boolean ret = false;
		if (response == null) {
			throw new IPMIException("Call setVirtualMediaAttachMode failed");
		}
		if (response.completionCode != 0) {
			throw ccode2Exception(response);
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * getDNSServer command
	 * 
	 * @return:String[]
	 * @exception IPMIException
	 */
	public String[] getDNSServer() throws IPMIException {
		IPMIMessage response = this.getDNSServerCommand();
		if (response == null) {
			throw new IPMIException("Call getDNSServerCommand failed");
		}
		if ((response.completionCode != 0) || (response.data.length != 8)) {
			throw ccode2Exception(response);
		}

		String[] dnsServerIP = new String[2];
		int i = 0, j = 0;
		byte[] server1 = new byte[4];
		byte[] server2 = new byte[4];
		System.arraycopy(response.data, 0, server1, i, 4);
		System.arraycopy(response.data, 4, server2, j, 4);
		dnsServerIP[0] = (server1[0] & 0xFF) + "." + (server1[1] & 0xFF) + "." + (server1[2] & 0xFF) + "." + (server1[3] & 0xFF);
		dnsServerIP[1] = (server2[0] & 0xFF) + "." + (server2[1] & 0xFF) + "." + (server2[2] & 0xFF) + "." + (server2[3] & 0xFF);
		return dnsServerIP;
	}

	/**
	 * set DNS Server.
	 * 
	 * @param dnsServer1
	 * @param dnsServer2
	 * @return boolean
	 */
	public boolean setDNSServer(String dnsServer1, String dnsServer2) throws IPMIException {
		byte[] dnsServerBytes1 = ByteUtility.ipToBytes(dnsServer1);
		byte[] dnsServerBytes2 = ByteUtility.ipToBytes(dnsServer2);

		IPMIMessage response = this.setDNSServerCommand(dnsServerBytes1, dnsServerBytes2);
		boolean ret = false;
		if (response == null) {
			throw new IPMIException("Call setDNSServerCommand failed");
		}
		if (response.completionCode != 0) {
			throw ccode2Exception(response);
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Is B9 platform query command.
	 * 
	 * @return
	 */
	public boolean isB9() throws IPMIException {
		IPMIOEMCommand modelCommand = new IPMIOEMCommand(ipmiInterface);
		String boardModel = modelCommand.getBoardModel();
		return (boardModel!=null) && (boardModel.indexOf("B9")!=-1);
	}

	public boolean isX9() throws IPMIException {
		IPMIOEMCommand modelCommand = new IPMIOEMCommand(ipmiInterface);
		String boardModel = modelCommand.getBoardModel();
		return (boardModel!=null) && (boardModel.indexOf("X9")!=-1);
	}
	
	/**
	 * send get UID status query command.
	 * @return
	 * @throws IPMIException
	 */
	public byte getUIDStatus() throws IPMIException{
		IPMIMessage response = this.GetUIDStatusCommand();
		if (response == null){
			throw new IPMIException("Call GetUIDStatusCommand failed");
		}
		if (response.completionCode != 0){
			throw ccode2Exception(response);
		}
		else
			return response.data[0];
	}

	/**
	 * send enable UID command.
	 * @throws IPMIException
	 */
	public void enableUID() throws IPMIException{
		IPMIMessage response = this.enableUIDCommand();
		if (response == null){
			throw new IPMIException("Call enableUIDCommand failed");
		}
		if (response.completionCode != 0) {
			throw ccode2Exception(response);
		}
		return ;
	}
	
	/**
	 * send disable UID command.
	 * @throws IPMIException
	 */
	public void disableUID() throws IPMIException{
		IPMIMessage response = this.disableUIDCommand();
		if (response == null){
			throw new IPMIException("Call disableUIDCommand failed");
		}
		if (response.completionCode != 0) {
			throw ccode2Exception(response);
		}
		return ;
	}


	
	/**
	 * get all temperature 
	 * 
	 * @return
	 * @throws IPMIException 
	 */
	public byte[] getAllTemperature() throws IPMIException {
		IPMIMessage response = this.getAllTemperatureCommand();
		if (response == null){
			throw new IPMIException("Call getAllTemperatureCommand failed");
		}
		if (response.completionCode != 0) {
			throw ccode2Exception(response);
		}
		return response.data;
	}

	
	/**
	 * get all PWM
	 * 
	 * @return
	 * @throws IPMIException 
	 */
	public byte[] getPWM() throws IPMIException {
		IPMIMessage response = this.getPWMCommand();
		if (response == null){
			throw new IPMIException("Call getPWMCommand failed");
		}
		if (response.completionCode != 0) {
			throw ccode2Exception(response);
		}
		return response.data;
	}


	/**
	 * set PWM 
	 * 
	 * @param zone
	 * @param duty
	 */
	public void setPWM(byte zone, byte duty) throws IPMIException {
		IPMIMessage response = this.setPWMCommand(zone, duty);
		if (response == null){
			throw new IPMIException("Call setPWMCommand failed");
		}
		if (response.completionCode != 0) {
			throw ccode2Exception(response);
		}
	}
	
	/**
	 * Get Firmware Update status
	 * 
	 * @return
	 * @throws IPMIException 
	 */
	public byte getFirmwareUpdateStatus() throws IPMIException {
		IPMIMessage response = this.getFirmwareUpdateStatusCommand();
		if (response == null) {
			throw new IPMIException("Call getFirmwareUpdateStatusCommand failed");
		} else if (response.completionCode != 0) {
			throw ccode2Exception(response);
		} else {
			return response.data[0];
		}
	}

	
	/**
	 * Get bbp Shutdown time
	 * 
	 * @return
	 * @throws IPMIException 
	 */
	public byte[] getbbpTimeout() throws IPMIException {
		byte[] bbpTimeout;  
		IPMIMessage response = this.bbpTimeoutSettingCommand(new byte[] {0x00});
		if (response == null) {
			throw new IPMIException("Get BBP Timeout failed");
		}
		if (response.completionCode != 0) {
			throw ccode2Exception(response);
		}
		bbpTimeout = new byte[] { response.data[1], response.data[2] };
		return bbpTimeout;
	}
	
	
	/**
	 * disable bbp Shutdown time
	 * @throws IPMIException 
	 */
	public void disablebbpShutdownTime() throws IPMIException {
		IPMIMessage response = this.bbpTimeoutSettingCommand(new byte[] {0x01, 0x00});
		if (response == null) {
			throw new IPMIException("Disable BBP Timeout failed");
		}
		if (response.completionCode != 0) {
			throw ccode2Exception(response);
		}
	}
	

	/**
	 * Enable bbp Shutdown time
	 * @param timeout 
	 * @throws IPMIException 
	 */
	public void enablebbpShutdownTime(byte[] timeout) throws IPMIException {
		byte[] data = new byte[4];
		data[0] = (byte) 0x01;
		data[1] = (byte) 0x01;
		System.arraycopy(timeout, 0, data, 2, 2);
		IPMIMessage response = this.bbpTimeoutSettingCommand(data);
		if (response == null) {
			throw new IPMIException("Enable BBP Timeout failed");
		}
		if (response.completionCode != 0) {
			throw ccode2Exception(response);
		}
	}
	
	
	/**
	 * Network Link status
	 * 
	 * @return
	 * @throws IPMIException
	 */
	public byte[] getNetworkLinkStatus() throws IPMIException {
		byte[] info = null;
		IPMIMessage response = this.getNetworkLinkStatusCommand();
		if (response == null) {
			throw new IPMIException("Call getNetworkLinkStatus failed");
		} else if (response.completionCode != 0) {
			throw ccode2Exception(response);
		} else {
			info = response.data;
		}

		return info;
	}

	/**
	 * Network Link configuration
	 * 
	 * @return
	 * @throws IPMIException
	 */
	public byte getNetworkLinkConfig() throws IPMIException {
		IPMIMessage response = this.networkLinkConfigCommand((byte) 0x00);
		if (response == null) {
			throw new IPMIException("Call getNetworkLinkConfig failed");
		} else if (response.completionCode != 0) {
			throw ccode2Exception(response);
		} else {
			return response.data[0];
		}
	}

	/**
	 * get Actived Interface.
	 * 
	 * @return
	 * @throws IPMIException
	 */
	public String getActivedInterface() throws IPMIException {
		byte[] status = getNetworkLinkStatus();
		if (status != null && status.length > 1) {
			return (status[1] == 0) ? "Dedicate" : "Share";
		} else {
			return "Unknown";
		}
	}

	/**
	 * get Dedicated Link Mode : Auto Negotiation; 10M Half Duplex; 10M Full Duplex; 100M Half Duplex; 100M Full Duplex; 1G Half Duplex; 1G Full Duplex;
	 * ; Unknown.
	 * 
	 * @return
	 * @throws IPMIException
	 */
	public String getDedicatedLinkMode() throws IPMIException {
		byte config = getNetworkLinkConfig();
		String ret;
		if (config == 0) {
			ret = "Auto Negotiation"; 
		} else if (config == 1) {
			ret = "10M Half Duplex";
		} else if (config == 2) {
			ret = "10M Full Duplex"; 
		} else if (config == 3) {
			ret = "100M Half Duplex";
		} else if (config == 4) {
			ret = "100M Full Duplex"; 
		} else if (config == 5) {
			ret = "1G Half Duplex"; 
		} else if (config == 6) {
			ret = "1G Full Duplex"; 
		} else {
			ret = "Unknown";
		}
		return ret;
	}

	/**
	 * get Dedicated Status.
	 * 
	 * @return
	 * @throws IPMIException
	 */
	public String getDedicatedStatus() throws IPMIException {
		byte[] status = getNetworkLinkStatus();
		if (status != null && status.length == 9) {
			return (status[4] == 0x00) ? "Disconnected" : "Connected";
		} else {
			return "Unknown";
		}
	}

	/**
	 * get Dedicated Speed.
	 * 
	 * @return
	 * @throws IPMIException
	 */
	public String getDedicatedSpeed() throws IPMIException {
		byte[] status = getNetworkLinkStatus();
		if (status != null && status.length == 9 && status[4] != 0) {
			if (status[5] == 0) {
				return "";
			} else if (status[5] == 1) {
				return "";
			} else if (status[5] == 2) {
				return "";
			} else if (status[5] == 3) {
				return "";
			}
		}
		return "Unknown";
	}
	
	/**
	 * get Dedicated Duplex Mode.
	 * 
	 * @return
	 * @throws IPMIException
	 */
	public String getDedicatedDuplexMode() throws IPMIException {
		byte[] status = getNetworkLinkStatus();
		if (status != null && status.length == 9 && status[4] != 0) {
			return (status[3] == 0) ? "Half Duplex" : "Full Duplex";
		} else {
			return "Unknown";
		}
	}

	/**
	 * get Share Status.
	 * 
	 * @return
	 * @throws IPMIException
	 */
	public String getShareStatus() throws IPMIException {
		byte[] status = getNetworkLinkStatus();
		if (status != null && status.length == 9) {
			return (status[7] == 0x00) ? "Disconnected" : "Connected";
		} else {
			return "Unknown";
		}
	}

	/**
	 * get Share speed.
	 * 
	 * @return
	 * @throws IPMIException
	 */
	public String getShareSpeed() throws IPMIException {
		
		byte[] status = getNetworkLinkStatus();
		if (status != null && status.length == 9) {
			int idx = status[8];
			switch (idx) {
			case 1:
			case 2:
				return "";
			case 3:
			case 4:
			case 5:
				return "";
			case 6:
			case 7:
				return "";
			case 8:
				return "";
			case 9:
				return "";
			case 10:
				return "";
			case 11:
				return "";
			case 12:
				return ""; 
			case 13:
				return ""; 
			case 14:
				return "";
			default:
				return "Unknown";
			}
		} else {
			return "";
		}
	}

	/**
	 * get Share Duplex Mode.
	 * 
	 * @return
	 * @throws IPMIException
	 */
	public String getShareDuplexMode() throws IPMIException {
		byte[] status = getNetworkLinkStatus();
		String ret = "Unknown";
		if (status != null && status.length == 9) {
			int idx = status[8];
			switch (idx) {
			case 1:
			case 3:
			case 6:
				ret = "Half Duplex";
				break;
			case 2:
			case 4:
			case 5:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				ret = "Full Duplex";
				break;
			default:
				break;
			}
		}

		return ret;
	}

	
	/**
	 * get the display text of a LAN mode value.
	 * 
	 * @param lanMode
	 * @return
	 */
	public static String getLanModeText(int lanMode) {
		String lanModeText;
		switch (lanMode) {
		case 0:
			lanModeText = "Dedicated";
			break;
		case 1:
			lanModeText = "Shared";
			break;
		case 2:
			lanModeText = "Failover";
			break;
		case 3:
			lanModeText = "Share-AIOM";
			break;
		case 4:
			lanModeText = "Share-AOC";
			break;
		case 5:
			lanModeText = "Failover-AIOM";
			break;
		case 6:
			lanModeText = "Failover-AOC";
			break;
		case 7:
			lanModeText = "Share-Onboard";
			break;
		case 8:
			lanModeText = "Failover-Onboard";
			break;
		default:
			lanModeText = "Unknown";
			break;
		}
		return lanModeText;
	}
	
	/*
	 * Test case 
	 * 1. Getting session token
	 */
	public static void main(String[] args) {

		IPMIInterfaceConfig pic = new IPMIInterfaceConfig();
		pic.setIp("");
		pic.setUserName(StunnelUtility.testADMIN());
		pic.setPassword(StunnelUtility.testADMIN());
		pic.setPrivilege((byte) 0x04);
		ISessionController sc = IPMIVersion.getSessionController(pic);

		IPMIAMIOEMCommand cmd = new IPMIAMIOEMCommand(null);
		IPMINetworkInterface ipmiif = sc.startup(pic);
		if (ipmiif != null) {
			MessageCenter.getInstance().put("RMCP Login successfully");
			cmd.setIPMIInterface(ipmiif);
			
			String token = cmd.getKVMSessionTokenSH7757();
			System.out.println("Token(SH7757) = " + token);
		
			sc.closeSession();
		} else {
			MessageCenter.getInstance().put("Network error");
		}

	}

	private void API____________(){}

	private void INNER_CLASS____________(){}
	
	public class YafuHeader {
		public byte[] seqnum;
		public byte[] yafuCmd;// cmd
		public byte[] datalen;
		public byte[] crc32CheckSum;

		public YafuHeader() {
			seqnum = new byte[4];
			yafuCmd = new byte[2];
			datalen = new byte[2];
			crc32CheckSum = new byte[4];
		}

		public byte[] toRaw() {
			byte[] ret = new byte[seqnum.length + yafuCmd.length + datalen.length + crc32CheckSum.length];
			int idx = 0;
			System.arraycopy(seqnum, 0, ret, idx, seqnum.length);
			idx += seqnum.length;
			System.arraycopy(yafuCmd, 0, ret, idx, yafuCmd.length);
			idx += yafuCmd.length;
			System.arraycopy(datalen, 0, ret, idx, datalen.length);
			idx += datalen.length;
			System.arraycopy(crc32CheckSum, 0, ret, idx, crc32CheckSum.length);
			return ret;
		}
	}
}
