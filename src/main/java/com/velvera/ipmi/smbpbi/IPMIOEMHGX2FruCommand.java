/*
 * Runs GPUInfoCommand over the CMM command's IPMI interface with no license check and no status
 * code. preValidate, which always returns true, turns on debug mode when it sees a "-d" argument.
 */
package com.velvera.ipmi.smbpbi;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.SuperBladeCommand;

public class IPMIOEMHGX2FruCommand extends SuperBladeCommand {

	private boolean isRunDebug;

	@Override
	public void runCommand() throws Exception {

		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
		ipmiMessagingCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		GPUInfoCommand processor = new GPUInfoCommand(ipmiMessagingCommand);
		processor.setDebugMode(this.isRunDebug);
		processor.exec();
	}

	@Override
	public boolean preValidate() {

		if (this.parameters != null) {
			for (int i = 0; i < this.parameters.length; i++) {
				String parameter = this.parameters[i];

				if (parameter.equals("-d")) {
					isRunDebug = true;
				}
			}
		} else {
			isRunDebug = false;
		}

		return true;
	}
}
