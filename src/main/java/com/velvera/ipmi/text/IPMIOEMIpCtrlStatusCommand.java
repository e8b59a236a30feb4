/*
 * Turns IP access control on or off. preValidate stores a single 0/1 argument in status. After the
 * support, product-key and lockdown checks, runCommand sends that value as a one-byte payload
 * through setIpCtrl with selector 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

import java.nio.ByteBuffer;

public class IPMIOEMIpCtrlStatusCommand extends IPMIX10OEMWebSettingAbstractCommand{
	
	/**
	 * 1 enables and 0 disables; only preValidate sets it, so runCommand depends on it having run
	 * first.
	 */
	private byte status;

	@Override
	public boolean preValidate() {

		if(this.parameters != null && this.parameters.length == 1) {
			try {
				status = Byte.parseByte(parameters[0]);
			}catch(NumberFormatException e) {
				MOut.G(this).println("enable/disable should be number");
				MOut.G(this).println(
						"Usage: ipmi oem x10cfg ipCtrl status <enable/disable>\n\n"
								+ "For enable/disable:\n"
								+ "Enable  : 1\n"
								+ "Disable : 0\n"
								);
				return false;
			}
			// parseByte accepts -128 to 127, so this check narrows input to the two valid states;
			// for example, 2 is rejected.
			if(status <0 || status >1) {
				MOut.G(this).println("enable/disable should be 0 or 1");
				MOut.G(this).println(
						"Usage: ipmi oem x10cfg ipCtrl status <enable/disable>\n\n"
								+ "For enable/disable:\n"
								+ "Enable  : 1\n"
								+ "Disable : 0\n"
								);
				return false;
			}
			return true;
		}
		MOut.G(this).println("Usage: ipmi oem x10cfg ipCtrl status <enable/disable>\n\n"
				+ "For enable/disable:\n"
				+ "Enable  : 1\n"
				+ "Disable : 0\n"
				);
		return false;
	}

	@Override
	public void runCommand() throws Exception {
		if (!isX10CFGSupported()) {
			MOut.G(this).println("This device is not supported ");
			this.statusCode = 153;
			return;
		}
		if (!isBeforeX12()) {
			MOut.G(this).println("IPCtrl command is not supported on this device, you may try redfish ipctrl command instead.");
			this.statusCode = 153;
			return;
		}
		if (checkIfSWProductKeyNotActivated()) {
			return;
		}

		if (checkIfSystemLockdown()) {
			return;
		}
		IPMIOEMWebSettingCommand ipmiOEMWebSetting = new IPMIOEMWebSettingCommand(null);
		ipmiOEMWebSetting.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
	
		ByteBuffer buff = ByteBuffer.allocate(1);
		buff.put(status);
		// Selector 0 addresses the on/off switch, unlike selector 1 used for rule records; a false
		// return gives status 149.
		if(!ipmiOEMWebSetting.setIpCtrl((byte) 0,buff.array())) {
			MOut.G(this).println("Set IP access contrl failed");
			this.statusCode = 149;
			return ;
		}
		MOut.G(this).println("Done");
		this.statusCode = 0;
	}
	
	
}
