/*
 * Base for SMBIOS structure decoders: it parses the four-byte header, hands out consecutive fields
 * of the formatted area, and splits the trailing string section into a table numbered from 1.
 * Subclasses read their fields from instance initializers through getTypeLength, which advances
 * the shared position cursor. stringFieldParser replaces dataByte with the string section and
 * resets totalLength, so remainBytes called afterwards yields the bytes that follow this
 * structure. setDebug needs the rawData and debugLength that the parser sets.
 */
package com.velvera.ipmi.smbios;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.text.MOut;

import java.util.Arrays;
import java.util.BitSet;

import org.apache.commons.lang3.ArrayUtils;

public abstract class TypeStruct {
	byte[] dataByte;
	int type;
	int totalLength;
	int length;
	/**
	 * Cursor into dataByte; it starts past the type byte, the length byte and the two handle
	 * bytes.
	 */
	int position = 4;
	byte[] handle;
	byte[] rawData;
	String[] strField;
	int strFieldCount;
	int BYTE = 1;
	int WORD = 2;
	int DWORD = 4;
	int QWORD = 8;	
	byte[] byteArray = new byte[0];
	int debugLength;
	boolean debug;
	int totalCount;
    int availableCount;

	public TypeStruct(byte[] typeStruct) {
		this.dataByte = typeStruct;
		type = (int) typeStruct[0] & 0xff;
		length = (int) typeStruct[1] & 0xff;
		totalLength = (int) typeStruct[1] & 0xff;
		// handle occupies bytes 2..3 after the type and length bytes
		handle = Arrays.copyOfRange(typeStruct, 2, 4);

		// Reversed so the handle prints high byte first.
		ArrayUtils.reverse(handle);
	}

	String getType() {
		return ByteUtility.byteToHex((byte) type);
	}

	String getLength() {
		return ByteUtility.byteToHex((byte) length);
	}

	String getHandle() {
		return ByteUtility.bytesToHexNoSpace(handle);
	}

	
	byte[] getTypeLength(int fieldLength) {
		// Once position reaches the formatted length, nothing is read and the array from the
		// previous call is returned again, or an empty array if nothing has been read yet.
		if (position < length) {
			if (fieldLength != 1) {
				byteArray = Arrays.copyOfRange(dataByte, position, position + fieldLength);
				position += fieldLength;
			} else {
				byteArray = new byte[] { dataByte[position] };
				position += 1;
			}
		}
		return byteArray;
	}

	
	public byte[] remainBytes() {
		return Arrays.copyOfRange(dataByte, totalLength, dataByte.length);
	}

	public void stringFieldParser() {
		if (strFieldCount == 0)
			return;
		rawData = dataByte;
		debugLength = totalLength;
		dataByte = Arrays.copyOfRange(dataByte, totalLength, dataByte.length);
		// SMBIOS numbers its strings from 1, as the fields that name them do
		int count = 1;
		int zeroCount = 0;
		// Slot 0 stays empty, and one extra slot takes the empty entry stored at the final zero.
		// For A\0B\0\0, the loop stores A at 1, B at 2 and an empty string at 3, then stops with
		// totalLength 5.
		strField = new String[strFieldCount + 2];
		StringBuilder sb = new StringBuilder();
		totalLength = 0;
		for (byte b : dataByte) {
			if (b == (byte) 0x00) {
				strField[count] = sb.toString().trim();
				sb.setLength(0);
				count++;
				zeroCount++;
			} else {
				sb.append((new String(new byte[] { b })));
				zeroCount = 0;
			}
            totalLength++;
            debugLength++;
			// two consecutive zero bytes end the string section
			if (zeroCount == 2)
				break;
		}
	}

	public abstract String toFormatedString();

	public void setDebug(boolean debug) {
		this.debug = debug;
		if (debug) {
			rawData = Arrays.copyOfRange(rawData, 0, debugLength);
			MOut.G().print(" ");
			for (int count = 0; count < rawData.length; count++) {
				MOut.G().print(ByteUtility.byteToHex(rawData[count])+" ");
				// count%20 is true at 0, so the first row holds one byte and each later row holds
				// twenty.
				if(count%20==0)
					MOut.G().print("\n ");
			}
			MOut.G().print("\n");
		}
	}
	public String toFormatedHeader() {
		StringBuffer buf = new StringBuffer();
		buf.append(String.format("\n"));
		String format = " %-30s | %30s \n";
		Object[] param = { "Item", "Value" };
		buf.append(String.format(format, param));
		format = " %-30s | %30s \n";
		param = new Object[] {"-------------------------", "-------------------------" };
		buf.append(String.format(format, param));
		return buf.toString();
	}

	static int bitsToInt(BitSet bits) {
	    int value = 0;
	    for (int i = 0; i < bits.length(); ++i) {
	        // Adds 2^i for each set bit, so bits 0 and 3 give 9.
	        value += bits.get(i) ? (1 << i) : 0;
	    }
	    return value;
	}

	static String intTo4Hex(int val) {
		// OR-ing in the high bits forces eight hex digits, so substring(4) keeps the low four,
		// zero-padded: 0x1A gives ffff001a and then 001a.
		return Integer.toHexString(val & 0xffff | 0xffff0000).substring(4);
	}

}
