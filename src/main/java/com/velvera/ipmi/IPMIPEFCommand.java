/*
 * Builds and sends PEF (platform event filtering) requests over an IPMIInterface, all under
 * network function 0x10 with command codes 0x10 through 0x17. Low-level *Command methods pack
 * their arguments into a byte payload and return the raw IPMIMessage reply. Higher-level
 * get/set/send methods call those methods and interpret the completion code. They return a parsed
 * table or true on code 0, report other codes to MessageCenter, and return null or false. The
 * interface is inherited shared state, so it must be set before any send. The main methods show
 * this by building with null and attaching a session interface after login.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;
import com.velvera.ipmi.trap.PETAcknowledge;

/**
 * Holds no state of its own; every request goes through the inherited ipmiInterface, which may be
 * null until setIPMIInterface is called.
 */
public class IPMIPEFCommand extends IPMICommand{

	/**
	 * Configuration parameter selectors, passed as the first byte of the set/get configuration
	 * payloads.
	 */
	public final static byte SET_IN_PROGRESS = 0x01;
	public final static byte NUMBER_OF_EVENT_FILTERS = 0x05;
	public final static byte EVENT_FILTER_TABLE = 0x06;
	public final static byte EVENT_FILTER_TABLE_DATA_1 = 0x07;
	public final static byte NUMBER_OF_ALERT_POLICY_ENTRIES = 0x08;
	public final static byte ALERT_POLICY_TABLE = 0x09;
	public final static byte SYSTEM_GUID = 0x0A;
	public final static byte NUMBER_OF_ALERT_STRINGS = 0x0B;
	public final static byte ALERT_STRING_KEYS = 0x0C;
	public final static byte ALERT_STRINGS = 0x0D;
	public final static byte NUMBER_OF_GROUP_CONTROL_TABLE_ENTRIES = 0x0E;
	public final static byte GROUP_CONTROL_TABLE = 0x0F;
	
	/**
	 * These selectors overlap the block above (PEF_CONTROL and SET_IN_PROGRESS are both 0x01), so
	 * the constant name only documents intent; the byte sent is the same.
	 */
	public final static byte PEF_CONTROL = 0x01;
	public final static byte PEF_ACTION_GLOBAL_CONTROL = 0x02;
	public final static byte PEF_STARTUP_DELAY = 0x03;
	public final static byte PEF_ALERT_STARTUP_DELAY = 0x04;
	
	public IPMIPEFCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	/**
	 * Empty payload, so the reply data carries everything returned.
	 */
	public IPMIMessage getPEFCapabilitiesCommand()
	{
		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData((byte)0x10, (byte)0x10, new byte[] {});
		return ipmiInterface.send(msg);
	}
	
	public IPMIMessage armPEFPostoneTimerCommand(byte selector)
	{
		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData((byte)0x10, (byte)0x11, new byte[] {selector});
		return ipmiInterface.send(msg);
	}
	
	/**
	 * The selector is prepended to rawData; e.g. rawData of length 4 becomes the 5-byte payload
	 * [selector, r0, r1, r2, r3]. A null rawData throws before anything is sent.
	 */
	public IPMIMessage setPEFConfigurationParametersCommand(byte selector,byte[] rawData)
	{
		IPMIMessage msg = new IPMIMessage();
		byte[] tmp = new byte[rawData.length + 1];
		tmp[0] = selector;
		System.arraycopy(rawData, 0, tmp, 1, rawData.length);
		msg.setCommandAndData((byte)0x10, (byte)0x12, tmp);
		return ipmiInterface.send(msg);
	}
	
	/**
	 * Sends exactly three bytes in the order selector, registerSet, block; the table readers below
	 * always pass block 0x00.
	 */
	public IPMIMessage getPEFConfigurationParametersCommand(byte selector,byte registerSet, byte block)
	{
		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData((byte)0x10, (byte)0x13, new byte[] {selector,registerSet,block});
		return ipmiInterface.send(msg);
	}
	
	public IPMIMessage setLastProcessedEventIDCommand(byte dataChannelNumber,byte[] eventID)
	{
		IPMIMessage msg = new IPMIMessage();
		// Only the first two bytes of eventID are sent; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		msg.setCommandAndData((byte)0x10, (byte)0x14, new byte[] {dataChannelNumber,eventID[0],eventID[1]});
		return ipmiInterface.send(msg);
	}
	
	public IPMIMessage getLastProcessedEventIDCommand()
	{
		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData((byte)0x10, (byte)0x15, new byte[] {});
		return ipmiInterface.send(msg);
	}
	
	public IPMIMessage alertImmediateCommand(byte dataChannelNumber,byte destnationSelector,byte filterNumber)
	{
		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData((byte)0x10, (byte)0x16, new byte[] {dataChannelNumber,destnationSelector,filterNumber});
		return ipmiInterface.send(msg);
	}
	
	/**
	 * Same command code as the three-argument overload but with an 11-byte payload: channel,
	 * destination selector, then nine alert data bytes in order.
	 */
	public IPMIMessage alertImmediateCommand(byte dataChannelNumber,byte destnationSelector, byte alertData1, byte alertData2, byte alertData3, byte alertData4, byte alertData5, byte alertData6, byte alertData7, byte alertData8, byte alertData9)
	{
		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData((byte)0x10, (byte)0x16, new byte[] {dataChannelNumber,destnationSelector,alertData1,alertData2,alertData3,alertData4,alertData5,alertData6,alertData7,alertData8,alertData9});
		return ipmiInterface.send(msg);
	}
	
	public IPMIMessage PETAcknowledgeCommand(byte[] sequenceNumber,byte[] timestamp,byte eventSourceType,byte sensorDevice,byte sensorNumber,byte[] eventData)
	{
		IPMIMessage msg = new IPMIMessage();
		// Fixed 12-byte payload: 2 sequence bytes, 4 timestamp bytes, source type, sensor device,
		// sensor number and 3 event data bytes; longer arrays are truncated, shorter ones throw.
		msg.setCommandAndData((byte)0x10, (byte)0x17, new byte[] {sequenceNumber[0],sequenceNumber[1],timestamp[0],timestamp[1],timestamp[2],timestamp[3],eventSourceType,sensorDevice,sensorNumber,eventData[0],eventData[1],eventData[2]});
		// On an RMCP interface this sets the session's authType to 0x00 before sending and
		// restores the previous value after the send.
		if(ipmiInterface instanceof RMCP)
		{
			RMCP rmcp = (RMCP) ipmiInterface;
			byte previousAuthType = rmcp.rmcpSession.authType;
			rmcp.rmcpSession.authType = 0x00;
			try
			{
				return ipmiInterface.send(msg);
			}
			finally
			{
				// Runs in finally so the session's original authType returns even when send
				// throws, keeping later requests on their normal authentication type.
				rmcp.rmcpSession.authType = previousAuthType;
			}
		}
		// Non-RMCP interfaces send the same payload with no session change.
		return ipmiInterface.send(msg);
	}
	
	//16 table
	public EventFilterTable getEventFilterTableEntry(byte index)
	{
		// Filled only on success; on any failure the method returns null instead.
		EventFilterTable table = new EventFilterTable();
		IPMIMessage msg = getPEFConfigurationParametersCommand(EVENT_FILTER_TABLE, index, (byte)0x00);
		if(msg != null)
		{
			if(msg.completionCode==0)
			{
				byte[] raw = new byte[21];
				// Skips the first reply data byte and takes the next 21 as the table image, so a
				// reply with fewer than 22 data bytes throws IndexOutOfBoundsException.
				System.arraycopy(msg.data, 1, raw, 0, 21);
				table.fromRaw(raw);
				return table;
			}
			else {
				// A reply with a nonzero completion code is reported here, while a null reply
				// returns null silently.
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
			}
		}
		return null;
	}
	
	/**
	 * filter number 
	 * policy number
	 * @return true on success
	 */
	public boolean setDefaultEventFilterTableEntry(byte filterNumber,byte alertPolicyNumber)
	{
		// The template comes from the factory first and the two numbers overwrite it, so the
		// setters must run before toRaw serializes the entry.
		EventFilterTable table = EventFilterTable.getDefault();
		table.setAlertPolicyNumber(alertPolicyNumber);
		table.setFilterNumber(filterNumber);
		
		IPMIMessage msg = setPEFConfigurationParametersCommand(EVENT_FILTER_TABLE, table.toRaw());
		if(msg != null)
		{
			if(msg.completionCode==0)
			{
				return true;
			}
			else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
			}
		}
		return false;
	}
	
	public boolean setDefaultEventFilterTableEntryForAMI(byte filterNumber,byte alertPolicyNumber)
	{
		// Identical flow to setDefaultEventFilterTableEntry, differing only in which factory
		// template is used.
		EventFilterTable table = EventFilterTable.getDefaultForAMI();
		table.setAlertPolicyNumber(alertPolicyNumber);
		table.setFilterNumber(filterNumber);
		
		IPMIMessage msg = setPEFConfigurationParametersCommand(EVENT_FILTER_TABLE, table.toRaw());
		if(msg != null)
		{
			if(msg.completionCode==0)
			{
				return true;
			}
			else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
			}
		}
		return false;
	}
	
	public boolean setDefaultEventFilterTableEntryForATEN(byte filterNumber,byte alertPolicyNumber)
	{
		// Identical flow again, using the getDefaultForATEN template.
		EventFilterTable table = EventFilterTable.getDefaultForATEN();
		table.setAlertPolicyNumber(alertPolicyNumber);
		table.setFilterNumber(filterNumber);
		
		IPMIMessage msg = setPEFConfigurationParametersCommand(EVENT_FILTER_TABLE, table.toRaw());
		if(msg != null)
		{
			if(msg.completionCode==0)
			{
				return true;
			}
			else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
			}
		}
		return false;
	}
	
	public boolean setDefaultDisableEventFilterTableEntryForATEN(byte filterNumber)
	{
		// The disable template keeps its own alert policy number; only the filter number is
		// overwritten.
		EventFilterTable table = EventFilterTable.getDefaultDisableForATEN();
		table.setFilterNumber(filterNumber);
		
		IPMIMessage msg = setPEFConfigurationParametersCommand(EVENT_FILTER_TABLE, table.toRaw());
		if(msg != null)
		{
			if(msg.completionCode==0)
			{
				return true;
			}
			else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
			}
		}
		return false;
	}
	
	public AlertPolicyTable getAlertPolicyTableEntry(byte index)
	{
		AlertPolicyTable table = new AlertPolicyTable();
		IPMIMessage msg = getPEFConfigurationParametersCommand(ALERT_POLICY_TABLE, index, (byte)0x00);
		if(msg != null)
		{
			if(msg.completionCode==0)
			{
				byte[] raw = new byte[4];
				// Same reply layout rule as the event filter reader, but the entry image is 4
				// bytes, so at least 5 reply data bytes are required.
				System.arraycopy(msg.data, 1, raw, 0, 4);
				table.fromRaw(raw);
				return table;
			}
			else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
			}
		}
		return null;
	}
	
	/**
	 * entry number 
	 * policy number
	 * destination number selector
	 * @return true on success
	 */
	public boolean setDefaultAlertPolicyTableEntry(byte entryNumber,byte policyNumber,byte destinationSelector)
	{
		// Channel is fixed at 0x01 and the entry is always enabled; setAlertPolicyTableEntry is
		// the variant where both are chosen by the caller.
		AlertPolicyTable table = new AlertPolicyTable();
		table.setEntryNumber(entryNumber);
		table.setPolicyNumber(policyNumber);
		table.setDestination(destinationSelector);
		table.setChannel((byte)0x01);
		table.setIsEnable(true);
		
		IPMIMessage msg = setPEFConfigurationParametersCommand(ALERT_POLICY_TABLE, table.toRaw());
		if(msg != null)
		{
			if(msg.completionCode==0)
			{
				return true;
			}
			else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
			}
		}
		return false;
	}
	
	/**
	 * @param entryNumber entry number
	 * @param policyNumber  policy number
	 * @param isEnable is enable
	 * @param channel channel number
	 * @param destinationSelector destination number selector
	 * @return true on success
	 */
	public boolean setAlertPolicyTableEntry(byte entryNumber,byte policyNumber,boolean isEnable,byte channel,byte destinationSelector)
	{
		AlertPolicyTable table = new AlertPolicyTable();
		table.setEntryNumber(entryNumber);
		table.setPolicyNumber(policyNumber);
		table.setDestination(destinationSelector);
		table.setChannel(channel);
		table.setIsEnable(isEnable);
		
		IPMIMessage msg = setPEFConfigurationParametersCommand(ALERT_POLICY_TABLE, table.toRaw());
		if(msg != null)
		{
			if(msg.completionCode==0)
			{
				return true;
			}
			else {
				// Unlike the other setters, the failure text is also printed to standard output
				// before being posted.
				System.out.println(GlobalDefine.getCompletionCodeString(msg.completionCode));
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
			}
		}
		return false;
	}
	
	public boolean sendAlertImmediate(byte filterNumber)
	{
		// Sends on channel 0x01 with filterNumber placed in the destination-selector position and
		// 0x00 as the third byte, using the three-byte overload.
		IPMIMessage msg = alertImmediateCommand((byte)0x01, filterNumber, (byte)0x00);
		if(msg != null)
		{
			if(msg.completionCode==0)
			{
				return true;
			}
			else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
			}
		}
		return false;
	}
	
	public boolean setPEFControl(byte rawByte)
	{
		// The literal 0x01 is the same value as PEF_CONTROL, so this writes the PEF control
		// parameter with a single data byte.
		IPMIMessage msg = setPEFConfigurationParametersCommand((byte)0x01, new byte[] {rawByte});
		if(msg != null)
		{
			if(msg.completionCode==0)
			{
				return true;
			}
			else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
			}
		}
		return false;
	}
	
	public boolean setPEFActionGlobalControl(byte rawByte)
	{
		// Writes one raw byte; its bit meanings are left to the caller.
		IPMIMessage msg = setPEFConfigurationParametersCommand(PEF_ACTION_GLOBAL_CONTROL, new byte[] {rawByte});
		if(msg != null)
		{
			if(msg.completionCode==0)
			{
				return true;
			}
			else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
			}
		}
		return false;
	}
	
	public boolean sendPETAcknowledge(PETAcknowledge ack)
	{
		// Unpacks the acknowledge object field by field, so its arrays must satisfy the length
		// rules of PETAcknowledgeCommand.
		IPMIMessage msg = PETAcknowledgeCommand(ack.sequenceNumber, ack.timestamp, ack.eventSourceType, ack.sensorDevice, ack.sensorNumber, ack.eventData);
		if(msg != null)
		{
			if(msg.completionCode==0)
			{
				return true;
			}
			else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
			}
		}
		return false;
	}
	
	public static void main_2(String[] args)
	{
		// Builds a login configuration with privilege byte 0x04, and uses the same helper value
		// for user name and password.
		IPMIInterfaceConfig param = new IPMIInterfaceConfig();
		param.setIp("203.0.113.241");
		param.setUserName(StunnelUtility.testADMIN());
		param.setPassword(StunnelUtility.testADMIN());
		param.setPrivilege((byte)0x04);
		
		ISessionController controller = IPMIVersion.getSessionController(param);
		// Command objects start with no interface and are attached only after startup succeeds, so
		// no request can be sent before login.
		IPMIPEFCommand pefCmd = new IPMIPEFCommand(null);
		IPMILanCommand lanCmd = new IPMILanCommand(null);
		IPMINetworkInterface rmcp = controller.startup(param);
		if(rmcp != null)
		{
			MessageCenter.getInstance().put("RMCP Login successfully");
			
			pefCmd.setIPMIInterface(rmcp);
			lanCmd.setIPMIInterface(rmcp);
			
			// Configures destination 1 as filter 1 to policy 0, a policy entry and a LAN
			// destination; destination 2 repeats this without keeping the results.
			boolean result = pefCmd.setDefaultEventFilterTableEntry((byte) 1, (byte) 0);
			boolean result1 = pefCmd.setDefaultAlertPolicyTableEntry((byte) 1, (byte) 0, (byte) 1);
			boolean result2 = lanCmd.setDesitnationIPandMAC((byte)1, "203.0.113.89", "00:00:00:00:00:00");
			boolean result3 = lanCmd.setDefaultPEFDestinationType((byte)1);
			
			pefCmd.setDefaultAlertPolicyTableEntry((byte) 2, (byte) 0, (byte) 2);
			lanCmd.setDesitnationIPandMAC((byte)2, "203.0.113.42", "00:00:00:00:00:00");
			lanCmd.setDefaultPEFDestinationType((byte)2);
			
			System.out.println(result);
			System.out.println(result1);
			System.out.println(result2);
			System.out.println(result3);
		}else
		{
			MessageCenter.getInstance().put("Network error");
		}
		
	}
	
	public static void main_org(String[] args)
	{
		IPMIInterfaceConfig param = new IPMIInterfaceConfig();
		param.setIp("203.0.113.241");
		param.setUserName(StunnelUtility.testADMIN());
		param.setPassword(StunnelUtility.testADMIN());
		param.setPrivilege((byte)0x04);
		
		ISessionController controller = IPMIVersion.getSessionController(param);
		IPMIPEFCommand pefCmd = new IPMIPEFCommand(null);
		
		IPMINetworkInterface rmcp = controller.startup(param);
		if(rmcp != null)
		{
			MessageCenter.getInstance().put("RMCP Login successfully");
			
			pefCmd.setIPMIInterface(rmcp);
			
			// Writes one event filter entry and one alert policy entry directly through the raw
			// command, using selector values 6 and 9 that match EVENT_FILTER_TABLE and
			// ALERT_POLICY_TABLE.
			EventFilterTable table = EventFilterTable.getDefault();
			table.setAlertPolicyNumber((byte)1);
			table.setFilterNumber((byte)1);
			IPMIMessage msg = pefCmd.setPEFConfigurationParametersCommand((byte)6, table.toRaw());
			if(msg != null)
			{
				if(msg.completionCode==0)
				{
					System.out.println("set event filter table OK");
				}
				else {
					System.out.println(GlobalDefine.getCompletionCodeString(msg.completionCode));
				}
			}
			
			AlertPolicyTable table1 = new AlertPolicyTable();
			table1.setEntryNumber((byte) (1));
			table1.setPolicyNumber((byte) 1);
			table1.setDestination((byte) 1);
			table1.setChannel((byte)0x01);
			table1.setIsEnable(true);
			IPMIMessage msg1 = pefCmd.setPEFConfigurationParametersCommand((byte)9, table1.toRaw());
			if(msg1 != null)
			{
				if(msg1.completionCode==0)
				{
					System.out.println("set alert policy table OK");
				}
				else {
					System.out.println(GlobalDefine.getCompletionCodeString(msg1.completionCode));
				}
			}
			
			
			// Alert immediate on channel 0x01 to destination 1 with 0x81 as the third byte.
			IPMIMessage msg2 = pefCmd.alertImmediateCommand((byte)0x01, (byte)1, (byte)0x81);
			if(msg2 != null)
			{
				if(msg2.completionCode==0)
				{
					System.out.println("alert immediate table OK");
				}
				else {
					System.out.println(GlobalDefine.getCompletionCodeString(msg2.completionCode));
				}
			}
			
			// Selector 13 matches ALERT_STRINGS; the payload starts with two 0x01 bytes and ends
			// with a 0x00 byte.
			IPMIMessage msgI = pefCmd.setPEFConfigurationParametersCommand((byte)13, new byte[] {0x01,0x01,(byte)0x54,(byte)0x45,(byte)0x53,(byte)0x54,0x00});
			if(msgI != null && msgI.completionCode == 0)
			{ 
				System.out.println("Set Alert String OK");
			}else if(msgI != null)
			{
				System.out.println(GlobalDefine.getCompletionCodeString(msgI.completionCode));
			}
			
			for(int i=0;i<3;i++)
			{
				// Reads alert string sets 0, 1 and 2, block 1 each, printing the reply data both
				// as text and as hex.
				IPMIMessage getMsg = pefCmd.getPEFConfigurationParametersCommand((byte)13, (byte)i, (byte) 0x01);
				if(getMsg != null)
				{
					if(getMsg.completionCode == 0)
					{ 
						System.out.println("Alert String ="+new String(getMsg.data));
						System.out.println("Alert String ="+ByteUtility.bytesToHex(getMsg.data));
					}else
					{
						System.out.println(GlobalDefine.getCompletionCodeString(getMsg.completionCode));
					}
				}
			}
			
			// Closes the session only on the successful-login path; the failure path has nothing
			// to close.
			controller.closeSession();
		}else
		{
			MessageCenter.getInstance().put("Network error");
		}
		
	}
	
	
	public static void main(String[] args) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.170");
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte)0x04);
		
		IPMIPEFCommand cmd = new IPMIPEFCommand(null);
		IPMILanCommand lanCmd = new IPMILanCommand(null);
		
		// lanCmd is then given whatever interface cmd holds after the factory call, so both
		// commands share one session.
		ISessionController controller = SessionControllerFactory.createSessionController(config, cmd);
		lanCmd.setIPMIInterface(cmd.getIPMIInterface());
		if(controller == null)
		{
			return;
		}
		// A byte counter from 1 to 16 reads sixteen entries; each result is discarded, and any
		// failure shows up only through MessageCenter.
		for(byte i=1;i<17;i++)
		{
			cmd.getEventFilterTableEntry(i);
		}
		for(byte i=1;i<17;i++)
		{
			cmd.getAlertPolicyTableEntry(i);
		}
		
		int numberOfDestination = lanCmd.getNumberOfDestination();
		
		MessageCenter.getInstance().put("Number of Destination = "+numberOfDestination);
		
		// The bound is inclusive of numberOfDestination and starts at 0, so destination 0 is
		// queried too; e.g. a count of 4 gives five queries, for indices 0 to 4.
		for(int i=0;i<numberOfDestination+1;i++)
		{
			String ip = lanCmd.getDestinationIP((byte)i);
			String mac = lanCmd.getDestinationMAC((byte)i);
			// Only destinations whose IP could be read are printed, so the MAC may still be null
			// in the printed line.
			if(ip != null)
			{
				System.out.println(i+": Destination IP address : "+ ip+", MAC : "+mac);
			}
		}
		
		controller.closeSession();
		
	}
	
}
