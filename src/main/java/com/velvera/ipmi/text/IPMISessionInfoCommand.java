/*
 * Takes the session ID of the current RMCP+ session and prints the session information that the
 * messaging command returns for it. If sessionController is not an RMCPPlusSessionController, the
 * cast throws.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.RMCPPlusSessionController;
import com.velvera.ipmi.SessionInfo;

public class IPMISessionInfoCommand extends SuperBladeCommand {

	public void runCommand() throws Exception {
		SessionInfo info = new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface()).getCurrentlySessionInfo(((RMCPPlusSessionController)sessionController).getRMCPPlus().getRmcpPlusSession().getSessionID());
		MOut.getForCommand(this).print(info.toString());
		statusCode = 0;
	}
}
