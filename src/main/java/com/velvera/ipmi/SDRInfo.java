/*
 * Decodes the 14-byte SDR information reply into a value object: a version byte, two little-endian
 * 16-bit counts, two 4-byte timestamps, an operation support byte and a copy of the input. fromRaw
 * is the parser, toString formats every field for display, and the remaining methods are plain
 * accessors.
 */
package com.velvera.ipmi;

/**
 * This object contains the SDR Information
 */
public class SDRInfo {
	
	private byte SDRVersion;
	private int recordCount;
	private int freeSpace;
	/**
	 * Four bytes each, copied from raw offsets 5 and 9; null until fromRaw or a setter fills them.
	 */
	private byte [] mostRecentAdditionTimeStamp;
	private byte [] mostRecentEraseTimeStamp;
	private byte operationSupport;
	/**
	 * fromRaw stores a private copy, so later writes to the caller's array do not reach it; setRaw
	 * instead keeps the given array itself.
	 */
	private byte [] raw;
	
	/**
	 * Creates the SDR info object from the raw SDR bytes
	 */
	public static SDRInfo fromRaw(byte[] raw) {
		// The object is created before the size check, but any length other than 14 returns null;
		// a null array throws NullPointerException when its length is read.
		SDRInfo sdrInfo = new SDRInfo();
		
		// Check for proper size
		if (raw.length != 14) return null; 
		
		// Get each element
		sdrInfo.SDRVersion				= raw[0];
		// Low byte first, and the 0xff masks stop sign extension: bytes 0x10, 0x02 give 0x10 +
		// (0x02 << 8) = 528, and 0xFF, 0xFF give 65535 rather than a negative number.
		sdrInfo.recordCount				= ((int)raw[1] & 0xff) + (((int)raw[2] & 0xff) <<8);
		sdrInfo.freeSpace				= ((int)raw[3] & 0xff) + (((int)raw[4] & 0xff) <<8);
		sdrInfo.mostRecentAdditionTimeStamp	= new byte[4];
		System.arraycopy(raw, 5, sdrInfo.mostRecentAdditionTimeStamp, 0, 4);
		sdrInfo.mostRecentEraseTimeStamp	= new byte[4];
		System.arraycopy(raw, 9, sdrInfo.mostRecentEraseTimeStamp, 0, 4);
		sdrInfo.operationSupport		= raw[13];
		
		// Save the original raw data
		sdrInfo.raw = new byte[raw.length];
		System.arraycopy(raw, 0, sdrInfo.raw, 0, raw.length);
		
		return sdrInfo;		
	}
	
	/**
	 * Used to build a text version of this object for display/print
	 */
	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SDR Version        = " + ByteUtility.byteToHex(SDRVersion) + "h \n");
		strBuf.append("Record count       = " + recordCount + "\n");
		strBuf.append("Free Space         = " + freeSpace + "\n");
		strBuf.append("most Add Time      = " + ByteUtility.fourByteToDateFormat2(mostRecentAdditionTimeStamp) + "\n");
		strBuf.append("most Era Time      = " + ByteUtility.fourByteToDateFormat2(mostRecentEraseTimeStamp) + "\n");
		strBuf.append("Operation Support  = " + ByteUtility.byteToHex(operationSupport) + "h \n");
		// Unlike SELInfo.toString, this one ends with the raw bytes in hex and a newline.
		strBuf.append("Raw data           = " + ByteUtility.bytesToHex(raw) + "\n");
		
		return strBuf.toString();
	}
	
	
	/*
	 * Simple setters and getters
	 */
	public void setSDRVersion(byte sDRVersion) {
		SDRVersion = sDRVersion;
	}

	public byte getSDRVersion() {
		return SDRVersion;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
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

	public int getRecordCount() {
		return recordCount;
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
