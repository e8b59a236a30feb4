/*
 * Prints the midplane FRU record, but only when connected to the master CMM; on a slave it prints
 * the master's address when known and ends with status 150.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.FRUInfo;

public class SuperBladeMidPlaneFRUCommand extends SuperBladeCommand {

	public SuperBladeMidPlaneFRUCommand() {
		super.setMasterCheckingRequired(true);
	}

	@Override
	public void runCommand() throws Exception {
		if (isMaster == false) {
			printSlaveCMMUnavailableMessage();
			statusCode = 150;
			return;
		}
		
		FRUInfo fruInfo = ipmiCMMOEMCommand.getMidPlaneFRUData();
		// A null FRU result prints a failure message and leaves statusCode unchanged.
		if (fruInfo == null) {
			MOut.getForCommand(this).println("Get Middle Plane FRU Information failure");
		} else {
            fruInfo.fru.isInternalExist = false;
			MOut.getForCommand(this).print(fruInfo.toReadableString());
			statusCode = 0;
		}
	}
}
