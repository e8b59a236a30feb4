/*
 * Builds DCMI requests on top of an IPMI interface and turns selected replies into Java objects.
 * Each *Command method packs a payload that starts with GROUP_EXTENSION_ID and passes it to
 * setCommandAndData. The first byte passed is always 0xB0 and the second is a per-command code.
 * The method then returns whatever the interface's send returns. Higher-level methods call these
 * builders, throw IPMIException on a null reply or a nonzero completion code, and parse the
 * reply's data array. getDCMICapabilitiesInfo runs four capability queries in order and fills a
 * DCMICapabilitiesInfo, whose nested sections read fixed byte offsets and render them as text.
 */
package com.velvera.ipmi;

public class IPMIDCMICommand extends IPMICommand {

	/**
	 * Sent as the first payload byte of every request in this class, ahead of the command-specific
	 * parameters.
	 */
	public static final byte GROUP_EXTENSION_ID = (byte)0xdc;
	
	public IPMIDCMICommand(IPMIInterface iface) {
		super(iface);
	}
	
	/**
	 * [0xB0] E = 0xdc
	 * operation = 0x1
	 */
	public IPMIMessage getDCMICapInfoCommand(byte param) {
		// The payload is just the extension byte and the selector, so param=1 gives {0xdc, 0x01};
		// getDCMICapabilities and its three siblings call this with 1 through 4.
		IPMIMessage message = new IPMIMessage();	
		message.setCommandAndData((byte)0xB0, (byte)0x01,
				new byte[] {IPMIDCMICommand.GROUP_EXTENSION_ID, param});
		return this.ipmiInterface.send(message);
	}
	
	public IPMIMessage getAssetTagCommand(byte offset, byte count) {
		IPMIMessage message = new IPMIMessage();
		// Payload layout is {0xdc, offset, count}, three bytes; offset and count are forwarded
		// unchecked.
		message.setCommandAndData((byte)0xB0, (byte)0x06,
				new byte[] {IPMIDCMICommand.GROUP_EXTENSION_ID, offset, count});
		
		return this.ipmiInterface.send(message);
	}
	
	public IPMIMessage setAssetTagCommand(byte offset, byte count, byte[] assetTag) {
		IPMIMessage message = new IPMIMessage();
		// Three header bytes come before the tag, so a 4-byte assetTag gives a 7-byte payload;
		// count is not compared with assetTag.length, so the two may disagree.
		int len = assetTag.length + 3;
		
		byte[] fullData = new byte[len];
		fullData[0] = IPMIDCMICommand.GROUP_EXTENSION_ID;
		fullData[1] = offset;
		fullData[2] = count;
		
		System.arraycopy(assetTag, 0, fullData, 3, assetTag.length);
		message.setCommandAndData((byte)0xB0, (byte)0x08,
				fullData);
		
		return this.ipmiInterface.send(message);
	}
	
	public IPMIMessage getMagControllerIdStringCommand(byte offset, byte count) {
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte)0xB0, (byte)0x09,
				new byte[] {IPMIDCMICommand.GROUP_EXTENSION_ID, offset, count});
		return ipmiInterface.send(message);
	}
	
	public IPMIMessage setMagControllerIdStringCommand(byte offset, byte count, byte[] idString) {
		IPMIMessage message = new IPMIMessage();
		
		// Same framing as setAssetTagCommand under code 0x0A: a 16-byte idString becomes a 19-byte
		// payload {0xdc, offset, count, id...}.
		int len = idString.length + 3;
		
		byte[] fullData = new byte[len];
		fullData[0] = IPMIDCMICommand.GROUP_EXTENSION_ID;
		fullData[1] = offset;
		fullData[2] = count;
		
		System.arraycopy(idString, 0, fullData, 3, idString.length);
		
		message.setCommandAndData((byte)0xB0, (byte)0x0A,
				fullData);
		
		return ipmiInterface.send(message);
	}
	
	/**
	 * [0xB0] E = 0xdc
	 * operation = 0x7
	 */
	public IPMIMessage getDCMISensorInfoCommand(byte sensorType,
			byte EntityID, byte InstanceType, byte EntityInstance) {
		IPMIMessage message = new IPMIMessage();
		// Five-byte payload: the extension byte followed by the four caller-supplied selectors in
		// parameter order.
		message.setCommandAndData((byte)0xB0, (byte)0x07,
				new byte[] {IPMIDCMICommand.GROUP_EXTENSION_ID, sensorType, EntityID, InstanceType, EntityInstance});
		return ipmiInterface.send(message);
	}
	
	/**[0xB0] E = 0xdc
	 * operation = 0x2
	 */
	public IPMIMessage getPowerReadingCommand(byte mode, byte powerAttribute1, byte powerAttribute2){
		IPMIMessage message = new IPMIMessage();
		// getPowerStatus calls this with mode 1 and both attributes 0, producing {0xdc, 0x01,
		// 0x00, 0x00}.
		message.setCommandAndData((byte)0xB0, (byte)0x02,
				new byte[]{IPMIDCMICommand.GROUP_EXTENSION_ID, mode, powerAttribute1, powerAttribute2});
		return ipmiInterface.send(message);
	}
	
	/**[0xB0] E = 0xdc
	 * operation = 0x3
	 */
	public IPMIMessage getPowerLimitCommand(byte powerAttribute1, byte powerAttribute2){
		IPMIMessage message = new IPMIMessage();
		message.setCommandAndData((byte)0xB0, (byte)0x03,
				new byte[]{IPMIDCMICommand.GROUP_EXTENSION_ID, powerAttribute1, powerAttribute2});
		return ipmiInterface.send(message);
	}
	
	/**[0xB0] E = 0xdc
	 * operation = 0x4
	 */
	public IPMIMessage setPowerLimitCommand(byte powerAttribute1, byte powerAttribute2,
			byte powerAttribute3, byte powerAttribute4, 
			byte[] powerLimit, byte[] maxCorrection, 
			byte correctionTime0, byte correctionTime1, byte[] statisticsReportingPeriod) {
		IPMIMessage message = new IPMIMessage();
		// The payload is always 15 bytes: only powerLimit[0..1], maxCorrection[0..3] and
		// statisticsReportingPeriod[0..1] are read, so shorter arrays throw
		// ArrayIndexOutOfBoundsException and any extra elements are ignored.
		message.setCommandAndData((byte)0xB0, (byte)0x04,
				new byte[] {
				IPMIDCMICommand.GROUP_EXTENSION_ID, powerAttribute1, powerAttribute2, powerAttribute3, powerAttribute4, 
				powerLimit[0], powerLimit[1], maxCorrection[0], maxCorrection[1],
				maxCorrection[2], maxCorrection[3], correctionTime0, correctionTime1,
				statisticsReportingPeriod[0], statisticsReportingPeriod[1]
		});
		return ipmiInterface.send(message);
	}
	
	/**[0xB0] E = 0xdc
	 * operation = 0x5
	 */
	public IPMIMessage activatePowerLimitCommand(byte powerAttribute1) {
		IPMIMessage message = new IPMIMessage();
		// The two trailing zero bytes are fixed, so every request here is four bytes long whatever
		// powerAttribute1 is.
		message.setCommandAndData((byte)0xB0, (byte)0x05,
				new byte[]{IPMIDCMICommand.GROUP_EXTENSION_ID, powerAttribute1, 0, 0});
		return ipmiInterface.send(message);
	}
	
	
	
	public static DCMICapabilitiesInfo getDCMICapabilitiesInfoByIP(String ip, int timeout, int retry) throws IPMIException {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setTimeout(timeout);
        config.setRetry(retry);
        config.setIp(ip);
        // Cipher suite 0 is set explicitly before the RMCP+ interface is initialized with this
        // config.
        config.setCipherSuiteID((byte)0);
        RMCPPlus iface = new RMCPPlus();
        iface.initialize(config);
        
        IPMIDCMICommand dcmiCommand = new IPMIDCMICommand(iface);
        DCMICapabilitiesInfo result;
        // The try block covers only the capability query, so the socket is closed whether it
        // returns or throws IPMIException, and a failure still reaches the caller.
        try {
        	result = dcmiCommand.getDCMICapabilitiesInfo();
        } finally {
        	iface.closeSocket();
        }
		return result;		
	}
	
	public DCMICapabilitiesInfo getDCMICapabilitiesInfo() throws IPMIException {
		
		// The four queries run in sequence; if any of them fails with an exception, no
		// DCMICapabilitiesInfo is built.
		byte[] r1 = getDCMICapabilities();
		byte[] r2 = getPlatformAttrbutes();
		byte[] r3 = getOptPlatformAttrbutes();
		byte[] r4 = getManageAccessAttrbutes();
		
		// The version comes from bytes 1 and 2 of the first reply, e.g. r1[1]=1, r1[2]=5 gives
		// version 1.5.
		byte majorVersion = r1[1];
		byte minorVersion = r1[2];
		
		// The version must be set before the sections are filled, because
		// PlatformAttributes.fromRaw reads majorVersion and minorVersion from this enclosing
		// object.
		DCMICapabilitiesInfo capInfo = new DCMICapabilitiesInfo(majorVersion, minorVersion);
		capInfo.dcmiCapabilities.fromRaw(r1);
		capInfo.platformAttributes.fromRaw(r2);
		capInfo.optPlatformAttributes.fromRaw(r3);
		capInfo.manageAccessAttributes.fromRaw(r4);
	
		return capInfo;
	}
	
	public byte[] getDCMICapabilities() throws IPMIException {
		// Selector 1. The raw data array is returned as-is, and the section parsers later read it
		// starting at index 4.
		IPMIMessage ret = this.getDCMICapInfoCommand((byte)1);
		if (ret == null)
			throw new IPMIException("call getDCMICapInfoCommand(1) failed");
		
		if (ret.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(ret.completionCode));
		
		return ret.data;
	}
	
	public byte[] getPlatformAttrbutes() throws IPMIException {
		IPMIMessage ret = this.getDCMICapInfoCommand((byte)2);
		if (ret == null)
			throw new IPMIException("call getDCMICapInfoCommand(2) failed");
		
		if (ret.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(ret.completionCode));
		
		return ret.data;
	}
	
	public byte[] getOptPlatformAttrbutes() throws IPMIException {
		IPMIMessage ret = this.getDCMICapInfoCommand((byte)3);
		if (ret == null)
			throw new IPMIException("call getDCMICapInfoCommand(3) failed");
		
		if (ret.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(ret.completionCode));
		
		return ret.data;
	}
	
	public byte[] getManageAccessAttrbutes() throws IPMIException {
		IPMIMessage ret = this.getDCMICapInfoCommand((byte)4);
		if (ret == null)
			throw new IPMIException("call getDCMICapInfoCommand(4) failed");
		
		if (ret.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(ret.completionCode));
		
		return ret.data;
	}
	
	
	/**
	 * The reply object is created before the checks, but it is returned only when the reply exists
	 * and its completion code is 0.
	 */
	public DCMIPowerReading getPowerStatus() throws IPMIException {
		IPMIMessage ret = this.getPowerReadingCommand(
				(byte)1, 
				(byte)0, 
				(byte)0);
		DCMIPowerReading result = new DCMIPowerReading();
		if (ret == null)
			throw new IPMIException("call getDCMIPowerReading failed");
		
		if (ret.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(ret.completionCode));
		
		result.fromRaw(ret.data);
		return result;
	}
	
	public String getMCIDString() throws IPMIException {
		// Asks for 16 bytes from offset 0. In the reply, data[1] is taken as the string length,
		// and that many bytes starting at data[2] are copied, e.g. data[1]=5 copies data[2..6].
		IPMIMessage ret = this.getMagControllerIdStringCommand((byte)0, (byte)16);
		if (ret == null)
			throw new IPMIException("call getMCIDStringfailed");
		
		if (ret.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(ret.completionCode));
	
		
		byte len = ret.data[1];
		byte[] tmp = new byte[len];
		System.arraycopy(ret.data, 2, tmp, 0, len);
		// Bytes are decoded with the platform default charset.
		return new String(tmp);	
	}

	public boolean setMCIDString(String str) throws Exception {
		// Encoded with the default charset and copied into a zero-filled 16-byte buffer, so short
		// names are padded with zeros; an encoding longer than 16 bytes makes arraycopy throw
		// IndexOutOfBoundsException.
		byte[] tmp = str.getBytes();
		byte[] str_bytes = new byte[16];
		
		System.arraycopy(tmp, 0, str_bytes, 0, tmp.length);
			
		IPMIMessage ret = this.setMagControllerIdStringCommand((byte)0, (byte)16, 
				str_bytes);
		// Failure comes back as false rather than an exception: either a null reply or any nonzero
		// completion code.
		if (ret != null && ret.completionCode == 0)
			return true;
		else
			return false;
	}
	
	public static void main_main(String[] args) throws IPMIException {
		// At least two arguments are needed; a command other than "0" or "1" falls through both
		// branches and prints nothing.
		if (args.length <= 1) {
			System.out.println("Param: [IP] [command]");
			System.out.println("0 -> test System GUID");
			System.out.println("1 -> test DCMI CAP");
			return;
		}
	
		String ip = args[0];
		String command = args[1];
		
		if (command.equals("0")) {
			byte[] ret = IPMIMessagingCommand.getSystemGUIDByIP(args[0]);
			System.out.println(ByteUtility.bytesToHex(ret));
		} else if (command.equals("1")) {
			DCMICapabilitiesInfo capInfo = 
					getDCMICapabilitiesInfoByIP(args[0], 5, 2);
			System.out.println(capInfo.toString());
		}
	}
	
	public static void main(String args[]) throws IPMIException {
		DCMICapabilitiesInfo capInfo = 
				getDCMICapabilitiesInfoByIP("203.0.113.151", 5, 2);
		System.out.println(capInfo.toString());
	}

	public void API_______________________() {};
	
	public void CMD_______________________() {}
	
	public void ENTITY_______________________() {}
	
	/**
	 * Fields are package-private and are filled only by fromRaw, so a new instance reads as all
	 * zeros and a null timeStamp until it has been parsed.
	 */
	public static class DCMIPowerReading {
		int currentPower;
		int minimumPower;
		int maximumPower;
		int averagePower;
		String timeStamp;
		long collectingPeriod;
		byte powerReadingstate;
		
		public void fromRaw(byte[] data) {
			// Reply layout: current, minimum, maximum and average power are two bytes each at 1,
			// 3, 5 and 7; timestamp at 9..12; period at 13..16; state at 17. The data array
			// therefore needs at least 18 bytes.
			byte[] init2Bytes = new byte[2]; 
			// One 2-byte scratch buffer is reused for each reading; each copy overwrites both of
			// its bytes, so no old value carries over.
			System.arraycopy(data, 1, init2Bytes, 0, 2);
			currentPower = ByteUtility.twoBytesToIntLSB(init2Bytes);
			
			System.arraycopy(data, 3, init2Bytes, 0, 2);
			minimumPower = ByteUtility.twoBytesToIntLSB(init2Bytes);
			
			System.arraycopy(data, 5, init2Bytes, 0, 2);
			maximumPower = ByteUtility.twoBytesToIntLSB(init2Bytes);
	
			System.arraycopy(data, 7, init2Bytes, 0, 2);
			averagePower = ByteUtility.twoBytesToIntLSB(init2Bytes);

			byte[] init4Bytes = new byte[4];
			System.arraycopy(data, 9, init4Bytes, 0, 4);
			this.timeStamp = ByteUtility.fourByteToDateFormat2(init4Bytes);
			
			System.arraycopy(data, 13, init4Bytes, 0, 4);
			this.collectingPeriod = ByteUtility.fourBytesToLongByLSBFirst(init4Bytes);
			
			powerReadingstate = data[17];
		}
		
		
		public int getCurrentPower() {
			return currentPower;
		}


		public int getMinimumPower() {
			return minimumPower;
		}


		public int getMaximumPower() {
			return maximumPower;
		}


		public int getAveragePower() {
			return averagePower;
		}


		public String getTimeStamp() {
			return timeStamp;
		}


		public long getCollectingPeriod() {
			return collectingPeriod;
		}
		
		public String getPowerReadingstate() {
			// Only bit 0x40 is tested: state 0x40 or 0x41 gives "Activated", while 0x00 or 0x01
			// gives "In-Activated".
			if ((powerReadingstate & 0x40) == 0x40)
				return "Activated";
			else
				return "In-Activated";
		}

		/**
		 * The period and unit arguments replace the stored collectingPeriod in the output, so a
		 * caller can pass a converted value such as 5 with "Seconds".
		 */
		public String toFormatedString(long collectingPeriod, String timeUnit) {
			StringBuffer buf = new StringBuffer();
			
			buf.append(String.format("%-30s | %-30s\n", "Instantaneous power reading", this.currentPower + "W"));
			buf.append(String.format("%-30s | %-30s\n", "Minimum during sampling period", this.minimumPower + "W"));
			buf.append(String.format("%-30s | %-30s\n", "Maximum during sampling period", this.maximumPower + "W"));
			buf.append(String.format("%-30s | %-30s\n", "Average during sampling period", this.averagePower + "W"));
			buf.append(String.format("%-30s | %-30s\n", "IPMI timestamp", this.timeStamp));
			buf.append(String.format("%-30s | %-30s\n", "Sampling period", collectingPeriod + " " + timeUnit));
			buf.append(String.format("%-30s | %-30s\n", "Power reading state", this.getPowerReadingstate()));
			
			return buf.toString();		
		}
		
		public String toFormatedString() {
			// Prints the raw stored period labelled as milliseconds.
			long originCollectingPeriod = this.collectingPeriod;
			String originTimeUnit = "Milliseconds";
			
			return toFormatedString(originCollectingPeriod, originTimeUnit);
		}
	}
	
	/**
	 * This is an inner class, so it can only be created with an enclosing IPMIDCMICommand. Its
	 * section classes are inner classes too, so they can read this object's version fields.
	 */
	public class DCMICapabilitiesInfo {
		public byte majorVersion;
		public byte minorVersion;	//DCMI 1.5 means major: 1, minor: 5
		
		public DCMICapabilities dcmiCapabilities;
		public PlatformAttributes platformAttributes;
		public OptPlatformAttributes optPlatformAttributes;
		public ManageAccessAttributes manageAccessAttributes;
		
		public String getDCMIVersion() {
			return majorVersion + "." + minorVersion;
		}
		
		/**
		 * Each section is created in the constructor, so the four toString calls run on objects
		 * that always exist, even if fromRaw was never called.
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("DCMI Version = " + getDCMIVersion() + "\n");
			buf.append(dcmiCapabilities.toString());
			buf.append(platformAttributes.toString());
			buf.append(optPlatformAttributes.toString());
			buf.append(manageAccessAttributes.toString());
			return buf.toString();
		}
		
		public DCMICapabilitiesInfo(byte majorVersion, byte minorVersion) {
			setVersion(majorVersion, minorVersion);
			dcmiCapabilities = new DCMICapabilities();
			manageAccessAttributes = new ManageAccessAttributes();
			optPlatformAttributes = new OptPlatformAttributes();
			platformAttributes = new PlatformAttributes();
		}
		
		public void setVersion(byte majorVersion, byte minorVersion) {
			this.majorVersion = majorVersion;
			this.minorVersion = minorVersion;
		}
		
		public String BS(byte data) {
			return ByteUtility.byteToHex(data) + " ";
		}
		
		
		public class ManageAccessAttributes {
			//疑似和DCMICapabilities 的 byte3 bit 0~ 4 有重複
			
			public byte byte1;
			public byte byte2;
			public byte byte3;
			
			/**
			 * Bytes 4, 5 and 6 of the reply to selector 4 are read. In toString, 0xff means not
			 * supported and any other value counts as supported.
			 */
			public void fromRaw(byte[] data) {
				this.byte1 = data[4];
				this.byte2 = data[5];
				this.byte3 = data[6];
			}
			
			public String toString() {
				StringBuffer buf = new StringBuffer("Manageability Access Attributes\n");
				buf.append(String.format("%-50s%s", "Mandatory Primary LAN OOB Support(RMCP+ Support Only) :",
						byte1 == (byte)0xff ? "Not supported" : "supported") + "\n");
				buf.append(String.format("%-50s%s", "Optional Secondary LAN OOB Support(RMCP+ Support Only):",
						byte2 == (byte)0xff ? "Not supported" : "supported") + "\n");
				buf.append(String.format("%-50s%s", "Optional Serial OOB TMODE Capability                  :",
						byte3 == (byte)0xff ? "Not supported" : "supported") + "\n");
				return buf.toString();
			}
		}
	
		public class OptPlatformAttributes {
			public byte byte1;
			public byte byte2;
			
			public void fromRaw(byte[] data) {
				// Reads bytes 4 and 5 of the reply to selector 3.
				this.byte1 = data[4];
				this.byte2 = data[5];
			}
			
			public String toString() {
				StringBuffer buf = new StringBuffer("Power Management Device Slave Address\n");
				buf.append("7-bit I2C Slave Address of device on IPMB  :" +
						ByteUtility.byteToHex((byte)((byte1 & 0xff) >> 1)) + "\n\n");
				
				buf.append("Power Management Controller Channel Number\n");
				// byte2 splits into nibbles: 0x12 gives channel 0x1 and revision 0x2.
				buf.append("Channel Number    :" + ByteUtility.byteToHex((byte)(byte2 >> 4)) + "\n");
				buf.append("Device Revision   :" + ByteUtility.byteToHex((byte)(byte2 & 0xf)) + "\n\n");
				return buf.toString();
			}
		}
		
		public class PlatformAttributes {
			public byte byte1;
			public byte byte2;
			public byte byte3;
			public byte byte4;
			public byte byte5;
			
			public void fromRaw(byte[] data) {
				this.byte1 = data[4];
				this.byte2 = data[5];
				this.byte3 = data[6];
				this.byte4 = data[7];
	
				// byte5 is read only for major version 1 with minor above 1 and a reply longer
				// than 8 bytes; e.g. 1.5 with 9 bytes reads data[8], while 1.0 leaves byte5 at 0.
				if (majorVersion == 1) {
					if (minorVersion > 1 && data.length > 8) {
						this.byte5 = data[8];
					}				
				}
			}
			
			public String toString() {
				StringBuffer buf = new StringBuffer("SEL Attributes\n");
				buf.append("SEL automatic rollover enabled    :" + 
						((byte)(byte1 & 0x80) == (byte)0x80 ?  "Available" : "Not presnt") + "\n");
				
				// low 4 bits of byte1 are bits 11:8 of the entry count, byte2 holds bits 7:0
				int selEntries = ((byte1 << 8) & 0xf00) + (byte2 & 0xff);
				buf.append("Number of SEL entries             :" + selEntries + "\n\n");
				
				buf.append("Identification Attributes\n");
				// Bits 2, 1 and 0 of byte3 are tested on their own, so byte3=0x05 reports asset
				// tag and GUID as available but DHCP host name as not present.
				buf.append("Asset Tag Support       :" + 
						((byte)(byte3 & 4) == 4 ? "Available" : "Not presnt") + "\n");
				buf.append("DHCP Host Name Support  :" + 
						((byte)(byte3 & 2) == 2 ? "Available" : "Not presnt") + "\n");
				buf.append("GUID Support            :" + 
						((byte)(byte3 & 1) == 1 ? "Available" : "Not presnt") + "\n\n");
				
				buf.append("Temperature Monitoring\n");
				// byte4 uses the same low-three-bit pattern: 4 for baseboard, 2 for processors, 1
				// for inlet.
				buf.append("Baseboard temperature   :" + 
						((byte)(byte4 & 4) == 4 ? "At least 1" : "Not presnt") + "\n");
				buf.append("Processors temperature  :" + 
						((byte)(byte4 & 2) == 2 ? "At least 1" : "Not presnt") + "\n");
				buf.append("Inlet temperature       :" + 
						((byte)(byte4 & 1) == 1 ? "At least 1" : "Not presnt") + "\n\n");							
				
				return buf.toString();
			}
		}
		
		
		public class DCMICapabilities {
			public byte byte1;
			public byte byte2;
			public byte byte3;
			
			public void fromRaw(byte[] data) {
				// Like the other sections, this skips the first four reply bytes and reads
				// data[4..6] of the selector-1 reply; a shorter array throws
				// ArrayIndexOutOfBoundsException.
				this.byte1 = data[4];
				this.byte2 = data[5];
				this.byte3 = data[6];	
			}
			
			public String toString() {		
				StringBuffer buf = new StringBuffer("Mandatory Platform capabilities\n");
				// The low four bits of byte1 are tested one by one from 8 down to 1, e.g.
				// byte1=0x0F reports all four as compliant.
				buf.append("Temperature Monitor    :" + 
						((byte)(byte1 & 8) == 8 ? "Compliant" : "Not Compliant") + "\n");
				buf.append("Chassis Power          :" + 
						((byte)(byte1 & 4) == 4 ? "Compliant" : "Not Compliant") + "\n");
				buf.append("SEL logging            :" + 
						((byte)(byte1 & 2) == 2 ? "Compliant" : "Not Compliant") + "\n");
				buf.append("Identification Support :" + 
						((byte)(byte1 & 1) == 1 ? "Compliant" : "Not Compliant") + "\n\n");
				
				buf.append("Optional Platform capabilities\n");
				buf.append("Power Management       :" +
						((byte)(byte2 & 1) == 1 ? "Compliant" : "Not Compliant") + "\n\n");
				
				buf.append("Manageability Access Capabilities\n");
				// Bits 0x20 down to 0x01 of byte3 are each tested alone, so byte3=0x09 shows only
				// the primary LAN channel and KCS as available.
				buf.append("VLAN Capable                           :" +
						(((byte)(byte3 & 0x20) == 0x20) ? "Available" : "Not present") + "\n");
				buf.append("SOL Supported                          :" +
						(((byte)(byte3 & 0x10) == 0x10) ? "Available" : "Not present") + "\n");
				buf.append("OOB Primary LAN Channel Available      :" +
						(((byte)(byte3 & 0x8) == 0x8) ? "Available" : "Not present") + "\n");
				buf.append("OOB Secondary LAN Channel Available    :" +
							(((byte)(byte3 & 0x4) == 0x4) ? "Available" : "Not present") + "\n");
				buf.append("OOB Serial TMODE Available             :" +
						(((byte)(byte3 & 0x2) == 0x2) ? "Available" : "Not present") + "\n");
				buf.append("In-Band KCS Channel Available          :" +
						(((byte)(byte3 & 0x1) == 0x1) ? "Available" : "Not present") + "\n\n");
				return buf.toString();
			}			
		}
	}
}
