/*
 * Builds a list of IPMITypeSdr display rows from the sensor data records of the host held in
 * mConfig, and fills each row with a reading string, limits and a safe/unsafe/unknown status.
 * getSdrItems runs getSdrCommand, which loads the records once per IP into mIpToSDRs and then
 * calls getSdrDetailCommand for each record. That method sends live queries over the shared IPMI
 * interface: chassis power, system GUID, and the sensor value. It then picks a formatting and
 * status rule by event reading type code and sensor type. Event-type records take their status
 * from the highest set bit of a discrete offset. Threshold records take theirs from
 * checkSensorValue.
 */
package com.jalnefen.smcipmitool.command;

import android.content.Context;

import com.jalnefen.smcipmitool.R;
import com.jalnefen.smcipmitool.type.IPMITypeAten;
import com.jalnefen.smcipmitool.type.IPMITypeEnum;
import com.jalnefen.smcipmitool.type.IPMITypeSdr;
import com.jalnefen.smcipmitool.util.IPMILog;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class IPMISdrCommand  extends IPMICommand {
	private static final String PREFIX = "[IPMISdrCommand]";
	
	/**
	 * Record lists keyed by IP, filled on first use and never cleared, so a later call on this
	 * instance for the same IP reuses the records and skips the repository info and record reads.
	 */
	private final HashMap<String, List<?>> mIpToSDRs = new HashMap<String, List<?>>();
	
	/**
	 * Internal status codes kept as an int while a reading is worked out, then turned into
	 * IPMITypeEnum.READING by getStatus; any other value maps to unknown.
	 */
	private static final int READING_SAFE = 0;
	private static final int READING_UNSAFE = 1;
	private static final int READING_UNKNOWN = 2;
		
	public IPMISdrCommand(Context context, String ip, String id, String username, String password, boolean isNM){
		super(context, ip, id, username, password, isNM);
	}
	
	public ArrayList<IPMITypeSdr> getSdrItems() throws Exception{
		return getSdrCommand();
	}
	
	/**
	 * Returns null when the repository info can't be read, and an empty list when the record list
	 * is null. Otherwise it returns one row per record, in record order.
	 */
	private ArrayList<IPMITypeSdr> getSdrCommand() throws Exception{
		IPMILog.LogD(PREFIX, "[getSdrCommand]");
		
		ArrayList<IPMITypeSdr> list = new ArrayList<IPMITypeSdr>();

		List<?> sdrComps = null;
		IPMISDRCommand sdrCommand  = new IPMISDRCommand(mIpmiCMMOEMCommand.getIPMIInterface());
		// Only a missing map entry triggers a fetch; a cached list is used as is, even if it is
		// empty.
		if (mIpToSDRs.get(mConfig.getIp()) == null){
			SDRInfo sdrInfo = sdrCommand.getSDRRepositoryInfoModal();
			if (sdrInfo == null){
				IPMILog.LogW(PREFIX, "Get SDR Repository error");
				return null;
			}
			// The record count from the repository info tells getSDRsEx how many records to read;
			// the result is cached before it is checked for null.
			sdrComps = sdrCommand.getSDRsEx(sdrInfo.getRecordCount());
			mIpToSDRs.put(mConfig.getIp(), sdrComps);
		}else
			sdrComps = mIpToSDRs.get(mConfig.getIp());
		
		IPMILog.LogD(PREFIX, "Getting sensors name...");
		if(sdrComps != null){
			SDRRecord com;
			IPMITypeSdr data;
			// Elements are cast to SDRRecord, so the cached list must hold only SDRRecord objects.
			for (Iterator<?> iter = sdrComps.iterator(); iter.hasNext();) {
				data = new IPMITypeSdr();
				com = (SDRRecord) iter.next();
					
				// Records with these event reading type codes get their event reading type set
				// instead of a record id and sensor type; getSdrDetailCommand tests the same four
				// codes to choose its discrete path.
				if (com.getEventReadingTypeCode()==(byte)0x03 || com.getEventReadingTypeCode()==(byte)0x06 ||
						com.getEventReadingTypeCode()==(byte)0x09 || com.getEventReadingTypeCode()==(byte)0x6F) {
					IPMILog.LogD(PREFIX, "event reading type code");
					
					data.setSensorName(getSensorName(com));
					data.setEventReadingType(com.getEventReadingTypeCode());
					data.setIP(mConfig.getIp());
					data.setPort(Integer.toString(mConfig.getPort()));
					data.setRecordType("Sensor");
					getSdrDetailCommand(com, data);
					list.add(data);	
				} else {
					// The listed sensor-type groups all set name, record id and sensor type the
					// same way; only the log text differs between them.
					if (com.getSensorType() == (byte)0x01 ||
						com.getSensorType() == (byte)0x02 ||
						com.getSensorType() == (byte)0x04 ||
						com.getSensorType() == (byte)0x09 ||
						com.getSensorType() == (byte)0x0B ||
						com.getSensorType() == (byte)0xC0) {
						IPMILog.LogD(PREFIX, "temp/volt/fan");
						
						data.setSensorName(getSensorName(com));
						data.setRecordId(getSensorID(com));
						data.setSensorType(com.getSensorType());
					} else if (com.getSensorType() == (byte)0x05 ||
							com.getSensorType() == (byte)0x08 ||
							com.getSensorType() == (byte)0x15 ||
							com.getSensorType() == (byte)0x07) {
						IPMILog.LogD(PREFIX, "intrusion/pwr/event/AMI");
						
						data.setSensorName(getSensorName(com));		
						data.setRecordId(getSensorID(com));
						data.setSensorType(com.getSensorType());
					} else if (com.getSensorType() == (byte)0x0D) { //HDD
						IPMILog.LogD(PREFIX, "HDD");
						
						data.setSensorName(getSensorName(com));		
						data.setRecordId(getSensorID(com));
						data.setSensorType(com.getSensorType());
					} else if (com.getSensorType() == (byte)0x23) { //watchdog
						IPMILog.LogD(PREFIX, "watchdog sensor");
						
						data.setSensorName(getSensorName(com));		
						data.setRecordId(getSensorID(com));
						data.setSensorType(com.getSensorType());
					} else{
						// Unlisted types get a name and record id but no sensor type.
						IPMILog.LogD(PREFIX, "Other");
						
						data.setSensorName(getSensorName(com));		
						data.setRecordId(getSensorID(com));
					}
					
					data.setIP(mConfig.getIp());
					data.setPort(Integer.toString(mConfig.getPort()));
					data.setRecordType("Sensor");
					// Every record triggers a detail call, which also repeats the chassis power
					// and GUID queries, so N records cost N of each.
					getSdrDetailCommand(com, data);	
					list.add(data);
				}			
			}
		}

		IPMILog.LogD(PREFIX, "[getSRDCommand] Done");
		return list;
	}
	
	private String getSensorName(SDRRecord com) {
		return com.getSensorName();
	}
	
	/**
	 * Narrows the record id from SDRRecord to an int for the row.
	 */
	private int getSensorID(SDRRecord com) {
		return (int) com.getRecordID();
	}
	
	private IPMITypeEnum.READING getStatus(int value){
		switch(value){
			case READING_SAFE:
				return IPMITypeEnum.READING.safe;
			case READING_UNSAFE:
				return IPMITypeEnum.READING.unsafe;
		    default:
		    	return IPMITypeEnum.READING.unknown;
		}
	}

	/**
	 * Fills data in place. The reading, limits and status start as empty or unknown, and a branch
	 * overwrites only what it handles. A threshold-branch record whose type matches no case, or a
	 * record matching no branch, keeps those defaults or gets nothing set on data at all.
	 */
	private void getSdrDetailCommand(final SDRRecord com, final IPMITypeSdr data) throws Exception{
		IPMILog.LogD(PREFIX, "[getSdrDetailCommand]");

		int status;
		byte value;
		String reading;
		String highLimit;
		String lowLimit;
		
		reading = "";
		highLimit = "";
		lowLimit = "";
		status = READING_UNKNOWN;
		final IPMISDRCommand sdrCommand = new IPMISDRCommand(mIpmiCMMOEMCommand.getIPMIInterface());
		IPMIChassisCommand chassisCommand = new IPMIChassisCommand(mIpmiCMMOEMCommand.getIPMIInterface());
		// Power state and GUID are read before any branch because several branches change their
		// result by them: power off forces not-available readings, and the GUID selects the micro
		// blade, Aten and OSA special cases.
		boolean isSystemOn = chassisCommand.isPowerOn();  
		byte[] returnGUID = new IPMIMessagingCommand(sdrCommand.getIPMIInterface()).getSystemGUID();
		boolean isMBN = IPMIMessagingCommand.isMicroBladeNodeGUID(returnGUID);
		
		if(com != null){
			if (com.getEventReadingTypeCode()==(byte)0x03 || com.getEventReadingTypeCode()==(byte)0x06 ||
  				  com.getEventReadingTypeCode()==(byte)0x09 || com.getEventReadingTypeCode()==(byte)0x6F) {
				IPMILog.LogD(PREFIX, "event reading type code");
				
				// For event-type records the reading is one discrete offset byte, whose set bits
				// are scanned below.
				byte status_readingByte = sdrCommand.getDiscreteOffset(com.getSensorNumber());

				// index of the highest bit set in the discrete offset, -1 if none
				int status_index = -1;
				// A byte of 0xFF is taken as no reading and leaves status_index at -1.
				if(status_readingByte != (byte)0xFF){
					status_index = -1;
					for(int i = 0; i < 8; i++){
						// Masking with 0xFF makes the shift act on the unsigned value. Since later
						// set bits overwrite earlier ones, 0x12 (bits 1 and 4) yields index 4.
						int temp = (int)status_readingByte&0xFF;
						temp = (byte) (temp >> i);
						if((temp&0x01) == (byte)0x01){
							status_index = (byte)i;
						}
					}
				}

				// With no bit set the reading shows the not-available string; otherwise the
				// GlobalDefine lookup turns the code, type and bit index into text.
				if(status_index == -1)
					reading = mContext.getString(R.string.common_not_available);
				else{
					reading = GlobalDefine.getDiscreteSensorReading(com.getEventReadingTypeCode(), com.getSensorType(), (byte)status_index);
				}
				
				// Code 0x6F picks its status rule by sensor type; a type not listed here keeps
				// status unknown.
				if(com.getEventReadingTypeCode() == 0x6F){
					// For type 0x05 no set bit means good: the reading becomes the platform OK
					// string and status safe, and any set bit is unsafe.
					if(com.getSensorType() == 0x05){
						if(status_index == -1){
							reading = mContext.getString(android.R.string.ok);
							status = READING_SAFE;
						}else
							status = READING_UNSAFE;															
					}else if(com.getSensorType() == 0x07){
						// Types 0x07, 0x0C and 0x0D each treat their listed indices as safe, -1 as
						// unknown and every other index as unsafe; type 0x08 also counts -1 as
						// unsafe.
						if(status_index == 7 )
							status = READING_SAFE;
						else if(status_index == -1){
							status = READING_UNKNOWN;															
						}else{
							status = READING_UNSAFE;															
						}
					}else if(com.getSensorType() == 0x08){
						if(status_index == 0)
							status = READING_SAFE;
						else
							status = READING_UNSAFE;
					}else if(com.getSensorType() == 0x0C){
						if(status_index == 6)
							status = READING_SAFE;
						else if(status_index == -1){
							status = READING_UNKNOWN;															
						}else{
							status = READING_UNSAFE;
						}
					}else if(com.getSensorType() == 0x0D){
						if(status_index == 0 || status_index == 4)
							status = READING_SAFE;
						else if(status_index == -1){
							status = READING_UNKNOWN;															
						}else{
							status = READING_UNSAFE;
						}
					}else if(com.getSensorType() == 0x29){
						if(status_index == 2)
							status = READING_SAFE;
						else if(status_index == 1)
							status = READING_UNSAFE;
						else{
							status = READING_UNKNOWN;															
						}	
					}else if(com.getSensorType() == (byte)0xC3){
						// Byte.toString prints the signed value, so 0x80 shows as -128, while
						// status stays unknown.
						reading = Byte.toString(status_readingByte);
					}else if(com.getSensorType() == (byte)0xC4){
						// Type 0xC4 compares the whole byte, not the bit index. Values 3 and
						// anything above 5 keep the lookup reading and unknown status.
						if(status_readingByte == 0){
							reading = "Normal";
							status = READING_SAFE;
						}
						if(status_readingByte == 1){
							reading = "Warning";
							status = READING_UNSAFE;
						}
						if(status_readingByte == 2){
							reading = "Critical";
							status = READING_UNSAFE;
						}
						if(status_readingByte == 4){
							reading = "Flashing";
							status = READING_UNKNOWN;
						}
						if(status_readingByte == 5){
							reading = "Initializing";
							status = READING_UNKNOWN;
						}
					}
				}else{
					// Other codes use the bit index. Index 0 is safe for 0x03 and 0x06 and unknown
					// for 0x09. Index 1 is safe for 0x03 and 0x09 and unsafe for 0x06. Index 5
					// under 0x09 is unsafe, and any other index stays unknown.
					if(status_index == 0){
						if(com.getEventReadingTypeCode() == 0x03 || com.getEventReadingTypeCode() == 0x06)
							status = READING_SAFE;
						else
							status = READING_UNKNOWN;																	
					}else if(status_index == 1){
						if(com.getEventReadingTypeCode() == 0x03)
							status = READING_SAFE;
						else if(com.getEventReadingTypeCode() == 0x06){
							status = READING_UNSAFE;
						}else if(com.getEventReadingTypeCode() == 0x09){
							status = READING_SAFE;
						}
					}else if(status_index == 5 && com.getEventReadingTypeCode() == 0x09){
						status = READING_UNSAFE;
					}
				}
				
				// Power off replaces the reading with a literal text rather than the localized
				// string, after the status was already chosen.
				if (isSystemOn == false) {
					reading = "N/A";
				}
				
				// The status is forced to unknown only when the reading equals the localized
				// not-available string exactly.
				data.setStatus(getStatus(reading.compareTo(mContext.getString(R.string.common_not_available)) != 0 ? status : READING_UNKNOWN));
				data.setEventTypeCode(reading);

				IPMILog.LogD(PREFIX, "[getSRDDetailCommand] Done");
				return;
			} else {
				// Type 0x08 enters this threshold branch only when its unit is "Watts"; other 0x08
				// records fall through to the discrete branch below.
				if (com.getSensorType() == (byte)0x01 ||
					com.getSensorType() == (byte)0x02 ||
					com.getSensorType() == (byte)0x03 ||
					com.getSensorType() == (byte)0x04 ||
					(com.getSensorType() == (byte)0x08 && com.getUnit().equals("Watts")) ||	
					com.getSensorType() == (byte)0x09 ||
					com.getSensorType() == (byte)0x0A ||
					com.getSensorType() == (byte)0x0B ||
					com.getSensorType() == (byte)0xC0 ||
					com.getSensorType() == (byte)0xC1 ||
					com.getSensorType() == (byte)0xC2) {
					
					IPMILog.LogD(PREFIX, "temp/volt/fan");
					// One raw reading byte is fetched up front for all cases; case 0xC0 replaces
					// it with its own value, and the resulting value is also what checkSensorValue
					// receives.
					value = sdrCommand.getSensorReading(com.getSensorNumber());
					
					switch (com.getSensorType()) {
					// Case 0xC0 reads the full sensor value. If that returns null, the limits are
					// blanked and the reading is not-available, and value keeps the plain reading
					// byte.
					case (byte)0xC0: {
						byte[] valueList = sdrCommand.getFullSensorValue(com.getSensorNumber());
						reading = mContext.getString(R.string.common_not_available);
						if(valueList == null){
							highLimit = "";
							lowLimit = "";
							break;
						}
						// Byte 2 holds the state code, and a set 0x20 bit in byte 1 forces it to
						// 7, which maps to not-available here and to unknown in checkSensorValue;
						// for example bytes 1 and 2 of 0x00 and 0x02 give sdr_high and safe.
						value = valueList[2];
						if((valueList[1] & 0x20) > 0)
							value = 7;
						
						if(value == (byte)0x00)
							reading = mContext.getString(R.string.sdr_low);
						else if(value == (byte)0x01)
							reading = mContext.getString(R.string.sdr_mid);
						else if(value == (byte)0x02)
							reading = mContext.getString(R.string.sdr_high);
						else if(value == (byte)0x04)
							reading = mContext.getString(R.string.sdr_over);
						else
							reading = mContext.getString(R.string.common_not_available);
						
						// A limit of exactly 0 is shown as not-available here and in the other
						// threshold cases that test for 0.
						highLimit = com.getHiLimit() == 0 ? mContext.getString(R.string.common_not_available) : "" + com.getHiLimit();
						lowLimit = com.getLowLimit() == 0 ? mContext.getString(R.string.common_not_available) : "" + com.getLowLimit();
						
						// Bit 0x10 of the first threshold-mask byte must be set for a high limit
						// to be shown; checkSensorValue uses the same bit to decide whether to
						// test the high limit.
						if((com.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0] & 0x10) != 0x10)
							highLimit = mContext.getString(R.string.common_not_available);
						break;
					}
					case (byte)0xC1:
						// Readings are masked to 0..255 before conversion because Java bytes are
						// signed; 0x00 and 0xFF count as no reading here.
						if(value != (byte)0xFF && value != (byte)0x00)
							reading = (int)com.calSensorReading(value&0xFF) + " " + mContext.getString(R.string.common_fan_speed_unit);
						else
							reading = mContext.getString(R.string.common_not_available);
						highLimit = mContext.getString(R.string.common_not_available);
						lowLimit = mContext.getString(R.string.common_not_available);
						break;
					case (byte)0xC2:
					case 0x08:
					case 0x09:
					case 0x0A:
					case 0x0B:	
						if(value == (byte)0xFF){
							reading = mContext.getString(R.string.common_not_available);
							highLimit = mContext.getString(R.string.common_not_available);
							lowLimit = mContext.getString(R.string.common_not_available);
						}	
						else{
							// The converted value is truncated to an int and followed by the
							// record's own unit string.
							reading = (int)com.calSensorReading(value&0xFF) + " " + com.getUnit();
							highLimit = com.getHiLimit() == 0 ? mContext.getString(R.string.common_not_available) : "" + com.getHiLimit();
							lowLimit = com.getLowLimit() == 0 ? mContext.getString(R.string.common_not_available) : "" + com.getLowLimit();
						}
						
						if((com.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0] & 0x10) != 0x10)
							highLimit = mContext.getString(R.string.common_not_available);
						break;
					case 0x01:
						// Case 0x01 treats 0x80 and 0xFF as no reading, so 0x00 is still converted
						// and formatted.
						if(value == (byte)0x80 || value == (byte)0xFF){
							reading = mContext.getString(R.string.common_not_available);
							highLimit = mContext.getString(R.string.common_not_available);
							lowLimit = mContext.getString(R.string.common_not_available);
						}	
						else{
							// The limits pass through showCandF too, so a limit of 0 shows as
							// not-available, not 0°C.
							reading = showCandF((int) com.calSensorReading(value&0xFF));
							highLimit = showCandF((int) com.getHiLimit());
							lowLimit = showCandF((int) com.getLowLimit());					
						}
						if((com.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0] & 0x10) != 0x10)
							highLimit = mContext.getString(R.string.common_not_available);
						break;
					case 0x02:
					case 0x04:

						if (com.getSensorType() == 0x02){
							if(value != (byte)0xFF && value != 0x00){
								reading = (com.doubleToString(com.calSensorReading(value&0xFF)) + " V");							
								highLimit = (com.doubleToString(com.getHiLimit()) + " V");
								lowLimit = (com.doubleToString(com.getLowLimit()) + " V");
							}else {
								IPMILog.LogD(PREFIX, "value ======================= " + value);
								reading = mContext.getString(R.string.common_not_available);
								highLimit = mContext.getString(R.string.common_not_available);
								lowLimit = mContext.getString(R.string.common_not_available);
							}

							if((com.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0] & 0x10) != 0x10)
								highLimit = mContext.getString(R.string.common_not_available);
							

							// On a micro blade node, a voltage sensor named with VBAT never shows
							// a high limit.
							if (isMBN && com.getSensorName().contains("VBAT"))
								highLimit = mContext.getString(R.string.common_not_available);
						}else{
							if(value != (byte)0xFF && value != 0x00) {
								reading = (int) com.calSensorReading(value&0xFF) + " " + mContext.getString(R.string.common_fan_speed_unit);
								highLimit = (int) com.getHiLimit() + " " + mContext.getString(R.string.common_fan_speed_unit);
								lowLimit = (int) com.getLowLimit() + " " + mContext.getString(R.string.common_fan_speed_unit);
							}else{
								reading = mContext.getString(R.string.common_not_available);
								highLimit = mContext.getString(R.string.common_not_available);
								lowLimit = mContext.getString(R.string.common_not_available);
							}														
							
							if((com.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0] & 0x10) != 0x10)
								highLimit = mContext.getString(R.string.common_not_available);
						}
						break;
					case 0x03:
						if(value != (byte)0xFF && value != 0x00) {
							reading = com.doubleToString(com.calSensorReading(value&0xFF)) + " A";
							highLimit = com.doubleToString(com.getHiLimit()) + " A";
					 		lowLimit = com.doubleToString(com.getLowLimit()) + " A";
						}else{
							IPMILog.LogD(PREFIX, "value ======================= " + value);
							reading = mContext.getString(R.string.common_not_available);
							highLimit = mContext.getString(R.string.common_not_available);
					 		lowLimit = mContext.getString(R.string.common_not_available);
						}

						if((com.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0] & 0x10) != 0x10)
							highLimit = mContext.getString(R.string.common_not_available);
						break;
					// Unreachable for the types the branch admits except 0x08 without matching a
					// case value, leaving all three strings empty.
					default:
						reading = "";
						highLimit = "";
						lowLimit = "";
						break;
					}
					// Power off overrides whatever the switch produced, but status is still
					// derived from the raw value below.
					if(isSystemOn == false){
						reading = mContext.getString(R.string.common_not_available);
						highLimit = mContext.getString(R.string.common_not_available);
						lowLimit = mContext.getString(R.string.common_not_available);
					}

					
					// A not-available reading on a board that IPMITypeAten.isAten recognizes
					// counts as unsafe while the system is on, the record reports a value, a limit
					// is nonzero and the type is not 0xC1. Otherwise the usual threshold check
					// decides.
					if (reading.equalsIgnoreCase(mContext.getString(R.string.common_not_available)) && IPMITypeAten.isAten(returnGUID)) {
						if(isSystemOn && com.isIsValueAvailable() && (com.getHiLimit() != 0 || com.getLowLimit() != 0) && com.getSensorType() != (byte)0xC1)
							data.setStatus(IPMITypeEnum.READING.unsafe);
						else
							data.setStatus(getStatus(checkSensorValue(value, com)));
					} else {
						data.setStatus(getStatus(checkSensorValue(value, com)));
						
					}
					data.setReading(reading);
					data.setLowLimit(lowLimit);
					data.setHighLimit(highLimit);
					
					IPMILog.LogD(PREFIX, "[getSRDDetailCommand] Done");
					return;
				} else if (com.getSensorType() == (byte)0x05 ||
						com.getSensorType() == (byte)0x08 ||
						com.getSensorType() == (byte)0x15 ||
						com.getSensorType() == (byte)0x07) {
					IPMILog.LogD(PREFIX, "intrusion/pwr/event/AMI");
					
					// This group reads the full sensor value. It gives unknown and not-available
					// when that read fails or power is off, and it never shows limits.
					byte[] valueList = sdrCommand.getFullSensorValue(com.getSensorNumber());
					if(valueList == null || isSystemOn == false) {
						IPMILog.LogD(PREFIX, "Other");
						status = READING_UNKNOWN;
						reading = mContext.getText(R.string.common_not_available).toString();
					} else {
						// Byte 2 of zero is safe and anything else unsafe, except that type 0x08
						// also takes 0x01 as safe.
						if(valueList[2] == (byte)0){
							status = READING_SAFE;
						}else{
							status = READING_UNSAFE;
						}
						if(com.getSensorType() == (byte)0x08 && valueList[2] == (byte)0x01)
							status = READING_SAFE;
						
						// On an OSA GUID, type 0x08 follows its own mapping instead: 0x02 safe,
						// 0x00 unsafe, and any other value unknown.
						if(com.getSensorType() == (byte)0x08 && IPMIMessagingCommand.isOSAGUID(returnGUID)){
							if(valueList[2] == (byte)0x02)
								status = READING_SAFE;
							else if(valueList[2] == (byte)0x00)
								status = READING_UNSAFE;
							else
								status = READING_UNKNOWN;
						}

						// The reading shown is the whole response in hex, not a decoded state.
						reading = ByteUtility.bytesToHex(valueList);						
					}
					data.setStatus(getStatus(status));
					data.setReading(reading);
					data.setLowLimit(mContext.getText(R.string.common_not_available).toString());
					data.setHighLimit(mContext.getText(R.string.common_not_available).toString());
				} else if (com.getSensorType() == (byte)0x0D) { //HDD
					IPMILog.LogD(PREFIX, "HDD");
					
					// HDD rows set only reading and status; their limits are left as they were.
					byte[] valueList = sdrCommand.getFullSensorValue(com.getSensorNumber());

					// Fewer than four bytes leaves status unknown and shows no_reading.
					if(valueList == null || valueList.length < 4) 
						reading = mContext.getString(R.string.no_reading);
					else {
						// Bits of byte 2 are tested from lowest to highest and the first match
						// wins, so 0x03 reports presence and safe, not fault; only when byte 2 has
						// no bit set is byte 3 checked.
						if((byte)(valueList[2]&0x01) == (byte)0x01){
							status = READING_SAFE;
							reading = mContext.getString(R.string.hdd_drive_presence);
						}else if((byte)(valueList[2]&0x02) == (byte)0x02){
							status = READING_UNSAFE;
							reading = mContext.getString(R.string.hdd_drive_fault);
						}else if((byte)(valueList[2]&0x04) == (byte)0x04){
							status = READING_UNSAFE;
							reading = mContext.getString(R.string.hdd_predictive_failure);
						}else if((byte)(valueList[2]&0x08) == (byte)0x08){
							status = READING_UNSAFE;
							reading = mContext.getString(R.string.hdd_hot_spare);
						}else if((byte)(valueList[2]&0x10) == (byte)0x10){
							status = READING_SAFE;
							reading = mContext.getString(R.string.hdd_check_progress);
						}else if((byte)(valueList[2]&0x20) == (byte)0x20){
							status = READING_UNSAFE;
							reading = mContext.getString(R.string.hdd_critical_array);
						}else if((byte)(valueList[2]&0x40) == (byte)0x40){
							status = READING_UNSAFE;
							reading = mContext.getString(R.string.hdd_failed_array);
						}else if((byte)(valueList[2]&0x80) == (byte)0x80){
							status = READING_UNSAFE;
							reading = mContext.getString(R.string.hdd_rebuild_progress);
						}else if((byte)(valueList[3]&0x01) == (byte)0x01){
							status = READING_UNSAFE;
							reading = mContext.getString(R.string.hdd_rebuild_aborted);
						}else if(valueList[2] == (byte)0x00 && valueList[3] == (byte)0x00){
							// Both bytes zero means the drive-not-present text with unknown
							// status; other bits of byte 3 fall to the last branch as unknown text
							// but unsafe.
							status = READING_UNKNOWN;
							reading = mContext.getString(R.string.hdd_not_present);
						}else{
							status = READING_UNSAFE;
							reading = mContext.getString(R.string.common_unknow_status);
						}
					}

					data.setStatus(getStatus(status));
					data.setReading(reading);
				} else if (com.getSensorType() == (byte)0x23) { //watchdog
					IPMILog.LogD(PREFIX, "watchdog sensor");

					// The watchdog sensor starts as safe and drops to unknown unless the byte is
					// exactly 0x01, 0x02 or 0x04.
					value = sdrCommand.getSensorReading(com.getSensorNumber());
					status = READING_SAFE;

					if(value == (byte)0x01){
						reading = mContext.getString(R.string.tr_idle);
					}else if(value == (byte)0x02){
						reading = mContext.getString(R.string.tr_active);
					}else if(value == (byte)0x04){
						reading = mContext.getString(R.string.tr_busy);
					}else{
						reading = mContext.getString(R.string.common_not_available);
						status = READING_UNKNOWN;
					}
					
					data.setReading(reading);
					data.setStatus(getStatus(status));
					data.setLowLimit(mContext.getText(R.string.common_not_available).toString());
					data.setHighLimit(mContext.getText(R.string.common_not_available).toString());
				}
				
				IPMILog.LogD(PREFIX, "[getSRDDetailCommand] Done");
				return;
			}
		}
	}
	/**
	 * Formats whole degrees Celsius with a rounded Fahrenheit value, for example 25 gives
	 * 25°C/77°F and -10 gives -10°C/14°F; 0 returns the not-available string.
	 */
	protected String showCandF(int temp) {
		if(temp == 0)
			return mContext.getText(R.string.common_not_available).toString();
		return temp + "\u00B0C/" + (long) Math.round((double)(temp*(1.8)+32.0)) + "\u00B0F";	
	}
	
	/**
	 * Returns one of the READING_* codes for a threshold record from its raw byte, limits and
	 * threshold mask.
	 */
	private int checkSensorValue(byte value, SDRRecord sdrComp) {		
		if (sdrComp.getSensorType() == (byte)0xC0) {
			if(value == (byte)0x00 || value == (byte)0x01 || value == (byte)0x02)
				return READING_SAFE;
			else if(value == (byte)0x04)
				return READING_UNSAFE;
			else
				return READING_UNKNOWN;			
		} else if (sdrComp.getSensorType() == (byte)0xC1) {
			// For 0xC1 only 0x00 and 0xFF are unknown; every other value falls through to the
			// final safe return without any limit test.
			if(value == (byte)0x00 || value == (byte)0xff)
				return READING_UNKNOWN;			
		} else {
			double sensor_value, hi_limit, low_boundary;
			boolean not_available = false;

			// Type 0x01 treats 0x80 and 0xFF as unavailable, and other types treat 0xFF and 0x00;
			// the value is converted before that check but only used after it.
			if (sdrComp.getSensorType() == (byte)0x01) {
				if(value == (byte)0x80 || value == (byte)0xff)
					not_available = true;
				sensor_value = sdrComp.calSensorReading(value&0xff);
			}else {
				if(value == (byte)0xff || value == (byte)0x00)
					not_available = true;
				sensor_value = sdrComp.calSensorReading(value&0xff);
			}
			if(not_available)
				return READING_UNKNOWN;

			hi_limit = sdrComp.getHiLimit();
			low_boundary = sdrComp.getLowLimit();

			// With both limits zero there is nothing to compare against, so the sensor counts as
			// safe.
			if(hi_limit == 0 && low_boundary == 0)
				return READING_SAFE;

			// Bit 0x02 of the first mask byte enables the low test and bit 0x10 the high test.
			// Both compare inclusively, so with limits 10 and 80, a value of 80 is unsafe when bit
			// 0x10 is set and safe when it is not.
			if((sdrComp.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0] & 0x02) == 0x02){
				if (sensor_value <= low_boundary)
					return READING_UNSAFE;
			}

			if((sdrComp.getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask()[0] & 0x10) == 0x10){
				if (sensor_value >= hi_limit)
					return READING_UNSAFE;
			}
			
			return READING_SAFE;
		}
		// Reached by 0xC1 values other than 0x00 and 0xFF, and by any type this method does not
		// treat apart.
		return READING_SAFE;
	}
}
