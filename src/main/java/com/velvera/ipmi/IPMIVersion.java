/*
 * Probes an IPMI interface over a temporary RMCP socket to choose a session protocol.
 * checkIPMIVersion() first sends the RMCP+ form of Get Channel Authentication Capabilities and
 * returns 2 if bit 7 of data[1] is set. Otherwise it sends the plain form and returns 1 when
 * data[3] is 2, 0 for any other successful reply, and 121 when no successful reply comes.
 * getSessionController() maps 1 to RMCPSessionController, 121 to null, and every other value to
 * RMCPPlusSessionController.
 */
package com.velvera.ipmi;

public class IPMIVersion {
	public IPMIVersion() {
		
	}

	public static int checkIPMIVersion(IPMIInterfaceConfig config){
		RMCP rmcp = new RMCP();
		rmcp.initialize(config);
		IPMIMessagingCommand command = new IPMIMessagingCommand(rmcp);

		MessageCenter.getInstance().put("Test RMCP+");

		IPMIMessage rmspPlusRsp = command.GetChannelAuthenticationCapabilitiesCommandForPlus();
		if((rmspPlusRsp != null) && (rmspPlusRsp.completionCode == 0)){
			int tmp = (int)(rmspPlusRsp.data[1] & 0xFF);
			// The masked value is either 0 or 0x80, so this test is true exactly when bit 7 is
			// set.
			if (( tmp & 0x80) > 1) {
				rmcp.closeSocket();
				return 2;
			}
		}

		MessageCenter.getInstance().put("Test RMCP");
		IPMIMessage rspIPMI15 = command.GetChannelAuthenticationCapabilitiesCommand();
		// The socket is closed on both return paths before the reply is examined.
		rmcp.closeSocket();

		if((rspIPMI15 != null) && (rspIPMI15.completionCode == 0)){
			if (rspIPMI15.data[3] == (byte)0x2){
				return 1;
			}
			return 0;
		}
		return 121;
	}

	public static ISessionController getSessionController(IPMIInterfaceConfig config) {
		int ret = checkIPMIVersion(config);
		switch (ret) {
		case 0:
			return new RMCPPlusSessionController();
		case 1:
			return new RMCPSessionController();
		case 2:
			return new RMCPPlusSessionController();
		case 121:
			return null;
		}
		// Any code not matched above falls back to RMCP+.
		return new RMCPPlusSessionController();
	}

	
	public static void main(String[] args){
		new RMCPSessionController();

		
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		// Only the IP is set, so the probe runs with no user name or password.
		config.setIp("203.0.113.20");
		
		int version = IPMIVersion.checkIPMIVersion(config);
		switch(version){
		case 0:
			MessageCenter.getInstance().put("IPMI Version = 1.5");
			break;
		case 1:
			MessageCenter.getInstance().put("IPMI Version = 2.0");
			break;
		case 2:
			MessageCenter.getInstance().put("IPMI Version = 2.0+");
			break;
		case 121:
			MessageCenter.getInstance().put("IPMI Version unknown");
			break;
		}
	}
}
