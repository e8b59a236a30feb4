package com.velvera.ipmi;

/**
 * Class to support File Dump command.
 *  
 */
public class BladeFileDumpCommand extends IPMICommand {
	
	
	/**
	 * Constructor.
	 *
	 * @param ipmii IPMI Interface.
	 */
	public BladeFileDumpCommand(IPMIInterface ipmii)
	{
		// Stores the interface that every send in this class goes through.
		super(ipmii);
	}

	
	/**
	 * Send a file dump command. 
	 *
	 * @param oemSub the oem sub
	 * @return the iPMI message
	 */
	// CLASS: FILE DUMP COMMANDS
	// --------------------------------------------------------
	public IPMIMessage fileDumpCommand(byte oemSub)
	{
		IPMIMessage x = new IPMIMessage();
		// Every overload sends the same two header bytes and starts the data with 0x2E. The
		// sub-command in oemSub always comes second.
		x.setCommandAndData((byte)0xC0, (byte)0xAE, new byte[] {0x2E, oemSub});
		// The reply is returned as is; the callers below treat a null reply as a failed call.
		return ipmiInterface.send(x);
	}
	
	/**
	 * Send a file dump command.
	 *
	 * @param oemSub the oem sub
	 * @param param1 param1
	 * @return the iPMI message
	 */
	public IPMIMessage fileDumpCommand(byte oemSub, byte param1)
	{
		// Data is [0x2E, oemSub, param1], always three bytes.
		IPMIMessage x = new IPMIMessage();
		x.setCommandAndData((byte)0xC0, (byte)0xAE, new byte[] {0x2E, oemSub, param1});
		return ipmiInterface.send(x);
	}
	
	/**
	 * Send a file dump command.
	 *
	 * @param oemSub the oem sub
	 * @param moreData the more data
	 * @return the iPMI message
	 */
	public IPMIMessage fileDumpCommand(byte oemSub, byte[] moreData)
	{
		IPMIMessage x = new IPMIMessage();
		// Two bytes are reserved for the fixed prefix, so an 8-byte moreData gives 10 bytes. An
		// empty array sends only [0x2E, oemSub]; a null array throws NullPointerException.
		byte[] newData = new byte[moreData.length + 2];
		newData[0] = 0x2E;
		newData[1] = oemSub;
		System.arraycopy(moreData, 0, newData, 2, moreData.length);
		x.setCommandAndData((byte) 0xC0, (byte)0xAE, newData);
		return ipmiInterface.send(x);
	}
	
	/**
	 * Send a file dump command.
	 *
	 * @param oemSub the oem sub
	 * @param param1 param1
	 * @param moreData the more data
	 * @return the iPMI message
	 */
	public IPMIMessage fileDumpCommand(byte oemSub, byte param1, byte[] moreData)
	{
		IPMIMessage x = new IPMIMessage();
		// Three bytes are reserved for the prefix and param1. A 5-byte name gives 8 data bytes.
		byte[] newData = new byte[moreData.length + 3];
		newData[0] = 0x2E;
		newData[1] = oemSub;
		newData[2] = param1;
		System.arraycopy(moreData, 0, newData, 3, moreData.length);
		x.setCommandAndData((byte) 0xC0, (byte)0xAE, newData);
		return ipmiInterface.send(x);
	}
		
	/** 
	 * Open a text file.
	 *
	 * @param name name
	 * @throws IPMIException 
	 */
	public void openTextFile(byte[] name) throws IPMIException 
	{
		// Sends [0x2E, 0x00, 0x01, name...]. The name bytes go out unchanged, with no terminator
		// or length added.
		IPMIMessage f = fileDumpCommand((byte)0x00, (byte)1, name);
		if (f == null) throw new IPMIException("Call open file failed");
		// A nonzero completion code becomes an exception, so normal return means the open was
		// accepted.
		if (f.completionCode != 0) throw ccode2Exception(f);
	}
	
	/**
	 * Close the file.
	 *
	 * @throws IPMIException 
	 */
	public void closeFile() throws IPMIException
	{
		// Close takes no parameters, so only [0x2E, 0x01] is sent.
		IPMIMessage f = fileDumpCommand((byte)0x01);
		if (f == null) throw new IPMIException("Call close file failed");
		if (f.completionCode != 0) throw ccode2Exception(f);
	}
	
	/**
	 * Get file length.
	 *
	 * @return the file length
	 * @throws IPMIException 
	 */
	public long getFileLength() throws IPMIException
	{
		// Sends [0x2E, 0x02, 0x01]; the reply carries the length.
		IPMIMessage f = fileDumpCommand((byte)0x02, (byte)1);
		if (f == null) throw new IPMIException("Call get file status failed");
		if (f.completionCode != 0) throw ccode2Exception(f);
		// A one-byte reply is treated as length 0. Any other reply must hold at least four bytes:
		// two or three bytes (or an empty array) make the copy below throw
		// ArrayIndexOutOfBoundsException.
		if (f.data.length == 1) return 0;
		byte[] lengthOfFile = new byte[4];
		// Only the first four reply bytes are used; anything after them is ignored.
		System.arraycopy(f.data, 0, lengthOfFile, 0, 4);		
		return ByteUtility.fourBytesToLongByLSBFirst(lengthOfFile);
	}
		
	/**
	 * Read a file.
	 *
	 * @param offset offset
	 * @param length length
	 * @return the byte[]
	 * @throws IPMIException 
	 */
	public byte[] readFile(int offset, int length) throws IPMIException
	{
		// Eight bytes: offset in positions 0..3, length in 4..7. With the prefix the request
		// becomes [0x2E, 0x03, offset x4, length x4], ten bytes in all.
		byte[] b = new byte[8];
		ByteUtility.intTo4Bytes(b, 0, offset);
		ByteUtility.intTo4Bytes(b, 4, length);
		IPMIMessage f = fileDumpCommand((byte)0x03, b);
		if (f == null) throw new IPMIException("Call read file failed");
		if (f.completionCode != 0) throw ccode2Exception(f);
		// The reply data is returned unchanged. Its size is not checked against the requested
		// length, so callers must use the returned array's length.
		return f.data;
		
	}
	
	// PLACEHOLDER ROUTINES
	private void OEM_FILE_DUMP_API_________() {}
	private void OEM_FILE_DUMP_CMD_________() {}
	// END --------------------------------------------------------------------
}
