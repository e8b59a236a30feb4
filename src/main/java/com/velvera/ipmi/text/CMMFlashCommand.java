/*
 * Writes new firmware to the connected CMM from the file named by the first parameter. It uses a
 * Raritan OEM command that shares the CMM command's IPMI interface. reCreateNewIPMIInterface waits
 * one minute and then opens a fresh session through SessionControllerFactory, returning that
 * session's interface or null when no session could be created.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIRaritanOEMCommand;
import com.velvera.ipmi.SessionControllerFactory;

public class CMMFlashCommand extends SuperBladeCommand {
	public boolean preValidate() {
		preParameters.remove(0);

		byte cmmIndex = Byte.parseByte(preParameters.get(1));

		if (cmmIndex < 1 || cmmIndex > 2) {
			MOut.getForCommand(this).println("CMM Index out of range");
			return false;
		}

		// A firmware file name is required, but only parameters[0] is used.
		if (this.parameters == null) {
			MOut.getForCommand(this).println("firmware filename needed");
			return false;
		}

		return true;
	}

	public void runCommand() throws Exception {
		byte cmmIndex = Byte.parseByte(preParameters.get(1));
		if (isConnectToCMM((int) cmmIndex - 1) == false) {
			MOut.getForCommand(this).println(
					"This function is only available for the CMM connected");
			super.statusCode = 152;
			return;
		}

		IPMIRaritanOEMCommand raritan = new IPMIRaritanOEMCommand(null);
		raritan.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		// A false result prints a retry hint and sets status 149, and true sets status 0.
		boolean ret = raritan.flashFirmwareWithMessage(parameters[0]);
		if (!ret) {
			MOut.getForCommand(this).println(" Failed (Please retry after 1 minute)");
		}

		if (ret) {
			super.statusCode = 0;
		} else {
			super.statusCode = 149;
		}
	}

	public IPMIInterface reCreateNewIPMIInterface() {
		// The one-minute wait matches the retry delay suggested in the failure message.
		delay();
		IPMIRaritanOEMCommand raritan = new IPMIRaritanOEMCommand(null);
		if (SessionControllerFactory
				.createSessionController(config, raritan) == null) {
			return null;
		} else {
			return raritan.getIPMIInterface();
		}
	}

	public void delay() {
		try {
			// 60000 ms is one minute. An interrupt ends the wait early, is swallowed, and leaves
			// the thread's interrupt flag cleared.
			Thread.sleep(60000);
		} catch (InterruptedException ie) {

		}
	}
}
