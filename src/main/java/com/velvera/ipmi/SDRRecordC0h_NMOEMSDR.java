/*
 * Parses and holds one SDR record of the NM OEM layout, reading each field at a fixed offset from
 * a raw buffer. fromRaw, or the setters, must run before isNMOEMSDR, isIPMB or toString, which
 * read fields that are otherwise null or zero. isNMOEMSDR matches the OEM ID and subtype, isIPMB
 * tests the slave address, and toString prints every field in hex.
 */
package com.velvera.ipmi;

/**
 * This is NM SDR Record
 */
public class SDRRecordC0h_NMOEMSDR {
	/**
	 * Two bytes, copied from raw offsets 2 and 3.
	 */
	private byte recordID[];
	private byte SDRVersion;
	private byte recordType;
	private byte recordLength;
	/**
	 * Three bytes from raw offsets 7 to 9, matched byte by byte in isNMOEMSDR.
	 */
	private byte oemID[];
	private byte recordSubtype;
	private byte subTypeVersion;
	private byte slaveAddress;
	private byte channel;
	private byte healthEventSensorNumber;
	private byte exceptionEventSensorNumber;
	private byte operationalCapailitiesSensorNumber;
	private byte alertThresholdExceededSensorNumber;
	
	/**
	 * Holds the caller's array itself, not a copy as SDRInfo and SELInfo keep.
	 */
	private byte raw[];

	/**
	 * Used to see if this is really an NM SDR
	 */
	public boolean isNMOEMSDR(){
		// All three OEM ID bytes and the subtype must match. oemID must already be set, because a
		// null array here throws NullPointerException.
		if( oemID[0] == (byte)0x57 && oemID[1] == (byte)0x01 && oemID[2] == (byte)0x00 &&
			recordSubtype == (byte)0x0D ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true when the slave address is not the BMC address 0x20
	 */
	public boolean isIPMB() {
		// fromRaw replaces a zero slave address with 0x88, so a parsed record whose address byte
		// was 0 also counts as IPMB here.
		if( slaveAddress != 0x20 ) {
			return true;
		} else  {
			return false;
		}
	}
	
	/**
	 * Creates the NM SDR object from the raw SDR bytes
	 */
	public void fromRaw(byte[] raw) {
		// Reading starts at offset 2, so raw bytes 0 and 1 are skipped; with the two ID bytes at 2
		// and 3, SDRVersion is raw[4], recordType raw[5] and recordLength raw[6].
		recordID = new byte[2];
		System.arraycopy(raw, 2, recordID, 0, recordID.length);
		SDRVersion = raw[2 + recordID.length];
		recordType = raw[3 + recordID.length];
		recordLength = raw[4 + recordID.length];
		// ptr is 7 here and moves one byte per field; the last read is raw[17], so raw needs at
		// least 18 bytes or ArrayIndexOutOfBoundsException is thrown.
		int ptr = 5 + recordID.length;
		oemID = new byte[3];
		System.arraycopy(raw, ptr, oemID, 0, oemID.length);
		ptr += oemID.length;
		recordSubtype = raw[ptr];
		ptr += 1;
		subTypeVersion = raw[ptr];
		ptr += 1;
		slaveAddress = raw[ptr];
		ptr += 1;
		// The shift keeps the upper nibble of raw[13] without sign extension. For example, 0x30 gives
		// 0x03, and 0xA0 gives 0x0A.
		channel = (byte)(((byte)raw[ptr] >> 4) & 0x0F);
		ptr += 1;
		healthEventSensorNumber = raw[ptr];
		ptr += 1;
		exceptionEventSensorNumber = raw[ptr];
		ptr += 1;
		operationalCapailitiesSensorNumber = raw[ptr];
		ptr += 1;
		alertThresholdExceededSensorNumber = raw[ptr];
		// The caller's array is kept as is, so later writes to it show up in getRaw.
		this.raw = raw;
		// A zero slave address falls back to the default
		if( slaveAddress == 0x00 ) slaveAddress = (byte)0x88;		/* use default 0x88 */	
	}

	/**
	 * Used to build a text version of this object for display/print
	 */
	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		// ByteUtility renders each array and byte in hex, and the "h" suffix is added here;
		// recordID and oemID must be set first.
		strBuf.append("Record ID          = " + ByteUtility.bytesToHex(recordID) + " \n");
		strBuf.append("SDR Version        = " + ByteUtility.byteToHex(SDRVersion) + "h \n");
		strBuf.append("Record Type        = " + ByteUtility.byteToHex(recordType) + "h \n");
		strBuf.append("Record Length      = " + ByteUtility.byteToHex(recordLength) + "h \n");
		strBuf.append("OEM ID             = " + ByteUtility.bytesToHex(oemID) + "h \n");
		strBuf.append("Record Subtype     = " + ByteUtility.byteToHex(recordSubtype) + "h \n");
		strBuf.append("SubType Version    = " + ByteUtility.byteToHex(subTypeVersion) + "h \n");
		strBuf.append("Slave Address      = " + ByteUtility.byteToHex(slaveAddress) + "h \n");
		strBuf.append("Channel            = " + ByteUtility.byteToHex(channel) + "h \n");
		strBuf.append("Health Event Sensor Number             = " + ByteUtility.byteToHex(healthEventSensorNumber) + "h \n");
		strBuf.append("Exception Event Sensor Number          = " + ByteUtility.byteToHex(exceptionEventSensorNumber) + "h \n");
		strBuf.append("Operational Capailities Sensor Number  = " + ByteUtility.byteToHex(operationalCapailitiesSensorNumber) + "h \n");
		strBuf.append("Alert Threshold Exceeded Sensor Number = " + ByteUtility.byteToHex(alertThresholdExceededSensorNumber) + "h \n");
		
		return strBuf.toString();
	}


	/*
	 * Simple setters and getters
	 */
	public void setRecordID(byte[] recordID) {
		this.recordID = recordID;
	}

	public void setSDRVersion(byte sDRVersion) {
		SDRVersion = sDRVersion;
	}

	public void setRecordType(byte recordType) {
		this.recordType = recordType;
	}

	public void setRecordLength(byte recordLength) {
		this.recordLength = recordLength;
	}

	public void setOemID(byte[] oemID) {
		this.oemID = oemID;
	}

	public void setRecordSubtype(byte recordSubtype) {
		this.recordSubtype = recordSubtype;
	}

	public void setSubTypeVersion(byte subTypeVersion) {
		this.subTypeVersion = subTypeVersion;
	}

	public void setSlaveAddress(byte slaveAddress) {
		this.slaveAddress = slaveAddress;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public void setHealthEventSensorNumber(byte healthEventSensorNumber) {
		this.healthEventSensorNumber = healthEventSensorNumber;
	}

	public void setExceptionEventSensorNumber(byte exceptionEventSensorNumber) {
		this.exceptionEventSensorNumber = exceptionEventSensorNumber;
	}

	public void setOperationalCapailitiesSensorNumber(
			byte operationalCapailitiesSensorNumber) {
		this.operationalCapailitiesSensorNumber = operationalCapailitiesSensorNumber;
	}

	public void setAlertThresholdExceededSensorNumber(
			byte alertThresholdExceededSensorNumber) {
		this.alertThresholdExceededSensorNumber = alertThresholdExceededSensorNumber;
	}

	public byte[] getRecordID() {
		return recordID;
	}

	public byte getSDRVersion() {
		return SDRVersion;
	}

	public byte getRecordType() {
		return recordType;
	}

	public byte getRecordLength() {
		return recordLength;
	}

	public byte[] getOemID() {
		return oemID;
	}

	public byte getRecordSubtype() {
		return recordSubtype;
	}

	public byte getSubTypeVersion() {
		return subTypeVersion;
	}

	public byte getSlaveAddress() {
		return slaveAddress;
	}

	public byte getChannel() {
		return channel;
	}

	public byte getHealthEventSensorNumber() {
		return healthEventSensorNumber;
	}

	public byte getExceptionEventSensorNumber() {
		return exceptionEventSensorNumber;
	}

	public byte getOperationalCapailitiesSensorNumber() {
		return operationalCapailitiesSensorNumber;
	}

	public byte getAlertThresholdExceededSensorNumber() {
		return alertThresholdExceededSensorNumber;
	}

}
