/*
 * Decodes one fixed-layout status record for an InfiniBand blade module into power bits, five raw
 * voltage bytes and a temperature byte, and prints them as rows of a text table. fromRaw checks
 * the record length against the two sizes in BladeSystemEntity and copies bytes by fixed offset.
 * The longer record also carries a 21-byte model name and sets showModelName. Each Formula method
 * scales its unsigned byte into a voltage, and toFormatedString prints these through d2StrV under
 * the columns written by toFormatedHeader. moduleIndex is only ever set through its setter and
 * labels each row.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.Observable;

public class InfiniBandEntity extends Observable {
	private boolean powerOn;
	private boolean powerReset;
	/**
	 * Raw byte 2; zero suppresses all row output.
	 */
	private byte present;
	/**
	 * Raw byte 3, shown as "3.3V Aux" after scaling by getV33AuxFormula.
	 */
	private byte v33Aux;
	private byte vvdd;
	/**
	 * Raw byte 5, printed in the "1.2V" column.
	 */
	private byte v12;
	/**
	 * Raw byte 6, printed in the "1.8V" column.
	 */
	private byte v18;
	/**
	 * Raw byte 7, printed in the "3.3V" column.
	 */
	private byte v33;
	/**
	 * Signed Celsius reading, with -127 printed as N/A.
	 */
	private byte temperature;
	private byte i2cError;
	private byte busNumber;
	private byte channel;
	/**
	 * Raw byte 12; rows print only when it equals 1.
	 */
	private byte initialized;
	private byte pollCount;
	private byte flag;
	private byte reserve2;
	private byte reserve3;
	private byte reserve4;
	private byte reserve5;
	private byte reserve6;
	private byte reserve7;
	private byte reserve8;

	/**
	 * 21 bytes after a successful fromRaw, holding zeros unless the record is the long one.
	 */
	private byte[] modelName;

	private byte[] raw;
	private int moduleIndex;

	/**
	 * Written by fromRaw, read by both Line2 methods.
	 */
	public boolean showModelName = false;

	@Override
	public String toString() {
		// Debug dump of every decoded byte and the raw record as hex, without converted voltages.
		return new StringBuffer().append(
				"\npowerOn =" + powerOn + //
						"\npowerReset =" + powerReset + //
						"\npresent =" + present + //
						"\nv33Aux =" + v33Aux + //
						"\nvvdd =" + vvdd + //
						"\nv12 =" + v12 + //
						"\nv18 =" + v18 + //
						"\nv33 =" + v33 + //
						"\ntemperature =" + temperature + //
						"\ni2cError =" + i2cError + //
						"\nbusNumber =" + busNumber + //
						"\nchannel =" + channel + //
						"\ninitialized =" + initialized + //
						"\npollCount =" + pollCount + //
						"\nflag =" + flag + //
						"\nreserve2 =" + reserve2 + //
						"\nreserve3 =" + reserve3 + //
						"\nreserve4 =" + reserve4 + //
						"\nreserve5 =" + reserve5 + //
						"\nreserve6 =" + reserve6 + //
						"\nreserve7 =" + reserve7 + //
						"\nreserve8 =" + reserve8 + //
						"\nRAW =" + ByteUtility.bytesToHex(raw)//
		).toString();
	}

	public boolean fromRaw(byte[] raw) {

		// Rejects any other length without touching the fields.
		if (
				raw.length != BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE &&
				raw.length != BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE2) {
			return false;
		}
		// only the longer record carries a model name
		this.showModelName = (raw.length == BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE2);
		// An out-of-range index is caught and reported as false, leaving the earlier fields
		// already overwritten.
		try {
			// The bit meaning is inverted compared with IBQDREntity: a clear bit 0x01 means
			// powered on, and bit 0x02 means reset.
			byte b = raw[0];
			this.powerOn   = !((b & 0x01) == 1);
			this.powerReset = ((b & 0x02) == 2);
			// Byte 1 is skipped; bytes 3 to 8 are the measured values.
			this.present = raw[2];
			this.v33Aux = raw[3];
			this.vvdd = raw[4];
			this.v12 = raw[5];
			this.v18 = raw[6];
			this.v33 = raw[7];
			this.temperature = raw[8];
			this.i2cError = raw[9]; // i2c errors
			this.busNumber = raw[10];
			this.channel = raw[11];
			this.initialized = raw[12];
			this.pollCount = raw[13]; // poll count
			this.flag = raw[14];
			this.reserve2 = raw[15];
			this.reserve3 = raw[16];
			this.reserve4 = raw[17];
			this.reserve5 = raw[18];
			this.reserve6 = raw[19];
			this.reserve7 = raw[20];
			this.reserve8 = raw[21];
			// Always allocated, so getModelName works for both record sizes.
			this.modelName = new byte[21];
			if (this.showModelName) {
				for (int i=0; i<21; i++) {
					this.modelName[i] = raw[22+i];
				}
			}

			// Keeps a reference to the caller's array, so later changes to that array show in
			// getRaw and toString.
			this.raw = raw;

			return true;
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		return false;
	}

	public void setPowerOn(boolean powerOn) {
		this.powerOn = powerOn;
	}

	public void setPowerReset(boolean powerReset) {
		this.powerReset = powerReset;
	}

	public void setV33Aux(byte v33Aux) {
		this.v33Aux = v33Aux;
	}

	public void setVvdd(byte vvdd) {
		this.vvdd = vvdd;
	}

	public void setV12(byte v12) {
		this.v12 = v12;
	}

	public void setV18(byte v18) {
		this.v18 = v18;
	}

	public void setV33(byte v33) {
		this.v33 = v33;
	}

	public void setTemperature(byte temperature) {
		this.temperature = temperature;
	}

	public void setI2cError(byte i2cError) {
		this.i2cError = i2cError;
	}

	public void setBusNumber(byte busNumber) {
		this.busNumber = busNumber;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public void setInitialized(byte initialized) {
		this.initialized = initialized;
	}

	public void setPollCount(byte pollCount) {
		this.pollCount = pollCount;
	}

	public void setPresent(byte present) {
		this.present = present;
	}

	public void setRaw(byte[] raw) {
		this.raw = raw;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public void setReserve2(byte reserve2) {
		this.reserve2 = reserve2;
	}

	public void setReserve3(byte reserve3) {
		this.reserve3 = reserve3;
	}

	public void setReserve4(byte reserve4) {
		this.reserve4 = reserve4;
	}

	public void setReserve5(byte reserve5) {
		this.reserve5 = reserve5;
	}

	public void setReserve64(byte reserve6) {
		this.reserve6 = reserve6;
	}

	public void setReserve7(byte reserve7) {
		this.reserve7 = reserve7;
	}

	public void setReserve8(byte reserve8) {
		this.reserve8 = reserve8;
	}

	public void setModuleIndex(int moduleIndex) {
		this.moduleIndex = moduleIndex;
	}

	public boolean isPowerOn() {
		return powerOn;
	}

	public boolean isPowerReset() {
		return powerReset;
	}

	public byte getV33Aux() {
		return v33Aux;
	}

	public byte getVvdd() {
		return vvdd;
	}

	public byte getV12() {
		return v12;
	}

	public byte getV18() {
		return v18;
	}

	public byte getV33() {
		return v33;
	}

	//(3.6/256)*V3pt3aux
	public double getV33AuxFormula() {
		// For example, byte 234 gives 842.4 / 256, about 3.29.
		return ((v33Aux & 0xff) * 3.6) / 256.0;
	}

	public double getVvddFormula() {
		// Full scale is 3.333 across the 256 unsigned steps.
		return ((vvdd & 0xff) * 3.333) / 256.0;
	}

	public double getV12Formula() {
		// For example, byte 85 gives 306 / 256, about 1.195.
		return ((v12 & 0xff) * 3.6) / 256.0;
	}

	public double getV18Formula() {
		// For example, byte 70 gives 466.2 / 256, about 1.82.
		return ((v18 & 0xff) * 6.66) / 256.0;
	}

	public double getV33Formula() {
		// Equal to the unsigned byte divided by 16; 53 gives 3.3125.
		return ((v33 & 0xff) * 16.0) / 256.0;
	}

	public byte getTemperature() {
		return temperature;
	}

	public byte getI2cError() {
		return i2cError;
	}

	public byte getBusNumber() {
		return busNumber;
	}

	public byte getChannel() {
		return channel;
	}

	public byte getInitialized() {
		return initialized;
	}

	public byte getPollCount() {
		return pollCount;
	}

	public byte getPresent() {
		return present;
	}

	public byte[] getRaw() {
		return raw;
	}

	public byte getFlag() {
		return flag;
	}

	public byte getReserve2() {
		return reserve2;
	}

	public byte getReserve3() {
		return reserve3;
	}

	public byte getReserve4() {
		return reserve4;
	}

	public byte getReserve5() {
		return reserve5;
	}

	public byte getReserve6() {
		return reserve6;
	}

	public byte getReserve7() {
		return reserve7;
	}

	public byte getReserve8() {
		return reserve8;
	}

	public int getModuleIndex() {
		return moduleIndex;
	}

	public String getModelName() {

		if (this.modelName.length == 0) {
			return "";
		} else {
			// trim removes the trailing spaces and the zero bytes a short record leaves, so that
			// case yields "".
			return new String(this.modelName).trim();
		}
	}

	/**
	 * The widths here must match those in toFormatedString, or the columns drift.
	 */
	public String toFormatedHeader() {
		StringBuffer s = new StringBuffer();

		s.append(String.format(" %-4s | %-5s | %-4s | %5s | %8s | %5s | %5s | %5s | %7s\n",
				"IB",
				"Power",
				"Init",
				"VVDD",
				"3.3V Aux",
				"1.2V",
				"1.8V",
				"3.3V",
				"Temp."
		));

		s.append(String.format(" %-4s | %-5s | %-4s | %5s | %8s | %5s | %5s | %5s | %7s\n",
				"--",
				"-----",
				"----",
				"----",
				"--------",
				"----",
				"----",
				"----",
				"-----"
		));

		return s.toString();
	}

	/**
	 * Returns "" when the record had no model name.
	 */
	public String toFormatedHeaderLine2() {
		if (!this.showModelName) return "";
		StringBuffer s = new StringBuffer();
		s.append(String.format(" %-4s | %-25s\n",
				"",
				"Model Name"
		));

		s.append(String.format(" %-4s | %-25s\n",
				"--",
				"-------------------------"
		));

		return s.toString();
	}

	/**
	 * Returns "" for a module that is absent or whose initialized byte is not 1.
	 */
	public String toFormatedString() {
		if (getPresent() == 0x0) return "";
		if (getInitialized() != 1) return "";
		StringBuffer s = new StringBuffer();

		s.append(String.format(" %-4s | %-5s | %-4s | %5s | %8s | %5s | %5s | %5s | %7s\n",
				"IB " + moduleIndex, // IB 0
				(isPowerOn() ? "On" : " Off"),
				((getInitialized() > 0) ? "OK" : "Err"),
				d2StrV((getVvddFormula())),
				d2StrV((getV33AuxFormula())),
				d2StrV((getV12Formula())),
				d2StrV((getV18Formula())),
				d2StrV((getV33Formula())),
				"" + showCandF(getTemperature())  // C/F
		));

		return s.toString();
	}

	/**
	 * Ends without a newline, unlike toFormatedHeaderLine2.
	 */
	public String toFormatedStringLine2() {
		if (getPresent() == 0x0) return "";
		if (getInitialized() != 1) return "";
		if (!this.showModelName) return "";
		StringBuffer s = new StringBuffer();
		s.append(String
				.format(" %-4s | %-25s",
						"IB " + moduleIndex,
						getModelName()
				));

		return s.toString();
	}

	/**
	 * -127 shows as N/A; 35 gives 1.8 * 35 + 32 = 95, so "35C/95F".
	 */
	protected String showCandF(byte temper) {
		if (temper == -127) {
			return "N/A";
		}
		return temper + "C" + "/" //
				+ Math.round(1.8 * temper + 32) + "F";
	}

	/**
	 * Cuts to two decimals without rounding: 3.3125 becomes 331.25, then 331, then "3.31V".
	 */
	public String d2StrV(double d) {
		return ((int) (d * 100) / 100.0) + "V";
	}
} // public class InfiniBandEntity extends Observable
