/*
 * Reads the system serial number through the TwinPro OEM commands and prints it as text. An
 * unsupported device, or a support check that throws, ends with status 153 before any read is
 * made.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMITwinProCommand;

public class TPGetSystemSNCommand extends SuperBladeCommand{

	public TPGetSystemSNCommand() {
	}

	@Override
	public void runCommand() throws Exception {
		IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(null);
		ipmiTwinProCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

		try {
			if(ipmiTwinProCommand.isSupportTwinProCommand() == false) {
				statusCode=153;
				MOut.getForCommand(this).println("Not supported device");	
				return;                
			}
		} catch (Exception e) {
			statusCode=153;
			MOut.getForCommand(this).println("Cannot get MCU Info");
			return;
		}

		byte[] resultData =null;
		resultData = ipmiTwinProCommand.getSystemSN();   	

		if(resultData != null) {
			// A leading 0xFF byte prints "(Empty)". Otherwise each 0xFF byte becomes 0 before
			// decoding, so {0x41,0xFF} prints "A" followed by a NUL character. Both cases end with
			// 0.
			if((resultData[0]&0xFF) == 255) {
				MOut.getForCommand(this).println("(Empty)");
			} else {
				for(int i=0;i<resultData.length;i++) {
					if((resultData[i]&0xFF) == 255)
						resultData[i]=(byte)0;
				}

				String outData = new String(resultData);             	
				MOut.getForCommand(this).println(outData);
			}
			statusCode=0;
		} else {
			MOut.getForCommand(this).println("Failed");
			statusCode=149;
		}
	}

}
