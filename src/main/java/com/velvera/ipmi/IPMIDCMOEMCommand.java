/*
 * Builds and sends firmware-update and power-manager requests over a shared IPMIInterface, and
 * drives a complete image flash. Low-level methods pack a byte payload, call send and return the
 * raw response. API methods wrap them, turning a null response or a nonzero completion code into
 * an exception and decoding reply bytes into inner holder classes. FirmwareFile parses and checks
 * the image's manifest, module header and module entries. flashFlow then streams the file in
 * 16-byte writes between a prepare/open sequence and a close/register sequence, and finishes with
 * a cold reset. An optional Progress listener receives messages, percentages and time estimates
 * along the way.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;

/**
 * All requests go through the inherited ipmiInterface, and the API methods treat a null reply from
 * its send as a failed call.
 */
public class IPMIDCMOEMCommand extends IPMICommand {
	public static final byte SMCIPMITOOL_POLICY_ID = 32;
	public static final int SMCIPMITOOL_CORRECTION_TIME = 60 * 1000;
	/**
	 * Three-byte prefix copied to the start of every power-manager request payload. The fromRaw
	 * decoders copy the same three leading reply bytes back out into manufacturersID without
	 * comparing them to this value.
	 */
	public static final byte INTEL_MANUFACTURERS_ID[] = {
		0x57, 0x01, 0x00
	};
	/**
	 * Optional listener that flashFlow reports to through the private setValue, message and left
	 * helpers. A null value means those reports are dropped. It is set through setProgress.
	 */
	Progress progress;
	/**
	 * The interface may be null here and replaced later with setIPMIInterface, as the main methods
	 * do once a session exists.
	 */
	public IPMIDCMOEMCommand(IPMIInterface ipmiInterface)
	{
		super(ipmiInterface);
	}
	/**
	 * Callbacks from flashFlow: message gets stage text, setValue a whole percentage of bytes
	 * sent, and left an estimate of the remaining time in milliseconds.
	 */
	public interface Progress
	{
		public void message(String message);
		public void setValue(int value);
		public void left(long milliSeconds);
	}
	
private void FLASH_CMD____________ (){}
	/**
	 * Completion codes are compared as signed bytes. Values of 0x80 and above therefore need the
	 * byte cast to equal the byte completionCode of a response.
	 */
	public final static byte CCODE_SUCCESS = 0x00;
	public final static byte CCODE_INVALID_FIELD = (byte) 0xcd;
	public final static byte CCODE_OPERATION_REFUSED = (byte) 0x80;
	public final static byte CCODE_FLASH_ERROR = (byte) 0x81;
	public final static byte CCODE_OPERATION_IN_PROGRESS = (byte) 0x82;
	/*-------------------------------------------------
	 * // no args, no ret
	 * Command: PrepareForUpdate = 0xA0 
	-------------------------------------------------*/
	public IPMIMessage ouPrepareForUpdateCommand(){
		IPMIMessage message = new IPMIMessage();
		// Sends an empty payload. The raw reply, or null, goes back to ouPrepareForUpdate, which
		// does the checking.
		message.setCommandAndData((byte)0xc0, (byte)0xa0, new byte[0]);
		return this.ipmiInterface.send(message);
	}
	/*-------------------------------------------------
	Command: OpenArea = 0xA1
		Request  :		// 2 bytes
			Area Id.
			Area Data  = "00"
		Response :		no
	-------------------------------------------------*/
	public IPMIMessage ouOpenAreaCommand(byte areaId){
		IPMIMessage message = new IPMIMessage();
		byte [] data = new byte[2];
		// The payload is the area ID followed by a zero byte; for example, area 0x01 gives {0x01,
		// 0x00}.
		data[0] = areaId;
		data[1] = 0x00;
		message.setCommandAndData((byte)0xc0, (byte)0xa1, data);
		return this.ipmiInterface.send(message);
	}
	/*-------------------------------------------------
	Command: WriteArea = 0xA2
		Request  :		variety length( 1+ 16  ) bytes
			Area Id.
			Area Data
		Response :		no
	-------------------------------------------------*/
	public IPMIMessage ouWriteAreaCommand(byte areaId, byte [] src ){
		IPMIMessage message = new IPMIMessage();
		// The payload is one leading byte plus the block, so a 16-byte block makes a 17-byte
		// request. The block is copied into the new array with System.arraycopy.
		byte [] data = new byte[1+src.length];
		data[0] = areaId;
		System.arraycopy(src, 0, data, 1, src.length);
		message.setCommandAndData((byte)0xc0, (byte)0xa2, data );
		return this.ipmiInterface.send(message);
	}
	/*-------------------------------------------------
	Command: CloseArea = 0xA3
		Request  :
			size bytes followed by CRC bytes
		Response :		no
	-------------------------------------------------*/
	public IPMIMessage ouCloseAreaCommand(byte[] bytes_3, byte [] crc_1_byte){
		IPMIMessage message = new IPMIMessage();
		// Concatenates the two arrays in argument order. flashFlow passes 4 size bytes and 2 CRC
		// bytes, which makes a 6-byte payload.
		byte [] data = new byte[bytes_3.length + crc_1_byte.length];
		System.arraycopy(bytes_3, 0, data, 0, bytes_3.length);
		System.arraycopy(crc_1_byte, 0, data, bytes_3.length, crc_1_byte.length);
		message.setCommandAndData((byte)0xc0, (byte)0xa3, data );
		return this.ipmiInterface.send(message);
	}
	/*-------------------------------------------------
	Command: RegisterUpdate = 0xA4
		Request  :		
			Update Type		one byte
			Dependent Flags	one byte
		Response :		no
	-------------------------------------------------*/	
	public IPMIMessage ouRegisterUpdateCommand( byte updateType,  byte dependentFlags){
		IPMIMessage message = new IPMIMessage();
		// The two bytes are the update type, then the flags. The ouRegister helpers below fix the
		// flags at zero and use types 0x01, 0x03 or 0x04.
		byte [] data = new byte[2];
		data[0] = updateType;
		data[1] = dependentFlags;
		message.setCommandAndData((byte)0xc0, (byte)0xa4, data);
		return this.ipmiInterface.send(message);
	}
	/*-------------------------------------------------
	Command: GetStatus = 0xA6
		Request  :		
			null
		Response :		
			Image Status  		1 byte
			Update Status 		1 byte
			Update Attempt Status	1 byte
			Rollback Attempt Status	1 byte
			Update Type		1 byte
			Dependent Flags		1 byte
			Free Area Size (24bit)	3 bytes
	-------------------------------------------------*/		
	public IPMIMessage ouGetStatusCommand(){
		IPMIMessage message = new IPMIMessage();
		// Empty request. ouGetStatus expects at least nine reply data bytes, in the layout listed
		// above.
		message.setCommandAndData((byte)0xc0, (byte)0xa6, new byte[0]);
		return this.ipmiInterface.send(message);
	}
	/*-------------------------------------------------
	Command: GetCapabilities = 0xA7
		Request  :		no
			
		Response :		
			Areas Supported  1 byte
			Special Capabilities 1 byte
	-------------------------------------------------*/
	
	public IPMIMessage ouGetCapabilitiesCommand(){
		IPMIMessage message = new IPMIMessage();
		// Empty request; ouGetCapabilities reads only the first two reply bytes.
		message.setCommandAndData((byte)0xc0, (byte)0xa7, new byte[0]);
		return this.ipmiInterface.send(message);
	}		
	
	/*-------------------------------------------------
	Command: FORCE_ME_TO_RESET = 0xdf
		1 request data byte. 
		0 : Force ME to Reset 
		1 : Force ME to Recovery Mode
	-------------------------------------------------*/		
	public void dropForceMEResetCommand( byte mode){
		IPMIMessage request = new IPMIMessage();
		byte data[];
		data = new byte[1];
		data[0] = mode;
		request.setCommandAndData((byte)0xc0, (byte)0xdf, data);
		// The reply is discarded, so neither this method nor dropForceMEReset and
		// dropForceMEResetToRecoveryMode check for null or a completion code. flashFlow proceeds
		// after it and relies on its next ouGetStatus call to surface a controller that does not
		// answer.
		ipmiInterface.send(request);
	}	
	
	
private void OEM_CMD____________(){}
	/**
	 * The payload is six bytes: the manufacturer prefix at 0 to 2, then domain, policy and the
	 * on/off byte at 3, 4 and 5. index starts at 3 and is pre-incremented, so each ++index lands
	 * on the next free slot. The same pattern fills every power-manager request below.
	 */
	public IPMIMessage enableDisableNodeManagerPolicyControlCommand( byte domainID,	byte PolicyID,	byte OnOff){
		IPMIMessage message = new IPMIMessage();
		byte [] data = new byte[3+1+1+1];
		
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			 ] = domainID ;
		data[++index
			 ] = PolicyID ;
		data[++index
			 ] = OnOff ;
		message.setCommandAndData((byte)0xb8, (byte)0xc0, data);
 
		return this.ipmiInterface.send(message);
	}
	public IPMIMessage setNodeManagerPolicyCommand(	byte domainID, 
													byte policyID, 
													byte policyConfig, 
													byte policyException, 
													byte[] powerLimit,
													byte[] correctionTimeLimit,
													byte[] policyTriggerLimit,
													byte[] statisticsReportingPeriod  ){ 
		IPMIMessage message = new IPMIMessage();
		// The payload is 17 bytes: prefix 0 to 2, domain 3, policy 4, config 5, exception 6, power
		// limit 7 to 8, correction time 9 to 12, trigger limit 13 to 14, reporting period 15 to
		// 16. The arrays must hold at least 2, 4, 2 and 2 bytes. Only those leading bytes are
		// copied, in array order, with no byte swapping.
		byte [] data = new byte[3
	               +1
		           +1
		           +1
		           +1
		           +2
		           +4
		           +2
		           +2
	              ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			 ] = domainID ;
		data[++index
			 ] = policyID ;
		data[++index
			 ] = policyConfig;
		data[++index
			 ] = policyException ;
		data[++index
			 ] = powerLimit[0] ;
		data[++index
			 ] = powerLimit[1] ;
		data[++index
			 ] = correctionTimeLimit[0] ;
		data[++index
			 ] = correctionTimeLimit[1] ;
		data[++index
			 ] = correctionTimeLimit[2] ;
		data[++index
			 ] = correctionTimeLimit[3] ;
		data[++index
			 ] = policyTriggerLimit[0] ;
		data[++index
			 ] = policyTriggerLimit[1] ;
		data[++index
	         ] = statisticsReportingPeriod[0] ;
		data[++index
			 ] = statisticsReportingPeriod[1] ;
		message.setCommandAndData((byte)0xb8, (byte)0xc1, data);
 
		return this.ipmiInterface.send(message);
	}
	public IPMIMessage getNodeManagerPolicyCommand(	byte domainID, 
			byte policyID){
		IPMIMessage message = new IPMIMessage();
		// Five bytes: prefix, domain and policy. NodeManagerPolicy.fromRaw decodes the reply.
		byte [] data = new byte[3+1+1];
		
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			 ] = domainID ;
		data[++index
			 ] = policyID ;
		message.setCommandAndData((byte)0xb8, (byte)0xc2, data);
 
		return this.ipmiInterface.send(message);
	}
	public IPMIMessage setNodeManagerAlertThresholdsCommand(	byte domainID, 
			byte policyID, 
			byte  alertThresholdExceptionSelector,
			byte[] argData ){
		IPMIMessage message = new IPMIMessage();
		// Six fixed bytes come first, then argData starting at index 6, because the ++index inside
		// the copy moves 5 to 6. A 4-byte argData makes a 10-byte payload, and an empty one sends
		// only the six fixed bytes.
		byte [] data = new byte[ 3+1+1+1
				                 + argData.length
				                 ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			 ] = domainID ;
		data[++index
			 ] = policyID ;
		data[++index
			 ] = alertThresholdExceptionSelector ;
		System.arraycopy(argData, 0, data, ++index, argData.length);
		message.setCommandAndData((byte)0xb8, (byte)0xc3, data);
 
		return this.ipmiInterface.send(message);
	}	
	public IPMIMessage getNodeManagerAlertThresholdsCommand(	byte domainID, 
			byte  alertThresholdExceptionSelector
	     ){
		IPMIMessage message = new IPMIMessage();
		// Five bytes: prefix, domain and selector. Unlike the set form, there is no policy byte.
		byte [] data = new byte[ 3+1+1 
				                 ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			 ] = domainID ;
		data[++index
			 ] = alertThresholdExceptionSelector ;
		message.setCommandAndData((byte)0xb8, (byte)0xc4, data);
 
		return this.ipmiInterface.send(message);
	}	
	public IPMIMessage setNodeManagerPolicySuspendPeriodsCommand(	byte domainID, 
			byte policyID , 
			byte noOfSuspendPeriods,
	        byte[] suspendPeriodsSetting ){
		IPMIMessage message = new IPMIMessage();
		// Six fixed bytes come first, then the settings from index 6. noOfSuspendPeriods is sent
		// exactly as given and is not compared with suspendPeriodsSetting.length.
		byte [] data = new byte[ 3+1+1+1
				                 + suspendPeriodsSetting.length
				                 ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			] = domainID ;
		data[++index
			] = policyID ;
		data[++index
			] = noOfSuspendPeriods ;
		System.arraycopy(suspendPeriodsSetting, 0, data, ++index, suspendPeriodsSetting.length);
		message.setCommandAndData((byte)0xb8, (byte)0xc5, data);
		return this.ipmiInterface.send(message);
	}	
	public IPMIMessage getNodeManagerPolicySuspendPeriodsCommand(	byte domainID, 
			byte policyID  ){ 
		IPMIMessage message = new IPMIMessage();
		// Five bytes: prefix, domain and policy.
		byte [] data = new byte[ 3+1+1 
				                 ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			] = domainID ;
		data[++index
			] = policyID ;
		message.setCommandAndData((byte)0xb8, (byte)0xc6, data);
 
		return this.ipmiInterface.send(message);
	}	
	public IPMIMessage resetNodeManagerStatisticsCommand(	byte domainID, 
			byte policyID ,  
			byte  isCurrentPowerReset  ){  
		IPMIMessage message = new IPMIMessage();
		// Six bytes: prefix, domain, policy, then the mode byte, which the wrapper calls
		// isCurrentPowerReset.
		byte [] data = new byte[ 3+1+1+1
				                  ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			] = domainID ;
		data[++index
			] = policyID ;
		data[++index
			] = isCurrentPowerReset ;
		message.setCommandAndData((byte)0xb8, (byte)0xc7, data);
 
		return this.ipmiInterface.send(message);
	}	
	public IPMIMessage getNodeManagerStatisticsCommand(	byte domainID, 
			byte policyID ,
			byte  isCurrentPowerReset ){
		IPMIMessage message = new IPMIMessage();
		// Same six-byte layout as the reset request; only the command byte differs, 0xc8 here
		// against 0xc7 there.
		byte [] data = new byte[ 3+1+1+1
				                  ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			 ] = domainID ;
		data[++index
			 ] = policyID ;
		data[++index
			 ] = isCurrentPowerReset ;
		message.setCommandAndData((byte)0xb8, (byte)0xc8, data);
 
		return this.ipmiInterface.send(message);
	}	
	public IPMIMessage getNodeManagerCapabilitiesCommand(	byte domainID, 
			byte  arg ){
		IPMIMessage message = new IPMIMessage();
		// Five bytes: prefix, domain, and arg, which getNodeManagerCapabilities passes as its
		// domainLimitingScope.
		byte [] data = new byte[ 3+1+1 
				                 ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			 ] = domainID ;
		data[++index
			 ] = arg ;
		message.setCommandAndData((byte)0xb8, (byte)0xc9, data);
 
		return this.ipmiInterface.send(message);
	}	
	public IPMIMessage getNodeManagerVersionCommand(){
		IPMIMessage message = new IPMIMessage();
		// The payload is only the three-byte manufacturer prefix.
		byte [] data = new byte[ 3 
				                 ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		message.setCommandAndData((byte)0xb8, (byte)0xca, data);
 
		return this.ipmiInterface.send(message);
	}	
	public IPMIMessage setNodeManagerPowerDrawRangeCommand(	byte domainID, 
			byte[] minPowerDraw,
			byte[] maxPowerDraw ){
		IPMIMessage message = new IPMIMessage();
		// Eight bytes: prefix, domain, then two bytes each of minimum and maximum. Only the first
		// two bytes of each array are read.
		byte [] data = new byte[ 3+1+2+2
				                 ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			 ] = domainID ;
		data[++index
			 ] = minPowerDraw[0] ;
		data[++index
			 ] = minPowerDraw[1] ;
		data[++index
			 ] = maxPowerDraw[0] ;
		data[++index
			 ] = maxPowerDraw[1] ;
		message.setCommandAndData((byte)0xb8, (byte)0xcb, data);
 
		return this.ipmiInterface.send(message);
	}	
	public IPMIMessage setNodeManagerAlertDestinationCommand(	byte channelNumber, 
			byte destinationSelector,
			byte alertStringSelector ){
		IPMIMessage message = new IPMIMessage();
		// Six bytes. The slot after the prefix holds the channel number, not a domain ID as in the
		// other requests.
		byte [] data = new byte[ 3+1+1+1
				                 ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			 ] = channelNumber ;
		data[++index
			 ] = destinationSelector ;
		data[++index
			 ] = alertStringSelector ;
		message.setCommandAndData((byte)0xb8, (byte)0xce, data);
 
		return this.ipmiInterface.send(message);
	}	
	public IPMIMessage getNodeManagerAlertDestinationCommand(){
		IPMIMessage message = new IPMIMessage();
		// Prefix only; NodeManagerAlertDestination.fromRaw decodes the reply.
		byte [] data = new byte[ 3 
				                 ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		message.setCommandAndData((byte)0xb8, (byte)0xcf, data);
 
		return this.ipmiInterface.send(message);
	}	
	public IPMIMessage getTotalPowerBudgetRequestCommand( byte domainID){
		IPMIMessage message = new IPMIMessage();
		// Four bytes: prefix and domain.
		byte [] data = new byte[ 3+1 
				                 ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			 ] = domainID ;
		message.setCommandAndData((byte)0xb8, (byte)0xd1, data);
		return this.ipmiInterface.send(message);
	}
	
	
	
	public IPMIMessage setPSUConfigurationRequestCommand(){
		return null;
	}
	public IPMIMessage getPSUConfigurationRequestCommand(){
		return null;
	}
	public IPMIMessage setHostCPUDataCommand(){
		return null;
	}
	public IPMIMessage setTotalPowerBudgetRequestCommand(byte domainID, byte[] powerBudget){
		return null;
	}
	public IPMIMessage setMaxAllowedCPU_P_T_StateCommand( byte domainID, 
			                                              byte cpu_Socket_ID, 
			                                              byte mastCPU_P_orMaxCPU_T_StateUsedToSocket){
		IPMIMessage message = new IPMIMessage();
		// Six bytes: prefix, domain, socket ID and the state limit byte.
		byte [] data = new byte[ 3+1 +1 +1
				                 ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			 ] = domainID ;
		data[++index
		     ] = cpu_Socket_ID ;
		data[++index
		     ] = mastCPU_P_orMaxCPU_T_StateUsedToSocket ;
		message.setCommandAndData((byte)0xb8, (byte)0xd2, data);
		return this.ipmiInterface.send(message);
	}
	
	public IPMIMessage getMaxAllowedCPU_P_T_StateCommand( byte domainID){
		IPMIMessage message = new IPMIMessage();
		// Four bytes: prefix and domain. getMaxAllowedCPU_P_T_State reads reply bytes 3 and 4.
		byte [] data = new byte[ 3+1 
				                 ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			 ] = domainID ;
		message.setCommandAndData((byte)0xb8, (byte)0xd3, data);
		return this.ipmiInterface.send(message);
	}
	public IPMIMessage getNumberOf_P_T_StateRequestCommand( byte domainID){
		IPMIMessage message = new IPMIMessage();
		// Four bytes: prefix and domain, with the same two-byte reply extraction as the max-state
		// query.
		byte [] data = new byte[ 3+1
				                 ];
		System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, 0, INTEL_MANUFACTURERS_ID.length);
		int index=3;
		data[  index
			 ] = domainID ;
		message.setCommandAndData((byte)0xb8, (byte)0xd4, data);
		return this.ipmiInterface.send(message);
	}

	private void FLASH_API____________ (){}
	

	
	
	//=================  API ================================================
	public void ouPrepareForUpdate() throws Exception {	
		IPMIMessage rs = this.ouPrepareForUpdateCommand();
		// Every flash API wrapper follows this shape. A null result from the command means no
		// reply and becomes an IPMIException naming the call. Any completion code other than 0x00
		// becomes the Exception built by ccode2Exception.
		if ( rs == null )
		{
			throw new IPMIException("Call OUPrepareForUpdateCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			throw ccode2Exception(rs.completionCode);
		}		
    }
	public void ouOpenArea( byte areaId) throws Exception {
		IPMIMessage rs = this.ouOpenAreaCommand(areaId);
		if ( rs == null )
		{
			throw new IPMIException("Call OUOpenAreaCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			throw ccode2Exception(rs.completionCode);
		}
	
    }
	/**
	 * Area 0x01 is the only area ID opened in this class. flashFlow calls this between
	 * ouPrepareForUpdate and the first ouWriteArea.
	 */
	public void ouOpenOperationCodeArea() throws Exception {
		ouOpenArea((byte) 0x01);
    }
	public void ouWriteArea( byte areaId, byte[] data) throws Exception {
		// data is passed through unchanged, so its length sets the request size; flashFlow always
		// passes 16 bytes.
		IPMIMessage rs = this.ouWriteAreaCommand(areaId, data);
		if ( rs == null )
		{
			throw new IPMIException("Call OUWriteAreaCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			throw ccode2Exception(rs.completionCode);
		}
	
    }
	public void ouCloseArea(   byte[] bytes_3, byte [] crc_1_byte ) throws Exception {
		IPMIMessage rs = this.ouCloseAreaCommand(bytes_3, crc_1_byte);
		if ( rs == null )
		{
			throw new IPMIException("Call OUCloseAreaCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			throw ccode2Exception(rs.completionCode);
		}
    }
	public void ouRegisterUpdate(   byte updateType,  byte dependentFlags) throws Exception {
		IPMIMessage rs = this.ouRegisterUpdateCommand(updateType, dependentFlags);
		if ( rs == null )
		{
			throw new IPMIException("Call OURegisterUpdateCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			throw ccode2Exception(rs.completionCode);
		}
    }
	/**
	 * These three helpers register update types 0x01, 0x03 and 0x04 with zero dependent flags.
	 * flashFlow uses only the normal form, and only after the area is closed.
	 */
	public void ouRegisterNormalUpdate() throws Exception {
		ouRegisterUpdate((byte) 0x01, (byte) 0x00);
    }	
	public void ouRegisterManualRollbackUpdate() throws Exception {
		ouRegisterUpdate((byte) 0x03, (byte) 0x00);
    }		
	public void ouRegisterAbortUpdate() throws Exception {
		ouRegisterUpdate((byte) 0x04, (byte) 0x00);
    }	
	/**
	 * Holds the nine status bytes exactly as received, filled by ouGetStatus. Only toString and
	 * getStatusInfo interpret them.
	 */
	public class  OUStatus{
		byte		imageStatus;
		byte		updateSatatus;
		byte		updateAttemptStatus;
		byte		rollbackAttemptStatus;
		byte		updateType;
		byte		dependentFlags;
		byte[]		freeAreaSize=new byte[3];
		@Override
		public String toString(){
			// Prints each field in hex, one per line, with freeAreaSize as its three bytes in
			// reply order.
			String s="";
			s += "imageStatus = " + ByteUtility.byteToHex(imageStatus) + "\n";
			s += "updateSatatus = " + ByteUtility.byteToHex(updateSatatus) + "\n";
			s += "updateAttemptStatus = " + ByteUtility.byteToHex(updateAttemptStatus) + "\n";
			s += "rollbackAttemptStatus = " + ByteUtility.byteToHex(rollbackAttemptStatus) + "\n";
			s += "updateType = " + ByteUtility.byteToHex(updateType) + "\n";
			s += "dependentFlags = " + ByteUtility.byteToHex(dependentFlags) + "\n";
			s += "freeAreaSize = " + ByteUtility.bytesToHex(freeAreaSize) + "\n";
			return s;
		}
		public String getStatusInfo(){
			// must use & to select bit, do not use ^
			String area = null;
			// Bits 3 and 4 of imageStatus select the running area; for example, 0x0A masks to 0x08
			// and gives COD1. The combination 0x18 matches no branch, so area stays null and the
			// returned text reads null.
			if ( (imageStatus&0x18) == 0x00 ) area = "CODE (Recovery mode)";
			else if ( (imageStatus&0x18) == 0x08 ) area = "COD1";
			else if ( (imageStatus&0x18) == 0x10 ) area = "COD2";
			String status = null;
			// updateSatatus is a signed byte. Values 0 to 7 map to text; any other value leaves
			// status null, which the concatenation prints as null.
			switch (updateSatatus )
			{
				case 0 :
					status = "Idle";
					break;
				case 1 :
					status = "update requested";
					break;
				case 2 :
					status = "update in progress";
					break;
				case 3 :
					status = "update success";
					break;
				case 4 :
					status = "update failed";
					break;
				case 5 :
					status = "update rolled back";
					break;
				case 6 :
					status = "update aborted";
					break;
				case 7 :
					status = "update initialization failed";
					break;
			}

			return "Running Area = " + area + ", UpdateStatus = " + status;
		}
		public void printStatusInfo(){
			System.out.println (getStatusInfo());
		}
		
    }		
	public OUStatus ouGetStatus() throws Exception {
		IPMIMessage rs = this.ouGetStatusCommand();
		if ( rs == null )
		{
			throw new IPMIException("Call ouGetStatusCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			throw ccode2Exception(rs.completionCode);
		}	
		OUStatus status = new OUStatus();
		
		// Bytes 0 to 5 go to single fields and bytes 6 to 8 to freeAreaSize. A reply shorter than
		// nine bytes therefore throws ArrayIndexOutOfBoundsException here, after the
		// completion-code check has already passed.
		status.imageStatus = rs.data[0];
		status.updateSatatus = rs.data[1];
		status.updateAttemptStatus = rs.data[2];
		status.rollbackAttemptStatus = rs.data[3];
		status.updateType = rs.data[4];
		status.dependentFlags = rs.data[5];
		System.arraycopy(rs.data, 6, status.freeAreaSize, 0, 3);		
		
		
		return status;
    }	
	/**
	 * The two raw capability bytes, copied from the reply without decoding.
	 */
	public class  OUCapabilities{
		byte		areasSupported;
		byte		specialCapabilities;
	}
	public OUCapabilities ouGetCapabilities() throws Exception {
		IPMIMessage rs = this.ouGetCapabilitiesCommand();
		if ( rs == null )
		{
			throw new IPMIException("Call ouGetCapabilitiesCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			throw ccode2Exception(rs.completionCode);
		}	
		OUCapabilities capabilities= new OUCapabilities();
		   // Needs at least two reply data bytes.
		   capabilities.areasSupported = rs.data[0];
		   capabilities.specialCapabilities = rs.data[1];		 
		
		return capabilities;
    }	
	
	
	
	public void dropForceMEReset(   byte mode) throws Exception {
		dropForceMEResetCommand(mode);
    }
	
	/**
	 * Mode 1 requests recovery mode, per the command description above. flashFlow calls this
	 * before any update command and then pauses.
	 */
	public void dropForceMEResetToRecoveryMode(  ) throws Exception {
		dropForceMEResetCommand( (byte)1);
    }	
	
	
private void OEM_API____________ (){}
	/**
	 * Decoded version reply. fromRaw maps bytes 0 to 2 to manufacturersID and bytes 3 to 7 to the
	 * five single fields in declaration order, so the reply must carry at least eight data bytes.
	 */
	public class   NodeManagerVersion{
		public byte[]	manufacturersID = new byte[3];
		public byte	nodeManagerVersion;
		public byte	ipmiInterfaceVersion;
		public byte	patchVersion;
		public byte	majorFirmwareRevision;
		public byte 	minorFirmwareRevision;		
		
		public void fromRaw(byte[] data){
			System.arraycopy(data, 0, manufacturersID, 0, manufacturersID.length);	
			nodeManagerVersion = data[manufacturersID.length];
			ipmiInterfaceVersion = data[manufacturersID.length+1];
			patchVersion = data[manufacturersID.length+2];
			majorFirmwareRevision = data[manufacturersID.length+3];
			minorFirmwareRevision = data[manufacturersID.length+4];
			
		}
		@Override
		public String toString(){
			String s="";
			s+="manufacturersID = "+ByteUtility.bytesToHex(manufacturersID)+"\n";
			s+="ipmiInterfaceVersion = "+ByteUtility.byteToHex(ipmiInterfaceVersion)+"\n";
			s+="patchVersion = "+ByteUtility.byteToHex(patchVersion)+"\n";
			s+="majorFirmwareRevision = "+ByteUtility.byteToHex(majorFirmwareRevision)+"\n";
			s+="minorFirmwareRevision = "+ByteUtility.byteToHex(minorFirmwareRevision)+"\n";
			return s;
		}
	}	
	public NodeManagerVersion getNodeManagerVersion() throws Exception {
		IPMIMessage rs = this.getNodeManagerVersionCommand();
		if ( rs == null )
		{
			throw new IPMIException("Call getNodeManagerVersionCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			throw ccode2Exception(rs.completionCode);
		}	
		NodeManagerVersion nodeManagerVersion = new NodeManagerVersion();
		// Decoding happens only after the completion code is 0x00, so error replies are never
		// parsed.
		nodeManagerVersion.fromRaw(rs.data);
		
		return nodeManagerVersion;
    }	
	/**
	 * Decoded statistics reply. After the 3-byte prefix come four 2-byte readings (current,
	 * minimum, maximum, average) at 3 to 10, a 4-byte timestamp at 11 to 14, a 4-byte reporting
	 * period at 15 to 18 and the combined domain/policy-state byte at 19. At least 20 bytes are
	 * needed.
	 */
	public class   NodeManagerStatistics{
		public byte[]	manufacturersID = new byte[3];
		public byte[]	current= new byte[2];
		public byte[]	minimum= new byte[2];
		public byte[]	maximum= new byte[2];
		public byte[]	average= new byte[2];
		public byte[]	timeStamp= new byte[4];
		public byte[]	statisticsReportingPeriod= new byte[4];
		public byte 	domainIdAndPolicyState;
		public void fromRaw(byte[] data){
			System.arraycopy(data, 0, manufacturersID, 0, manufacturersID.length);	
			current[0] = data[manufacturersID.length+0];
			current[1] = data[manufacturersID.length+1];
			minimum[0] = data[manufacturersID.length+2];
			minimum[1] = data[manufacturersID.length+3];
			maximum[0] = data[manufacturersID.length+4];
			maximum[1] = data[manufacturersID.length+5];
			average[0] = data[manufacturersID.length+6];
			average[1] = data[manufacturersID.length+7];
			System.arraycopy(data, 
					manufacturersID.length+8, 
					timeStamp, 0, 
					timeStamp.length );
			System.arraycopy(data, 
					manufacturersID.length+8+timeStamp.length, 
					statisticsReportingPeriod, 0, 
					statisticsReportingPeriod.length );
			
			
			// The offset is 3 + 8 + 4 + 4 = 19, the byte right after the reporting period.
			domainIdAndPolicyState = data[manufacturersID.length+8
			                              +timeStamp.length
			                              +statisticsReportingPeriod.length
			                              ];
	
		}
	}	
	public NodeManagerStatistics getNodeManagerStatistics(byte domainID, 
			byte policyID , 
			byte  isCurrentPowerReset   ) throws Exception {
		IPMIMessage rs = this.getNodeManagerStatisticsCommand(domainID, policyID, isCurrentPowerReset);
		if ( rs == null )
		{
			throw new IPMIException("Call getNodeManagerStatisticsCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			// Codes 0x80, 0x81 and 0x88 get command-specific messages before the generic mapping,
			// so 0x80 reads Invalid Policy Id here instead of ccode2Exception's Operation refused.
			// These are IPMIException, while the fallback is a plain Exception.
			if ( rs.completionCode == CCODE_OPERATION_REFUSED )
			{
				throw new IPMIException("Invalid Policy Id");
			}
			else if ( rs.completionCode == CCODE_FLASH_ERROR )
			{
				throw new IPMIException("Invalid Domain Id");
			}
			else if ( rs.completionCode == (byte)0x88 )
			{
				throw new IPMIException("Invalid mode");
			}
			throw ccode2Exception(rs.completionCode);
		}	
		NodeManagerStatistics nodeManagerStatistics = new NodeManagerStatistics();
		nodeManagerStatistics.fromRaw(rs.data);
		
		return nodeManagerStatistics;
    }
	public void resetNodeManagerStatistics(byte domainID, 
			byte policyID , 
			byte  isCurrentPowerReset   ) throws Exception {
		IPMIMessage rs = this.resetNodeManagerStatisticsCommand(domainID, policyID, isCurrentPowerReset);
		if ( rs == null )
		{
			throw new IPMIException("Call resetNodeManagerStatisticsCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			// Same completion-code mapping as getNodeManagerStatistics; a successful reset returns
			// nothing.
			if ( rs.completionCode == CCODE_OPERATION_REFUSED )
			{
				throw new IPMIException("Invalid Policy Id");
			}
			else if ( rs.completionCode == CCODE_FLASH_ERROR )
			{
				throw new IPMIException("Invalid Domain Id");
			}
			else if ( rs.completionCode == (byte)0x88 )
			{
				throw new IPMIException("Invalid mode");
			}			
			throw ccode2Exception(rs.completionCode);
		}	
		 
    }
	/**
	 * The third argument becomes the on/off byte at payload index 5.
	 */
	public void enableDisableNodeManagerPolicyControl(byte domainID, 
			byte policyID , 
			byte  isCurrentPowerReset   ) throws Exception {
		IPMIMessage rs = this.enableDisableNodeManagerPolicyControlCommand(domainID, policyID, isCurrentPowerReset);
		if ( rs == null )
		{
			throw new IPMIException("Call enableDisableNodeManagerPolicyControlCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			// Only 0x80 and 0x81 get specific messages here; 0x88 falls through to
			// ccode2Exception.
			if ( rs.completionCode == CCODE_OPERATION_REFUSED )
			{
				throw new IPMIException("Invalid Policy Id");
			}
			else if ( rs.completionCode == CCODE_FLASH_ERROR )
			{
				throw new IPMIException("Invalid Domain Id");
			}
	
			throw ccode2Exception(rs.completionCode);
		}	
		 
    }	
	/**
	 * Decoded capabilities reply. Byte 3 is maxCurrentSettings, 4 to 5 the max value, 6 to 7 the
	 * min value, 8 to 11 and 12 to 15 the min and max correction times, 16 to 17 and 18 to 19 the
	 * reporting-period bounds, and 20 the limiting scope. At least 21 bytes are needed.
	 */
	public class   NodeManagerCapabilities{
		public byte[]	manufacturersID = new byte[3];
		public byte maxCurrentSettings;  
		
		public byte[]	maxValue= new byte[2];
		public byte[]	minValue= new byte[2];
		public byte[]	minCorrectionTime=new byte[4];
		public byte[]	maxCorrectionTime=new byte[4];
		public byte[]	minStatisticsReportingPeriod = new byte[2];
		public byte[]	maxStatisticsReportingPeriod = new byte[2];
		public byte	domainLimitingScope;
		
		
		public void fromRaw(byte[] data){
			System.arraycopy(data, 0, manufacturersID, 0, manufacturersID.length);	
			maxCurrentSettings = data[manufacturersID.length+0];
			
			maxValue[0] = data[manufacturersID.length+1];
			maxValue[1] = data[manufacturersID.length+2];
			minValue[0] = data[manufacturersID.length+3];
			minValue[1] = data[manufacturersID.length+4];

			minCorrectionTime[0] = data[manufacturersID.length+5];
			minCorrectionTime[1] = data[manufacturersID.length+6];
			minCorrectionTime[2] = data[manufacturersID.length+7];
			minCorrectionTime[3] = data[manufacturersID.length+8];
			
			maxCorrectionTime[0] = data[manufacturersID.length+9];
			maxCorrectionTime[1] = data[manufacturersID.length+10];
			maxCorrectionTime[2] = data[manufacturersID.length+11];
			maxCorrectionTime[3] = data[manufacturersID.length+12];			
			
			minStatisticsReportingPeriod[0] = data[manufacturersID.length+13];
			minStatisticsReportingPeriod[1] = data[manufacturersID.length+14];
			maxStatisticsReportingPeriod[0] = data[manufacturersID.length+15];
			maxStatisticsReportingPeriod[1] = data[manufacturersID.length+16];
			
			domainLimitingScope = data[manufacturersID.length+17];
			

	
		}
	}	
	/**
	 * domainLimitingScope is sent as the last request byte. The reply's own scope byte ends up in
	 * the returned object's field of the same name.
	 */
	public NodeManagerCapabilities getNodeManagerCapabilities(byte domainID, 
			byte domainLimitingScope  ) throws Exception {
		IPMIMessage rs = this.getNodeManagerCapabilitiesCommand(domainID, domainLimitingScope);
		if ( rs == null )
		{
			throw new IPMIException("Call getNodeManagerCapabilitiesCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			throw ccode2Exception(rs.completionCode);
		}	
		
		NodeManagerCapabilities nodeManagerCapabilities = new NodeManagerCapabilities();
		nodeManagerCapabilities.fromRaw(rs.data);
		
		return nodeManagerCapabilities;
    }	
	/**
	 * Decoded policy reply: byte 3 domain/state, 4 policy/trigger type, 5 exception, 6 to 7 power
	 * limit, 8 to 11 correction time, 12 to 13 trigger limit, 14 to 15 reporting period. At least
	 * 16 bytes are needed. Unlike the set request, there is no separate policy ID byte. raw holds
	 * a reference to the whole reply array, since it is assigned directly.
	 */
	public class   NodeManagerPolicy{
		public byte[]	manufacturersID = new byte[3];
		public byte   domainIDAndPolicyState;
		public byte   policyAndTriggerType;
		public byte    policyException;		
		public byte[]	powerLimit= new byte[2];
		public byte[]	correctionTimeLimit= new byte[4];
		public byte[]	policyTriggerLimit= new byte[2];
		public byte[]	statisticsReportingPeriod= new byte[2];
		public byte[]	raw;
		public void fromRaw(byte[] data){
			System.arraycopy(data, 0, manufacturersID, 0, manufacturersID.length);	
			domainIDAndPolicyState = data[manufacturersID.length+0];
			policyAndTriggerType = data[manufacturersID.length+1];
			policyException = data[manufacturersID.length+2];			

			
			powerLimit[0] = data[manufacturersID.length+3];
			powerLimit[1] = data[manufacturersID.length+4];

			correctionTimeLimit[0] = data[manufacturersID.length+5];
			correctionTimeLimit[1] = data[manufacturersID.length+6];
			correctionTimeLimit[2] = data[manufacturersID.length+7];
			correctionTimeLimit[3] = data[manufacturersID.length+8];
			
			policyTriggerLimit[0] = data[manufacturersID.length+9];
			policyTriggerLimit[1] = data[manufacturersID.length+10];		
			
			statisticsReportingPeriod[0] = data[manufacturersID.length+11];
			statisticsReportingPeriod[1] = data[manufacturersID.length+12];				
			raw = data;

	
		}
	}
	
	public NodeManagerPolicy getNodeManagerPolicy(byte domainID, byte policyID) throws Exception {
		IPMIMessage rs = this.getNodeManagerPolicyCommand(domainID, policyID);
		if ( rs == null )
		{
			throw new IPMIException("Call getNodeManagerPolicyCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			if ( rs.completionCode == CCODE_OPERATION_REFUSED )
			{
				throw new IPMIException("Invalid Policy Id");
			}
			else if ( rs.completionCode == CCODE_FLASH_ERROR )
			{
				throw new IPMIException("Invalid Domain Id");
			}
			throw ccode2Exception(rs.completionCode);
		}	
		NodeManagerPolicy nodeManagerPolicy = new NodeManagerPolicy();
		nodeManagerPolicy.fromRaw(rs.data);
		
		return nodeManagerPolicy;
    }
	/**
	 * Copies fields out of a NodeManagerPolicySetting, made with createNodeManagerPolicySetting.
	 * The setting's manufacturersID is not read, because the command writes the constant prefix
	 * itself.
	 */
	public void setNodeManagerPolicy(NodeManagerPolicySetting setting) throws Exception {
		IPMIMessage rs = this.setNodeManagerPolicyCommand(
				setting.domainID,
				setting.policyID,
				setting.policyConfig,
				setting.PolicyException ,
				setting.powerLimit,
				setting.correctionTimeLimit   ,
				setting.policyTriggerLimit   ,
				setting.statisticsReportingPeriod
				);
		if ( rs == null )
		{
			throw new IPMIException("Call setNodeManagerPolicyCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			// Codes 0x80 to 0x86, 0x89 and 0xd5 each get a message naming the rejected field or
			// state. Any other nonzero code goes to ccode2Exception.
			if (  rs.completionCode == CCODE_OPERATION_REFUSED )
			{
				throw new IPMIException("Invalid Policy Id");
			}
			else if ( rs.completionCode == CCODE_FLASH_ERROR )
			{
				throw new IPMIException("Invalid Domain Id");
			}
			else if ( rs.completionCode == CCODE_OPERATION_IN_PROGRESS )
			{
				throw new IPMIException("unknown or unsupported Policy Trigger type");
			}
			else if ( rs.completionCode == (byte)0x83 )
			{
				throw new IPMIException("unknown or unsupported Policy Configuration Action");
			}
			else if ( rs.completionCode == (byte)0x84 )
			{
				throw new IPMIException("Power limit out of range");
			}			
			else if ( rs.completionCode == (byte)0x85 )
			{
				throw new IPMIException("Correction Time out of range");
			}
			else if ( rs.completionCode == (byte)0x86 )
			{
				throw new IPMIException("Policy Trigger value out of range");
			}
			else if ( rs.completionCode == (byte)0x89 )
			{
				throw new IPMIException("Statistics Reporting Period out of range");
			}
			else if ( rs.completionCode == (byte)0xd5 )//213
			{
				throw new IPMIException("Policy could not be updated since PolicyId already exists and is enabled");
			}
			throw ccode2Exception(rs.completionCode);
		}	
		 
    }	
	
	/**
	 * Used in both directions. fromRaw decodes bytes 3 to 5 of the get reply, and
	 * setNodeManagerAlertDestination sends the same three fields, so a fetched object can be
	 * edited and written back.
	 */
	public class   NodeManagerAlertDestination{
		public byte[]	manufacturersID = new byte[3];
		public byte channelNumber;
		public byte destinationSelector;
		public byte alertStringSelector;
		public void fromRaw(byte[] data){
			System.arraycopy(data, 0, manufacturersID, 0, manufacturersID.length);	
			channelNumber = data[manufacturersID.length+0];
			destinationSelector = data[manufacturersID.length+1];
			alertStringSelector = data[manufacturersID.length+2];
		}
	}	
	
	public NodeManagerAlertDestination getNodeManagerAlertDestination() throws Exception {
		IPMIMessage rs = this.getNodeManagerAlertDestinationCommand();
		if ( rs == null )
		{
			throw new IPMIException("Call getNodeManagerAlertDestinationCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			throw ccode2Exception(rs.completionCode);
		}	
		NodeManagerAlertDestination nodeManagerAlertDestination = new NodeManagerAlertDestination();
		nodeManagerAlertDestination.fromRaw(rs.data);
		
		return nodeManagerAlertDestination;
    }
	/**
	 * Only the three selector fields are sent; manufacturersID on the holder is not used by the
	 * request.
	 */
	public void setNodeManagerAlertDestination(NodeManagerAlertDestination destination) throws Exception {
		IPMIMessage rs = this.setNodeManagerAlertDestinationCommand(
				destination.channelNumber,
				destination.destinationSelector,
				destination.alertStringSelector
				);
		if ( rs == null )
		{
			throw new IPMIException("Call setNodeManagerAlertDestinationCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			throw ccode2Exception(rs.completionCode);
		}	
		 
    }	
	public byte[] getMaxAllowedCPU_P_T_State(byte domainID) throws Exception {
		IPMIMessage rs = this.getMaxAllowedCPU_P_T_StateCommand(domainID);
		if ( rs == null )
		{
			throw new IPMIException("Call getMaxAllowedCPU_P_T_StateCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			if ( rs.completionCode == CCODE_FLASH_ERROR )
			{
				throw new IPMIException("Invalid Domain Id");
			}
			throw ccode2Exception(rs.completionCode);
		}
		// Returns reply bytes 3 and 4, skipping the 3-byte manufacturer prefix. A reply shorter
		// than five bytes throws here.
		return new byte[]{ rs.data[3], rs.data[4] };
    }
	public void setMaxAllowedCPU_P_T_State(byte domainID, 
			byte cpu_Socket_ID, 
			byte mastCPU_P_orMaxCPU_T_StateUsedToSocket) throws Exception {
		IPMIMessage rs = this.setMaxAllowedCPU_P_T_StateCommand(domainID, cpu_Socket_ID, mastCPU_P_orMaxCPU_T_StateUsedToSocket);
		if ( rs == null )
		{
			throw new IPMIException("Call setMaxAllowedCPU_P_T_StateCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			// 0x8a is specific to this call. 0x81 maps to the domain message, as in the other
			// power-manager wrappers.
			if ( rs.completionCode == (byte)0x8a )
			{
				throw new IPMIException("P-State or T-State out of range");
			}
			else if ( rs.completionCode == CCODE_FLASH_ERROR )
			{
				throw new IPMIException("Invalid Domain Id");
			}
			throw ccode2Exception(rs.completionCode);
		}
    }
	public byte[] getNumberOf_P_T_StateRequest(byte domainID) throws Exception {
		IPMIMessage rs = this.getNumberOf_P_T_StateRequestCommand(domainID);
		if ( rs == null )
		{
			throw new IPMIException("Call getNumberOf_P_T_StateRequestCommand failed");
		}
		else if (rs.completionCode != CCODE_SUCCESS)
		{
			if ( rs.completionCode == CCODE_FLASH_ERROR )
			{
				throw new IPMIException("Invalid Domain Id");
			}
			throw ccode2Exception(rs.completionCode);
		}
		// Same two-byte extraction after the prefix as getMaxAllowedCPU_P_T_State.
		return new byte[]{ rs.data[3], rs.data[4] };
    }
	/**
	 * These factories exist because the holders are inner classes, which need an enclosing
	 * instance to be created.
	 */
	public NodeManagerPolicySetting createNodeManagerPolicySetting(){
		return new  NodeManagerPolicySetting();
	}
	public NodeManagerAlertDestination createNodeManagerAlertDestination(){
		return new  NodeManagerAlertDestination();
	}
	/**
	 * Input for setNodeManagerPolicy. The arrays are preallocated at the lengths the request
	 * reads, so callers fill them in place.
	 */
	public class   NodeManagerPolicySetting{
		public byte[]	manufacturersID = new byte[3];
		public byte domainID;
		public byte policyID;
    	public byte policyConfig;
		public byte PolicyException;
		public byte[]	powerLimit      = new byte[2];
		public byte[]	correctionTimeLimit= new byte[4];
		public byte[]	policyTriggerLimit= new byte[2];
		public byte[]	statisticsReportingPeriod = new byte[2];
		
		
		
		
		/**
		 * Builds the same 17-byte layout as setNodeManagerPolicyCommand, taking the prefix from
		 * the class constant rather than the manufacturersID field. count ends at 16, the last
		 * index.
		 */
		public byte[] toRaw(){
			byte[] data = new byte[
			    INTEL_MANUFACTURERS_ID.length
			    +1
			    +1
			    +1
			    +1
			    +2
			    +4
			    +2
			    +2
			    ]; 
			int count=0;
			System.arraycopy(INTEL_MANUFACTURERS_ID, 0, data, count, INTEL_MANUFACTURERS_ID.length);	
			count+=INTEL_MANUFACTURERS_ID.length;
			data[ count ] = domainID ;
			count++;
			data[ count ] = policyID ;
			count++;
			data[ count ] = policyConfig ;
			count++;
			data[ count ] = PolicyException ;
			count++;
			data[ count ] = powerLimit[0] ;
			count++;
			data[ count ] = powerLimit[1] ;
			count++;
			System.arraycopy(correctionTimeLimit, 0, data, count, correctionTimeLimit.length);	
			count+=correctionTimeLimit.length;
			data[ count ] = policyTriggerLimit[0] ;
			count++;
			data[ count ] = policyTriggerLimit[1] ;
			count++;			
			data[ count ] = statisticsReportingPeriod[0] ;
			count++;
			data[ count ] = statisticsReportingPeriod[1] ;
			return data;
		}
	}
	
	/**
	 * One suspend period as three bytes, in the order that fromRaw and toRaw use.
	 */
	public class   NodeManagerSuspendPerioid{
		public byte startTime;
		public byte stopTime;
		public byte pattern;
	}
	
	/**
	 * fromRaw expects the prefix at 0 to 2, the policy at 3, the count at 4 and the periods from
	 * 5. toRaw writes prefix, domainID, policyID and count at 0 to 5 and the periods from 6.
	 * fromRaw does not set domainID.
	 */
	public class   NodeManagerSuspendPerioids{
		public byte[]	manufacturersID = new byte[3];
		public byte policyID;
		
		byte domainID;
		public byte periodLength;
		public NodeManagerSuspendPerioid periods[];
		public void fromRaw(byte[] data){
			manufacturersID[0] = data[0];
			manufacturersID[1] = data[1];
			manufacturersID[2] = data[2];
			policyID = data[3];
			periodLength = data[4];
			// periodLength is a signed byte. A count of 0x80 or above is negative and makes this
			// allocation throw NegativeArraySizeException.
			periods = new NodeManagerSuspendPerioid[periodLength];
			// each suspend period takes 3 bytes: start time, stop time, pattern
			for (int i=0; i<periods.length; i++)
			{
				periods[i] = new NodeManagerSuspendPerioid();
				// Period i starts at 5 + 3i; with a count of 2, the reply needs bytes up to index
				// 10.
				periods[i].startTime = data[i*3+5];
				periods[i].stopTime = data[i*3+6];
				periods[i].pattern = data[i*3+7];
			}
		}
	
		public byte[] toRaw(){
			// The size is 6 + 3 × periodLength. periods must hold exactly periodLength entries:
			// more entries overrun the array, and fewer leave zero bytes at the end.
			byte[] data = new byte[periodLength*3
			    +3
			    +1
			    +1
			    +1
			    ]; 
			int count=0;
			data[ count ] = manufacturersID[0] ;
			count++;
			data[ count ] = manufacturersID[1] ;
			count++;
			data[ count ] = manufacturersID[2] ;
			count++;
			data[ count ] = domainID ;
			count++;
			data[ count ] = policyID ;
			count++;
			data[ count ] = periodLength ;
			count++;
			for (int i=0; i<periods.length; i++)
			{
				data[ count ] = periods[i].startTime ;
				count++;
				data[ count ] = periods[i].stopTime ;
				count++;
				data[ count ] = periods[i].pattern ;
				count++;
			}
			return data;
		}
	}
	
private void ENTITY____________ (){}	
	
	
	
	
	/**
	 * FirmwareFile is an inner class, so outside callers need this factory. The file is not opened
	 * until getAllHeader or another reading method runs.
	 */
	public FirmwareFile createFirmwareFile(String filename)
	{
		return new FirmwareFile(filename);
	}

	/**
	 * Parses the headers of an image at a fixed path, then prints the running power-manager
	 * version. A parse failure throws before the version query.
	 */
	public void test() throws Exception
	{
		FirmwareFile firmwarefile = new FirmwareFile("c:\\SPSOperational.bin");	
		firmwarefile.getAllHeader();
		NodeManagerVersion nodeManagerVersion = getNodeManagerVersion();
		System.out.println(nodeManagerVersion.toString());
	}
	
	/**
	 * These three helpers forward to progress only when a listener is set.
	 */
	private void setValue(int value)
	{
		if ( progress != null )
		{
			progress.setValue(value);
		}
	}
	private void message(String message)
	{
		if ( progress != null )
		{
			progress.message(message);
		}
	}	
	private void left(long milliSeconds)
	{
		if ( progress != null )
		{
			progress.left(milliSeconds);
		}
	}
	/**
	 * Order matters. The image is fully verified before the controller is reset, and the area is
	 * closed and the update registered only after every block is written. Any exception aborts all
	 * remaining steps, including the cold reset.
	 */
	public void flashFlow(String filename) throws Exception
	{
		// Holds the durations, in milliseconds, of the first five block writes, which are averaged
		// into the time per block.
		long correctionTime[] = new long[5];
		
		FirmwareFile firmwarefile = new FirmwareFile(filename);
		// Opened before header parsing, so the finally block closes it whether parsing or any
		// write fails.
		RandomAccessFile raf = new RandomAccessFile(firmwarefile.firmware, "r");
		try {
		// Parsing throws on a bad manifest, module header or entry, which ends the flow before any
		// request reaches the controller.
		firmwarefile.getAllHeader();
		
		message("Firmware File verified");
		// printVersion reads moduleEntryTypes[0], so this step needs getAllHeader to have found at
		// least one entry.
		printVersion(firmwarefile);
		
		
		message("Entering Recovery mode");
		// The flow then pauses five seconds. An interrupt is swallowed and only shortens the
		// pause.
		dropForceMEResetToRecoveryMode();
		try {Thread.sleep(5*1000);} catch (InterruptedException e) {}
		
		// Each ouGetStatus result is discarded. The calls still matter: they throw on a missing
		// reply or a nonzero completion code, which stops the flow between steps.
		ouGetStatus();
		ouPrepareForUpdate();
		ouGetStatus();
		ouOpenOperationCodeArea();
		ouGetStatus();
		
		message("Flashing started");
		long leftTime = 0;
		byte []data;
		int offset = 0;
		int blockSize = 16;
		// Counts down from 5, once per block. Indices 4 to 0 record the first five timings, and
		// once the value drops below zero the estimate is reported.
		int correctionTimeIdxStart = correctionTime.length;
		// Sent as the first byte of each write and increased after each block, so blocks carry 0,
		// 1, 2 and onward, wrapping within the byte range.
		byte areaId = 0;
		while ( offset < firmwarefile.fileSize() )
		{
			Calendar c1 = Calendar.getInstance();
			// A fresh, zeroed 16-byte array is used for each block. When the file length is not a
			// multiple of 16, the final block keeps zeros after the bytes that read fills.
			data = new byte[blockSize];
			raf.seek(offset);
			raf.read(data);
			ouWriteArea(areaId++, data);
			
			// The percentage is taken before offset advances, so the first block reports 0 and the
			// last reports less than 100. For example, offset 512 in a 1024-byte file gives 50.
			setValue( (int) (offset*100/firmwarefile.fileSize()) );
			offset += blockSize;
			Calendar c2 = Calendar.getInstance();
			// the first blocks are timed to estimate the remaining time
			if ( --correctionTimeIdxStart < 0 )
			{
				// Example: with a 1,048,576-byte file and a 40 ms average, offset is 96 after the
				// sixth block. leftSize is then 1,048,480, 65,530 blocks remain, and left receives
				// 2,621,200 ms.
				long leftSize = firmwarefile.fileSize() - offset;
				left( leftSize/blockSize * leftTime );
			}
			else
			{
				// Each sample is the wall-clock span from Calendar readings around one write plus
				// its progress update.
				correctionTime[correctionTimeIdxStart] = c2.getTime().getTime()-c1.getTime().getTime();
				if ( correctionTimeIdxStart == 0 )
				{
					for (int i=0; i<correctionTime.length; i++ )
					{
						leftTime += correctionTime[i];
					}
					// Integer average of the five samples; for example, 30, 40, 40, 50 and 45 sum
					// to 205 and give 41 ms.
					leftTime /= correctionTime.length;
				}
			}
		}
		} finally {
			raf.close();
		}
		
		byte [] size = new byte[4];
		// The file length is cast to int and packed into four bytes by intTo4Bytes, the size part
		// of the close request.
		ByteUtility.intTo4Bytes(size, 0, (int) firmwarefile.fileSize());
		byte [] crc = new byte[2];
		// getCRC8 re-reads the whole file. Its byte goes in the first CRC slot and the second slot
		// stays zero, giving the size-then-CRC close payload.
		crc[0] = firmwarefile.getCRC8();
		ouCloseArea(size, crc);
		ouGetStatus();
		
		
		// Registered as a normal update, type 0x01, only after the close has succeeded.
		ouRegisterNormalUpdate();
		ouGetStatus();
		
		// The global command shares this object's interface, so the cold reset goes out over the
		// same session and routing. Done is reported after the reset request returns.
		IPMIGlobalCommand igc = new IPMIGlobalCommand(ipmiInterface);
		igc.coldReset();		
		message("Done");
	}

	/**
	 * Reports both the running version and the image's version through the progress listener. A
	 * failure reading the running version is swallowed, so the image version is still reported.
	 */
	public void printVersion(FirmwareFile firmwareFile) throws Exception
	{
		try 
		{
			NodeManagerVersion nodeManagerVersion = getNodeManagerVersion();
			message("ME Version : " + nodeManagerVersion.majorFirmwareRevision+"."+ByteUtility.byteToHex(nodeManagerVersion.minorFirmwareRevision)  );
		}
		catch (Exception e)
		{
			
		}
		// The image version packs minor and hotfix into one byte as (minor << 4) + hotfix, so
		// minor 1 and hotfix 5 give 0x15. The build prints build[1] before build[0].
		message("Image File Version : " + firmwareFile.moduleEntryTypes[0].majorVersion[0]+"."+
		ByteUtility.byteToHex(  (byte) ((firmwareFile.moduleEntryTypes[0].minorVersion[0]<<4) + firmwareFile.moduleEntryTypes[0].hotfix[0]) ) +" Build: "+
				ByteUtility.byteToHex(firmwareFile.moduleEntryTypes[0].build[1])+
				ByteUtility.byteToHex(firmwareFile.moduleEntryTypes[0].build[0])+
				"");
	}
	/**
	 * Console variant: prints the versions without the minor/hotfix packing, then raw hex of three
	 * header fields. It needs getAllHeader to have run first.
	 */
	public void printVersionTest(FirmwareFile firmwareFile) throws Exception
	{
		try 
		{
			NodeManagerVersion nodeManagerVersion = getNodeManagerVersion();
			System.out.println("ME version : " + nodeManagerVersion.majorFirmwareRevision+"."+nodeManagerVersion.minorFirmwareRevision);
		}
		catch (Exception e)
		{
			
		}
		
		System.out.println("Image version : " + firmwareFile.moduleEntryTypes[0].majorVersion[0]+"."+firmwareFile.moduleEntryTypes[0].hotfix[0]);
		System.out.println( ByteUtility.bytesToHex(firmwareFile.mfmHeader.headerVersion) );
		System.out.println( ByteUtility.bytesToHex(firmwareFile.moduleHeader.majorVersion) );
		System.out.println( ByteUtility.bytesToHex(firmwareFile.moduleHeader.minorVersion) );
	}
	
	
	//=================  API End ================================================
	
	private Exception ccode2Exception(byte completionCode){
		switch (completionCode){
		// The case labels are byte constants, so the switch matches the signed byte values without
		// widening.
		case CCODE_INVALID_FIELD:
			return new Exception("Invalid field");
		case (byte)0x80:
			return new Exception("Operation refused");
		case (byte)0x81:
			return new Exception("Flash error");
		case (byte)0x82:
			return new Exception("Opertation in progress (flash erase)");			
		default:
			break;
		}
		
		String msg = GlobalDefine.getCompletionCodeString(completionCode);
		return new Exception(msg);
	}

	
	
	
	
private void FW_HEADER____________ (){}
	/**
	 * One module entry, decoded from an 80-byte block. fromRaw reads the ten fields in order and
	 * consumes 4+16+2+2+2+2+16+20+4+4 = 72 bytes, leaving the last 8 unread.
	 */
	public class ModuleEntryType{
		byte 	header[] = new byte[4];
		byte 	reserved[] = new byte[16];
		public byte 	majorVersion[] = new byte[2];
		public byte 	minorVersion[]  = new byte[2];
		byte 	hotfix[]  = new byte[2];
		byte 	build[]  = new byte[2];
		byte 	name[] = new byte[16];
		byte 	hash[]  = new byte[20];
		byte 	moduleLen[]  = new byte[4];
		byte 	moduleFlags[]  = new byte[4];
		public void fromRaw(byte raw[]){
			int index = 0;
			System.arraycopy(raw, 0, header, 0,  header.length); index += header.length;
			System.arraycopy(raw, index, reserved, 0,  reserved.length); index += reserved.length;
			System.arraycopy(raw, index, majorVersion, 0,  majorVersion.length); index += majorVersion.length;
			System.arraycopy(raw, index, minorVersion, 0,  minorVersion.length); index += minorVersion.length;			
			System.arraycopy(raw, index, hotfix, 0,  hotfix.length); index += hotfix.length;
			System.arraycopy(raw, index, build, 0,  build.length); index += build.length;			
			
			System.arraycopy(raw, index, name, 0,  name.length); index += name.length;
			System.arraycopy(raw, index, hash, 0,  hash.length); index += hash.length;
			System.arraycopy(raw, index, moduleLen, 0,  moduleLen.length); index += moduleLen.length;			
			System.arraycopy(raw, index, moduleFlags, 0,  moduleFlags.length); index += moduleFlags.length;
			

		}		
		@Override
		public String toString(){
			String s="";
			s+="header = "+ByteUtility.bytesToHex(header)+"\n";
			s+="reserved = "+ByteUtility.bytesToHex(reserved)+"\n";
			s+="majorVersion = "+ByteUtility.bytesToHex(majorVersion)+"\n";
			s+="minorVersion = "+ByteUtility.bytesToHex(minorVersion)+"\n";
			s+="hotfix = "+ByteUtility.bytesToHex(hotfix)+"\n";
			s+="build = "+ByteUtility.bytesToHex(build)+"\n";
			// name is also shown as text, decoded with the platform default charset.
			s+="name = "+ByteUtility.bytesToHex(name) + "("+new String(name)+")\n";
			s+="hash = "+ByteUtility.bytesToHex(hash)+"\n";
			s+="moduleLen = "+ByteUtility.bytesToHex(moduleLen)+"\n";
			s+="moduleFlags = "+ByteUtility.bytesToHex(moduleFlags)+"\n";
			return s;
		}
	}	

	
	/**
	 * Its twelve fields sum to 4+4+4+2+2+2+2+4+4+20+16+16 = 80 bytes, which is the whole block
	 * that getAllHeader reads.
	 */
	public class ModuleHeader{
		// size : [80] to raw
		byte 	structId[] = new byte[4];
		byte 	structVer[] = new byte[4]; // Structure Version 
		byte 	flags[] = new byte[4]; // Structure Flags 
		
		byte 	majorVersion[] = new byte[2];
		byte 	minorVersion[] = new byte[2];
		byte 	hotfix[] = new byte[2];
		byte 	build[] = new byte[2];
		
		byte 	reserved[] = new byte[4];
		
		byte 	size[] = new byte[4];
		byte 	reserved2[] = new byte[20];
		
		byte 	name[] = new byte[16];
		byte 	reserved3[] = new byte[16];
		public void fromRaw(byte raw[]){
			int index = 0;
			System.arraycopy(raw, 0, structId, 0,  structId.length); index += structId.length;
			System.arraycopy(raw, index, structVer, 0,  structVer.length); index += structVer.length;
			System.arraycopy(raw, index, flags, 0,  flags.length); index += flags.length;			
			System.arraycopy(raw, index, majorVersion, 0,  majorVersion.length); index += majorVersion.length;
			System.arraycopy(raw, index, minorVersion, 0,  minorVersion.length); index += minorVersion.length;			
			System.arraycopy(raw, index, hotfix, 0,  hotfix.length); index += hotfix.length;
			System.arraycopy(raw, index, build, 0,  build.length); index += build.length;
			System.arraycopy(raw, index, reserved, 0,  reserved.length); index += reserved.length;
			System.arraycopy(raw, index, size, 0,  size.length); index += size.length;
			System.arraycopy(raw, index, reserved2, 0,  reserved2.length); index += reserved2.length;
			
			System.arraycopy(raw, index, name, 0,  name.length); index += name.length;
			System.arraycopy(raw, index, reserved3, 0,  reserved3.length); index += reserved3.length;
			
		}
		@Override
		public String toString(){
			String s="";
			s+="structId = "+ByteUtility.bytesToHex(structId)+"\n";
			s+="structVer = "+ByteUtility.bytesToHex(structVer)+"\n";
			s+="flags = "+ByteUtility.bytesToHex(flags)+"\n";
			
			s+="majorVersion = "+ByteUtility.bytesToHex(majorVersion)+"\n";
			s+="minorVersion = "+ByteUtility.bytesToHex(minorVersion)+"\n";
			s+="hotfix = "+ByteUtility.bytesToHex(hotfix)+"\n";
			s+="build = "+ByteUtility.bytesToHex(build)+"\n";
			s+="reserved = "+ByteUtility.bytesToHex(reserved)+"\n";

			s+="size = "+ByteUtility.bytesToHex(size)+"\n";
			s+="reserved2 = "+ByteUtility.bytesToHex(reserved2)+"\n";
			
			s+="name = "+ByteUtility.bytesToHex(name)+ "("+new String(name)+")\n";
			s+="reserved3 = "+ByteUtility.bytesToHex(reserved3)+"\n";
			return s;
		}
	}

	/**
	 * getAllHeader checks headerID, manifestVendor, headerType and headerVersion, and uses size
	 * and numModuleEntiries to locate the module header and the entries.
	 */
	public class MfmHeader{
		byte 	headerType[] = new byte[4]; //0x00	0	Header Type 
		byte 	headerLen[] = new byte[4]; //0x04	4	Length (including this field)
		byte 	headerVersion[] = new byte[4];//0x08	8	Header Version
		byte 	reserved1[] = new byte[4];//0x0C	12	Reserved1 
		
		byte 	manifestVendor[] = new byte[4];   //0x10	16	Manifest Vendor ID
		byte 	reserved2[] = new byte[4]; //0x14	20	Reserved2
		byte 	size[] = new byte[4]; //0x18	24	Size in 4-byte units
		byte 	headerID[] = new byte[4];//0x1C	28	Header ID
		
		byte 	numModuleEntiries[] = new byte[4];//0x20	32 Number of Module Entries 
		byte 	reserved3[] = new byte[92]; //0x24	36 Reserved
		//****** count = 128 if read
		public void fromRaw(byte raw[]){
			int index = 0;
			System.arraycopy(raw, 0, headerType, 0,  headerType.length); index += headerType.length;
			System.arraycopy(raw, index, headerLen, 0,  headerLen.length); index += headerLen.length;
			System.arraycopy(raw, index, headerVersion, 0,  headerVersion.length); index += headerVersion.length;			
			System.arraycopy(raw, index, reserved1, 0,  reserved1.length); index += reserved1.length;
			
			System.arraycopy(raw, index, manifestVendor, 0,  manifestVendor.length); index += manifestVendor.length;
			System.arraycopy(raw, index, reserved2, 0,  reserved2.length); index += reserved2.length;
			System.arraycopy(raw, index, size, 0,  size.length); index += size.length;
			System.arraycopy(raw, index, headerID, 0,  headerID.length); index += headerID.length;
			
			System.arraycopy(raw, index, numModuleEntiries, 0,  numModuleEntiries.length); index += numModuleEntiries.length;
			System.arraycopy(raw, index, reserved3, 0,  reserved3.length); index += reserved3.length;
			
		}
		
		@Override
		public String toString(){
			String s="";
			s+="headerType = "+ByteUtility.bytesToHex(headerType)+"\n";
			s+="headerLen = "+ByteUtility.bytesToHex(headerLen)+"\n";
			s+="headerVersion = "+ByteUtility.bytesToHex(headerVersion)+"\n";
			s+="reserved1 = "+ByteUtility.bytesToHex(reserved1)+"\n";
			s+="manifestVendor = "+ByteUtility.bytesToHex(manifestVendor)+"\n";
			s+="reserved2 = "+ByteUtility.bytesToHex(reserved2)+"\n";
			s+="size = "+ByteUtility.bytesToHex(size)+"\n";
			s+="headerID = "+ByteUtility.bytesToHex(headerID)+"\n";
			s+="numModuleEntiries = "+ByteUtility.bytesToHex(numModuleEntiries)+"\n";
			s+="reserved3 = "+ByteUtility.bytesToHex(reserved3)+"\n";
			return s;
		}
	}
	
	/**
	 * verifyMfMHeader compares the manifest fields, read least-significant byte first, with the
	 * first four constants. A mismatch on any one rejects the image.
	 */
	public final static long MANIFEST_HDR = 1312902436L; // "$MAN", little-endian
	public final static long DEFAULT_VENDOR = 0x8086;
	public final static long DEFAULT_HEADER_TYPE = 0x4;
	public final static long MANIFEST_VER_1_0 = 0x10000; // 1.0.0
	public final static long MANIFEST_MODULE_HDR = 1162693924L; // "$MME", little-endian
	/**
	 * verifyModuleHeader requires structId and structVer to equal these two values.
	 */
	public final static long MODULE_STRUCT_ID = 1146047780L; // "$MOD", little-endian
	public final static long MODULE_STRUCT_VER = 0;
	/**
	 * Wraps an image file on disk. The three header fields stay null until getAllHeader succeeds.
	 * fileSize, getCRC8 and openFileTest read the file directly on each call.
	 */
	public class FirmwareFile
	{
		MfmHeader mfmHeader;
		ModuleHeader moduleHeader;
		public ModuleEntryType moduleEntryTypes[];
		String filename;
		File firmware;
		public FirmwareFile()
		{
		}
		public FirmwareFile(String filename)
		{
			this.filename = filename;
			this.firmware = new File(filename);
		}	
		public long fileSize(){
			// File.length returns 0 for a file that does not exist.
			return firmware.length();
		}
		public void getAllHeader() throws Exception
		{
			// The finally block closes this file on every exit, including the verification
			// failures thrown below.
			RandomAccessFile r = new RandomAccessFile( firmware, "r" );
			try {
			int offset;
			byte[] data;
			data = new byte[128];
			offset=0;
			r.seek(offset);
			// Fewer than 128 bytes means the file is too short to hold a manifest header.
			if ( r.read(data) != data.length )
			{
				throw new Exception("File error");
			}
			mfmHeader = new MfmHeader();
			mfmHeader.fromRaw(data);
			if ( !verifyMfMHeader(mfmHeader) ){
				throw new Exception("Image currupted. MfMHeader error !");
			}
			
			
			// Example: a size field of 0x20 0x00 0x00 0x00 reads as 32, which places the module
			// header at byte 128.
			data = new byte[80];
			// the manifest size is counted in 4-byte units
			r.seek( ByteUtility.fourBytesToLongByLSBFirst(mfmHeader.size)*4 );
			r.read(data);
			moduleHeader = new ModuleHeader();			
			moduleHeader.fromRaw(data);
			if ( !verifyModuleHeader(moduleHeader) ){
				throw new Exception("Image currupted. Module Header error !");
			}
			
			long numModuleEntiriesField = ByteUtility.fourBytesToLongByLSBFirst(mfmHeader.numModuleEntiries);
			// Entries sit at fixed 80-byte strides starting at 0x290, so the count is rejected if
			// the last entry would end past the file. For example, 3 entries end at 0x290 + 240 =
			// 896 bytes. A negative count is rejected too.
			if ( numModuleEntiriesField < 0 || 0x290 + numModuleEntiriesField*80 > firmware.length() ){
				r.close();
				throw new Exception("Image currupted. MfMHeader error !");
			}
			// The bound check above limits the count to what fits in the file, so the int cast is
			// in range for any file whose length fits in an int.
			int numModuleEntiries = (int) numModuleEntiriesField;
			moduleEntryTypes = new ModuleEntryType[numModuleEntiries];			
			for (int i=0; i<numModuleEntiries; i++)
			{
				data = new byte[80];
				r.seek(0x290+i*80);
				r.read(data);
				moduleEntryTypes[i] = new ModuleEntryType();			
				moduleEntryTypes[i].fromRaw(data);
				// One entry failing verification rejects the whole image.
				if ( !verifyModuleEntryType(moduleEntryTypes[i]) ){
					throw new Exception("Image currupted. Module Entry type error !");
				}				
			}				
			
			} finally {
				r.close();
			}
		}
		private boolean verifyMfMHeader(MfmHeader mfmHeader){
			if ( ByteUtility.fourBytesToLongByLSBFirst(mfmHeader.headerID) != MANIFEST_HDR )
				return false;
			if ( ByteUtility.fourBytesToLongByLSBFirst(mfmHeader.manifestVendor) != DEFAULT_VENDOR )
				return false;
			if ( ByteUtility.fourBytesToLongByLSBFirst(mfmHeader.headerType) != DEFAULT_HEADER_TYPE )
				return false;
			if ( ByteUtility.fourBytesToLongByLSBFirst(mfmHeader.headerVersion) != MANIFEST_VER_1_0 )
				return false;				
			return true;
		}	
		private boolean verifyModuleHeader(ModuleHeader moduleHeader){
			if ( ByteUtility.fourBytesToLongByLSBFirst(moduleHeader.structId) != MODULE_STRUCT_ID )
				return false;
			if ( ByteUtility.fourBytesToLongByLSBFirst(moduleHeader.structVer) != MODULE_STRUCT_VER )
				return false;
			return true;
		}
		private boolean verifyModuleEntryType(ModuleEntryType moduleEntryType){
			if ( ByteUtility.fourBytesToLongByLSBFirst(moduleEntryType.header) != MANIFEST_MODULE_HDR )
				return false;
			// The 16 name bytes are decoded with the platform default charset. An entry with
			// Recovery anywhere in its name is refused, so such an image fails getAllHeader.
			String s = new String(moduleEntryType.name);
			if ( s.indexOf("Recovery") != -1 )
				return false;
			return true;
		}
		/**
		 * Reads the entire file into one array sized by its length cast to int, then returns
		 * CRC8.crc8 over all of it. The file must fit in memory, and one read must return every
		 * byte or the call throws.
		 */
		public byte getCRC8() throws Exception{
			new CRC8();
			RandomAccessFile r = new RandomAccessFile( firmware, "r" );

			int offset;
			byte[] data;
			
			data = new byte[(int) firmware.length()];
			offset=0;
			r.seek(offset);
			if ( r.read(data) != data.length )
			{
				throw new Exception("File read error");
			}
			
			byte crc8 = CRC8.crc8(data);
			
			r.close();
			return crc8;
		}
		/**
		 * Prints the file as hex, 16 bytes per line, seeking before each chunk. A length that is
		 * not a multiple of 16 ends with File read error on the final chunk.
		 */
		public void openFileTest() throws Exception
		{
			RandomAccessFile r = new RandomAccessFile( firmware, "r" );

			int i=0;
			int offset;
			byte[] data;
			
			while ( (long) i < firmware.length() )
			{
				data = new byte[16];
				offset=i;
				r.seek(offset);
				if ( r.read(data) != data.length )
				{
					throw new Exception("File read error");
				}
				System.out.println(ByteUtility.bytesToHex(data));
				i+=16;
			}
			
			r.close();
		}
	}
	

	
private void FUNC____________ (){}
	
private void MAIN____________(){}	
	/**
	 * Manual check: opens a session with fixed test settings at privilege 4, then runs prepare,
	 * status and capabilities and prints the results. Exceptions are printed, and the session is
	 * closed afterwards either way.
	 */
	public static void main_org (String[] args)
	{
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.10");
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte)4);
		
		IPMIDCMOEMCommand igc = new IPMIDCMOEMCommand(null);
		// A null controller ends the run before any command is sent.
		ISessionController sc = SessionControllerFactory.createSessionController(config,igc);
		if ( sc == null )
			return;	
		try
		{
			igc.ouPrepareForUpdate();

			OUStatus ouStatus= igc.ouGetStatus();
			System.out.println(""+ouStatus.toString());
			
			OUCapabilities ouCapabilities = igc.ouGetCapabilities();
			System.out.println("capabilities.areasSupported ="+ouCapabilities.areasSupported);
			System.out.println("capabilities.specialCapabilities ="+ouCapabilities.specialCapabilities);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		sc.closeSession();
	}
	

	public static void main_IPMB (String[] args)
	{
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.10");
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte)4);
		
		IPMILanCommand ilc = new IPMILanCommand(null);
		IPMIOEMCommand ioc = new IPMIOEMCommand(null);
		IPMIGlobalCommand igc = new IPMIGlobalCommand(null);
		IPMIDCMOEMCommand idc = new IPMIDCMOEMCommand(null);
		IPMIChassisCommand igc5 = new IPMIChassisCommand(null);
		ISessionController sc = SessionControllerFactory.createSessionController(config,ilc);
		if ( sc == null )
			return;	
		// All five command objects are switched to one IPMB object built on the session's
		// interface, configured with address 0x88 and channel 0. Every later request from them
		// goes through it.
		IPMB ipmb =  new IPMB(ilc.getIPMIInterface());
		ilc.setIPMIInterface(ipmb);
		ioc.setIPMIInterface(ipmb);
		igc.setIPMIInterface(ipmb);
		idc.setIPMIInterface(ipmb);
		igc5.setIPMIInterface(ipmb);
		
		ipmb.setAddress((byte)0x88);
		ipmb.setChannel((byte)0x00);
		try
		{
			DeviceInfo deviceInfo = igc.getDevice();
			System.out.println("deviceInfo = \n" + deviceInfo.toString());
			
			// Runs header parsing and a version read, then a full flashFlow of a fixed image path,
			// then waits 20 seconds before the session is closed.
			idc.test();
			
			System.out.println("i = " + 0);
			idc.flashFlow("c:\\SPSOperational.bin");
			
			System.out.println("wait for 20 seconds");
			try {Thread.sleep(20*1000);} catch (InterruptedException e) {}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		sc.closeSession();	
		
	}
	public static void main (String[] args)
	{
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.11");
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte)4);
		
		// Routes through IPMB as main_IPMB does, then reads the running version, parses a fixed
		// image, prints both versions, and requests statistics for domain 1, policy 0 and mode 0.
		IPMIDCMOEMCommand ilc = new IPMIDCMOEMCommand(null);
		IPMIGlobalCommand igc = new IPMIGlobalCommand(null);
		ISessionController sc = SessionControllerFactory.createSessionController(config,ilc);
		if ( sc == null )
			return;	
		IPMB ipmb =  new IPMB(ilc.getIPMIInterface());
		ilc.setIPMIInterface(ipmb);
		igc.setIPMIInterface(ipmb);

		ipmb.setAddress((byte)0x88);
		ipmb.setChannel((byte)0x00);
		try
		{
			NodeManagerVersion nodeManagerVersion = ilc.getNodeManagerVersion();
			System.out.println( nodeManagerVersion.toString() );
	
			FirmwareFile firmwareFile = ilc.createFirmwareFile("c:\\SPSOperational_1.5.bin");
			firmwareFile.getAllHeader();
			ilc.printVersionTest(firmwareFile);

			ilc.getNodeManagerStatistics((byte)1, (byte)0, (byte)0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		sc.closeSession();	
		
	}
	 
	public Progress getProgress() {
		return progress;
	}
	/**
	 * Set this before flashFlow to receive updates; null is allowed and silences them.
	 */
	public void setProgress(Progress progress) {
		this.progress = progress;
	}
}
