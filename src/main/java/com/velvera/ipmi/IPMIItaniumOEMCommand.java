/*
 * Sends OEM IPMI requests through the inherited ipmiInterface for CPU, I/O and power modules, for
 * miscellaneous status, and for raw I2C reads and writes. Each method ending in Command builds one
 * request on network function 0xc0, sends it and returns the raw response, which may be null. The
 * matching method without that suffix throws IPMIException on a null response and a plain
 * Exception with GlobalDefine's text on a nonzero completion code, and otherwise returns the data
 * or nothing. Get and set requests for one module share a command byte and differ only in the
 * first data byte.
 */
package com.velvera.ipmi;

/**
 Function							  NetFn  Command 
 Get CPU Module						   0x30   0x50 
 Set CPU Module Turn Off Line		  	   0x30   0x50 
 Set CPU Module Turn On Line				   0x30   0x50 
 Read CPU ROM							 0x30   0x50
 Get IO Module							 0x30   0x51
 Set IO Module Turn Off Line   			0x30   0x51
 Set IO Module Turn On Line				   0x30   0x51
 Get Power Module						 0x30   0x52
 Set Power Module Turn Off Line 			  0x30   0x52
 Set Power Module Turn On Line			   0x30   0x52
 Get MISC								 0x30   0x53 
 Read I2C								 0x30   0xF1 
 Write I2C								 0x30   0xF2 
 */
public class IPMIItaniumOEMCommand extends IPMICommand {
	
	/**
	 * Passes the interface up to IPMICommand; every send below goes through the inherited
	 * ipmiInterface.
	 */
	public IPMIItaniumOEMCommand(IPMIInterface ii) {
		super(ii);
	}
	
	/*-------------------CMDStart-----------------*/
	public IPMIMessage getCPUModuleCommand() {
		
		// Sends command 0x50 with the single data byte 0x01, the read form, and returns the
		// response as received.
		IPMIMessage requestMessage;
		IPMIMessage responseMessage;
		
		requestMessage = new IPMIMessage();

		requestMessage.setCommandAndData(NETFN_OEM, CMD_GETIOI, new byte[]{1});
		responseMessage = ipmiInterface.send(requestMessage);

		return responseMessage;
	}
	
	/**
	 * The payload is 0x10 followed by the module id, so id 3 gives {0x10, 0x03}; the id is sent
	 * without any range check.
	 */
	public IPMIMessage setCPUModuleTurnOffLineCommand(byte id) {
		
		IPMIMessage requestMessage;
		IPMIMessage responseMessage;
		
		requestMessage = new IPMIMessage();

		requestMessage.setCommandAndData(NETFN_OEM, CMD_SETIOI, new byte[]{0x10, id});
		responseMessage = ipmiInterface.send(requestMessage);

		return responseMessage;
	}
	
	public IPMIMessage setCPUModuleTurnOnLineCommand(byte id) {
		
		// Same layout as the off-line request, but with 0x11 as the first byte.
		IPMIMessage requestMessage;
		IPMIMessage responseMessage;
		
		requestMessage = new IPMIMessage();

		requestMessage.setCommandAndData(NETFN_OEM, CMD_SETIOI, new byte[]{0x11, id});
		responseMessage = ipmiInterface.send(requestMessage);

		return responseMessage;
	}
	
	public IPMIMessage readCPUROMCommand() {
		
		// Uses CMD_SETIOI, which holds the same 0x50 as CMD_GETIOI, so only the 0x20 data byte
		// marks this as a ROM read.
		IPMIMessage requestMessage;
		IPMIMessage responseMessage;
		
		requestMessage = new IPMIMessage();

		requestMessage.setCommandAndData(NETFN_OEM, CMD_SETIOI, new byte[]{0x20});
		responseMessage = ipmiInterface.send(requestMessage);

		return responseMessage;
	}
	
	public IPMIMessage getIOModuleCommand() {
		
		// The read form of command 0x51, built like the CPU module read.
		IPMIMessage requestMessage;
		IPMIMessage responseMessage;
		
		requestMessage = new IPMIMessage();

		requestMessage.setCommandAndData(NETFN_OEM, CMD_GETIO, new byte[]{1});
		responseMessage = ipmiInterface.send(requestMessage);

		return responseMessage;
	}
	
	public IPMIMessage setIOModuleTurnOffLineCommand(byte id) {
		
		// Payload {0x10, id} under command 0x51.
		IPMIMessage requestMessage;
		IPMIMessage responseMessage;
		
		requestMessage = new IPMIMessage();

		requestMessage.setCommandAndData(NETFN_OEM, CMD_SETIO, new byte[]{0x10, id});
		responseMessage = ipmiInterface.send(requestMessage);

		return responseMessage;
	}
	
	public IPMIMessage setIOModuleTurnOnLineCommand(byte id) {
		
		// Payload {0x11, id} under command 0x51.
		IPMIMessage requestMessage;
		IPMIMessage responseMessage;
		
		requestMessage = new IPMIMessage();

		requestMessage.setCommandAndData(NETFN_OEM, CMD_SETIO, new byte[]{0x11, id});
		responseMessage = ipmiInterface.send(requestMessage);

		return responseMessage;
	}
	
	public IPMIMessage getPowerModuleCommand() {
		
		// The read form of command 0x52, with data byte 0x01.
		IPMIMessage requestMessage;
		IPMIMessage responseMessage;
		
		requestMessage = new IPMIMessage();

		requestMessage.setCommandAndData(NETFN_OEM, CMD_GETPOW, new byte[]{1});
		responseMessage = ipmiInterface.send(requestMessage);

		return responseMessage;
	}
	
	public IPMIMessage setPowerModuleTurnOffLineCommand(byte id) {
		
		// Payload {0x10, id} under command 0x52.
		IPMIMessage requestMessage;
		IPMIMessage responseMessage;
		
		requestMessage = new IPMIMessage();

		requestMessage.setCommandAndData(NETFN_OEM, CMD_SETPOW, new byte[]{0x10, id});
		responseMessage = ipmiInterface.send(requestMessage);

		return responseMessage;
	}
	
	public IPMIMessage setPowerModuleTurnOnLineCommand(byte id) {
		
		// Payload {0x11, id} under command 0x52.
		IPMIMessage requestMessage;
		IPMIMessage responseMessage;
		
		requestMessage = new IPMIMessage();

		requestMessage.setCommandAndData(NETFN_OEM, CMD_SETPOW, new byte[]{0x11, id});
		responseMessage = ipmiInterface.send(requestMessage);

		return responseMessage;
	}
	
	public IPMIMessage getMISCCommand() {
		
		// Command 0x53 has only this read form, with data byte 0x01.
		IPMIMessage requestMessage;
		IPMIMessage responseMessage;
		
		requestMessage = new IPMIMessage();

		requestMessage.setCommandAndData(NETFN_OEM, CMD_GETM, new byte[]{1});
		responseMessage = ipmiInterface.send(requestMessage);
		return responseMessage;
	}
	
	public IPMIMessage readI2CCommand(byte bus, byte dev, byte offset, byte[] data) {
		
		IPMIMessage requestMessage;
		IPMIMessage responseMessage;
		
		requestMessage = new IPMIMessage();
		
		// The payload is bus, device and offset, then every byte of data, so two data bytes give a
		// five-byte request. data must not be null because its length is read, and an empty array
		// sends only the three addressing bytes.
		byte[] newData = new byte[3+data.length];
		byte[] idArray = data;
		
		newData[0] = bus;
		newData[1] = dev;
		newData[2] = offset;
		System.arraycopy(idArray, 0, newData, 0+3, idArray.length);

		requestMessage.setCommandAndData(NETFN_OEM, CMD_RI2C, newData);
		responseMessage = ipmiInterface.send(requestMessage);
		return responseMessage;
	}
	
	public IPMIMessage writeI2CCommand(byte bus, byte dev, byte offset, byte[] data) {
		
		IPMIMessage requestMessage;
		IPMIMessage responseMessage;
		
		requestMessage = new IPMIMessage();
		
		// Same layout as readI2CCommand but under command 0xf2, with data holding the bytes to
		// write.
		byte[] newData = new byte[3+data.length];
		byte[] idArray = data;
		
		newData[0] = bus;
		newData[1] = dev;
		newData[2] = offset;
		System.arraycopy(idArray, 0, newData, 0+3, idArray.length);

		requestMessage.setCommandAndData(NETFN_OEM, CMD_WI2C, newData);
		responseMessage = ipmiInterface.send(requestMessage);
		return responseMessage;
	}


	/* API for user */

	/*-------------------API 0x50-----------------*/
	public byte[] getCPUModule() throws Exception{
		// A null response becomes IPMIException, but a nonzero completion code becomes a plain
		// Exception, so catching only IPMIException misses errors reported by the BMC.
		IPMIMessage retMsg = getCPUModuleCommand();
		if (retMsg == null ) {
			throw new IPMIException("Call getCPUModuleCommand failed");
		}
		if (retMsg.completionCode != 0) {
			throw new Exception(GlobalDefine.getCompletionCodeString(retMsg.completionCode));
		}
		return retMsg.data;
	}
	
	public void setCPUModuleTurnOffLine(byte id) throws Exception{
		// Returns normally only when the BMC answers with completion code 0.
		IPMIMessage retMsg = setCPUModuleTurnOffLineCommand(id);
		if (retMsg == null ) {
			throw new IPMIException("Call setCPUModuleTurnOffLine failed");
		}
		if (retMsg.completionCode != 0) {
			throw new Exception(GlobalDefine.getCompletionCodeString(retMsg.completionCode));
		}
		return;
	}
	
	public void setCPUModuleTurnOnLine(byte id) throws Exception{
		IPMIMessage retMsg = setCPUModuleTurnOnLineCommand(id);
		if (retMsg == null ) {
			throw new IPMIException("Call setCPUModuleTurnOnLine failed");
		}
		if (retMsg.completionCode != 0) {
			throw new Exception(GlobalDefine.getCompletionCodeString(retMsg.completionCode));
		}
		return;
	}
	
	public byte[] readCPUROM() throws Exception{
		// On success, returns the data bytes of the ROM-read response.
		IPMIMessage retMsg = readCPUROMCommand();
		if (retMsg == null ) {
			throw new IPMIException("Call readCPUROMCommand failed");
		}
		if (retMsg.completionCode != 0) {
			throw new Exception(GlobalDefine.getCompletionCodeString(retMsg.completionCode));
		}
		return retMsg.data;
	}
	
	public byte[] getIOModule() throws Exception{
		// Same checks as getCPUModule, applied to the 0x51 read.
		IPMIMessage retMsg = getIOModuleCommand();
		if (retMsg == null ) {
			throw new IPMIException("Call getIOModuleCommand failed");
		}
		if (retMsg.completionCode != 0) {
			throw new Exception(GlobalDefine.getCompletionCodeString(retMsg.completionCode));
		}
		return retMsg.data;
	}
	
	public void setIOModuleTurnOffLine(byte id) throws Exception{
		// Same checks as the CPU off-line call, applied to command 0x51.
		IPMIMessage retMsg = setIOModuleTurnOffLineCommand(id);
		if (retMsg == null ) {
			throw new IPMIException("Call setIOModuleTurnOffLine failed");
		}
		if (retMsg.completionCode != 0) {
			throw new Exception(GlobalDefine.getCompletionCodeString(retMsg.completionCode));
		}
		return;
	}
	
	public void setIOModuleTurnOnLine(byte id) throws Exception{
		IPMIMessage retMsg = setIOModuleTurnOnLineCommand(id);
		if (retMsg == null ) {
			throw new IPMIException("Call setIOModuleTurnOnLine failed");
		}
		if (retMsg.completionCode != 0) {
			throw new Exception(GlobalDefine.getCompletionCodeString(retMsg.completionCode));
		}
		return;
	}
	
	public byte[] getPowerModule() throws Exception{
		// Same checks as getCPUModule, applied to the 0x52 read.
		IPMIMessage retMsg = getPowerModuleCommand();
		if (retMsg == null ) {
			throw new IPMIException("Call getPowerModuleCommand failed");
		}
		if (retMsg.completionCode != 0) {
			throw new Exception(GlobalDefine.getCompletionCodeString(retMsg.completionCode));
		}
		return retMsg.data;
	}
	
	public void setPowerModuleTurnOffLine(byte id) throws Exception{
		IPMIMessage retMsg = setPowerModuleTurnOffLineCommand(id);
		if (retMsg == null ) {
			throw new IPMIException("Call setPowerModuleTurnOffLine failed");
		}
		if (retMsg.completionCode != 0) {
			throw new Exception(GlobalDefine.getCompletionCodeString(retMsg.completionCode));
		}
		return;
	}
	
	public void setPowerModuleTurnOnLine(byte id) throws Exception{
		IPMIMessage retMsg = setPowerModuleTurnOnLineCommand(id);
		if (retMsg == null ) {
			throw new IPMIException("Call setPowerModuleTurnOnLine failed");
		}
		if (retMsg.completionCode != 0) {
			throw new Exception(GlobalDefine.getCompletionCodeString(retMsg.completionCode));
		}
		return;
	}
	
	public byte[] getMISC() throws Exception{
		// Same checks as getCPUModule, applied to the 0x53 read.
		IPMIMessage retMsg = getMISCCommand();
		if (retMsg == null ) {
			throw new IPMIException("Call getMISCCommand failed");
		}
		if (retMsg.completionCode != 0) {
			throw new Exception(GlobalDefine.getCompletionCodeString(retMsg.completionCode));
		}
		return retMsg.data;
	}
	/*-------------------API End-----------------*/


	/*-------------------Function-----------------*/
	private void API____________() {

	}
	private void MAIN____________() {

	}
	private void OEM_CMD____________() {

	}
	/*-------------------OEM_CMD_CODE-----------------*/
	private static final byte NETFN_OEM				= (byte) 0xc0; // Oem 0x30
	/*
	F1 Read I2C
	F2 Write I2C
	*/
	private static final byte CMD_GETIOI			= (byte) 0x50;
	/**
	 * Each module's get and set constants hold the same byte, and the first data byte of the
	 * request picks the operation.
	 */
	private static final byte CMD_SETIOI			= (byte) 0x50;
	private static final byte CMD_RI2C				= (byte) 0xf1;
	private static final byte CMD_WI2C				= (byte) 0xf2;

	private static final byte CMD_GETIO			= (byte) 0x51;
	private static final byte CMD_SETIO			= (byte) 0x51;
	
	private static final byte CMD_GETPOW		= (byte) 0x52;
	private static final byte CMD_SETPOW		= (byte) 0x52;
	
	private static final byte CMD_GETM			= (byte) 0x53;

	/*-------------------OEM_CMD_CODE-----------------*/
}
