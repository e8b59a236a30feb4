/*
 * Forwards IPMI requests through command helpers built from another IPMIInterface, addressing them
 * to a configurable channel and target address. send picks one of two paths by ipmbType: the
 * standard path hands the serialized request to IPMIMessagingCommand, and the CMM_OEM path hands
 * it to IPMICMMOEMCommand, falling back to the standard path when the reply's completion code is
 * 0xC1. Both paths overwrite the request's rsSA with the configured address and recompute
 * checkSum1 before each attempt. Both retry up to five times, 500 ms apart, while no reply
 * arrives. Channel, address and type are plain mutable fields, so they must be set before send is
 * called; the two main methods show how command objects are pointed at an IPMB so that their
 * requests travel through it.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

/**
 * IPMB  
 */
public class IPMB implements IPMIInterface {	

	private byte channel;
	
	/**
	 * Written into each request's rsSA by both send paths; stays 0x22 until setAddress changes it.
	 */
	private byte address = (byte) 0x22;
	
	/**
	 * Any value other than IPMB_TYPE_CMM_OEM falls through to the standard path in send.
	 */
	int  ipmbType = IPMB_TYPE_STANDARD;  
	
	IPMIInterface ipmiInterface;
	
	/**
	 * Both helpers are built from the interface given to the constructor and carry the serialized
	 * request out over it.
	 */
	IPMIMessagingCommand ipmiMessagingCommand;

	IPMICMMOEMCommand ipmiCMMOEMCommand;

	
	public static final int IPMB_TYPE_STANDARD = 0;
	
	public static final int IPMB_TYPE_CMM_OEM = 1;
	
	public IPMB(IPMIInterface ipmiInterface) {
		ipmiMessagingCommand = new IPMIMessagingCommand(ipmiInterface);
		ipmiCMMOEMCommand = new IPMICMMOEMCommand(ipmiInterface);
	}
	
	/**
	 * Does nothing; channel, address and type come from the setters, not from the config.
	 */
	@Override
	public void initialize(IPMIInterfaceConfig ipmiInterfaceconfig) {
	
					
	}

	@Override
	public IPMIMessage send(IIPMIMessage rawMessage) {	
		IPMIMessage 	message = null;

		// With raw display on, the request is dumped before routing and the reply afterwards, the
		// latter only when a reply arrived.
		if(GlobalDefine.isDisplayRaw())
			rawToBMC(rawMessage);
		
		switch(ipmbType) {					
			
		case IPMB_TYPE_CMM_OEM:
			message = send_Type1(rawMessage);
			break;
		case IPMB_TYPE_STANDARD:
		default:
			message = send_Type0(rawMessage);
			break;
		}	
		
		if(GlobalDefine.isDisplayRaw() && message != null)
			rawFromBMC(message);
		return message;
	}
	
	private void rawFromBMC(IPMIMessage message) {
		
 
		// Level 1 prints the human-readable bytes as hex, level 2 the full raw bytes as hex, and
		// level 3 the message's toString; any other level prints nothing.
		switch(GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL) {
			case 1:
	            String sMessageFromBMC = ByteUtility.bytesToHex(message.humanReadRaw());
	            System.out.println(""+ sMessageFromBMC +"]");
	            break;
	        case 2:
	            String sMessageFromBMC_ = ByteUtility.bytesToHex(message.raw());
	            System.out.println(""+ sMessageFromBMC_ +"]");
	            break;
			case 3: 
				String htmlRawData = message.toString();
				System.out.println(htmlRawData);				
				break;
		}			
		
	}

	private void rawToBMC(IIPMIMessage message) {

		// Same level switch as rawFromBMC, applied to the outgoing request.
		switch(GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL) {
			case 1:
	            String sMessageFromBMC = ByteUtility.bytesToHex(message.humanReadRaw());
	            System.out.println(""+ sMessageFromBMC +"]");
	            break;
	        case 2:
	            String sMessageFromBMC_ = ByteUtility.bytesToHex(message.raw());
	            System.out.println(""+ sMessageFromBMC_ +"]");
	            break;
			case 3: 
				String htmlRawData = message.toString();
				System.out.println(htmlRawData);				
				break;
		}
	}

	/**
	 * @param message
	 * 			received Msg
	 * 			
	 * 			
	 * @return  IPMIMessage
	 */
	private IPMIMessage send_Type0(IIPMIMessage message) {

		IPMIMessage receiveMessage;
		// i advances in the loop condition, so a continue still counts as an attempt: attempts run
		// at i = 0..4, and after five null replies the loop exits and returns null.
		int			i = 0;

		do {
			/*step 1: change the address of response to B.M.C.*/
			((IPMIMessage)message).rsSA = getAddress(); 
			((IPMIMessage)message).checkSum1 = ((IPMIMessage)message).calcCheckSum1();
	
			/*step 2: send*/
			receiveMessage = ipmiMessagingCommand.sendMessageCommand(channel, message.raw());
	
			// Null means nothing came back; the 500 ms pause comes before the next try, and an
			// interrupt is swallowed so the retry still happens.
			if(receiveMessage == null){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					
				}
				continue;
			}
			
			/*step 3: return the received message*/		
			break;
		}while(++i<5);
		
		// Any non-null reply is returned as is, even with a non-zero completion code; checking it
		// is left to the caller.
		return receiveMessage;

	}


	/**
	 * The encapsulated IPMB 
	 * @param message
	 * @return   IPMIMessage
	 */
	public IPMIMessage sendOrg(IIPMIMessage message) {		
		
		// Two-step exchange: the request is sent with sendMessageCommand, and the response is then
		// fetched by polling getMessageCommand, after which the receive queue is cleared.
		IPMIMessage 	receiveMessage = null;
		IPMIMessage 	getMessage = null;
		byte[] 	 		data;
		
		/*step 1: change the address of response to B.M.C.*/
		((IPMIMessage)message).rqSA = (byte) 0x20;		
		((IPMIMessage)message).rqSeqLun  = (byte) (((IPMIMessage)message).rqSeqLun | 0x02);		
		// The requester fields are set on the message object before serializing, but the first
		// byte is patched after serializing, so data[0] is 0x22 whatever address setAddress was
		// given.
		data = message.raw();		
		data[0] = (byte) 0x22;	
	
		/*step 2: send*/

		receiveMessage = ipmiMessagingCommand.sendMessageCommand(channel, data);
		if(receiveMessage == null)
			return null;
		System.out.println("Send return code:"+ByteUtility.byteToHex(receiveMessage.completionCode)+" Size:"+receiveMessage.data.length);
		// A non-zero completion code on the send step ends the exchange with null before any
		// polling.
		if(receiveMessage.completionCode != 0){
			return null;	
		}
			
		/*step 3: get message */
		try {
			// Fixed wait before the first poll, giving the response time to arrive.
			Thread.sleep(500);
		} catch (InterruptedException e) { }
		
		boolean enableReceiveMessageQueue = true;
		
    	// Polls up to eleven times (i from 0 to 10), 100 ms apart, and stops early on a reply with
    	// completion code 0; i only advances when the sleep is not interrupted.
    	int i = 0;
    	do{
	    	getMessage = null;
	    	getMessage = ipmiMessagingCommand.getMessageCommand();
	    	
			if(getMessage!=null){
		    	System.out.println("Get return code:"+ByteUtility.byteToHex(getMessage.completionCode)+" Size:"+getMessage.data.length);
		    	if(getMessage.completionCode==0)
		    		break;
			}	
			
	    	try {
			    Thread.sleep(100);
			    i++;
				} catch (InterruptedException e) { }
				
    	}while(i <= 10);
		
		// Check timeout
    	if(i > 10) 
    		return null;
    	
		/*step 4: return the receive message*/
    	System.out.println(ByteUtility.bytesToHex(getMessage.data));	
    	// The boolean result of clearing the queue is only printed and does not affect the
    	// returned message.
    	enableReceiveMessageQueue = ipmiMessagingCommand.clearReceiveMessageQueue();
    	System.out.println("clear receive message queue = "+ enableReceiveMessageQueue);  
		return getMessage;
	}
	
	/**
	 * @param message
	 * 			received Msg
	 * 			
	 * 			
	 * @return  IPMIMessage
	 */	
    private IPMIMessage send_Type1(IIPMIMessage message) {

        // Same five-attempt, 500 ms retry loop as send_Type0, but sent through the OEM helper.
        IPMIMessage receiveMessage;
    	int			i = 0;
        
        do {
        	/*step 1: change the address of response to B.M.C.*/
        	((IPMIMessage)message).rsSA = getAddress(); 
        	((IPMIMessage)message).checkSum1 = ((IPMIMessage)message).calcCheckSum1();

        	/*step 2: send*/
        	receiveMessage = ipmiCMMOEMCommand.sendMessageOEMCommand(channel, message.raw());

        	if(receiveMessage == null){
        		try {
        			Thread.sleep(500);
        		} catch (InterruptedException e) {

        		}
        		continue;
        	}

        	/*step 3: return the received message*/       	
        	if(receiveMessage.completionCode == (byte)0xC1)	{//if the command is not supported, 
        		// The fallback resets rsSA and checksum itself and gets a fresh five attempts, so
        		// one call can make up to ten sends.
        		return send_Type0(message);
        	}        	        		
        	break;
        }while(++i<5);

        return receiveMessage;

    }	
			

	
	/**
	 * Takes effect on the next send; no range check is made.
	 */
	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public void setAddress(byte address) {
		this.address = address;
	}

	public void setIpmbType(int ipmbType) {
		this.ipmbType = ipmbType;
	}

	public byte getChannel() {
		return channel;
	}

	
	public byte getAddress() {
		return address;
	}

	
	public int getIpmbType() {
		return ipmbType;
	}
	
	
	/**
	 * Opens a LAN session, wraps the session's interface in an IPMB, and points the LAN, OEM,
	 * global and DCM command objects at it, so their requests go to address 0x88 on the channel
	 * field's default of 0 by the standard path.
	 */
	public static void main(String...args) {
		
		IPMIInterfaceConfig ipmConfg = new IPMIInterfaceConfig();
		ipmConfg.setIp("203.0.113.2");
		ipmConfg.setUserName(StunnelUtility.testADMIN());
		ipmConfg.setPassword(StunnelUtility.testADMIN());
		ipmConfg.setTimeout(20);
		ipmConfg.setPrivilege((byte)0x04);
		
		IPMILanCommand sessionControl = new IPMILanCommand(null);
		IPMIOEMCommand oemCommand = new IPMIOEMCommand(null);
		IPMIGlobalCommand gc = new IPMIGlobalCommand(null);
		IPMIDCMOEMCommand dcmoemcommand = new IPMIDCMOEMCommand(null);	

		ISessionController sessionController = SessionControllerFactory.createSessionController(ipmConfg, sessionControl);
		
		// A null controller means no session was opened, so the demo stops before any command is
		// sent.
		if(sessionController==null)
			return;
		/* if the node address is connecting with ipmi, need put  ipmiInterface which is
		  *  you want to control, and modify ipmbType 0/1 and set channel and node 
		  * address;
		 */	
		IPMB ipmb = new IPMB(sessionControl.getIPMIInterface());

		sessionControl.setIPMIInterface(ipmb);
		oemCommand.setIPMIInterface(ipmb);
		gc.setIPMIInterface(ipmb);
		dcmoemcommand.setIPMIInterface(ipmb);
		
		ipmb.setAddress((byte)0x88);
		
		
		IPMIMessage ipmi_temp = gc.getDeviceIDCommand();		
		
		System.out.println("comp = " + ipmi_temp.completionCode);
		
		DeviceInfo device = gc.getDevice();
		System.out.println("deviceInfo = " + device.toString());		
		SelfTestResultInfo testResult = gc.getSelfTestResult();
		System.out.println("testResult = " + testResult.toString());
		sessionController.closeSession();		

	}
	
	/**
	 * Same wiring as main, but it selects the CMM OEM path with address 0x22 and channel 0x09,
	 * then only prints the session's IP.
	 */
	public static void main_(String...args) {
		
		IPMIInterfaceConfig ipmConfg = new IPMIInterfaceConfig();
		ipmConfg.setIp("");
		ipmConfg.setUserName(StunnelUtility.testADMIN());
		ipmConfg.setPassword(StunnelUtility.testADMIN());
		ipmConfg.setTimeout(20);
		ipmConfg.setPrivilege((byte)0x04);
		
		IPMILanCommand sessionControl = new IPMILanCommand(null);
		IPMIOEMCommand oemCommand = new IPMIOEMCommand(null);
		IPMIGlobalCommand gc = new IPMIGlobalCommand(null);
		IPMIDCMOEMCommand dcmoemcommand = new IPMIDCMOEMCommand(null);	

		ISessionController sessionController = SessionControllerFactory.createSessionController(ipmConfg, sessionControl);
		
		if(sessionController==null)
			return;
		/* if the node address is connecting with ipmi, need put  ipmiInterface which is
		  *  you want to control, and modify ipmbType 0/1 and set channel and node 
		  * address;
		 */	
		IPMB ipmb = new IPMB(sessionControl.getIPMIInterface());
		sessionControl.setIPMIInterface(ipmb);
		oemCommand.setIPMIInterface(ipmb);
		gc.setIPMIInterface(ipmb);
		dcmoemcommand.setIPMIInterface(ipmb);
		
		ipmb.setIpmbType(IPMB.IPMB_TYPE_CMM_OEM);
		ipmb.setAddress((byte)0x22);
		ipmb.setChannel((byte)0x09);
		
		
		String ip = sessionControl.getIP();
		
		System.out.println(""+ip);
		
		sessionController.closeSession();		

	}	

	/**
	 * drop does nothing, and receive always returns null; replies come back only as the return
	 * value of send.
	 */
	@Override
	public void drop(IIPMIMessage message) {
	}

	@Override
	public IPMIMessage receive() {
		return null;
	}

}
