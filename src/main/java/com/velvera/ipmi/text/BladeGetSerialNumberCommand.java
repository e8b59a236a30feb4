/*
 * Prints the product serial number from one blade's FRU data. It requires the master module, an
 * index within the blade count, a login and a present blade, then reads FRU data through an IPMB
 * wrapper addressed to that blade. Here the index check sits in runCommand, so an out-of-range
 * index sets status 147.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIFRUCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

public class BladeGetSerialNumberCommand extends SuperBladeCommand {

	public BladeGetSerialNumberCommand() {
		super.setMasterCheckingRequired(true);
	}

	@Override
	public void runCommand() throws Exception {
		if (!isMaster) {
			printSlaveCMMUnavailableMessage();
			statusCode = 150;
			return;
		}

		int maxSize = getBladeMaxSize();

		byte index = Byte.parseByte((String) preParameters.get(1));

		if (index < 1 || index > maxSize) {
			MOut.getForCommand(this).println("blade Index out of range");
			statusCode = 147;
			return;
		}

		BladeSystemEntity entity = new BladeSystemEntity(config);
		entity.setEnableAllQuery(false);
		entity.setIsQueryBladeEntity(true);
		entity.setIsQueryMBSensorEntity(true);
		entity.getData();
		if (!entity.isLoginSuccessful) {
			MOut.getForCommand(this).println("Login error!");
			statusCode = 146;
			return;
		}

		BladeEntity blade = entity.getBlades()[index - 1];

		if (blade.getPresent() == 0) {
			MOut.getForCommand(this).println("Blade " + index
					+ " is not presented");
			statusCode = 151;
			return;

		}

		// The FRU command starts on the management module's interface and is then switched to an
		// IPMB type 1 wrapper whose channel is the blade index, so the read targets the blade.
		IPMIFRUCommand fruCommand = new IPMIFRUCommand(null);
		fruCommand.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
		IPMB ipmb = new IPMB(fruCommand.getIPMIInterface());
		ipmb.setIpmbType(1);
		fruCommand.setIPMIInterface(ipmb);
		ipmb.setChannel(index);

		// Normal function commands are turned off only for the FRU read and turned back on right
		// after it.
		ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(false);
		FRUInfo fruInfo = fruCommand.getFRUData();
		ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(true);

		if (fruInfo != null) {
			MOut.getForCommand(this).println(
					new String(fruInfo.fru.product.productSerialNumber));
			statusCode = 0;
		} else {
			MOut.getForCommand(this).println("Get fruInfo fail");
			statusCode = 149;
		}

	}

}
