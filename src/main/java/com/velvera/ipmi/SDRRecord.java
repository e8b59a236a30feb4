/*
 * Turns raw sensor data record byte arrays into SDRRecord objects and converts their stored raw
 * bytes into scaled readings and threshold values. fromRaw reads a layout with conversion factors
 * and thresholds at fixed offsets 0–47 and a name from byte 48 on. fromRawSDRType2 reads a shorter
 * layout whose name starts at byte 32. Both parsers also register every record in three static
 * sorted maps, so all instances share that lookup state. Callers go from a parsed record through
 * getNumericDataFormatValue and calSensorReading to get converted values, which the getters and
 * text formatters then report.
 */
package com.velvera.ipmi;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Holds two kinds of data: fields decoded by the parsers, and runtime state (currentValue,
 * sensorStatus, isValueAvailable, raw) that only reaches the object through setters.
 */
public class SDRRecord {

    public static byte SENSOR_TYPE_TEMPERATURE=0x01;
	public static byte SENSOR_TYPE_VOLTAGE=0x02;
	public static byte SENSOR_TYPE_FAN=0x04;
	public static byte SENSOR_TYPE_INTRUSION=0x05;
	public static byte SENSOR_TYPE_POWER_SUPPLY=0x08;
	public static byte SENSOR_TYPE_POWER_SUPPLY_AND_INTRUSION=(byte)0x79;
	/**
	 * 0xC0 is 192, outside the byte range, so the cast stores -64; sensor type bytes read from
	 * data compare equal to it without masking.
	 */
	public static byte SENSOR_TYPE_TEXT_TEMPERATURE=(byte)0xC0;
	
	/**
	 * Keys are the unsigned sensor number as a decimal string, so String ordering applies: "10"
	 * sorts before "9". A later parsed record with the same key replaces the earlier entry.
	 */
	public static SortedMap sensorNumberToSensorName = new TreeMap();
	public static SortedMap sensorNumberToSDRRecord = new TreeMap();
	/**
	 * Reverse of sensorNumberToSensorName, keyed by the trimmed name. Two sensors with the same
	 * name keep only the number of the one parsed last.
	 */
	public static SortedMap sensorNameToSensorNumber = new TreeMap();

	/**
	 * Built little-endian from bytes 0 and 1, so its range is 0..65535.
	 */
	private   int  recordID;//Record ID
	private   byte SDRVersion;//SDR Version
	private   byte recordType;
	private   byte recordLength;//Record Length
	private   byte sensorOwnerID;//Sensor Owner ID
	private   byte sensorOwnerLUN;
	private   byte sensorNumber;//Sensor Number
	private   byte entityID;//Entity
	private   byte entityInstance;//Entity
	private   byte sensorInitialization;
	private   byte sensorCapabilities;
	private   byte sensorType;//Sensor Type
	private   byte eventReadingTypeCode;//Event/Reading Type Code
	private   byte[] assertionEventMask_LowerThresholdReadingMask;
	private   byte[] dassertionEventMask_UpperThresholdReadingMask;
	private   byte[] discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask;
	private   byte sensorUnits1;//Sensor Units
	private   byte sensorUnits2;
	private   byte sensorUnits3;
	private   byte linearization;//Linearization
	/**
	 * Signed decoded value, -512..511 after fromRaw. It is the M factor used by calSensorReading.
	 */
	private   int  linearMultiplier;//M Multiplier
	private   byte tolerance;//Tolerance	 
	/**
	 * Signed decoded value, -512..511 after fromRaw. It is the B factor used by calSensorReading.
	 */
	private   int  linearOffset;//B Offset
	private   int  accuracy;//Accuracy	
	private   byte accuracyExp;//Accuracy exponent	 
	private   byte sensorDirection;
	/**
	 * Signed exponent in -8..7 after fromRaw. It is the power of ten applied to the whole linear
	 * result.
	 */
	private   byte Rexp;
	/**
	 * Signed exponent in -8..7 after fromRaw. It is the power of ten applied only to the B offset.
	 */
	private   byte Bexp;
	private   byte analogCharacteristicFlags;//Analog Characteristic Flags
	private   byte nominalReading;//Nominal Reading
	private   byte normalMaximum;
	private   byte normalMinimum;
	private   byte sensorMaximumReading;
	private   byte sensorMinimumReading;
	private   byte upperNonRecoverableThreshold;//Upper non-recoverable threshold
	private   byte upperCriticalThreshold;//Upper critical threshold
	private   byte upperNonCriticalThreshold;//Upper non-critical threshold
	private   byte lowerNonRecoverableThreshold;//Lower non-recoverable threshold
	private   byte lowerCriticalThreshold;//Lower critical threshold
    private   byte lowerNonCriticalThreshold;//Lower non-critical threshold
	private   byte positiveGoingThresholdHysteresisValue;
	private   byte negativeGoingThresholdHysteresisValue;
	private   byte reserved45;
	private   byte reserved46;
	private   byte OEM;
	private   byte idStringType;//ID string type/length code
	/**
	 * Every byte after the fixed header goes here. getSensorName decodes and trims it on each
	 * call.
	 */
	private   byte[] idStringBytes;//ID String bytes
	private   byte entityInstanceSharing;
	/**
	 * Neither parser sets this; it only arrives through setCurrentValue and is read by
	 * getCurrentReading.
	 */
	private   byte currentValue;
	private   byte[] raw;
	private boolean sensorStatus=false;
	/**
	 * Starts true and changes only through setIsValueAvailable.
	 */
	private boolean isValueAvailable=true;

	
	/**
	 * Leaves idStringBytes null, so getSensorName and the formatters throw NullPointerException
	 * until setIdStringBytes is called.
	 */
	public SDRRecord(){
		
	}
	
	/**
	 * The top two bits of sensorUnits1 select the number format. When they are 00 the byte is
	 * masked to 0..255; any other pattern keeps Java's sign-extended value. Example: Raw
	 * (byte)0xF0 gives 240 when those bits are 00, otherwise -16.
	 */
	public int getNumericDataFormatValue(byte Raw){
	    int Tmp = Raw;
		if( ( sensorUnits1 & 0xC0 ) == 0 ){
			Tmp = Tmp & 0xFF;
		}
		return Tmp;
	}
	/**
	 * The array needs at least 48 bytes, or reading d[47] throws ArrayIndexOutOfBoundsException;
	 * exactly 48 bytes gives an empty name. Parsing updates the static maps before the record is
	 * returned.
	 */
	public static SDRRecord fromRaw(byte[] d) {
		SDRRecord  record = new SDRRecord();
	
	    // Example: d[0]=0x34 and d[1]=0x12 give 0x34 + 0x12*256 = 4660.
	    record.recordID=(int)(d[0]&0xFF)+((int)(d[1]&0xFF)<<8)   ;
	    record.SDRVersion=d[2];
	    record.recordType=d[3];
	    record.recordLength=d[4];
	    record.sensorOwnerID=d[5];
	    record.sensorOwnerLUN=d[6];
	    record.sensorNumber=d[7];
	    
	    record.entityID=d[8];
	    record.entityInstance=d[9];
	    record.sensorInitialization=d[10];
	    record.sensorCapabilities=d[11];
	    record.sensorType=d[12];
	    record.eventReadingTypeCode=d[13];
	    record.assertionEventMask_LowerThresholdReadingMask= new byte[2];
	    
	    record.dassertionEventMask_UpperThresholdReadingMask= new byte[2];
	    record.discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask= new byte[2];
	    // Each mask takes two consecutive bytes at offsets 14, 16 and 18. The arrays are allocated
	    // first because arraycopy needs existing destinations.
	    System.arraycopy(d,14,record.assertionEventMask_LowerThresholdReadingMask,0,2);
	    System.arraycopy(d,16, record.dassertionEventMask_UpperThresholdReadingMask, 0,2);
	    System.arraycopy(d,18, record.discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask, 0,2);
	    
	    record.sensorUnits1=d[20];
	    record.sensorUnits2=d[21];
	    record.sensorUnits3=d[22];
	    record.linearization=d[23];
	    
	    // M and B are 10-bit two's complement values
	    record.linearMultiplier=(int)(d[24]&0xFF)+(int)(d[25]&0xC0)*4;
	    if( record.linearMultiplier>=512 ){
	    	record.linearMultiplier=record.linearMultiplier&0x1FF;
	    	record.linearMultiplier=-(512-record.linearMultiplier);
	    }
	    
    	// Tolerance shares byte 25 with M; it takes the low six bits that M's mask 0xC0 leaves
    	// out.
    	record.tolerance=(byte)(d[25]&0x3F);
    	
    	record.linearOffset=(int)(d[26]&0xFF)+(int)(d[27]&0xC0)*4;    	
    	// B is decoded the same way as M, from d[26] and the top two bits of d[27]. Example:
    	// d[26]=0xFF and d[27]=0x40 give 255+256=511, which stays positive.
    	if( record.linearOffset>=512 ){
	    	record.linearOffset=record.linearOffset&0x1FF;
	    	record.linearOffset=-(512-record.linearOffset);
	    }

	    //ACCURACY
    	record.accuracy= ((d[28]&  0xF0)*4) + ((byte)(d[27]&0x3F));
	    // The accuracy line above joins the low six bits of d[27] with the high nibble of d[28],
	    // moved up two bits. accuracyExp takes bits 2–3 of the same byte, giving 0..3.
	    record.accuracyExp=(byte)((byte)(d[28]&  0xC)>>2);
	    // Only the low two bits of d[28] are kept, so sensorDirection ends up in 0..3.
	    record.sensorDirection=(byte)(d[28]&  0x3);
	    
	    //Rexp
	    record.Rexp=(byte)(( ((byte)(d[29])&0xF0)>>4));
	    // Masking with 0xF0 drops the sign extension of d[29], so the shifted nibble is 0..15.
	    // Nibbles 8..15 are negative. Example: 0xE gives 14, 14&7=6, and -(8-6)=-2.
	    if(record.Rexp>=8){
	        record.Rexp=(byte)-(8-(int)(record.Rexp&0x7));
	    }
	    
	    //Bexp
	    record.Bexp=(byte)(((byte)(d[29])&0xF));
	    // Same four-bit sign rule on the low nibble of d[29]. Example: 0xF gives -(8-7)=-1, and
	    // 0x7 stays 7.
	    if(record.Bexp>=8){
	    	record.Bexp=(byte)-(8-(int)(record.Bexp&0x7));
	    }
	    record.analogCharacteristicFlags=d[ 30];
	    record.nominalReading=d[ 31];
	    record.normalMaximum=d[32];
	    record.normalMinimum=d[33];
	    
	    record.sensorMaximumReading=d[ 34];
	    record.sensorMinimumReading=d[ 35];
	    
	    record.upperNonRecoverableThreshold=d[ 36];
	    record.upperCriticalThreshold=d[ 37];
	    record.upperNonCriticalThreshold=d[ 38];
	    
	    record.lowerNonRecoverableThreshold=d[ 39];
	    record.lowerCriticalThreshold=d[ 40];
	    record.lowerNonCriticalThreshold=d[ 41];
	    
	    record.positiveGoingThresholdHysteresisValue=d[42]       ;
	    record.negativeGoingThresholdHysteresisValue=d[43]       ;
	    record.reserved45=d[44]       ;
	    record.reserved46=d[45]       ;
	    record.OEM=d[46]       ;
	    record.idStringType=d[47]       ;
	    // The name length follows the array length, not recordLength or idStringType.
	    record.idStringBytes=new byte[d.length - 48];
	    System.arraycopy(d, 48, record.idStringBytes, 0, d.length - 48);
	    // The sensor number is masked first so keys are 0..255. Example: (byte)0x81 is stored
	    // under "129", not "-127".
	    sensorNumberToSensorName.put(""+(record.getSensorNumber()&0xFF), record.getSensorName());
	    sensorNumberToSDRRecord.put(""+(record.getSensorNumber()&0xFF), record);
	    sensorNameToSensorNumber.put(record.getSensorName(), ""+(record.getSensorNumber()&0xFF));
	    return record;
	}
	
	/**
	 * Same header fields as fromRaw up to offset 22, but no M, B, exponents, linearization or
	 * thresholds are read. Those stay 0, so calSensorReading returns 0.0 for every raw value on
	 * these records. The array needs at least 32 bytes.
	 */
	public static SDRRecord fromRawSDRType2(byte[] d) {
		SDRRecord  record = new SDRRecord();
	
		record.recordID=(int)(d[0]&0xFF)+((int)(d[1]&0xFF)<<8)   ;
	    record.SDRVersion=d[2];
	    record.recordType=d[3];
	    record.recordLength=d[4];
	    record.sensorOwnerID=d[5];
	    record.sensorOwnerLUN=d[6];
	    record.sensorNumber=d[7];
	    
	    record.entityID=d[8];
	    record.entityInstance=d[9];
	    record.sensorInitialization=d[10];
	    record.sensorCapabilities=d[11];
	    record.sensorType=d[12];
	    record.eventReadingTypeCode=d[13];
	    record.assertionEventMask_LowerThresholdReadingMask= new byte[2];
	    
	    record.dassertionEventMask_UpperThresholdReadingMask= new byte[2];
	    record.discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask= new byte[2];
	    System.arraycopy(d,14,record.assertionEventMask_LowerThresholdReadingMask,0,2);
	    System.arraycopy(d,16, record.dassertionEventMask_UpperThresholdReadingMask, 0,2);
	    System.arraycopy(d,18, record.discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask, 0,2);
	    
	    record.sensorUnits1=d[20];
	    record.sensorUnits2=d[21];
	    record.sensorUnits3=d[22];
	    record.sensorDirection=d[23];
	    record.entityInstanceSharing=d[24];
	    record.positiveGoingThresholdHysteresisValue=d[25]       ;
	    record.negativeGoingThresholdHysteresisValue=d[26]       ;
	    record.reserved45=d[27]       ;
	    record.reserved46=d[28]       ;
	    record.OEM=d[30]       ;
	    record.idStringType=d[31]       ;
	    // The name runs from byte 32 to the end of the array.
	    record.idStringBytes=new byte[d.length - 32];
	    System.arraycopy(d, 32, record.idStringBytes, 0, d.length - 32);
	    sensorNumberToSensorName.put(""+(record.getSensorNumber()&0xFF), record.getSensorName());
	    sensorNumberToSDRRecord.put(""+(record.getSensorNumber()&0xFF), record);
	    sensorNameToSensorNumber.put(record.getSensorName(), ""+(record.getSensorNumber()&0xFF));
	    return record;
	}
	
	/**
	 * Gives a full field dump for diagnostics. The recordID, m, b and accuracy lines print decimal
	 * ints; the remaining lines go through ByteUtility.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
	    sb.append("Record ID          = "+this.recordID+" \n");
	    sb.append("SDRVersion         = "+ByteUtility.byteToHex(this.SDRVersion)+"h \n");
	    sb.append("recordType         = "+ByteUtility.byteToHex(this.recordType)+"h \n");
	    sb.append("recordLength       = "+ByteUtility.byteToHex(this.recordLength)+"h \n");
	    sb.append("sensorOwnerID      = "+ByteUtility.byteToHex(this.sensorOwnerID)+"h \n");
	    sb.append("sensorOwnerLUN     = "+ByteUtility.byteToHex(this.sensorOwnerLUN)+"h \n");
	    sb.append("sensorNumber       = "+ByteUtility.byteToHex(this.sensorNumber)+"h \n");

	    sb.append("entityID           = "+ByteUtility.byteToHex(this.entityID)+"h \n");
	    sb.append("entityInstance     = "+ByteUtility.byteToHex(this.entityInstance)+"h \n");
	    sb.append("sensorInitialization = "+ByteUtility.byteToHex(this.sensorInitialization)+"h \n");
	    sb.append("sensorCapabilities   = "+ByteUtility.byteToHex(this.sensorCapabilities)+"h \n");
	    sb.append("sensorType           = "+ByteUtility.byteToHex(this.sensorType)+"h \n");
	    sb.append("eventReadingTypeCode = "+ByteUtility.byteToHex(this.eventReadingTypeCode)+"h \n");
	    sb.append("assertionEventMask_LowerThresholdReadingMask  = "+ByteUtility.bytesToHex(this.assertionEventMask_LowerThresholdReadingMask)+"\n");
	    sb.append("dassertionEventMask_UpperThresholdReadingMask = "+ByteUtility.bytesToHex(this.dassertionEventMask_UpperThresholdReadingMask)+"\n");
	    sb.append("discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask = "+ByteUtility.bytesToHex(this.discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask)+"\n");

	    sb.append("sensorUnits1   = "+ByteUtility.byteToHex(this.sensorUnits1)+"h \n");
	    sb.append("sensorUnits2   = "+ByteUtility.byteToHex(this.sensorUnits2)+"h \n");
	    sb.append("sensorUnits3   = "+ByteUtility.byteToHex(this.sensorUnits3)+"h \n");
	    sb.append("linearization  = "+ByteUtility.byteToHex(this.linearization)+"h \n");
	    sb.append("m              = "+this.getM()+"h \n");
	    sb.append("tolerance    = "+ByteUtility.byteToHex(this.tolerance)+"h \n");
	    sb.append("b              = "+this.getB()+"h \n");
	    sb.append("accuracy       = "+this.accuracy+"h \n");
	    sb.append("accuracy exp   = "+ByteUtility.byteToHex(this.accuracyExp)+"h \n");
	    sb.append("sensorDirection= "+ByteUtility.byteToHex(this.sensorDirection)+"h \n");
	    sb.append("Rexp           = "+ByteUtility.byteToHex(this.Rexp)+"h \n");
	    sb.append("Bexp           = "+ByteUtility.byteToHex(this.Bexp)+"h \n");
	    sb.append("analogCharacteristicFlags  = "+ByteUtility.byteToHex(this.analogCharacteristicFlags)+"h \n");
	    sb.append("nominalReading             = "+ByteUtility.byteToHex(this.nominalReading)+"h \n");
	    sb.append("normalMaximum              = "+ByteUtility.byteToHex(this.normalMaximum)+"h \n");
	    sb.append("normalMinimum              = "+ByteUtility.byteToHex(this.normalMinimum)+"h \n");
	    sb.append("sensorMaximumReading       = "+ByteUtility.byteToHex(this.sensorMaximumReading)+"h \n");
	    sb.append("sensorMinimumReading       = "+ByteUtility.byteToHex(this.sensorMinimumReading)+"h \n");
	    sb.append("upperNonRecoverableThreshold  = "+ByteUtility.byteToHex(this.upperNonRecoverableThreshold)+"h \n");
	    sb.append("upperCriticalThreshold        = "+ByteUtility.byteToHex(this.upperCriticalThreshold)+"h \n");
	    sb.append("upperNonCriticalThreshold     = "+ByteUtility.byteToHex(this.upperNonCriticalThreshold)+"h \n");
	    sb.append("lowerNonRecoverableThreshold  = "+ByteUtility.byteToHex(this.lowerNonRecoverableThreshold)+"h \n");
	    sb.append("lowerCriticalThreshold        = "+ByteUtility.byteToHex(this.lowerCriticalThreshold)+"h \n");
	    sb.append("lowerNonCriticalThreshold     = "+ByteUtility.byteToHex(this.lowerNonCriticalThreshold)+"h \n");
	    sb.append("positiveGoingThresholdHysteresisValue  = "+ByteUtility.byteToHex(this.positiveGoingThresholdHysteresisValue)+"h \n");
	    sb.append("negativeGoingThresholdHysteresisValue  = "+ByteUtility.byteToHex(this.negativeGoingThresholdHysteresisValue)+"h \n");
	    sb.append("reserved45  = "+ByteUtility.byteToHex(this.reserved45)+"h \n");
	    sb.append("reserved46  = "+ByteUtility.byteToHex(this.reserved46)+"h \n");
	    sb.append("OEM         = "+ByteUtility.byteToHex(this.OEM)+"h \n");
	    sb.append("idStringType  = "+ByteUtility.byteToHex(this.idStringType)+"h \n");
	    sb.append("idStringBytes = "+ByteUtility.bytesToHex(this.idStringBytes)+"\n");
	    // new String uses the platform default charset, then trims the same way getSensorName
	    // does.
	    sb.append("idStringBytes(String) = "+new String(this.idStringBytes).trim()+"\n");
	    return sb.toString();
	}
	
	/**
	 * Exponents and reading bytes are printed as signed ints, so a byte of 0x80 prints as -128.
	 */
	public String toSensorString() {
	    StringBuffer sb = new StringBuffer();

	    sb.append("Sensor         = "+this.getSensorName()+" \n");
	    sb.append("linearization  = "+ByteUtility.byteToHex(this.linearization)+"h \n");
	    sb.append("m              = "+this.getM()+" \n");
	    sb.append("b              = "+this.getB()+" \n");
	    sb.append("Rexp           = "+(int)this.Rexp+" \n");
	    sb.append("Bexp           = "+(int)this.Bexp+" \n");
	    sb.append("sensorUnits1   = "+ByteUtility.byteToHex(this.sensorUnits1)+"h \n");
	    sb.append("nominalReading             = "+(int)nominalReading+" \n");
	    sb.append("normalMaximum              = "+(int)normalMaximum+" \n");
	    sb.append("normalMinimum              = "+(int)normalMinimum+" \n");
	    sb.append("eventReadingTypeCode = "+ByteUtility.byteToHex(this.eventReadingTypeCode)+"h \n");
	    return sb.toString();
	}
	
	/**
	 * Prints converted limits alongside the raw bytes. The nominal and normal values go through
	 * getNumericDataFormatValue. Upper thresholds are masked to 0..255 whatever sensorUnits1 says.
	 * Lower thresholds are passed as sign-extended bytes, so 0x80 converts as -128.
	 */
	public String toEileenString() {
	    StringBuffer sb = new StringBuffer();

	    sb.append("Sensor             = "+this.getSensorName()+" \n");
	    sb.append("sensorNumber       = "+ByteUtility.byteToHex(this.sensorNumber)+"h \n");
	    sb.append("Unit               = "+this.getUnit()+"\n");
	    sb.append("nominalReading       = "+calSensorReading(getNumericDataFormatValue(nominalReading))+"\n");
	    sb.append("normalMaximum        = "+calSensorReading(getNumericDataFormatValue(normalMaximum))+" \n");
	    sb.append("normalMinimum        = "+calSensorReading(getNumericDataFormatValue(normalMinimum))+" \n");
	    sb.append("nominalReading(H)     = "+ByteUtility.byteToHex(nominalReading)+"\n");
	    sb.append("normalMaximum(H)     = "+ByteUtility.byteToHex(normalMaximum)+" \n");
	    sb.append("normalMinimum(H)     = "+ByteUtility.byteToHex(normalMinimum)+" \n");
	    sb.append("upperNonRecoverableThreshold  = "+calSensorReading(upperNonRecoverableThreshold&0xFF)+"\n");
	    sb.append("upperCriticalThreshold        = "+calSensorReading(upperCriticalThreshold&0xFF)+" \n");
	    sb.append("upperNonCriticalThreshold     = "+calSensorReading(upperNonCriticalThreshold&0xFF)+" \n");
	    sb.append("lowerNonRecoverableThreshold  = "+calSensorReading(lowerNonRecoverableThreshold)+" \n");
	    sb.append("lowerCriticalThreshold        = "+calSensorReading(lowerCriticalThreshold)+" \n");
	    sb.append("lowerNonCriticalThreshold     = "+calSensorReading(lowerNonCriticalThreshold)+" \n\n");
	    return sb.toString();
	}
	
	/**
	 * Only the sensorType byte is passed on; the lookup itself lives in GlobalDefine.
	 */
	public String getSensorTypeName(){
	   return GlobalDefine.getSensorType(sensorType);
	}
	
	/**
	 * trim removes leading and trailing characters up to U+0020, which strips NUL or space padding
	 * in the ID bytes.
	 */
	public String getSensorName(){
	    return new String(idStringBytes).trim();
	}
	
	/**
	 * The nominalReading byte goes to calSensorReading sign-extended, without
	 * getNumericDataFormatValue. Example: 0x90 converts as -112.
	 */
	public double getReading(){
	    return calSensorReading(nominalReading);
	}
	
	/**
	 * Swaps in the lower critical value only when the name contains "-", the converted upper
	 * critical is negative, and it is below the converted lower critical. Example with M=-1, B=0,
	 * both exponents 0, no linearization and unsigned units: upper raw 10 gives -10 and lower raw
	 * 2 gives -2. Both tests pass, so this returns -2.
	 */
	public double getHiLimit(){
		if(getSensorName().indexOf("-")!=-1&&calSensorReading(getNumericDataFormatValue(upperCriticalThreshold))<0.0f&&calSensorReading(getNumericDataFormatValue(upperCriticalThreshold))<calSensorReading(getNumericDataFormatValue(lowerCriticalThreshold))){
			return calSensorReading(getNumericDataFormatValue(lowerCriticalThreshold));
		}
		return calSensorReading(getNumericDataFormatValue(upperCriticalThreshold));
	}
	
	/**
	 * Mirrors getHiLimit, but tests the converted lower critical for a negative value. With the
	 * same example, lower is -2 and upper is -10, so this returns -10. The pair then reports high
	 * -2 and low -10.
	 */
	public double getLowLimit(){
		if(getSensorName().indexOf("-")!=-1&&calSensorReading(getNumericDataFormatValue(lowerCriticalThreshold))<0.0f&&calSensorReading(getNumericDataFormatValue(upperCriticalThreshold))<calSensorReading(getNumericDataFormatValue(lowerCriticalThreshold))){
			return calSensorReading(getNumericDataFormatValue(upperCriticalThreshold));
		}
		return calSensorReading(getNumericDataFormatValue(lowerCriticalThreshold));
	}
	/**
	 * This and the next three getters use the format-then-convert path without the swap rule in
	 * getHiLimit and getLowLimit.
	 */
	public double getLowNR(){
	    return calSensorReading(getNumericDataFormatValue(lowerNonRecoverableThreshold));
	}
	public double getLowCT(){
	    return calSensorReading(getNumericDataFormatValue(lowerCriticalThreshold));
	}
	public double getHighCT(){
	    return calSensorReading(getNumericDataFormatValue(upperCriticalThreshold));
	}
	public double getHighNR(){
	    return calSensorReading(getNumericDataFormatValue(upperNonRecoverableThreshold));
	}
	
	public double getCurrentReading(){
		// Always masks to 0..255, whatever the format bits in sensorUnits1 say.
		return calSensorReading(currentValue&0xFF);
	}
	
	/**
	 * Computes y = (M*raw + B*10^Bexp) * 10^Rexp, then applies the linearization function.
	 * Example: M=2, raw=100, B=5, Bexp=1, Rexp=-1 gives (200+50)*0.1 = 25.0. Codes without a case,
	 * including 0, leave the linear result as is.
	 */
	public double calSensorReading(int raw){
		// M*raw is int arithmetic; with |M| at most 512 and raw within -128..255 it cannot
		// overflow.
		double result = (double) ( ( linearMultiplier * raw ) + ( linearOffset  * Math.pow( 10.0 , Bexp ) ) ) * Math.pow( 10.0 , Rexp );
        switch( linearization ){
			/* Y = ln(x) */
			case 0x01 :
				// Math.log of 0 gives -Infinity and of a negative value gives NaN; these are
				// returned as they are.
				result = Math.log(result);
				break;
			/* Y = log10(x) */
			case 0x02 :
				result = Math.log10(result);
				break;
			/* Y = 10^x */
			case 0x05 :
				result = Math.pow(10.0, result);
				break;
			/* Y = 1/x */
			case 0x07 :
				// A linear result of 0.0 makes this Infinity rather than throwing.
				result = 1.0 / result;
				break;
			/* Y = x * x */
			case 0x08 :
				result *= result;
				break;
			/* Y = x * x * x */
			case 0x09 :
				result = result * result * result;
				break;
			/* Y = sqrt(x) */
			case 0x0A :
				// A negative linear result gives NaN.
				result = Math.sqrt(result);
				break;
			/* Y = 1 / cube root of x */
			case 0x0B :
				result = 1.0 / Math.cbrt(result);
				break;
        }
        return result;
	}
	
	/**
	 * Only sensorUnits2 is examined. Codes other than the eight listed return an empty string; for
	 * example 0x12 (18) gives "RPM".
	 */
	public String getUnit(){
		String unit;
	    switch(sensorUnits2){
	        case 0x1://deg C
	            unit="degree C";
	            break;
	        case 0x0:
	            unit="unspecified";
	            break;
	        case 0x2://deg F
	            unit="degree F";
	            break;
	        case 0x4:
	            unit="Volts";
	            break;
	        case 0x12:
	            unit="RPM";
	            break;
	        case 0x3:
	            unit="degree K";
	            break;
	        case 0x5:
	            unit="Amps";
	            break;
	        case 0x6:
	            unit="Watts";
	            break;
	        default:
	        	unit="";
	        	break;
	    }
	    return unit;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public void setRecordType(byte recordType) {
		this.recordType = recordType;
	}

	public void setRecordLength(byte recordLength) {
		this.recordLength = recordLength;
	}

	public void setSensorOwnerID(byte sensorOwnerID) {
		this.sensorOwnerID = sensorOwnerID;
	}

	public void setSensorOwnerLUN(byte sensorOwnerLUN) {
		this.sensorOwnerLUN = sensorOwnerLUN;
	}

	public void setSensorNumber(byte sensorNumber) {
		this.sensorNumber = sensorNumber;
	}

	public void setEntityID(byte entityID) {
		this.entityID = entityID;
	}

	public void setEntityInstance(byte entityInstance) {
		this.entityInstance = entityInstance;
	}

	public void setSensorInitialization(byte sensorInitialization) {
		this.sensorInitialization = sensorInitialization;
	}

	public void setSensorCapabilities(byte sensorCapabilities) {
		this.sensorCapabilities = sensorCapabilities;
	}

	public void setSensorType(byte sensorType) {
		this.sensorType = sensorType;
	}

	public void setEventReadingTypeCode(byte eventReadingTypeCode) {
		this.eventReadingTypeCode = eventReadingTypeCode;
	}

	public void setAssertionEventMask_LowerThresholdReadingMask(
			byte[] assertionEventMask_LowerThresholdReadingMask) {
		this.assertionEventMask_LowerThresholdReadingMask = assertionEventMask_LowerThresholdReadingMask;
	}

	public void setDassertionEventMask_UpperThresholdReadingMask(
			byte[] dassertionEventMask_UpperThresholdReadingMask) {
		this.dassertionEventMask_UpperThresholdReadingMask = dassertionEventMask_UpperThresholdReadingMask;
	}

	public void setDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask(
			byte[] discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask) {
		this.discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask = discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask;
	}

	public void setSensorUnits1(byte sensorUnits1) {
		this.sensorUnits1 = sensorUnits1;
	}

	public void setSensorUnits2(byte sensorUnits2) {
		this.sensorUnits2 = sensorUnits2;
	}

	public void setSensorUnits3(byte sensorUnits3) {
		this.sensorUnits3 = sensorUnits3;
	}

	/**
	 * Stores M without range checking. calSensorReading uses whatever is set, even outside the
	 * -512..511 that fromRaw produces.
	 */
	public void setM(int m) {
		this.linearMultiplier = m;
	}

	public void setTolerance(byte tolerance) {
		this.tolerance = tolerance;
	}

	public void setB(int b) {
		this.linearOffset = b;
	}

	public void setAccuracyExp(byte accuracyExp) {
		this.accuracyExp = accuracyExp;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public void setAnalogCharacteristicFlags(byte analogCharacteristicFlags) {
		this.analogCharacteristicFlags = analogCharacteristicFlags;
	}

	public void setNominalReading(byte nominalReading) {
		this.nominalReading = nominalReading;
	}

	public void setNormalMaximum(byte normalMaximum) {
		this.normalMaximum = normalMaximum;
	}

	public void setNormalMinimum(byte normalMinimum) {
		this.normalMinimum = normalMinimum;
	}

	public void setSensorMaximumReading(byte sensorMaximumReading) {
		this.sensorMaximumReading = sensorMaximumReading;
	}

	public void setSensorMinimumReading(byte sensorMinimumReading) {
		this.sensorMinimumReading = sensorMinimumReading;
	}

	public void setUpperNonRecoverableThreshold(byte upperNonRecoverableThreshold) {
		this.upperNonRecoverableThreshold = upperNonRecoverableThreshold;
	}

	public void setUpperCriticalThreshold(byte upperCriticalThreshold) {
		this.upperCriticalThreshold = upperCriticalThreshold;
	}

	public void setUpperNonCriticalThreshold(byte upperNonCriticalThreshold) {
		this.upperNonCriticalThreshold = upperNonCriticalThreshold;
	}

	public void setLowerCriticalThreshold(byte lowerCriticalThreshold) {
		this.lowerCriticalThreshold = lowerCriticalThreshold;
	}

	public void setLowerNonCriticalThreshold(byte lowerNonCriticalThreshold) {
		this.lowerNonCriticalThreshold = lowerNonCriticalThreshold;
	}

	public void setLowerNonRecoverableThreshold(byte lowerNonRecoverableThreshold) {
		this.lowerNonRecoverableThreshold = lowerNonRecoverableThreshold;
	}

	public void setPositiveGoingThresholdHysteresisValue(
			byte positiveGoingThresholdHysteresisValue) {
		this.positiveGoingThresholdHysteresisValue = positiveGoingThresholdHysteresisValue;
	}

	public void setNegativeGoingThresholdHysteresisValue(
			byte negativeGoingThresholdHysteresisValue) {
		this.negativeGoingThresholdHysteresisValue = negativeGoingThresholdHysteresisValue;
	}

	public void setReserved45(byte reserved45) {
		this.reserved45 = reserved45;
	}

	public void setReserved46(byte reserved46) {
		this.reserved46 = reserved46;
	}

	public void setIdStringType(byte idStringType) {
		this.idStringType = idStringType;
	}

	/**
	 * Stores the caller's array reference. getSensorName reads it on each call. The static maps
	 * are not updated, so they keep the name from parsing.
	 */
	public void setIdStringBytes(byte[] idStringBytes) {
		this.idStringBytes = idStringBytes;
	}

	public void setLinearization(byte linearization) {
		this.linearization = linearization;
	}

	public void setSensorDirection(byte sensorDirection) {
		this.sensorDirection = sensorDirection;
	}

	public void setSensorStatus(boolean sensorStatus) {
		this.sensorStatus = sensorStatus;
	}

	/**
	 * This is the raw byte that getCurrentReading masks to unsigned and converts.
	 */
	public void setCurrentValue(byte currentValue) {
		this.currentValue = currentValue;
	}
	public void setIsValueAvailable(boolean isValueAvailable) {
		this.isValueAvailable = isValueAvailable;
	}

	public void setRaw(byte[] raw) {
		this.raw = raw;
	}

	public void setBexp(byte bexp) {
		Bexp = bexp;
	}

	public void setRexp(byte rexp) {
		Rexp = rexp;
	}

	public void setOEM(byte oem) {
		OEM = oem;
	}

	public void setSDRVersion(byte sdrVersion) {
		SDRVersion = sdrVersion;
	}
	
	

	public int getRecordID() {
		return recordID;
	}

	public byte getRecordType() {
		return recordType;
	}

	public byte getRecordLength() {
		return recordLength;
	}

	public byte getSensorOwnerID() {
		return sensorOwnerID;
	}

	public byte getSensorOwnerLUN() {
		return sensorOwnerLUN;
	}

	public byte getSensorNumber() {
		return sensorNumber;
	}

	public byte getEntityID() {
		return entityID;
	}

	public byte getEntityInstance() {
		return entityInstance;
	}

	public byte getSensorInitialization() {
		return sensorInitialization;
	}

	public byte getSensorCapabilities() {
		return sensorCapabilities;
	}

	public byte getSensorType() {
		return sensorType;
	}

	public byte getEventReadingTypeCode() {
		return eventReadingTypeCode;
	}

	public byte[] getAssertionEventMask_LowerThresholdReadingMask() {
		return assertionEventMask_LowerThresholdReadingMask;
	}

	public byte[] getDassertionEventMask_UpperThresholdReadingMask() {
		return dassertionEventMask_UpperThresholdReadingMask;
	}

	public byte[] getDiscreteReadingMask_SettableThresholdMask_ReadableThreasholdMask() {
		return discreteReadingMask_SettableThresholdMask_ReadableThreasholdMask;
	}

	public byte getSensorUnits1() {
		return sensorUnits1;
	}

	public byte getSensorUnits2() {
		return sensorUnits2;
	}

	public byte getSensorUnits3() {
		return sensorUnits3;
	}

	/**
	 * Returns the decoded signed M, not the raw bits.
	 */
	public int getM() {
		return linearMultiplier;
	}

	public byte getTolerance() {
		return tolerance;
	}

	/**
	 * Returns the decoded signed B, not the raw bits.
	 */
	public int getB() {
		return linearOffset;
	}

	public byte getAccuracyExp() {
		return accuracyExp;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public byte getAnalogCharacteristicFlags() {
		return analogCharacteristicFlags;
	}

	public byte getNominalReading() {
		return nominalReading;
	}

	public byte getNormalMaximum() {
		return normalMaximum;
	}

	public byte getNormalMinimum() {
		return normalMinimum;
	}

	public byte getSensorMaximumReading() {
		return sensorMaximumReading;
	}

	public byte getSensorMinimumReading() {
		return sensorMinimumReading;
	}

	public byte getUpperNonRecoverableThreshold() {
		return upperNonRecoverableThreshold;
	}

	public byte getUpperCriticalThreshold() {
		return upperCriticalThreshold;
	}

	public byte getUpperNonCriticalThreshold() {
		return upperNonCriticalThreshold;
	}

	public byte getLowerCriticalThreshold() {
		return lowerCriticalThreshold;
	}

	public byte getLowerNonCriticalThreshold() {
		return lowerNonCriticalThreshold;
	}

	public byte getLowerNonRecoverableThreshold() {
		return lowerNonRecoverableThreshold;
	}

	public byte getPositiveGoingThresholdHysteresisValue() {
		return positiveGoingThresholdHysteresisValue;
	}

	public byte getNegativeGoingThresholdHysteresisValue() {
		return negativeGoingThresholdHysteresisValue;
	}

	public byte getReserved45() {
		return reserved45;
	}

	public byte getReserved46() {
		return reserved46;
	}

	public byte getIdStringType() {
		return idStringType;
	}

	public byte[] getIdStringBytes() {
		return idStringBytes;
	}

	public byte getLinearization() {
		return linearization;
	}

	public byte getSensorDirection() {
		return sensorDirection;
	}

	public boolean getsensorStatus() {
		return sensorStatus;
	}

	public byte getCurrentValue() {
		return currentValue;
	}

	public boolean isIsValueAvailable() {
		return isValueAvailable;
	}

	/**
	 * Returns the reference passed to setRaw, or null if it was never set.
	 */
	public byte[] getRaw() {
		return raw;
	}

	public byte getBexp() {
		return Bexp;
	}

	public byte getRexp() {
		return Rexp;
	}

	public byte getOEM() {
		return OEM;
	}

	public byte getSDRVersion() {
		return SDRVersion;
	}
	/**
	 * The int cast truncates toward zero. Example: 3.14159 gives 3141 and then 3.141, and -1.2345
	 * gives -1234 and then -1.234. Values whose product is beyond the int range saturate at
	 * Integer.MAX_VALUE or MIN_VALUE.
	 */
	public String doubleToString(double d) {
		// truncate to three decimal places
		return "" + (int)(d * 1000)/1000.0;
	}
}
