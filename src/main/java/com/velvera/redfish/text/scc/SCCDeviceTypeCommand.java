/*
 * Works out whether the device reached over IPMI is multi-node, a CMM or single-node and prints
 * that label, always setting statusCode to 0. A TwinPro support probe is tried first and wins if
 * it answers yes; otherwise the system GUID is tested against the MicroBlade CMM GUID checks, and
 * Single-node remains the default.
 */
package com.velvera.redfish.text.scc;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMITwinProCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.ipmi.text.SuperBladeCommand;

public class SCCDeviceTypeCommand extends SuperBladeCommand {
	static String MultiNode = "Multi-node";

	static String SingleNode = "Single-node";

	static String CMM = "CMM";

	@Override
	public void runCommand() throws Exception {
		String deviceType = SingleNode;

		// The probe object borrows the IPMI interface of the inherited CMM OEM command rather than
		// opening its own.
		IPMITwinProCommand twinProCommand = new IPMITwinProCommand(null);
		twinProCommand.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());
		byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		try {
			// A positive answer prints Multi-node and returns at once; an exception from the probe
			// is ignored and detection goes on with the GUID tests.
			if (twinProCommand.isSupportTwinProCommand()) {
				deviceType = MultiNode;
				MOut.getForCommand(this).println("DeviceType : " + deviceType);
				statusCode = 0;
				return;
			}
		} catch (Exception e) {}

		// A MicroBlade CMM GUID marks the device as a CMM
		if (IPMIMessagingCommand.isMicroBladeCMMGUID(guid) || IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid) || IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid)) {
            deviceType = CMM;
        }

		// statusCode is 0 on every path, whichever label is printed.
		MOut.getForCommand(this).println("DeviceType : " + deviceType);
		statusCode = 0;
	}

}
