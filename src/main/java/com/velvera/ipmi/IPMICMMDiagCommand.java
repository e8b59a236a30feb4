/*
 * Builds CMM diagnostic requests and turns their replies into values. Each ...Command method
 * creates an IPMIMessage whose first argument is 0xC0, adds a command byte and a payload, and
 * passes it to the inherited ipmiInterface, returning the raw reply or null. Most getters call the
 * matching command method and throw IPMIException when the reply is null or its completion code is
 * non-zero. They then return the data array, its first byte, or an object parsed from it.
 * generateTroubleShooting differs: it returns the completion code instead of checking it. Getters
 * index data directly, so they expect the reply to carry at least the bytes they read.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.microblade.cmmdiag.CMMDiagCpuTemp;
import com.velvera.ipmi.microblade.cmmdiag.NodeStatus;

import java.util.Arrays;

public class IPMICMMDiagCommand  extends IPMICommand{

	public IPMICMMDiagCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}
	
	/**
	 * Empty payload; getBBPFW returns the reply data unparsed.
	 */
	public  IPMIMessage getBBPFWCommand() {
		
		IPMIMessage message = new IPMIMessage();
		
		// get BBP FW 
		message.setCommandAndData((byte)0xC0, (byte)0x34, new byte[]{});		
		
		return ipmiInterface.send(message);
	}
	
	/**
	 * Same command byte and empty payload as compareCPUTemperatureWithTJMaxCommand and
	 * getGeneratingStatusCommand; their callers differ only in how they read the reply.
	 */
	public  IPMIMessage getBBPThrottleCommand() {
		
		IPMIMessage message = new IPMIMessage();
		
		// check BBP Throttle  
		message.setCommandAndData((byte)0xC0, (byte)0x70, new byte[]{});		
		
		return ipmiInterface.send(message);
	}	

	/**
	 * Single payload byte 0x06; isCMMRemainPower reads the first two reply bytes.
	 */
	public  IPMIMessage checkCMMRemainPowerCommand() {
		
		IPMIMessage message = new IPMIMessage();	
		// power supply
		message.setCommandAndData((byte)0xC0, (byte)0x31, new byte[]{0x06});		
		
		return ipmiInterface.send(message);
	}
	
	public  IPMIMessage compareCPUTemperatureWithTJMaxCommand() {
		
		IPMIMessage message = new IPMIMessage();
		// check TJMax		
		message.setCommandAndData((byte)0xC0, (byte)0x70, new byte[]{});
			
		return ipmiInterface.send(message);
	}
	
	/**
	 * Payload is a fixed 0x21 followed by the two arguments in order; getPowerCapping passes its
	 * byte_id and spare into the dimm and Channel slots.
	 */
	public IPMIMessage powerCappingDiagnosingCommand( byte dimm, byte Channel) {
		
		IPMIMessage message = new IPMIMessage();
		
			
		// power consumption capping		
		message.setCommandAndData((byte)0xC0, (byte)0x30,
			new byte[]{0x21,
				dimm,
				Channel});
		
		return ipmiInterface.send(message);
	}
	
	/**
	 * Six-byte payload: a fixed 0xf1, bladeNumber, select, a zero, spare and a trailing zero. The
	 * blade getters below pass a sub-command value as bladeNumber (0x26, 0x27, 0x29, 0x2A, 0x2D)
	 * and their own arguments as select and spare.
	 */
	public IPMIMessage getMicroBladeCommand( byte bladeNumber, byte select, byte spare) {
		
		IPMIMessage message = new IPMIMessage();
		
		message.setCommandAndData((byte)0xC0, (byte)0x36,
				new byte[] { (byte) 0xf1, bladeNumber, select, 0x00, spare, 0x00 });
		
		return ipmiInterface.send(message);
	}
	
	public IPMIMessage powerReadingCommand() {
		
		IPMIMessage message = new IPMIMessage();
		
			
		// power reading		
		message.setCommandAndData((byte)0xC0, (byte)0x71,
			new byte[]{});
		
		return ipmiInterface.send(message);
	}	
	
	/**
	 * bladeId is the last of three payload bytes, after 0x3E and 0x00.
	 */
	public IPMIMessage generateTroubleShootingCommand(byte bladeId) {
		
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte)0xC0, (byte)0x70, 	//generate trouble shooting file
			new byte[]{0x3E, 0x00, bladeId});		
		
		return ipmiInterface.send(message);
	}
	
	public IPMIMessage getGeneratingStatusCommand() {
		
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte)0xC0, (byte)0x70, 	// get generating status
			new byte[]{});
		
		return ipmiInterface.send(message);
	}
	
	/**
	 * byte_id and spare follow a leading 0xF7, then three fixed bytes end the payload.
	 */
	public IPMIMessage getPowerCappingValueCommand(byte byte_id, byte spare){
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte)0xC0, (byte)0x70, 	// get power capping value
			new byte[]{(byte)0xF7, byte_id,(byte)spare,
				(byte)0x30, (byte)0x71, (byte)0x0c});
		
		return ipmiInterface.send(message);
	}
	
	/**
	 * Same 0xF7, byte_id, spare prefix as the power-capping value request, but followed by six
	 * fixed bytes.
	 */
	public IPMIMessage getBMCRegIDCommand(byte byte_id, byte spare){
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte)0xC0, (byte)0x70, 	// get BMC register ID
			new byte[]{(byte)0xF7, byte_id,(byte)spare, 0x06, 0x52, 0x03, 0x70, 0x01, 0x04});
		
		return ipmiInterface.send(message);
	}
	
	/**
	 * GPIO_data is appended as the last payload byte, after the 0xF7 prefix and three fixed bytes.
	 */
	public IPMIMessage getGPIOStateCommand(byte byte_id, byte spare, byte GPIO_data){
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte)0xC0, (byte)0x70, 	// get GPIO state
			new byte[]{(byte)0xF7, byte_id,(byte)spare, 0x30, 0x70, (byte)0xc3, GPIO_data});
		
		return ipmiInterface.send(message);
	}
	
	/**
	 * Same layout as getBMCRegIDCommand except that the caller's GPIO_data replaces the final
	 * fixed byte.
	 */
	public IPMIMessage getGPLDGPOCommand(byte byte_id, byte spare, byte GPIO_data){
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte)0xC0, (byte)0x70, 	// get CPLD GPO
			new byte[]{(byte)0xF7, byte_id,(byte)spare, 0x06, 0x52, 0x03, 0x70, 0x01, GPIO_data});
		
		return ipmiInterface.send(message);
	}
	
	/**
	 * Uses a leading 0xEF instead of 0xF7, followed by byte_id, spare and two fixed bytes.
	 */
	public IPMIMessage getPSUStatusCommand(byte byte_id, byte spare){
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte)0xC0, (byte)0x70, 	// get PSU status
			new byte[]{(byte)0xEF, byte_id,(byte)spare, 0x1, 0x0C});
		
		return ipmiInterface.send(message);
	}
	
	/**
	 * Both failure cases throw the same fixed message; on success the whole data array is returned
	 * as received.
	 */
	public byte[] getBBPFW() throws IPMIException {

		IPMIMessage message = getBBPFWCommand();
		
		if (message == null) {
			throw new IPMIException("Can't execute get bbp firmware command");
		}
		
		if (message.completionCode != 0) {
			throw new IPMIException("Can't execute get bbp firmware command");
		}
		
		return message.data;
	}
	
	public boolean isBBPThrottle() throws IPMIException {
		
		IPMIMessage message = getBBPThrottleCommand();
		
		if (message == null) {
			throw new IPMIException("Can't execute get bbp throttle command");
		}
		
		if (message.completionCode != 0) {
			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));
		}
		
		// True only when data[0] is 0x55 or 0xaa and data[1] is 0x55; for example, {0xaa, 0x55}
		// gives true and {0x55, 0x00} gives false.
		if ((message.data[0] == (byte)0x55 || message.data[0] == (byte)0xaa) 
				&& message.data[1] == (byte)0x55) 
			return true;
		else
			return false;	
	}
	
	
	/**
	 * Checks whether the CMM reports remaining power.
	 * @return true if either of the first two data bytes is non-zero
	 * @throws IPMIException
	 */
	public boolean isCMMRemainPower() throws IPMIException {
		
		IPMIMessage message = checkCMMRemainPowerCommand();
		
		if (message == null) {
			throw new IPMIException("Can't execute is CMM remain power command");
		}

		if (message.completionCode != 0) {

			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));

		}

		// Needs at least two data bytes; for example, {0x00, 0x01} gives true and {0x00, 0x00}
		// gives false.
		if (message.data[0] != 0 || message.data[1] != 0)
			return true;
		else
			return false;
	}
	
	public byte getPowerCapping(byte byte_id, byte spare) throws IPMIException {
		
		IPMIMessage message = powerCappingDiagnosingCommand(byte_id, spare);
		
		if (message == null) {
			throw new IPMIException("Can't execute get power capping command");
		}

		if (message.completionCode != 0) {

			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));

		}
		
		// Only the first reply byte is returned; any further bytes are dropped.
		return message.data[0];
	}
	
	public NodeStatus checkBladeInitial(byte byte_id, byte spare) throws IPMIException {
		
		IPMIMessage message;
		message = getMicroBladeCommand((byte) 0x29, byte_id, spare);
		
		if (message == null) {
			throw new IPMIException("Can't execute check blade initial command");
		}

		if (message.completionCode != 0) {

			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));

		}
		
		NodeStatus nd = new NodeStatus();
		// The whole data array goes to NodeStatus.fromRaw, so its parsing rules decide the result.
		nd.fromRaw(message.data);
		
		return nd;
	}
	
	public byte[] checkNodesPresent(byte byte_id, byte spare) throws IPMIException {
		
		IPMIMessage message = getMicroBladeCommand((byte) 0x26, byte_id, spare);
		
		if (message == null)
			throw new IPMIException("Can't execute nodes present command");

		if (message.completionCode != 0) {

			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));

		}
		
		// The reply data is returned unparsed.
		return message.data;
	}
	
	public byte[] getSpecialCaseOfNodeIP(byte byte_id, byte spare) throws IPMIException {
		
		IPMIMessage message = getMicroBladeCommand((byte) 0x27, byte_id, spare);
		
		if (message == null) {
			throw new IPMIException("Can't execute check blade initial command");
		}

		if (message.completionCode != 0) {

			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));

		}
		
		return message.data;
	}
	
	public byte getBladeThrottle(byte byte_id, byte spare) throws IPMIException {
		
		IPMIMessage message = getMicroBladeCommand((byte) 0x2A, byte_id, spare);
		
		if (message == null) {
			throw new IPMIException("Cannot Get Blade Throttle");
		}

		if (message.completionCode != 0) {

			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));
		}
		
		return message.data[0];
	}
	
	/**
	 * nodeNumber fills the select slot and byte_id the spare slot, where the other blade getters
	 * pass byte_id and spare.
	 */
	public byte[] getBladeCPLDVersion(byte nodeNumber, byte byte_id) throws IPMIException {
		
		IPMIMessage message = getMicroBladeCommand((byte) 0x2D, nodeNumber, byte_id);
		if (message == null) {
			throw new IPMIException("Cannot Get Blade Throttle");
		}

		if (message.completionCode != 0) {

			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));

		}
		
		return message.data;
	}
	
	public byte[] getPowerCappingValue(byte byte_id, byte spare) throws IPMIException {
		
		IPMIMessage message = getPowerCappingValueCommand(byte_id, spare);
		if (message == null) {
			throw new IPMIException("Cannot Get Blade Throttle");
		}

		if (message.completionCode != 0) {

			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));

		}
		return message.data;
	}
	
	public byte getBMCRegID(byte byte_id, byte spare) throws IPMIException {
		
		IPMIMessage message = getBMCRegIDCommand(byte_id, spare);
		if (message == null) {
			throw new IPMIException("Cannot Get Blade Throttle");
		}

		if (message.completionCode != 0) {
			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));
		}
		// Only the first byte of the register reply is returned.
		return message.data[0];
	}
	
	public byte getGPIOState(byte byte_id, byte spare, byte GPIO_data) throws IPMIException {
		
		IPMIMessage message = getGPIOStateCommand(byte_id, spare, GPIO_data);
		if (message == null) {
			throw new IPMIException("Cannot Get GPIOA3 State");
		}

		if (message.completionCode != 0) {
			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));
		}
		return message.data[0];
	}
	
	public byte getCPLDGPO(byte byte_id, byte spare, byte GPIO_data) throws IPMIException {
		
		IPMIMessage message = getGPLDGPOCommand(byte_id, spare, GPIO_data);
		if (message == null) {
			throw new IPMIException("");
		}

		if (message.completionCode != 0) {
			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));
		}
		return message.data[0];
	}
	
	public byte getPSUStatus(byte byte_id, byte spare) throws IPMIException {
		
		IPMIMessage message = getPSUStatusCommand(byte_id, spare);
		if (message == null)
			throw new IPMIException("Cannot Get PSU status");

		if (message.completionCode != 0) {
			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));
		}
		return message.data[0];
	}

	
	/**
	 * Returns only the first byte of the reading, so the value is limited to one signed byte.
	 */
	public byte getPowerReading() throws IPMIException {
		
		IPMIMessage message = powerReadingCommand();
		
		if (message == null) {
			throw new IPMIException("Can't get power reading command");
		}

		if (message.completionCode != 0) {

			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));

		}
		
		return message.data[0];
	}
	
	public CMMDiagCpuTemp[] isCPUsHighCT() throws IPMIException{
		
		IPMIMessage message = compareCPUTemperatureWithTJMaxCommand();
		// One entry per CPU slot; a slot whose data byte is 0xff gets a flag of false and a
		// temperature of -1.
		CMMDiagCpuTemp[] cpuTemp = new CMMDiagCpuTemp[4];
		
		if (message == null) {
			throw new IPMIException("Can't execute is CPUs High CT command");
		}

		if (message.completionCode != 0) {

			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));

		}

		for(int i = 0;i<4;i++){
			if (message.data[i] != (byte)0xff) {
				// Parsing the byte's hex text in base 16 gives its unsigned value, so 0x5A becomes
				// 90 rather than a signed byte.
				int CPUTemp = Integer.parseInt(ByteUtility.byteToHex(message.data[i]),16);
				int length;
				// The TJMax block is found from the end of the data. The last partial 16-byte row,
				// or a full row when the length is a multiple of 16, is dropped along with one
				// more 16-byte row, and the final 16 bytes of what remains are read. For example,
				// with 70 bytes, mod is 6, data keeps 70 − 22 = 48 bytes, TJMax is bytes 32..47,
				// and CPU i reads byte 41 + i.
				int mod = message.data.length % 16;
		        if (mod == 0)
		            length = 16;
		        else
		            length = mod;
		        byte[] data = Arrays.copyOfRange(message.data, 0, message.data.length - (length + 16));
		        
				byte[] TJMax = Arrays.copyOfRange(data, data.length - 16, data.length);
				int TJMaxTemp = Integer.parseInt(ByteUtility.byteToHex(TJMax[9+i]),16);
				
				// A CPU is flagged when its temperature is at least TJMax + 2; with TJMax 95,
				// readings of 97 and above are flagged.
				boolean P1ROI =  CPUTemp >= (TJMaxTemp + 2);
				cpuTemp[i] = new CMMDiagCpuTemp(P1ROI,CPUTemp);
			}
			else{
				cpuTemp[i] = new CMMDiagCpuTemp(false,-1);
			}
			
		}
		
		return cpuTemp;
	}
	
	/*
	 * 
	 * returns the completion code of the command
	 * 	
	 */
	public byte generateTroubleShooting(byte bladeId) throws IPMIException {

		IPMIMessage message = generateTroubleShootingCommand(bladeId);
		
		if (message == null) {
			throw new IPMIException("Cannot Generate trouble shooting");
		}
		
		// There is no completion-code check here, so a non-zero code reaches the caller as the
		// return value; only a null reply throws.
		return message.completionCode;
	}
	
	/*
	 * 
	 * returns the first data byte of the generating status
	 * 	
	 */
	public byte getDownloadStatus() throws IPMIException {
		
		IPMIMessage message;
		
		// The status request carries no payload, so no blade id is sent with it.
		message = getGeneratingStatusCommand();
		
		if (message == null) {
			throw new IPMIException("Cannot Get Generating Status");
		}

		if (message.completionCode != 0) {

			throw new IPMIException(message,GlobalDefine.getCompletionCodeString(message.completionCode));

		}
		
		// Only the first status byte is returned.
		return message.data[0];
	}

	
}
