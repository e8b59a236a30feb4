/*
 * Computes an 8-bit CRC over a byte array by lookup in a 256-entry table that a static initializer
 * fills once at class load; main prints sample checksums in lowercase hex.
 */
package com.velvera.ipmi;

public class CRC8 {
	static final byte[] crcTable = new byte[256];
	// Lookup table for CRC-8 with polynomial 0x07
	static {
		for (int i = 0; i < 256; i++) {
			byte v = (byte) i;
			for (int j = 0; j < 8; j++) {
				// A negative byte has its top bit set, so the shifted value is XORed with 0x07.
				v = (byte) ((v < 0) ? (v << 1) ^ 0x07 : (v << 1));
			}
			crcTable[i] = v;
		}
	}

	public static byte crc8(byte[] bytes) {
		byte crc = 0;
		for (int i = 0; i < bytes.length; i++) {
			// Starting from 0, an empty array returns 0.
			crc = crcTable[(crc ^ bytes[i]) & 0xFF];
		}
		return crc;
	}

	private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	private static String hexString(byte b) {
		return ""
				+ hexDigits[(b >> 4) & 0x0f]
						+ hexDigits[b & 0x0f]; 
	}

	private static void test(byte[] bytes) {
		System.out.println(hexString(crc8(bytes)));
	}

	public static void main(String[] args) {
		{
			test(new byte[]{
			0x54
					});
		}
		{
			test(new byte[] {0x03, 0x73
					});
		}
		{
			test(new byte[] {
					0x01, 0x3f
					});
		}

	}
}
