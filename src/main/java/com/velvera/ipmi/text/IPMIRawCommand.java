/*
 * Sends an arbitrary IPMI request built from hex words typed by the user and prints the completion
 * code and any response data. preValidate requires netFn and cmd and refuses 0x-prefixed values,
 * echoing the same command without the prefix as an example; runCommand parses every word as hex
 * into bytes.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIMessage;

public class IPMIRawCommand extends SuperBladeCommand {
	
	@Override
	public boolean preValidate() {
		if (parameters == null	|| parameters.length < 2) {
			MOut.getForCommand(this).println("<netFn> <cmd> [data] parameters required.");
			statusCode = 0x93;
			return false;
		} else if (parameters[0].contains("0x") || parameters[1].contains("0x")) {
			MOut.getForCommand(this).println("<netFn> <cmd> [data] The parameters are serial of hex value.");
			MOut.getForCommand(this).print("Example: ipmi raw " + parameters[0].replace("0x", "") + " " + parameters[1].replace("0x", ""));
			if (parameters.length > 2) {
				for (int i = 2; i < parameters.length; i++) {
					MOut.getForCommand(this).print(" " + parameters[i]);
				}
			}
			MOut.getForCommand(this).println(" (The 0x prefix is not required)");
			statusCode = 0x93;
			return false;
		}
		return true;
	}
	@Override
	public void runCommand() throws Exception {
		byte netFn = 0;
		byte cmd = 0;
		byte[] data;

		try{
			netFn = (byte)Integer.parseInt(parameters[0],16);	
			cmd =  (byte)Integer.parseInt(parameters[1],16);
			data = new byte[parameters.length - 2];
			for (int i = 0; i < data.length; i++){
				// Each data word becomes one byte, keeping only the low eight bits of larger
				// values; a non-hex word ends the command with 0x93.
				data[i] = (byte)Integer.parseInt(parameters[i + 2],16);
			}
		} catch (NumberFormatException ne){			
			MOut.getForCommand(this).println(ne.getMessage());
			statusCode = 0x93;
			return;
		}

		IPMIMessage sendMsg = new IPMIMessage();				
		// netFn is shifted into the upper six bits of the NetFn/LUN byte, leaving LUN 0, so netFn
		// 06 becomes 0x18.
		sendMsg.setCommandAndData((byte)(netFn << 2), cmd, data);
		IPMIMessage receiveMsg = ipmiCMMOEMCommand.getIPMIInterface().send(sendMsg);
		if (receiveMsg != null) {
			MOut.getForCommand(this).println(ByteUtility.byteToHex(receiveMsg.completionCode));
			// A non-zero completion code sets 0x95 and prints its description; status 0 needs both
			// a zero code and non-null data, while null data or no response gives 0x95.
			if (receiveMsg.completionCode != 0) {
				MOut.getForCommand(this).println("(" + GlobalDefine.getCompletionCodeString(receiveMsg.completionCode) + ")");
				statusCode = 0x95;
			}

			if (receiveMsg.data != null) {
				if (receiveMsg.data.length != 0) {
					MOut.getForCommand(this).println(ByteUtility.bytesToHex(receiveMsg.data));
				}
				if (receiveMsg.completionCode == 0) {
					statusCode = 0;
				}
			}
			else {
				statusCode = 0x95;
			}
		}
		else {
			statusCode = 0x95;
		}
	}
}
