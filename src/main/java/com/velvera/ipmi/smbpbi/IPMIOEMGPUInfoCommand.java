/*
 * Runs the GPU info query only when the DCMS license check passes and turns the outcome into a
 * status code. The code is 0 on success and 153 when the processor reports failure. When no
 * license is found, the code is 155 and a message is printed. preValidate turns on debug mode for
 * a "-d" argument.
 */
package com.velvera.ipmi.smbpbi;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.LicenseManager;
import com.velvera.ipmi.text.MOut;
import com.velvera.ipmi.text.SuperBladeCommand;

public class IPMIOEMGPUInfoCommand extends SuperBladeCommand {

	private boolean isRunDebug;

	@Override
	public void runCommand() throws Exception {

		// Built with null, then given the IPMI interface already held by ipmiCMMOEMCommand.
		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
		ipmiMessagingCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		// Check DCMS-Single is activated
		LicenseManager checker = new LicenseManager(ipmiCMMOEMCommand.getIPMIInterface(), config);
		boolean isActivatedDCMS = checker.checkIfDCMSLicenseExist();

		if (isActivatedDCMS) {
			GPUInfoCommand processor = new GPUInfoCommand(ipmiMessagingCommand);
			processor.setDebugMode(this.isRunDebug);
			processor.exec();
			this.statusCode = processor.getExecResult() ? 0 : 153;
		} else {
			this.statusCode = 155;
			MOut.getForCommand(this).println("License DCMS-Single needs to be activated");
		}
	}

	@Override
	public boolean preValidate() {

		// Always returns true and ignores any other argument. isRunDebug is set to false only when
		// parameters is null.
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
