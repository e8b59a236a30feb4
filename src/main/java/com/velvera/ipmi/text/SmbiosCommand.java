/*
 * Reads the SMBIOS data held in the MDR region over IPMI and prints the records chosen by the
 * command string. runCommand checks the region status, pulls the whole region through getData in
 * 255-byte reads, and strips the entry point. It then hands the remaining bytes to getType, which
 * handles one record per call, until six or fewer bytes are left. getType prints the matching
 * record types, fills the shared SmbiosSummaryCommand when the command is "summary", and returns
 * the bytes after the record. main and getTypes repeat the same walk as a standalone debug run.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMINetworkInterface;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.MDRRegionReadCommand;
import com.velvera.ipmi.MDRRegionStatusCommand;
import com.velvera.ipmi.smbios.BaseboardInfo;
import com.velvera.ipmi.smbios.BiosInfo;
import com.velvera.ipmi.smbios.EntryPoint;
import com.velvera.ipmi.smbios.MemoryDevice;
import com.velvera.ipmi.smbios.NicInfo;
import com.velvera.ipmi.smbios.PcieInfo;
import com.velvera.ipmi.smbios.ProcessorInfo;
import com.velvera.ipmi.smbios.SmbiosEnum;
import com.velvera.ipmi.smbios.SpeedSelectConfig;
import com.velvera.ipmi.smbios.StorageDevice;
import com.velvera.ipmi.smbios.SystemInfo;
import com.velvera.ipmi.smbios.SystemSlots;

import java.text.DecimalFormat;
import java.util.Arrays;

public class SmbiosCommand extends SuperBladeCommand {
	
	/**
	 * Set from the first parameter in preValidate and passed to each parsed record through
	 * setDebug; it also decides whether a failed skip of an unknown record prints its stack trace.
	 */
	boolean debug;
	/**
	 * Gathers rows across all getType calls of one run; runCommand prints and resets it at the
	 * end, and only for the "summary" command.
	 */
	SmbiosSummaryCommand mdrSummary = new SmbiosSummaryCommand();
	// for empty data
	boolean isNotUsed = true;
	/**
	 * Compared case-sensitively with the SmbiosEnum names to pick one record type, and
	 * case-insensitively with "all" and "summary".
	 */
	String command;
	
	public SmbiosCommand(String command) {
		this.command = command;
	}

	/**
	 * Debug turns on only when the first parameter is --debug, in any letter case. A different
	 * first parameter leaves the field as it was, and null parameters clear it. The command is
	 * always accepted.
	 */
	@Override
	public boolean preValidate() {
		if (parameters != null) {
			if ("--debug".equalsIgnoreCase(parameters[0])) {
				// this is debug mode
				debug = true;
			}
		} else {
			debug = false;
		}
		return true;
	}

	/**
	 * A non-zero completion code, or a valid flag other than 1, stops the run before any read.
	 * statusCode is still set to 0 on both of those paths.
	 */
	@Override
	public void runCommand() throws Exception {

		MDRRegionStatusCommand MDRRegionStatus = new MDRRegionStatusCommand(ipmiCMMOEMCommand.getIPMIInterface()).getMDRRegionStatus();

		byte completionCode = MDRRegionStatus.getCompletionCode();
		if (completionCode != 0) {
			MOut.G(this).println("Not supported (0x" + ByteUtility.byteToHex(completionCode) + ")");
			statusCode = 0;
			return;
		}
		
		byte valid = MDRRegionStatus.getValid();
		if (valid != 1) {
			MOut.G(this).println("Invalid data (0x" + ByteUtility.byteToHex(valid)+ ")");
			statusCode = 0;
			return;
		}

		byte[] data = getData(MDRRegionStatus);
		EntryPoint entryPoint = new EntryPoint(data);
		// the remain data after get SMBIOS description
		byte[] remainData = entryPoint.remainBytes();
		// Each getType call consumes one record. The loop stops once six or fewer bytes remain,
		// which also covers the single byte returned when a record's length runs past the data.
		while (remainData.length > 6) {
			remainData = getType(remainData);
		}
		
		// isNotUsed is cleared only when a NIC, storage or speed-select record is printed. So
		// "None" appears only when one of those three commands was asked for and no such record
		// was printed; "all" never reaches this print.
		if (isNotUsed) {
			if (command.equals(SmbiosEnum.NIC_INFO.toString()) ||
				command.equals(SmbiosEnum.STORAGE_DEVICE.toString()) ||
				command.equals(SmbiosEnum.SPEED_SELECT_CONFIG.toString())) {
				MOut.G().print("None \n");
			}
		}
		// Summary rows were gathered during the record walk; reset clears them so a later run on
		// the same object starts from zero counts.
		if (command.equalsIgnoreCase("summary")) {
			mdrSummary.printSummary();
			mdrSummary.reset();
		}
		
		statusCode = 0;
		
	}
	
	
	// get data by MDRRegionRead
	byte[] MDRRegionRead(int getLength, byte[] seek) {
		// getData passes -1 for each full chunk and the remainder size for the last one; seek
		// holds the two-byte offset into the region.
		MDRRegionReadCommand mdrRegionRead = new MDRRegionReadCommand(ipmiCMMOEMCommand.getIPMIInterface()).getMDRRegionRead(getLength, seek);
		return mdrRegionRead.getDataByte();
	}
	
	// get all informations data
	public byte[] getData(MDRRegionStatusCommand MDRRegionStatus) {
		byte[] fullData = new byte[0];
		
		// do structured data with MDRRegionRead
		byte[] seek = new byte[2];		
		// use smbiosRegionRead receive all data
		int smbiosRegionRead = MDRRegionStatus.getUsedRegionSize() / 255;
		// The region is read in 255-byte chunks: smbiosRegionRead full chunks, then one read of
		// the remainder. For a used size of 600 that means reads at offsets 0 and 255, then 90
		// bytes at offset 510, giving 600 bytes in all.
		int smbiosRegionReadMod = MDRRegionStatus.getUsedRegionSize() % 255;
		// Converting the remainder to hex and parsing it back leaves it unchanged. Because it is
		// below 255, the mask does not alter it either.
		int lastByte = Integer.parseInt(Integer.toHexString(smbiosRegionReadMod), 16) &0xFF;
		int smbios = 0;
		int times = 0;
		// When the size is an exact multiple of 255, say 510, smbios reaches 510 after the second
		// full chunk and the loop ends with no short read.
		while(smbios < MDRRegionStatus.getUsedRegionSize()) {
			if(times != smbiosRegionRead) {
				// The offset is written into the same two-byte seek buffer that every read reuses.
				ByteUtility.intTo2Bytes(seek, 0, smbios);
				byte[] remain = MDRRegionRead(-1, seek);
				// build new array each times
				byte[] tmpData = new byte[fullData.length + 255];
				// The array grows by 255 on each pass whatever the reply length, so each chunk
				// starts at the offset it was read from. A shorter reply leaves zero bytes at the
				// end of its slot.
				System.arraycopy(fullData, 0, tmpData, 0, fullData.length);
				System.arraycopy(remain, 0, tmpData, fullData.length, remain.length);
				fullData = tmpData;
				times++;
				smbios += 255;
			} else {
				ByteUtility.intTo2Bytes(seek, 0, smbios);
				byte[] remain = MDRRegionRead(lastByte, seek);
				// last one;
				byte[] tmpData = new byte[fullData.length + lastByte];
				System.arraycopy(fullData, 0, tmpData, 0, fullData.length);
				System.arraycopy(remain, 0, tmpData, fullData.length, remain.length);
				fullData = tmpData;
				// The remainder read is always the final one, so the loop exits here rather than
				// through its condition.
				break;
			}
		}
		
		return fullData;
	}
	
	/**
	 * Expects inputData to start at a record header: byte 0 is the type and byte 1 is the length
	 * of the formatted part. Known types are parsed by their own class, which also returns the
	 * bytes after the record; any other type is skipped by the scan below. Known records are
	 * parsed even when nothing is printed, because the parser is what advances the walk.
	 */
	byte[] getType(byte[] inputData) {
		// get type field
		int type = inputData[0] & 0xFF;
		// get length field
		int length = inputData[1] & 0xFF;
		byte[] remainData;		
		
		if (type == SmbiosEnum.BIOS_INFO.getType()) {
			BiosInfo BiosInfo = new BiosInfo(inputData);
			BiosInfo.stringFieldParser();
			// A record prints for its own command name or for "all"; "summary" only gathers rows.
			if (command.equals(SmbiosEnum.BIOS_INFO.toString()) ||
				command.equalsIgnoreCase("all")) {
				BiosInfo.setDebug(debug);
				MOut.G().print(BiosInfo.toFormatedHeader());
				MOut.G().print(BiosInfo.toFormatedString());
			}
			if (command.equalsIgnoreCase("summary")) {
				// Two BIOS rows are added, one from the version and one from the release date.
				mdrSummary.setBios(BiosInfo.getBIOSVersion());
				mdrSummary.setBios(BiosInfo.getBiosReleaseDate());				
			}
			
			// The remainBytes result of each parser is what moves the walk to the next record.
			remainData = BiosInfo.remainBytes();
		} else if (type == SmbiosEnum.SYSTEM_INFO.getType()) {
			SystemInfo SystemInfo = new SystemInfo(inputData);
			SystemInfo.stringFieldParser();
			if (command.equals(SmbiosEnum.SYSTEM_INFO.toString()) ||
				command.equalsIgnoreCase("all")) {
				SystemInfo.setDebug(debug);
				MOut.G().print(SystemInfo.toFormatedHeader());
				MOut.G().print(SystemInfo.toFormatedString());
			}
			
			remainData = SystemInfo.remainBytes();
		} else if (type == SmbiosEnum.BASEBOARD_INFO.getType()) {
			BaseboardInfo BaseboardInfo = new BaseboardInfo(inputData);
			BaseboardInfo.stringFieldParser();
			if (command.equals(SmbiosEnum.BASEBOARD_INFO.toString()) ||
				command.equalsIgnoreCase("all")) {
				BaseboardInfo.setDebug(debug);
				MOut.G().print(BaseboardInfo.toFormatedHeader());
				MOut.G().print(BaseboardInfo.toFormatedString());
			}
			if (command.equalsIgnoreCase("summary")) {
				mdrSummary.setBaseboard(new String[] {BaseboardInfo.getBaseboardManufacturer(),
													  BaseboardInfo.getBaseboardProduct(),
													  BaseboardInfo.getBaseboardVersion()});
			}
			remainData = BaseboardInfo.remainBytes();
		} else if (type == SmbiosEnum.PROCESSOR_INFO.getType()) {
			ProcessorInfo processorInfo = new ProcessorInfo(inputData);
			processorInfo.stringFieldParser();
			if (command.equals(SmbiosEnum.PROCESSOR_INFO.toString()) ||
				command.equalsIgnoreCase("all")) {
				processorInfo.setDebug(debug);
				MOut.G().print(processorInfo.toFormatedHeader());
				MOut.G().print(processorInfo.toFormatedString());
			}
			// Every processor record raises the total. Only a record with a non-zero core count
			// counts as available and adds two rows, the second with an empty label. The speed is
			// formatted to two decimals: for 2.1 with 8 cores the row reads "Max Speed: 2.10 GHz /
			// Core(8)".
			if (command.equalsIgnoreCase("summary")) {
				// total processor
				mdrSummary.addTotalProcessor();
				// available processor
				if (processorInfo.getProcessorCoreCount() != 0) {
					mdrSummary.addAvailableProcessor();
					mdrSummary.setProcessor(new String[] {processorInfo.getProcessorSocketDesign() + ": ",
														  processorInfo.getProcessorVersion()});

					DecimalFormat decimalFormat = new DecimalFormat("0.00");
					String maxSpeed = decimalFormat.format(processorInfo.getProcessorMaxSpeed());
					mdrSummary.setProcessor(new String[] {"", "Max Speed: " +
														  maxSpeed + " GHz / Core(" +
														  processorInfo.getProcessorCoreCount() + ")"});
				}
			}
			remainData = processorInfo.remainBytes();
		} else if (type == SmbiosEnum.SYSTEM_SLOTS.getType()) {
			SystemSlots systemSlots = new SystemSlots(inputData);
			systemSlots.stringFieldParser();
			if (command.equals(SmbiosEnum.SYSTEM_SLOTS.toString()) ||
				command.equalsIgnoreCase("all")) {
				systemSlots.setDebug(debug);
				MOut.G().print(systemSlots.toFormatedHeader());
				MOut.G().print(systemSlots.toFormatedString());
			}

			remainData = systemSlots.remainBytes();
		} else if (type == SmbiosEnum.MEMORY_DEVICE.getType()) {
			MemoryDevice memoryDevice = new MemoryDevice(inputData);
			memoryDevice.stringFieldParser();
			if (command.equals(SmbiosEnum.MEMORY_DEVICE.toString()) ||
				command.equalsIgnoreCase("all")) {
				memoryDevice.setDebug(debug);
				MOut.G().print(memoryDevice.toFormatedHeader());
				MOut.G().print(memoryDevice.toFormatedString());
			}
			// Every memory record adds to the total. Only a non-zero size adds to the available
			// count and a row of the locator against size and speed.
			if (command.equalsIgnoreCase("summary")) {
				// total memory
				mdrSummary.addTotalMemory();
				// availabl memory
				if (memoryDevice.getMemorySize() != 0) {
					mdrSummary.addAvailableMemory();
					mdrSummary.setMemoryDevice(new String[] {memoryDevice.getMemoryDeviceLocator(),
															 memoryDevice.getMemorySize() + " MB " + memoryDevice.getMemorySpeed()});
				}
			}
			remainData = memoryDevice.remainBytes();
		} else if (type == SmbiosEnum.NIC_INFO.getType()) {
			NicInfo NicInfo = new NicInfo(inputData);
			NicInfo.stringFieldParser();
			if (command.equals(SmbiosEnum.NIC_INFO.toString()) ||
				command.equalsIgnoreCase("all")) {
				// Cleared here so runCommand does not print "None" for the NIC command.
				isNotUsed = false;
				NicInfo.setDebug(debug);
				MOut.G().print(NicInfo.toFormatedHeader());
				MOut.G().print(NicInfo.toFormatedString());
			}
			remainData = NicInfo.remainBytes();
		} else if (type == SmbiosEnum.PCIE_INFO.getType()){
			PcieInfo pcieInfo = new PcieInfo(inputData);
			pcieInfo.stringFieldParser();
			if (command.equals(SmbiosEnum.PCIE_INFO.toString()) ||
				command.equalsIgnoreCase("all")) {
				pcieInfo.setDebug(debug);
				MOut.G().print(pcieInfo.toFormatedHeader());
				MOut.G().print(pcieInfo.toFormatedString());
			}
			remainData = pcieInfo.remainBytes();			
		} else if (type == SmbiosEnum.STORAGE_DEVICE.getType()){
			StorageDevice storageDevice = new StorageDevice(inputData);
			storageDevice.stringFieldParser();
			if (command.equals(SmbiosEnum.STORAGE_DEVICE.toString()) ||
				command.equalsIgnoreCase("all")) {
				isNotUsed = false;
				storageDevice.setDebug(debug);
				MOut.G().print(storageDevice.toFormatedHeader());
				MOut.G().print(storageDevice.toFormatedString());
			}
			if (command.equalsIgnoreCase("summary")) {
				// A zero RPM drops the rotation part, leaving only capacity in the value column.
				if (storageDevice.getStorageDeviceRPM() != 0) {
					// with rotation speed
					mdrSummary.setStorage(new String[] {storageDevice.getStorageConnectorType() + " / " +
														storageDevice.getStorageDeviceProtocol(),
														storageDevice.getStorageDeviceCapacity() + " GB" + 
														" / " +
														storageDevice.getStorageDeviceRPM() + " RPM"});
				} else {
					// without rotation speed
					mdrSummary.setStorage(new String[] {storageDevice.getStorageConnectorType() + " / " +
														storageDevice.getStorageDeviceProtocol(),
														storageDevice.getStorageDeviceCapacity() + " GB"});
				}
			}
			remainData = storageDevice.remainBytes();
		} else if (type == SmbiosEnum.SPEED_SELECT_CONFIG.getType()){
			SpeedSelectConfig speedSelectConfig = new SpeedSelectConfig(inputData);
			speedSelectConfig.stringFieldParser();
			if (command.equals(SmbiosEnum.SPEED_SELECT_CONFIG.toString()) ||
				command.equalsIgnoreCase("all")) {
				isNotUsed = false;
				speedSelectConfig.setDebug(debug);
				MOut.G().print(speedSelectConfig.toFormatedHeader());
				MOut.G().print(speedSelectConfig.toFormatedString());
			}
			remainData = speedSelectConfig.remainBytes();
		} else {
			// skip other types
			try {
				// Skips the formatted part using its length byte. If that length exceeds the data,
				// the copy throws and the one-byte result ends the walk in runCommand.
				remainData = Arrays.copyOfRange(inputData, length, inputData.length);
			} catch (Exception e) {
				if (debug) {
					e.printStackTrace();
				}
				return new byte[]{0};
			}
			// search double null characters
			int nullCount = 0;
			int count = 0;
			// The string set after the formatted part ends with two consecutive zero bytes, and a
			// non-zero byte resets the run. count includes both zeros, so for 0x41, 0x00, 0x00 it
			// is 3 and the copy starts at the next record's type byte. With no double zero, count
			// equals the length and the result is empty.
			for (byte b : remainData) {
				if (b == 0x00) {
					nullCount++;
				} else {
					nullCount = 0;
				}
				count++;
				// get tail data
				if (nullCount == 2) {
					break;
				}
			}
			remainData = Arrays.copyOfRange(remainData, count, remainData.length);
		}
		
		return remainData;
	}
	
	// debug mode
	public static void main(String[] args) {
		// Debug entry point that opens its own IPMI session from a fixed configuration and repeats
		// getData's region read inline.
		IPMIInterfaceConfig ipmi = new IPMIInterfaceConfig();
		ipmi.setIp("203.0.113.2");
		ipmi.setUserName("xxx");
		ipmi.setPassword("xxx");
		ipmi.setPrivilege((byte) 4);
		
		// startup returns the session that every status and read call below uses.
		IPMINetworkInterface networkInterface = IPMIVersion.getSessionController(ipmi).startup(ipmi);
		MDRRegionStatusCommand MDRRegionStatus = new MDRRegionStatusCommand(networkInterface).getMDRRegionStatus();
		MOut.G().print(MDRRegionStatus.toFormatedHeader());
		MOut.G().print(MDRRegionStatus.toFormatedString());
		MOut.G().println();
		
		byte[] fullData = new byte[0];

		// do structured data with MDRRegionRead
		byte[] seek = new byte[2];
		 // use smbiosRegionRead receive all data
		int smbiosRegionRead = MDRRegionStatus.getUsedRegionSize() / 255;
		int smbiosRegionReadMod = MDRRegionStatus.getUsedRegionSize() % 255;
		int lastByte = Integer.parseInt(Integer.toHexString(smbiosRegionReadMod), 16) &0xFF;
		int smbios = 0;
		int times = 0;
		// Uses the same 255-byte chunking as getData, with each read built on the session opened
		// above.
		while(smbios < MDRRegionStatus.getUsedRegionSize()) {
			if(times != smbiosRegionRead) {
				ByteUtility.intTo2Bytes(seek, 0, smbios);
				byte[] remain = new MDRRegionReadCommand(networkInterface).getMDRRegionRead(-1, seek).getDataByte();
				// build new array each times
				byte[] tmpData = new byte[fullData.length + 255];
				System.arraycopy(fullData, 0, tmpData, 0, fullData.length);
				System.arraycopy(remain, 0, tmpData, fullData.length, remain.length);
				fullData = tmpData;
				times++;
				smbios += 255;
			} else {
				ByteUtility.intTo2Bytes(seek, 0, smbios);
				byte[] remain = new MDRRegionReadCommand(networkInterface).getMDRRegionRead(lastByte, seek).getDataByte();
				// last one;
				byte[] tmpData = new byte[fullData.length + lastByte];
				System.arraycopy(fullData, 0, tmpData, 0, fullData.length);
				System.arraycopy(remain, 0, tmpData, fullData.length, remain.length);
				fullData = tmpData;
				break;
			}
		}
		
		// get Entry point
		EntryPoint entryPoint = new EntryPoint(fullData);
		MOut.G().print(entryPoint.toFormatedHeader());
		MOut.G().print(entryPoint.toFormatedString());
		// The bytes after the entry point are walked with the static getTypes, since getType needs
		// an instance.
		byte[] remainData = entryPoint.remainBytes();
		MOut.G().println("fullData.length: " + remainData.length);
		
		// get Type
		while (remainData.length > 6) {
			remainData = getTypes(remainData);
		}	
		
	}
	
	// debug mode
	static byte[] getTypes(byte[] inputData) {
		// get type field
		int type = inputData[0] & 0xFF;
		// get length field
		int length = inputData[1] & 0xFF;
		byte[] remainData;
		
		// Only baseboard and storage records are printed. Every other type is skipped by the same
		// double-zero scan as in getType, and a failed skip always prints its stack trace.
		if (type == SmbiosEnum.BASEBOARD_INFO.getType()) {
			BaseboardInfo BaseboardInfo = new BaseboardInfo(inputData);
			BaseboardInfo.stringFieldParser();
			MOut.G().print(BaseboardInfo.toFormatedHeader());
			MOut.G().print(BaseboardInfo.toFormatedString());
			remainData = BaseboardInfo.remainBytes();
		} else if (type == SmbiosEnum.STORAGE_DEVICE.getType()) {
			StorageDevice StorageDevice = new StorageDevice(inputData);
			StorageDevice.stringFieldParser();
			MOut.G().print(StorageDevice.toFormatedHeader());
			MOut.G().print(StorageDevice.toFormatedString());
			remainData = StorageDevice.remainBytes();
		} else {
			// skip other types
			try {
				remainData = Arrays.copyOfRange(inputData, length, inputData.length);
			} catch (Exception e) {
				e.printStackTrace();
				return new byte[]{0};
			}
			// search double null characters
			int nullCount = 0;
			int count = 0;
			for (byte b : remainData) {
				if (b == 0x00) {
					nullCount++;
				} else {
					nullCount = 0;
				}
				count++;
				// get tail data
				if (nullCount == 2) {
					break;
				}
			}
			remainData = Arrays.copyOfRange(remainData, count, remainData.length);
		}
		return remainData;
	}

}
