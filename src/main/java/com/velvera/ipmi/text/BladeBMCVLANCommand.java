/*
 * Reads or changes the VLAN setting of one blade's BMC through the chassis management module.
 * preValidate range-checks the blade index taken from preParameters position 1. runCommand then
 * requires the master module, a successful login, a present blade and an installed BMC before it
 * talks to that BMC over IPMB. With two arguments it writes an enable/disable flag plus a tag and
 * echoes the result; otherwise it only prints the current state.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

public class BladeBMCVLANCommand extends SuperBladeCommand {

	public BladeBMCVLANCommand() {
		super.setMasterCheckingRequired(true);
	}

	@Override
	public boolean preValidate() {

		int maxSize = getBladeMaxSize();

		// The index arrives as text; with a blade count of 10, "0" and "11" are rejected here
		// while "10" passes.
		byte index = Byte.parseByte((String) preParameters.get(1));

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

		BladeSystemEntity entity = new BladeSystemEntity(config);
		entity.setEnableAllQuery(false);
		entity.setIsQueryBladeEntity(true);
		entity.getData();
		if (!entity.isLoginSuccessful) {
			MOut.getForCommand(this).println("Login error!");
			statusCode = 146;
			return;
		}

		byte index = Byte.parseByte((String) preParameters.get(1));

		// Blade indexes are 1-based for the user, so blade 3 reads array slot 2.
		BladeEntity blade = entity.getBlades()[index - 1];

		if (blade.getPresent() == 0) {
			MOut.getForCommand(this).println("Blade " + index
					+ " is not presented");
			statusCode = 151;
			return;

		}

		// The SIM card detect pin is what this code treats as BMC presence; false reports "BMC Not
		// Installed" with status 149.
		if (!blade.isSimCardDetectPin()) {
			MOut.getForCommand(this).println("BMC Not Installed");
			statusCode = 149;
			return;

		}

		// Requests go over IPMB type 1 with the channel set to the blade index, so the LAN command
		// reaches that blade's BMC rather than the management module itself.
		IPMB ipmb = new IPMB(this.ipmiCMMOEMCommand.getIPMIInterface());
		ipmb.setIpmbType(1);

		IPMILanCommand lanCommand = new IPMILanCommand(ipmb);
		ipmb.setChannel(Byte.parseByte((String) preParameters.get(1)));

		// Exactly two arguments mean a write: first "enable" or "disable" in any case, second the
		// tag; any other count only reports the current VLAN state.
		if (parameters != null && parameters.length == 2) {
			boolean enabled = false;
			if (parameters[0].equalsIgnoreCase("enable")) {
				enabled = true;
			} else if (parameters[0].equalsIgnoreCase("disable")) {
				enabled = false;
			} else {
				MOut.getForCommand(this).println("Parameter error!");
				statusCode = 147;
				return;
			}
			int vlanTag = 0;
			try {
				vlanTag = Integer.parseInt(parameters[1]);

			} catch (NumberFormatException e) {
				MOut.getForCommand(this).println("VLAN Tag invalid");
				statusCode = 147;
				return;
			}
			// Accepted tags run from 0 through 4094 inclusive; 4095 or a negative number gives
			// status 147.
			if (vlanTag > 4094 || vlanTag < 0) {
				MOut.getForCommand(this).println(
						"VLAN Tag Invalid. 0 < vlanTag < 4095 ");
				statusCode = 147;
				return;
			}
			try {
				if (lanCommand.setVLANEnabled(enabled, vlanTag)) {
					MOut.getForCommand(this).println("Done");
					// After a successful write the state is read back from the BMC and printed.
					printVLANStatus(lanCommand);
					statusCode = 0;

				} else {
					MOut.getForCommand(this).println("Failed");
					statusCode = 149;

				}
			} catch (IPMIException e) {
				MOut.getForCommand(this).println(e.getMessage());
				statusCode = 149;
				return;
			}

		} else {
			printVLANStatus(lanCommand);
		}

	}

	/**
	 * Queries the enabled flag and the tag separately; if either query throws, it prints "failed",
	 * sets 149 and prints nothing more, and on success it leaves statusCode as it was.
	 */
	private void printVLANStatus(IPMILanCommand lanCommand) {

		boolean isEnabled;
		int tag;
		try {
			isEnabled = lanCommand.isVLANEnabled();
			tag = lanCommand.getVLANTag();

		} catch (IPMIException e) {
			MOut.getForCommand(this).println("failed");
			statusCode = 149;
			return;
		}
		MOut.getForCommand(this).println(
				"VLAN : " + (isEnabled ? "Enable" : "Disable"));
		MOut.getForCommand(this).println("VLAN Tag: " + tag);

	}

}
