/*
 * Fetches all NVMe AOC information and prints each entry's toString on its own line. It sets
 * status 153 when the list is null or empty.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMINVMECommand;

import java.util.ArrayList;

public class NVMEInfoCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		IPMINVMECommand nvmeCmmd = new IPMINVMECommand(null);
		nvmeCmmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		ArrayList<IPMINVMECommand.NVMEAOCInfo> nvmeInfo = nvmeCmmd.getAll();
		if (nvmeInfo == null || nvmeInfo.size() == 0) {
			statusCode = 153;
			MOut.getForCommand(this).println("No NVME info");
			return;
		} else {
			for (int i = 0; i < nvmeInfo.size(); i++) {
				MOut.getForCommand(this).println(nvmeInfo.get(i).toString());
			}
			statusCode = 0;
			return;
		}
	}

}
