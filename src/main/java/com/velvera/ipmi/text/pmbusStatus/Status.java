/*
 * Base for decoding one status register byte: a subclass supplies the register code, a title and a
 * name per bit, and this class splits the stored byte into eight bits and builds index-to-text
 * maps from the set bits. The full description keeps every set bit that has a name, while the
 * simple one keeps only the lowest such bit. StatusManager fills statusByte and then calls these
 * methods.
 */
package com.velvera.ipmi.text.pmbusStatus;

import com.velvera.ipmi.ByteUtility;

import java.util.Map;
import java.util.TreeMap;

/**
 * 取得狀態的描述及狀態的錯誤訊息
 */
public abstract class Status {
	/**
	 * Keys under which StatusManager stores and looks up each register's instance.
	 */
	public static final String STATUS_BYTE = "Status Byte";
	public static final String STATUS_WORD = "Status Word";
	public static final String STATUS_CML = "Status CML";
	public static final String STATUS_MFR = "Status MFR";
	public static final String STATUS_OTHER = "Status Other";
	public static final String STATUS_INPUT = "Status Input";
	public static final String STATUS_IOUT = "Status Iout";
	public static final String STATUS_VOUT = "Status Vout";
	public static final String STATUS_FAN_1_2 = "Status FAN_1_2";
	public static final String STATUS_FAN_3_4 = "Status FAN_3_4";
	public static final String STATUS_TEMPERTURE = "Status Temperture";
	/**
	 * Raw register value; 0 means no bit is set, so both description maps come out empty.
	 */
	public byte statusByte;

	/**
	 * 將 Byte 的每一個 Bit 轉為 int[]，index 0 為最低位元
	 * 
	 * @return int[]：每一個bit的array
	 */
	protected int[] toStatusBinArr(byte status) {
		// For a negative byte the sign-extended int gives a 32-character string, and taking
		// characters from its end still yields the low eight bits; e.g. 0x81 sets indexes 0 and 7.
		// Shorter strings, like "101" for 5, leave the higher indexes at 0.
		String aStr = Integer.toBinaryString(status);
		int[] aIntArray = new int[8];
		int AryLength = aStr.length();
		int aryIdx = 8;
		int aStrIdx = aStr.length();
		for (int i = 0; i < aryIdx; i++) {
			if (i <= AryLength - 1) {
				char ch = aStr.charAt(aStrIdx - 1);
				// Subtracting 48, the code of '0', turns the character into 0 or 1.
				aIntArray[i] = (int) (ch - 48);
				aStrIdx--;
			}
		}
		return aIntArray;
	}

	/**
	 * 取得 該 status 的狀態描述
	 * 
	 * @return Map<Integer,String> Map 的 Key 為 arr 位置 Value 為描述
	 */
	public Map<Integer, String> getStatusDescription() {
		Map<Integer, String> map = new TreeMap<Integer, String>();
		int[] arr = toStatusBinArr(statusByte);

		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == 1) {
				String str = getStatusDesc(i);
				if (str != null)
					map.put(i, str);
			}
		}
		return map;
	}

	/**
	 * 取得 該 status 的簡易狀態描述（僅第一個 fault）
	 * 
	 * @return Map<Integer,String> Map 的 Key 為 arr 位置 Value 為描述
	 */
	public Map<Integer, String> getSimpleStatusDescription() {
		Map<Integer, String> map = new TreeMap<Integer, String>();
		int[] arr = toStatusBinArr(statusByte);

		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == 1) {
				String str = getSimpleStatusDesc(i);
				if (str != null) {
					map.put(i, str);
					break;
				}
			}
		}
		return map;
	}

	public abstract String getStatusMsgTittle();

	public abstract byte getStatusCode();

	public abstract String getStatusDesc(int index);

	public abstract String getSimpleStatusDesc(int index);

	@Override
	public String toString() {
		return "Get status byte: [" + ByteUtility.byteToHex(statusByte) + "] by status code: [" + ByteUtility.byteToHex(getStatusCode()) + "][" + getStatusMsgTittle() + "]";
	}
}
