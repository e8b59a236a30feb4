/*
 * Decodes one fixed-layout status record for an IBQDR blade module into fields, and prints those
 * fields as rows of a text table. fromRaw accepts only the two record lengths defined in
 * BladeSystemEntity and copies bytes by fixed offset. The longer length also carries a 21-byte
 * model name and sets showModelName. The getters and the Formula methods feed toFormatedString and
 * toFormatedStringLine2, whose columns match toFormatedHeader and toFormatedHeaderLine2.
 * moduleIndex does not come from the record, so set it through setModuleIndex before printing
 * rows, or every row is labelled with 0.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.Observable;

public class IBQDREntity extends Observable {
	private boolean powerOn;
	private boolean powerReset;
	/**
	 * Raw byte 2; a value of zero makes both row methods return an empty string.
	 */
	private byte present;
	private byte p3v3;
	private byte p1v25;
	private byte switchTemp;
	private byte boardTemp;
	private byte i2cError;
	private byte busNumber;
	private byte channel;
	/**
	 * Raw byte 12; rows print only when this is exactly 1.
	 */
	private byte initialized;
	private byte pollCount;
	/**
	 * Raw byte 14; bit value 4 and bit value 2 decide isIBQDR and isIBQDRPassThru.
	 */
	private byte flag;
	private byte reserve2;
	private byte type; // 0 = QDR
	private byte reserve4;
	private byte reserve5;
	private byte reserve6;
	private byte reserve7;
	private byte reserve8;
	/**
	 * Always 21 bytes after a successful fromRaw, and all zeros when the record is the short one.
	 */
	private byte[] modelName;

	private byte[] raw;
	/**
	 * Table label number, used as "IBQDR " + moduleIndex.
	 */
	private int moduleIndex;
	
	/**
	 * Set only by fromRaw; gates both Line2 methods.
	 */
	public boolean showModelName = false;

	/**
	 * Dumps every decoded byte plus the raw hex and the two converted voltages, for debugging.
	 */
	@Override
	public String toString() {
		return new StringBuffer().append(
				"\npowerOn =" + powerOn + //
						"\npowerReset =" + powerReset + //
						"\npresent =" + present + //
						"\np3v3 =" + p3v3 + //
						"\np1v25 =" + p1v25 + //
						"\nvswitchTemp =" + switchTemp + //
						"\nvboardTemp =" + boardTemp + //
						"\ni2cError =" + i2cError + //
						"\nbusNumber =" + busNumber + //
						"\nchannel =" + channel + //
						"\ninitialized =" + initialized + //
						"\npollCount =" + pollCount + //
						"\nflag =" + flag + //
						"\nreserve2 =" + reserve2 + //
						"\ntype* =" + type + //
						"\nreserve4 =" + reserve4 + //
						"\nreserve5 =" + reserve5 + //
						"\nreserve6 =" + reserve6 + //
						"\nreserve7 =" + reserve7 + //
						"\nreserve8 =" + reserve8 + //
						"\nRAW =" + ByteUtility.bytesToHex(raw) + //
						"\n3.3V = " + getP3v3Formula() + //
						"\n1.25V = " + getP1v25Formula()//
		).toString();
	}

	public boolean fromRaw(byte[] raw) {

		// Any other length is rejected before a single field changes.
		if (
				raw.length != BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE &&
				raw.length != BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE2) {
			return false;
		}
		// only the longer record carries a model name
		this.showModelName = (raw.length == BladeSystemEntity.INFINI_BAND_MODULE_DATA_SIZE2);
		// If an accepted length is shorter than an index read below, the exception is caught and
		// false is returned, but fields assigned before that index keep their new values.
		try {
			// Bit value 0x02 gives powerOn and bit value 0x01 gives powerReset; for 0x03 both are
			// true.
			byte b = raw[0];
			this.powerOn   = ((b & 0x02) == 0x02);
			this.powerReset = ((b & 0x01) == 1);
			// Bytes 1, 7 and 8 are not read.
			this.present = raw[2];
			this.p3v3 = raw[3];
			this.p1v25 = raw[4];
			this.switchTemp = raw[5];
			this.boardTemp = raw[6];
			this.i2cError = raw[9]; // i2c errors
			this.busNumber = raw[10];
			this.channel = raw[11];
			this.initialized = raw[12];
			this.pollCount = raw[13]; // poll count
			this.flag = raw[14];
			this.reserve2 = raw[15];
			this.type = raw[16]; // 0 = QDR
			this.reserve4 = raw[17];
			this.reserve5 = raw[18];
			this.reserve6 = raw[19];
			this.reserve7 = raw[20];
			this.reserve8 = raw[21];
			// Allocated on both paths, so getModelName can read it after either record length.
			this.modelName = new byte[21];
			if (this.showModelName) {
				for (int i=0; i<21; i++) {
					this.modelName[i] = raw[22+i];
				}
			}

			// Stores the caller's array itself, not a copy.
			this.raw = raw;

			return true;
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		return false;
	}

	
	/**
	 * Unsigned reading times 0.016; for example byte 0xC8 is 200, and 200 * 0.016 gives 3.2.
	 */
	public double getP3v3Formula() {
		return (p3v3 & 0xff) * 0.008 * 2;
	}
	/**
	 * Unsigned reading times 0.008; for example byte 156 gives about 1.248.
	 */
	public double getP1v25Formula() {
		return (p1v25 & 0xff) * 0.008;
	}

	public byte getBusNumber() {
		return busNumber;
	}

	public byte getChannel() {
		return channel;
	}

	public byte getFlag() {
		return flag;
	}

	public byte getI2cError() {
		return i2cError;
	}

	public byte getInitialized() {
		return initialized;
	}

	public int getModuleIndex() {
		return moduleIndex;
	}

	public byte getPollCount() {
		return pollCount;
	}

	public boolean isPowerOn() {
		return powerOn;
	}

	public boolean isPowerReset() {
		return powerReset;
	}

	public byte getPresent() {
		return present;
	}

	public byte[] getRaw() {
		return raw;
	}

	public byte getReserve2() {
		return reserve2;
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

	public byte getSwitchTemp() {
		return switchTemp;
	}

	public byte getType() {
		return type;
	}

	public byte getBoardTemp() {
		return boardTemp;
	}

	public byte getP1v25() {
		return p1v25;
	}

	public byte getP3v3() {
		return p3v3;
	}

	public byte getReserve8() {
		return reserve8;
	}
	/**
	 * trim strips the zero bytes left by a short record, so that case returns "".
	 */
	public String getModelName() {
		
		if (this.modelName.length == 0) {
			return "";
		} else {
			return new String(this.modelName).trim();
		}
	}

	public void setBusNumber(byte busNumber) {
		this.busNumber = busNumber;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public void setI2cError(byte i2cError) {
		this.i2cError = i2cError;
	}

	public void setModuleIndex(int moduleIndex) {
		this.moduleIndex = moduleIndex;
	}

	public void setInitialized(byte initialized) {
		this.initialized = initialized;
	}

	public void setPollCount(byte pollCount) {
		this.pollCount = pollCount;
	}

	public void setPowerOn(boolean powerOn) {
		this.powerOn = powerOn;
	}

	public void setPowerReset(boolean powerReset) {
		this.powerReset = powerReset;
	}

	public void setPresent(byte present) {
		this.present = present;
	}

	public void setRaw(byte[] raw) {
		this.raw = raw;
	}

	public void setReserve2(byte reserve2) {
		this.reserve2 = reserve2;
	}

	public void setReserve4(byte reserve4) {
		this.reserve4 = reserve4;
	}

	public void setReserve5(byte reserve5) {
		this.reserve5 = reserve5;
	}

	public void setReserve6(byte reserve6) {
		this.reserve6 = reserve6;
	}

	public void setReserve7(byte reserve7) {
		this.reserve7 = reserve7;
	}

	public void setReserve8(byte reserve8) {
		this.reserve8 = reserve8;
	}

	public void setSwitchTemp(byte switchTemp) {
		this.switchTemp = switchTemp;
	}

	public void setBoardTemp(byte boardTemp) {
		this.boardTemp = boardTemp;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setP1v25(byte p1v25) {
		this.p1v25 = p1v25;
	}

	public void setP3v3(byte p3v3) {
		this.p3v3 = p3v3;
	}

	/**
	 * Two lines, a title row and a dash row, using the same widths as toFormatedString.
	 */
	public String toFormatedHeader() {
		StringBuffer s = new StringBuffer();

		s.append(String.format(" %-7s | %-5s | %13s | %13s | %6s | %6s\n",
				"IBQDR",
				"Power",
				"Temp. Switch",
				"Temp. Board",
				"3.3V",
				"1.25V"
		));

		s.append(String.format(" %-7s | %-5s | %13s | %13s | %6s | %6s\n",
				"-----",
				"-----",
				"------------",
				"-----------",
				"----",
				"-----"
		));
		return s.toString();
	}

	/**
	 * Returns "" for short records, so callers can print it unconditionally.
	 */
	public String toFormatedHeaderLine2() {
		if (!this.showModelName) return "";
		StringBuffer s = new StringBuffer();
		s.append(String.format(" %-7s | %-25s\n",
				"",
				"Model Name"
		));

		s.append(String.format(" %-7s | %-25s\n",
				"-----",
				"-------------------------"
		));

		return s.toString();
	}

	/**
	 * The temperature columns go through showCandF and the voltage columns through d2StrV; for
	 * example, a reading of 200 shows as "3.2V".
	 */
	public String toFormatedString() {
		if (getPresent() == 0x0) return "";
		if (getInitialized() != 1) return "";
		return new StringBuffer().append(String
				.format(" %-7s | %-5s | %13s | %13s | %6s | %6s\n",
						"IBQDR " + moduleIndex,
						isPowerOn() ? "On" : "Off",
						"" + showCandF(getSwitchTemp()),
						"" + showCandF(getBoardTemp()),
						d2StrV(getP3v3Formula()),
						d2StrV(getP1v25Formula())
				)).toString();
	}

	/**
	 * Unlike the header, this line ends without a newline.
	 */
	public String toFormatedStringLine2() {
		if (getPresent() == 0x0) return "";
		if (getInitialized() != 1) return "";
		if (!this.showModelName) return "";
		return new StringBuffer().append(String
				.format(" %-7s | %-25s",
						"IBQDR " + moduleIndex,
						getModelName()
				)).toString();
	}

	/**
	 * -127 is treated as "no reading"; otherwise 40 becomes "40C/104F" and -10 becomes "-10C/14F",
	 * with Fahrenheit rounded.
	 */
	protected String showCandF(byte temper) {
		if (temper == -127) {
			return "N/A";
		}
		return temper + "C" + "/" //
				+ Math.round(1.8 * temper + 32) + "F";
	}

	/**
	 * Truncates toward zero to two decimals rather than rounding: 1.248 becomes 124.8, then 124,
	 * then "1.24V".
	 */
	public String d2StrV(double d) {
		return ((int) (d * 100) / 100.0) + "V";
	}

	/**
	 * Requires type 0 and bit value 4 in flag; a flag of 6 makes this and isIBQDRPassThru both
	 * true.
	 */
	public boolean isIBQDR() {
		if (type != 0) return false;
		return (getFlag() & 4) == 4;
	}
	public boolean isIBQDRPassThru() {
		if (type != 0) return false;
		return (getFlag() & 2) == 2;
	}
}
