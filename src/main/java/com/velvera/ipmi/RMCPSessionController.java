/*
 * Opens an authenticated IPMI session over RMCP and tears it down again. startup builds an RMCP
 * transport from the config and wraps it in an IPMIMessagingCommand. It then runs five exchanges
 * in fixed order: ASF ping, Get Channel Authentication Capabilities, Get Session Challenge,
 * Activate Session and Set Session Privilege Level. Each step posts a status line to the
 * MessageCenter singleton, and a null reply or a nonzero completion code ends startup with null.
 * The rmcp and ipmiMessagingCommand fields carry the live session from startup into closeSession
 * and closeSocket, so those calls must come after startup.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

/**
 * The Class RMCPSessionController.
 * 
 * SessionController for connecting remoted host via RMCP and activate RMCP
 * session 
 */
public class RMCPSessionController implements ISessionController { 
	/**
	 * Assigned by startup right after the transport is built, even if a later step fails;
	 * closeSession treats null as "startup never called", and main sends user commands through it
	 * directly.
	 */
	IPMIMessagingCommand ipmiMessagingCommand;
	/**
	 * Transport built by startup and, on success, the very object returned, with its session ID,
	 * inbound sequence and authentication type filled in.
	 */
	RMCP rmcp;
	/** 
	 * Pings the host, authenticates and activates an RMCP session.
	 *
	 * @see com.velvera.ipmi.ISessionController#startup(IPMIInterfaceConfig)
	 */
	@Override
	public IPMINetworkInterface startup(IPMIInterfaceConfig config) {
		// A new RMCP is built on every call and replaces any transport held from an earlier call.
		rmcp = new RMCP();
		rmcp.initialize(config);
	
		ipmiMessagingCommand = new IPMIMessagingCommand(rmcp);

		//Send ASF Ping message
		MessageCenter.getInstance().put(this, "ASF Ping");
		// A null pong is reported as a failed connection, and a non-null pong is accepted only
		// when supportedEntities equals 0x81. The (byte) cast gives -127, the value a signed byte
		// holding 0x81 has.
		ASFMessage pong = ipmiMessagingCommand.asfPing();
		if(pong != null){
			if(pong.supportedEntities == (byte)0x81){
				MessageCenter.getInstance().put(this, "ASF Pong");
			}else{
				MessageCenter.getInstance().put(this, "ASF Pong message error");
				return null;
			}
		}else{
			MessageCenter.getInstance().put(this, "Connect failed");
			return null;
		}

		MessageCenter.getInstance().put(this, "Get Channel Authentication Capabilities");
		// Only this reply's completion code is checked; its data is not read here.
		IPMIMessage responseMsg = ipmiMessagingCommand.GetChannelAuthenticationCapabilitiesCommand();
		if(responseMsg != null){
			if(responseMsg.completionCode == 0x00){
				MessageCenter.getInstance().put(this, "Get Channel Authentication Capabilities finished");
			}else{
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(responseMsg.completionCode));
				return null;
			}
		}else{
			MessageCenter.getInstance().put(this, "Get Channel Authentication Capabilities error");
			return null;
		}
		
		// Filled from bytes 4 to 19 of the challenge reply and passed on to
		// activateSessionCommand, so that reply's data must hold at least 20 bytes.
		byte[] sessionChallenge = new byte[16];
		MessageCenter.getInstance().put(this, "Get Session Challenge");
		// Sends the user name from config. Completion codes 0x81 and 0x82 get their own messages,
		// and GlobalDefine turns any other nonzero code into text.
		responseMsg = ipmiMessagingCommand.GetSessionChallengeCommand(config.getUserName());
		if (responseMsg != null) {
			if (responseMsg.completionCode == 0x00) {
				//save Session Challenge.
				System.arraycopy(responseMsg.data, 4, sessionChallenge, 0, 16);
				MessageCenter.getInstance().put(this, "Get Session Challenge finished");
			} else {
				switch (responseMsg.completionCode) {
				case (byte) 0x81:
					MessageCenter.getInstance().put(this, "invalid user name");
					break;
				case (byte) 0x82:
					MessageCenter.getInstance().put(this, "null user name (User 1) not enabled");
					break;
				default:
					MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(responseMsg.completionCode));
				}
				return null;
			}
		} else {
			MessageCenter.getInstance().put(this,  "Get Session Challenge Error");
			return null;
		}
		
		MessageCenter.getInstance().put(this, "Activate Session");	
		// Requests authentication type 2 at the privilege level from config and passes the
		// challenge saved above.
		responseMsg = ipmiMessagingCommand.activateSessionCommand((byte) 2, config.getPrivilege(), sessionChallenge);
		if (responseMsg != null) {
			if(responseMsg.completionCode == 0x00){
				
				byte[] sessionID = new byte[4];
				byte[] inboundSessionSeq = new byte[4];
				byte AuthenticationType;
				// Reply layout read here: byte 0 is the authentication type, bytes 1-4 the session
				// ID, bytes 5-8 the inbound sequence number and byte 9 the maximum privilege. Only
				// the session ID and the sequence are kept.
				AuthenticationType = responseMsg.data[0];
				System.arraycopy(responseMsg.data, 1, sessionID, 0, 4);
				System.arraycopy(responseMsg.data, 5, inboundSessionSeq, 0, 4);
				byte MaximumPrivilegeLevel = responseMsg.data[9];
				// Copies into the arrays already held by rmcp.rmcpSession rather than replacing
				// them, so those arrays must exist with at least four bytes each.
				System.arraycopy(sessionID, 0, rmcp.rmcpSession.sessionID, 0, 4);
				System.arraycopy(inboundSessionSeq, 0, rmcp.rmcpSession.inboundSessionSeq, 0, 4);
				MessageCenter.getInstance().put(this, "Activate Session Successfully");
			} else {
				switch (responseMsg.completionCode) {
				case (byte) 0x81:
					MessageCenter.getInstance().put(this, "No session slot available (BMC cannot accept any more sessions)");
					break;
				case (byte) 0x82:
					MessageCenter.getInstance().put(this, "No slot available for given user. " +
																			"(Limit of user sessions allowed under that name has been reached)");
					break;
				case (byte) 0x83:
					MessageCenter.getInstance().put(this, "No slot available to support user due to maximum privilege capability");
					break;
				case (byte) 0x84:
					MessageCenter.getInstance().put(this, "session sequence number out-of-range");
					break;
				case (byte) 0x85:
					MessageCenter.getInstance().put(this, "invalid Session ID in request");
					break;
				case (byte) 0x86:
					MessageCenter.getInstance().put(this, "requested maximum privilege level " +
																			"exceeds user and/or channel privilege limit");
					break;
				default:
					MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(responseMsg.completionCode));
				}				
				return null;
			}
		} else {
			MessageCenter.getInstance().put(this, "activate Session Error");
			return null;
		}
		
		
		MessageCenter.getInstance().put(this, "Set Session Privilege Level");
		// The privilege from config is requested again, now for the active session.
		responseMsg = ipmiMessagingCommand.setSessionPrivilegeLevelCommand(config.getPrivilege());
		if (responseMsg != null) {
			if(responseMsg.completionCode == 0x00){
				MessageCenter.getInstance().put(this, "Set Session Privilege Level finished. Level = " + responseMsg.data[0] );
				// authType becomes 2, the type requested at activation, only after this last step
				// succeeds; the transport is then returned as the network interface.
				rmcp.rmcpSession.authType = 2;
				return rmcp;
			}else{
				switch(responseMsg.completionCode){
				case (byte)0x80:
					MessageCenter.getInstance().put(this, "Requested level not available for this user");
					break;
				case (byte)0x81:
					MessageCenter.getInstance().put(this, "Requested level exceeds Channel and/or User Privilege Limit");
					break;
				case (byte)0x82:
					MessageCenter.getInstance().put(this, "Cannot disable User Level authentication");
					break;
				default:
					MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(responseMsg.completionCode));
				}
				return null;
			}
		} else {
			MessageCenter.getInstance().put(this, "set Session Privilege Level Error");
			return null;
		}
	}
	
	/** 
	 * Sends the Close Session command, then stops the proxy and closes the socket.
	 *
	 * @see com.velvera.ipmi.ISessionController#closeSession()
	 */
	@Override
	public boolean closeSession(){
        if(ipmiMessagingCommand != null){
            IPMIMessage msg = null;
            try{
            	// Any exception from the close request is swallowed and leaves msg null, which is
            	// then reported as "Close session Error".
            	msg = ipmiMessagingCommand.closeSessionCommand();
            }catch(Exception ee){
            }finally {
            	// Runs whether or not the close request worked, so the proxy is stopped and the
            	// socket closed even on the paths that return false.
            	rmcp.stopProxy();
            	closeSocket();
            }
            if(msg != null){
                if(msg.completionCode == 0x00){
                    MessageCenter.getInstance().put(this, "Close session successfully");
                }else{
                    MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
                    return false;
                }
            } else {
                MessageCenter.getInstance().put(this, "Close session Error");
                return false;
            }
        } else {
            MessageCenter.getInstance().put("messageingCommand is null");
            return false;
        }
        return true;
	}
	
	/** 
	 * Close Socket
	 */
	public void closeSocket() {
		// Delegates to the RMCP created by startup; before startup rmcp is null and this throws
		// NullPointerException.
		rmcp.closeSocket();
	}
	
	
	/** 
	 * Logs in to the remote host via an RMCP session, reads the user access,
	 * sets and reads back a user name, then closes the session.
	 */
	public static void main(String[] args) {
		// Demo run: starts a session to a fixed host at privilege 4 with credentials from
		// StunnelUtility, sends three user commands and closes the session.
		RMCPSessionController sc = new RMCPSessionController();
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.245");	
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte)4);
		
		
		// The cast relies on startup returning the RMCP instance itself on success; a null return
		// ends main before any user command is sent.
		RMCP rmcp = (RMCP)sc.startup(config);
		if(rmcp != null){	
			MessageCenter.getInstance().put("RMCP Login successfully");
		}else{
			MessageCenter.getInstance().put("Network error");
			return;
		}
		// Each command result is printed only when non-null; a nonzero completion code is not
		// checked here.
		IPMIMessage msg = sc.ipmiMessagingCommand.getUserAccessCommand((byte) 0x01, (byte) 0x02);
		if (msg != null) {
			MessageCenter.getInstance().put("Get User Access = " + ByteUtility.bytesToHex(msg.data));
		}
		
		msg = sc.ipmiMessagingCommand.setUserNameCommand((byte) 0x03, "testuser");
		if (msg != null) {
			MessageCenter.getInstance().put("Set userID = 0x03 , user name to \"testuser\" ");
		}
		
		msg = sc.ipmiMessagingCommand.getUserNameCommand((byte) 0x03);
		if (msg != null) {
			// trim drops leading and trailing characters up to space, zero bytes included, so
			// "testuser" padded with zero bytes prints as "testuser".
			MessageCenter.getInstance().put("Get user name 0x03 =" + new String(msg.data).trim());
		}
		// Besides sending Close Session, this stops the proxy and closes the socket.
		sc.closeSession();	
	}

}
