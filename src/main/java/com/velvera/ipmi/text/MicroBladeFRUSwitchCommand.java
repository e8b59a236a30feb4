/*
 * Lists FRU data for every present switch: it probes four switch slots through the OEM command and
 * reads each present switch's FRU record over the same IPMI interface. It then prints that record
 * in midplane form, or only the header lines when no record comes back.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;
import com.velvera.ipmi.microblade.SwitchInfo;

import com.velvera.ipmi.ByteUtility;

public class MicroBladeFRUSwitchCommand extends MicroBladeCommand {

	@Override
	public void runCommand() throws Exception {
		IPMIFRUCommand commondIpmiFruCommand = new IPMIFRUCommand(ipmiMicroBladeOEMCommand.getIPMIInterface()); 

		for (int i = 0; i < 4; i++) {
			if (ipmiMicroBladeOEMCommand.getSwitch((byte) i, (byte) 1).isPresent()) {
				// Switch FRU device IDs start at 3
				byte fruDevID = (byte) (i + 3);
				MOut.G(this).println("Switch " + SwitchInfo.getIndex(i));
				FRUInfo info = commondIpmiFruCommand.getFRUNData(fruDevID);
				MOut.G(this).println("FRU Device ID: " + ByteUtility.byteToHex(fruDevID) );
				if (info != null) {
					MOut.G(this).print(info.toReadableStringForMidPlane());
				}
				MOut.G(this).println();
			}
		}

		statusCode = 0;
	}
	
}
