/*
 * Writes two register files to a device through IPMII2CPMBusCommand on bus 1, then compares what
 * checkVRMdata returns for each listed address against the files. runCommand takes both paths from
 * parameters. Records from the first file go out while the slave address is 0x48, and records from
 * the second while it is 0x68. Each upload is followed by a fixed sequence of commands and pauses.
 * Sensor polling on an HDD OEM command is switched off for the whole run and restored in a finally
 * block. get_Adress and get_data decode one line into an address byte and a two-byte value.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIHDDOEMCommand;
import com.velvera.ipmi.IPMII2CPMBusCommand;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * Uses the inherited parameters, statusCode and ipmiCMMOEMCommand; statusCode ends as 149 when any
 * read-back value differs from its file.
 */
public class VRMUpdate3746Command extends SuperBladeCommand {
	
	@Override
	public void runCommand() throws Exception {
		// Both command objects are given the CMM command's IPMI interface, so every request below
		// goes out through that same interface object.
		IPMIHDDOEMCommand hddCommand = new IPMIHDDOEMCommand(null);
		hddCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		IPMII2CPMBusCommand i2cCommand = new IPMII2CPMBusCommand(null);
		i2cCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		// At least two paths are needed: parameters[0] is the first file and parameters[1] the
		// second; otherwise only a usage message is printed.
		if(parameters != null && parameters.length >=2)
		{
			// Polling is turned off before any device traffic and turned back on in the outer
			// finally, even when an upload or a read throws.
			hddCommand.setSensorPollingFlag(false);
			try {
			FileReader file1Reader = new FileReader(parameters[0]);
			FileReader file2Reader = new FileReader(parameters[1]);
			try {
			// Bus 1 and slave 0x48 stay in effect for the first file's upload; the address is not
			// changed until the sequence that follows the loop.
			i2cCommand.setBusID((byte)1);
			
			i2cCommand.setSlaveAddr((byte)0x48);
			MOut.getForCommand(this).println("Uploading file 1......");
			//first, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			Thread.sleep(1000);
			//second, sending data to VRM
		    i2cCommand.updateVRMdataCommand(new byte[]{});
			
			
			
			BufferedReader file1Buffered = new BufferedReader(file1Reader);
			
			while(file1Buffered.ready())
			{
				
				String line = file1Buffered.readLine();
				if(line== null)
				{
					break;
				}
				// Each record goes out as three bytes: register address, then low data byte, then
				// high data byte.
				byte[] packet = new byte[3];
				// A '/' starts a comment: at position 0 the whole line is skipped, and anywhere
				// later the line is cut to the text before it.
				int slashindex = line.indexOf("/");
				if(slashindex == 0)
				{
					continue;
				}
				else if(slashindex >0)
				{
					line = line.substring(0,slashindex);
				}
			
				if(line.startsWith("1", 1))
				{
					//skip lines whose second character is 1
					continue;
				}
				// After the comment is cut off, 21 characters is the minimum that lets get_data
				// take substring(5, 21) and get_Adress take substring(2, 4) without an
				// IndexOutOfBoundsException.
				if (line.length() < 21)
				{
					
					continue;
				}
				if(line.substring(2, 4).contains(""))
				{
					i2cCommand.updateVRMdataCommand(new byte[]{});
				}
				else if(line.substring(2, 4).contains(""))
				{
					//sending data to VRM
					i2cCommand.updateVRMdataCommand(new byte[]{});
				}
				else if (line.substring(2, 4).contains(""))
				{
					continue;
				}
				
				
				byte adress = get_Adress(line);
				byte[] data = get_data(line);
				
				
				packet[0] = adress;
				// data always has two bytes, so it fills packet[1] and packet[2]; a line whose
				// bits are 0000000110000010 yields the packet {address, 0x82, 0x01}.
				System.arraycopy(data, 0, packet, 1, data.length);
				i2cCommand.updateVRMdataCommand(packet);
				
				
			}
			//first step, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			//delay 500ms
			Thread.sleep(500);
			//second step, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			//delay 500ms
			Thread.sleep(500);
			//third step, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			//delay 500ms
			Thread.sleep(500);
			//fouth step, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			//fifth step, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			//sixth step, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			//seventh step, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			i2cCommand.updateVRMdataCommand(new byte[]{});
			Thread.sleep(500);
			i2cCommand.updateVRMdataCommand(new byte[]{});
			i2cCommand.updateVRMdataCommand(new byte[]{});
			Thread.sleep(500);
			i2cCommand.updateVRMdataCommand(new byte[]{});
			//sent data to 0x68
			i2cCommand.setSlaveAddr((byte)0x68);
			i2cCommand.updateVRMdataCommand(new byte[]{});
			Thread.sleep(1000);
			i2cCommand.updateVRMdataCommand(new byte[]{});
			Thread.sleep(1000);
			i2cCommand.updateVRMdataCommand(new byte[]{});
			MOut.getForCommand(this).println("Upload file 1 success");
			
			//begin to upload file2
			statusCode = 0;
			// file2Reader was opened at the start together with file1Reader, so a missing second
			// file fails before anything is sent.
			BufferedReader file2Buffered = new BufferedReader(file2Reader);
			MOut.getForCommand(this).println("Uploading file 2......");
			while(file2Buffered.ready())
			{
				
				String line = file2Buffered.readLine();
				if(line== null)
				{
					continue;
				}
				byte[] packet = new byte[3];
				int slashindex = line.indexOf("/");
				if(slashindex == 0)
				{
					continue;
				}
				else if(slashindex >0)
				{
					line = line.substring(0,slashindex);
				}
			
				if(line.startsWith("1", 1))
				{
					//skip lines whose second character is 1
					continue;
				}
				if (line.length() < 21)
				{
					
					continue;
				}
				if(line.substring(2, 4).contains(""))
				{
					i2cCommand.updateVRMdataCommand(new byte[]{});
				}
				else if(line.substring(2, 4).contains(""))
				{
					//sending data to VRM
					i2cCommand.updateVRMdataCommand(new byte[]{});
				}
				else if (line.substring(2, 4).contains(""))
				{
					continue;
				}
				
				
				byte adress = get_Adress(line);
				byte[] data = get_data(line);
				
				
				packet[0] = adress;
				System.arraycopy(data, 0, packet, 1, data.length);
				i2cCommand.updateVRMdataCommand(packet);
			}
			} finally {
			// Both readers are closed even if a send fails; the sequence after this block runs
			// only when both uploads finished without an exception.
			file1Reader.close();
			file2Reader.close();
			}
			//first step, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			//delay 500ms
			Thread.sleep(500);
			//second step, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			//delay 500ms
			Thread.sleep(500);
			//third step, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			//delay 500ms
			Thread.sleep(500);
			//fouth step, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			//fifth step, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			//sixth step, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			//seventh step, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			i2cCommand.updateVRMdataCommand(new byte[]{});
			Thread.sleep(500);
			i2cCommand.updateVRMdataCommand(new byte[]{});
			i2cCommand.updateVRMdataCommand(new byte[]{});
			Thread.sleep(500);
			i2cCommand.updateVRMdataCommand(new byte[]{});
			MOut.getForCommand(this).println("Upload file 2 success");
			
			
			MOut.getForCommand(this).println("Start Checking data...");
			Thread.sleep(500);
			// Verification mirrors the upload: file 1 is checked against slave 0x48 and file 2
			// against 0x68, each file being reopened and filtered with the same line rules.
			i2cCommand.setSlaveAddr((byte)0x48);
			//check vrm data first time
			FileReader checkFile1Reader = new FileReader(parameters[0]);
			BufferedReader checkFile1Buffered = new BufferedReader(checkFile1Reader);
			try {
			
			while(checkFile1Buffered.ready())
			{
				String line = checkFile1Buffered.readLine();
				if(line== null)
				{
					break;
				}
				int slashindex = line.indexOf("/");
				if(slashindex == 0)
				{
					continue;
				}
				else if(slashindex >0)
				{
					line = line.substring(0,slashindex);
				}
			
				if(line.startsWith("1", 1))
				{
					//skip lines whose second character is 1
					continue;
				}
				if (line.length() < 21)
				{
					continue;
				}
		
				byte adress = get_Adress(line);
				// The value returned for each address is compared byte by byte with the file's
				// {low, high} pair. A mismatch prints a warning and sets statusCode to 149, but
				// the loop carries on, so every differing address is reported.
				byte[] packet = i2cCommand.checkVRMdata(adress);
				if(!Arrays.equals(get_data(line), packet))
				{
					MOut.getForCommand(this).println("Waning: Data of adress "+ 
							Integer.toHexString((int)adress)+ " does not match the file1");
					statusCode = 149;
				}
			}
			} finally {
			checkFile1Reader.close();
			}
			
			i2cCommand.setSlaveAddr((byte)0x68);
			//check vrm data second time
			FileReader checkFile2Reader = new FileReader(parameters[1]);
			BufferedReader checkFile2Buffered = new BufferedReader(checkFile2Reader);
			try {
			
			while(checkFile2Buffered.ready())
			{
				String line = checkFile2Buffered.readLine();
				if(line== null)
				{
					break;
				}
	
				int slashindex = line.indexOf("/");
				if(slashindex == 0)
				{
					continue;
				}
				else if(slashindex >0)
				{
					line = line.substring(0,slashindex);
				}
			
				if(line.startsWith("1", 1))
				{
					//skip lines whose second character is 1
					continue;
				}
				if (line.length() < 21)
				{
					continue;
				}
		
				byte adress = get_Adress(line);
				byte[] packet = i2cCommand.checkVRMdata(adress);
				if(!Arrays.equals(get_data(line), packet))
				{
					MOut.getForCommand(this).println("Waning: Data of adress "+ 
							Integer.toHexString((int)adress)+ " does not match the file2");
					statusCode = 149;
				}
			}
			} finally {
			checkFile2Reader.close();
			}
			
			Thread.sleep(500);
			} finally {
			// Restores the polling that was switched off before the upload.
			hddCommand.setSensorPollingFlag(true);
			}
			MOut.getForCommand(this).println("Please wait for 30s then do the power cycle.");
			// The completion message appears only if no read-back mismatch set statusCode to 149.
			if (statusCode == 0)
				MOut.getForCommand(this).println("0=update completed with no errors");
		}
		else 
			MOut.getForCommand(this).println("Please specify the psf file path.");
		
		
		
	}

	/**
	 * Reads characters 2 and 3 as a hexadecimal register number: "21" gives 0x21, while values
	 * above 7F wrap to negative bytes, so "D0" becomes -48. Non-hex characters throw
	 * NumberFormatException.
	 */
	public byte get_Adress(String line)
	{
		byte regisAdd = (byte)Integer.parseInt(line.substring(2, 4), 16);
		return regisAdd;

	}
	/**
	 * Characters 5 to 20 hold sixteen binary digits, high byte first, and the result is returned
	 * as {low, high}. For 0000000110000010 the high part is 1 and the low part is 130, which casts
	 * to 0x82, giving {0x82, 0x01}. A digit other than 0 or 1 throws NumberFormatException.
	 */
	public byte[] get_data(String line)
	{
		String datain = line.substring(5, 21);
		byte[] data = new byte[2];
		byte datah = (byte)Integer.parseInt(datain.substring(0, 8),2);
		byte datal = (byte)Integer.parseInt(datain.substring(8, 16),2);
		data[0] = datal;
		data[1] = datah;				
		return data;
	}
	/**
	 * Parses a fixed psf file with the same line rules and prints each decoded address as a signed
	 * decimal and its two data bytes in hex, without contacting any device.
	 */
	public static void main(String[] args) throws IOException {
		VRMUpdate3746Command vrmUpdate = new VRMUpdate3746Command();
		FileReader psfReader = new FileReader("D:/Program Files/project/vrmForX10/Dayton_CPU VRM/Dayton_CPU VRM/SG00701.psf");
		BufferedReader psfBuffered = new BufferedReader(psfReader);
		while(psfBuffered.ready())
		{
			String line = psfBuffered.readLine();
			if(line== null)
			{
				continue;
			}
			int slashindex = line.indexOf("/");
			if(slashindex == 0)
			{
				continue;
			}
			else if(slashindex >0)
			{
				line = line.substring(0,slashindex);
			}
		
			if(line.startsWith("1", 1))
			{
				//skip lines whose second character is 1
				continue;
			}
			if (line.length() < 21)
			{
				
				continue;
			}
			if(line.substring(2, 4).contains(""))
			{
				System.out.println("here1");
			}
			else if(line.substring(2, 4).contains(""))
			{
				System.out.println("here2");
			}
			else if (line.substring(2, 4).contains(""))
			{
				continue;
			}
			byte adress = vrmUpdate.get_Adress(line);
			byte[] data = vrmUpdate.get_data(line);
			System.out.println(adress);
			System.out.println(Integer.toHexString(data[0]) +" "+Integer.toHexString(data[1]));
			
		}
		psfReader.close();
	
	}

}
