/*
 * Shows or changes the power supply policy through ipmiCMMOEMCommand, and only when isMaster is
 * set. With no parameters it reads the policy byte, prints its label and then the index list. With
 * one parameter it parses a byte and sends it as the new policy, setting statusCode to 0 on
 * success and 149 on failure. A non-master gets the slave message and 150.
 */
package com.velvera.ipmi.text;

public class PowerSupplyPolicyCommand extends SuperBladeCommand {
	byte powerPolicy;

	public PowerSupplyPolicyCommand() {
		super();
		super.setMasterCheckingRequired(true);
	}

	@Override
	public void runCommand() throws Exception {
		if (isMaster) {

			if (parameters == null) {
				// The byte returned is matched against indexes 0 to 2, the same ones printUsage
				// lists.
				byte psPowerPolicy = ipmiCMMOEMCommand.getPSPowerPolicy();
				switch (psPowerPolicy) {
				case 0:
					MOut.getForCommand(this).println("Current policy: 0-Max power");
					break;
				case 1:
					MOut.getForCommand(this).println("Current policy: 1-Power redundancy N+1");
					break;
				case 2:
					MOut.getForCommand(this).println("Current policy: 2-Power redundancy N+N");
					break;
				default:
					// Any other value is printed raw, so a returned 3 shows as "3-Unknown".
					MOut.getForCommand(this).println("Current policy: " + psPowerPolicy + "-Unknown");
					break;
				}

				statusCode = 0;
				printUsage();

			} else if (parameters.length == 1) {
				byte policy = 0;
				try {
					// Byte.parseByte takes decimal -128 to 127, and any such value is passed to
					// setPSPowerPolicy as is, including ones outside 0-2.
					policy = Byte.parseByte(parameters[0]);
				} catch (NumberFormatException e) {
					MOut.getForCommand(this).println("Policy format error");
					statusCode = 0;
					printUsage();
					return;
				}
				if (ipmiCMMOEMCommand.setPSPowerPolicy(policy)) {
					MOut.getForCommand(this).println("Set power policy done");
					statusCode = 0;

				} else {
					MOut.getForCommand(this).println("Set power policy failed");
					statusCode = 149;
				}
			}
		} else {
			printSlaveCMMUnavailableMessage();
			statusCode = 150;

		}

	}

	public void printUsage() {
		MOut.getForCommand(this).println("\nPower policy Index:");
		MOut.getForCommand(this).println("0-Max power");
		MOut.getForCommand(this).println("1-Power redundancy N+1");
		MOut.getForCommand(this).println("2-Power redundancy N+N");

	}
}
