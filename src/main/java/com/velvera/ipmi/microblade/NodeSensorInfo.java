/*
 * Parses one blade node's status and inventory block from a raw byte buffer into public fields,
 * then turns those fields into text reports. fromRaw walks the buffer with one running offset.
 * Flag bytes are kept whole, and masking getters isolate their bits. A sub-board slice is handed
 * to sBEntity, followed by fixed 12-byte sensor records. Call setSBEntityType before fromRaw,
 * because it picks both the sub-board parser and the byte length of its slice. bladeIndex is set
 * separately through setBladeIndex and, with the getters, feeds the location label and the table
 * and config formatters.
 */
package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

import java.text.DecimalFormat;

public class NodeSensorInfo extends AbstractModuleInfo {
	/**
	 * Flag fields hold whole raw bytes, not single bits; read them through the masking getters,
	 * since the formatters compare the masked values.
	 */
	public byte ok2GetSensor;
	public byte error;
	public byte unused1;
	public byte powerStatus;
	public byte uid;
	public byte cpuUsage;
	public byte kvmLaunched;
	public byte sol;
	public byte unused;
	/**
	 * Multi-byte fields are slices taken with ByteUtility.getBytes at fixed offsets; their numeric
	 * or text meaning comes only from the getters below.
	 */
	public byte[] maxPowerUsage;
	public byte[] boardId;
	public byte[] curPower;
	public byte[] dimmSize;
	public byte[] dimmSpeed;
	public byte dimmCount;
	public byte cpuCount;
	public byte[] cpuId;
	public byte[] cpuSpeed;
	public byte[] vlanId;
	public byte vlanEnable;
	public byte ipSrc;
	public byte[] bmcIp;
	public byte[] bmcMask;
	public byte[] bmcGateway;
	public byte ipV6Src;
	public byte[] bmcIpV6;
	public byte[] bmcMaskIpV6;
	public byte[] bmcGatewayIpV6;
	public byte[] bmcMac;
	public byte[] hostMac;
	public byte[] serverName;
	public byte[] modelName;
	public byte[] biosVer;
	public byte[] biosDate;
	public byte lanCount;
	public byte[] userName;
	public byte[] password;
	public byte[] kvmPort;
	public byte[] bmcVer;
	public byte biosPostCode;
	public byte nodeCount;
	public byte lanSpeed;
	public byte productKeyActicate;
	public byte[] bladeCapabilities;
	public byte[] reserved;
	public Sensor[] sensor;// up to 56 sensors of 12 bytes each

	/**
	 * Defaults to SB_B1SA4F with a 168-byte block, the same pair setSBEntityType picks for board
	 * id 1633, so parsing that board works without calling it.
	 */
	public AbstractSBEntity sBEntity = new SB_B1SA4F();

	/**
	 * Byte count handed to sBEntity.fromRaw; it is changed only together with sBEntity in
	 * setSBEntityType.
	 */
	private int sensorLength = 168;

	public NodeSensorInfo() {

	}

	/**
	 * Call setSBEntityType first when the board is not the default, because the sub-board slice
	 * length is taken from sensorLength at parse time. Plain indexing reaches offset 219, so input
	 * shorter than 220 bytes throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void fromRaw(byte[] src) {
		super.fromRaw(src);

		// index holds the start of the previous field, and each read first advances it by that
		// field's size, so the increments spell out the layout.
		int index = 0;

		/*********************** Part 1 **************************/
		// the status flags share bytes 0 and 1; the getters mask out their bits
		ok2GetSensor = src[0];

		error = src[0];

		unused1 = src[0];

		powerStatus = src[1];

		uid = src[1];

		cpuUsage = src[1];

		kvmLaunched = src[1];

		sol = src[1];

		unused = src[1];

		/*********************** Part 2 **************************/

		maxPowerUsage = ByteUtility.getBytes(src, index += 2, 2);

		// maxPowerUsage starts at offset 2, after the two flag bytes; boardId follows at 4 and
		// curPower at 6.
		boardId = ByteUtility.getBytes(src, index += 2, 2);

		curPower = ByteUtility.getBytes(src, index += 2, 2);

		// DIMM size in megabytes
		dimmSize = ByteUtility.getBytes(src, index += 2, 4);

		// DIMM speed in MHz
		dimmSpeed = ByteUtility.getBytes(src, index += 4, 4);

		// dimmCount sits at offset 16 and cpuCount at 17; single-byte fields step with ++index.
		dimmCount = src[index += 4];

		cpuCount = src[++index];

		cpuId = ByteUtility.getBytes(src, ++index, 2);

		// CPU clock speed in MHz
		cpuSpeed = ByteUtility.getBytes(src, index += 2, 4);

		// vlanId occupies offsets 24 and 25, vlanEnable 26, ipSrc 27, and the IPv4 address, mask
		// and gateway fill 28 to 39.
		vlanId = ByteUtility.getBytes(src, index += 4, 2);

		vlanEnable = src[index += 2];

		ipSrc = src[++index];

		// IPv4 address, one byte per octet
		bmcIp = ByteUtility.getBytes(src, ++index, 4);

		bmcMask = ByteUtility.getBytes(src, index += 4, 4);

		bmcGateway = ByteUtility.getBytes(src, index += 4, 4);

		// ipV6Src is at offset 40; the three 16-byte IPv6 blocks then fill offsets 41 to 88.
		ipV6Src = src[index += 4];

		// 128 bit IPv6 Address
		bmcIpV6 = ByteUtility.getBytes(src, ++index, 16);

		// 128 bit IPv6 Subnet Mask
		bmcMaskIpV6 = ByteUtility.getBytes(src, index += 16, 16);

		// 128 bit IPv6 Default Gateway
		bmcGatewayIpV6 = ByteUtility.getBytes(src, index += 16, 16);

		// MAC address in six bytes.
		bmcMac = ByteUtility.getBytes(src, index += 16, 6);

		// MAC address in six bytes.
		hostMac = ByteUtility.getBytes(src, index += 6, 6);

		// ASCII coded server name
		serverName = ByteUtility.getBytes(src, index += 6, 17);

		// ASCII coded baseboard model name
		modelName = ByteUtility.getBytes(src, index += 17, 17);

		// The two MACs fill offsets 89 to 100 and the names 101 to 134, so biosVer spans 135 to
		// 142 and biosDate 143 to 158.
		biosVer = ByteUtility.getBytes(src, index += 17, 8);

		// ASCII coded BIOS build date, 16 bytes total
		biosDate = ByteUtility.getBytes(src, index += 8, 16);

		// lanCount is at offset 159, followed by userName at 160 to 184 and password at 185 to
		// 209.
		lanCount = src[index += 16];

		// encrypted, the first 24 bytes are decrypted
		userName = ByteUtility.getBytes(src, ++index, 25);

		// encrypted, the first 24 bytes are decrypted
		password = ByteUtility.getBytes(src, index += 25, 25);

		// kvmPort is at 210, bmcVer at 212 to 215 and biosPostCode at 216.
		kvmPort = ByteUtility.getBytes(src, index += 25, 2);

		// 0: Major; 1: Minor; 2: Build
		bmcVer = ByteUtility.getBytes(src, index += 2, 4);

		biosPostCode = src[index += 4];

		// nodeCount, lanSpeed and productKeyActicate take offsets 217, 218 and 219, the last plain
		// array reads.
		nodeCount = src[++index];

		lanSpeed = src[++index];

		productKeyActicate = src[++index];

		// bladeCapabilities spans 220 to 223, and reserved is the single byte at 224.
		bladeCapabilities = ByteUtility.getBytes(src, ++index, 4);

		reserved = ByteUtility.getBytes(src, index += 4, 1);

		// The sub-board block begins at offset 225 and spans sensorLength bytes, for example 168
		// for the default entity or 1200 after board id 2447.
		sBEntity.fromRaw(ByteUtility.getBytes(src, ++index, sensorLength));

		// the sensor records are read from the same offset as the sub-board block
		sensor = new Sensor[56];

		// Reads up to 56 records of 12 bytes each, at most 672 bytes from offset 225.
		for (int i = 0; i < sensor.length; i++) {
			sensor[i] = new Sensor();
			sensor[i].fromRaw(ByteUtility.getBytes(src, index, 12));
			index += 12;
			// After each record the loop stops if another full record would pass the end of src.
			// With a 400-byte src, 14 records are read (the last at 381 to 392); index then
			// reaches 393, 393 + 12 > 400, and slots 14 to 55 stay null.
			if (index + 12 > src.length)
				break;
		}
	}

	/**
	 * Needs fromRaw first, since the loop dereferences sensor and the getters use the byte arrays.
	 * Slots left null by an early break print as "null".
	 */
	@Override
	public String toString() {
		// The output includes the raw bytes; the user name and password are masked.
		StringBuffer str = new StringBuffer();
		// Flags with getters can appear twice, raw and then masked; for example, byte 0 of 0x07
		// prints 7 and then 1.
		str.append("ok2GetSensor =" + ok2GetSensor);
		str.append("\nok2GetSensor =" + getOk2GetSensor());

		str.append("\nerror =" + error());
		str.append("\nunused1 =" + unused1());
		str.append("\npowerStatus =" + powerStatus);
		str.append("\npowerStatus =" + getPowerStatus());

		str.append("\nuid =" + getUid());
		str.append("\ncpuUsage =" + getCpuUsage());
		str.append("\nkvmLaunched =" + getKvmLaunched());
		str.append("\nsol =" + getSol());

		str.append("\nunused =" + unused());
		str.append("\nmaxPowerUsage =" + getMaxPowerUsage());
		str.append("\nboardId =" + getBoardId());
		str.append("\ncurPower =" + getCurPower());
		str.append("\ndimmSize =" + getDIMMSize());
		str.append("\ndimmSpeed =" + getDIMMSpeed());
		str.append("\ndimmCount =" + dimmCount);
		str.append("\ncpuCount =" + cpuCount);
		str.append("\ncpuId =" + getCPUId());
		str.append("\ncpuSpeed =" + getCPUSpeed());
		str.append("\nvlanId =" + getVANId());
		str.append("\nvlanEnable =" + vlanEnable);
		str.append("\nipSrc =" + ipSrc);
		str.append("\nbmcIp =" + getBMCIP());
		str.append("\nbmcMask =" + getBMCMask());
		str.append("\nbmcGateway =" + getBMCGateway());
		str.append("\nipV6Src =" + ipV6Src);
		str.append("\nbmcIpV6 =" + ByteUtility.bytesToHex(bmcIpV6));
		str.append("\nbmcMaskIpV6 =" + ByteUtility.bytesToHex(bmcMaskIpV6));
		str.append("\nbmcGatewayIpV6 ="
				+ ByteUtility.bytesToHex(bmcGatewayIpV6));
		str.append("\nbmcMac =" + getBMCMAC());
		str.append("\nhostMac =" + getHostMAC());
		str.append("\nserverName =" + getServerName());
		str.append("\nmodelName =" + getModelName());
		str.append("\nbiosVer =" + getBIOSVer());
		str.append("\nbiosDate =" + getBIOSDate());
		str.append("\nlanCount =" + lanCount);
		str.append("\nuserName =" + "****");
		str.append("\npassword =" + "****");
		str.append("\nkvmPort =" + getKVMPort());
		str.append("\nbmcVer =" + getBMCVer());
		str.append("\nbiosPostCode =" + biosPostCode);
		str.append("\nreserved ="
				+ ByteUtility.bytesToHex(reserved));

		// Only the first 40 of the 56 sensor slots are printed.
		for (int i = 0; i < 40; i++) {
			str.append("\nsensor " + i + ":\n" + sensor[i]);
		}

		// raw is the inherited buffer, dumped in hex after the decoded fields.
		str.append("\nRAW =" + ByteUtility.bytesToHex(raw));

		return str.toString();
	}

	public byte getOk2GetSensor() {
		return (byte) (ok2GetSensor & 1);
	}

	/**
	 * Keeps bits 1 and 2 without shifting them down, so the result is 0, 2, 4 or 6, and callers
	 * test it against 0.
	 */
	public byte error() {
		return (byte) (error & 6);
	}

	/**
	 * Casting back to byte makes results with bit 7 set negative; for example, 0xF8 prints as -8.
	 */
	public byte unused1() {
		return (byte) (unused1 & 248);// 0xf8
	}

	/**
	 * Bit 0 of byte 1 gives 0 or 1, so callers may compare the result with 1.
	 */
	public byte getPowerStatus() {
		return (byte) (powerStatus & 1);
	}

	/**
	 * Yields 0 or 2, so callers test != 0 rather than == 1.
	 */
	public byte getUid() {
		return (byte) (uid & 2);
	}

	/**
	 * Bits 2 and 3 stay in place, giving 0, 4, 8 or 12.
	 */
	public byte getCpuUsage() {
		return (byte) (cpuUsage & 12);// 0x0c
	}

	/**
	 * Yields 0 or 16.
	 */
	public byte getKvmLaunched() {
		return (byte) (kvmLaunched & 16);// 0x10;
	}

	/**
	 * Yields 0 or 32.
	 */
	public byte getSol() {
		return (byte) (sol & 32);// 0x20;
	}

	/**
	 * With both bits set, the mask and byte cast give -64.
	 */
	public byte unused() {
		return (byte) (unused & 192);// 0xc0
	}

	/**
	 * Masking with 0x7fff drops bit 15 of the combined value; for example, 0x8123 becomes 0x0123,
	 * which is 291.
	 */
	public int getMaxPowerUsage() {
		return ByteUtility.twoBytesToInt(maxPowerUsage) & 0x7fff;
	}

	public int getBoardId() {
		return ByteUtility.twoBytesToInt(boardId);
	}

	public int getCurPower() {
		return ByteUtility.twoBytesToInt(curPower);
	}

	/**
	 * A value in megabytes per the field note; the formatters multiply it by 1048576 to get bytes.
	 */
	public int getDIMMSize() {
		return ByteUtility.fourBytesToIntByLSBFirst(dimmSize);
	}

	public int getDIMMSpeed() {
		return ByteUtility.fourBytesToIntByLSBFirst(dimmSpeed);
	}

	public int getCPUId() {
		return ByteUtility.twoBytesToInt(cpuId);
	}

	public int getCPUSpeed() {
		return ByteUtility.fourBytesToIntByLSBFirst(cpuSpeed);
	}

	public int getVANId() {
		return ByteUtility.twoBytesToInt(vlanId);
	}

	/**
	 * & 0xff lifts signed bytes into 0 to 255, so byte -64 prints as 192.
	 */
	public String getBMCIP() {
		return (bmcIp[0] & 0xff) + "." + (bmcIp[1] & 0xff) + "."
				+ (bmcIp[2] & 0xff) + "." + (bmcIp[3] & 0xff); // IPV4
	}

	public String getBMCMask() {
		return (bmcMask[0] & 0xff) + "." + (bmcMask[1] & 0xff) + "."
				+ (bmcMask[2] & 0xff) + "." + (bmcMask[3] & 0xff); // IPV4
	}

	public String getBMCGateway() {
		return (bmcGateway[0] & 0xff) + "." + (bmcGateway[1] & 0xff) + "."
				+ (bmcGateway[2] & 0xff) + "." + (bmcGateway[3] & 0xff); // IPV4
	}

	public String getBMCIPV6() {
		return "0";
	}

	public String getBMCMaskIPV6() {
		return "0";
	}

	public String getBMCGatewayIPV6() {
		return "0";
	}

	/**
	 * Six bytes joined with colons, each through byteToHex.
	 */
	public String getBMCMAC() {
		return (ByteUtility.byteToHex(bmcMac[0]) + ":"
				+ ByteUtility.byteToHex(bmcMac[1]) + ":"
				+ ByteUtility.byteToHex(bmcMac[2]) + ":"
				+ ByteUtility.byteToHex(bmcMac[3]) + ":"
				+ ByteUtility.byteToHex(bmcMac[4]) + ":" + ByteUtility
					.byteToHex(bmcMac[5]));
	}

	public String getHostMAC() {
		return (ByteUtility.byteToHex(hostMac[0]) + ":"
				+ ByteUtility.byteToHex(hostMac[1]) + ":"
				+ ByteUtility.byteToHex(hostMac[2]) + ":"
				+ ByteUtility.byteToHex(hostMac[3]) + ":"
				+ ByteUtility.byteToHex(hostMac[4]) + ":" + ByteUtility
					.byteToHex(hostMac[5]));
	}

	/**
	 * Adds one to the last byte only. The byte cast wraps 0xFF to 0x00 with no carry, so byte 4
	 * stays unchanged.
	 */
	public String getHostMAC2() {
		return (ByteUtility.byteToHex(hostMac[0]) + ":"
				+ ByteUtility.byteToHex(hostMac[1]) + ":"
				+ ByteUtility.byteToHex(hostMac[2]) + ":"
				+ ByteUtility.byteToHex(hostMac[3]) + ":"
				+ ByteUtility.byteToHex(hostMac[4]) + ":" + ByteUtility
					.byteToHex((byte) (hostMac[5] + 1)));
	}

	/**
	 * new String uses the platform default charset, and trim strips leading and trailing
	 * characters up to U+0020, which includes NUL padding.
	 */
	public String getServerName() {
		return new String(serverName).trim();
	}

	public String getModelName() {
		return new String(modelName).trim();
	}

	public String getBIOSVer() {
		return new String(biosVer).trim();
	}

	public String getBIOSDate() {
		return new String(biosDate).trim();
	}

	/**
	 * Decrypts only the first 24 of the 25 stored bytes. Any exception is printed and an empty
	 * string returned, so callers cannot tell a failure from an empty name.
	 */
	public String getDecryptedUsername() {
		String username = "";
		try {
			username = NodeRemoteInfo.blowFishDecrypt(ByteUtility
					.getBytes(userName, 0, 24));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return username;

	}

	/**
	 * Same scheme as the user name: the first 24 bytes are decrypted, and an empty string is
	 * returned on any exception.
	 */
	public String getDecryptedPassword() {
		String password = "";
		try {
			password = NodeRemoteInfo.blowFishDecrypt(ByteUtility.getBytes(this.password, 0,
					24));
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
		return password;
	}

	public int getKVMPort() {
		return ByteUtility.twoBytesToInt(kvmPort);
	}

	/**
	 * Prints byte 0 as a signed decimal and bytes 1 and 2 through byteToHex; byte 3 is parsed by
	 * fromRaw but not shown.
	 */
	public String getBMCVer() {
		return (bmcVer[0] + "." + ByteUtility.byteToHex(bmcVer[1]) + "." + ByteUtility.byteToHex(bmcVer[2]));
	}

	/**
	 * Slot position of the blade, set by callers through setBladeIndex and never by fromRaw; it
	 * feeds locationString and to7UStatusFormatedString.
	 */
	private int bladeIndex;

	public int getBladeIndex() {
		return bladeIndex;
	}

	public void setBladeIndex(int index) {
		this.bladeIndex = index;
	}

	/**
	 * Matching ignores case: A1 to A14 map to 0 to 13, B1 to B14 to 14 to 27, and anything else to
	 * -1. A null argument throws NullPointerException.
	 */
	public static final int getBladeIndex(String bladeIndex) {
		if (bladeIndex.equalsIgnoreCase("A1")) {
			return 0;
		} else if (bladeIndex.equalsIgnoreCase("A2")) {
			return 1;
		} else if (bladeIndex.equalsIgnoreCase("A3")) {
			return 2;
		} else if (bladeIndex.equalsIgnoreCase("A4")) {
			return 3;
		} else if (bladeIndex.equalsIgnoreCase("A5")) {
			return 4;
		} else if (bladeIndex.equalsIgnoreCase("A6")) {
			return 5;
		} else if (bladeIndex.equalsIgnoreCase("A7")) {
			return 6;
		} else if (bladeIndex.equalsIgnoreCase("A8")) {
			return 7;
		} else if (bladeIndex.equalsIgnoreCase("A9")) {
			return 8;
		} else if (bladeIndex.equalsIgnoreCase("A10")) {
			return 9;
		} else if (bladeIndex.equalsIgnoreCase("A11")) {
			return 10;
		} else if (bladeIndex.equalsIgnoreCase("A12")) {
			return 11;
		} else if (bladeIndex.equalsIgnoreCase("A13")) {
			return 12;
		} else if (bladeIndex.equalsIgnoreCase("A14")) {
			return 13;
		} else if (bladeIndex.equalsIgnoreCase("B1")) {
			return 14;
		} else if (bladeIndex.equalsIgnoreCase("B2")) {
			return 15;
		} else if (bladeIndex.equalsIgnoreCase("B3")) {
			return 16;
		} else if (bladeIndex.equalsIgnoreCase("B4")) {
			return 17;
		} else if (bladeIndex.equalsIgnoreCase("B5")) {
			return 18;
		} else if (bladeIndex.equalsIgnoreCase("B6")) {
			return 19;
		} else if (bladeIndex.equalsIgnoreCase("B7")) {
			return 20;
		} else if (bladeIndex.equalsIgnoreCase("B8")) {
			return 21;
		} else if (bladeIndex.equalsIgnoreCase("B9")) {
			return 22;
		} else if (bladeIndex.equalsIgnoreCase("B10")) {
			return 23;
		} else if (bladeIndex.equalsIgnoreCase("B11")) {
			return 24;
		} else if (bladeIndex.equalsIgnoreCase("B12")) {
			return 25;
		} else if (bladeIndex.equalsIgnoreCase("B13")) {
			return 26;
		} else if (bladeIndex.equalsIgnoreCase("B14")) {
			return 27;
		} else {
			return -1;
		}
	}

	/**
	 * Example: bladeIndex 15 and nodeIndex 0 give "B2 Node 1". A bladeIndex outside 0 to 27 gives
	 * "null Node 1".
	 */
	public String locationString(int nodeIndex) {
		return getBladeIndex(bladeIndex) + " Node " + (nodeIndex + 1);
	}

	/**
	 * Inverse of the String overload; values outside 0 to 27 fall through the switch and return
	 * null.
	 */
	public static final String getBladeIndex(int bladeIndex) {
		String result = null;
		switch (bladeIndex) {
		case 0:
			result = "A1";
			break;
		case 1:
			result = "A2";
			break;
		case 2:
			result = "A3";
			break;
		case 3:
			result = "A4";
			break;
		case 4:
			result = "A5";
			break;
		case 5:
			result = "A6";
			break;
		case 6:
			result = "A7";
			break;
		case 7:
			result = "A8";
			break;
		case 8:
			result = "A9";
			break;
		case 9:
			result = "A10";
			break;
		case 10:
			result = "A11";
			break;
		case 11:
			result = "A12";
			break;
		case 12:
			result = "A13";
			break;
		case 13:
			result = "A14";
			break;
		case 14:
			result = "B1";
			break;
		case 15:
			result = "B2";
			break;
		case 16:
			result = "B3";
			break;
		case 17:
			result = "B4";
			break;
		case 18:
			result = "B5";
			break;
		case 19:
			result = "B6";
			break;
		case 20:
			result = "B7";
			break;
		case 21:
			result = "B8";
			break;
		case 22:
			result = "B9";
			break;
		case 23:
			result = "B10";
			break;
		case 24:
			result = "B11";
			break;
		case 25:
			result = "B12";
			break;
		case 26:
			result = "B13";
			break;
		case 27:
			result = "B14";
			break;
		}
		return result;
	}

	/**
	 * The column widths, 30 left-aligned and 20 right-aligned, match the rows of toFormatedString.
	 */
	public String toFormatedHeader() {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format(" %-30s | %20s \n", "Item", "Value"));
		sb.append(String.format(" %-30s | %20s \n", "----", "-----"));

		return sb.toString();
	}

	public String toFormatedString() {
		StringBuffer sb = new StringBuffer();

		// The node number comes from the inherited getIndex(), and the blade label from
		// bladeIndex.
		String bladeNames = "Blade " + locationString(getIndex());
		String kvmLaunched = getKvmLaunched() != 0 ? "Launched"
				: "Not Launched";
		String bladeId = getUid() != 0 ? "Enabled" : "Disabled";
		// Comparing with 1 works because the mask yields only 0 or 1.
		String powerStatus = getPowerStatus() == 1 ? "On" : "Off";

		sb.append(String.format(" %-30s | %20s \n", "Location", bladeNames));
		sb.append(String.format(" %-30s | %20s \n", "Model Name",
				getModelName()));
		sb.append(String.format(" %-30s | %20s \n", "Blade Max Power",
				getMaxPowerUsage()));
		sb.append(String.format(" %-30s | %20s \n", "Blade Current Power",
				getCurPower()));

		// Shows the unshifted masked value, for example 4 when only bit 2 is set.
		if (error() == 0) {
			sb.append(String.format(" %-30s | %20s \n", "Error", "Normal"));
		} else {
			sb.append(String.format(" %-30s | %20s \n", "Error", error()));
		}

		sb.append(String.format(" %-30s | %20s \n", "Post Code",
				ByteUtility.byteToHex(biosPostCode)));
		sb.append(String.format(" %-30s | %20s \n", "BMC Version", getBMCVer()));

		sb.append(String.format(" %-30s | %20s \n", "BMC IP Address",
				getBMCIP()));
		sb.append(String.format(" %-30s | %20s \n", "BMC MAC", getBMCMAC()));
		sb.append(String.format(" %-30s | %20s \n", "KVM", kvmLaunched));
		sb.append(String.format(" %-30s | %20s \n", "Blade UID", bladeId));
		sb.append(String.format(" %-30s | %20s \n", "Name", getServerName()));
		sb.append(String.format(" %-30s | %20s \n", "Power Status",
				powerStatus));

		sb.append(String.format(" %-30s | %20s \n", "BIOS ID", getModelName()));
		sb.append(String.format(" %-30s | %20s \n", "BIOS Version",
				getBIOSVer()));
		sb.append(String
				.format(" %-30s | %20s \n", "BIOS Build Date", getBIOSDate()));

		sb.append(String.format(" %-30s | %20s \n", "Num of CPU", cpuCount));
		sb.append(String.format(" %-30s | %20s \n", "CPU ID", getCPUId()));
		sb.append(String.format(" %-30s | %20s \n", "CPU Speed", getCPUSpeed()
				+ " Mhz"));

		sb.append(String.format(" %-30s | %20s \n", "Num of DIMM", dimmCount));
		// The 1048576l literal makes the product a long, so sizes of 2048 MB or more do not
		// overflow int. For example, 16384 MB becomes 17179869184 bytes and prints as 16 GB.
		sb.append(String.format(" %-30s | %20s \n", "Memory Size",
				readableFileSize(getDIMMSize() * 1048576l)));
		sb.append(String.format(" %-30s | %20s \n", "Memory Speed",
				getDIMMSpeed() + " Mhz"));

		// Shows lanCount as stored, while to7UConfigFormatString prints lanCount + 1.
		sb.append(String.format(" %-30s | %20s \n", "Num of NIC", lanCount));
		sb.append(String.format(" %-30s | %20s \n", "NIC1 MAC", getHostMAC()));
		// the second NIC uses the host MAC with its last byte incremented
		sb.append(String.format(" %-30s | %20s \n", "NIC2 MAC", getHostMAC2()));

		return sb.toString();
	}

	/**
	 * The column widths match the format string in to7UStatusFormatedString, so the header and the
	 * rows line up.
	 */
	public String to7UStatusFormatedHeader() {
		StringBuffer sb = new StringBuffer();

		sb.append(String
				.format(" %-10s | %-6s | %-8s | %-3s | %-5s | %-3s | %5s | %-13s | %-10s\n",
						"Blade", "Power", "KVM", "UID", "Error", "BMC", "Watt",
						"MB", "Name"));

		sb.append(String
				.format(" %-10s | %-6s | %-8s | %-3s | %-5s | %-3s | %5s | %-13s | %-10s\n",
						"-----", "-----", "---", "---", "-----", "---",
						"----", "--", "----"));

		return sb.toString();
	}

	/**
	 * BMC is always "Yes" and Watt always blank; the KVM, UID and Error cells stay empty when
	 * their bits are clear.
	 */
	public String to7UStatusFormatedString() {
		StringBuffer sb = new StringBuffer();
		String name = "Blade " + getBladeIndex(bladeIndex);
		String powerStatus = getPowerStatus() == 1 ? "On" : "Off";
		String kvmSelected = getKvmLaunched() != 0 ? "Selected" : "";
		String uid = getUid() != 0 ? "On" : "";
		String error = error() != 0 ? "Error" : "";
		String bmc = "Yes";
		String watt = "";
		String mb = getModelName();
		String bladeName = getServerName();

		sb.append(String.format(
				" %-10s | %-6s | %-8s | %-3s | %-5s | %-3s | %5s | %-13s | %-10s\n",
				name, powerStatus, kvmSelected, uid, error, bmc, watt, mb,
				bladeName));

		return sb.toString();
	}

	public String to7UConfigFormatString() {
		StringBuffer sb = new StringBuffer();

		sb.append("MB ID           = " + getModelName() + "\n");
		sb.append("CPUs            = " + cpuCount + "\n");
		sb.append("CPU Type        = " + getCPUId() + "\n");
		sb.append("CPU Speed       = " + getCPUSpeed() + " Mhz\n");
		sb.append("DIMMs           = " + dimmCount + "\n");
		sb.append("Memory Size     = "
				+ readableFileSize(getDIMMSize() * 1048576l) + "\n");
		sb.append("Memory Speed    = " + getDIMMSpeed() + " Mhz\n");
		// The loop runs lanCount + 1 times but prints only indexes 0 and 1, so at most two MAC
		// lines appear; a lanCount of 0 gives one line.
		sb.append("LANs            = " + (lanCount + 1) + "\n");

		for (int i = 0; i < lanCount + 1; i++) {
			if (i == 0) {
				sb.append("LAN 1 MAC       = " + getHostMAC() + "\n");
			} else if (i == 1) {
				sb.append("LAN 2 MAC       = " + getHostMAC2() + "\n");
			}
		}

		return sb.toString();
	}

	/**
	 * Non-positive sizes return "0". Otherwise the unit is the floor of log base 1024 of the size;
	 * for example, 1536 gives 1, which prints 1.5 KB. DecimalFormat follows the default locale for
	 * its separators.
	 */
	public static final String readableFileSize(long size) {
		if (size <= 0)
			return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size
				/ Math.pow(1024, digitGroups))
				+ " " + units[digitGroups];
	}

	/**
	 * Takes effect only if called before fromRaw. An unmatched id leaves the current entity and
	 * length as they are. Each match replaces sBEntity with a new instance, dropping anything
	 * parsed into the old one. Ids 7318 and 7459 share one entity, and some entities take a
	 * constructor argument that tells two ids apart.
	 */
	public void setSBEntityType(int ofRawCmd) {
		// picks the sub-board entity and its sensor block length by board id
		switch (ofRawCmd) {
		case 1633: sBEntity = new SB_B1SA4F();sensorLength = 168; break;
		case 2146: sBEntity = new SB_B1SL1();sensorLength = 252; break;
		case 2170: sBEntity = new SB_B1SD2();sensorLength = 276; break;
		case 2118: sBEntity = new SB_B1DRI();sensorLength = 444; break;

		case 2353: sBEntity = new SB_B2SS1();sensorLength = 240; break;
		case 2385: sBEntity = new SB_B2SS2_MTF();sensorLength = 240; break;
		case 7238: sBEntity = new SB_B3ST1();sensorLength = 456; break;
		case 6953: sBEntity = new SB_B2SC1();sensorLength = 312; break;
		case 6984: sBEntity = new SB_B2SD2();sensorLength = 336; break;

		case 2441: sBEntity = new SB_B10DRE();sensorLength = 612; break;

		case 2406: sBEntity = new SB_B11DPT();sensorLength = 648; break;
		case 2455: sBEntity = new SB_B11DPE();sensorLength = 744; break;

		case 2447: sBEntity = new SB_B11QPI();sensorLength = 1200; break;

		case 6963: sBEntity = new SB_B11SRE();sensorLength = 396; break;
		case 6663: sBEntity = new SB_B11SPE();sensorLength = 492; break;
		case 6969: sBEntity = new SB_B11SCG(0);sensorLength = 336; break;
		case 6973: sBEntity = new SB_B11SCG(1);sensorLength = 336; break;

		case 7025: sBEntity = new SB_B12DPT();sensorLength = 660; break;
		case 7228: sBEntity = new SB_B12DPE();sensorLength = 612; break;

		case 7042: sBEntity = new SB_B12SPE(0);sensorLength = 492; break;
		case 7213: sBEntity = new SB_B12SPE(1);sensorLength = 504; break;

		case 7055: sBEntity = new SB_BH12SSI();sensorLength = 420; break;

		case 6660: sBEntity = new SB_B10KNM();sensorLength = 504; break;

		case 2312: sBEntity = new SB_B2SS2();sensorLength = 228; break;
		case 7312: sBEntity = new SB_B13DEE();sensorLength = 672; break;

		case 7297: sBEntity = new SB_B13SEE();sensorLength = 456; break;
		case 7456: sBEntity = new SB_B13SEG();sensorLength = 648; break;
		case 7285: sBEntity = new SB_B13DET();sensorLength = 708; break;

		case 7318:
		case 7459: sBEntity = new SB_B4SA1();sensorLength = 420; break;

		default: break;
		}
	}

}
