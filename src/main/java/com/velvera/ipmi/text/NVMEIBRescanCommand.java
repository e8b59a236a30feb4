/*
 * Sends an in-band rescan request through the TAS command area and waits up to about ten seconds
 * for a response carrying the same key. It reports Done on a match, and otherwise sets status 149.
 * An inactive TAS or a busy command area ends the command with status 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITASCommand;

public class NVMEIBRescanCommand extends SuperBladeCommand {

	@Override
	public void runCommand() throws Exception {
		IPMITASCommand sdCmmd = new IPMITASCommand(null);
		sdCmmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		byte[] key = IPMITASCommand.getModifiedMacAsKey();
		if (sdCmmd.checkTASAlive() == false) {
			statusCode = 0;
			return;
		} else {
			if (sdCmmd.isFlagAvailable() == true) {
				sdCmmd.rescanbyKey(key);
			} else {
				MOut.getForCommand(this).println(
						"TAS command area has been occupied, please resend the command later.");
				statusCode = 0;
				return;
			}

			byte[] c;
			int retry = 0;
			// At most 10 polls with a one-second sleep after each empty response.
			while (true) {
				c = sdCmmd.getCommandResponse();
				if (c != null) {
					break;
				}
				retry++;
				Thread.sleep(1000);
				if (retry == 10) {
					break;
				}
			}
			if (c == null) {
				MOut.getForCommand(this).println("Command timeOut, please try again.");
				statusCode = 149;
				return;
			} else {
				if (IPMITASCommand.compareKeyFromResponse(key, c)) {
					MOut.getForCommand(this).println("Done");
					statusCode = 0;
				} else {
					MOut.getForCommand(this).println("Command fail, please try again.");
					statusCode = 149;
					return;
				}
			}
		}
	}

}
