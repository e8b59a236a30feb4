/*
 * Holds the 92-byte system-info block that MidplaneFRUCommand reads and writes at offset 0, with
 * one field per region: signature (byte 0), length (1..4), model (5..25), serial (26..57), SGPIO
 * (58), zone (59), reserved (60..90) and checksum (91). fromRaw fills the fields from a block that
 * was read, the setters change them, and toRaw packs them back with a fresh signature, length and
 * checksum.
 */
package com.velvera.ipmi;

public class MidplaneSystemInfo {
	byte signatureCode;	
	byte[] Systemlength = new byte[4];
	byte[] modelNumber  = new byte[21];
	byte[] serialNumber = new byte[32];
	byte sgpio;
	byte zone;
	byte[] reserved   = new byte[31];
	byte checkSum;
	
	/**
	 * Always writes signature 0xa6 and length bytes 0,0,0,92 (5*16+12), overriding whatever
	 * fromRaw or setSystemSignatureCode stored.
	 */
	public byte[] toRaw(){		
		signatureCode = (byte) 0xa6;

		Systemlength[0] = 0;
		Systemlength[1] = 0;
		Systemlength[2] = 0;
		Systemlength[3] = 5*16+12;
		
		byte[] data = new byte[92];
		int index = 0;
		
		data[index++] = signatureCode;
		System.arraycopy(Systemlength, 0, data, index, 4);
		index += 4;
		System.arraycopy(modelNumber, 0, data, index, 21);
		index += 21;
		System.arraycopy(serialNumber, 0, data, index, 32);
		index += 32;
		data[index++] = sgpio;
		data[index++] = zone;
		System.arraycopy(reserved, 0, data, index, 31);
		index += 31;
		
		// Sums bytes 0..90 in byte arithmetic, which wraps at 256, and stores the negation in byte
		// 91 so the whole block sums to zero; for example, a sum of 0x10 gives 0xF0.
		byte sum = 0;		
		for(int i=0;i<data.length-1;i++){
			sum += data[i];
		}
		data[index++] = (byte)(-sum);
		
		return data;
	}
	
	/**
	 * A null input, or one shorter than 92 bytes, is ignored and leaves every field unchanged; a
	 * longer input is read from its first 92 bytes only.
	 */
	public void fromRaw(byte[] rawData){
		if( rawData == null || rawData.length <= 91 ){
			return;
		}
		
		signatureCode = rawData[0];
		System.arraycopy(rawData, 1, Systemlength, 0, 4);
		System.arraycopy(rawData, 5, modelNumber, 0, 21);
		System.arraycopy(rawData, 26, serialNumber, 0, 32);
		sgpio = rawData[58];
		zone = rawData[59];
		System.arraycopy(rawData, 60, reserved, 0, 31);
		checkSum = rawData[91];
	}
	
	public byte getSystemSignatureCode(){
		return signatureCode;
	}
	
	public String getSystemModelNumber(){
		return new String(modelNumber);
	}
	
	public String getSystemSerialNumber(){
		return new String(serialNumber);
	}
	
	public byte getSGPIOMode(){
		return sgpio;
	}
	
	public byte getZoneConfig(){
		return zone;
	}
	
	public byte[] getReservedByte(){
		// Returns the internal array itself, so any change the caller makes alters this object.
		return reserved;
	}
	
	public byte getChecksum(){
		return checkSum;
	}
	
	/*
	 * public function
	 */
	public void setSystemSignatureCode(byte code){
		signatureCode = code;
	}
	
	/**
	 * The field is zeroed first so that a shorter new value leaves no bytes of the old one. The
	 * string is encoded with the platform default charset, and more than 21 bytes makes
	 * System.arraycopy throw IndexOutOfBoundsException.
	 */
	public void setSystemModelNumber(String ModelNumber){
		byte[] data = ModelNumber.getBytes();		
		
		for(int i=0;i<modelNumber.length;i++){
			modelNumber[i] = 0;
		}
		System.arraycopy(data, 0, modelNumber, 0, data.length);
	}
	
	/**
	 * The same zero-then-copy rule as the model setter, with a 32-byte limit.
	 */
	public void setSystemSerialNumber(String SerialNumber){
		byte[] data = SerialNumber.getBytes();		
		
		for(int i=0;i<serialNumber.length;i++){
			serialNumber[i] = 0;
		}
		System.arraycopy(data, 0, serialNumber, 0, data.length);
	}
	
	public void setSGPIOMode(byte mode){
		sgpio = mode;
	}
	
	public void setZoneConfig(byte config){
		zone = config;
	}
	
	/**
	 * The same zero-then-copy rule, with a 31-byte limit on data.
	 */
	public void setReservedByte(byte[] data){
		for(int i=0;i<reserved.length;i++){
			reserved[i] = 0;
		}
		System.arraycopy(data, 0, reserved, 0, data.length);
	}
	
	
}
