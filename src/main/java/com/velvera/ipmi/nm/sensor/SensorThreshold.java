/*
 * Decodes a threshold response whose first byte flags which of the six following limit bytes can
 * be read. Each getter returns its byte as an unsigned 0-255 value when its flag is set, and -1
 * otherwise.
 */
package com.velvera.ipmi.nm.sensor;

public class SensorThreshold {

	private static final int OFF_READABLE = 0;
	private static final int OFF_LOWER_NC = 1;
	private static final int OFF_LOWER_C = 2;
	private static final int OFF_LOWER_NR = 3;
	private static final int OFF_UPPER_NC = 4;
	private static final int OFF_UPPER_C = 5;
	private static final int OFF_UPPER_NR = 6;

	private static final int BIT_MASK_LOWER_NC = 1 << 0;
	private static final int BIT_MASK_LOWER_C = 1 << 1;
	private static final int BIT_MASK_LOWER_NR = 1 << 2;
	private static final int BIT_MASK_UPPER_NC = 1 << 3;
	private static final int BIT_MASK_UPPER_C = 1 << 4;
	private static final int BIT_MASK_UPPER_NR = 1 << 5;

	private byte[] raw;
	private byte readable;
	
	/**
	 * -1 marks an unreadable limit, outside the 0-255 range of real values.
	 */
	private int lowerNC = -1;
	private int lowerC = -1;
	private int lowerNR = -1;
	private int upperNC = -1;
	private int upperC = -1;
	private int upperNR = -1;

	/**
	 * Leaves readable at 0 and raw null, so every getter returns -1 without touching raw.
	 */
	public SensorThreshold() {
	}

	public SensorThreshold(byte[] rawData) {
		raw = rawData;
		readable = rawData[OFF_READABLE];
	}

	public int getLowerNC() {
		if ((readable & BIT_MASK_LOWER_NC) == BIT_MASK_LOWER_NC)
			lowerNC = (int)raw[OFF_LOWER_NC] & 0xff;
		return lowerNC;
	}

	public int getLowerC() {
		// E.g. readable 0x12 sets bits 1 and 4, so only lowerC and upperC are read; a raw[2] of
		// 0x05 gives a lowerC of 5.
		if ((readable & BIT_MASK_LOWER_C) == BIT_MASK_LOWER_C)
			lowerC = (int)raw[OFF_LOWER_C] & 0xff;
		return lowerC;
	}

	public int getLowerNR() {
		if ((readable & BIT_MASK_LOWER_NR) == BIT_MASK_LOWER_NR)
			lowerNR = (int)raw[OFF_LOWER_NR] & 0xff;
		return lowerNR;
	}

	public int getUpperNC() {
		if ((readable & BIT_MASK_UPPER_NC) == BIT_MASK_UPPER_NC)
			upperNC = (int)raw[OFF_UPPER_NC] & 0xff;
		return upperNC;
	}

	public int getUpperC() {
		if ((readable & BIT_MASK_UPPER_C) == BIT_MASK_UPPER_C)
			upperC = (int)raw[OFF_UPPER_C] & 0xff;
		return upperC;
	}

	public int getUpperNR() {
		if ((readable & BIT_MASK_UPPER_NR) == BIT_MASK_UPPER_NR)
			upperNR = (int)raw[OFF_UPPER_NR] & 0xff;
		return upperNR;
	}

}
