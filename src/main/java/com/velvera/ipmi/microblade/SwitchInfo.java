/*
 * Decodes a fixed-layout switch status record into fields and renders it three ways: a debug dump,
 * a two-line slot summary table and a detailed item/value table. fromRaw copies byte ranges by
 * offset and passes bytes 168-183 to a GB object. The getters turn bit flags, address bytes,
 * padded text and packed date bytes into readable values for the formatters. The row formatters
 * return an empty string unless the present bit is set, and all of them read fields that only
 * fromRaw sets, so it must run first.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

public class SwitchInfo extends AbstractModuleInfo {
	public byte present; // offset 0
	public byte switchType; // offset 1
	public byte initialized; // offset 2
	/**
	 * Byte 2 is a bit field copied into six fields, and each getter masks its own bit: 0
	 * initialized, 1 power, 2 UID, 3 UID button released, 4 system OK, 5-7 unused2.
	 */
	public byte powerStatus; // offset 2
	public byte uid; // offset 2
	public byte uidbtnReleased; // offset 2
	public byte bit4_sysok; // offset 2
	public byte unused2; // offset 2
	public byte temp; // offset 3
	public byte[] selReport; // offset 4-7
	public byte error; // offset 8
	public byte[] modelName; // offset 9-25
	/**
	 * Read as five bytes, 26 through 30.
	 */
	public byte[] modelVersion; // offset 26
	public byte ipSrc; // offset 31
	public byte[] ipAddr; // offset 32-35
	public byte[] netMask; // offset 36-39
	public byte[] gateway; // offset 40-43
	public byte[] userName; // offset 44-68
	public byte[] password; // offset 69-93
	public byte[] dateTime; // offset 94-101
	public byte cmmActiveSlot; // offset 103

	public GB gb; // offset 168

	public byte[] port1MAC; // offset 184 (size 6)
	public byte[] port2MAC; // offset 190 (size 6)
	public byte[] boardSerialNum; // offset 200 (size 17)
	public byte[] productSerialNum; // offset 217 (size 17)
	public byte[] fwVer; // offset 234 (size 15)
	public byte[] powerConsumption; // offset 260 (size 2)
	public byte[] productName; // offset 264 (size 28)

	public void fromRaw(byte[] raw) {
		// The last read ends at byte 291, so raw must hold at least 292 bytes; bytes 102, 104-167,
		// 196-199, 249-259 and 262-263 are skipped.
		super.fromRaw(raw);
		
		present = raw[0];
		switchType = raw[1];

		initialized = raw[2];
		powerStatus = raw[2];
		uid = raw[2];
		uidbtnReleased = raw[2];
		bit4_sysok = raw[2];
		unused2 = raw[2];

		temp = raw[3];
		selReport = ByteUtility.getBytes(raw, 4, 4);
		error = raw[8];
		modelName = ByteUtility.getBytes(raw, 9, 17);
		modelVersion = ByteUtility.getBytes(raw, 26, 5);
		ipSrc = raw[31];
		ipAddr = ByteUtility.getBytes(raw, 32, 4);
		netMask = ByteUtility.getBytes(raw, 36, 4);
		gateway = ByteUtility.getBytes(raw, 40, 4);
		userName = ByteUtility.getBytes(raw, 44, 25);
		password = ByteUtility.getBytes(raw, 69, 25);
		dateTime = ByteUtility.getBytes(raw, 94, 8);
		cmmActiveSlot = raw[103];

		gb = new GB();
		// A new GB is built from its own 16-byte slice, bytes 168 to 183, on every parse.
		byte[] b = ByteUtility.getBytes(raw, 168, 16);
		gb.fromRaw(b);

		port1MAC = ByteUtility.getBytes(raw, 184, 6);
		port2MAC = ByteUtility.getBytes(raw, 190, 6);
		boardSerialNum = ByteUtility.getBytes(raw, 200, 17);

		productSerialNum = ByteUtility.getBytes(raw, 217, 17);
		fwVer = ByteUtility.getBytes(raw, 234, 15);
		powerConsumption = ByteUtility.getBytes(raw, 260, 2);
		productName = ByteUtility.getBytes(raw, 264, 28);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
        sb.append("present =" + this.present).append("\n");
        sb.append("present =" + this.isPresent()).append("\n");
        sb.append("switchType =" + this.switchType).append("\n");
        sb.append("initialized =" + this.isInitialized()).append("\n");
        sb.append("powerStatus =" + this.getPowerStatus()).append("\n");
        sb.append("uid =" + this.getUid()).append("\n");
        sb.append("unused2 =" + this.getUnused2()).append("\n");
        sb.append("temp =" + this.temp).append("\n");
        sb.append("selReport =" + this.getSelReport()).append("\n");
        sb.append("error =" + this.error).append("\n");
		sb.append("modelName =" + this.getModelName()).append("\n");
		sb.append("ipSrc =" + this.ipSrc).append("\n");
		sb.append("ipAddr =" + this.getIPAddr()).append("\n");
		sb.append("netMask =" + this.getNetMask()).append("\n");
		sb.append("gateway =" + this.getGateway()).append("\n");
		// Credentials are masked in the dump.
		sb.append("userName =" + "********").append("\n");
		sb.append("password =" + "********").append("\n");
		sb.append("dateTime =" + this.getDateTime()).append("\n");
		sb.append("gb :" + this.gb).append("\n");

		sb.append("RAW =" + ByteUtility.bytesToHex(this.raw));
		return sb.toString();
	}

  	public boolean isPresent(){
   		// Only bit 0 counts: 0x03 is present, 0x02 is not.
   		return ((byte)(present & 0x01)) == 1;
   	}

   	public boolean isInitialized(){
   		return ((byte)(initialized & 0x01)) == 1;
   	}

   	public boolean getPowerStatus(){
   		// For example, a status byte of 0x13 has bit 1 set, so power reads as on.
   		return ((byte)(powerStatus & 0x02)) == 2;
   	}

   	public boolean getUid(){
   		return ((byte)(uid & 0x04)) == 4;
   	}

   	public boolean getUidBTNReleased(){
   		return ((byte)(uidbtnReleased & 0x08)) == 8;
   	}

   	public boolean getBit4_SysOK(){
   		return ((byte)(bit4_sysok & 0x10)) == 16;
   	}

	public byte getUnused2(){
   		// Keeps bits 5-7 in place without shifting, so 0xE5 yields 0xE0.
   		return (byte)(unused2 & 0xE0);
	}

	public byte getIPSRC(){
   		return ipSrc;
	}

	public int getSelReport(){
		int k = ByteUtility.fourBytesToInt(selReport);
		return k;
	}

	public String getModelName() {
		// Bytes are decoded with the platform default charset, and String.trim drops leading and
		// trailing characters up to U+0020, which includes NUL padding.
		return new String(modelName).trim();
	}

	public String getIPAddr() {
		StringBuffer s = new StringBuffer();
		// Masking prints each byte as 0-255, so byte -64 shows as 192.
		s.append((ipAddr[0] & 0xff));
		s.append(".");
		s.append((ipAddr[1] & 0xff));
		s.append(".");
		s.append((ipAddr[2] & 0xff));
		s.append(".");
		s.append((ipAddr[3] & 0xff));
		return s.toString();
	}

	public String getNetMask() {
		StringBuffer s = new StringBuffer();
		s.append((netMask[0] & 0xff));
		s.append(".");
		s.append((netMask[1] & 0xff));
		s.append(".");
		s.append((netMask[2] & 0xff));
		s.append(".");
		s.append((netMask[3] & 0xff));
		return s.toString();
	}

	public String getGateway() {
		StringBuffer s = new StringBuffer();
		s.append((gateway[0] & 0xff));
		s.append(".");
		s.append((gateway[1] & 0xff));
		s.append(".");
		s.append((gateway[2] & 0xff));
		s.append(".");
		s.append((gateway[3] & 0xff));
		return s.toString();
	}

	public String getDecryptedUsername() {
		String userName = "";
		try {
			// Decryption is skipped only when all 25 bytes are zero, though only the first 24 are
			// decrypted; any exception is printed and an empty string is returned.
			byte[] b = ByteUtility.getBytes(this.userName, 0, 24);
			boolean isNull = true;
			for (byte data : this.userName) {
				if (data != 0) {
					isNull = false;
				}
			}
			if (isNull)
				return "";
			userName = NodeRemoteInfo.blowFishDecrypt(b);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return userName;
	}

	public String getDecryptedPassword() {
		String password = "";
		try {
			// Unlike the user name, no all-zero check runs before decrypting.
			byte[] b = ByteUtility.getBytes(this.password, 0, 24);
			password = NodeRemoteInfo.blowFishDecrypt(b);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return password;
	}

	public String getUserName() {
		// Returns the stored bytes as text without decrypting them.
		return new String(userName).trim();
	}

	public String getDateTime(){
		// Prints byte 5, byte 4, then byte 6 plus byte 7 times 100, then bytes 2, 1 and 0, each as
		// a signed value; bytes {30,15,9,0,6,12,24,20} give 12-6-2024 9:15:30.
		return String.format("%d-%d-%d %d:%d:%d", this.dateTime[5],
					this.dateTime[4], this.dateTime[6] + (this.dateTime[7] * 100),
					this.dateTime[2], this.dateTime[1], this.dateTime[0]
				).toString();
	}

	public byte getCMMActiveSlot(){
		return cmmActiveSlot;
	}

    public String getBoardSerialNum(){
    	return new String(boardSerialNum).trim();
    }

    public String getProductSerialNum(){
    	return new String(productSerialNum).trim();
    }

    public String getFWVer(){
    	return new String(fwVer).trim();
    }

    public int getPowerConsumption(){
    	return ByteUtility.twoBytesToInt(powerConsumption);
    }

    public String getProductName(){
    	return new String(productName).trim();
    }

    public static final int getIndex(String slot) {
		// Slot names map case-insensitively to 0-3 and anything else gives -1; slot must not be
		// null.
		if (slot.equalsIgnoreCase("A1"))
			return 0;
		else if (slot.equalsIgnoreCase("A2"))
			return 1;
		else if (slot.equalsIgnoreCase("B1"))
			return 2;
		else if (slot.equalsIgnoreCase("B2"))
			return 3;
		else
			return -1;
	}

	/**
	 * Reverses the slot lookup; an index outside 0-3 gives null, which prints as GBSW null.
	 */
	public static final String getIndex(int index) {
		switch (index) {
		case 0:
			return "A1";
		case 1:
			return "A2";
		case 2:
			return "B1";
		case 3:
			return "B2";
		default:
			return null;
		}
	}

    public String to7UStatusFormatedHeader1() {
		StringBuffer sb = new StringBuffer();
		// Column widths match the row format in to7UStatusFormatedString1, so changing one means
		// changing the other.
		sb.append(
				String.format(" %-8s | %-5s | %-5s | %-4s | %8s | %6s | %6s | %-10s\n", "GBSW", "Power", "Error", "Init",
						"Switch", "2.5V", "1.25V", "Type")
		);
		sb.append(
				String.format(" %-8s | %-5s | %-5s | %-4s | %8s | %6s | %6s | %-10s\n", "----", "-----", "-----", "----",
						"------", "----", "-----", "----------")
		);
		return sb.toString();
	}

	public String to7UStatusFormatedString1() {
		if (!isPresent()) {
			return "";
		}
		String power = getPowerStatus() ? "On" : "Off";
		if (getPowerStatus() && !getBit4_SysOK()) {
		}else if(getSelReport()!=0){
		}
		StringBuffer sb = new StringBuffer();
		// Error shows only when the SEL report is nonzero; the fourth column shows OK or Not from
		// bit 4 and the fifth shows the temperature, both blank while power is off, and both
		// voltage columns are fixed at N/A.
		sb.append(String.format(" %-8s | %-5s | %-5s | %-4s | %8s | %6s | %6s | %-10s\n",
				 "GBSW " + getIndex(getIndex()), power,
				(getSelReport()!=0 ? "Error" : ""),
				(getPowerStatus()?(getBit4_SysOK() ? "OK" : "Not"):""),
				(getPowerStatus()?showCandF(temp):""),
				"N/A", "N/A",
				getProductName()
				)
		);
		return sb.toString();
	}

	public String to7UStatusFormatedHeaderLine2() {
		StringBuffer sb = new StringBuffer();
		sb.append(
				String.format(" %-8s | %-25s\n", "", "Model Name")
		);
		sb.append(
				String.format(" %-8s | %-25s\n", "----", "-------------------------")
		);
		return sb.toString();
	}

	public String to7UStatusFormatedStringLine2() {
		if (!isPresent()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		// Pairs with to7UStatusFormatedHeaderLine2 to form the second summary line.
		sb.append(String.format(" %-8s | %-25s\n", "GBSW " + getIndex(getIndex()), getModelName()));
		return sb.toString();
	}

	public String toFormatedHeader() {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format(" %-30s | %20s \n", "Item", "Value"));
		sb.append(String.format(" %-30s | %20s \n", "----", "-----"));
		return sb.toString();
	}

   	public String toFormatedString(){
		if(!isPresent()){
			return "";
		}
		String power = getPowerStatus() ? "On" : "Off";
		String errStatus = "Normal";
		// Power on with bit 4 clear reports Initializing ahead of any SEL error; byte 2 = 0x02
		// with a nonzero SEL report gives Initializing.
		if (getPowerStatus() && !getBit4_SysOK()) {
			errStatus = "Initializing";

		}else if(getSelReport()!=0){
			errStatus = "Error";
		}

		StringBuffer sb = new StringBuffer();
		sb.append(String.format(" %-30s | %20s \n", "Switch", "Switch " + getIndex(getIndex())));
		// Type 1 prints as Gigabit Switch; any other value prints as its signed byte number.
		sb.append(String.format(" %-30s | %20s \n", "Switch Type", this.switchType == 0x01 ? "Gigabit Switch" : this.switchType));
		sb.append(String.format(" %-30s | %20s \n", "Model Name", getModelName()));
		sb.append(String.format(" %-30s | %20s \n", "Power Status", power));
		// The switch temperature and the GB board temperature always print; the other GB
		// temperatures are appended only when above zero.
		sb.append(String.format(" %-30s | %20s \n", "Temperature",
			temp +" "+
			gb.boardTemp +
			(gb.swFabricTemp<=0?"":" "+gb.swFabricTemp)+
			(gb.boardFrontTemp<=0?"":" "+gb.boardFrontTemp)+
			(gb.boardBackTemp<=0?"":" "+gb.boardBackTemp)
		));
		sb.append(String.format(" %-30s | %20s \n", "UID", getUid() ? "Enabled" : "Disabled"));
		sb.append(String.format(" %-30s | %20s \n", "Error", errStatus));
		sb.append(String.format(" %-30s | %20s \n", "Initialized", isInitialized() ? "OK" : "N/A"));

		sb.append(String.format(" %-30s | %20s \n", "FW version", getFWVer()));
		sb.append(String.format(" %-30s | %20s \n", "PowerConsumption", getPowerConsumption()));

		sb.append(String.format(" %-30s | %20s \n", "Switch type", getProductName()));

		sb.append(String.format(" %-30s | %20s \n", "IP Address", getIPAddr()));
		sb.append(String.format(" %-30s | %20s \n", "Subnet Mask", getNetMask()));
		sb.append(String.format(" %-30s | %20s \n", "Gateway", getGateway()));
		sb.append(String.format(" %-30s | %20s \n", "Date and Time", getDateTime()));
		// Shows getUserName, the stored bytes as text, rather than the decrypted name.
		sb.append(String.format(" %-30s | %20s \n", "User Name", getUserName()));
		return sb.toString();
	}

	protected String showCandF(byte temp)
	{
		// Byte 0x81 prints as N/A instead of a temperature.
		if ( temp == ((byte)0x81) ) {
			return "N/A";
		} else {
			// For example, 25 gives 77 and prints 25C/ 77F with a pad space, while 40 gives 104
			// and prints 40C/104F.
			long f = Math.round(temp * 1.8 + 32);
			return temp + "C/" + (f < 100 ? " " : "" ) + f + "F";
		}
	}
}
