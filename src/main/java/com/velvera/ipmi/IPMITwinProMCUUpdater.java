/*
 * Flashes MCU firmware from an S-record text file through the BMC's master write-read command on
 * bus 0x07. update() parses the whole file first and refuses to run if the BMC reports
 * firmware-update progress or the TwinPro command check fails. It then picks the enter-update-mode
 * offset from the MCU version, sends the enter command and repeats a handshake until a fixed
 * four-byte reply arrives. After that it sends each record, trying each one up to five times. The
 * three send helpers share busID and the messaging command, and progress text goes to mout.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.text.MOut;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class IPMITwinProMCUUpdater extends IPMICommand {

	String mcuFirmwareName;
	MOut mout = MOut.G();
    
    /**
     * Bus used by all three master write-read sends.
     */
    byte busID = 0x07;
    /**
     * First byte of the enter-update-mode payload. update() switches it to 0xF5 for MCU version
     * 1.0 and does not restore it, so a later update on the same instance keeps that value.
     */
    byte enterToUpdateModeOffset = (byte) 0xFA;
    
	IPMIMessagingCommand ipmiMessageCommand;    
    IPMITwinProCommand ipmiTwinProCommand;
    IPMIAMIOEMCommand ipmiAMIOEMCommand;
    
	public IPMITwinProMCUUpdater(IPMIInterface iferm) {
		super(iferm);
		ipmiMessageCommand = new IPMIMessagingCommand(iferm);
		ipmiTwinProCommand = new IPMITwinProCommand(iferm);
		ipmiAMIOEMCommand = new IPMIAMIOEMCommand(iferm);
	}
	
	public void setMOut(MOut mout) {
		this.mout = mout;
	}

	@Override
	public void setIPMIInterface(IPMIInterface ipmii){
		// Each helper command holds its own interface reference, so each one must be re-pointed
		// together with this one.
		ipmiInterface = ipmii;
		ipmiMessageCommand.setIPMIInterface(ipmii);
		ipmiTwinProCommand.setIPMIInterface(ipmii);
		ipmiAMIOEMCommand.setIPMIInterface(ipmii);
	}

	public MCUFirmwareFile createMCUFirmwareFile(String filename){
		return new MCUFirmwareFile(filename);
	}
	
	public void setMCUFirmwareName(String name){
		this.mcuFirmwareName = name;
	}

	public boolean update() throws Exception {
		long timeCount;
		boolean success = false;
		timeCount = System.currentTimeMillis();

		// The file is parsed before any device traffic, so a missing or malformed file fails
		// without touching the MCU.
		MCUFirmwareFile mcuFile = new MCUFirmwareFile(mcuFirmwareName);
		mcuFile.readToByteArray();
		
		{ //check if BMC firmware updating
			try{
				// An IPMIException from this query is swallowed and treated as "not updating".
				// Only a nonzero percent aborts.
				int percent = ipmiAMIOEMCommand.getFirmwareUpdateStatus();
				if (percent != 0 ) {
					mout.println("BMC is updating firmware");
					return false;
				}
			}catch(IPMIException ex){
			}
		}
		
		try{
			if (!ipmiTwinProCommand.isSupportTwinProCommand()){
				mout.println("Not a compatible MCU");
				return false;
			}
		}catch(Exception ex){
			mout.println("No MCU exist");
			return false;
		}
		
		byte[] mcuVersion = ipmiTwinProCommand.getMCUVersion();
		if(mcuVersion != null){
			// Major version prints in decimal and minor in hex, e.g. {1, 0x06} prints "1.06".
			mout.println("MCU Firmware :" + mcuVersion[0]+"."+ByteUtility.byteToHex(mcuVersion[1]));
			if(mcuVersion[0]==1 && mcuVersion[1]==0)
				enterToUpdateModeOffset=(byte)0xF5;
		}else{
			mout.println("MCU Firmware : null");
		}

		mout.print("Enter to update mode... ");
		sendEnterToUpdateModeCommand();
		// Pause between entering update mode and the first handshake.
		try{Thread.sleep(500);}catch(InterruptedException ex){}

		int retry = 0;
		// Each reply that does not match, or each IPMIException, whatever its completion code,
		// costs one retry after a 500 ms pause. The loop stops when retry is already 11 before its
		// increment.
		while(true){
			try {
				byte[] rspData = sendHandShakeCommand();
				if (rspData[0] == 0x69 && rspData[1] == (byte) 0xd3
						&& rspData[2] == (byte) 0xd2 && rspData[3] == 0x26) {
					mout.println("OK");
					break;
				}
			} catch (IPMIException ex) {
				// busy (0x83) or no reply: wait and count like any other failure
			} catch (Exception ex) {
				// Exceptions that are not IPMIException end the update at once, with no retry.
				throw ex;
			}

			try{Thread.sleep(500);}catch(InterruptedException ex){}
			
			if(retry++ > 10 ){
				mout.println("Failed: hand shake failed (try 10 times)");
				return false;
			}
		}
		

		try{Thread.sleep(500);}catch(InterruptedException ex){}
		
		mout.print("Progress:|");
		int iPercent = 0;
		for (int i = 0; i < mcuFile.rawSize(); i++) {
			int countOfRetry = 0;
			while (true) {
				try {
					byte[] rawArray = mcuFile.getRaw(i);
					sendRawData(rawArray);
					try{Thread.sleep(5);}catch(InterruptedException ex){}
					break;
				} catch (IPMIException ex) {
					// Failed sends of a record are counted. The fifth failure rethrows, so each
					// record gets at most five attempts, 50 ms apart.
					countOfRetry++;
					mout.print(".");
					try{Thread.sleep(50);}catch(InterruptedException e){}
					if( countOfRetry == 5){
						throw ex;
					}
					continue;
				}
				
			}
			
			// Uses the index before the record is counted, so the last record gives (n-1)*100/n,
			// which is below 100; the final "100%" is printed separately. A ">" appears only when
			// the new value is even, e.g. with n=3: i=1 gives 33 (no mark) and i=2 gives 66
			// (mark).
			int newPercent = i*100/mcuFile.rawSize();
			if(newPercent > iPercent){
				if( (newPercent%2) == 0 )
					mout.print(">");
				iPercent = newPercent;
			}
		}
		
		mout.println("| 100%");
		
		success = true;

		// Elapsed time includes file parsing and every pause above.
		printTimeString("Upload Time", (System.currentTimeMillis()-timeCount));
		System.out.println("Done");
		
		return success;
	}

	/**
	 * Days and hours are printed only when nonzero, e.g. 125300 ms gives "2 min 5 sec(s)". 0 ms
	 * prints nothing.
	 */
	private void printTimeString(String title, long ms){
		long secondMS = 1000L;
		long minuteMS = 60000L;
		long hourMS   = 3600000L;
		long dayMS    = 86400000L;
		
		if( ms == 0L)
			return ;
		
		long days = ms/dayMS;
		ms = ms%dayMS;
		
		long hours = ms/hourMS;
		ms = ms%hourMS;
		
		long minutes = ms/minuteMS;
		ms = ms%minuteMS;
		
		long seconds = ms/secondMS;
		
		// Hours are shown whenever days are, even when zero, e.g. 86405000 ms gives "1 day(s) 0
		// hr(s) 0 min 5 sec(s)". Sub-second remainders are dropped, so 999 ms gives "0 min 0
		// sec(s)".
		mout.println(title+": "+(days>0?days+" day(s) ":"")+(days>0||hours>0?hours+" hr(s) ":"")+minutes+" min "+seconds+" sec(s)");

	}
	
	public byte[] sendEnterToUpdateModeCommand() throws Exception {
		byte[] cmd;
		cmd = new byte[5];
		cmd[0] = enterToUpdateModeOffset;
		cmd[1] = (byte) 0xb2;
		cmd[2] = (byte) 0xa5;
		cmd[3] = (byte) 0x65;
		cmd[4] = (byte) 0x4b; // 'K'
		
		// A null response and a nonzero completion code both become IPMIException; the latter
		// carries the response and its code text. The handshake and record sends follow the same
		// pattern.
		IPMIMessage response = ipmiMessageCommand.masterWriteReadCommand(busID, (byte) 0x80,(byte) 0, cmd);
		if (response == null) {
			throw new IPMIException("Call MasterWriteReadCommand failed (TwinPro)");
		} else if (response.completionCode != 0) {
			throw new IPMIException(response, GlobalDefine.getCompletionCodeString(response.completionCode));
		}
		
		
		return response.data;
	}

	public byte[] sendHandShakeCommand()throws Exception{
		byte[] cmd;
		cmd = new byte[4];
		cmd[0] = (byte) 0xb2;
		cmd[1] = (byte) 0xa5;
		cmd[2] = (byte) 0x65;
		cmd[3] = (byte) 0x4b;
		// Sends the same four bytes that follow the offset in the enter command, but with 0xaa and
		// 4 in place of 0x80 and 0.
		IPMIMessage response = ipmiMessageCommand.masterWriteReadCommand(busID, (byte) 0xaa, (byte) 4, cmd);
		if (response == null) {
			throw new IPMIException("Call MasterWriteReadCommand failed (TwinPro)");
		} else if (response.completionCode != 0) {
			throw new IPMIException(response, GlobalDefine.getCompletionCodeString(response.completionCode));
		}
		return response.data;
	}
	
	public byte[] sendRawData(byte[] cmd)throws Exception{
		// Records go out with the same arguments as the handshake; only the payload differs.
		IPMIMessage response = ipmiMessageCommand.masterWriteReadCommand(busID, (byte) 0xaa, (byte) 4, cmd);
		if (response == null) {
			throw new IPMIException("Call MasterWriteReadCommand failed (TwinPro)");
		} else if (response.completionCode != 0) {
			throw new IPMIException(response, GlobalDefine.getCompletionCodeString(response.completionCode));
		}
		return response.data;
	}
	
	/**
	 * Holds one byte array per non-empty line of the firmware file, in file order.
	 */
	public class MCUFirmwareFile {
		
		String filename;
		ArrayList<byte[]> rawArray;

		public MCUFirmwareFile(String filename){
			this.filename = filename;
			this.rawArray = new ArrayList<byte[]>();
		}
		
		public int rawSize(){
			return rawArray.size();
		}
		
		public byte[] getRaw(int index){
			return rawArray.get(index);
		}
		
		public void readToByteArray()throws Exception{
			if (!(new File(filename)).exists()){
				throw new Exception("File is not exist");
			}
			
			BufferedReader reader;
			reader = new BufferedReader(new FileReader(filename));
			String line;
			
			try {
			while((line = reader.readLine())!=null){
				// Blank lines are skipped. Any other bad line aborts the read, and records already
				// parsed stay in rawArray.
				if( line.length() == 0)
					continue;
				
				byte[] bytArray = srecToByteArray(line);
				rawArray.add(bytArray);				
			}
			} finally {
			// The reader is closed even when a record fails to parse.
			reader.close();
			}
		}
		
		public byte[] srecToByteArray(String record)throws Exception{
			if( record.length() < 4)
				throw new Exception("Invalid firmware file: invalid record");
			if( record.charAt(0) != 'S')
				throw new Exception("Invalid firmware file: start char is not S");
			if( (record.charAt(1) < '0') || (record.charAt(1) > '9'))
				throw new Exception("Invalid firmware file: 2nd char is not valid");
			
			String byteCountHex = record.substring(2, 4);
			// Radix-16 Byte parsing accepts at most 0x7F, so a count of "80" or more throws
			// NumberFormatException.
			byte byteCount = Byte.parseByte(byteCountHex, 16);
			// The count must equal the hex pairs after the count field, e.g. a 14-char record
			// gives 14/2-2 = 5. Odd lengths are truncated by the division.
			if( byteCount != (record.length()/2 - 2))
				throw new Exception("Invalid firmware file: record length is not match");
			
			// Two bytes for 'S' and the type char, plus the decoded hex from the count field
			// onward, e.g. 14 chars give 2+6 = 8 bytes.
			byte[] byteArray = new byte[record.length()/2 +1];
			
			byteArray[0] = 'S';
			// Subtracting '0' and adding 0x30 gives back the character's own code, so the type
			// digit is stored as its ASCII byte, e.g. '1' becomes 0x31.
			byteArray[1] = (byte)(record.charAt(1) - '0' + 0x30);

			byte[] dataArray = ByteUtility.hexToBytes(record.substring(2));
			System.arraycopy(dataArray, 0, byteArray, 2, dataArray.length);
			
			return byteArray;
		}
		
		@Override
		public String toString(){
			// One hex line per record, followed by the record total.
			String ret = "";
			for(int i=0;i<rawArray.size();i++){
				ret += (ByteUtility.bytesToHex(rawArray.get(i)) + "\n");
			}
			ret = ret + "Total = " + rawArray.size();
			return ret;
		}
	}
	
	public static void main_testFile(String[] args)throws Exception{
		// Built with no interface; only file parsing and printing are exercised here.
		IPMITwinProMCUUpdater updater = new IPMITwinProMCUUpdater(null);
		MCUFirmwareFile file = updater.createMCUFirmwareFile("c:\\twinpro_1.06_0522.srec");
		file.readToByteArray();
		System.out.println(file.toString());
	}
	
}
