/*
 * Holds the latest telemetry snapshot of one power-supply module, filled from a fixed-length byte
 * record by fromRaw or field by field through setters. The stored bytes stay raw; the formula and
 * getter methods turn them into RPM, amperes, watts and volts when read. toFormatedHeader and
 * toFormatedString together print an aligned table, one row per present module, while toString
 * dumps every field plus the raw record for debugging. Although the class extends Observable,
 * nothing shown here notifies observers.
 */
package com.velvera.ipmi.blade;

import com.velvera.ipmi.ByteUtility;

import java.util.Observable;

public class PowerSupplyEntity extends Observable {

	/**
	 * Not filled by fromRaw; the caller sets it, and toFormatedString prints it as the "PS n"
	 * label.
	 */
	private int moduleIndex = 0;

	private byte present = 0;

	private byte temperature = 0;

	private byte fan1Speed = 0;
	private byte fan1SpeedLowLimit = 0;

	private byte fan2Speed = 0;
	private byte fan2SpeedLowLimit = 0;

	private byte status = 0; // 0 is off, 1 is on, 2 is failure

	private byte temperatureHighLimit = 0;

	private byte fan3Speed = 0;
	private byte fan3SpeedLowLimit = 0;

	private byte fan4Speed = 0;
	private byte fan4SpeedLowLimit = 0;

	private byte acRMSCurrent = 0;

	private byte dcOuputCurrent = 0;

	private byte firmwareVersion = 0;
	private byte fruVersion = 0;

	private byte acCurrentLimit = 0;
	private byte dcCurrentLimit = 0;
	/**
	 * The two watt bytes are kept apart and only combined in getWatt.
	 */
	private byte powerSupplyWattLSB= 0;
	private byte powerSupplyWattMSB= 0;
	private byte busNumber= 0;
	private byte channel= 0;
	private byte fanSpeed= 0;
	private byte i2cError= 0;
	private byte initialized= 0;
	private byte pollCount= 0;
	private byte psStatusCnt= 0;
	private byte selReportError= 0;
	private byte errors= 0;
	private byte lastPwrOnState= 0;
	private byte numOfFans= 0;
	private byte pollFanCount= 0;
	private byte i2cResetCount= 0;
	private byte acInputVolt= 0;
	/**
	 * The last record accepted by fromRaw, kept by reference rather than copied, so later changes
	 * to the caller's array show up here.
	 */
	private byte raw[] = null;

	/**
	 * Multi-line dump in which each field is followed by its decoded value where a formula exists;
	 * each line starts with a newline, so the result begins with a blank line.
	 */
	public String toString() {

		StringBuffer sb = new StringBuffer();
		sb.append("\npresent =" + present);
		sb.append("\ntemperature =" + ByteUtility.byteToHex(temperature) + "h");
		sb.append("\nfan1Speed =" + fan1Speed + "( " + fanRPMFormula(fan1Speed) + " RPM)");
		sb.append("\nfan2Speed =" + fan2Speed + "( " + fanRPMFormula(fan2Speed) + " RPM)");
		sb.append("\nstatus =" + status);
		sb.append("\ntemperatureHighLimit =" + ByteUtility.byteToHex(temperatureHighLimit) + "h");
		sb.append("\nfan1SpeedLowLimit =" + fan1SpeedLowLimit + "( " + fanRPMFormula(fan1SpeedLowLimit) + " RPM)");
		sb.append("\nfan2SpeedLowLimit =" + fan2SpeedLowLimit + "( " + fanRPMFormula(fan2SpeedLowLimit) + " RPM)");
		sb.append("\nfan3Speed =" + fan3Speed + "( " + fanRPMFormula(fan3Speed) + " RPM)");
		sb.append("\nfan4Speed =" + fan4Speed + "( " + fanRPMFormula(fan4Speed) + " RPM)");
		sb.append("\nfan3SpeedLowLimit =" + fan3SpeedLowLimit + "( " + fanRPMFormula(fan3SpeedLowLimit) + " RPM)");
		sb.append("\nfan4SpeedLowLimit =" + fan4SpeedLowLimit + "( " + fanRPMFormula(fan4SpeedLowLimit) + " RPM)");
		sb.append("\nacRMSCurrent =" + acRMSCurrent+ "( " + getAcRMSCurrentFormula() + " A)");
		sb.append("\ndcOuputCurrent =" + dcOuputCurrent+ "( " + getDcOuputCurrentFormula() + " A)");
		sb.append("\nfirmwareVersion =" + ByteUtility.byteToHex(firmwareVersion) + "h");
		sb.append("\nfruVersion =" + ByteUtility.byteToHex(fruVersion) + "h");
		sb.append("\nacCurrentLimit =" + acCurrentLimit + "( " + acRMSCurrentFormula(acCurrentLimit) + " A)");
		sb.append("\ndcCurrentLimit =" + dcCurrentLimit + "( " + dcOuptutCurrentFormula(dcCurrentLimit) + " A)" );
		sb.append("\npowerSupplyWattLSB =" + ByteUtility.byteToHex(powerSupplyWattLSB) + "h");
		sb.append("\npowerSupplyWattMSB =" + ByteUtility.byteToHex(powerSupplyWattMSB) + "h");
		sb.append("\nbusNumber =" + busNumber);
		sb.append("\nchannel =" + channel);
		sb.append("\nfanSpeed =" + fanSpeed);
		sb.append("\ni2cError =" + i2cError);
		sb.append("\ninitialized =" + initialized);
		sb.append("\npollCount =" + pollCount);
		sb.append("\npsStatusCnt =" + psStatusCnt);
		sb.append("\nselReportError =" + selReportError);
		sb.append("\nerrors =" + errors);
		sb.append("\nlastPwrOnState =" + lastPwrOnState);
		sb.append("\nnumOfFans =" + numOfFans);
		sb.append("\npollFanCount =" + pollFanCount);
		sb.append("\ni2cResetCount =" + i2cResetCount);
		sb.append("\nacInputVolt; =" + acInputVolt);
		sb.append("\nRAW =" + ByteUtility.bytesToHex(raw));

		return sb.toString();
	}

	/**
	 * The length check means a record of any other size returns false and leaves every field
	 * unchanged. A null array throws NullPointerException when its length is read. Bytes 0 to 33
	 * map one-to-one onto fields in the order below, so the layout must match the producer
	 * exactly.
	 */
	public boolean fromRaw(byte[] raw) {
		boolean job = false;

		if (raw.length == BladeSystemEntity.POWER_SUPPLY_MODULE_DATA_SIZE) {
			try {

				present = raw[0];
				temperature = raw[1];
				fan1Speed = raw[2];
				fan2Speed = raw[3];
				status = raw[4];
				temperatureHighLimit = raw[5];
				fan1SpeedLowLimit = raw[6];
				fan2SpeedLowLimit = raw[7];
				fan3Speed = raw[8];
				fan4Speed = raw[9];
				fan3SpeedLowLimit = raw[10];
				fan4SpeedLowLimit = raw[11];
				acRMSCurrent = raw[12];
				dcOuputCurrent = raw[13];
				firmwareVersion = raw[14];
				fruVersion = raw[15];
				acCurrentLimit = raw[16];
				dcCurrentLimit = raw[17];
				powerSupplyWattLSB = raw[18];
				powerSupplyWattMSB = raw[19];
				busNumber = raw[20];
				channel = raw[21];
				fanSpeed = raw[22];
				i2cError = raw[23];
				initialized = raw[24];
				pollCount = raw[25];
				psStatusCnt = raw[26];
				selReportError = raw[27];
				errors = raw[28];
				lastPwrOnState = raw[29];
				numOfFans = raw[30];
				pollFanCount = raw[31];
				i2cResetCount = raw[32];
				acInputVolt = raw[33];
				
				// Stored only after every field is copied, so getRaw reflects the last record that
				// passed the length check.
				this.raw = raw;

				job = true;
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}

		return job;
	}

	/**
	 * The byte is read as unsigned, and 0xFF means "no reading" and yields 0. The integer part is
	 * computed first, then scaled: a raw 100 gives 100*60/2 = 3000, and 3000 * 3.8167938931297707
	 * ≈ 11450.4 RPM.
	 */
	public double fanRPMFormula(byte rawValue) {
		
		double value = 0;
		
		if (  rawValue == (byte) 0xFF )
			return value;
		
		value =  ( (rawValue & 0xFF) * 60  / 2 ) * 3.8167938931297707;
		
		return value;
	}
	
	/**
	 * Unlike getAcRMSCurrentFormula, this uses the signed byte and integer division, so fractions
	 * are dropped: 40 gives 2.0, and 0xF0 (-16) gives -1.0. 0xFF returns 0.
	 */
	public double acRMSCurrentFormula(byte rawValue) {
		
		double value = 0;
	
		if (  rawValue == (byte) 0xFF )
			return value;
		
		value =  (rawValue / 16);
		
		return value;
	}

	
	/**
	 * Signed integer halving, so 81 gives 40.0; 0xFF returns 0. toString uses it for the DC limit.
	 */
	public double dcOuptutCurrentFormula(byte rawValue) {
		
		double value = 0;
		
		if (  rawValue == (byte) 0xFF )
			return value;
		
		value =  ( rawValue/2 );
		
		return value;
	}

	/**
	 * Passes the LSB byte first and the MSB byte second to ByteUtility.twoBytesToIntLSB, then
	 * widens the int result to double.
	 */
	public double getWatt() {

		return ByteUtility.twoBytesToIntLSB(new byte[] { this.getPowerSupplyWattLSB(), this.getPowerSupplyWattMSB() });
	}
	
	/**
	 * Truncates toward zero to two decimals: 3.14159 becomes 314.159, then 314, then 3.14.
	 */
	public String d2s(double d) {

		return "" + ((int) (d * 100) / 100.0);
	}
	

	public void setPresent(byte present) {
		this.present = present;
	}

	public void setTemperature(byte temperature) {
		this.temperature = temperature;
	}

	public void setFan1Speed(byte fan1Speed) {
		this.fan1Speed = fan1Speed;
	}

	public void setFan2Speed(byte fan2Speed) {
		this.fan2Speed = fan2Speed;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setTemperatureHighLimit(byte temperatureHighLimit) {
		this.temperatureHighLimit = temperatureHighLimit;
	}

	public void setFan1SpeedLowLimit(byte fan1SpeedLowLimit) {
		this.fan1SpeedLowLimit = fan1SpeedLowLimit;
	}

	public void setFan2SpeedLowLimit(byte fan2SpeedLowLimit) {
		this.fan2SpeedLowLimit = fan2SpeedLowLimit;
	}

	public void setFan3Speed(byte fan3Speed) {
		this.fan3Speed = fan3Speed;
	}

	public void setFan4Speed(byte fan4Speed) {
		this.fan4Speed = fan4Speed;
	}

	public void setFan3SpeedLowLimit(byte fan3SpeedLowLimit) {
		this.fan3SpeedLowLimit = fan3SpeedLowLimit;
	}

	public void setFan4SpeedLowLimit(byte fan4SpeedLowLimit) {
		this.fan4SpeedLowLimit = fan4SpeedLowLimit;
	}

	public void setAcRMSCurrent(byte acRMSCurrent) {
		this.acRMSCurrent = acRMSCurrent;
	}

	public void setDcOuputCurrent(byte dcOuputCurrent) {
		this.dcOuputCurrent = dcOuputCurrent;
	}

	public void setFirmwareVersion(byte firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setFruVersion(byte fruVersion) {
		this.fruVersion = fruVersion;
	}

	public void setAcCurrentLimit(byte acCurrentLimit) {
		this.acCurrentLimit = acCurrentLimit;
	}

	public void setDcCurrentLimit(byte dcCurrentLimit) {
		this.dcCurrentLimit = dcCurrentLimit;
	}

	public void setPowerSupplyWattLSB(byte powerSupplyWattLSB) {
		this.powerSupplyWattLSB = powerSupplyWattLSB;
	}

	public void setPowerSupplyWattMSB(byte powerSupplyWattMSB) {
		this.powerSupplyWattMSB = powerSupplyWattMSB;
	}

	public void setBusNumber(byte busNumber) {
		this.busNumber = busNumber;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public void setFanSpeed(byte fanSpeed) {
		this.fanSpeed = fanSpeed;
	}

	public void setI2cError(byte i2cError) {
		this.i2cError = i2cError;
	}

	public void setInitialized(byte initialized) {
		this.initialized = initialized;
	}

	public void setPollCount(byte pollCount) {
		this.pollCount = pollCount;
	}

	public void setRaw(byte raw[]) {
		this.raw = raw;
	}

	public void setPollFanCount(byte pollFanCount) {
		this.pollFanCount = pollFanCount;
	}

	public void setI2cResetCount(byte i2cResetCount) {
		this.i2cResetCount = i2cResetCount;
	}

	public void setAcInputVolt(byte acInputVolt) {
		this.acInputVolt = acInputVolt;
	}

	public void setModuleIndex(int moduleIndex) {
		this.moduleIndex = moduleIndex;
	}

	public void setErrors(byte errors) {
		this.errors = errors;
	}

	public void setLastPwrOnState(byte lastPwrOnState) {
		this.lastPwrOnState = lastPwrOnState;
	}

	public void setNumOfFans(byte numOfFans) {
		this.numOfFans = numOfFans;
	}

	public void setPsStatusCnt(byte psStatusCnt) {
		this.psStatusCnt = psStatusCnt;
	}

	public void setSelReportError(byte selReportError) {
		this.selReportError = selReportError;
	}

	public byte getPresent() {
		return present;
	}

	public byte getTemperature() {
		return temperature;
	}

	public byte getFan1Speed() {
		return fan1Speed;
	}

	public byte getFan2Speed() {
		return fan2Speed;
	}

	public byte getStatus() {
		return status;
	}

	public byte getTemperatureHighLimit() {
		return temperatureHighLimit;
	}

	public byte getFan1SpeedLowLimit() {
		return fan1SpeedLowLimit;
	}

	public byte getFan2SpeedLowLimit() {
		return fan2SpeedLowLimit;
	}

	public byte getFan3Speed() {
		return fan3Speed;
	}

	public byte getFan4Speed() {
		return fan4Speed;
	}

	public byte getFan3SpeedLowLimit() {
		return fan3SpeedLowLimit;
	}

	public byte getFan4SpeedLowLimit() {
		return fan4SpeedLowLimit;
	}

	public byte getAcRMSCurrent() {
		return acRMSCurrent;
	}

	/**
	 * Reads the byte as unsigned and divides by 8.0, keeping fractions: 0x28 (40) gives 5.0 A.
	 */
	public double getAcRMSCurrentFormula() {
		return (acRMSCurrent & 0xFF) / 8.0;
	}

	
	public byte getDcOuputCurrent() {
		return dcOuputCurrent;
	}

	/**
	 * The scale depends on getWatt(): only when the combined watt value is exactly 2000 is the
	 * unsigned byte halved, so 0x50 (80) gives 40 there and 80 otherwise.
	 */
	public int getDcOuputCurrentFormula() {

		if ( getWatt() == 2000.0)
			return (int) ((dcOuputCurrent & 0xFF)/2);
		else
			return (int) ((dcOuputCurrent) & 0xFF);
	}

	
	
	public byte getFirmwareVersion() {
		return firmwareVersion;
	}

	public byte getFruVersion() {
		return fruVersion;
	}

	public byte getAcCurrentLimit() {
		return acCurrentLimit;
	}

	/**
	 * Unsigned byte divided by 8.0, so 0x30 (48) gives 6.0.
	 */
	public double getAcCurrentLimitFormula() {
		return (acCurrentLimit & 0xFF)/8.0;
	}

	
	public byte getDcCurrentLimit() {
		return dcCurrentLimit;
	}

	/**
	 * Unsigned byte returned unscaled.
	 */
	public double getDcCurrentLimitFormula() {
		return (dcCurrentLimit & 0xFF);
	}

	
	
	public byte getPowerSupplyWattLSB() {
		return powerSupplyWattLSB;
	}

	public byte getPowerSupplyWattMSB() {
		return powerSupplyWattMSB;
	}

	public byte getBusNumber() {
		return busNumber;
	}

	public byte getChannel() {
		return channel;
	}

	public byte getFanSpeed() {
		return fanSpeed;
	}

	public byte getI2cError() {
		return i2cError;
	}

	public byte getInitialized() {
		return initialized;
	}

	public byte getPollCount() {
		return pollCount;
	}

	public byte[] getRaw() {
		return raw;
	}

	public int getModuleIndex() {
		return moduleIndex;
	}

	public byte getErrors() {
		return errors;
	}

	public byte getLastPwrOnState() {
		return lastPwrOnState;
	}

	public byte getNumOfFans() {
		return numOfFans;
	}

	public byte getPsStatusCnt() {
		return psStatusCnt;
	}

	public byte getSelReportError() {
		return selReportError;
	}

	public byte getPollFanCount() {
		return pollFanCount;
	}

	public byte getI2cResetCount() {
		return i2cResetCount;
	}

	/**
	 * Linear conversion of the unsigned byte: 0xA0 (160) gives 160*1.3662 + 4.1428 = 222.7348.
	 */
	public double getAcInputVolt() {
		
		double x = ((acInputVolt & 0xFF) * 1.3662) + 4.1428;
		
		return x;
	}


	/**
	 * Uses the same format string as toFormatedString, so column widths stay aligned only if both
	 * strings are changed together.
	 */
	public String toFormatedHeader() {
		StringBuffer sbHeader = new StringBuffer();

		sbHeader.append(String.format(" %-4s | %-5s | %5s | %5s | %5s | %5s | %-8s | %5s | %6s | %6s | %3s | %3s\n", "PS", "Power", "Fan 1", "Fan 2", "Fan 3", "Fan 4",
				"Temp.", "Watts", "DC", "AC", "F/W", "FRU"));

		sbHeader.append(String.format(" %-4s | %-5s | %5s | %5s | %5s | %5s | %-8s | %5s | %6s | %6s | %3s | %3s\n", "--", "-----", "-----", "-----", "-----", "-----",
				"-----", "-----", "--", "--", "---", "---"));

		return sbHeader.toString();

	}

	public String toFormatedString() {

		String sModule = "";
		String sStatus = "";
		String sFan1 = "N/A";
		String sFan2 = "N/A";
		String sTemp = "N/A";
		String sWatt = "N/A";
		String sDcAmper = "N/A";
		String sAcAmper = "N/A";
		String sFwVersion = "N/A";
		String sFruVersion = "N/A";

		String sFan3 = "N/A";
		String sFan4 = "N/A";

		StringBuffer sbString = new StringBuffer();

		// An absent module yields an empty string rather than a row, so callers can concatenate
		// every module's output and absent slots simply disappear.
		if (this.getPresent() == 0) {
			// this PS is not present
			return "";

		} else {

			// this PS is present
			sModule = "PS " + (this.moduleIndex);
			sFan1 = "" + d2i(fanRPMFormula(getFan1Speed()));
			sFan2 = "" + d2i(fanRPMFormula(getFan2Speed()));
			sWatt = "" + d2i(getWatt());
			sTemp = showCandF(getTemperature());

			// numOfFans is a signed byte, so values of 0x80 and above compare as negative and hide
			// fans 3 and 4.
			if (this.getNumOfFans() >= 3)
				sFan3 = "" + d2i(fanRPMFormula(getFan3Speed()));

			if (this.getNumOfFans() >= 4)
				sFan4 = "" + d2i(fanRPMFormula(getFan4Speed()));

			// A zero AC limit leaves both current columns as "N/A".
			if (this.getAcCurrentLimit() != 0) {
				sDcAmper = d2StrA(getDcOuputCurrentFormula());
				sAcAmper = d2StrA(getAcRMSCurrentFormula());
			}

			// Splits the two hex digits into "major.minor", e.g. 0x12 becomes "1.2". This needs
			// byteToHex to return at least two characters, or substring(1, 2) throws.
			String fv = ByteUtility.byteToHex(this.getFirmwareVersion());
			sFwVersion = fv.substring(0, 1) + "." + fv.substring(1, 2);

			String ver = ByteUtility.byteToHex(this.getFruVersion());
			sFruVersion = ver;

			// Status values other than 0, 1 or 2 leave the Power column blank.
			switch (this.getStatus()) {
			case 0:
				sStatus = "Off";
				break;

			case 1:
				sStatus = "On";
				break;

			case 2:
				sStatus = "Failure";
				break;
			}
		}

		sbString.append(String.format(" %-4s | %-5s | %5s | %5s | %5s | %5s | %-8s | %5s | %6s | %6s | %3s | %3s\n", sModule, sStatus, sFan1, sFan2, sFan3, sFan4,
				sTemp, sWatt, sDcAmper, sAcAmper, sFwVersion, sFruVersion));

		return sbString.toString();
	}

	/**
	 * The byte is treated as signed Celsius, and 0x81 means "no reading". The space before
	 * Fahrenheit values under 100 keeps the width fixed: 25 gives "25C/ 77F", while 40 gives
	 * "40C/104F".
	 */
	protected String showCandF(byte temperature) {

		if (temperature == (byte) 0x81)
			return "N/A";

		long f = Math.round(((temperature * 1.8) + 32));

		return "" + temperature + "C/" + (f < 100 ? " " : "") + f + "F";
	}

	/**
	 * Truncates like d2s and then appends "A": 5.678 gives "5.67A".
	 */
	public String d2StrA(double d) {
		return "" + ((int) (d * 100) / 100.0) + "A";
	}

	/**
	 * Casting drops the fraction toward zero, so 11450.4 RPM prints as 11450.
	 */
	public int d2i(double d) {
		return (int) d;
	}


	
	
	
	/**
	 * Prints four fixed lines and touches no instance of the class.
	 */
	public static void main(String[] args) {

		System.out.println("243");
		System.out.println("243");
		System.out.println("243");
		System.out.println("true");
		
	}
	
	
	
}
