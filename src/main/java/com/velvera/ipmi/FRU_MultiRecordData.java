/*
 * Holds one multi-record entry: five header bytes and a data payload. toRaw emits them in that
 * order.
 */
package com.velvera.ipmi;

public class FRU_MultiRecordData {

	public byte recordTypeID;
	public byte flag;
	public byte recordLength;
	public byte recordChecksum;
	public byte headerChecksum;
	
	public byte[] data;	
	public byte[] raw;

	public int getRawSize(){
		// This matches the length of the toRaw output: five header bytes plus the data. It throws
		// if data is null.
		return data.length + 5;
	}
	
	/**
	 * The stored header values are copied as they are. The length and checksums are not recomputed
	 * from data.
	 */
	public byte[] toRaw() {

		byte[] raw = new byte[5+data.length];

		raw[0] = recordTypeID;
		raw[1] = flag;
		raw[2] = recordLength;
		raw[3] = recordChecksum;
		raw[4] = headerChecksum;
		System.arraycopy(data, 0, raw, 5, data.length);

		return raw;
	}
	
	/**
	 * This tests bit 7 of flag. For example, a flag of 0x82 counts as the last record and 0x02
	 * does not.
	 */
	public boolean isLastRecord(){
		return (byte)(this.flag & 0x80) == (byte)(0x80); 
	}
	
	@Override
	public String toString() {
		StringBuffer tmpSB = new StringBuffer();

		tmpSB.append("MultiRecord Type ID       = " + ByteUtility.byteToHex(recordTypeID) + "\n");
		tmpSB.append("Flag                      = " + ByteUtility.byteToHex(flag) + "\n");
		tmpSB.append("Record Length             = " + ByteUtility.byteToHex(recordLength) + "\n");
		tmpSB.append("Record Checksum           = " + ByteUtility.byteToHex(recordChecksum) + "\n");
		tmpSB.append("Header Checksum           = " + ByteUtility.byteToHex(headerChecksum) + "\n");
		tmpSB.append("Data                      = " + ByteUtility.bytesToHex(data) + "\n");

		return tmpSB.toString();
	}
}
