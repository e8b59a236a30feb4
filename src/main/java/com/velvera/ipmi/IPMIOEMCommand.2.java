package com.velvera.ipmi;

public class IPMIOEMCommand extends IPMICommand {

	public IPMIOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);

	}

	public IPMIMessage clearChassisIntrusionCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x03;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		
		msg.setCommandAndData(command, netFn, data);

		return ipmiInterface.send(msg);

	}

	public IPMIMessage gracefulPowerControlCommand(byte value) {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x04;
		byte[] data = { value };

		IPMIMessage msg = new IPMIMessage();
		
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage isUIDPresentCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x10;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage isUIDLitCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x0C;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage enableUIDLEDCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x0D;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage disableUIDLEDCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x0E;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getSensorsCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x11;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getProductIDCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x21;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage setProductIDCommand(byte[] productID) {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x20;
		// the two product ID bytes are sent in swapped order
		byte[] data = new byte[2];
		data[0] = productID[1];
		data[1] = productID[0];

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getProductID_P8_Command() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x21;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getSIMxxLanDriverCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x14;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage checkNoVMandWebCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x27;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage isOEMCommandSupported(byte commandNumber) {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x29;
		byte[] data = { commandNumber };
		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage isOfficeBladeCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x41;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage isBackupAndRestoreFuncExistCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x28;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getFanSpeedModeCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x45;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage setFanSpeedModeCommand(byte fanMode) {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x45;
		byte[] data = { 0x01, fanMode };

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getFanSpeedModeCapabilityCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x45;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getFirmwareBuildCommand() {
		byte command = (byte) 0xf8;
		byte netFn = (byte) 0x09;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getBIOSVerCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0xAC;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getBIOSDateCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0xAC;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getBIOSDateCommand2() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0xAC;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getSCPVersionCommand() {
		byte command = (byte) 0xf0;
		byte netFn = (byte) 0x17;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getLAN2MACCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x9f;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage calculateMCUUpdateStatus() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getCPLDUpdatePercentage() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage setMERecoveryRetryFlagCommand(boolean flag) {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte retry;
		if (flag == false) {
			retry = 0x1;
		} else {
			retry = 0;
		}

		byte[] data = { (byte) 0xc7, (byte) 0x01, retry };

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage clearSyslogCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage clearSyslogWithLogCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getBootOrderCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte[] data = { 0x70 };

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getMultiNodeStatusCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage setMultiNodeStatusCommand(byte status) {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;
		byte[] data = { 0x32, 0x01, status };

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getCPUIDCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage resetToFactoryDefaultsCommand() throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x40;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call reset BMC configuration command failed");
		}

		return result;
	}

	private IPMIMessage resetBMCConfigurationCommand(int format) throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x48;
		byte[] data = { (byte) format };

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call reset BMC configuration command failed");
		}

		return result;
	}

	private IPMIMessage uniquePasswordCommand(byte state, byte[] netMask) throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x74;
		byte[] data = new byte[netMask.length + 1];

		data[0] = state;
		System.arraycopy(netMask, 0, data, 1, netMask.length);

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call uniquePasswordCommand failed");
		}

		if (result.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(result.completionCode));
		}

		return result;
	}

	private IPMIMessage getBoardProvisionStatusCommand() throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, new byte[] {});
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call getBoardProvisionStatus command failed");
		}

		return result;
	}

	private IPMIMessage getRoTCPLDCommand(byte value) throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;
		int len = 2;
		if (value >= 0)
			len = 3;

		byte[] data = new byte[len];

		data[0] = 0x28;
		data[1] = 0x03;
		if (len >= 3)
			data[2] = value;

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call getRoTCPLD command failed");
		}
		if (result.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(result.completionCode));
		}
		return result;
	}

	private IPMIMessage getRoTCPLDCommand() throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;
		int len = 1;

		byte[] data = new byte[len];

		data[0] = 0x29;

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call getRoTCPLD command failed");
		}
		if (result.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(result.completionCode));
		}
		return result;
	}

	private IPMIMessage getWebSessionTimeoutCommand() throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, new byte[] {});
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call getWebSessionTime command failed");
		}
		if (result.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(result.completionCode));
		}

		return result;
	}

	private IPMIMessage setWebSessionTimeoutCommand(byte timeout) throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;

		byte[] data = new byte[3];
		data[0] = 0x1a;
		data[1] = 0x01;
		data[2] = timeout;

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call setWebSessionTime command failed");
		}

		return result;
	}

	private IPMIMessage getIpv6Command() throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, new byte[] {});
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call reset BMC configuration command failed");
		}

		return result;
	}

	private IPMIMessage getSMCRAKPModeCommand() throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x72;
		byte[] data = { 0 };

		IPMIMessage msg = new IPMIMessage();

		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call get OEM SMC RAKP command failed");
		}
		if (result.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(result.completionCode));
		return result;
	}

	private IPMIMessage setSMCRAKPModeCommand(boolean enable) throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x72;
		byte[] data = new byte[2];
		data[0] = 1;
		data[1] = (byte) (enable ? 1 : 0);

		IPMIMessage msg = new IPMIMessage();

		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call set OEM SMC RAKP command failed");
		}
		if (result.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(result.completionCode));

		return result;
	}

	private IPMIMessage getPSUFRUCommand(byte c1, byte c2) throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0xa1;
		byte[] data = new byte[2];
		data[0] = c1;
		data[1] = c2;

		IPMIMessage msg = new IPMIMessage();

		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call get OEM PSU FRU command failed");
		}
		if (result.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(result.completionCode));

		return result;
	}

	public IPMIMessage getBladePositionCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public IPMIMessage getCMMVersionCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x71;
		byte[] data = { 0x0e };

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	public boolean gracefulPowerCycle() {
		IPMIMessage result = gracefulPowerControlCommand((byte) 0x03);
		if (result != null) {

			if (result.completionCode == 0) {
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(result.completionCode));
				return false;
			}
		}

		MessageCenter.getInstance().put(this, "Can't execute gracefulPowerCycle");
		return false;
	}

	public boolean gracefulPowerReset() {
		IPMIMessage result = gracefulPowerControlCommand((byte) 0x02);
		if (result != null) {

			if (result.completionCode == 0) {
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(result.completionCode));
				return false;
			}
		}

		MessageCenter.getInstance().put(this, "Can't execute gracefulPowerReset");
		return false;
	}

	public boolean gracefulPowerShutDown() {
		IPMIMessage result = gracefulPowerControlCommand((byte) 0x01);
		if (result != null) {

			if (result.completionCode == 0) {
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(result.completionCode));
				return false;
			}
		}

		MessageCenter.getInstance().put(this, "Can't execute gracefulPowerShutDown");
		return false;
	}

	public boolean clearChassisIntrusion() {
		IPMIMessage result = clearChassisIntrusionCommand();

		if (result != null) {
			if (result.completionCode == 0) {
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(result.completionCode));
				return false;
			}
		}

		MessageCenter.getInstance().put(this, "Can't execute clear chassis intrusion command");
		return false;
	}

	public boolean isUIDLit() throws Exception {
		IPMIMessage result = isUIDLitCommand();
		if (result == null) {
			throw new Exception("Can't execute get UID LED state");
		} else if (result.completionCode != 0) {
			throw new Exception(GlobalDefine.getCompletionCodeString(result.completionCode));
		}

		return result.data[0] != 0;
	}

	public boolean enableUIDLED() {
		IPMIMessage result = enableUIDLEDCommand();
		if (result != null) {
			if (result.completionCode == 0) {
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(result.completionCode));
				return false;
			}
		}

		MessageCenter.getInstance().put(this, "Can't execute enable UID LED");
		return false;
	}

	public boolean disableUIDLED() {
		IPMIMessage result = disableUIDLEDCommand();
		if (result != null) {
			if (result.completionCode == 0) {
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(result.completionCode));
				return false;
			}
		}

		MessageCenter.getInstance().put(this, "Can't execute disable UID LED");
		return false;
	}

}
