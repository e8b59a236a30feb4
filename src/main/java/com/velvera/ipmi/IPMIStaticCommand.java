/*
 * Checks whether Serial-over-LAN is enabled for the logged-in user on a remote IPMI interface. The
 * config and four-argument overloads pass through to the five-argument one, which builds a config
 * and gets a session controller by probing the IPMI version. It logs in, reads the current
 * session's info to get the user ID, and asks the payload command about that user. Status text
 * goes to MessageCenter, and the session is closed in a finally block.
 */
package com.velvera.ipmi;

public class IPMIStaticCommand {

	public IPMIStaticCommand() {

	}
	
    public static boolean isSOLEnabled(IPMIInterfaceConfig config){
    	return (isSOLEnabled(config.getIp(), config.getUserName(), config.getPassword(), config.getPrivilege(), config.isSmcRAKP()));
    }

	public static boolean isSOLEnabled(String ip, String user, String pswd, byte priviledge){
		return (isSOLEnabled(ip, user, pswd, priviledge, false));
	}
	
	 /**
     * 
     * @param ip  --->IPMI interface IP address
     * @param user  --->user name
     * @param pswd  --->user password
     * @return
     *  true: enable
     *  false: disable
     */
    public static boolean isSOLEnabled(String ip, String user, String pswd, byte priviledge, boolean isSMCRAKP) {

        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(ip);
        config.setUserName(user);
        config.setPassword(pswd);
        config.setPrivilege(priviledge);
        config.setSmcRAKP(isSMCRAKP);

        ISessionController iSessionController = IPMIVersion.getSessionController(config);

        // Both commands start with no interface; they get one only after login succeeds, because
        // the interface comes from startup().
        IPMIPayloadCommand payloadCommand = new IPMIPayloadCommand(null);
        IPMIMessagingCommand messagingCommand = new IPMIMessagingCommand(null);


        // Stays false when login fails, so false covers both a disabled payload and an unreachable
        // interface.
        boolean isEnabled = false;

        IPMINetworkInterface ipmiNetworkInterface = iSessionController.startup(config);
        if (ipmiNetworkInterface != null) {
        	
        	MessageCenter.getInstance().put("RMCP Login successfully");
        	
            payloadCommand.setIPMIInterface(ipmiNetworkInterface);
            messagingCommand.setIPMIInterface(ipmiNetworkInterface);

            try {
                // The user ID for the payload query comes from this session's info, looked up by
                // the RMCP+ session ID of the returned interface.
                SessionInfo data2 = messagingCommand.getCurrentlySessionInfo(((RMCPPlus) ipmiNetworkInterface).rmcpPlusSession.sessionID);
                isEnabled = payloadCommand.isSOLEnabled(data2.getUserID());
            } finally {
                // Runs even when either query throws; the exception still reaches the caller once
                // the session is closed.
                iSessionController.closeSession();
            }
        } else {
        	MessageCenter.getInstance().put("Network error");
        }
        return isEnabled;
    }

    public static void main(String[] args){
    	boolean b = isSOLEnabled("203.0.113.10", "c", "c", (byte) 4);
    	System.out.println("b = "+b);
    }
}
