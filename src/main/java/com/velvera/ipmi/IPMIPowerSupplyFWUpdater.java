/*
 * Updates a power supply's firmware over IPMI by sending PMBus manufacturer commands through an
 * I2C/PMBus helper, and parses the firmware image file. update() checks the slave address, reads
 * the supply's state through getPWSInfo, and loads the file named by firmwareName. It then rejects
 * the update on a model, power-state, version, hardware-revision or downgrade mismatch. Otherwise
 * it enters update mode, streams the image in fixed-size blocks with a pause after each, reads the
 * upload status and leaves update mode. The three helper commands are built from one interface and
 * are rebuilt together whenever it changes.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.stunnel.StunnelUtility;
import com.velvera.ipmi.text.MOut;

import java.io.File;
import java.io.RandomAccessFile;

public class IPMIPowerSupplyFWUpdater extends IPMICommand {
	
	/**
	 * Count of bytes at the end of the image that are not uploaded: update() streams only
	 * raw.length minus this value.
	 */
	public static int signedDataLength = 1416;
	
	String firmwareName;
	/**
	 * Sink for the info, progress and status text printed by update() and printTimeString; setMOut
	 * replaces it.
	 */
	MOut mout = MOut.G();
	
	IPMIMessagingCommand ipmiMessageCommand;
	IPMII2CPMBusCommand ipmiI2CPMBusCommand;
	IPMIChassisCommand ipmiChassisCommand;

	public IPMIPowerSupplyFWUpdater(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
		this.ipmiMessageCommand = new IPMIMessagingCommand(ipmiInterface);
		this.ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(ipmiInterface);
		this.ipmiChassisCommand = new IPMIChassisCommand(ipmiInterface);
	}
	public void setMOut(MOut out) {
		this.mout = out;
	}
	@Override
	public void setIPMIInterface(IPMIInterface ipmiInterface) {
		// The helpers hold their own interface reference, so all three are rebuilt here to keep
		// them on the new one.
		this.ipmiInterface = ipmiInterface;

		this.ipmiMessageCommand = new IPMIMessagingCommand(ipmiInterface);
		this.ipmiI2CPMBusCommand = new IPMII2CPMBusCommand(ipmiInterface);
		this.ipmiChassisCommand = new IPMIChassisCommand(ipmiInterface);
	}
	
	/**
	 * firmwareName must be set first. Every check below throws with a message before
	 * enterFWUpdateMode, so a rejected update writes nothing to the supply.
	 */
	public void update(byte pwsSlaveAddr) throws Exception {
		long start_time = System.currentTimeMillis();
		
		boolean validAddr = ipmiI2CPMBusCommand.checkIfPMBusSlaveAddrWorks(pwsSlaveAddr); 
		if (validAddr == false) throw new Exception("Invalid Slave address");

// check if Support FW Update
		ipmiI2CPMBusCommand.bootLoader = ipmiI2CPMBusCommand.new PSUBootLoader(pwsSlaveAddr);
		// getPWSInfo reselects the bus and slave and probes update support, which briefly switches
		// upload mode on and back off.
		PWSInfo pwsInfo = getPWSInfo(pwsSlaveAddr);
		if ( pwsInfo.isSupportFWUpdate == false ) throw new Exception("This power supply does not support firmware update");
		
		FirmwareFile fwFile = new FirmwareFile(firmwareName);
		fwFile.load();
		
		// check Model Name matching.
		if (  ! pwsInfo.getModelNameString().equals(fwFile.getFirmwareImageHeader().getModelNameString()) ) throw new Exception("Model type mismatch");
		// Refuses the update when the supply lacks the PSON capability bits and the chassis
		// reports power on.
		if ( pwsInfo.isSupportPSONUpdate() == false && this.ipmiChassisCommand.isPowerOn()) throw new Exception("This power supply doesn't support firmware update in PSON state");
		
		// Bit 7 of fwVer[2] is the downgrade flag, not part of the major number, so it is masked
		// off before comparing. fwVer holds the secondary minor at index 0, the primary minor at 1
		// and the major at 2.
		if ( (pwsInfo.fwVer[2] & 0x7F) == (byte)fwFile.firmwareImageHeader.fwMajor
				&& pwsInfo.fwVer[1] == fwFile.firmwareImageHeader.fwMinorPrimary
				&& pwsInfo.fwVer[0] == fwFile.firmwareImageHeader.fwMinorSecondary)
			throw new Exception("FW file is the same version as PWS, no need to update.");
		
		// Check HW Revision
		if ( pwsInfo.pwsRevision[3] != fwFile.firmwareImageHeader.hwRevisionFirst
				|| pwsInfo.pwsRevision[5] != fwFile.firmwareImageHeader.hwRevisionSecond) {
			// A revision of 0x00 or 0xFF at both positions is treated as unset. Only in that case
			// are MFR_HW_COMPATIBILITY bytes 0 and 1 compared with the header instead.
			if ( (pwsInfo.pwsRevision[3] == 0x00 || pwsInfo.pwsRevision[3] == (byte)0xFF)
					&& (pwsInfo.pwsRevision[5] == 0x00 || pwsInfo.pwsRevision[5] == (byte)0xFF)) {
				byte[] mfr_hw_compatibility= this.ipmiI2CPMBusCommand.getMFR_HW_COMPATIBILITY();
				if ( mfr_hw_compatibility[0] != fwFile.firmwareImageHeader.hwRevisionFirst
					|| mfr_hw_compatibility[1] != fwFile.firmwareImageHeader.hwRevisionSecond)
					throw new Exception("Invalid FW file, different HW Revision from PWS");
			} else {
				throw new Exception("Invalid FW file, different HW Revision from PWS");
			}
		}
		
		
		// Check FW down grade
		int currentVersion = (pwsInfo.fwVer[2] & 0x7F) * 100 + pwsInfo.fwVer[1] * 10 + pwsInfo.fwVer[0];
		// Versions are folded into one number as major*100 + minor*10 + minor, so 1.2.3 gives 123;
		// the downgrade check compares these numbers.
		int newVersion = fwFile.firmwareImageHeader.fwMajor * 100 + fwFile.firmwareImageHeader.fwMinorPrimary * 10 + fwFile.firmwareImageHeader.fwMinorSecondary;
		if ( pwsInfo.isAllowDownGrade() == false ) {		// down grade is not allowed
			if ( newVersion < currentVersion ) {	// new version is lower
				throw new Exception("This device does not allow FW down grade.");
			}
		}
		
		this.mout.println("PWS Info:");
		this.mout.println( pwsInfo.toString());
		this.mout.println("Firmware Info:");
		this.mout.println( fwFile.toString());
		

		// The supply must be in update mode before MFR_FWUPLOAD blocks are written.
		this.ipmiI2CPMBusCommand.enterFWUpdateMode();
		this.mout.print("Progress:|");
		byte maxBlockSize, startNumber;
		// Blocks are copied from raw starting at offset 0, so the 32-byte header is uploaded as
		// part of the image.
		int totalByteSize = fwFile.raw.length - signedDataLength;
		int blockSize = fwFile.getFirmwareImageHeader().getBlockSize();
		// A header block size of 0 falls back to 64 bytes.
		if (blockSize == 0) {
			blockSize = 64;
		}
		// Pause in milliseconds after each block, taken from the header.
		int writeTime = fwFile.getFirmwareImageHeader().getWriteTime();
		
		int count = 0;
		int progressPercent = 0;
		int lastPercent = 0;
		
		// Integer division gives the number of whole blocks: 10000 raw bytes leave 8584, and
		// 8584/64 runs 134 blocks. If the result is 0, no block is sent.
		while (count < totalByteSize/blockSize) {		
			// first byte is the block length, followed by the block data
			byte[] content = new byte[blockSize + 1];
			maxBlockSize = (byte) (blockSize);
			startNumber = 0;
			// The length prefix is stored as a byte, so only the low 8 bits of blockSize are kept.
			content[startNumber] = maxBlockSize;
			System.arraycopy(fwFile.raw, count*blockSize , content, startNumber+1 , blockSize);
			
			this.ipmiI2CPMBusCommand.setMFR_FWUPLOAD( content);
			try {
				// Gives the supply writeTime ms to take the block before the next one; an
				// interrupt is ignored and the loop carries on.
				Thread.sleep(writeTime);
			} catch (InterruptedException e) { 
				//no-op
 			}
			
			// With 134 blocks, count 67 gives 50%. A '>' is printed only when the percent rises to
			// an even value, so at most 50 marks appear.
			progressPercent = count*100/(totalByteSize/blockSize);
			if (progressPercent > lastPercent) {
				if (progressPercent % 2 == 0) this.mout.print(">");
				lastPercent = progressPercent;
			}
			count++;

		};
		this.mout.println("| 100%");

		// check status
		byte FWUploadStatus = this.ipmiI2CPMBusCommand.getMFR_FWUPLOAD_STATUS();
		// Only bit 0 of the status decides success. Any other value throws with its text before
		// exitFWUpdateMode is called.
		if ( isFWUploadDone(FWUploadStatus) == false) {
			throw new Exception( getFWUploadStatusString( FWUploadStatus) );
		}
		this.mout.println( getFWUploadStatusString( FWUploadStatus) );
		
		this.ipmiI2CPMBusCommand.exitFWUpdateMode();
		
		System.out.println("Done");
		this.printTimeString("Upload Time", System.currentTimeMillis() - start_time );	
	}
	/**
	 * Splits milliseconds into days, hours, minutes and seconds by repeated division and
	 * remainder.
	 */
	private void printTimeString( String tag, long time) {
		// An elapsed time of 0 ms prints nothing.
		if ( time == 0 ) return;

		long day = time/(24*60*60*1000);
		time = time % (24*60*60*1000);
		long hour = time/(60*60*1000);
		time = time % (60*60*1000);
		long min = time/(60*1000);
		time = time % (60*1000);
		long sec = time/ 1000;

		// Days and hours are printed only when nonzero. For example, 125000 ms prints "2 min 5 sec(s)".
		this.mout.println( tag+": "+(day > 0 ? day+" day(s) " : "")+(day > 0 || hour > 0 ? hour+" hr(s) " : "")+min+" min "+sec+" sec(s)");
	}
	/**
	 * Selects the bus and slave, creates the boot loader, reads capability, firmware revision,
	 * hardware revision and model, then probes update support. Any read failure propagates as an
	 * exception.
	 */
	public PWSInfo getPWSInfo(byte pwsSlaveAddr) throws Exception {
		
// DetectBusID, setSlaveAddr
		ipmiI2CPMBusCommand.detectBusID();
		ipmiI2CPMBusCommand.setSlaveAddr(pwsSlaveAddr);
		
		ipmiI2CPMBusCommand.bootLoader = ipmiI2CPMBusCommand.new PSUBootLoader(pwsSlaveAddr);
		
		byte mfr_FWUPLOAD_CAPABILITY = ipmiI2CPMBusCommand.getMFR_FWUPLOAD_CAPABILITY();
		byte[] mfr_FW_REVISION = ipmiI2CPMBusCommand.getMFR_FW_REVISION(); 
		byte[] mfr_REVISION = ipmiI2CPMBusCommand.getMFR_REVISION();
		byte[] modelName = ipmiI2CPMBusCommand.getMFR_MODEL();
		// check if Support FW Update
		boolean isSupportFWUpdate = this.checkIfSupportFWUpdate( pwsSlaveAddr ); 

		PWSInfo info = this.new PWSInfo();
		info.isSupportFWUpdate = isSupportFWUpdate;
		info.compatibility =  mfr_FWUPLOAD_CAPABILITY;
		info.fwVer = mfr_FW_REVISION;
		info.pwsRevision = mfr_REVISION;
		info.modelName = modelName;	
		
		return info;
	}
	
	/**
	 * Probes support by writing upload mode 1, waiting 500 ms, reading the mode back and writing
	 * 0. It returns true only if the mode reads back as 1 and the capability byte passes the range
	 * test.
	 */
	public boolean checkIfSupportFWUpdate(byte pwsSlaveAddr)throws Exception {
		ipmiI2CPMBusCommand.detectBusID();
		ipmiI2CPMBusCommand.setSlaveAddr(pwsSlaveAddr);		
		ipmiI2CPMBusCommand.bootLoader = ipmiI2CPMBusCommand.new PSUBootLoader(pwsSlaveAddr);
		
		// check mfr fwupload mode support
		try {
			this.ipmiI2CPMBusCommand.setMFR_FWUPLOAD_MODE((byte)1);	// enter update mode
		}
		catch (Exception e) {
			// A failed write of mode 1 is taken to mean the supply has no upload mode.
			return false;
		}
		
		try {
			Thread.sleep(500);
		}
		catch (InterruptedException e1) {
			// no-op
		}
		
		boolean bFWUpdateModeSupported = false;
		byte mfr_fwupload_mode =  this.ipmiI2CPMBusCommand.getMFR_FWUPLOAD_MODE();
		// Mode 0 is written back before the capability read, whatever the mode read returned.
		this.ipmiI2CPMBusCommand.setMFR_FWUPLOAD_MODE((byte)0);
		
		byte mfr_fwupload_capability = 0;
		try {
			mfr_fwupload_capability = this.ipmiI2CPMBusCommand.getMFR_FWUPLOAD_CAPABILITY();
			// The capability must not be 0xFF or 0x00 and must be at most 8. As a signed byte,
			// 0x80 to 0xFE are negative and also pass.
			if ( mfr_fwupload_capability != (byte)-1 && mfr_fwupload_capability != (byte)0x00 && mfr_fwupload_capability <= 8)
				bFWUpdateModeSupported = true;
		}
		catch (Exception e) {
			// no-op
		}

		return mfr_fwupload_mode == 1 && bFWUpdateModeSupported == true;
	}
	
	
	/**
	 * Matches whole status values only. A combined value such as 0x03 gets the unknown text with
	 * its hex, although isFWUploadDone counts it as done.
	 */
	public String getFWUploadStatusString(byte status) {
		String info = "Unknown status (" + ByteUtility.byteToHex((byte)status) +"h)";
		switch ( status ) {
			case (byte)0x01: info = "Full image received successfully"; break;
			case (byte)0x02: info = "Full image not received yet.The PSU will keep this bit asserted until the full image is received by the PSU."; break;
			case (byte)0x04: info = "Full image received but image is bad or corrupt. Power supply can power ON and support full features"; break;
			case (byte)0x08: info = "Full image received but image is bad or corrupt. Power supply can power ON, but only in \u00a1\u00a5safe mode\u00a1\u00a6 with minimal operating capability"; break;
			case (byte)0x10: info = "FW image not supported by PSU. If the PSU receives the image header and determines that the PSU HW does not support the image being sent by the system; it shall not accept the image and it shall assert this bit."; break;
		}

		return info;
	}
	
	public String getFirmwareName() {
		return firmwareName;
	}
	public void setFirmwareName(String filename) {
		firmwareName = filename;
	}

	/**
	 * Manual run: opens a session with the updater, reads the supply at slave 0xb0, then parses
	 * and prints a local image header. The session is closed even when a step throws.
	 */
	public static void main(String[] args) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.2");
	
		config.setUserName(StunnelUtility.testADMIN());
		config.setPassword(StunnelUtility.testADMIN());
		config.setPrivilege((byte) 4);
		IPMIPowerSupplyFWUpdater updater = new IPMIPowerSupplyFWUpdater(null);
		
		ISessionController session = SessionControllerFactory.createSessionController(config, updater);
		if (session == null)
			return;
		try {
			PWSInfo info = updater.getPWSInfo((byte) 0xb0);
			System.out.println( info.toString());
			
			System.out.println("FW File Info: ");
			FirmwareFile file = updater.new FirmwareFile("c:\\PWS2.bin");
			file.load();
			System.out.println( file.getFirmwareImageHeader().toDisplayString());
		} catch (Exception e) {
			e.printStackTrace();
		} 
		session.closeSession();
	}
	/**
	 * Parses a local image and dumps its header, raw hex and size without opening any IPMI
	 * session.
	 */
	public static void main_file(String[] args) throws Exception {
		IPMIPowerSupplyFWUpdater updater = new IPMIPowerSupplyFWUpdater(null);
		FirmwareFile file= updater.new FirmwareFile("c:\\PWS.bin");
		file.load();
		System.out.println( file.getFirmwareImageHeader().toString());
		System.out.println( file.getFirmwareImageHeader().toDisplayString());
		System.out.println( ByteUtility.bytesToHex(file.raw));
		System.out.println( "raw size =" +file.raw.length);
		return;
	}

	public boolean isFWUploadDone(byte val ) {
		// Tests bit 0 only, so 0x01 and 0x03 both count as done.
		if ( (val & 0x01) == 0x01 ) return true;
		return false;
	}
	
	/**
	 * Holds the whole image file and its parsed header; load() must run before raw or the header
	 * fields are used.
	 */
	public class FirmwareFile {
		String filename;
		FirmwareImageHeader firmwareImageHeader;
		byte[] raw;
		public FirmwareFile(String name) {
			this.filename = name;
			this.firmwareImageHeader = new FirmwareImageHeader();
		}
		/**
		 * Reads the first 32 bytes into the header, then seeks back to 0 and reads the whole file
		 * into raw. Because of that seek, raw still begins with the header.
		 */
		public void load() throws Exception {
			File f = new File(filename);
			if ( f.exists() == false )
				throw new Exception("File is not exist");
			RandomAccessFile file = new RandomAccessFile( filename, "r");
			byte[] header = new byte[32];
			file.read(header);
			this.firmwareImageHeader.fromRaw(header);
			file.seek(0);
			raw = new byte[(int)file.length()];
			file.read(raw);
			file.close();
		}
		public FirmwareImageHeader getFirmwareImageHeader() {
			return this.firmwareImageHeader;
		}
		public String toString() {
			String info = "Filename     = "+ filename + "\n";

			info += this.firmwareImageHeader.toDisplayString();
			return info;
		}
	}
	/**
	 * The 32-byte header is laid out as: CRC at 0–1, image info at 2–9, model name at 10–22,
	 * firmware version at 23–25, hardware revision at 26–27, block size at 28–29 and write time at
	 * 30–31.
	 */
	public class FirmwareImageHeader {
		byte[] crcByte = new byte[2];
		byte[] imageInfo = new byte[8];
		byte[] modelName = new byte[13];
		byte fwMajor, fwMinorPrimary, fwMinorSecondary;			//# 3 bytes.  FW version major.minor.minor
		byte hwRevisionFirst, hwRevisionSecond;				//# 2 bytes. HW revision
		byte[] blockSize = new byte[2];
		byte[] writeTime = new byte[2];			
		
		public String getModelNameString() { 
			// update() compares this text with the model the supply reports, so all 13 bytes,
			// including any padding, must match.
			return new String( this.modelName);
		}
		public int getBlockSize() {
			return ByteUtility.twoBytesToInt(blockSize);
		}
		public int getWriteTime() {
			return ByteUtility.twoBytesToInt(writeTime);
		}
		public String getImageInfo() {
			return new String(this.imageInfo);
		}
		
		/**
		 * Copies each field in layout order, moving offset past it, and ends at 32. data must be
		 * at least 32 bytes long.
		 */
		public void fromRaw(byte[] data) throws Exception {
			
			int offset = 0;
			System.arraycopy(data, offset, crcByte, 0, crcByte.length);		// length 2
			offset += crcByte.length;
			
			System.arraycopy(data, offset, imageInfo, 0, imageInfo.length);
			offset += imageInfo.length;
			
			System.arraycopy(data, offset, modelName, 0, modelName.length);
			offset += modelName.length;
			
			fwMajor = data[offset ];
			fwMinorPrimary = data[offset + 1];			  
			fwMinorSecondary = data[offset + 2];
			hwRevisionFirst = data[offset + 3];
			hwRevisionSecond = data[offset + 4];
			offset += 5;
			
			System.arraycopy(data, offset, blockSize, 0, blockSize.length);		// length 2
			offset += blockSize.length;
			System.arraycopy(data, offset, writeTime, 0, writeTime.length);		// length 2
			offset += writeTime.length;
			
		}
		
		public String toDisplayString() {
			byte[] bRevF =new byte[1];
			bRevF[0]=hwRevisionFirst;

			byte[] bRevS =new byte[1];
			bRevS[0]=hwRevisionSecond;	
			String info = "FW Version   = "+(int)fwMajor+"."+fwMinorPrimary+"."+fwMinorSecondary+"\n";
			info += "Model Name   = "+new String(modelName)+"\n";
			// The two hardware revision bytes are shown as characters, not numbers.
			info += "PWS Revision = REV"+new String(bRevF)+"."+new String(bRevS)+"\n";
			info += "Image Info   = "+ new String(imageInfo)+"\n";
			info += "block Size   = "+ ByteUtility.twoBytesToInt(blockSize) + " bytes \n";
			info += "write Time   = "+ ByteUtility.twoBytesToInt(writeTime) + " ms \n";
			
			return info;
		}
		
		public String toString() {
			String info = "crcByte =" + ByteUtility.bytesToHex(crcByte) + "\n";
			info += "imageInfo =" + new String(imageInfo) + ", " + ByteUtility.bytesToHex(imageInfo) + "\n";
			info += "modelName =" + new String(modelName) + ", " + ByteUtility.bytesToHex(modelName)+ "\n";
			info += "fwMajor =" + ByteUtility.byteToHex(fwMajor) + "\n";
			info += "fwMinorPrimary =" + ByteUtility.byteToHex(fwMinorPrimary) + "\n";
			info += "fwMinorSecondary =" + ByteUtility.byteToHex(fwMinorSecondary) + "\n";
			info += "hwRevisionFirst =" + ByteUtility.byteToHex(hwRevisionFirst) + "\n";
			info += "hwRevisionSecond =" + ByteUtility.byteToHex(hwRevisionSecond) + "\n";
			info += "blockSize =" + ByteUtility.bytesToHex(blockSize) + "\n";
			info += "writeTime =" + ByteUtility.bytesToHex(writeTime) + "\n";
			
			return info;
		}
		
	}

	/**
	 * Values as read from the supply by getPWSInfo. fwVer and pwsRevision are the raw register
	 * bytes, and update() reads fwVer at index 2 and pwsRevision at indexes 3 and 5.
	 */
	public class PWSInfo {
		public boolean isSupportFWUpdate;
		public byte compatibility;
		public byte[] fwVer;
		public byte[] pwsRevision;
		public byte[] modelName;
		
		public String getModelNameString() {
			return new String( modelName );
		}
		
		public String toString() {
			String info = "Capability   = "+ ByteUtility.byteToHex( compatibility) +"\n";
			// Bit 7 of the major byte is masked off here, as in update().
			info += "FW Version   = "+(fwVer[2] & 0x7f) +"."+fwVer[1]+"."+ fwVer[0]+"\n";
			info += "Model Name   = "+new String(modelName)+"\n";
			info += "PWS Revision = "+ new String(pwsRevision) +"\n";

			return info;
		} 
		
		public boolean isSupportPSONUpdate() { // get 2nd and 3rd bit
			// Capability 0x02 or 0x04 gives true; 0x01 gives false.
			return (this.compatibility & 0x06) > 0;
		}
		public boolean isAllowDownGrade() { // get highest bit of fw byte 2
			// A clear bit 7 allows downgrade. For example, fwVer[2] = 0x81 is major 1 with
			// downgrade blocked.
			return (this.fwVer[2] & 0x80) == 0;
		}

	}


}
