/*
 * Saves the SMBIOS bytes of the MDR region to a text file as hex. After the same completion-code
 * and valid checks as the display command, getData gathers the region in 255-byte reads. The hex
 * string is then split into 48-character lines and written to the file named by the first
 * parameter.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.MDRRegionReadCommand;
import com.velvera.ipmi.MDRRegionStatusCommand;

import java.io.File;
import java.io.FileWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmbiosDumpToFileCommand extends SuperBladeCommand {

	@Override
	public boolean preValidate() {
		// The file name comes from parameters[0], so the command is refused when there are no
		// parameters.
		if (parameters == null) {
			MOut.G(this).println("Filename is needed");
			return false;
		}
		return true;
	}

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
		
		byte[] rawData = getData(MDRRegionStatus);
		String hexData = ByteUtility.bytesToHex(rawData);
		// break the hex text into lines of 48 characters
		Pattern pattern = Pattern.compile("(.{48})", Pattern.DOTALL);
		Matcher matcher = pattern.matcher(hexData);
		// A newline follows each full 48-character run, and a shorter tail gets none. So 100
		// characters give two lines of 48 and a last line of 4 with no newline.
		String dumpData = matcher.replaceAll("$1\n");
		
		if (rawData != null) {
			try {
				File file = new File(parameters[0]);
				// FileWriter replaces any existing content of the file, and the finally block
				// closes it even when write throws.
				FileWriter writer = new FileWriter(file);
				try {
					writer.write(dumpData);
				} finally {
					writer.close();
				}
			} catch (Exception e) {
				MOut.G(this).println("Dump SMBIOS data failed");
				// Any failure opening or writing the file reports failure with status 149 and
				// skips the success message.
				statusCode = 149;
				return;
			}
			MOut.G(this).println("Dump SMBIOS data successfully");
			statusCode = 0;
		} else {
			MOut.G(this).println("Dump SMBIOS data failed");
			statusCode = 149;
		}
		
	}
	
	byte[] MDRRegionRead(int getLength, byte[] seek) {
		MDRRegionReadCommand mdrRegionRead = new MDRRegionReadCommand(ipmiCMMOEMCommand.getIPMIInterface()).getMDRRegionRead(getLength, seek);
		return mdrRegionRead.getDataByte();
	}
	
	/**
	 * Same chunked read as in SmbiosCommand: full 255-byte chunks at offsets 0, 255 and so on,
	 * then one read of the remainder. There is no short read when the size divides evenly.
	 */
	byte[] getData(MDRRegionStatusCommand MDRRegionStatus) {
		byte[] fullData = new byte[0];
		
		// do structured data with MDRRegionRead
		byte[] seek = new byte[2];		
		// use smbiosRegionRead receive all data
		int smbiosRegionRead = MDRRegionStatus.getUsedRegionSize() / 255;
		int smbiosRegionReadMod = MDRRegionStatus.getUsedRegionSize() % 255;
		int lastByte = Integer.parseInt(Integer.toHexString(smbiosRegionReadMod), 16) &0xFF;
		int smbios = 0;
		int times = 0;
		while(smbios < MDRRegionStatus.getUsedRegionSize()) {
			if(times != smbiosRegionRead) {
				ByteUtility.intTo2Bytes(seek, 0, smbios);
				byte[] remain = MDRRegionRead(-1, seek);
				// build new array each times
				byte[] tmpData = new byte[fullData.length + 255];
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
				break;
			}
		}
		
		return fullData;
	}

}
