/*
 * Reads and writes fields of a board MCU through IPMI master write-read requests on bus 0x07,
 * addressed to one of four slave addresses: 0x80, 0x82, 0x84 or 0x86. isSupportTwinProCommand
 * probes the MCU and records deviceType. Nearly every other getter and setter branches on that
 * field to choose between 0x80 and 0x86, so the probe must run first; until then deviceType keeps
 * its TWINPRO default. Per-node readings come from 0x82, and IPv6 from 0x84, at offsets computed
 * from a node index. getTwinProMCU chains the probe, the config ID read and every field read into
 * a TwinProMCU, which formats the raw bytes as table rows or labelled text.
 */
package com.velvera.ipmi;

/**
 * The IPMITwinProCommand class provides methods to execute Twin Pro MCU
 * commands through IPMI master write-read requests.
 * 
 */
public class IPMITwinProCommand extends IPMICommand
{
	// Twin pro device type.
	public static final int TWINPRO = 0;
	public static final int MICROCLOUD = 1;
	public static final int BIGTWIN = 2;
	public static final int FATTWIN = 3;
	public static final int H12SSG = 4;
	public static final int GRANDTWIN = 5;
	/**
	 * The bus and the four slave addresses are fixed per instance. Each send method pairs busID
	 * with exactly one of them, and setIPMIInterface leaves them unchanged.
	 */
	byte busID = 0x07;					// 0x07 for Twin Pro
	byte slaveAddr80h = (byte) 0x80;	// 0x80 for Twin Pro
	byte slaveAddr82h = (byte) 0x82;	// 0x82 for Twin Pro
	byte slaveAddr84h = (byte) 0x84;	// 0x84 for Twin Pro
	byte slaveAddr86h = (byte) 0x86;    // 0x86 for Ultra Twin
	/**
	 * Only isSupportTwinProCommand assigns this field. Before it runs, every type-dependent method
	 * takes its TWINPRO branch.
	 */
	int deviceType = TWINPRO;
	
	/**
	 * Performs the actual master write-read for all four send methods. It wraps the same interface
	 * handed to the superclass, and setIPMIInterface keeps the two in step.
	 */
	IPMIMessagingCommand ipmiMessageCommand;
	
	/**
	 * Constructor, pass in a reference to an IPMIInterface.
	 * 
	 * @param ipmiInterface reference to an IPMIInterface
	 */
	public IPMITwinProCommand (IPMIInterface ipmiInterface)
	{
		super(ipmiInterface);
		// The helper is built from the same interface as super, so both start out pointing at one
		// connection.
		ipmiMessageCommand = new IPMIMessagingCommand (ipmiInterface);
	}
	
	/**
	 * Set the reference of the IPMIInterface to the one passed in.
	 * 
	 * @param ipmiInterface reference to an IPMIInterface
	 */
	public void setIPMIInterface (IPMIInterface ipmiInterface)
	{
		this.ipmiInterface = ipmiInterface;
		// Both references are replaced together, so the inherited field and the messaging helper
		// never talk to different interfaces.
		this.ipmiMessageCommand.setIPMIInterface(ipmiInterface);
	}
	
	/**
	 * Passes busID, slave 0x80, the command byte and the data to masterWriteReadCommand and
	 * returns the reply's data. A null message and any nonzero completion code both become an
	 * IPMIException; the latter carries GlobalDefine's text for that code. A returned array
	 * therefore always comes from a reply with completion code 0x00. The 82h, 84h and 86h variants
	 * differ only in slave address.
	 */
	public byte[] sendTwinPro80hCommand (byte command, byte[] data) throws Exception
	{
		IPMIMessage message = null;
		
		message = ipmiMessageCommand.masterWriteReadCommand (busID, slaveAddr80h, command, data);
		if (message == null){
			throw new IPMIException ("Call MasterWriteReadCommand failed (TwinPro)");
		}

		if (message.completionCode != 0x00){
			throw new IPMIException (GlobalDefine.getCompletionCodeString(message.completionCode));
		}
		
		return message.data;
	}
	
	/**
	 * Same contract as sendTwinPro80hCommand, for slave 0x82. Only the per-node getters and
	 * setters use it, so their addressing does not depend on deviceType.
	 */
	public byte[] sendTwinPro82hCommand (byte command, byte[] data) throws Exception
	{
		IPMIMessage message = null;
		
		message = ipmiMessageCommand.masterWriteReadCommand (busID, slaveAddr82h, command, data);
		if (message == null){
			throw new IPMIException ("Call MasterWriteReadCommand failed (TwinPro)");
		}

		if (message.completionCode != 0x00){
			throw new IPMIException (GlobalDefine.getCompletionCodeString(message.completionCode));
		}
		
		return message.data;
	}
	
	/**
	 * Same contract as sendTwinPro80hCommand, for slave 0x84. Only getNodeIPv6IP calls it.
	 */
	public byte[] sendTwinPro84hCommand (byte command, byte[] data) throws Exception
	{
		IPMIMessage message = null;
		
		message = ipmiMessageCommand.masterWriteReadCommand (busID, slaveAddr84h, command, data);
		if (message == null){
			throw new IPMIException ("Call MasterWriteReadCommand failed (TwinPro)");
		}

		if (message.completionCode != 0x00){
			throw new IPMIException (GlobalDefine.getCompletionCodeString(message.completionCode));
		}
		
		return message.data;
	}
	
	/**
	 * Same contract as sendTwinPro80hCommand, for slave 0x86. It serves the MICROCLOUD branches
	 * and the fallback in isSupportTwinProCommand.
	 */
	public byte[] sendTwinPro86hCommand (byte command, byte[] data) throws Exception
	{
		IPMIMessage message = null;
		
		message = ipmiMessageCommand.masterWriteReadCommand (busID, slaveAddr86h, command, data);
		if (message == null){
			throw new IPMIException ("Call MasterWriteReadCommand failed (TwinPro)");
		}

		if (message.completionCode != 0x00){
			throw new IPMIException (GlobalDefine.getCompletionCodeString(message.completionCode));
		}
		
		return message.data;
	}

	/**
	 * Sets deviceType from the first reply byte and returns whether that byte was recognised. For
	 * example, 0xac selects MICROCLOUD, and 0xa6, 0xa7, 0xa8 and 0xb2 all select BIGTWIN. An
	 * unmatched byte returns false and leaves deviceType at its previous value. An exception from
	 * the 0x86 retry is not caught and propagates to the caller.
	 */
	public boolean isSupportTwinProCommand () throws Exception
	{
		// The request writes offset 0xfd with command 0x01. If the 0x80 call throws, its
		// assignment never happens, so data still holds {0xfd} when the same request is retried on
		// 0x86.
		byte []data = {(byte) 0xfd};
		
		// try 0x80h first. 
		try{ data = sendTwinPro80hCommand ((byte) 0x01, data); }
		catch (Exception e){ data = sendTwinPro86hCommand ((byte) 0x01, data); }
		// Only the first reply byte decides the type; the rest of the reply is ignored.
		switch (data[0])
		{
		case (byte) 0xa5:
			deviceType = TWINPRO;
			return true;

		case (byte) 0xa6:
		case (byte) 0xa7:
		case (byte) 0xa8:
		case (byte) 0xb2:
			deviceType = BIGTWIN;
			return true;

		case (byte) 0xb1:
			deviceType = FATTWIN;
			return true;
			
		case (byte) 0xac:
			deviceType = MICROCLOUD;
			return true;

		case (byte) 0xc0:
			deviceType = H12SSG;
			return true;

		case (byte) 0xb3:
			deviceType = GRANDTWIN;
			return true;

		default:
			break;
		}
		
		return false;
	}
	
	/**
	 * Reads one byte at offset 0x00, through 0x80 for every type except MICROCLOUD, which uses
	 * 0x86. The six device constants are all matched by the two branches, so recData is set for
	 * any type the probe can record. getTwinProMCU stores the result as nodeID.
	 */
	public byte getNodeID () throws Exception
	{
		byte []data = {(byte) 0x00};
		byte []recData = null;
		
		// This five-type test recurs in most methods below: every type other than MICROCLOUD talks
		// to 0x80, and MICROCLOUD talks to 0x86.
		if ( (deviceType == TWINPRO) || (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x01, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x01, data);
		
		return (recData != null) ? recData[0] : null;
	}
	
	/**
	 * Reads two bytes at offset 0x01 and combines them with ByteUtility.twoBytesToIntLSB. The
	 * result is the mask that TwinProMCU tests with 1 << shift to decide whether a node is
	 * present. A null reply yields 0, which marks every node absent.
	 */
	public int getNodePresent () throws Exception
	{
		byte []data = {(byte) 0x01};
		byte []recData = null;
		
		if ( (deviceType == TWINPRO) || (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x02, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x02, data);

		return (recData != null) ? ByteUtility.twoBytesToIntLSB (recData) : 0;
	}
	
	/**
	 * Reads four bytes at offset 0x11 and combines them with fourBytesToIntByLSBFirst into the
	 * pson mask. The display methods test it with the same per-node bit as present.
	 */
	public int getNodePSOn () throws Exception
	{
		byte []data = {(byte) 0x11};
		byte []recData = null;
		
		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x04, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x04, data);

		return (recData != null) ? ByteUtility.fourBytesToIntByLSBFirst (recData) : 0;
	}

	/**
	 * Reads one byte at offset 0x21, used as the p12v bit mask. getTwinProMCU skips this read for
	 * config 0x0C.
	 */
	public byte getNode12V () throws Exception
	{
		byte []data = {(byte) 0x21};
		byte []recData = null;
		
		if ( (deviceType == TWINPRO)|| deviceType == BIGTWIN || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x01, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x01, data);

		return (recData != null) ? recData[0] : null;
	}	
	
	/**
	 * Reads 0x14 (20) bytes at offset 0x29, the same offset and width that setUserDefineSystemName
	 * writes.
	 */
	public byte[] getUserDefineSystemName () throws Exception
	{
		byte []data = {(byte) 0x29};
		byte []recData = null;
		
		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x14, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x14, data);

		return recData;
	}
	
	/**
	 * Reads 0x18 (24) bytes at offset 0x41, matching the 24-byte field setSystemPN writes there.
	 * The string getters below follow the same pattern at offsets spaced 0x20 apart.
	 */
	public byte[] getSystemPN () throws Exception
	{
		byte []data = {(byte) 0x41};
		byte []recData = null;
		
		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN) )
			recData = sendTwinPro80hCommand ((byte) 0x18, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x18, data);

		return recData;
	}

	/**
	 * Reads 24 bytes at offset 0x61, the field setSystemSN writes.
	 */
	public byte[] getSystemSN () throws Exception
	{
		byte []data = {(byte) 0x61};
		byte []recData = null;

		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x18, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x18, data);

		return recData;
	}

	/**
	 * Reads 24 bytes at offset 0x81, the field setChassisPN writes.
	 */
	public byte[] getChassisPN () throws Exception
	{
		byte []data = {(byte) 0x81};
		byte []recData = null;

		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x18, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x18, data);

		return recData;
	}

	/**
	 * Reads 24 bytes at offset 0xa1, the field setChassisSN writes.
	 */
	public byte[] getChassisSN () throws Exception
	{
		byte []data = {(byte) 0xa1};
		byte []recData = null;

		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x18, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x18, data);

		return recData;
	}

	/**
	 * Reads 24 bytes at offset 0xc1, the field setBackplanePN writes.
	 */
	public byte[] getBackplanPN () throws Exception
	{
		byte []data = {(byte) 0xc1};
		byte []recData = null;

		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG) || (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x18, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x18, data);

		return recData;
	}
	
	/**
	 * Reads 24 bytes at offset 0xe1, the field setBackplaneSN writes.
	 */
	public byte[] getBackplanSN () throws Exception
	{
		byte []data = {(byte) 0xe1};
		byte []recData = null;

		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x18, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x18, data);

		return recData;
	}

	/**
	 * Sends command 0x10 (16, the byte count displayIPv6IP formats) to slave 0x84 at offset
	 * 64*nodeIndex, so each node owns a 64-byte block. Node 2 starts at 128 (0x80). The product is
	 * cast to byte, so node 4 gives 256, which becomes 0.
	 */
	public byte[] getNodeIPv6IP (byte nodeIndex) throws Exception
	{
		return sendTwinPro84hCommand ((byte) 0x10, new byte[]{((byte)(64*nodeIndex))});
	}
	
	/**
	 * Builds one frame: byte 0 is the field offset passed as command, followed by valueLen bytes
	 * of the string in the default charset. Longer strings are cut and shorter ones are left
	 * zero-padded, since a new byte array starts zero-filled. For example, "AB" with valueLen 24
	 * and command 0x41 gives 25 bytes {0x41, 'A', 'B', 0, ...}. Every type except BIGTWIN then
	 * sends a second frame holding command-1 twice. MICROCLOUD uses 0x86, and a type outside the
	 * six constants sends nothing.
	 */
	public void setGeneralValue (String value, int valueLen, byte command) throws Exception
	{
		byte []outData = null;
		byte []sendData = value.getBytes();
		
		int len = (sendData.length >= valueLen) ? valueLen : sendData.length;
		outData = new byte [valueLen+1];
		outData[0] = command;
		System.arraycopy (sendData, 0, outData, 1, len);

		if (deviceType == TWINPRO)
		{
			sendTwinPro80hCommand ((byte) 0x00, outData);
			// The follow-up frame repeats command-1 in both bytes. For command 0x41 this is {0x40,
			// 0x40}; for 0x29 it is {0x28, 0x28}, the same pair setBackPlaneModelNumber sends.
			sendTwinPro80hCommand ((byte) 0x00, new byte[] {(byte)(command-1), (byte)(command-1)});
		}
		else if (deviceType == BIGTWIN)
		{
			sendTwinPro80hCommand ((byte) 0x00, outData);
		}
		else if (deviceType == MICROCLOUD)
		{
			sendTwinPro86hCommand ((byte) 0x00, outData);
			sendTwinPro86hCommand ((byte) 0x00, new byte[] {(byte)(command-1), (byte)(command-1)});
		}

		if (deviceType == FATTWIN)
		{
			sendTwinPro80hCommand ((byte) 0x00, outData);
			sendTwinPro80hCommand ((byte) 0x00, new byte[] {(byte)(command-1), (byte)(command-1)});
		}
		
		if ((deviceType == GRANDTWIN))
		{
			sendTwinPro80hCommand ((byte) 0x00, outData);
			// GRANDTWIN blocks this thread for 1500 ms between the two frames. An interrupt
			// surfaces as InterruptedException through the declared throws Exception.
			Thread.sleep(1500);
			sendTwinPro80hCommand ((byte) 0x00, new byte[] {(byte)(command-1), (byte)(command-1)});
		}
		
		if ((deviceType == H12SSG))
		{
			sendTwinPro80hCommand ((byte) 0x00, outData);
			sendTwinPro80hCommand ((byte) 0x00, new byte[] {(byte)(command-1), (byte)(command-1)});
		}
	}

	/**
	 * Names use 20 bytes at offset 0x29. The part and serial setters below use 24 bytes at offsets
	 * 0x41 through 0xe1, each read back by the getter with the same offset.
	 */
	public void setUserDefineSystemName (String value) throws Exception
	{
		setGeneralValue (value, 20, (byte) 0x29);
	}

	public void setSystemPN (String value) throws Exception
	{
		setGeneralValue (value, 24, (byte) 0x41);
	}

	public void setSystemSN (String value) throws Exception
	{
		setGeneralValue (value, 24, (byte) 0x61);
	}
	
	public void setChassisPN (String value) throws Exception
	{
		setGeneralValue (value, 24, (byte) 0x81);
	}
	
	public void setChassisSN (String value) throws Exception
	{
		setGeneralValue (value, 24, (byte) 0xa1);
	}

	public void setBackplanePN (String value) throws Exception
	{
		setGeneralValue (value, 24, (byte) 0xc1);
	}
	
	public void setBackplaneSN (String value) throws Exception
	{
		setGeneralValue (value, 24, (byte) 0xe1);
	}
	
	/**
	 * Sends one two-byte frame per input byte. Frame i is {(byte)(i - 0x45), value[i]}, so index 0
	 * lands at 0xbb (0 - 69 wraps to 187), index 1 at 0xbc, and so on: the range
	 * getChassisLocation reads from 0xbb. An empty array sends nothing. A type outside the six
	 * constants skips every frame but still loops.
	 */
	public void setChassisLocation (byte[] value) throws Exception
	{
		byte []outData = new byte[2];
		
		for (int index=0; index<value.length; index++)
		{
			outData[0] = ((byte)(index-0x45));
			outData[1] = value[index];
			
			if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
				sendTwinPro80hCommand ((byte) 0x00, outData);
			else if (deviceType == MICROCLOUD)
				sendTwinPro86hCommand ((byte) 0x00, outData);
		}
	}

	/**
	 * Reads five bytes (command 0x05) starting at offset 0xbb, covering the positions
	 * setChassisLocation writes for a five-byte value.
	 */
	public byte[] getChassisLocation () throws Exception
	{
		byte []data = {(byte) 0xbb};
		byte []recData = null;

		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x05, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x05, data);

		return recData;
	}	

	/**
	 * Reads one byte at offset 0xfb. Unlike most getters, it throws for a deviceType outside the
	 * six constants instead of leaving recData null.
	 */
	public byte getBPLocation () throws Exception
	{
		byte []data = {(byte) 0xfb};
		byte []recData = null;
		
		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x01, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x01, data);
		else
			throw new Exception ("Unknown device type");
		
		return recData[0];
	}
	
	/**
	 * Writes {0xfb, value}, the byte getBPLocation reads back. displayBPLocation shows 0x10 as
	 * Left and 0x01 as Right.
	 */
	public void setBPLocation (byte value) throws Exception
	{
		byte []data = {(byte) 0xfb, value};

		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			sendTwinPro80hCommand ((byte) 0x00, data);
		else if (deviceType == MICROCLOUD)
			sendTwinPro86hCommand ((byte) 0x00, data);
	}

	/**
	 * Reads one byte at offset 0xfc. getTwinProMCU passes it to the TwinProMCU constructor, where
	 * it fixes nodeSize. A type outside the six constants throws here as well.
	 */
	public byte getConfigID () throws Exception
	{
		byte []data = {(byte) 0xfc};
		byte []recData = null;
		
		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x01, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x01, data);
		else
			throw new Exception ("Unknown device type");
		
		return recData[0];
	}
	
	/**
	 * Writes {0xfc, value}; the cast keeps only the low byte, so 0x141 is sent as 0x41. FATTWIN,
	 * BIGTWIN, GRANDTWIN and H12SSG follow with {0xfb, 0xfb}, GRANDTWIN after a 1500 ms pause.
	 * TWINPRO sends only the first frame on 0x80, and MICROCLOUD sends only the first frame on
	 * 0x86.
	 */
	public void setConfigID (int value) throws Exception
	{
		byte []data = {(byte) 0xfc, (byte) value};

		if ( (deviceType == TWINPRO))
			sendTwinPro80hCommand ((byte) 0x00, data);
		
		if ( (deviceType == FATTWIN))	{
			sendTwinPro80hCommand ((byte) 0x00, data);
			sendTwinPro80hCommand ((byte) 0x00, new byte[]{(byte)0xfb, (byte)0xfb});	}

		if ( (deviceType == BIGTWIN))	{
			sendTwinPro80hCommand ((byte) 0x00, data);
			sendTwinPro80hCommand ((byte) 0x00, new byte[]{(byte)0xfb, (byte)0xfb});
		}
		
		if ( (deviceType == GRANDTWIN))	{
			sendTwinPro80hCommand ((byte) 0x00, data);
			Thread.sleep(1500);
			sendTwinPro80hCommand ((byte) 0x00, new byte[]{(byte)0xfb, (byte)0xfb});
		}
		
		if ((deviceType == H12SSG)) {
			sendTwinPro80hCommand ((byte) 0x00, data);
			sendTwinPro80hCommand ((byte) 0x00, new byte[]{(byte)0xfb, (byte)0xfb});
		}

		if (deviceType == MICROCLOUD)
			sendTwinPro86hCommand ((byte) 0x00, data);
	}

	/**
	 * Reads one byte at offset 0x7a, shown by displayBPNID as a signed decimal.
	 */
	public byte getBPNID () throws Exception
	{
		byte []data = {(byte) 0x7a};
		byte []recData = null;
		
		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x01, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x01, data);

		return (recData != null) ? recData[0] : null;
	}
	
	/**
	 * Reads two bytes at offset 0x7b. displayBPNRevision needs both: it prints the first as
	 * decimal and the second as hex.
	 */
	public byte[] getBPNRevision () throws Exception
	{
		byte []data = {(byte) 0x7b};
		byte []recData = null;
		
		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x02, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x02, data);

		return recData;
	}
	
	/**
	 * Reads 24 bytes from slave 0x82 at the start of the node's 64-byte block; node 1 reads offset
	 * 64 (0x40). Within a block, the getters place P/N at +0, S/N at +24, IP at +48 (4 bytes),
	 * power at +52 and current at +54 (2 bytes each), then CPU1, CPU2 and system temperature at
	 * +56, +57 and +58.
	 */
	public byte[] getNodePN (byte nodeIndex) throws Exception
	{
		return sendTwinPro82hCommand ((byte) 0x18, new byte[]{((byte)(64*nodeIndex))});
	}

	/**
	 * The byPage variants send two address bytes: page nodeIndex/4 and offset (nodeIndex%4)*64, so
	 * four 64-byte node blocks share a page. For example, node 5 gives page 1 and offset 64.
	 * getTwinProMCU uses these only for MICROCLOUD.
	 */
	public byte[] getNodePNbyPage (byte nodeIndex) throws Exception
	{
		return sendTwinPro82hCommand ((byte) 0x18, new byte[]{((byte)(nodeIndex/4)), ((byte)((nodeIndex%4)*64))});
	}

	/**
	 * Writes a 25-byte frame: the node's block offset 64*nodeIndex, then up to 24 bytes of the
	 * string, zero-padded. Node 2 writes at 128 (0x80).
	 */
	public void setNodePN (byte nodeIndex, String value) throws Exception
	{
		byte []outData = null;
		byte []sendData = value.getBytes();
		int len = (sendData.length < 24) ? sendData.length : 24;
		outData = new byte [25];
		outData[0] = ((byte)(64*nodeIndex));
		System.arraycopy (sendData, 0, outData, 1, len);
	
		sendTwinPro82hCommand ((byte) 0x00, outData);
	}
	
	/**
	 * Same frame as the indexed overload, with offset 0x00, the P/N field of node 0's block.
	 */
	public void setNodePN (String value) throws Exception
	{
		byte []outData = null;
		byte []sendData = value.getBytes();
		int len = (sendData.length < 24) ? sendData.length : 24;
		outData = new byte [25];
		outData[0] = 0x00;
		System.arraycopy (sendData, 0, outData, 1, len);
	
		sendTwinPro82hCommand ((byte) 0x00, outData);
	}
	
	/**
	 * Reads 24 bytes at 64*nodeIndex+24. Node 2 reads 152 (0x98); node 3 gives 216, which the cast
	 * stores as 0xd8.
	 */
	public byte[] getNodeSN (byte nodeIndex) throws Exception
	{
		return sendTwinPro82hCommand ((byte) 0x18, new byte[] {((byte)(64*nodeIndex+24))});
	}

	/**
	 * Paged form of the S/N read. Node 5 gives page 1 and offset 64+24 = 88.
	 */
	public byte[] getNodeSNbyPage (byte nodeIndex) throws Exception
	{
		return sendTwinPro82hCommand ((byte) 0x18, new byte[]{((byte)(nodeIndex/4)), ((byte)((nodeIndex%4)*64+24))});
	}
	
	/**
	 * Writes 25 bytes at 64*nodeIndex+24: the offset byte, then up to 24 bytes of the string,
	 * zero-padded, matching the width getNodeSN reads.
	 */
	public void setNodeSN (byte nodeIndex, String value) throws Exception
	{
		byte []outData = null;
		byte []sendData = value.getBytes();
		int len = (sendData.length >= 24) ? 24 : sendData.length;
		outData = new byte [25];
		outData[0] = ((byte)(64*nodeIndex+24));
		System.arraycopy (sendData, 0, outData, 1, len);
		
		sendTwinPro82hCommand ((byte) 0x00, outData);
	}
	
	/**
	 * Same frame as the indexed overload, with offset 0x18 (24), the S/N field of node 0's block.
	 */
	public void setNodeSN (String value) throws Exception
	{
		byte []outData = null;
		byte []sendData = value.getBytes();
		int len = (sendData.length >= 24) ? 24 : sendData.length;
		outData = new byte [25];
		outData[0] = 0x18;
		System.arraycopy (sendData, 0, outData, 1, len);
		
		sendTwinPro82hCommand ((byte) 0x00, outData);
	}

	/**
	 * Reads four bytes at 64*nodeIndex+48, later shown by displayIP. Node 3 gives 240, which fits
	 * in the byte as 0xf0.
	 */
	public byte[] getNodeIP (byte nodeIndex) throws Exception
	{
		return sendTwinPro82hCommand ((byte) 0x04, new byte[]{((byte)(64*nodeIndex+48))});
	}

	/**
	 * Paged form of the IP read. Node 6 gives page 1 and offset 2*64+48 = 176.
	 */
	public byte[] getNodeIPbyPage (byte nodeIndex) throws Exception
	{
		return sendTwinPro82hCommand ((byte) 0x04, new byte[]{((byte)(nodeIndex/4)), ((byte)((nodeIndex%4)*64+48))});
	}

	/**
	 * Reads two bytes at 64*nodeIndex+52, which displayWatts converts with twoBytesToInt.
	 */
	public byte[] getNodePower (byte nodeIndex) throws Exception
	{
		return sendTwinPro82hCommand ((byte) 0x02, new byte[]{((byte)(64*nodeIndex+52))});
	}

	/**
	 * Paged form of the power read: page nodeIndex/4, offset (nodeIndex%4)*64+52.
	 */
	public byte[] getNodePowerbyPage (byte nodeIndex) throws Exception
	{
		return sendTwinPro82hCommand ((byte) 0x02, new byte[]{((byte)(nodeIndex/4)), ((byte)((nodeIndex%4)*64+52))});
	}
	
	/**
	 * Reads two bytes at 64*nodeIndex+54, which displayCurrent divides by 10.
	 */
	public byte[] getNodeCurrent (byte nodeIndex) throws Exception
	{
		return sendTwinPro82hCommand ((byte) 0x02, new byte[]{((byte)(64*nodeIndex+54))});
	}

	/**
	 * Paged form of the current read: page nodeIndex/4, offset (nodeIndex%4)*64+54.
	 */
	public byte[] getNodeCurrentbyPage (byte nodeIndex) throws Exception
	{
		return sendTwinPro82hCommand ((byte) 0x02, new byte[]{((byte)(nodeIndex/4)), ((byte)((nodeIndex%4)*64+54))});
	}
	
	/**
	 * Reads one byte at 64*nodeIndex+56 and returns it as a signed byte. An empty reply would fail
	 * at index 0.
	 */
	public byte getNodeCPU1Temp (byte nodeIndex) throws Exception
	{
		byte []recData = sendTwinPro82hCommand ((byte) 0x01, new byte[]{((byte)(64*nodeIndex+56))});
		return recData[0];
	}

	/**
	 * Paged form of the CPU1 read: page nodeIndex/4, offset (nodeIndex%4)*64+56.
	 */
	public byte getNodeCPU1TempbyPage (byte nodeIndex) throws Exception
	{
		byte []recData = sendTwinPro82hCommand ((byte) 0x01, new byte[]{((byte)(nodeIndex/4)), ((byte)((nodeIndex%4)*64+56))});
		return recData[0];
	}

	/**
	 * Reads one byte at 64*nodeIndex+57, the slot after CPU1.
	 */
	public byte getNodeCPU2Temp (byte nodeIndex) throws Exception
	{
		byte []recData = sendTwinPro82hCommand ((byte) 0x01, new byte[]{((byte)(64*nodeIndex+57))});
		return recData[0];
	}

	/**
	 * Paged form of the CPU2 read: page nodeIndex/4, offset (nodeIndex%4)*64+57.
	 */
	public byte getNodeCPU2TempbyPage (byte nodeIndex) throws Exception
	{
		byte []recData = sendTwinPro82hCommand ((byte) 0x01, new byte[]{((byte)(nodeIndex/4)), ((byte)((nodeIndex%4)*64+57))});
		return recData[0];
	}
	
	/**
	 * Reads one byte at 64*nodeIndex+58, the last field the getters use in a node block.
	 */
	public byte getNodeSystemTemp (byte nodeIndex) throws Exception
	{
		byte []recData = sendTwinPro82hCommand ((byte) 0x01, new byte[]{((byte)(64*nodeIndex+58))});
		return recData[0];
	}
	
	/**
	 * Paged form of the system temperature read: page nodeIndex/4, offset (nodeIndex%4)*64+58.
	 */
	public byte getNodeSystemTempbyPage (byte nodeIndex) throws Exception
	{
		byte []recData = sendTwinPro82hCommand ((byte) 0x01, new byte[]{((byte)(nodeIndex/4)), ((byte)((nodeIndex%4)*64+58))});
		return recData[0];
	}

	/**
	 * Reads 0x14 (20) bytes at offset 0xe1, the same offset and width setChassisName writes.
	 */
	public byte[] getChassisName () throws Exception
	{
		byte []data = {(byte) 0xe1};
		byte []recData = null;

		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG) || (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x14, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x14, data);

		return recData;
	}
	
	/**
	 * Uses the frame layout of setGeneralValue with offset 0xe1 and 20 bytes, followed by {0xe0,
	 * 0xe0}. Unlike setGeneralValue, BIGTWIN also gets the second frame here. GRANDTWIN again
	 * pauses 1500 ms between the frames.
	 */
	public void setChassisName (String value) throws Exception
	{
		byte []outData = null;
		byte []sendData = value.getBytes();
		
		int len = (sendData.length < 20) ? sendData.length : 20;
		outData = new byte [21];
		outData[0] = (byte) 0xe1;
		System.arraycopy (sendData, 0, outData, 1, len);

		if ((deviceType == TWINPRO))
		{
			sendTwinPro80hCommand ((byte) 0x00, outData);
			sendTwinPro80hCommand ((byte) 0x00, new byte[] {(byte)0xe0, (byte)0xe0});
		}
		else if (deviceType == MICROCLOUD)
		{
			sendTwinPro86hCommand ((byte) 0x00, outData);
			sendTwinPro86hCommand ((byte) 0x00, new byte[] {(byte)0xe0, (byte)0xe0});
		}

		if ((deviceType == FATTWIN))
		{
			sendTwinPro80hCommand ((byte) 0x00, outData);
			sendTwinPro80hCommand ((byte) 0x00, new byte[] {(byte)0xe0, (byte)0xe0});
		}

		if ((deviceType == GRANDTWIN))
		{
			sendTwinPro80hCommand ((byte) 0x00, outData);
			Thread.sleep(1500);
			sendTwinPro80hCommand ((byte) 0x00, new byte[] {(byte)0xe0, (byte)0xe0});
		}

		if ((deviceType == H12SSG))
		{
			sendTwinPro80hCommand ((byte) 0x00, outData);
			sendTwinPro80hCommand ((byte) 0x00, new byte[] {(byte)0xe0, (byte)0xe0});
		}		
		
		if ((deviceType == BIGTWIN)) {
			sendTwinPro80hCommand ((byte) 0x00, outData);
			sendTwinPro80hCommand ((byte) 0x00, new byte[] {(byte)0xe0, (byte)0xe0});
		}
	}
	
	/**
	 * Reads two bytes at offset 0xfe. displayMCUVersion indexes both, so a shorter reply would
	 * fail there.
	 */
	public byte[] getMCUVersion () throws Exception
	{
		byte []data = {(byte) 0xfe};
		byte []recData = null;

		if ( (deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x02, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x02, data);

		return recData;
	}
	
	/**
	 * Reads one byte at offset 0xfc, the same offset getConfigID reads, but returns the raw reply
	 * array.
	 */
	public byte[] getNodeSize () throws Exception
	{
		byte []data = {(byte) 0xfc};
		byte []recData = null;
		
		if ( (deviceType == TWINPRO) || (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x01, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x01, data);

		return recData;
	}
	
	/**
	 * Writes {0xfc, low byte of value}, the offset setConfigID also writes, but without any
	 * follow-up frame.
	 */
	public void setNodeSize (int value) throws Exception
	{
		byte []data = {(byte) 0xfc, (byte)value};

		if ( (deviceType == TWINPRO) || (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			sendTwinPro80hCommand ((byte) 0x00, data);
		else if (deviceType == MICROCLOUD)
			sendTwinPro86hCommand ((byte) 0x00, data);
	}

	/**
	 * Reads 20 bytes at offset 0x29, the offset setBackPlaneModelNumber writes.
	 */
	public byte[] getBackPlaneModelNumber () throws Exception
	{
		byte []data = {(byte) 0x29};
		byte []recData = null;

		if ( (deviceType == TWINPRO) || (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			recData = sendTwinPro80hCommand ((byte) 0x14, data);
		else if (deviceType == MICROCLOUD)
			recData = sendTwinPro86hCommand ((byte) 0x14, data);

		return recData;
	}

	/**
	 * Writes a 21-byte frame at offset 0x29 (up to 20 string bytes, zero-padded), then {0x28,
	 * 0x28}. Every one of the six types sends both frames, and GRANDTWIN pauses 1500 ms between
	 * them.
	 */
	public void setBackPlaneModelNumber (String value) throws Exception
	{
		byte []outData = null;
		byte []sendData = value.getBytes();
		
		int len = (sendData.length < 20) ? sendData.length : 20;
		outData = new byte [21];
		outData[0] = (byte) 0x29;
		System.arraycopy (sendData, 0, outData, 1, len);
		
		if ((deviceType == TWINPRO))
		{
			sendTwinPro80hCommand ((byte) 0x00, outData);
			sendTwinPro80hCommand ((byte) 0x00, new byte[] {(byte)0x28, (byte)0x28});
		}
		else if (deviceType == MICROCLOUD)
		{
			sendTwinPro86hCommand ((byte) 0x00, outData);
			sendTwinPro86hCommand ((byte) 0x00, new byte[] {(byte)0x28, (byte)0x28});
		}
		if ((deviceType == FATTWIN))
		{
			sendTwinPro80hCommand ((byte) 0x00, outData);
			sendTwinPro80hCommand ((byte) 0x00, new byte[] {(byte)0x28, (byte)0x28});
		}
		
		if ((deviceType == GRANDTWIN))
		{
			sendTwinPro80hCommand ((byte) 0x00, outData);
			Thread.sleep(1500);
			sendTwinPro80hCommand ((byte) 0x00, new byte[] {(byte)0x28, (byte)0x28});
		}
		
		if ((deviceType == H12SSG))
		{
			sendTwinPro80hCommand ((byte) 0x00, outData);
			sendTwinPro80hCommand ((byte) 0x00, new byte[] {(byte)0x28, (byte)0x28});
		}
		
		if ((deviceType == BIGTWIN)) {
			sendTwinPro80hCommand ((byte) 0x00, outData);
			sendTwinPro80hCommand ((byte) 0x00, new byte[] {(byte)0x28, (byte)0x28});
		}
	}
	
	/**
	 * Any failure in the probe, including an unrecognised device, is replaced by the single
	 * message "Cannot get MCU Info". For getConfigID, only an IPMIException is rewrapped; other
	 * exceptions from it pass through unchanged. The probe has to come first because it sets
	 * deviceType, which every later read uses to pick 0x80 or 0x86.
	 */
	public TwinProMCU getTwinProMCU () throws Exception
	{
		try {
			if (!isSupportTwinProCommand())
				throw new Exception ("Not supported device");
		}
		catch (Exception e) {
			throw new Exception ("Cannot get MCU Info");
		}
		
		byte configID = 0x01;
		
		try { configID = getConfigID(); }
		catch (IPMIException e){
			throw new Exception("Cannot get config ID");
		}
		
		// The constructor sizes every per-node array from configID. An unrecognised ID gives
		// nodeSize 0, so the node loop below reads nothing.
		TwinProMCU twinProMCU = new TwinProMCU(configID);
		
		twinProMCU.nodeID = getNodeID();
		// present is read before nodeID is adjusted. In configs 0x02, 0x05 and 0x21, an MCU node
		// ID above 1 is lowered by one, so a reported 3 is stored as 2.
		twinProMCU.present = getNodePresent();		
		
		// these configurations skip node number 1
		if ((twinProMCU.nodeID > 1) && ((twinProMCU.configID == 0x02) || (twinProMCU.configID == 0x05) || (twinProMCU.configID == 0x21)))
			twinProMCU.nodeID--;

		twinProMCU.pson = getNodePSOn();
		
		// For config 0x0C, p12v stays 0; displayP12vString also returns "" for that config.
		if (twinProMCU.configID != 0x0C)
		{
			twinProMCU.p12v = getNode12V();
		}
		
		twinProMCU.chassisLocation = getChassisLocation();
		
		twinProMCU.bpLocation = getBPLocation();
		twinProMCU.userDefineSystemName = getUserDefineSystemName();
		
		twinProMCU.systemPN = getSystemPN();
		twinProMCU.systemSN = getSystemSN();
		twinProMCU.chassisPN = getChassisPN();
		twinProMCU.chassisSN = getChassisSN();
		twinProMCU.backplanePN = getBackplanPN();
		twinProMCU.backplaneSN = getBackplanSN();
		
		twinProMCU.bpnID = getBPNID();
		twinProMCU.bpnRevision = getBPNRevision();
		
		int nodeID = 0;
		for (int i=0; i<twinProMCU.nodeSize; i++)
		{
			// Maps array index i to MCU node number. In configs 0x02, 0x05 and 0x21, indices above
			// 0 map to i+1, so config 0x02 reads nodes 0 and 2. Other configs read node i
			// directly.
			if ((i > 0) && ((twinProMCU.configID == 0x02) || (twinProMCU.configID == 0x05) || (twinProMCU.configID == 0x21)))
				nodeID = i + 1;
			else
				nodeID = i;
			
			// Every type other than MICROCLOUD uses single-offset addressing and leaves ipv6
			// entries null. MICROCLOUD uses the paged reads and is the only branch that fills
			// ipv6, and displayIPv6IP returns "" for other types before touching the array.
			if ((deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
			{				
				twinProMCU.nodePN[i] = getNodePN((byte)nodeID);
				twinProMCU.nodeSN[i] = getNodeSN((byte)nodeID);
				twinProMCU.ip[i] = getNodeIP((byte)nodeID);
				twinProMCU.power[i] = getNodePower((byte)nodeID);
				twinProMCU.current[i] = getNodeCurrent((byte)nodeID);	
				twinProMCU.cpu1Temp[i] = getNodeCPU1Temp((byte)nodeID);
				twinProMCU.cpu2Temp[i] = getNodeCPU2Temp((byte)nodeID);
				twinProMCU.systemTemp[i] = getNodeSystemTemp((byte)nodeID);
			}
			else if (deviceType == MICROCLOUD)
			{
				twinProMCU.nodePN[i] = getNodePNbyPage((byte)nodeID);
				twinProMCU.nodeSN[i] = getNodeSNbyPage((byte)nodeID);
				twinProMCU.ip[i] = getNodeIPbyPage((byte)nodeID);
				twinProMCU.power[i] = getNodePowerbyPage((byte)nodeID);
				twinProMCU.current[i] = getNodeCurrentbyPage((byte)nodeID);
				twinProMCU.cpu1Temp[i] = getNodeCPU1TempbyPage((byte)nodeID);
				twinProMCU.cpu2Temp[i] = getNodeCPU2TempbyPage((byte)nodeID);
				twinProMCU.systemTemp[i] = getNodeSystemTempbyPage((byte)nodeID);
				twinProMCU.ipv6[i] = getNodeIPv6IP((byte)nodeID);
			}
		}
		
		twinProMCU.backPlaneModelNumber = getBackPlaneModelNumber();
		twinProMCU.chassisName = getChassisName();
		
		twinProMCU.mcuVersion = getMCUVersion();
				
		return twinProMCU;		
	}
	
	/**
	 * Holds one snapshot of MCU readings and formats it. Being an inner class, its MICROCLOUD
	 * checks read the enclosing instance's deviceType at call time, not at capture time.
	 */
	public class TwinProMCU
	{
		/**
		 * twoNodeType takes one of these values, or -1; only checkTwoNodeType changes it.
		 */
		public static final int TWIN_PRO_2_NODE = 0;
		public static final int ULTRA_TWIN_2_NODE = 1;

		public int twoNodeType = TWIN_PRO_2_NODE;
		/**
		 * Eight columns, matching the header written by toFormatedHeader and the row values in
		 * toFormatedString.
		 */
		String formatTemplate = " %-4s | %-8s | %-14s | %-5s | %-7s | %-4s | %-4s | %-6s \n";
		/* format string for node detail. */
		String nodeFormatTemplate = " %-4s | %-24s | %-24s \n";
		String nodeFormatTemplateMicroCloud= " %-4s | %-24s | %-24s | %-39s \n";
		
		/**
		 * configID is fixed by the constructor, which derives nodeSize from it. nodeSize bounds
		 * every per-node array and display loop.
		 */
		public int configID;
		public int nodeSize;
		
		public byte nodeID;
		public int present;
		public int pson;
		public byte p12v;
		public byte[] chassisLocation;
		public byte bpLocation;		//FB

		public byte[] userDefineSystemName;
		public byte[] systemPN;
		public byte[] systemSN;
		public byte[] chassisPN;
		public byte[] chassisSN;
		public byte[] backplanePN;
		public byte[] backplaneSN;
		public byte bpnID;
		public byte[] bpnRevision;
		public byte[][] nodePN;
		public byte[][] nodeSN;
		public byte[][] ip;
		public byte[][] power;
		public byte[][] current;
		public byte[] cpu1Temp;
		public byte[] cpu2Temp;
		public byte[] systemTemp;
		public byte[] backPlaneModelNumber;
		public byte[] chassisName;

		public byte[][] ipv6;
		public byte[] mcuVersion;
		
		/**
		 * Maps config IDs to node counts. The decimal cases 12, 33 and 65 are 0x0C, 0x21 and 0x41,
		 * matching the hex cases of getNodeSize. Any other ID gives nodeSize 0 and zero-length
		 * arrays. The array slots start null until getTwinProMCU fills them.
		 */
		public TwinProMCU (int configID)
		{	
			this.configID = configID;
			switch (configID){
			case 1:  nodeSize = 1;  break;
			case 2:  nodeSize = 2;  break;
			case 3:  nodeSize = 2;  break;
			case 4:  nodeSize = 4;  break;
			case 5:  nodeSize = 2;  break;
			case 6:  nodeSize = 4;  break;
			case 7:  nodeSize = 3;  break;
			case 8:  nodeSize = 8;  break;
			case 12: nodeSize = 12; break;
			case 33: nodeSize = 2;  break;
			case 65: nodeSize = 4;  break;
			default: nodeSize = 0;  break;
			}			
			
			nodePN = new byte [nodeSize][];
			nodeSN = new byte [nodeSize][];
			ip = new byte [nodeSize][];
			power = new byte [nodeSize][];
			current = new byte [nodeSize][];
			cpu1Temp = new byte [nodeSize];
			cpu2Temp = new byte [nodeSize];
			systemTemp = new byte [nodeSize];			
			ipv6 = new byte [nodeSize][];
		}

		/**
		 * Turns a node number into its label. Configs 0x08 and 0x0C print it unchanged. With
		 * bpLocation 0x01, one-node configs add 1, two-node configs add 2 and four-node configs
		 * add 4, except 0x21 and 0x41, which print a letter. With 0x10, configs 0x21 and 0x41
		 * print nodeID+64 as a character, and others print the plain number. Any other bpLocation
		 * prints a character.
		 */
		public String presentNodeID (int nodeID)
		{
			int config = getNodeSize ((byte)configID);
			
			if ((configID == 0x08) || (configID == 0x0C))
				return "" + nodeID;

			if (bpLocation == 0x01){
				if (config == 1)  return "" + (nodeID+1);
				if (config == 2)
				{
					// %c formats an int as a character: for config 0x21, node 1 gives 67, which is
					// 'C'.
					if (configID == 0x21)
						return String.format("%c", nodeID + 66);
					else
						return "" + (nodeID+2);
				}
				if (config == 4)
				{
					if (configID == 0x41)
						return String.format("%c", nodeID + 68);
					else
						return "" + (nodeID+4);
				}
				return "" + (nodeID);
			}
			else if (bpLocation == 0x10){
				if ((configID == 0x21) || (configID == 0x41))
				{
					return String.format("%c", nodeID + 64);
				}
				return "" + (nodeID);
			}
			else
				return String.format("%c", nodeID + 64);
		}
		
		// the node count always follows this MCU's own config ID
		private int getNodeSize (byte configID)
		{
			// Switches on the field, not the parameter; the counts equal the constructor's table.
			switch (this.configID){
			case 0x01: return 1;
			case 0x02: return 2;
			case 0x03: return 2;
			case 0x04: return 4;
			case 0x05: return 2;
			case 0x06: return 4;
			case 0x07: return 3;
			case 0x08: return 8;
			case 0x0C: return 12;
			case 0x21: return 2;
			case 0x41: return 4;
			default: return 0;

			}
		}

		/**
		 * Only 0x21 and 0x41 are shown through byteToHex; every other ID is printed in decimal, so
		 * 0x0C shows as "12".
		 */
		public String displayConfigID (int configID)
		{
			if ((configID == 0x21) || (configID == 0x41))  return ByteUtility.byteToHex ((byte) configID);
				
			return Integer.toString(configID);
		}

		/**
		 * Converts an array index to its bit in present. In configs 0x02, 0x05 and 0x21, indices
		 * above 0 shift one further, so index 1 in config 0x02 tests bit 2 (mask 4). The other
		 * per-node display methods repeat this shift before testing their own fields.
		 */
		public String displayIsPresent (byte nodeIndex)
		{
			int shift = nodeIndex;
			// configurations 0x02, 0x05 and 0x21 skip node bit 1
			if ((nodeIndex > 0) && ((configID == 0x02) || (configID == 0x05) || (configID == 0x21)))
			{
				shift++;
			}
			int nodeID = 1 << shift;
			
			if ((present & nodeID) == 0)  return "";
			return "Present";
		}

		/**
		 * Returns "" for an absent node. Otherwise the same bit is tested in pson to give Active
		 * or Inactive.
		 */
		public String displayPsonString (byte nodeIndex)
		{
			int shift = nodeIndex;
			if ((nodeIndex > 0) && ((configID == 0x02) || (configID == 0x05) || (configID == 0x21)))
			{
				shift++;
			}
			
			int temp = 1 << shift;
			if ((present & temp) == 0)  return "";
			
			if ((temp & pson) > 0)  return "Active";
			return "Inactive";
		}

		/**
		 * Config 0x0C always returns "", matching getTwinProMCU skipping the 12 V read. Otherwise
		 * it follows displayPsonString's rules against p12v.
		 */
		public String displayP12vString (byte nodeIndex)
		{
			int shift = nodeIndex;
			if ((nodeIndex > 0) && ((configID == 0x02) || (configID == 0x05) || (configID == 0x21)))
			{
				shift++;
			}
			
			if (configID == 0x0C)  return "";
			
			int temp = 1 << shift;
			if ((present & temp) == 0)  return "";
			
			if ((temp & p12v) > 0)  return "Active";
			return "Inactive";
		}

		/**
		 * Formats the node's four IP bytes as dotted decimal. The & 0xff makes each byte unsigned,
		 * so 0xc0 prints as 192.
		 */
		public String displayIP (byte nodeIndex)
		{
			int shift = nodeIndex;
			if ((nodeIndex > 0) && ((configID == 0x02) || (configID == 0x05) || (configID == 0x21)))
			{
				shift++;
			}
			
			int temp = 1 << shift;
			// if no present, return ""
			if ((present & temp) == 0)  return "";
			
			
			// Needs ip[nodeIndex] to hold at least four bytes, which getNodeIP's four-byte read
			// supplies.
			return    ((int)(ip[nodeIndex][0] & 0xff)) + "."
					+ ((int)(ip[nodeIndex][1] & 0xff)) + "."
					+ ((int)(ip[nodeIndex][2] & 0xff)) + "."
					+ ((int)(ip[nodeIndex][3] & 0xff));
		}

		/**
		 * Returns "" when the node is absent or powered off, when both bytes are 0xff, or when
		 * twoBytesToInt gives a negative value. Otherwise it prints that value.
		 */
		public String displayWatts (byte nodeIndex)
		{
			int shift = nodeIndex;
			if ((nodeIndex > 0) && ((configID == 0x02) || (configID == 0x05) || (configID == 0x21)))
			{
				shift++;
			}
			
			int temp = 1 << shift;
			if ((present & temp) == 0)  return "";
			if ((pson & temp) == 0)     return "";
			if ((power[nodeIndex][0] == (byte) 0xff) && (power[nodeIndex][1] == (byte) 0xff))  return "";
			if (ByteUtility.twoBytesToInt(power[nodeIndex]) < 0)  return "";
			
			return ByteUtility.twoBytesToInt(power[nodeIndex]) + "";
		}
		
		/**
		 * Applies the same blanking rules as displayWatts, then divides by 10 and prints one
		 * decimal place, so a raw 123 shows as "12.3".
		 */
		public String displayCurrent (byte nodeIndex)
		{
			int shift = nodeIndex;
			if ((nodeIndex > 0) && ((configID == 0x02) || (configID == 0x05) || (configID == 0x21)))
			{
				shift++;
			}
			
			int temp = 1 << shift;
			if ((present & temp) == 0)  return "";
			if ((pson & temp) == 0)     return "";
			if ((current[nodeIndex][0] == (byte) 0xff) && (current[nodeIndex][1] == (byte) 0xff))  return "";
			if (ByteUtility.twoBytesToInt(current[nodeIndex])/10.0f < 0)  return "";
			
			return String.format("%.1f", ByteUtility.twoBytesToInt(current[nodeIndex])/10.0f) + "";
		}
				
		/**
		 * Returns "" when the node is absent or off. The byte is signed, so 0xff (-1), zero and
		 * every value from 0x80 up are also blanked. Otherwise it prints the byte as an int.
		 */
		public String displayCPU1Temp (byte nodeIndex)
		{
			int shift = nodeIndex;
			if ((nodeIndex > 0) && ((configID == 0x02) || (configID == 0x05) || (configID == 0x21)))
			{
				shift++;
			}
			
			int temp = 1 << shift;
			if ((present & temp) == 0)  return "";
			if ((pson & temp) == 0)     return "";
			if (cpu1Temp[nodeIndex] == (byte) 0xff)  return "";
			if (cpu1Temp[nodeIndex] <= 0)  return "";
			
			// Fahrenheit value, computed but not shown
			Math.round(cpu1Temp[nodeIndex]*1.8+32);
			return (int)cpu1Temp[nodeIndex] + "";
		}

		/**
		 * Same rules as displayCPU1Temp, applied to cpu2Temp.
		 */
		public String displayCPU2Temp (byte nodeIndex)
		{
			int shift = nodeIndex;
			if ((nodeIndex > 0) && ((configID == 0x02) || (configID == 0x05) || (configID == 0x21)))
			{
				shift++;
			}
			
			int temp = 1 << shift;
			if ((present & temp) == 0)  return "";
			if ((pson & temp) == 0)     return "";
			if (cpu2Temp[nodeIndex] == (byte) 0xff)  return "";
			if (cpu2Temp[nodeIndex] <= 0)  return "";

			// Fahrenheit value, computed but not shown
			Math.round(cpu2Temp[nodeIndex]*1.8+32);
			return (int)cpu2Temp[nodeIndex] + "";
		}

		/**
		 * Same rules as displayCPU1Temp, applied to systemTemp.
		 */
		public String displaySystemTemp (byte nodeIndex)
		{
			int shift = nodeIndex;
			if ((nodeIndex > 0) && ((configID == 0x02) || (configID == 0x05) || (configID == 0x21)))
			{
				shift++;
			}
			
			int temp = 1 << shift;
			if ((present & temp) == 0)  return "";
			if ((pson & temp) == 0)     return "";
			if (systemTemp[nodeIndex] == (byte) 0xff)  return "";
			if (systemTemp[nodeIndex] <= 0)  return "";

			// Fahrenheit value, computed but not shown
			Math.round(systemTemp[nodeIndex]*1.8+32);
			return (int)systemTemp[nodeIndex] + "";
		}
		
		/**
		 * Configs 8 and 0x0C always show the raw hex byte. Other configs show 0x10 as Left, 0x01
		 * as Right, and anything else in hex.
		 */
		public String displayBPLocation ()
		{
			if ((configID == 8)||  (configID == 0x0C))  return ByteUtility.byteToHex (bpLocation);
			
			if (bpLocation == 0x10)  return "Left";
			if (bpLocation == 0x01)  return "Right";
			return ("" + ByteUtility.byteToHex(bpLocation) + "");
		}

		/**
		 * Shows the first version byte as signed decimal and the second via byteToHex, joined by a
		 * dot. It needs mcuVersion to hold at least two bytes.
		 */
		public String displayMCUVersion ()
		{
			return "" + mcuVersion[0] + "." + ByteUtility.byteToHex(mcuVersion[1]);
		}

		/**
		 * Prints bpnID as a signed decimal, so bytes above 0x7f appear negative.
		 */
		public String displayBPNID ()
		{
			return "" + bpnID;
		}

		/**
		 * Shows the first revision byte as decimal and the second via byteToHex, joined by a dot.
		 * It needs at least two bytes.
		 */
		public String displayBPNRevision ()
		{
			return ("" + bpnRevision[0] + "." + ByteUtility.byteToHex(bpnRevision[1]));
		}

		/**
		 * Formats 16 bytes as eight colon-separated groups, each built from two byteToHex results.
		 * It is only reached for a present node on MICROCLOUD, the sole type that fills ipv6.
		 */
		public String displayIPv6IP (byte nodeIndex)
		{
			/* only available on MicroCloud. */
			if (deviceType != MICROCLOUD)
		    	return "";
			
			int shift = nodeIndex;
			if ((nodeIndex > 0) && ((configID == 0x02) || (configID == 0x05) || (configID == 0x21)))
			{
				shift++;
			}
			
			int temp = 1 << shift;
			// if no present, return ""
			if ((present & temp) == 0)  return "";
			
	        return    ByteUtility.byteToHex(ipv6[nodeIndex][0])  + ByteUtility.byteToHex(ipv6[nodeIndex][1])  + ":"
			        + ByteUtility.byteToHex(ipv6[nodeIndex][2])  + ByteUtility.byteToHex(ipv6[nodeIndex][3])  + ":"
			        + ByteUtility.byteToHex(ipv6[nodeIndex][4])  + ByteUtility.byteToHex(ipv6[nodeIndex][5])  + ":"
			        + ByteUtility.byteToHex(ipv6[nodeIndex][6])  + ByteUtility.byteToHex(ipv6[nodeIndex][7])  + ":"
			        + ByteUtility.byteToHex(ipv6[nodeIndex][8])  + ByteUtility.byteToHex(ipv6[nodeIndex][9])  + ":"
			        + ByteUtility.byteToHex(ipv6[nodeIndex][10]) + ByteUtility.byteToHex(ipv6[nodeIndex][11]) + ":"
		            + ByteUtility.byteToHex(ipv6[nodeIndex][12]) + ByteUtility.byteToHex(ipv6[nodeIndex][13]) + ":"
				    + ByteUtility.byteToHex(ipv6[nodeIndex][14]) + ByteUtility.byteToHex(ipv6[nodeIndex][15]);
		}
		
		/**
		 * For two-node configs, bit 2 of present selects TWIN_PRO_2_NODE, otherwise bit 1 selects
		 * ULTRA_TWIN_2_NODE; bit 2 wins when both are set. Any other nodeSize, or neither bit set,
		 * gives -1.
		 */
		public void checkTwoNodeType ()
		{
			if ((nodeSize == 2) && (present&0x04) > 0)
				twoNodeType = TWIN_PRO_2_NODE;
			else if ((nodeSize == 2) && (present&0x02) > 0)
				twoNodeType = ULTRA_TWIN_2_NODE;
			else
				twoNodeType = -1;
		}
		
		public int getTwoNodeType ()
		{
			return twoNodeType;
		}		
		
		/**
		 * Produces the title row and a dash row, both through formatTemplate, so the column widths
		 * match toFormatedString.
		 */
		public String toFormatedHeader ()
		{
			StringBuffer stringBuffer = new StringBuffer();
			
			stringBuffer.append(String.format(formatTemplate,                  "Node","Power","IP", "Watts",   "Current",             "CPU1",   "CPU2",                        "System" ))
				.append(String.format(formatTemplate,                     "----", "--------","--------------", "-----", "-------", "----", "----", "------"        ));
				
			return stringBuffer.toString();
		}

		/**
		 * Builds one row per array index. The label uses presentNodeID(i+1), while the data
		 * columns use index i directly.
		 */
		public String toFormatedString ()
		{
			StringBuffer stringBuffer = new StringBuffer();			
			
			for (byte i=0; i<nodeSize; i++)
			{
			  	stringBuffer.append(String.format(formatTemplate,                  presentNodeID(i+1), displayPsonString(i), displayIP(i), displayWatts(i), displayCurrent(i),  displayCPU1Temp(i) , displayCPU2Temp(i),  displaySystemTemp(i)                 ));
			}
			
			return stringBuffer.toString();
		}
		
		/**
		 * MICROCLOUD adds an IPv6 column. A deviceType outside the six constants yields an empty
		 * string.
		 */
		public String toNodeFormatedHeader ()
		{
			StringBuffer stringBuffer = new StringBuffer();

			if ((deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG) || (deviceType == GRANDTWIN))
			{
				stringBuffer.append(String.format(nodeFormatTemplate, "Node", "Node P/N", "Node S/N"))
				        .append(String.format(nodeFormatTemplate, "----", "--------", "--------"));		
			}
			else if (deviceType == MICROCLOUD)
			{				
				stringBuffer.append(String.format(nodeFormatTemplateMicroCloud, "Node", "Node P/N", "Node S/N", "IPv6"))
						.append(String.format(nodeFormatTemplateMicroCloud, "----", "--------", "--------", "----"));					
			}
				
			return stringBuffer.toString();
		}
		
		/**
		 * Rows for types other than MICROCLOUD blank P/N and S/N for absent nodes; MICROCLOUD rows
		 * print them regardless. replace0xFF zeroes 0xff bytes in the stored arrays, and trim
		 * removes the resulting NUL characters along with spaces.
		 */
		public String toNodeFormatedString ()
		{
			StringBuffer stringBuffer = new StringBuffer();
            
			for (byte i=0; i<nodeSize; i++)
			{
				if ((deviceType == TWINPRO)|| (deviceType == BIGTWIN) || (deviceType == FATTWIN)|| (deviceType == H12SSG)|| (deviceType == GRANDTWIN))
				{					
					stringBuffer.append(String.format(nodeFormatTemplate, presentNodeID(i+1), (displayIsPresent(i).contains("Present")? (new String(replace0xFF(nodePN[i])).trim()) : "") , (displayIsPresent(i).contains("Present")? (new String(replace0xFF(nodeSN[i])).trim()) : "")));
				}
				else if (deviceType == MICROCLOUD)
				{
					stringBuffer.append(String.format(nodeFormatTemplateMicroCloud, presentNodeID(i+1), new String(replace0xFF(nodePN[i])).trim(), new String(replace0xFF(nodeSN[i])).trim(), displayIPv6IP(i)));
				}					
			}
	        
			return stringBuffer.toString();
		}
		
		/**
		 * A field whose first byte is 0xff prints as "(Empty)". Otherwise its 0xff bytes are
		 * zeroed in place and the decoded text is trimmed. The version and revision lines index
		 * two bytes each, so both arrays must already be filled.
		 */
		public String toFieldString ()
		{
			StringBuffer stringBuffer = new StringBuffer();

			stringBuffer.append( "Configuration ID   : " + displayConfigID(configID)                                   + "\n" )
			            .append( "Current Node ID    : " + presentNodeID (nodeID)                                       + "\n" )
			            .append( "System Name        : " + ((stringIs0xFF(userDefineSystemName))? "(Empty)\n" : (new String (replace0xFF(userDefineSystemName))).trim() + "\n" ) )			        
			     	    .append( "System P/N         : " + ((stringIs0xFF(systemPN))? "(Empty)\n" : (new String (replace0xFF(systemPN))).trim() + "\n" ) )
			            .append( "System S/N         : " + ((stringIs0xFF(systemSN))? "(Empty)\n" : (new String (replace0xFF(systemSN))).trim() + "\n" ) )
			            .append( "Chassis P/N        : " + ((stringIs0xFF(chassisPN))? "(Empty)\n" : (new String (replace0xFF(chassisPN))).trim() + "\n" ) )
			            .append( "Chassis S/N        : " + ((stringIs0xFF(chassisSN))? "(Empty)\n" : (new String (replace0xFF(chassisSN))).trim() + "\n" ) )
			            .append( "Backplane P/N      : " + ((stringIs0xFF(backplanePN))? "(Empty)\n" : (new String (replace0xFF(backplanePN))).trim() + "\n" ) )			        
			            .append( "Backplane S/N      : " + ((stringIs0xFF(backplaneSN))? "(Empty)\n" : (new String (replace0xFF(backplaneSN))).trim() + "\n" ) )
			            .append( "Chassis Location   : " + ByteUtility.bytesToHex(chassisLocation)                             + "\n" )
			            .append( "BP Location        : " + displayBPLocation()                                           + "\n" )			            
			            .append( "MCU Version        : " + displayMCUVersion()				                            + "\n" )			            
			            .append( "BPN Revision       : " + displayBPNRevision() )			            
			            ;
			
			return stringBuffer.toString();
		}
		
    	/**
    	 * Only the first byte is checked. A field padded with 0xff after real text therefore
    	 * counts as non-empty, and an empty array throws.
    	 */
    	public boolean stringIs0xFF (byte[] array)
    	{
    		return ((int)(array[0] & 0xff))  == 0xff;
    	}
    	
    	/**
    	 * Overwrites the caller's array in place and returns that same array, so later reads of
    	 * the field see zeros where 0xff used to be.
    	 */
    	public byte[] replace0xFF (byte[] array)
    	{
    		for (int i=0; i<array.length; i++)
    			if ((int)(array[i] & 0xff)  == 0xff)
    				array[i] = 0x00;
    		
    		return array;
    	}
	}
	
	public static void main (String[] args)
	{
	}
}
