/*
 * Decodes one physical-drive record from a byte array into public fields and renders it as a
 * field/value listing or as one row of a drive table. fromRaw must run first. It walks the record
 * with a running offset and fills the counters, state, link speed and sizes; records of 116 bytes
 * or more also give a slot byte and the extended fields. The display methods then turn the numeric
 * state and link speed into text through the static lookup tables, and scale size back to bytes
 * for readableFileSize.
 */
package com.velvera.ipmi;

public class HDDStatus {
	public String vendor;
	public String modelname ;
	public String revision;
	public int mediaErrCount;
	public int otherErrCount;
	public int predFailCount;
	public int lastPredFailEventSeqNum;
	public int fwstate;
	public byte linkSpeed;
	public long size;
	public long CoercedSize;
	public byte temperature;
	public byte slotNumber;
	public byte enclosureID;
	public int deviceID;
	public int seqNum;
	public int userDataBlockSize;
	public byte[] raw;
	
	public int index;
	
	public static byte MR_PD_STATE_UNCONFIGURED_GOOD = 0x00;
	public static byte MR_PD_STATE_UNCONFIGURED_BAD = 0x01;
	public static byte MR_PD_STATE_HOT_SPARE = 0x02;
	
	public static byte MR_PD_STATE_OFFLINE = 0x10;
	public static byte MR_PD_STATE_FAILED = 0x11;
	public static byte MR_PD_STATE_REBUILD = 0x14;
	public static byte MR_PD_STATE_ONLINE = 0x18;
	public static byte MR_PD_STATE_COPYBACK = 0x20;
	public static byte MR_PD_STATE_SYSTEM = 0x40;
	
	/**
	 * Cast to byte, these hold -128, -126 and -112, while the tables and the int fwstate use 128,
	 * 130 and 144. A direct comparison with fwstate therefore only matches after masking with
	 * 0xFF.
	 */
	public static byte MR_PD_STATE_SHIELD_UNCONFIGURED = (byte) 0x80;
	public static byte MR_PD_STATE_SHIELD_HOT_SPARE = (byte) 0x82;
	public static byte MR_PD_STATE_SHIELD_CONFIGURED = (byte) 0x90;

	/**
	 * Looked up by the decimal text of fwstate; the lookup returns column 1 of the first row whose
	 * column 0 equals that text.
	 */
	public static String fwstateDescription[][]= {{"0","Unconfigured good drive"},
														{"1","Unconfigured bad drive"},
														{"2","Hot spare drive"},
														{"16","Configured-good drive(data invalid)"},
														{"17","Configured-bad drive (data invalid)"},
														{"20","Configured-drive is rebuilding"},
														{"24","Configured-drive is online"},
														{"32","drive is getting copied"},
														{"64","drive is exposed and controlled by host"},
														{"128","UnConfigured - shielded"},
														{"130","Hot Spare - shielded"},
														{"144","Configured - shielded"}
														};
	
	public static String fwstateShortDescription[][]= {{"0","UNCONFIG_GOOD"},
														{"1","UNCONFIG_BAD"},
														{"2","HOT_SPARE"},
														{"16","OFFLINE"},
														{"17","FAILED"},
														{"20","REBUILD"},
														{"24","ONLINE"},
														{"32","COPYBACK"},
														{"64","SYSTEM"},
														{"128","S_UNCONFIG"},
														{"130","S_HOT_SPARE"},
														{"144","S_CONFIGURED"}
														};

	public static String linkSpeedDescription[][]= {{"00","N/A"},
														{"01","1.5Gb/s"},
														{"02","3.0Gb/s"},
														{"03","6.0Gb/s"},
														{"04","12.0Gb/s"}
														};
	
	
	
	/**
	 * Scratch buffers for fromRaw, each sized to its field's width in the record; they are
	 * instance fields, so every call overwrites them.
	 */
	byte[] vendorBytes = new byte[8];
	byte[] modelnameBytes = new byte[16];
	byte[] revisionBytes = new byte[4];
	byte[] mediaErrCountBytes = new byte[4];
	byte[] otherErrCountBytes = new byte[4];
	byte[] predFailCountBytes = new byte[4];
	byte[] lastPredFailEventSeqNumBytes = new byte[4];
	byte[] fwstateBytes = new byte[2];
	byte[] coercedSizeLBytes = new byte[4];
	byte[] coercedSizeHBytes = new byte[4];
	byte[] deviceIdBytes = new byte[2];
	byte[] seqNumBytes = new byte[2];
	byte[] userDataBlockSizeBytes = new byte[2];

	// extended fields, present only in records of 116 bytes or more
	public int arrayId;
	public int associatedArrayId;
	public int freeSize;
	public int firstFreeSize;
	public byte progress;
	public int time;
	public byte mediaType;
	public String serialNumber;
	
	byte[] arrayIdBytes = new byte[2];
	byte[] associatedArrayIdBytes = new byte[2];
	byte[] freeSizeBytes = new byte[4];
	byte[] firstFreeSizeBytes = new byte[4];
	byte[] timeBytes = new byte[4];
	byte[] serialNumberBytes = new byte[32];
	
	
	/**
	 * Static and shared by every instance; toFormatedDevice prints this value, not the per-record
	 * deviceID.
	 */
	public static int deviceId=0;

	public void setIndex(int idx){this.index = idx;} 
	
	/**
	 * Returns false without touching any field when the record is under 80 bytes. Records of 116
	 * bytes or more carry a slot byte at offset 56 that shifts each later field by one. Lengths
	 * from 80 to 115 read only through offset 63 and leave the extended fields as they were.
	 */
	public boolean fromRaw(byte[] raw){
		int offset = 0;
		if(raw.length < 80)
			return false;
		
		System.arraycopy(raw, offset, vendorBytes, 0, vendorBytes.length);
		offset += vendorBytes.length;
		// new String(byte[]) decodes with the platform default charset and keeps any padding
		// bytes, so all 8 bytes form the vendor text.
		vendor = new String(vendorBytes);

		
		System.arraycopy(raw, offset, modelnameBytes, 0, modelnameBytes.length);
		offset += modelnameBytes.length;
		modelname = new String(modelnameBytes);

		System.arraycopy(raw, offset, revisionBytes, 0, revisionBytes.length);
		offset += revisionBytes.length;
		revision = new String(revisionBytes);

		System.arraycopy(raw, offset, mediaErrCountBytes, 0, mediaErrCountBytes.length);
		offset += mediaErrCountBytes.length;
		mediaErrCount = ByteUtility.fourBytesToIntByLSBFirst(mediaErrCountBytes);

		System.arraycopy(raw, offset, otherErrCountBytes, 0, otherErrCountBytes.length);
		offset += otherErrCountBytes.length;
		otherErrCount = ByteUtility.fourBytesToIntByLSBFirst(otherErrCountBytes);

		System.arraycopy(raw, offset, predFailCountBytes, 0, predFailCountBytes.length);
		offset += predFailCountBytes.length;
		predFailCount = ByteUtility.fourBytesToIntByLSBFirst(predFailCountBytes);

		System.arraycopy(raw, offset, lastPredFailEventSeqNumBytes, 0, lastPredFailEventSeqNumBytes.length);
		offset += lastPredFailEventSeqNumBytes.length;
		lastPredFailEventSeqNum = ByteUtility.fourBytesToIntByLSBFirst(lastPredFailEventSeqNumBytes);

		System.arraycopy(raw, offset, fwstateBytes, 0, fwstateBytes.length);
		offset += fwstateBytes.length;
		fwstate = ByteUtility.twoBytesToInt(fwstateBytes);
		
		linkSpeed = raw[offset];
		offset++;


		System.arraycopy(raw, offset, coercedSizeLBytes, 0, coercedSizeLBytes.length);
		offset += coercedSizeLBytes.length;
		System.arraycopy(raw, offset, coercedSizeHBytes, 0, coercedSizeHBytes.length);
		offset += coercedSizeHBytes.length;
		
		// The bytes at offset 51 become the upper 32 bits and those at offset 47 the lower 32 bits
		// of the block count.
		CoercedSize = (((long)ByteUtility.fourBytesToLongByLSBFirst(coercedSizeHBytes))<<32) + ByteUtility.fourBytesToLongByLSBFirst(coercedSizeLBytes);
	
		temperature = raw[offset];
		offset++;

		// Only long records have this byte, so enclosureID sits at offset 56 in short records and
		// at 57 in long ones.
		if(raw.length >= 116){
			slotNumber = raw[offset];
			offset++;
		}

		enclosureID = raw[offset];
		offset++;

		System.arraycopy(raw, offset, deviceIdBytes, 0, deviceIdBytes.length);
		offset += deviceIdBytes.length;
		deviceID = ByteUtility.twoBytesToInt(deviceIdBytes);
		
		System.arraycopy(raw, offset, seqNumBytes, 0, seqNumBytes.length);
		offset += seqNumBytes.length;
		seqNum = ByteUtility.twoBytesToInt(seqNumBytes);

		System.arraycopy(raw, offset, userDataBlockSizeBytes, 0, userDataBlockSizeBytes.length);
		offset += userDataBlockSizeBytes.length;
		userDataBlockSize = ByteUtility.twoBytesToInt(userDataBlockSizeBytes);

		// Block count times block size gives bytes, and >>30 truncates to whole 2^30-byte units:
		// 1953525168 blocks of 512 bytes is 1000204886016 bytes, which shifts to 931.
		this.size = ((long)userDataBlockSize*this.CoercedSize)>>30;

		// A record of exactly 80 bytes ignores the block-size field; >>21 equals multiplying by
		// 512 and shifting by 30, so 1953525168 again gives 931.
		if(raw.length== 80){
			this.size = this.CoercedSize>>21;			
		}
	
		// extended fields
		byte[]  arrayIdBytes = new byte[2];
		byte[]  associatedArrayIdBytes = new byte[2];
		byte[]  freeSizeBytes = new byte[4];
		byte[]  firstFreeSizeBytes = new byte[4];
		byte[]  timeBytes = new byte[4];
		
		// These offsets assume the slot byte was present: arrayId at 64, the free sizes at 68 and
		// 72, progress at 76, time at 77, mediaType at 83 and the 32-byte serial at 84, ending
		// exactly at byte 116.
		if(raw.length >= 116){
			System.arraycopy(raw, offset, arrayIdBytes, 0, arrayIdBytes.length);
			offset += arrayIdBytes.length;
			arrayId = ByteUtility.twoBytesToInt(arrayIdBytes);
			
			System.arraycopy(raw, offset, associatedArrayIdBytes, 0, associatedArrayIdBytes.length);
			offset += associatedArrayIdBytes.length;
			associatedArrayId = ByteUtility.twoBytesToInt(associatedArrayIdBytes);

			System.arraycopy(raw, offset, freeSizeBytes, 0, freeSizeBytes.length);
			offset += freeSizeBytes.length;
			freeSize = ByteUtility.fourBytesToIntByLSBFirst(freeSizeBytes);
			
			System.arraycopy(raw, offset, firstFreeSizeBytes, 0, firstFreeSizeBytes.length);
			offset += firstFreeSizeBytes.length;
			firstFreeSize = ByteUtility.fourBytesToIntByLSBFirst(firstFreeSizeBytes);
			
			progress = raw[offset];
			offset++;

			System.arraycopy(raw, offset, timeBytes, 0, timeBytes.length);
			offset += timeBytes.length;
			time = ByteUtility.fourBytesToIntByLSBFirst(timeBytes);

			//skip two reserved bytes
			offset += 2;
			mediaType = raw[offset];
			offset++;
			System.arraycopy(raw, offset, serialNumberBytes, 0, serialNumberBytes.length);
			offset += serialNumberBytes.length;
			serialNumber = new String(serialNumberBytes);
		}
		this.raw = raw;
		return true;
	}
	
	/**
	 * Compares the hex text of the byte with column 0 of linkSpeedDescription; for example, 3
	 * gives 6.0Gb/s if byteToHex yields "03". Unmatched values give "undefined".
	 */
	public String getlinkSpeedLabel(byte linkSpeed){
		String str = ByteUtility.byteToHex(linkSpeed);
		for(int i=0;i< linkSpeedDescription.length;i++){
			if(str.equals( linkSpeedDescription[i][0] ) ){
				return linkSpeedDescription[i][1];
			}
		}
		return "undefined";
	}

	/**
	 * Builds the decimal text of fwstate and scans the table: 20 returns "Configured-drive is
	 * rebuilding", and 3 returns "undefined".
	 */
	public String getFWStatusLabel(int fwstate){
		String str = ""+fwstate;
		for(int i=0;i<fwstateDescription.length;i++){
			if(str.equals( fwstateDescription[i][0] ) ){
				return fwstateDescription[i][1];
			}
		}
		return "undefined";
	}
	/**
	 * The same lookup over the short table, returning "UNDEFINED" on no match; 17 gives "FAILED".
	 */
	public String getFWStatusShortLabel(int fwstate){
		String str = ""+fwstate;
		for(int i=0;i<fwstateShortDescription.length;i++){
			if(str.equals( fwstateShortDescription[i][0] ) ){
				return fwstateShortDescription[i][1];
			}
		}
		return "UNDEFINED";
	}
	
	

	
	public String toFormatedDevice(){
		StringBuffer buf = new StringBuffer();
		buf.append(" Device ID: ").append(HDDStatus.deviceId).append("\n");
		return buf.toString();
	}
	public String toFormatedHeader(){
		StringBuffer buf = new StringBuffer();
		buf.append( String.format(" %-20s | %-20s\n", "Field", "Value") );
		buf.append(String.format(" %-20s | %-20s\n", "-----", "-----"));
		return buf.toString();
	}
	public String toFormatedString(){
		StringBuffer buf = new StringBuffer();
		buf.append( String.format(" %-20s | %-20s\n", "Vendor", this.vendor) );
		buf.append( String.format(" %-20s | %-20s\n", "Name", this.modelname) );
		buf.append( String.format(" %-20s | %-20s\n", "Revision", this.revision) );
		buf.append( String.format(" %-20s | %-20s\n", "Media Err Count", this.mediaErrCount) );
		buf.append( String.format(" %-20s | %-20s\n", "Other Err Count", this.otherErrCount) );
		buf.append( String.format(" %-20s | %-20s\n", "Pred Fail Count", this.predFailCount) );
		buf.append( String.format(" %-20s | %-20s\n", "Last Pred Fail Seq", this.lastPredFailEventSeqNum) );
		buf.append( String.format(" %-20s | %-20s\n", "FW State", getFWStatusLabel(this.fwstate) ) );				
		buf.append( String.format(" %-20s | %-20s\n", "Link Speed", getlinkSpeedLabel(this.linkSpeed)) );
		// size is long, so multiplying by 1024 three times returns to bytes without int overflow;
		// 931 becomes 999653638144.
		buf.append( String.format(" %-20s | %-20s\n", "Size", ByteUtility.readableFileSize(this.size*1024*1024*1024)) );
		buf.append( String.format(" %-20s | %-20s\n", "Temperature", this.showCandF(this.temperature))  );
		buf.append( String.format(" %-20s | %-20s\n", "Enclosure ID", this.enclosureID )  );
		buf.append( String.format(" %-20s | %-20s\n", "SerialNumber", this.serialNumber )  );
		return buf.toString();
	}
	
	public static String toTableFormatedHeader(){
		StringBuffer buf = new StringBuffer();
		buf.append( String.format(" %5s | %3s | %-8s | %-16s | %-4s | %-8s | %-8s | %-4s | %-10s \n", "Index", "EID", "Vendor", "Name", "Ver", "Speed", "Size", "Temp",  "Status") );
		buf.append( String.format(" %5s | %3s | %-8s | %-16s | %-4s | %-8s | %-8s | %-4s | %-10s \n", "-----", "---", "------", "----", "---", "-----", "----", "----",  "------"));
		return buf.toString();
	}

	public String toTableFormatedString(){
		StringBuffer buf = new StringBuffer();
			// A temperature of -1 prints as N/A; any other value prints as the signed number with
			// C appended, such as 35C.
			buf.append( String.format(" %5s | %3s | %-8s | %-16s | %-4s | %-8s | %-8s | %-4s | %-10s \n", index+"", this.enclosureID, this.vendor, this.modelname, this.revision, getlinkSpeedLabel(this.linkSpeed), ByteUtility.readableFileSize(this.size*1024*1024*1024), (this.temperature==-1?"N/A":this.temperature+"C"), getFWStatusShortLabel(this.fwstate)) );
		return buf.toString();
	}	
	/**
	 * Builds the same row as toTableFormatedString(); the first column still comes from the index
	 * field set by setIndex.
	 */
	public String toTableFormatedString(int idx){
		StringBuffer buf = new StringBuffer();
			buf.append( String.format(" %5s | %3s | %-8s | %-16s | %-4s | %-8s | %-8s | %-4s | %-10s \n", index+"", this.enclosureID, this.vendor, this.modelname, this.revision, getlinkSpeedLabel(this.linkSpeed),ByteUtility.readableFileSize(this.size*1024*1024*1024), (this.temperature==-1?"N/A":this.temperature+"C"), getFWStatusShortLabel(this.fwstate)) );
		return buf.toString();
	}
	
	/**
	 * Converts to Fahrenheit with rounding and pads results under 100 with a space so widths line
	 * up: 35 gives "35C/ 95F", 40 gives "40C/104F", and -1 gives "N/A".
	 */
	protected String showCandF(byte c){
		if(c == -1 )
			return "N/A";
		long f = Math.round(1.8 * c + 32);
		return c+"C/"+(f<100?" ":"")+f+"F";
	}

	
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append(toFormatedDevice());
		buf.append(toFormatedHeader());
		buf.append(toFormatedString());
		return buf.toString();
	}
}
