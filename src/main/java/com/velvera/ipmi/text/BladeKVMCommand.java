/*
 * Asks the management module to hand the KVM to one blade. It range-checks the index, then
 * requires the master module, a login and a present blade before calling requestKVM, printing
 * "Done" with status 0 or "Failed" with 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

public class BladeKVMCommand extends SuperBladeCommand {

	public BladeKVMCommand() {
		super.setMasterCheckingRequired(true);
	}

	@Override
	public boolean preValidate() {
		int maxSize = getBladeMaxSize();

		// This command reads the blade index from preParameters position 2, unlike the VLAN,
		// config and serial commands, which use position 1.
		byte index = Byte.parseByte((String) preParameters.get(2));

		if (index < 1 || index > maxSize) {
			MOut.getForCommand(this).println("blade Index out of range");
			return false;
		}

		return true;
	}

	@Override
	public void runCommand() throws Exception {
		if (!isMaster) {
			printSlaveCMMUnavailableMessage();
			statusCode = 150;
			return;
		}

		byte index = Byte.parseByte((String) preParameters.get(2));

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

		// The 1-based index selects slot index - 1, so blade 1 is the first entry.
		BladeEntity blade = entity.getBlades()[index - 1];

		if (blade.getPresent() == 0) {
			MOut.getForCommand(this).println("Blade " + index
					+ " is not presented");
			statusCode = 151;
			return;

		}

		boolean ret = ipmiCMMOEMCommand.requestKVM(index);

		if (ret) {
			MOut.getForCommand(this).println("Done");
			statusCode = 0;

		} else {
			MOut.getForCommand(this).println("Failed");
			statusCode = 149;

		}
	}

}
