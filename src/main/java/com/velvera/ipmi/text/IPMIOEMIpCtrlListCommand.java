/*
 * Prints the IP access control switch and all ten rule slots. After the device-support and
 * product-key checks, it reads the one-byte on/off state. It then queries each slot by zero-based
 * index and prints it under a one-based rule number.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMWebSettingCommand;

public class IPMIOEMIpCtrlListCommand extends IPMIX10OEMWebSettingAbstractCommand {

	@Override
	public void runCommand() throws Exception {

		if (!isX10CFGSupported()) {
			MOut.G(this).println("This device is not supported");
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

		IPMIOEMWebSettingCommand ipmiOEMWebSetting = new IPMIOEMWebSettingCommand(null);
		ipmiOEMWebSetting.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		byte status[] = ipmiOEMWebSetting.getIpCtrl();
		if (status == null) {
			MOut.G(this).println("Get IPCtrl status fail");
			this.statusCode = 149;
			return;
		}

		
		String format = "%7s | %-40s | %-20s \n";
		String format2 = " %-30s | %20s \n";
		MOut.G(this).printf(format2, "Item", "Value");
		MOut.G(this).printf(format2, "----", "-----");
		// Only a first byte of exactly 0x01 shows On; any other value shows Off.
		MOut.G(this).printf(format2, "IP Access Control", (status[0] == 0x01) ? "On" : "Off");
		MOut.G(this).println();
		
		MOut.G(this).printf(format, "Rule No", "IP Address/Mask", "Policy");
		MOut.G(this).printf(format, "-------", "---------------", "------");

		for (int i = 0; i < 10; i++) {
			byte rule[] = ipmiOEMWebSetting.getIpCtrlRule((byte) i);
			// Bytes 0-3 are the address, 4-7 the mask and 8 the policy; & 0xFF prints octets as
			// unsigned, so byte -64 shows as 192.
			if (rule != null && rule.length == 9) {
				MOut.G(this).printf(format, (i+1),
						(rule[0] & 0xFF) + "." + (rule[1] & 0xFF) + "." + (rule[2] & 0xFF) + "." + (rule[3] & 0xFF)
								+ "/" + (rule[4] & 0xFF) + "." + (rule[5] & 0xFF) + "." + (rule[6] & 0xFF) + "."
								+ (rule[7] & 0xFF),
						(rule[8] == 1) ? "Accept" : "Drop"
						);
				continue;
			}
			// A null or wrong-length reply still gets a numbered row, with a blank address and
			// policy.
			MOut.G(this).printf(format, (i+1), "", "");
		}
		this.statusCode = 0;
	}
}
