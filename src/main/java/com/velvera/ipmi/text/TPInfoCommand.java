/*
 * Prints the TwinPro MCU summary from one getTwinProMCU read: an MCU header and row, then a node
 * header and row, then the field listing. Any exception prints its message and ends with 153. When
 * the project flag in GlobalDefine is set, a multinode status check runs first and may end the
 * command early.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMITwinProCommand;

public class TPInfoCommand extends SuperBladeCommand{

	public TPInfoCommand() {

	}

	@Override
	public void runCommand() throws Exception {
		if (GlobalDefine.NUTANIX_PROJECT) {
			IPMIOEMCommand ipmiOemCommand = new IPMIOEMCommand(null);
			ipmiOemCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
			try {
				byte multinodeStatus = ipmiOemCommand.getMultinodeStatus();
				// Status 0x00 with any privilege other than 4 prints the notice and still returns
				// 0. An IPMIException from the status query is ignored, and the MCU read goes on.
				if(multinodeStatus == 0x00 && config.getPrivilege() != 4) {
					MOut.getForCommand(this).println("Data is not available.");
					statusCode=0;
					return;
				}
			} catch (IPMIException e) 
			{
			};
		}

		IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
		ipmiTwinProCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		try {
			IPMITwinProCommand.TwinProMCU MCUData = ipmiTwinProCommand.getTwinProMCU();
			MOut.getForCommand(this).print(MCUData.toFormatedHeader());
			MOut.getForCommand(this).println(MCUData.toFormatedString());
			MOut.getForCommand(this).print(MCUData.toNodeFormatedHeader());
			MOut.getForCommand(this).println(MCUData.toNodeFormatedString());

			MOut.getForCommand(this).println(MCUData.toFieldString());
		} catch (Exception e) {
			MOut.getForCommand(this).println(e.getMessage());
			statusCode=153;
			return;
		}

		statusCode=0;
	}

}
