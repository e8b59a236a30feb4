/*
 * Decodes the 14-byte SEL information reply into a value object laid out like SDRInfo: a version
 * byte, two little-endian 16-bit counts, two 4-byte timestamps, an operation support byte and a
 * copy of the input. fromRaw parses, toString formats for display, getSELVersionString renders the
 * version byte as two digits, and the rest are plain accessors.
 */
package com.velvera.ipmi;

/**
 * This object contains the SEL Information
 */
public class SELInfo {
	
	private byte SELVersion;
	private int logEntries;
	private int freeSpace;
	private byte [] mostRecentAdditionTimeStamp;
	private byte [] mostRecentEraseTimeStamp;
	private byte operationSupport;
	/**
	 * Private copy made by fromRaw; unlike SDRInfo, toString here does not print it.
	 */
	private byte [] raw;
	
	/**
	 * Creates the SEL info object from the raw SEL bytes
	 */
	public static SELInfo fromRaw(byte[] raw) {
		// Any length other than 14 returns null; a null array throws NullPointerException at the
		// length check.
		SELInfo selInfo = new SELInfo();
		
		// Check for proper size
		if (raw.length != 14) return null; 
		
		// Get each element
		selInfo.SELVersion				= raw[0];
		// Low byte first, masked with 0xff: bytes 0x00, 0x01 give 0 + (1 << 8) = 256 entries, and
		// 0xFF, 0xFF give 65535.
		selInfo.logEntries				= ((int)raw[1] & 0xff) + (((int)raw[2] & 0xff) <<8);
		selInfo.freeSpace				= ((int)raw[3] & 0xff) + (((int)raw[4] & 0xff) <<8);
		selInfo.mostRecentAdditionTimeStamp	= new byte[4];
		System.arraycopy(raw, 5, selInfo.mostRecentAdditionTimeStamp, 0, 4);
		selInfo.mostRecentEraseTimeStamp	= new byte[4];
		System.arraycopy(raw, 9, selInfo.mostRecentEraseTimeStamp, 0, 4);
		selInfo.operationSupport		= raw[13];
		
		// Save the original raw data
		selInfo.raw = new byte[raw.length];
		System.arraycopy(raw, 0, selInfo.raw, 0, raw.length);
		
		return selInfo;		
	}
	
	/**
	 * Used to build a text version of this object for display/print
	 */
	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SEL Version        = " + ByteUtility.byteToHex(SELVersion) + "h \n");
		strBuf.append("Log Entries        = " + logEntries + "\n");
		strBuf.append("Free Space         = " + freeSpace + "\n");
		strBuf.append("most Add Time      = " + ByteUtility.fourByteToDateFormat2(mostRecentAdditionTimeStamp) + "\n");
		strBuf.append("most Era Time      = " + ByteUtility.fourByteToDateFormat2(mostRecentEraseTimeStamp) + "\n");
		// The last line has no trailing newline, unlike SDRInfo.toString.
		strBuf.append("Operation Support  = " + ByteUtility.byteToHex(operationSupport) + "h");
		
		return strBuf.toString();
	}
	
	
	/*
	 * Simple setters and getters
	 */
	public void setSELVersion(byte sELVersion) {
		SELVersion = sELVersion;
	}

	public byte getSELVersion() {
		return SELVersion;
	}
	
	
	/*
	 * Return a string, eg. "1.0"
	 */
	public String getSELVersionString() {
		// The low nibble is printed first as major and the high nibble second as minor, so 0x51
		// gives "1.5". The 0xf0 mask clears the sign bits before the shift, so 0x80 gives minor 8,
		// not a negative number.
		int major = SELVersion & 0x0f;
		int minor = (SELVersion & 0xf0) >> 4;		
		String version = major + "." + minor;
		return version;
	}

	public void setLogEntries(int logEntries) {
		this.logEntries = logEntries;
	}

	public void setFreeSpace(int freeSpace) {
		this.freeSpace = freeSpace;
	}

	public void setMostRecentAdditionTimeStamp(byte[] mostRecentAdditionTimeStamp) {
		this.mostRecentAdditionTimeStamp = mostRecentAdditionTimeStamp;
	}

	public void setMostRecentEraseTimeStamp(byte[] mostRecentEraseTimeStamp) {
		this.mostRecentEraseTimeStamp = mostRecentEraseTimeStamp;
	}

	public void setOperationSupport(byte operationSupport) {
		this.operationSupport = operationSupport;
	}

	public void setRaw(byte[] raw) {
		this.raw = raw;
	}

	public int getLogEntries() {
		return logEntries;
	}

	public int getFreeSpace() {
		return freeSpace;
	}

	public byte[] getMostRecentAdditionTimeStamp() {
		return mostRecentAdditionTimeStamp;
	}

	public byte[] getMostRecentEraseTimeStamp() {
		return mostRecentEraseTimeStamp;
	}

	public byte getOperationSupport() {
		return operationSupport;
	}
	
	public byte[] getRaw() {
		return raw;
	}
}
