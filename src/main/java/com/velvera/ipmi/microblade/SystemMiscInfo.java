/*
 * Decodes one fixed-layout byte response into named fields for chassis fan, power, temperature,
 * status flags and scan state, then renders those fields as text. fromRaw must run first. It
 * passes the array to the parent class and copies fixed offsets into the public fields. Every
 * getter, flag test and formatter reads only those fields afterwards. Multi-byte values are kept
 * as byte arrays and turned into integers only when a getter is called, through ByteUtility.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

public class SystemMiscInfo extends AbstractModuleInfo {

	/**
	 * Single-byte fields are signed Java bytes, so a stored value of 128 or more reads and prints
	 * as negative; for example 0xC8 gives -56.
	 */
	public byte fanMode;
	public byte userFanSpeed;
	public byte curFanSpeed;
	public byte dummmy;
	public byte[] totalPwrWatt; // 2 bytes
	public byte[] remainPwrWatt; // 2 bytes
	public byte curNumPS;
	public byte fpPwrLed;
	public byte fpErrLed;
	public byte rueset2DefaultCount;

	public byte maxTemp;
	public byte maxSystemTemp;
	public byte maxCPUTemp;
	public byte maxPCHTemp;
	public byte maxGPUTemp;
	public byte maxTempModuleType;
	public byte maxTempModuleSlot;
	public byte upDownFanSpeedstair;
	public byte maxFanSpeedLevel;
	public byte maxSystemFanSpeedLevel;
	public byte maxCPUFanSpeedLevel;
	public byte maxPCHFanSpeedLevel;
	public byte maxGPUFanSpeedLevel;
	public byte[] reserved1;// 3 bytes

	public byte overHeatBit;
	public byte overPowerBit;
	public byte fanFailBit;
	public byte presentScanDoneBit;
	public byte debugTempBit;
	public byte debugDisableBladeScan;
	public byte debugDisableSwitchScan;
	public byte debugDisablePSUScan;
	public byte debugTempSetting;
	public byte overHeatModule;
	public byte overHeatModuleSlot;

	public byte[] powerSupplyReq;// 4 bytes
	public byte[] switchReq;// 4 bytes
	public byte[] bladeReq;// 4 bytes
	public byte[] bladeIPMBScanAlive;// 4 bytes
	public byte[] bladeLanScanAlive;// 4 bytes
	public byte[] switchScanAlive;// 4 bytes
	public byte[] pSUScanAlive;// 4 bytes
	public byte[] reserved;// 8 bytes

	/**
	 * Reads by absolute index with no length check, so an array shorter than 31 bytes throws
	 * ArrayIndexOutOfBoundsException at the first missing index. Each call overwrites every field
	 * it assigns.
	 */
	public void fromRaw(byte[] data) {
		super.fromRaw(data);
		fanMode = data[0];
		userFanSpeed = data[1];
		curFanSpeed = data[2];
		dummmy = data[3];
		// Offsets 4 to 7 hold the two 2-byte power values, so curNumPS follows at index 8.
		totalPwrWatt = ByteUtility.getBytes(data, 4, 2);
		remainPwrWatt = ByteUtility.getBytes(data, 6, 2);
		curNumPS = data[8];
		fpPwrLed = data[9];
		rueset2DefaultCount = data[10];
		maxTemp = data[11];
		maxSystemTemp = data[12];
		maxCPUTemp = data[13];
		maxPCHTemp = data[14];
		maxGPUTemp = data[15];
		maxTempModuleType = data[16];
		maxTempModuleSlot = data[17];
		upDownFanSpeedstair = data[18];
		maxFanSpeedLevel = data[19];
		maxSystemFanSpeedLevel = data[20];
		maxCPUFanSpeedLevel = data[21];
		maxPCHFanSpeedLevel = data[22];
		maxGPUFanSpeedLevel = data[23];
		reserved1 = ByteUtility.getBytes(data, 24, 3);
		// The whole of byte 27 is copied into each of these eight flag fields. Each accessor then
		// tests its own bit, from bit 0 for overHeatBit up to bit 7 for debugDisablePSUScan.
		overHeatBit = data[27];
		overPowerBit = data[27];
		fanFailBit = data[27];
		presentScanDoneBit = data[27];
		debugTempBit = data[27];
		debugDisableBladeScan = data[27];
		debugDisableSwitchScan = data[27];
		debugDisablePSUScan = data[27];
		debugTempSetting = data[28];
		overHeatModule = data[29];
		overHeatModuleSlot = data[30];
		// Seven 4-byte blocks sit back to back at offsets 31, 35, 39, 43, 47, 51 and 55, followed
		// by 8 reserved bytes at offset 59.
		powerSupplyReq= ByteUtility.getBytes(data, 31, 4);
		switchReq= ByteUtility.getBytes(data, 35, 4);
		bladeReq= ByteUtility.getBytes(data, 39, 4);
		bladeIPMBScanAlive= ByteUtility.getBytes(data, 43, 4);
		bladeLanScanAlive= ByteUtility.getBytes(data, 47, 4);
		switchScanAlive= ByteUtility.getBytes(data, 51, 4);
		pSUScanAlive= ByteUtility.getBytes(data, 55, 4);
		reserved= ByteUtility.getBytes(data, 59, 8);
	}

	/**
	 * Builds a newline-separated dump. Power values and 4-byte blocks are shown as integers via
	 * the getters, flags as true or false, and the reserved areas and raw as hex. Call it only
	 * after fromRaw, because the getters read the arrays that fromRaw fills.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("fanMode =" + fanMode);
		sb.append("\nuserFanSpeed =" + userFanSpeed);
		sb.append("\ncurFanSpeed =" + curFanSpeed);
		sb.append("\ndummmy =" + dummmy);
		sb.append("\ntotalPwrWatt =" + getTotalPwrWatt());
		sb.append("\nremainPwrWatt =" + getRemainPwrWatt());
		sb.append("\ncurNumPS =" + curNumPS);
		sb.append("\nfpPwrLed =" + fpPwrLed);
		sb.append("\nfpErrLed =" + fpErrLed);
		sb.append("\nrueset2DefaultCount =" + rueset2DefaultCount);
		sb.append("\nmaxTemp =" + maxTemp);
		sb.append("\nmaxSystemTemp =" + maxSystemTemp);
		sb.append("\nmaxCPUTemp =" + maxCPUTemp);
		sb.append("\nmaxPCHTemp =" + maxPCHTemp);
		sb.append("\nmaxGPUTemp =" + maxGPUTemp);
		sb.append("\nmaxTempModuleType =" + maxTempModuleType);
		sb.append("\nmaxTempModuleSlot =" + maxTempModuleSlot);
		sb.append("\nupDownFanSpeedstair =" + upDownFanSpeedstair);
		sb.append("\nmaxFanSpeedLevel =" + maxFanSpeedLevel);
		sb.append("\nmaxSystemFanSpeedLevel =" + maxSystemFanSpeedLevel);
		sb.append("\nmaxCPUFanSpeedLevel =" + maxCPUFanSpeedLevel);
		sb.append("\nmaxPCHFanSpeedLevel =" + maxPCHFanSpeedLevel);
		sb.append("\nmaxGPUFanSpeedLevel =" + maxGPUFanSpeedLevel);
		sb.append("\nreserved1 =" + ByteUtility.bytesToHex(reserved1));
		sb.append("\noverHeatBit =" + overHeatBit);
		sb.append("\noverHeatBit =" + isOverHeat());
		sb.append("\noverPowerBit =" + isOverPower());
		sb.append("\nfanFailBit =" + isFanFail());
		sb.append("\npresentScanDoneBit =" + presentScanDone());
		sb.append("\ndebugTempBit =" + debugTemp());
		sb.append("\ndebugDisableBladeScan =" + debugDisableBladeScan());
		sb.append("\ndebugDisableSwitchScan =" + debugDisableSwitchScan());
		sb.append("\ndebugDisablePSUScan =" + debugDisablePSUScan());
		sb.append("\ndebugTempSetting =" + debugTempSetting);
		sb.append("\noverHeatModule =" + overHeatModule);
		sb.append("\noverHeatModuleSlot =" + overHeatModuleSlot);
		sb.append("\npowerSupplyReq =" + getPowerSupplyReq());
		sb.append("\nswitchReq =" + getSwitchReq());
		sb.append("\nbladeReq =" + getBladeReq());
		sb.append("\nbladeIPMBScanAlive =" + getBladeIPMBScanAlive());
		sb.append("\nbladeLanScanAlive =" + getBladeLanScanAlive());
		sb.append("\nswitchScanAlive =" + getSwitchScanAlive());
		sb.append("\npSUScanAlive =" + getPSUScanAlive());
		sb.append("\nreserved =" + ByteUtility.bytesToHex(reserved));
		sb.append("\nRAW =" + ByteUtility.bytesToHex(raw));

		return sb.toString();
	};

	/**
	 * Converts the 2-byte array with ByteUtility.twoBytesToInt, so the byte order is whatever that
	 * helper uses.
	 */
	public int getTotalPwrWatt() {
		return (int) ByteUtility.twoBytesToInt(totalPwrWatt);
	}

	public int getRemainPwrWatt() {
		return (int) ByteUtility.twoBytesToInt(remainPwrWatt);
	}

	/**
	 * Example: if byte 27 is 0x05, isOverHeat (bit 0) and isFanFail (bit 2) are true and
	 * isOverPower (bit 1) is false.
	 */
	public boolean isOverHeat() {
		return ((byte) (overHeatBit & 0x1)) == 0x1;
	}

	public boolean isOverPower() {
		return ((byte) (overPowerBit & 0x2)) == 0x2;
	}

	public boolean isFanFail() {
		return ((byte) (fanFailBit & 0x4)) == 0x4;
	}

	public boolean presentScanDone() {
		return ((byte) (presentScanDoneBit & 0x8)) == 0x8;
	}

	public boolean debugTemp() {
		return ((byte) (debugTempBit & 0x10)) == 0x10;
	}

	public boolean debugDisableBladeScan() {
		return ((byte) (debugDisableBladeScan & 0x20)) == 0x20;
	}

	public boolean debugDisableSwitchScan() {
		return ((byte) (debugDisableSwitchScan & 0x40)) == 0x40;
	}

	public boolean debugDisablePSUScan() {
		// The cast on 0x80 is needed. The masked value cast to byte is -128, while the bare
		// literal 0x80 is the int 128, so without the cast the comparison would never match.
		return ((byte) (debugDisablePSUScan & 0x80)) == (byte) 0x80;
	}

	/**
	 * Each 4-byte block is converted by ByteUtility.fourBytesToInt, so its byte order is the one
	 * that helper uses.
	 */
	public int getPowerSupplyReq() {
		return ByteUtility.fourBytesToInt(powerSupplyReq);
	}

	public int getSwitchReq() {
		return ByteUtility.fourBytesToInt(switchReq);
	}
	
	public int getBladeReq() {
		return ByteUtility.fourBytesToInt(bladeReq);
	}
	public int getBladeIPMBScanAlive() {
		return ByteUtility.fourBytesToInt(bladeIPMBScanAlive);
	}
	public int getBladeLanScanAlive() {
		return ByteUtility.fourBytesToInt(bladeLanScanAlive);
	}
	public int getSwitchScanAlive() {
		return ByteUtility.fourBytesToInt(switchScanAlive);
	}
	public int getPSUScanAlive() {
		return ByteUtility.fourBytesToInt(pSUScanAlive);
	}

	/**
	 * Format widths are minimums, so a longer title such as System Misc widens its column instead
	 * of being cut. Rows from toFormatedString therefore need not line up under it.
	 */
	public String toFormatedHeader(){
		StringBuffer sb = new StringBuffer();
		sb.append(String.format(" %-5s | %-6s | %-8s\n","System Misc","M/S","Status"));
		sb.append(String.format(" %-5s | %-6s | %-8s\n","---","---","------"));
		return sb.toString();
	}

	
	public String toFormatedString(){
		StringBuffer sb = new StringBuffer();
		// Prints CMM with the index from the parent class, then fanMode and userFanSpeed as signed
		// decimal numbers under the M/S and Status titles.
		sb.append(String.format(" %-5s | %-6s | %-8s\n","CMM "+getIndex(),fanMode,userFanSpeed));
		return sb.toString();
	}
	

}
