/*
 * Builds IPMI request messages, sends them through the inherited ipmiInterface, and turns the
 * replies into results about users, sessions, message flags and the system GUID. Each low-level
 * *Command method packs a function byte, a command byte and a payload into an IPMIMessage, sends
 * it, and returns the raw reply or null. The helper methods above them read the completion code
 * and data bytes, post text to MessageCenter, and return booleans, counts or strings. On RMCP
 * links, GetSessionChallengeCommand stores the session ID that activateSessionCommand later reads,
 * and several methods write rmcpSession.authType before they send. Static checkers match the
 * leading GUID bytes against fixed patterns, and two first-match chains turn those matches into a
 * type or a label.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;
import com.velvera.ipmi.text.UserAccountHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

/**
 * Holds no connection of its own. Every instance request goes through the ipmiInterface that the
 * IPMICommand constructor or setIPMIInterface supplies, so an instance built with null needs an
 * interface before any instance command is sent.
 */
public class IPMIMessagingCommand extends IPMICommand{
	
	/**
	 * Cache filled by createUserID2Name. It maps a user ID, written as a decimal string, to the
	 * name read for that ID, or to null when the read failed. String keys sort as text, so "10"
	 * comes before "2" when the map is printed.
	 */
	TreeMap userIDtoName = new TreeMap();
	/**
	 * The test drivers pass null here and set the interface afterwards through setIPMIInterface,
	 * once a session has started.
	 */
	public IPMIMessagingCommand(IPMIInterface ipmiInterface)
	{
		super(ipmiInterface);
	}
	
	/**
	 * Sends an ASF ping, the only request here that does not go through IPMIMessage. The cast is
	 * unconditional, so ipmiInterface must be an RMCP instance, and the result is whatever
	 * ASFMessage sendASFMessage returns.
	 */
	public ASFMessage asfPing()
	{
		ASFMessage asfPing = new ASFMessage();
		
		return ((RMCP)ipmiInterface).sendASFMessage(asfPing);
	}

	/**
	 * Requests the system GUID with null data rather than an empty array. It is the only low-level
	 * command here that checks ipmiInterface for null: with no interface it returns null instead
	 * of throwing.
	 */
	public IPMIMessage GetSystemGUIDCommand()
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		IPMIMessage responseMessage = null;
		
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x37, null);

		// The 0 is written into the interface's session object and stays there until another
		// method here writes authType again, so later requests that leave authType alone find 0
		// still stored.
		if(ipmiInterface instanceof RMCP)
		{
			//no authentication for this request
			((RMCP)ipmiInterface).rmcpSession.authType = 0;
		}
		
		// This null check lets getSystemGUIDbyConfig pass a null interface from a failed startup
		// and still get null back rather than an exception.
		if(ipmiInterface != null)
		{
			responseMessage = ipmiInterface.send(ipmiMessage);
		}
		return responseMessage;
	}

	/**
	 * Asks for authentication capabilities with the two-byte payload {0x01, 0x04}. The RMCP+
	 * variant below differs only in its first byte.
	 */
	public  IPMIMessage GetChannelAuthenticationCapabilitiesCommand()
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] payload = new byte[2];
		payload[0] = 0x01;
		payload[1] = 0x04;

		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x38, payload);

		if(ipmiInterface instanceof RMCP)
		{
			//no authentication for getting channel authentication capabilities
			((RMCP)ipmiInterface).rmcpSession.authType = 0;
		}

		// There is no null check here, unlike GetSystemGUIDCommand, so a null interface throws at
		// this call.
		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;

	}
	
	/**
	 * Same request as GetChannelAuthenticationCapabilitiesCommand, with 0x8E in place of 0x01 in
	 * the first payload byte. The second byte, the function byte and the command byte are
	 * identical.
	 */
	public  IPMIMessage GetChannelAuthenticationCapabilitiesCommandForPlus()
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] payload = new byte[2];
		payload[0] = (byte)0x8E;
		payload[1] = 0x04;

		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x38, payload);


		if(ipmiInterface instanceof RMCP)
		{
			//no authentication for getting channel authentication capabilities
			((RMCP)ipmiInterface).rmcpSession.authType = 0;
		}
		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;

	}	
	
	/**
	 * First login step on an RMCP link. It sends an 18-byte payload whose byte 0 is 2 and whose
	 * bytes 1 to 17 hold the username, with zeros after it.
	 */
	public  IPMIMessage GetSessionChallengeCommand(String username)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] payload = new byte[18];
		
		payload[0] = 2;
		// Copies username.length() bytes, which is a char count. A name longer than 17 characters
		// throws ArrayIndexOutOfBoundsException. A name whose default-charset encoding is longer
		// than its char count loses the bytes past that count.
		System.arraycopy(username.getBytes(),0,payload,1,username.length());
		
		
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x39, payload);
		
		if(ipmiInterface instanceof RMCP)
		{
			//no authentication for this request
			((RMCP)ipmiInterface).rmcpSession.authType = 0;
		}
		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		
		// On a zero completion code, the first four reply bytes become rmcpSession.sessionID,
		// which activateSessionCommand and closeSessionCommand read later. A failed reply leaves
		// the old ID in place. The cast here needs an RMCP interface, even though the send above
		// works with any interface.
		if(responseMessage != null && responseMessage.completionCode == 0 )
		{
			System.arraycopy(responseMessage.data,0,((RMCP)ipmiInterface).rmcpSession.sessionID,0,4);
		}
		return responseMessage;
	}

	/**
	 * Second login step. The payload is authType, privilege, 16 challenge bytes, and then the
	 * 4-byte session ID, 22 bytes in all. challengeBuf must hold at least 16 bytes, or the copy
	 * throws.
	 */
	public IPMIMessage activateSessionCommand(byte authType, byte privilege,byte[] challengeBuf)
	{
		IPMIMessage ipmiMessage = new IPMIMessage();

		byte[] payload = new byte[22];
		
		payload[0] = authType;
		payload[1] = privilege;
		System.arraycopy(challengeBuf,0,payload,2,16);
		// Reads the ID saved by the preceding challenge call. If this runs before
		// GetSessionChallengeCommand, it sends whatever ID the session object already held.
		System.arraycopy(((RMCP)ipmiInterface).rmcpSession.sessionID,0,payload,18,4);
		
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x3A,payload);
		
		//no authentication for this request
		if(ipmiInterface instanceof RMCP)
		{
			((RMCP)ipmiInterface).rmcpSession.authType = 0;
		}
		// The authType argument only goes into payload byte 0. It is never written to
		// rmcpSession.authType, which was set to 0 just above.
		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}

	/**
	 * Third login step, with a one-byte payload holding the requested level. It leaves
	 * rmcpSession.authType at 2, and nothing later in this class resets it, so the user and
	 * session commands that follow find 2 still stored.
	 */
	public IPMIMessage setSessionPrivilegeLevelCommand(byte privilegeLevel)
	{
		IPMIMessage ipmiMessage = new IPMIMessage();
				
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x3B,new byte[]{privilegeLevel});
		
		//authentication type 2 for this request
		if(ipmiInterface instanceof RMCP)
		{
			((RMCP)ipmiInterface).rmcpSession.authType = 2;
		}
		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}
	
	/**
	 * Closes the current session by sending its own 4-byte session ID. The ID comes from the RMCP+
	 * session when the interface is RMCPPlus and from the RMCP session otherwise. Any other
	 * interface sends four zero bytes.
	 */
	public IPMIMessage closeSessionCommand()
	{
		IPMIMessage ipmiMessage = new IPMIMessage();
		
		byte[] sessionID = new byte[4];
		
		// RMCPPlus is tested first, so an object that passes both instanceof checks uses
		// rmcpPlusSession.
		if(ipmiInterface instanceof RMCPPlus)
		{
			System.arraycopy(((RMCPPlus)ipmiInterface).rmcpPlusSession.sessionID,0,sessionID,0,4);
		}
		else if(ipmiInterface instanceof RMCP)
		{
			System.arraycopy(((RMCP)ipmiInterface).rmcpSession.sessionID,0,sessionID,0,4);
		}
		
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x3C,sessionID);
		
		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}
	/**
	 * Closes a session the caller names. Only the first four bytes of sessionID are sent, and a
	 * shorter array throws ArrayIndexOutOfBoundsException. main_sessionTest calls this with a
	 * handle in byte 0 and zeros after it.
	 */
	public IPMIMessage closeSessionCommand(byte[] sessionID)
	{
		IPMIMessage ipmiMessage = new IPMIMessage();
		
		byte[] payload8 = new byte[4];
	    System.arraycopy(sessionID,0,payload8,0,4);
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x3C,payload8);
		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}

	/**
	 * Get Session Info.
	 * sessionHandle 0xfe: look up by session handle (cmd_selector),
	 * 0xff: look up by the 4-byte session_id,
	 * otherwise: look up the n-th active session.
	 */
	public  IPMIMessage getSessionInfoCommand(byte sessionHandle,byte cmd_selector,byte[] session_id)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		byte payload[] = null;

		if(sessionHandle == (byte)0xfe)//get it from Session Handle[1]
		{
			payload = new byte[2];
			payload[0] = sessionHandle;
			payload[1] = cmd_selector;
		}
		else if(sessionHandle == (byte)0xff)//get it from Session ID[4]
		{
			// Example: sessionHandle 0xff with session_id {a, b, c, d} gives the payload {0xff, a,
			// b, c, d}. session_id is read only on this branch, so the other callers may pass
			// null, as getAllCurrentlySessionInfo does.
			payload = new byte[5];
			payload[0] = sessionHandle;
			System.arraycopy(session_id,0,payload,1,4);
		}
		else//get the session info by list
		{
			// Any other handle is sent alone. getAllCurrentlySessionInfo passes 1, 2, 3 and so on
			// here to walk the list of active sessions.
			payload = new byte[1];
			payload[0] = sessionHandle;
		}
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x3D,payload);

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}
	
	/**
	 * Sends the four arguments unchanged, in the order given, as the payload. The callers in this
	 * class pass 0xb1 or 0x81 as sessionBits and 0 as accessBits.
	 */
	public  IPMIMessage setUserAccessCommand(byte sessionBits,byte userID,byte userBits,byte accessBits)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		byte payload[] = new byte[4];
		

		payload[0] = sessionBits;
		payload[1] = userID;
		payload[2] = userBits;
		payload[3] = accessBits;
		
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x43,payload);

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;

	}
	
	/**
	 * Two-byte payload {br, userID}. The helpers read data[0], data[1] or data[3] of the reply, so
	 * a successful reply with fewer data bytes than that throws in the helper that reads it.
	 */
	public IPMIMessage getUserAccessCommand(byte br,byte userID)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		byte payload[] = new byte[2];
		

		payload[0] = br;
		payload[1] = userID;

		
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x44,payload);

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;

	}
	
	/**
	 * 17-byte payload: userID, then the name's bytes in slots 1 to 16, with zeros after the name.
	 */
	public IPMIMessage setUserNameCommand(byte userID,String userName)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();

		byte payload[] = new byte[17];

		payload[0] = userID;
		// Copies userName.length() bytes. Names longer than 16 characters throw
		// ArrayIndexOutOfBoundsException, and names whose default-charset encoding is longer than
		// their char count lose the bytes past that count.
		System.arraycopy(userName.getBytes(),0,payload,1,userName.length());

	
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x45,payload);

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;

	}
	
	/**
	 * Same 17-byte layout as setUserNameCommand. Only slot 1 gets the nullbyte argument, and slots
	 * 2 to 16 stay zero.
	 */
	public IPMIMessage setUserNameBinCommand(byte userID,byte nullbyte)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		byte payload[] = new byte[17];

		payload[0] = userID;
		payload[1] = nullbyte;

	
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x45,payload);

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;

	}
	
	/**
	 * Same 17-byte layout again, with all 16 name bytes set to 0xff instead of a name.
	 */
	public IPMIMessage setClearNameByFill0XFFCommand(byte userID)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		byte payload[] = new byte[17];

		payload[0] = userID;
		// i + 1 skips the user ID byte: i = 0 writes payload[1] and i = 15 writes payload[16], the
		// last slot.
		for(int i=0;i<16;i++)
		{
			payload[i+1] = (byte)0xff;
		}

	
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x45,payload);

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;

	}
	
	
	/**
	 * One-byte payload. getUserNameByID and getUserNameBinByID both send this request and read the
	 * reply in different ways.
	 */
	public IPMIMessage getUserNameCommand(byte userID)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		byte payload[] = new byte[1];
		

		payload[0] = userID;
		
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x46,payload);

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;

	}
	
	/**
	 * Packs a password request, with operation in byte 1 and the password from byte 2 onward.
	 * setUserPasswordByID passes 2 with a real password; setEnableUserByID and setDisableUserByID
	 * pass 1 and 0 with an empty one.
	 */
	public IPMIMessage setUserPasswordCommand(byte userID,byte operation,String password)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();

		byte payload[] = null;
		
		// Passwords over 16 bytes take the 22-byte form, and only on non-RMCP interfaces. RMCP
		// always takes the 18-byte branch below, whatever the length, with a longer password cut
		// to its first 16 bytes as RMCPSession.calcAuthCode cuts it at login.
		if(!(ipmiInterface instanceof RMCP) && (password.getBytes().length > 16) )
		{
			// The 22-byte form holds at most 20 password bytes after the two header bytes, so a
			// longer password throws ArrayIndexOutOfBoundsException in the copy below.
			if((ipmiInterface instanceof RMCPPlus) || (ipmiInterface instanceof IPMB) || (ipmiInterface instanceof UART))
			{
				payload = new byte[22];
				payload[0] = (byte)(userID | 0x80);//bit 7 set: 20-byte password
				payload[1] = operation;
				// Example: a 17-byte password fills payload[2..18] and leaves payload[19..21]
				// zero.
				System.arraycopy(password.getBytes(),0,payload,2,password.getBytes().length);
			}

		}
		else
		{
			payload = new byte[18];
			payload[0] = userID;
			payload[1] = operation;
			// An empty password, as the enable and disable helpers send, leaves all 16 bytes zero.
			// Example: "test" fills payload[2..5] and leaves payload[6..17] zero.
			System.arraycopy(password.getBytes(),0,payload,2,Math.min(password.getBytes().length,16));
		}
	
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x47,payload);

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}

	/**
	 * Single-byte payload that carries the new enables value as given.
	 */
	public IPMIMessage setBMCGlobalEnablesCommand(byte globalenables)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
				
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x2E,new byte[]{globalenables});

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}

	/**
	 * Sends an empty array rather than null as data. main___ipmb prints the reply's data bytes.
	 */
	public IPMIMessage getBMCGlobalEnablesCommand()
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
				
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x2F,new byte[]{});

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);

		return responseMessage;
	}

	/**
	 * The flags byte is sent as given; clearReceiveMessageQueue passes 0x1.
	 */
	public IPMIMessage clearMessageFlagsCommand(byte flags)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
				
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x30,new byte[]{flags});

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}

	/**
	 * Empty-payload request. main___ipmb prints its data bytes.
	 */
	public IPMIMessage getMessageFlagsCommand()
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
				
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x31,new byte[]{});

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}

	/**
	 * Two-byte payload {channel, state}, in that order.
	 */
	public IPMIMessage enableMessageChannelReceiveCommand(byte channel,byte state)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
				
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x32,new byte[]{channel,state});
		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}

	/**
	 * Empty-payload request. main___ipmb calls it right after sendMessageCommand and prints only
	 * the completion code.
	 */
	public IPMIMessage getMessageCommand()
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
				
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x33,new byte[]{});

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}

	/**
	 * The payload is the channel byte with bit 6 forced on, followed by data as given, so its
	 * length is data.length + 1. Example: channel 0x07 with ten data bytes gives 0x47 and then the
	 * ten bytes, eleven bytes in all.
	 */
	public IPMIMessage sendMessageCommand(byte channel,byte[] data)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		byte[] payload = new byte[data.length + 1];
		payload[0] = channel;
		payload[0] |= 0x40;
		System.arraycopy(data,0,payload,1,data.length);
				
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x34,payload);
		// The value that send returns is discarded, and the method returns whatever receive()
		// yields next.
		ipmiInterface.send(ipmiMessage);
		IPMIMessage responseMessage = ipmiInterface.receive();
		return responseMessage;
	}

	/**
	 * Empty-payload request that returns the raw reply.
	 */
	public IPMIMessage readEventMessageBufferCommand()
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
				
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x35,new byte[]{});

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}

	/**
	 * One-byte payload holding interfaceType; main___ipmb passes 0x01.
	 */
	public IPMIMessage getSystemInterfaceCapabilitiesCommand(byte interfaceType)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
				
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x57,new byte[]{interfaceType});

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		
		return responseMessage;
	}


	/**
	* Master write-read.
	*/
	public  IPMIMessage masterWriteReadCommand(byte channel_number,byte read_count,byte slave_address,byte[] writeData)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		// Layout: channel, read count, slave address, then every write byte. A read-only request
		// passes an empty writeData and sends three bytes.
		byte[] payload = new byte[3 + writeData.length];
		
		payload[0] = channel_number;
		payload[1] = read_count;
        payload[2] = slave_address;
        System.arraycopy(writeData, 0, payload, 3, writeData.length);
				
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x52,payload);

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
		
	}
	
	/**
	 * OEM request with function byte 0xC0 and command 0x70. The payload is the fixed lead byte
	 * 0x79, then the four mailbox arguments, then data, for 5 + data.length bytes. Example: three
	 * data bytes give an 8-byte payload.
	 */
	public IPMIMessage getOEMGetPSUInfoCommand(byte mailboxType, byte mailboxNum, byte slaveAddr, byte mailboxCMD, byte[] data) {
		IPMIMessage ipmiMessage = new IPMIMessage();

		byte[] payload = new byte[5 + data.length]; 
		payload[0] = (byte) 0x79;
		payload[1] = mailboxType;
		payload[2] = mailboxNum;
		payload[3] = slaveAddr;
		payload[4] = mailboxCMD;
		System.arraycopy(data, 0, payload, 5, data.length);

		ipmiMessage.setCommandAndData((byte)0xC0, (byte)0x70, payload);
		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);

		return responseMessage;
	}
	

	/**
	 * The payload is {0x00, param, 0x00, 0x00}, so only the second byte varies.
	 * getSystemInfoParameter wraps this with exceptions, and mainxxx walks param values 0xc0 to
	 * 0xc9.
	 */
	public IPMIMessage getSystemInfoParametersCommand(byte param)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		
		ipmiMessage.setCommandAndData((byte)0x18, (byte)0x59,new byte[]{0x00,param,0x00,0x00});

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}
	
	/**
	 * Uses filed as the command byte under function 0xC0 and cmddata as the whole payload; neither
	 * is checked here.
	 */
	public IPMIMessage getSMBPBIInfoCommand(byte filed,byte[] cmddata)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		
		ipmiMessage.setCommandAndData((byte)0xC0, filed,cmddata);

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}
	
	
	/**
	 * Sends OEM command 0x68 with only the two lead bytes {0x39, 0x01} that setUserByOEMCommand
	 * also starts with. isUserOEMCommandSupported judges support from the completion code of this
	 * short request.
	 */
	public IPMIMessage isSupportedUserOEMCommand()
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		
		ipmiMessage.setCommandAndData((byte)0xC0, (byte)0x68,new byte[]{0x39,0x01});

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;
	}
	
	/**
	 * Payload: 0x39, 0x01, userID, accessBits, control_bits, then authMaterial, for 5 +
	 * authMaterial.length bytes in all.
	 */
	public IPMIMessage setUserByOEMCommand(byte userID,byte accessBits,byte control_bits,byte[] authMaterial)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();

		
		byte payload[] = new byte[5+authMaterial.length];

		payload[0] = (byte) 0x39;
		payload[1] = 0x01;
		payload[2] = userID;
		payload[3] = accessBits;
		payload[4] = control_bits;
		System.arraycopy(authMaterial,0,payload,5,authMaterial.length);
	
		ipmiMessage.setCommandAndData((byte)0xC0, (byte)0x68,payload);

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;

	}
	
	/**
	 * Three bytes: 0x39, then 0x02 where the set variant has 0x01, then the user ID.
	 */
	public IPMIMessage clearUserByOEMCommand(byte userID)
	{

		IPMIMessage ipmiMessage = new IPMIMessage();
		
		byte payload[] = new byte[3];
		

		 payload[0] = (byte) 0x39;
		 payload[1] = 0x02;

		payload[2] = userID;
		
	
		ipmiMessage.setCommandAndData((byte)0xC0, (byte)0x68,payload);

		IPMIMessage responseMessage = ipmiInterface.send(ipmiMessage);
		return responseMessage;

	}

	/**
	 * Returns the low six bits of reply byte 0, -2 when the completion code is 0xD4, or -1 for any
	 * other error or a missing reply. It always asks about user 1 with br 1. Example: data[0] 0x8A
	 * masks to 0x0A, so the result is 10.
	 */
	public int getNumberOfAvailableUser()
	{
		int ret = -1;

		IPMIMessage responseMessage = this.getUserAccessCommand((byte)1,(byte)1);
		if(responseMessage != null)
		{
			if(responseMessage.completionCode != 0)
			{
				// The else covers only the MessageCenter call, so the return -1 below runs for
				// every nonzero code other than 0xD4. A 0xD4 code returns -2 without posting any
				// message.
				if( responseMessage.completionCode == (byte)0xD4)
				{
					return -2;
				}
				else
				MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
				return -1;
			}
			else
			{
				ret = responseMessage.data[0] & 0x3f;
			}

		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Get User access");
		}

		return ret;
	}


	/**
	 * Sends the same request as getNumberOfAvailableUser and gives the same -2 and -1 results, but
	 * reads the low six bits of data[1]. Example: data[1] 0x43 gives 3.
	 */
	public int getCountOfCurrentEnabledUser()
	{
		int ret = -1;

		IPMIMessage responseMessage = this.getUserAccessCommand((byte)1,(byte)1);
		if(responseMessage != null)
		{
			if(responseMessage.completionCode != 0)
			{
				if( responseMessage.completionCode == (byte)0xD4)
				{
					return -2;
				}
				else
				MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
				return -1;
			}
			else
			{
				ret = responseMessage.data[1] & 0x3f;
			}

		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Get User access");
		}

		return ret;
	}

	/**
	 * Returns the name text, or null after posting either the completion-code text or a note that
	 * the send failed.
	 */
	public String getUserNameByID(byte userID)
	{
		String ret = null;

		IPMIMessage responseMessage = this.getUserNameCommand(userID);
		
		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
		        // Decodes the whole data array with the platform default charset. trim removes
		        // leading and trailing characters at or below U+0020, zero bytes included, so
		        // "admin" followed by zero padding becomes "admin". An all-zero field becomes the
		        // empty string, not null.
		        ret = new String(responseMessage.data).trim();
			}
			else
			{
				MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
			}
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Get User Name");
		}
		return ret;
	}

	/**
	 * Returns only the first byte of the name field, or -1 when the command fails. A name whose
	 * first byte is 0xff reads back as the same -1.
	 */
	public byte getUserNameBinByID(byte userID)
	{
		byte ret = (byte)-1;

		IPMIMessage responseMessage = this.getUserNameCommand(userID);
		
		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
		        ret = responseMessage.data[0];
			}
			else
			{
				MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
			}
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Get User Name");
		}
		return ret;
	}

	/**
	 * Sends one Get User Name request for each ID from 2 through 10 and returns the first exact,
	 * case-sensitive match, or -1 if none matches. ID 1 and IDs above 10 are never tried, and each
	 * failed read also posts a MessageCenter message.
	 */
	public byte getUserIDByName(String userName)
	{
		byte ret = -1;
		
		for(byte userID = 2;userID <= 10;userID++)
		{
			String username = this.getUserNameByID(userID);
			if(username != null && username.equals(userName))
			{
				ret = userID; break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns true only on a zero completion code. Every outcome posts one MessageCenter message,
	 * success included.
	 */
	public boolean setUserNameByID(byte userID,String userName)
	{
		boolean ret = false;
		
		IPMIMessage responseMessage = this.setUserNameCommand(userID, userName);
		
		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
				MessageCenter.getInstance().put(this,"Set User name successful");
				ret = true;
				
			}
			else
			{
				MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
			}
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Set User name");
		}
		
		return ret;
	}
	
	/**
	 * Same result handling as setUserNameByID, built on setUserNameBinCommand.
	 */
	public boolean setUserNameBinByID(byte userID,byte nullbyte)
	{
		boolean ret = false;
		
		IPMIMessage responseMessage = this.setUserNameBinCommand(userID, nullbyte);
		
		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
				MessageCenter.getInstance().put(this,"Set User name successful");
				ret = true;
				
			}
			else
			{
				MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
			}
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Set User name");
		}
		
		return ret;
	}
	
	/**
	 * Same result handling again, built on the all-0xff name request.
	 */
	public boolean clearUserNameByFill0XFF(byte userID)
	{
		boolean ret = false;
		
		IPMIMessage responseMessage = this.setClearNameByFill0XFFCommand(userID);
		
		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
				MessageCenter.getInstance().put(this,"setClearName4AMICommand successful");
				ret = true;
				
			}
			else
			{
				MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
			}
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute setClearName4AMICommand");
		}
		
		return ret;
	}
	
	/**
	 * Sends operation 2 with the password and turns three completion codes into readable text.
	 * Every other nonzero code goes through GlobalDefine. Returns true only on a zero code.
	 */
	public boolean setUserPasswordByID(byte userID,String password)
	{
		boolean ret = false;
		
		IPMIMessage responseMessage = this.setUserPasswordCommand(userID, (byte)2, password);
		
		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
				MessageCenter.getInstance().put(this,"Set User password successful");
				ret = true;
				
			}
			else
			switch(responseMessage.completionCode)
			{	
			case (byte)0x81:
					MessageCenter.getInstance().put(this,"(mandatory) password test failed. Wrong password size was used");
					
					break;	
			
			case (byte)0x80:
					MessageCenter.getInstance().put(this,"(mandatory) password test failed. Password size correct, but password data does not match stored value.");
					
					break;	
					
			case (byte)0xC8:
					// The text is built from UserAccountHelper's constants at call time, so it
					// shows those constants rather than anything the BMC reports.
					MessageCenter.getInstance().put(this, "Password requirements: \r\n"
							+ "- Require password length: " + UserAccountHelper.PASSWORD_LENGTH_MIN + " to " + UserAccountHelper.PASSWORD_LENGTH_MAX + " characters \r\n"
							+ "- Password can not be reverse of the user name \r\n"
							+ "- Password must include characters from at least "+ UserAccountHelper.PASSWORD_SECURITY_POLICY +" of the listed character classes \r\n"
							+ "- Allowed character classes \r\n"
							+ " - a - z \r\n"
							+ " - A - Z \r\n"
							+ " - 0 - 9 \r\n"
							+ " - Special characters \r\n"
							);
					
					break;
					
			default:
					MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
					
					break;
			}
			
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Set User password");
		}
		
		return ret;
	}
	
	/**
	 * Sends operation 1 with an empty password. setUserPasswordCommand packs this as 16 zero bytes
	 * in the 18-byte form on every interface, because an empty string never exceeds 16 bytes.
	 */
	public boolean setEnableUserByID(byte userID)
	{
		boolean ret = false;

		IPMIMessage responseMessage = this.setUserPasswordCommand(userID, (byte)1, "");
		
		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
				MessageCenter.getInstance().put(this,"Set enable password successful");
				ret = true;
			}
			else
			switch(responseMessage.completionCode)
			{	
			case (byte)0x81:
					MessageCenter.getInstance().put(this,"(mandatory) password test failed. Wrong password size was used");
					
					break;	
			
			case (byte)0x80:
					MessageCenter.getInstance().put(this,"(mandatory) password test failed. Password size correct, but password data does not match stored value.");
					
					break;	
			default:
				MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
					break;
			}
			
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Set User password");
		}
		
		return ret;
	}

	/**
	 * Enables the user through Set User Access with sessionBits 0xb1, the same bytes
	 * setUserPrivilegeByID sends. The disable variant's 0x81 differs only by 0x30.
	 */
	public boolean setEnableUserPlusByID(byte userID,byte userPrivilegeID)
	{
		boolean ret = false;

		IPMIMessage responseMessage = this.setUserAccessCommand((byte)0xb1, userID,userPrivilegeID,(byte)0);// enable
		
		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
				MessageCenter.getInstance().put(this,"Set enable user (plus) successful");
				ret = true;
				
			}
			else
			{
				MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
			}
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Set enable User (Plus)");
		}
		
		return ret;
	}
	
	/**
	 * Same as setEnableUserPlusByID except for sessionBits 0x81. It posts the same success and
	 * failure texts as the enable variant.
	 */
	public boolean setDisableUserPlusByID(byte userID,byte userPrivilegeID)
	{
		boolean ret = false;

		IPMIMessage responseMessage = this.setUserAccessCommand((byte)0x81, userID,userPrivilegeID,(byte)0);// disable
		
		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
				MessageCenter.getInstance().put(this,"Set enable user (plus) successful");
				ret = true;
				
			}
			else
			{
				MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
			}
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Set enable User (Plus)");
		}
		
		return ret;
	}
	
	/**
	 * Operation 0 with an empty password. Codes 0x81 and 0x80 get their own text, as in
	 * setEnableUserByID.
	 */
	public boolean setDisableUserByID(byte userID)
	{
		boolean ret = false;

		IPMIMessage responseMessage = this.setUserPasswordCommand(userID, (byte)0, "");
		
		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
				MessageCenter.getInstance().put(this,"Set disable user successful");
				ret = true;
			}
			else
			switch(responseMessage.completionCode)
			{	
			case (byte)0x81:
					MessageCenter.getInstance().put(this,"(mandatory) password test failed. Wrong password size was used");
					
					break;	
			
			case (byte)0x80:
					MessageCenter.getInstance().put(this,"(mandatory) password test failed. Password size correct, but password data does not match stored value.");
					
					break;	
			default:
				MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
					break;
			}
			
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Set User password");
		}
		
		return ret;
	}

	/**
	 * Returns the low four bits of reply byte 3, or -1 on failure. Example: data[3] 0x34 gives 4.
	 */
	public byte getUserPrivilegeByID(byte userID)
	{
		byte ret = (byte)-1;

		IPMIMessage responseMessage = this.getUserAccessCommand((byte)1, userID);
		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
                ret = (byte)(responseMessage.data[3] & 0xf);
			}
			else
			MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Get User Access");
		}

		return ret;
	}

	/**
	 * Shares sessionBits 0xb1 with setEnableUserPlusByID, so for the same arguments both calls
	 * send identical bytes.
	 */
	public boolean setUserPrivilegeByID(byte userID,byte userPrivilegeID)
	{
		boolean ret = false;
		
		IPMIMessage responseMessage = this.setUserAccessCommand((byte)0xb1, userID,userPrivilegeID,(byte)0);
		
		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
				MessageCenter.getInstance().put(this,"Set User privilege successful");
				ret = true;
				
			}
			else
			{
				MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
			}
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Set User Access");
		}

		return ret;
	}
	
	/**
	 * Checks whether SOL is enabled on the given channel.
	 */
	public boolean isSOLEnabled(byte channelID)
	{
		// Delegates to a new IPMIPayloadCommand on the same interface each time; nothing is kept
		// between calls.
		IPMIPayloadCommand payloadCommand = new IPMIPayloadCommand(ipmiInterface);
		
		return payloadCommand.isSOLEnabled(channelID);
	}
	
	/**
	 * Enables or disables the SOL payload for users on the given channel.
	 */
	public boolean setEnableUserPayloadForSOL(byte channelID,boolean state)
	{
		// Also builds a new IPMIPayloadCommand per call and returns its answer unchanged.
		IPMIPayloadCommand payloadCommand = new IPMIPayloadCommand(ipmiInterface);
		
		return payloadCommand.setEnableUserPayloadForSOL(channelID, state);
	}
	
	/**
	 * True when bit 4 or bit 5 of reply byte 3 is set. The masked value can only be 0x00, 0x10,
	 * 0x20 or 0x30, so the "> 1" test works as a nonzero test. Example: data[3] 0x24 masks to 0x20
	 * and gives true; 0x04 masks to 0 and gives false.
	 */
	public boolean isEnableUserMessaing(byte userID)
	{
		boolean ret = false;

		IPMIMessage responseMessage = this.getUserAccessCommand((byte)1, userID);
		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
                if((responseMessage.data[3] & 0x30) >1)
                ret = true;
			}
			else
			MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Get User access");
		}

		return ret;

	}
	
	/**
	 * Reads bits 6 and 7 of reply byte 1. When both bits are clear, the answer falls back to bits
	 * 4 and 5 of byte 3, as in isEnableUserMessaing. A field value of 1 returns true, and 2 or 3
	 * return false.
	 */
	public boolean isEnableUser(byte userID)
	{
		boolean ret = false;

		IPMIMessage responseMessage = this.getUserAccessCommand((byte)1, userID);
		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
                // The byte is sign-extended before the shift, but masking with 3 keeps only the
                // original bits 6 and 7. Example: 0x4A shifts to 1; 0x8A is -118, which shifts to
                // -2, and -2 & 3 gives 2.
                if(((responseMessage.data[1]>>6)&3) == 0)
                return ((responseMessage.data[3] & 0x30) >1)  ?  true : false;
                else
                {
                	return (((responseMessage.data[1]>>6)&3) == 0x01) ? true:false;
                }
			}
			else
			MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Get User access");
		}

		return ret;

	}
	
	/**
	 * Returns true only when the short probe gets completion code 0xC7. A zero code, any other
	 * code or no reply gives false.
	 */
	public boolean isUserOEMCommandSupported()
	{
		boolean ret = false;
		
		IPMIMessage responseMessage = this.isSupportedUserOEMCommand();
		if(responseMessage != null && (responseMessage.completionCode == (byte)0xC7))
		{
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Returns the completion code widened to int when it is zero or the reply has no data,
	 * otherwise the first data byte, and -52 when no reply came. Bytes are sign-extended, so
	 * completion code 0xC7 with empty data returns -57.
	 */
	public int setUserOEMCommand(byte userID,byte accessBits,byte control_bits,byte[] authMaterial)
	{
		int ret = -1;
		
		IPMIMessage responseMessage = this.setUserByOEMCommand(userID, accessBits, control_bits, authMaterial);
		
		if(responseMessage != null)
		{
			// Testing for empty data here keeps data[0] from being read on an error reply that has
			// no data.
			if(responseMessage.completionCode == 0 || responseMessage.data.length == 0)
			{
				ret = responseMessage.completionCode;
			}
			else
			{
				ret = responseMessage.data[0];
			}
			
		}
		else
		{
			ret = -52;
		}

		return ret;
	}

	/**
	 * Same result mapping as setUserOEMCommand, including -52 for a missing reply.
	 */
	public int clearUserOEMCommand(byte userID)
	{
		int ret = -1;

		IPMIMessage responseMessage = this.clearUserByOEMCommand(userID);

		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0 || responseMessage.data.length == 0)
			{
				ret = responseMessage.completionCode;
			}
			else
			{
				ret = responseMessage.data[0];
			}

		}
		else
		{
			ret = -52;
		}

		return ret;
	}

	
	/**
	 * Rebuilds userIDtoName from scratch with one Get User Name request per ID, from 1 up to the
	 * count getNumberOfAvailableUser returns. When that call returns -1 or -2, the loop does not
	 * run and the map is left empty. Failed name reads are still stored, as null.
	 */
	public void createUserID2Name()
	{
		userIDtoName.clear();
		
		int maxUserCount = this.getNumberOfAvailableUser();

		for(int i = 1; i<=maxUserCount;i++)
		{
			byte userID = (byte)i;

			String userName = this.getUserNameByID(userID);

			// Keys are decimal strings. main_sessionTest builds its lookup key the same way, from
			// sessionInfo.getUserID().
			userIDtoName.put(""+i,userName);

		}
		
	}

	/**
	 * Looks up one session by its 4-byte ID with selector 0xff and parses the reply with
	 * SessionInfo.fromRaw. Returns null after posting a message on failure.
	 */
	public SessionInfo getCurrentlySessionInfo(byte[] session_id)
	{
		SessionInfo currentSessionInfo = null;

		IPMIMessage responseMessage = this.getSessionInfoCommand((byte)0xff,(byte)0,session_id);

		if(responseMessage != null)
		{
			if(responseMessage.completionCode == 0)
			{
				currentSessionInfo = SessionInfo.fromRaw(responseMessage.data);
			}
			else
			{
				MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
			}
		}
		else
		{
			MessageCenter.getInstance().put(this,"Can't execute Get Session Info");
		}
		return currentSessionInfo;  
	}

	/**
	 * Queries list positions 1 through count, one command each, and keeps only the successful
	 * replies. The list can therefore be shorter than count, and an entry's index need not match
	 * its position. A count of 0, or a negative byte (0x80 to 0xFF), returns an empty list.
	 */
	public ArrayList getAllCurrentlySessionInfo(byte count)
	{
		ArrayList retArray = new ArrayList();
		
		for(int i = 1; i <(count + 1) ;i++)
		{
			
			// (byte) i stays positive because i never exceeds 127 here.
			IPMIMessage responseMessage = this.getSessionInfoCommand((byte)i, (byte)0x0,null);
			
			if(responseMessage != null)
			{
				if(responseMessage.completionCode == 0)
				{
					retArray.add(SessionInfo.fromRaw(responseMessage.data));
				}
				else
				{
					MessageCenter.getInstance().put(this,GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
				}

			}
			else
			{
				MessageCenter.getInstance().put(this,"Can't execute Get User access");
			}
		}
		return retArray;
	}
	
	/**
	 * Reads the system GUID.
	 * 
	 * @return the GUID bytes, or null if the command fails
	 */
	public byte[] getSystemGUID()
	{
		// Returns the reply's data array, or null. A nonzero completion code or a missing reply
		// gives null, and no message is posted.
		byte[] guid = null;
		IPMIMessage responseMessage = GetSystemGUIDCommand();
		
		if(responseMessage != null && responseMessage.completionCode == 0)
		{
			guid = responseMessage.data;
		}
		
		return guid;
	}
	
	/**
	 * Reads the system GUID over RMCP without a session.
	 * 
	 * @return the GUID bytes, or null if the command fails
	 */
	public static byte[] getSystemGUIDByIP(String ip)
	{
		// Uses timeout 10 and retry 1 and leaves the port as a new IPMIInterfaceConfig has it.
		return IPMIMessagingCommand.getSystemGUIDByIP(ip,10,1);
	}
 
	/**
	 * Reads the system GUID over RMCP without a session, on the given RMCP port.
	 * 
	 * @return the GUID bytes, or null if the command fails
	 */
	public static byte[] getSystemGUIDByIP(String ip,int rmcpPort)
	{
		// Same defaults of 10 and 1, with the port taken from rmcpPort.
		return IPMIMessagingCommand.getSystemGUIDByIP(ip,10,1,rmcpPort);
	}
	
	/**
	 * Reads the system GUID over RMCP without a session, with custom timeout and retry.
	 * 
	 * @return the GUID bytes, or null if the command fails
	 */
	public static byte[] getSystemGUIDByIP(String ip,int timeout,int retry)
	{
		// Opens a bare RMCP link without a login. GetSystemGUIDCommand clears authType itself, so
		// no session setup is needed first.
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setTimeout(timeout);
		config.setRetry(retry);
		config.setIp(ip);
		
		RMCP rmcp = new RMCP();	
		try
		{
			rmcp.initialize(config);
		
			IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(rmcp);
			return ipmiMessagingCommand.getSystemGUID();
		}
		finally
		{
			// closeSocket is called on every path, including when initialize or the GUID request
			// throws.
			rmcp.closeSocket();
		}
	}
	
	
	/**
	 * 
	 * @param ip
	 * @param timeout
	 * @param retry
	 * @param rmcpPort
	 * @return the GUID bytes, or null if the command fails
	 */
	public static byte[] getSystemGUIDByIP(String ip,int timeout,int retry,int rmcpPort)
	{
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setTimeout(timeout);
		config.setRetry(retry);
		config.setIp(ip);
		// The only difference from the three-argument form is that the port comes from rmcpPort.
		config.setPort(rmcpPort);
		
		RMCP rmcp = new RMCP();	
		try
		{
			rmcp.initialize(config);
		
			IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(rmcp);
			return ipmiMessagingCommand.getSystemGUID();
		}
		finally
		{
			rmcp.closeSocket();
		}
	}
	
	/**
	 * Reads the system GUID through a session opened with the given config.
	 * 
	 * @return the GUID bytes, or null if the command fails
	 */
	public static byte[] getSystemGUIDbyConfig(IPMIInterfaceConfig config)
	{
		// -1 for both values means the config is used as given.
		return IPMIMessagingCommand.getSystemGUIDbyConfig(config, -1, -1);
	}
	
	/**
	 * Reads the system GUID through a session opened with the given config;
	 * non-negative timeout and retry override those of the config.
	 * 
	 * @return the GUID bytes, or null if the command fails
	 */
	public static byte[] getSystemGUIDbyConfig(IPMIInterfaceConfig _config, int _timeout, int _retry)
	{
		byte[] guid = null;
		IPMIInterfaceConfig configTemp = null;
		// The overrides apply only when both values are non-negative, and the setters act on a
		// clone, not on the caller's object. Example: (config, 5, -1) ignores the 5 and uses
		// config unchanged.
		if(_timeout >= 0 && _retry >=0){
			configTemp =  (IPMIInterfaceConfig)_config.clone();
			configTemp.setTimeout(_timeout);
			configTemp.setRetry(_retry);
		}
		ISessionController sessionController = IPMIVersion.getSessionController(configTemp != null ? configTemp : _config);
		
		// A config for which IPMIVersion finds no controller returns null before startup is
		// called.
		if(sessionController == null)
		return null;
		else
		{
			// If startup returns null, GetSystemGUIDCommand's null check makes the GUID null
			// rather than throwing. closeSession runs in the finally block either way.
			IPMINetworkInterface networkInterface = sessionController.startup(configTemp != null ? configTemp : _config);
			
			try	
			{ 
		      IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(networkInterface);
			 
			  guid = ipmiMessagingCommand.getSystemGUID();
			}
			finally
			{
				sessionController.closeSession();
			}
		}
		return guid;
	}

	/**
	 * Maps a GUID to an IPMIGUID by trying the checkers in a fixed order and returning the first
	 * hit, or UNDEFINED for null, empty or unmatched input. Its grouping differs from
	 * getFWTypeByGUID: isX12GUID gives AST2500 here but "X12 AST2500" there, and
	 * isAST2600NonRoTGUID gives AST2600 here but "AST2600NonRoT" there. GUIDs that match only
	 * isRenesasATENGUID, isX12DGOGUID or isH12DSGGUID end in UNDEFINED.
	 */
	public static IPMIGUID getIPMIGUIDType(byte[] guid)
	{
		if(guid == null || guid.length  == 0)
		return IPMIGUID.UNDEFINED;	
		else
		if(isOSAGUID(guid))
		return IPMIGUID.OSA;
		else
		if(isPepperconGUID(guid))
		return IPMIGUID.PEPPERCON_SIM_IPMI;
		else
		if(isPepperconNoneKVMGUID(guid))
		return IPMIGUID.PEPPERCON_NONE_KVM_SIM_IPMI;
		else
		if(isNormalBladeCMMGUID(guid))
		return IPMIGUID.PEPPERCON_NORMAL_BLADE_CMM;
		else
		if(isOfficeBladeCMMGUID(guid))
		return IPMIGUID.PEPPERCOM_OFFICE_BLADE_CMM;
		else
		if(isTwinBladeCMMGUID(guid))
		return IPMIGUID.PEPPERCOM_TWIN_BLADE_CMM;
		else
		if(isSIMBL(guid))
		return IPMIGUID.PEPPERCON_SIMBL;
		else
		if(isAMIGUID(guid))
		return IPMIGUID.AMI;
		else
		if(isAMISIMBLGUID(guid))
		return IPMIGUID.AMI_SIMBL;
		else
		if(isATENGUID(guid))
		return IPMIGUID.ATEN;
		else
		if(isAMIX9GUID(guid))
		return IPMIGUID.AMI_X9;
		else
		if(isATENAspeedGUID(guid))
		return IPMIGUID.ATEN_ASPEED;
		else
		if(isAMIAspeedGUID(guid))
		return IPMIGUID.AMI_ASPEED;
		else
		if(isCB3GUID(guid))
		return IPMIGUID.ATEN_CB3;
		else
		if(isATENSuperBladeGUID(guid))
		return IPMIGUID.ATEN_SUPERBLADE;
		else
		if(isMicroBladeNodeGUID(guid))
		return IPMIGUID.ATEN_MICROBLADE_NODE;
		else
		if(isMicroBladeCMMGUID(guid) || isMicroBladeCMM64MBGUID(guid) || isMicroBladeCMMAST2600GUID(guid))
		return IPMIGUID.ATEN_MICROBLADE_CMM;
		else if(isSAS3_946E90GUID(guid)){
			return IPMIGUID.SAS3_946E90;
		}
		else
		if(isAST2400GUID(guid))
		return IPMIGUID.AST2400;
		else         
		if(isAST2500GUID(guid) || is8USuperBladeGUID(guid) || isAST2500HW1GUID(guid) || isX11RotGUID(guid) || isX12GUID(guid) || isX12RoTGUID(guid) || isX12RoTHW1GUID(guid) 
		|| isB3ST1GUID(guid))
		{
			return IPMIGUID.AST2500;
		}
		else if(isAST2600GUID(guid) || isAST2600NonRoTGUID(guid) || isAST2600HW1GUID(guid) || isX12AST2600NonRoT(guid) || isX12AST2600NonRoTHW1(guid) || isX12DSCGUID(guid) || isX12DGQGUID(guid) || isX12DSCGUID(guid)
			|| isAST2600HW1ROT20GUID(guid) || isX12SPTGUID(guid) || isX12DGUGUID(guid) || isB4SA1GUID(guid) || isX13AST2600NonRoTGUID(guid) || isX13AST2600NonRoTHW1GUID(guid) || isX12RoTHW2GUID(guid)
			|| isB3SD1GUID(guid)){
			return IPMIGUID.AST2600;
		}
		else if(isH11GUID(guid)){
			return IPMIGUID.H11;
		}
		else if(isP8DTUGUID(guid)){
			return IPMIGUID.Power8;
		}
		else if(isPOWER9GUID(guid)){
			return IPMIGUID.Power9;
		}
		else if(isH12GUID(guid)){
			return IPMIGUID.H12;
		}
		else if(isH12RoTGUID(guid) || isH12SSFFGUID(guid) || isH12SSFRGUID(guid) || isH12SSGGUID(guid))
			return IPMIGUID.H12_ROT;
		else if(isH13ROTMAC12GUID(guid) || isH13ROTMAC34GUID(guid) || isH13DeltaNextGUID(guid) || isH13DeltaNextHW1GUID(guid) || isH13AST2600HW1Rot20GUID(guid)){
			return IPMIGUID.H13_ROT;
		}
		else if(isH14AST2600ROT20HW2GUID(guid))
			return IPMIGUID.H14_ROT;
		else if(isB12AST2600GUID(guid) || isB12RoTHW1GUID(guid) || isB12AST2600MAC1GUID(guid))
			return IPMIGUID.B12_ROT;
		else if(isB13AST2600RoTGUID(guid))
			return IPMIGUID.B13_ROT;
		else if(isB14AST2600RoT20GUID(guid))
			return IPMIGUID.B14_ROT;
		else if(isNuvotonGUID(guid)){
			return IPMIGUID.Nuvoton;
		}
		else if(isJBOF2500GUID(guid)){
			return IPMIGUID.AST2500JBOF;
		}
		else if(isJBOF2600GUID(guid)){
			return IPMIGUID.AST2600JBOF;
		}
		else if(isJBOD2500GUID(guid)){
			return IPMIGUID.AST2500JBOD;
		}
		else if(isM12GUID(guid)){
			return IPMIGUID.M12;
		}
		else if(isH13GUID(guid) || isH13AST2600NonRoTGUID(guid)){
			return IPMIGUID.H13;
		}
		else if(isHGIMEZZGUID(guid)){
			return IPMIGUID.HGIMEZZ;
		}
		else if(isX13ROTGUID(guid) || isX13ROTHW1GUID(guid) || isX13ROTMAC1GUID(guid) || isX13ROT8WAYSGUID(guid) || isX13DeltaNextGUID(guid) || isX13AST2600ROT20LegoGUID(guid) || isX13AST2600RoTSBBGUID(guid))
		{
			return IPMIGUID.X13_ROT;
		}
		else if(isR12OpenBMCGUID(guid)){
			return IPMIGUID.R12;
		}
		else if(isR12OpenBMCRoTGUID(guid)){
			return IPMIGUID.R12_ROT;
		}
		else if(isR13OpenBMCGUID(guid)){
			return IPMIGUID.R13;
		}
		else if(isX13OpenBMCGUID(guid)){
			return IPMIGUID.X13_OPENBMC;
		}
		else if(isG1AST2600ROT20LegoGUID(guid)){
			return IPMIGUID.G1_ROT;
		}
		else if(isX14AST2600ROT20HW1GUID(guid) || isX14AST2600RoT20HW2GUID(guid) || isX14AST2600RoT20GD3GUID(guid) || isX14AST2600RoT20DCMHSGUID(guid) || isX14AST2600RoT20MAC1GUID(guid)){
			return IPMIGUID.X14_ROT;
		}
		else 
		return IPMIGUID.UNDEFINED;	
	}
	
	/**
	 * Reads a system information parameter.
	 * 
	 * @param param parameter selector
	 *  
	 * @return the response data
	 * @throws IPMIException if the command fails or returns an error completion code
	 */
	public byte[] getSystemInfoParameter(byte param)throws Exception
	{
		IPMIMessage responseMessage;

		responseMessage = this.getSystemInfoParametersCommand(param);
		
		// Both kinds of failure become an IPMIException: a fixed send-failure text or the
		// completion-code string. A loop such as the one in mainxxx stops at the first failing
		// parameter.
		if(responseMessage == null)
		{
			throw new IPMIException("Call getSystemInfoParametersCommand failed");	
		}
		else if(responseMessage.completionCode != 0)
		{
			throw new IPMIException(GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
		}
		
		return responseMessage.data;
		
	}
	
	/**
	 * Sends an SMBPBI OEM command.
	 * 
	 * @return the response data, or null on failure
	 */
	public byte[] getSMBPBIInfo(byte filed,byte[] cmddata,boolean errorMsgOutput)
	{
		// Failures are written only to standard output, and only when errorMsgOutput is true;
		// MessageCenter is not used here, unlike the user helpers. Returns null on every failure.
		IPMIMessage responseMessage;

		responseMessage = this.getSMBPBIInfoCommand(filed,cmddata);
		if(responseMessage != null)
		{
			// 00 is an octal literal equal to zero, so it compares the same as 0.
			if(responseMessage.completionCode == 00) 
	    	  {
	    		  return responseMessage.data;
	    	  }
			else
			{
	    		 if(errorMsgOutput)
	    		 { 
	    			 System.out.println(GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
	    		 }
	    	 }
		}
		else
		{
			if(errorMsgOutput)
			{
			 System.out.println("Call GetSMBPBIInfo Failed");
			}
		}
		return null;
		
	}
	
	/**
	 * Eight-byte check. Like all the checkers, it guards only against null and empty arrays.
	 * Because && stops at the first mismatch, a shorter array throws
	 * ArrayIndexOutOfBoundsException only when its bytes match the pattern up to the array's end.
	 */
	public static boolean isOSAGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x20 && guid[1] == 0x00 && guid[2] == 0x0e && guid[3] == 0x40 && guid[4] == 0x02 && guid[5] == 0x7f && guid[6] == 0x78 && guid[7] == 0x08)
		return true;	
		else
		return false;
	}
	
	/**
	 * Compares all 16 bytes, so a GUID whose first eight bytes match must be full length.
	 */
	public static boolean isPepperconGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x02 && guid[1] == 0x00 && guid[2] == 0x00 && guid[3] == (byte)0xff && guid[4] == (byte)0xfe && guid[5] == 0x00 && guid[6] == 0x00 && guid[7] == 0x00
		&& guid[8] == 0x08 && guid[9] == 0x09 && guid[10] == 0x0a && guid[11] == 0x0b && guid[12] == 0x0c && guid[13] == 0x0d && guid[14] == 0x0e && guid[15] == 0x0f)
		return true;
		else
		return false;	
	}
	
	/**
	 * Shares bytes 8 to 15 with isPepperconGUID but differs in bytes 0 to 5. getFWTypeByGUID gives
	 * both the same label, while getIPMIGUIDType keeps them apart.
	 */
	public static boolean isPepperconNoneKVMGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x30 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53 && guid[6] == 0x00 && guid[7] == 0x00
		&& guid[8] == 0x08 && guid[9] == 0x09 && guid[10] == 0x0a && guid[11] == 0x0b && guid[12] == 0x0c && guid[13] == 0x0d && guid[14] == 0x0e && guid[15] == 0x0f)
		return true;
		else
		return false;	
	}
	
	/**
	 * True when any of the three blade CMM checks below matches. getFWTypeByGUID tests this first
	 * and then picks among the three.
	 */
	public static boolean isCMMGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		return (isNormalBladeCMMGUID(guid) || isOfficeBladeCMMGUID(guid) || isTwinBladeCMMGUID(guid));	
	}
	
	/**
	 * Eight-byte check in which bytes 6 and 7 must be zero; the six-byte checkers further down do
	 * not test those bytes. Only byte 0 separates the normal, office and twin variants, and
	 * isSIMBL uses the same form.
	 */
	public static boolean isNormalBladeCMMGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x31 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53 && guid[6] == 0x00 && guid[7] == 0x00)
		return true;
		else
		return false;	
	}
	
	public static boolean isOfficeBladeCMMGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x33 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53 && guid[6] == 0x00 && guid[7] == 0x00)
		return true;
		else
		return false;	
	}
	
	public static boolean isTwinBladeCMMGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x38 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53 && guid[6] == 0x00 && guid[7] == 0x00)
		return true;
		else
		return false;	
	}

	public static boolean isSIMBL(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x32 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53 && guid[6] == 0x00 && guid[7] == 0x00)
		return true;
		else
		return false;	
	}
	
	/**
	 * True for either the on-board or the add-on pattern; the two differ only in byte 0.
	 */
	public static boolean isAMIGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(isAMIOnBoardGUID(guid)) return true;
		if(isAMIAddOnGUID(guid)) return true;
		return false;	
	}
	
	/**
	 * Bytes 2 to 5 are the same in every six-byte checker in this class, and in the four
	 * eight-byte CMM and SIMBL checks, so bytes 0 and 1 alone tell these checkers apart. No two of
	 * them use the same pair.
	 */
	public static boolean isAMIOnBoardGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x35 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isAMIAddOnGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x34 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isAMISIMBLGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x36 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isATENGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x37 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isAMIX9GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x39 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	/**
	 * Of the classifiers here, only isBeforeX12 calls this check. A GUID that matches only this
	 * pattern gets UNDEFINED from getIPMIGUIDType and "IPMI" from getFWTypeByGUID.
	 */
	public static boolean isRenesasATENGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x41 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isRenesasAddOnATENGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x42 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isATENAspeedGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x43 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isAMIAspeedGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x44 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isMicroBladeCMMGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x45 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
		
	public static boolean isMicroBladeNodeGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x46 && guid[1] == 0x30 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isCB3GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x30 && guid[1] == 0x31 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isATENSuperBladeGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x31 && guid[1] == 0x31 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}

	public static boolean isSAS3_946E90GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x32 && guid[1] == 0x31 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isAST2400GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x33 && guid[1] == 0x31 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isAST2500GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x34 && guid[1] == 0x31 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isP8DTUGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x35 && guid[1] == 0x31 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean is8USuperBladeGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x38 && guid[1] == 0x31 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isAST2500HW1GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x39 && guid[1] == 0x31 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isH11GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x36 && guid[1] == 0x31 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isPOWER9GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x37 && guid[1] == 0x31 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;
	}
	
	public static boolean isH12GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x42 && guid[1] == 0x31 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;
	}
	
	public static boolean isNuvotonGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x45 && guid[1] == 0x31 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;	
	}
	
	public static boolean isX11RotGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x44 && guid[1] == 0x31 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;	
	}
	
	/**
	 * getFWTypeByGUID labels this pattern "X12DGO", but getIPMIGUIDType does not test it and
	 * returns UNDEFINED.
	 */
	public static boolean isX12DGOGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x44 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;	
	}
	
	
	public static boolean isX12RoTGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x46 && guid[1] == 0x31 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;	
	}
	
	public static boolean isX12RoTHW1GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x30 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;	
	}

	/**
	 * getFWTypeByGUID gives this pattern its own "B12RoT" label, while getIPMIGUIDType puts it in
	 * B12_ROT with the two B12 AST2600 checks.
	 */
	public static boolean isB12RoTHW1GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x31 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;	
	}
	
	public static boolean isH12RoTGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x32 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;	
	}
	
	public static boolean isX12GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x33 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;	
	}
	
	public static boolean isAST2600GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x35 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;	
	}

	public static boolean isAST2600HW1GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x36 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;	
	}

	public static boolean isB12AST2600GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x37 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;	
	}
	
	public static boolean isJBOF2500GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x38 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;	
	}
	
	public static boolean isH12SSFFGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x39 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;	
	}

	public static boolean isJBOD2500GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x41 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53) 
		return true;
		else
		return false;	
	}
	
	public static boolean isM12GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x42 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}

	public static boolean isAST2600HW1ROT20GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
			return false;
		else
			if(guid[0] == 0x43 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
				return true;
			else
				return false;
	}
	
	public static boolean isH12SSFRGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x45 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}

	public static boolean isX12AST2600NonRoT(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x46 && guid[1] == 0x32 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;
	}
	
	public static boolean isB12AST2600MAC1GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x30 && guid[1] == 0x33 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;
	}
	
	public static boolean isX12DGQGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x31 && guid[1] == 0x33 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isB3SD1GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x32 && guid[1] == 0x33 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	
	public static boolean isH12DSGGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x34 && guid[1] == 0x33 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}

	public static boolean isHGIMEZZGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x35 && guid[1] == 0x33 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isX12AST2600NonRoTHW1(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x36 && guid[1] == 0x33 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isMicroBladeCMM64MBGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x37 && guid[1] == 0x33 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isX12DSCGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x38 && guid[1] == 0x33 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isH12SSGGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x39 && guid[1] == 0x33 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	/**
	 * Grouped under AST2500 by getIPMIGUIDType and labeled "B3 AST2500" by getFWTypeByGUID;
	 * isNonROT also lists it.
	 */
	public static boolean isB3ST1GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x41 && guid[1] == 0x33 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isX12SPTGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x35 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isX12RoTHW2GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x42 && guid[1] == 0x33 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isX13ROTGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x43 && guid[1] == 0x33 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	
	public static boolean isX13ROTHW1GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x44 && guid[1] == 0x33 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}

	public static boolean isX13AST2600NonRoTGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x30 && guid[1] == 0x35 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	public static boolean isX13AST2600NonRoTHW1GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x31 && guid[1] == 0x35 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	public static boolean isX13AST2600ROT20LegoGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x32 && guid[1] == 0x35 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	public static boolean isG1AST2600ROT20LegoGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x33 && guid[1] == 0x35 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	public static boolean isX14AST2600ROT20HW1GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x34 && guid[1] == 0x35 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isX13DeltaNextGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x35 && guid[1] == 0x35 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isH13DeltaNextGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x36 && guid[1] == 0x35 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isR12OpenBMCRoTGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x37 && guid[1] == 0x35 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isH13DeltaNextHW1GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x38 && guid[1] == 0x35 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isH13AST2600NonRoTGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x41 && guid[1] == 0x35 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isH13ROTMAC12GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x31 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isH13AST2600HW1Rot20GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x45 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	public static boolean isH13ROTMAC34GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x30 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isH13GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x46 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isX13ROT8WAYSGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x32 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isX13ROTMAC1GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x33 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	/**
	 * getIPMIGUIDType maps this pattern to B13_ROT. getFWTypeByGUID does not test it, so it falls
	 * through to "IPMI" there.
	 */
	public static boolean isB13AST2600RoTGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x34 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isR12OpenBMCGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x36 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}

	public static boolean isR13OpenBMCGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x37 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isX13OpenBMCGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x38 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isAST2600NonRoTGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x39 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isX12DGUGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x41 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isMicroBladeCMMAST2600GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x42 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isJBOF2600GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x43 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isB4SA1GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x44 && guid[1] == 0x34 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
		return true;
		else
		return false;	
	}
	
	public static boolean isH14AST2600ROT20HW2GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
		return false;
		else
		if(guid[0] == 0x39 && guid[1] == 0x35 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
				return true;
				else
				return false;	
	}

	/**
	 * As with the B13 check, getIPMIGUIDType gives B14_ROT, and getFWTypeByGUID falls through to
	 * "IPMI".
	 */
	public static boolean isB14AST2600RoT20GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
			return false;
		else
		if(guid[0] == 0x32 && guid[1] == 0x36 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
			return true;
		else
			return false;
	}
	
	public static boolean isX14AST2600RoT20HW2GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
			return false;
		else
		if(guid[0] == 0x44 && guid[1] == 0x35 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
			return true;
		else
			return false;
	}

	public static boolean isX14AST2600RoT20GD3GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
			return false;
		else
		if(guid[0] == 0x31 && guid[1] == 0x36 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
			return true;
		else
			return false;
	}
	
	public static boolean isX14AST2600RoT20DCMHSGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
			return false;
		else
		if(guid[0] == 0x34 && guid[1] == 0x36 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
			return true;
		else
			return false;
	}

	public static boolean isX14AST2600RoT20MAC1GUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
			return false;
		else
		if(guid[0] == 0x37 && guid[1] == 0x36 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
			return true;
		else
			return false;
	}

	public static boolean isX13AST2600RoTSBBGUID(byte[] guid)
	{
		if(guid == null || guid.length == 0)
			return false;
		else
		if(guid[0] == 0x45 && guid[1] == 0x35 && guid[2] == 0x30 && guid[3] == 0x31 && guid[4] == 0x4d && guid[5] == 0x53)
			return true;
		else
			return false;
	}
	
	//clears message flag bit 0 (receive message queue)
    public boolean clearReceiveMessageQueue()
    {
        // Returns true only on a zero completion code, and posts nothing either way, unlike the
        // user helpers.
        boolean ret = false;

        IPMIMessage responseMessage = this.clearMessageFlagsCommand((byte)0x1);

        if(responseMessage != null)
        {
            if(responseMessage.completionCode == 0)
            {
            	ret = true;
            }
        }
        return ret;
    }
    

    /**
     * Maps a GUID to display text through its own first-match chain, with a grouping that differs
     * from getIPMIGUIDType. Every checker returns false on null or empty input, so those fall
     * through to "IPMI", along with unmatched GUIDs.
     */
    public static String getFWTypeByGUID(byte[] guid)
    {
    	String fwStr = "";

		if(isCMMGUID(guid))
		{
			// Picks among the three blade CMM variants that isCMMGUID has just accepted.
			if (isOfficeBladeCMMGUID(guid)) {
				fwStr = "IPMI 2.0 (SuperBlade OfficeBlade CMM)";
			} else if (isTwinBladeCMMGUID(guid)) {
				fwStr = "IPMI 2.0 (SuperBlade TwinBlade CMM)";
			} else if (isNormalBladeCMMGUID(guid)) {
				fwStr = "IPMI 2.0 (SuperBlade CMM)";
			} else {
				fwStr = "";
			}
		}
		else
		if(isSIMBL(guid))
		fwStr = "IPMI 2.0 SIMBL";
		else
		if(isPepperconGUID(guid) || isPepperconNoneKVMGUID(guid))
		fwStr = "IPMI 2.0 SIM IPMI+KVM";
		else
		if(isOSAGUID(guid))
		fwStr = "IPMI 2.0 SUPERO IPMI";
		else
		if(isAMIGUID(guid))
		fwStr = "IPMI 2.0 SIM(W) IPMI+KVM";	
		else
		if(isAMISIMBLGUID(guid))
		fwStr = "IPMI 2.0 SIMBL(W) IPMI+KVM";	
		else
		if(isATENGUID(guid))
		fwStr = "IPMI 2.0 SIM(WA) IPMI+KVM";	
		else
		if(isAMIX9GUID(guid))
		fwStr = "IPMI 2.0 SIM(X9) IPMI+KVM"; 
		else
		if(isATENAspeedGUID(guid))
		fwStr = "IPMI 2.0 ASPD_T IPMI+KVM";
		else
		if(isAMIAspeedGUID(guid))
		fwStr = "IPMI 2.0 ASPD_M IPMI+KVM"; 
		else
		if(isMicroBladeCMMGUID(guid) || isMicroBladeCMM64MBGUID(guid) || isMicroBladeCMMAST2600GUID(guid))
		fwStr = "MicroCMM";
		else
		if(isMicroBladeNodeGUID(guid))
		fwStr = "MicroNode";
		else
		if(isCB3GUID(guid))
		fwStr = "CSE-PTJBOD-CB3";
		else
		if(isATENSuperBladeGUID(guid))
		fwStr = "SuperBlade";
		else  if(isSAS3_946E90GUID(guid))
		fwStr = "SAS3_946E90";
		else
		if(isAST2400GUID(guid))
		fwStr = "AST2400";
		else
		if(isAST2500GUID(guid) || is8USuperBladeGUID(guid) || isAST2500HW1GUID(guid) || isX11RotGUID(guid))
		fwStr = "AST2500";
		else
		if(isAST2600GUID(guid) || isAST2600HW1GUID(guid) || isAST2600HW1ROT20GUID(guid) || isX12DSCGUID(guid) || isX12DGQGUID(guid) || isX12SPTGUID(guid) || isX12DGUGUID(guid) || isX12RoTHW2GUID(guid))
		fwStr = "X12 AST2600RoT";
		else if(isX12AST2600NonRoT(guid) || isX12AST2600NonRoTHW1(guid))
		fwStr = "X12 AST2600NonRoT";
		else if(isAST2600NonRoTGUID(guid))
		fwStr = "AST2600NonRoT";	
		else
		if(isX12GUID(guid) || isX12RoTGUID(guid) || isX12RoTHW1GUID(guid))
		fwStr = "X12 AST2500";
		else
		if(isH11GUID(guid))
		fwStr = "H11";
		else 
		if(isP8DTUGUID(guid))
		fwStr = "Power8";
		else
		if(isPOWER9GUID(guid))
		fwStr = "Power9";	
		else
		if(isH12GUID(guid))
		fwStr = "H12";
		else
		if(isH12RoTGUID(guid) || isH12SSFFGUID(guid) || isH12SSFRGUID(guid) || isH12SSGGUID(guid))
		fwStr = "H12RoT";	
		else if(isH13ROTMAC12GUID(guid) || isH13ROTMAC34GUID(guid) || isH13DeltaNextGUID(guid) || isH13DeltaNextGUID(guid) || isH13DeltaNextHW1GUID(guid) || isH13AST2600HW1Rot20GUID(guid))
			fwStr = "H13RoT";
		else if(isH14AST2600ROT20HW2GUID(guid))
			fwStr = "H14RoT";
		else if(isB12RoTHW1GUID(guid))
			fwStr = "B12RoT";
		else if(isB12AST2600GUID(guid) || isB12AST2600MAC1GUID(guid))
			fwStr = "B12 AST2600RoT";
		else
		if(isNuvotonGUID(guid))
		fwStr = "Nuvoton";	
		else
		if(isJBOF2500GUID(guid))
		fwStr = "AST2500 JBOF";	
		else
		if(isJBOF2600GUID(guid))
		fwStr = "AST2600 JBOF";	
		else
		if(isJBOD2500GUID(guid))
		fwStr = "AST2500 JBOD";	
		else
		if(isX12DGOGUID(guid))
		fwStr = "X12DGO";	
		else
		if(isM12GUID(guid))
		fwStr = "M12";
		else if(isH13GUID(guid) || isH13AST2600NonRoTGUID(guid)){
			fwStr = "H13";
		}
		else if(isB3ST1GUID(guid)){
			fwStr = "B3 AST2500";
		}
		else if(isB3SD1GUID(guid)){
			fwStr = "B3 AST2600";
		}
		else if(isB4SA1GUID(guid)){
			fwStr = "B4 AST2600";
		}
		else if(isHGIMEZZGUID(guid)){
			fwStr = "HGI-MEZZ AST2500";
		}
		else if(isX13ROTGUID(guid) || isX13ROTHW1GUID(guid) || isX13ROTMAC1GUID(guid) || isX13ROT8WAYSGUID(guid) || isX13DeltaNextGUID(guid) || isX13AST2600ROT20LegoGUID(guid) || isX13AST2600RoTSBBGUID(guid))
			fwStr = "X13 AST2600RoT";
		else if(isX13AST2600NonRoTGUID(guid) || isX13AST2600NonRoTHW1GUID(guid)){
			fwStr = "X13 AST2600NonRoT";
		}
		else if(isR12OpenBMCGUID(guid)){
			fwStr = "R12 OpenBMC";
		}
		else if(isR12OpenBMCRoTGUID(guid)){
			fwStr = "R12 OpenBMC RoT";
		}
		else if(isR13OpenBMCGUID(guid)){
			fwStr = "R13 OpenBMC";
		}
		else if(isX13OpenBMCGUID(guid)){
			fwStr = "X13 OpenBMC";
		}
		else if(isG1AST2600ROT20LegoGUID(guid)){
			fwStr = "G1 AST2600RoT";
		}
		else if(isX14AST2600ROT20HW1GUID(guid) || isX14AST2600RoT20HW2GUID(guid) || isX14AST2600RoT20GD3GUID(guid) || isX14AST2600RoT20DCMHSGUID(guid) || isX14AST2600RoT20MAC1GUID(guid)){
			fwStr = "X14 AST2600RoT";
		}
		else
		fwStr = "IPMI";
			
		return  fwStr;
    }
    
    /**
     * Does lightIPMI summary support for this product?
     * @param guid
     * @return
     */
    public static boolean isSupportedIPMISummary(byte[] guid) {
		// A negated list: true unless one of these checkers matches, so null, empty and unknown
		// GUIDs all return true.
		return !isAMIAddOnGUID(guid) && !isAMIAspeedGUID(guid) && !isAMIGUID(guid) && !isAMIOnBoardGUID(guid)
				&& !isAMISIMBLGUID(guid) && !isAMIX9GUID(guid) && !isOSAGUID(guid) && !isPepperconGUID(guid)
				&& !isPepperconNoneKVMGUID(guid) && !isCMMGUID(guid);
	}

    /**
     * Is before X12 products?
     * @param guid
     * @return
     */
    public static boolean isBeforeX12(byte[] guid) {
		// The explicit null check returns false. An empty array still reaches the list, where
		// every checker returns false.
		if (guid == null) return false;
		return (isCMMGUID(guid) 
				|| isSIMBL(guid) 
				|| isPepperconGUID(guid) 
				|| isPepperconNoneKVMGUID(guid)
				|| isOSAGUID(guid)
				|| isAMIGUID(guid) 
				|| isAMISIMBLGUID(guid)
				|| isAMIX9GUID(guid)
				|| isAMIAspeedGUID(guid)
				|| isMicroBladeCMMGUID(guid)
				|| isRenesasATENGUID(guid)
				|| isATENGUID(guid)
				|| isSAS3_946E90GUID(guid)
				|| isATENAspeedGUID(guid)
				|| isCB3GUID(guid)
				|| isMicroBladeNodeGUID(guid)
				|| isATENSuperBladeGUID(guid)
				|| isAST2400GUID(guid)
				|| isAST2500GUID(guid)
				|| isP8DTUGUID(guid)
				|| isPOWER9GUID(guid)
				|| is8USuperBladeGUID(guid)
				|| isAST2500HW1GUID(guid)
				|| isH11GUID(guid)
				|| isH12GUID(guid)
				|| isNuvotonGUID(guid)
				|| isX11RotGUID(guid)
				|| isJBOF2500GUID(guid)
				|| isJBOD2500GUID(guid)
				|| isMicroBladeCMM64MBGUID(guid)
				);
	}

    /**
     * Is non-ROT products?
     * @param guid
     * @return
     */
    public static boolean isNonROT(byte[] guid) {
		if (guid == null) return false;
		// Unknown, empty and null GUIDs all return false. The list includes isB3ST1GUID, which
		// getIPMIGUIDType groups under AST2500.
		return (isM12GUID(guid) || isH13GUID(guid) || isX12AST2600NonRoT(guid) || isX12AST2600NonRoTHW1(guid) || isX13AST2600NonRoTGUID(guid) || isX13AST2600NonRoTHW1GUID(guid) || isAST2600NonRoTGUID(guid))
				|| isH13AST2600NonRoTGUID(guid)
				|| isB3ST1GUID(guid)
				|| isB3SD1GUID(guid)
				;
	}

    /**
     * Manual driver. It logs in through the controller IPMIVersion picks, builds the ID-to-name
     * cache, and looks up its own session by the RMCP+ session ID. It then walks the active
     * sessions and sends Close Session for each one whose handle differs from its own. The cast to
     * RMCPPlus means it needs an RMCP+ session.
     */
    public static void main_sessionTest(String[] args) {
  		
 		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
 		config.setIp("203.0.113.10");
 		config.setUserName(StunnelUtility.testADMIN());
 		config.setPassword(StunnelUtility.testADMIN());
 		config.setPrivilege((byte)4);
 		
 		ISessionController sessionController = IPMIVersion.getSessionController(config);
 		// Created without an interface; setIPMIInterface supplies one only after startup returns a
 		// non-null interface.
 		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
 		
 		IPMINetworkInterface networkInterface = sessionController.startup(config);
 		
 		if(networkInterface != null)//RMCP login success 
 		{ 
   	      MessageCenter.getInstance().put("RMCP Login successfully");
   	     ipmiMessagingCommand.setIPMIInterface(networkInterface);
   	     
   	     // Filled before the session walk so that each session's user ID can be printed as a name.
   	     ipmiMessagingCommand.createUserID2Name();
   	     System.out.println(ipmiMessagingCommand.userIDtoName.toString());
   	     
   	     RMCPPlus rmcpPlus = (RMCPPlus)networkInterface;
   	     
   	     SessionInfo session = ipmiMessagingCommand.getCurrentlySessionInfo(rmcpPlus.rmcpPlusSession.sessionID);
   	     // The session count comes from the current session's reply, and the next call asks for
   	     // positions 1 through that count.
   	     ArrayList allSession = ipmiMessagingCommand.getAllCurrentlySessionInfo((byte)session.getNumberOfCurrentlyActiveSession());
   	     
   	     System.out.println("SessionID = "+ByteUtility.bytesToHex(rmcpPlus.rmcpPlusSession.sessionID));
   	     for(SessionInfo sessionInfo:(ArrayList<SessionInfo>)allSession)
   	     {
   	         if(sessionInfo != null)
   	         {
   	           System.out.println(sessionInfo.toString());
   	           System.out.println(" User Name = "+ipmiMessagingCommand.userIDtoName.get(""+sessionInfo.getUserID()));
   	           
   	           if(sessionInfo.getSessionHandle() != session.getSessionHandle())
   	           {
   	        	  System.out.println("sessionHandle ="+sessionInfo.getSessionHandle());
   	        	  byte[] sessionID = new byte[4];
   	        	  // Only byte 0 carries the handle, and bytes 1 to 3 stay zero in the four bytes
   	        	  // that closeSessionCommand sends.
   	        	  sessionID[0] = sessionInfo.getSessionHandle();
   	        	  System.out.println(" SessionID be to closed ="+ByteUtility.bytesToHex(sessionID));
 	              IPMIMessage responseMessage = ipmiMessagingCommand.closeSessionCommand(sessionID);
 	              
 	              if(responseMessage != null)
 	              {
 	            	  System.out.println(" Close session result = "+GlobalDefine.getCompletionCodeString(responseMessage.completionCode));
 	              }
   	           }
   	         }
 			 
 		 }

   	     sessionController.closeSession();
 		}
 		else
 		MessageCenter.getInstance().put("Network error");
 		
      return;
    }
    
    /**
     * Reads the GUID over a bare RMCP link without starting a session, then prints the reply's
     * data bytes.
     */
    public static void main______(String args[])
    {
    	IPMIInterfaceConfig config = new IPMIInterfaceConfig();
 		config.setIp("203.0.113.11");
 		config.setUserName(StunnelUtility.testADMIN());
 		config.setPassword(StunnelUtility.testADMIN());
 		config.setPrivilege((byte)4);
    	
 		RMCP rmcp = new RMCP();	
        rmcp.initialize(config);
		
		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(rmcp);
		
		IPMIMessage responseMessage = ipmiMessagingCommand.GetSystemGUIDCommand();
		// The reply is used without a null check, so a failed request throws here.
		System.out.println(ByteUtility.bytesToHex(responseMessage.data));
    	
    }
    
    /**
     * Exercises the global-enable, message-flag, interface-capability, send-message and
     * get-message commands over an established session, printing raw data or completion codes.
     */
    public static void main___ipmb(String[] args) {
    	  
 		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
 		config.setIp("203.0.113.12");
 		config.setUserName(StunnelUtility.testADMIN());
 		config.setPassword(StunnelUtility.testADMIN());
 		config.setPrivilege((byte)4);
 		
 		ISessionController sessionController = IPMIVersion.getSessionController(config);
 		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
 		
 		IPMINetworkInterface networkInterface = sessionController.startup(config);
 		
 		if(networkInterface != null)//RMCP login success 
 		{ 
   	      MessageCenter.getInstance().put("RMCP Login successfully");
   	     ipmiMessagingCommand.setIPMIInterface(networkInterface);
   	      
   	    IPMIMessage responseMessage = ipmiMessagingCommand.getBMCGlobalEnablesCommand();
   	  System.out.println(ByteUtility.bytesToHex(responseMessage.data));
   	    
   	   responseMessage = ipmiMessagingCommand.getMessageFlagsCommand();
   	  System.out.println(ByteUtility.bytesToHex(responseMessage.data));
   	  
   	 responseMessage = ipmiMessagingCommand.getSystemInterfaceCapabilitiesCommand((byte)0x01);
	  System.out.println(ByteUtility.bytesToHex(responseMessage.data));
	  
	  // Ten zero data bytes on channel 0, which sendMessageCommand turns into channel byte 0x40.
	  responseMessage = ipmiMessagingCommand.sendMessageCommand((byte)0x0, new byte[10]);
	  System.out.println(ByteUtility.byteToHex(responseMessage.completionCode));
	  
	  responseMessage = ipmiMessagingCommand.getMessageCommand();
	  System.out.println(ByteUtility.byteToHex(responseMessage.completionCode));
   	  
   	     sessionController.closeSession();
 		}
 		else
 		MessageCenter.getInstance().put("Network error");
      return;

      }

    /**
     * Prints user counts, names and enabled states for IDs 1 to 10. It then renames and enables
     * user 1, disables users 4 to 10, and sets up user 10 with a name, a password, an enable and
     * privilege 4, in that order.
     */
    public static void main_old(String[] args) {
  		
 		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
 		config.setIp("203.0.113.13");
 		config.setUserName(StunnelUtility.testADMIN());
 		config.setPassword(StunnelUtility.testADMIN());
 		config.setPrivilege((byte)4);
 		
 		ISessionController sessionController = IPMIVersion.getSessionController(config);
 		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
 		
 		IPMINetworkInterface networkInterface = sessionController.startup(config);
 		
 		if(networkInterface != null)//RMCP login success 
 		{ 
   	      MessageCenter.getInstance().put("RMCP Login successfully");
   	     ipmiMessagingCommand.setIPMIInterface(networkInterface);
   	      
   	     int count = ipmiMessagingCommand.getNumberOfAvailableUser();
   	     System.out.println("number of available number ="+count);
 		 
   	     count = ipmiMessagingCommand.getCountOfCurrentEnabledUser();
   	     System.out.println("current enabled user ="+count);
   	     
		 for(int i=1;i<=10;i++)
		 {
			 byte userID = (byte)i;

			 String userName = ipmiMessagingCommand.getUserNameByID(userID);

 			 System.out.println(i+": "+userName);
		 }	
		 for(int i=1;i<=10;i++)
		 {
			
			 boolean enable = ipmiMessagingCommand.isEnableUser((byte)i);

 			 System.out.println(i+": "+(enable? "enable":"disable"));
		 }	
		 
		  
		 boolean result = ipmiMessagingCommand.setUserNameByID((byte)1, "nulluser");
		 System.out.println("result ="+result);
		 
		 result = ipmiMessagingCommand.setEnableUserByID((byte)1);
		 System.out.println("result ="+result);
		 
		 // Each call overwrites result, so only user 10's outcome survives the loop.
		 for(int i =4;i<=10;i++)
		 {
			 result = ipmiMessagingCommand.setDisableUserByID((byte)i);
		 }
		
		 ipmiMessagingCommand.setUserNameByID((byte)10, "test");
		 ipmiMessagingCommand.setUserPasswordByID((byte)10, "test");
		 ipmiMessagingCommand.setEnableUserByID((byte)10);
		 ipmiMessagingCommand.setUserPrivilegeByID((byte)10, (byte)4);
		 System.out.println(ipmiMessagingCommand.getUserNameByID((byte)10));
		 System.out.println(ipmiMessagingCommand.isEnableUser((byte)10));
		 
		 
		 
   	     sessionController.closeSession();
 		}
 		else
 		MessageCenter.getInstance().put("Network error");
 		
      return;
    }
	
    /**
     * Soak test: 5000 GUID reads without a session, 500 ms apart, each printing the GUID and the
     * elapsed seconds with a running count.
     */
    public static void main_(String[] args) {
    	int i = 0;
        for(int testCount = 0; testCount < 5000; testCount++)
        {
        	try
        	{
        		// An interrupt is ignored, and the loop goes on to the next read.
        		Thread.sleep(500);
        	}
        	catch(InterruptedException e)
            {
            	
            }
        	
         	Calendar time1 = Calendar.getInstance();
              	
        	 byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP("203.0.113.14");
	         System.out.println(ByteUtility.bytesToHex(guid));
	          
	         Calendar time2 = Calendar.getInstance();
             
             // Millisecond difference divided by 1000.0; 1234 ms prints 1.234.
             double sec = (time2.getTime().getTime()-time1.getTime().getTime()) / 1000.0;
             System.out.println(sec+":"+(++i));
        }

 		return;
    }
    
    /**
     * Logs in and prints the number of available users for a single check.
     */
    public static void oneCommandTest()
    {
    	IPMIInterfaceConfig config = new IPMIInterfaceConfig();
 		config.setIp("203.0.113.12"); 
 		config.setUserName(StunnelUtility.testADMIN());
 		config.setPassword(StunnelUtility.testADMIN());
 		config.setPrivilege((byte)4);
 		
 		ISessionController sessionController = IPMIVersion.getSessionController(config);
 		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
 		
 		IPMINetworkInterface networkInterface = sessionController.startup(config);
 		
 		if(networkInterface != null) 
 		{ 
   	      MessageCenter.getInstance().put("RMCP Login successfully");
   	    ipmiMessagingCommand.setIPMIInterface(networkInterface);
   	    
   	    
  	     int count = ipmiMessagingCommand.getNumberOfAvailableUser();
   	     System.out.println("number of available User ="+count);
   	}
 		else
 		MessageCenter.getInstance().put("Network error");
 		
      return;
    }
    

    /**
     * Same sequence as main_old, without renaming user 1 and without the bulk disable of users 4
     * to 10.
     */
    public static void main___(String[] args) {
    	  
 		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
 		config.setIp("203.0.113.11"); 
 		config.setUserName(StunnelUtility.testADMIN());
 		config.setPassword(StunnelUtility.testADMIN());
 		config.setPrivilege((byte)4);
 		
 		ISessionController sessionController = IPMIVersion.getSessionController(config);
 		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
 		
 		IPMINetworkInterface networkInterface = sessionController.startup(config);
 		
 		if(networkInterface != null) 
 		{ 
   	      MessageCenter.getInstance().put("RMCP Login successfully");
   	    ipmiMessagingCommand.setIPMIInterface(networkInterface);
   	    
   	     int count = ipmiMessagingCommand.getNumberOfAvailableUser();
   	     System.out.println("number of available User ="+count);
   	   
 		 count = ipmiMessagingCommand.getCountOfCurrentEnabledUser();
   	     System.out.println("current enabled user ="+count);
   	     
		 for(int i=1;i<=10;i++)
		 {
			 byte userID = (byte)i;

			 String userName = ipmiMessagingCommand.getUserNameByID(userID);

 			 System.out.println(i+": "+userName);
		 }	
		 for(int i=1;i<=10;i++)
		 {
			
			 boolean enable = ipmiMessagingCommand.isEnableUser((byte)i);

 			 System.out.println(i+": "+(enable? "enable":"disable"));
		 }	
		 		
		 ipmiMessagingCommand.setUserNameByID((byte)10, "test");
		 ipmiMessagingCommand.setUserPasswordByID((byte)10, "test");
		 ipmiMessagingCommand.setEnableUserByID((byte)10);
		 ipmiMessagingCommand.setUserPrivilegeByID((byte)10, (byte)4);
		 System.out.println(ipmiMessagingCommand.getUserNameByID((byte)10));
		 System.out.println(ipmiMessagingCommand.isEnableUser((byte)10));
		 
		 
		 
   	     sessionController.closeSession();
 		}
 		else
 		MessageCenter.getInstance().put("Network error");
 		
      return;

      }
    
    /**
     * The active entry point runs only mainMagicSeqNumTest; no other main-style method is called
     * from here.
     */
    public static void main(String[] args) throws Exception {
    	mainMagicSeqNumTest(args);
    }
    
    /**
     * Reads user 2's name and privilege, then prints the GUID reply before closing the session.
     */
    public static void main_old1(String[] args) {
    	  
 		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
 		config.setIp("203.0.113.15"); 
 		config.setUserName("root");
 		config.setPassword("<PASSWORD>");
 		config.setPrivilege((byte)4);
 		
 		ISessionController sessionController = IPMIVersion.getSessionController(config);
 		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
 		
 		IPMINetworkInterface networkInterface = sessionController.startup(config);
 		
 		if(networkInterface != null) 
 		{ 
   	      MessageCenter.getInstance().put("RMCP Login successfully");
   	     ipmiMessagingCommand.setIPMIInterface(networkInterface);
   	     
   	    String userName = ipmiMessagingCommand.getUserNameByID((byte)2);
   	     byte userPrivilegeID = ipmiMessagingCommand.getUserPrivilegeByID((byte)2);
   	     System.out.println(userName);
   	     System.out.println(userPrivilegeID);
   	     
   	         
   	     IPMIMessage responseMessage = ipmiMessagingCommand.GetSystemGUIDCommand(); 
   	    if(responseMessage != null)System.out.println(responseMessage.toString());
   	     
   	     
   	     sessionController.closeSession();
 		}
 		else
 		MessageCenter.getInstance().put("Network error");
 		
      return;

      }
    
    /**
     * Lists names and privileges for IDs 1 to 10. It then sets user 5's name from sixteen 0xff
     * bytes decoded with the default charset and gives user 5 an eight-character password.
     */
    public static void main_AMI(String[] args) {
  		
 		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
 		config.setIp("203.0.113.16");
 		config.setUserName(StunnelUtility.testADMIN());
 		config.setPassword(StunnelUtility.testADMIN());
 		config.setPrivilege((byte)4);
 		
 		ISessionController sessionController = IPMIVersion.getSessionController(config);
 		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
 		
 		IPMINetworkInterface networkInterface = sessionController.startup(config);
 		
 		if(networkInterface != null)//RMCP login success 
 		{ 
   	      MessageCenter.getInstance().put("RMCP Login successfully");
   	     ipmiMessagingCommand.setIPMIInterface(networkInterface);
   	     
   	     String userName = "";
 		 for(int i=1;i<=10;i++)
		 {
			 byte userID = (byte)i;

			 userName = ipmiMessagingCommand.getUserNameByID(userID);
			 byte userPrivilegeID = ipmiMessagingCommand.getUserPrivilegeByID(userID);

 			 System.out.println(i+": "+userName+","+userPrivilegeID);
		 }	
 		 
 		byte[] name = new byte[16];
 		
 		for(int i=0;i<16;i++)
 		{
 			name[i] = (byte)0xff;
 		}
 		 
		 boolean result = ipmiMessagingCommand.setUserNameByID((byte)5, new String(name));
		 System.out.println("result ="+result);
		 
		 result = ipmiMessagingCommand.setUserPasswordByID((byte)5, "cccccccc");
		 System.out.println("result ="+result);
		 
   	     sessionController.closeSession();
   	     
 		}
 		else
 		MessageCenter.getInstance().put("Network error");
 		
      return;

      }
    
    /**
     * Prints the ID-to-name cache and the parsed info for the current session.
     */
    public static void main______sessionInfo(String[] args) {
  		
 		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
 		config.setIp("203.0.113.17");

 		config.setUserName(StunnelUtility.testADMIN());
 		config.setPassword(StunnelUtility.testADMIN());
 		config.setPrivilege((byte)4);
 		
 		ISessionController sessionController = IPMIVersion.getSessionController(config);
 		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
 		
 		IPMINetworkInterface networkInterface = sessionController.startup(config);
 		
 		if(networkInterface != null)//RMCP login success 
 		{ 
   	      MessageCenter.getInstance().put("RMCP Login successfully");
   	     ipmiMessagingCommand.setIPMIInterface(networkInterface);
   	     
   	     ipmiMessagingCommand.createUserID2Name();
   	     System.out.println(ipmiMessagingCommand.userIDtoName.toString());
   	     
   	     RMCPPlus rmcpPlus = (RMCPPlus)networkInterface;
   	     
   	     SessionInfo session = ipmiMessagingCommand.getCurrentlySessionInfo(rmcpPlus.rmcpPlusSession.sessionID);
   	    System.out.println(session.toString());

   	     sessionController.closeSession();
 		}
 		else
 		MessageCenter.getInstance().put("Network error");
 		
      return;

      }
    
    /**
     * Relies on the SessionControllerFactory call to give ipmiMessagingCommand its interface,
     * since nothing else here sets it. It then prints system info parameters 0xc0 through 0xc9 as
     * text. The result of the earlier IPMIVersion call is discarded.
     */
    public static void mainxxx(String[] args) throws Exception {
    	
    	IPMIInterfaceConfig config = new IPMIInterfaceConfig();
 		config.setIp("203.0.113.18");
 		config.setUserName(StunnelUtility.testADMIN());
 		config.setPassword(StunnelUtility.testADMIN());
 		config.setPrivilege((byte)4);
 		
 		IPMIVersion.getSessionController(config);
 		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
 		SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilege(config,ipmiMessagingCommand);
 		
 		ipmiMessagingCommand.getNumberOfAvailableUser();
 		
 		for(int param = 0xc0; param <= 0xc9; param++)
 		{
 			// getSystemInfoParameter throws on the first failing parameter, which ends the method.
 			byte[] systemInfo = ipmiMessagingCommand.getSystemInfoParameter((byte)param);
 			System.out.println(new String(systemInfo));
 		}
    }
    
    /**
     * Opens a session through the factory and shares its interface with an IPMIGlobalCommand. It
     * then sends one user-access query and 100 Get User Name requests for ID 0 before closing.
     */
    public static void mainGUID(String[] args) throws Exception {
    	
    	IPMIInterfaceConfig config = new IPMIInterfaceConfig();
 		config.setIp("203.0.113.19");
 		config.setUserName(StunnelUtility.testADMIN());
 		config.setPassword(StunnelUtility.testADMIN());
 		config.setPrivilege((byte)4);
 		
 		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
 		IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(null);
 		ISessionController sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilege(config,ipmiMessagingCommand);
 		ipmiGlobalCommand.setIPMIInterface(ipmiMessagingCommand.getIPMIInterface());
 		
 		ipmiMessagingCommand.isEnableUser((byte)0);
 		for(int i=0;i<100;i++)
 		{
 			ipmiMessagingCommand.getUserNameByID((byte)0);
 		}
 		
 		sessionController.closeSession();
    }
    
    /**
     * Opens a session through the factory and reads the GUID over it. It then asks ATENFlash for
     * the firmware version of the same host with the test credentials, and finally closes the
     * controller obtained from IPMIVersion.
     */
    public static void mainMagicSeqNumTest(String[] args) throws Exception {
      	
    	IPMIInterfaceConfig config = new IPMIInterfaceConfig();
 		config.setIp("203.0.113.19");
 		config.setUserName(StunnelUtility.testADMIN());
 		config.setPassword(StunnelUtility.testADMIN());
 		config.setPrivilege((byte)4);
 		ISessionController sessionController = IPMIVersion.getSessionController(config);
 		IPMIMessagingCommand ipmiMessagingCommand = new IPMIMessagingCommand(null);
 		IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(null);
 		SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilege(config,ipmiMessagingCommand);
 		ipmiGlobalCommand.setIPMIInterface(ipmiMessagingCommand.getIPMIInterface());
 		
 	   	byte[] bytesGUID = ipmiMessagingCommand.getSystemGUID(); 
 	   	ATENFlash ATENFlash = new ATENFlash();
 	   	ATENFlash.getCurrentFWVersion("203.0.113.19", StunnelUtility.testADMIN(), StunnelUtility.testADMIN());
   	    sessionController.closeSession();
 				
      return;

      }

    /**
     * Platform types that getIPMIGUIDType returns; UNDEFINED covers null, empty and unmatched
     * GUIDs. The declaration order differs from the order in which getIPMIGUIDType tests, so
     * ordinals say nothing about matching priority.
     */
    public enum IPMIGUID {
        OSA,
        PEPPERCON_SIM_IPMI,
        PEPPERCON_NONE_KVM_SIM_IPMI,
        PEPPERCON_NORMAL_BLADE_CMM,
        PEPPERCOM_OFFICE_BLADE_CMM,
        PEPPERCOM_TWIN_BLADE_CMM,
        PEPPERCON_SIMBL,
        AMI,
        AMI_SIMBL,
        ATEN,
        AMI_X9,
        ATEN_ASPEED,
        AMI_ASPEED,
        ATEN_MICROBLADE_CMM,
        ATEN_MICROBLADE_NODE,
        ATEN_CB3,
        ATEN_SUPERBLADE,
        SAS3_946E90,
        AST2400,
        AST2500,
        AST2600,
        H11,
        Power8,
        Power9,
        UNDEFINED,
        H12,
        H12_ROT,
        H13,
        H13_ROT,
        H14_ROT,
        B12_ROT,
        B13_ROT,
        B14_ROT,
        BH12_ROT,
        Nuvoton,
        AST2500JBOF,
        AST2600JBOF,
        AST2500JBOD,
        M12,
        HGIMEZZ,
        X13_ROT,
        X13_OPENBMC,
        X14_ROT,
        R12,
        R12_ROT,
        R13,
        G1_ROT
    }

}
