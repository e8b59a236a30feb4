/*
 * Writes one register file to the device at slave 0x48 on bus 1 through IPMII2CPMBusCommand, then
 * compares what checkVRMdata returns for each listed address with the file. runCommand parses
 * parameters[0] line by line with get_Adress and get_data and sends each record as an
 * address/low/high packet. After a closing sequence of commands, it reopens the file for
 * verification. statusCode ends as 0 when all values match and 149 otherwise. main only parses a
 * local file and prints the decoded records.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMII2CPMBusCommand;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public class VRMUpdate3897Command extends SuperBladeCommand {
	
	@Override	
	public void runCommand() throws Exception {
		
		IPMII2CPMBusCommand i2cCommand = new IPMII2CPMBusCommand(null);
		i2cCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
		
		// Only a null array is rejected here; the path is taken from parameters[0].
		if(parameters != null)
		{
			FileReader fileReader = new FileReader(parameters[0]);
			try {
			
			i2cCommand.setBusID((byte)1);
			
			i2cCommand.setSlaveAddr((byte)0x48);
			//first, sending data to VRM
			i2cCommand.updateVRMdataCommand(new byte[]{});
			Thread.sleep(1000);
			//second, sending data to VRM
		    i2cCommand.updateVRMdataCommand(new byte[]{});
			
			
			
			BufferedReader fileBuffered = new BufferedReader(fileReader);
			
			// Lines starting with '/' are skipped, text after a '/' is dropped, and lines whose
			// second character is '1' are skipped. Anything shorter than 21 characters is ignored,
			// so the fixed substrings in get_Adress and get_data stay in range.
			while(fileBuffered.ready())
			{
				
				String line = fileBuffered.readLine();
				if(line== null)
				{
					break;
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
		
				byte adress = get_Adress(line);
				byte[] data = get_data(line);
				
				
				// The packet order is address, low byte, high byte, matching the {low, high} order
				// that get_data returns.
				packet[0] = adress;
				System.arraycopy(data, 0, packet, 1, data.length);
				i2cCommand.updateVRMdataCommand(packet);
				
			}
			} finally {
			// The reader is closed even when a send fails; the closing commands below run only
			// after the whole file was sent.
			fileReader.close();
			}
			
			i2cCommand.updateVRMdataCommand(new byte[]{});
			Thread.sleep(1000);
			i2cCommand.updateVRMdataCommand(new byte[]{});			
			i2cCommand.updateVRMdataCommand(new byte[]{});
			i2cCommand.updateVRMdataCommand(new byte[]{});
			i2cCommand.updateVRMdataCommand(new byte[]{});
			
			MOut.getForCommand(this).println("Upload data success");
			
			MOut.getForCommand(this).println("Start Checking data...");
			Thread.sleep(500);
			//check vrm data
			FileReader checkFileReader = new FileReader(parameters[0]);
			BufferedReader checkFileBuffered = new BufferedReader(checkFileReader);
			// Stays true only if every address read back matches. A single mismatch is enough to
			// make statusCode 149, yet checking continues so all differences are printed.
			boolean isVerified = true;
			try {
			
			while(checkFileBuffered.ready())
			{
				String line = checkFileBuffered.readLine();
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
		
				byte adress = get_Adress(line);
				byte[] packet = i2cCommand.checkVRMdata(adress);
				byte[] data = get_data(line);
				// Prints every read-back value, showing the register after a fixed "40" prefix;
				// packet[0] and packet[1] are compared in the same {low, high} order as get_data.
				MOut.getForCommand(this).println("adress: 40"+ByteUtility.byteToHex(adress)
						+ " value: "+ByteUtility.byteToHex(packet[0])
						+" "+ ByteUtility.byteToHex(packet[1]));
				
				if(!Arrays.equals(data, packet))
				{
					MOut.getForCommand(this).println("Waning: Data of adress "+ 
							Integer.toHexString((int)adress)+ " does not match the file");
					isVerified = false;
				}
			}
			} finally {
			checkFileReader.close();
			}
			Thread.sleep(1000);
			MOut.getForCommand(this).println("Check VRM data finished....");
			MOut.getForCommand(this).println("Please wait for 30s then do the power cycle.");
			statusCode = isVerified ? 0 : 149;
		}
		else 
			MOut.getForCommand(this).println("Please specify the psf file path.");
		
		
		
	}

	/**
	 * Characters 2 and 3 are parsed as hex, so "21" gives 0x21 and "D0" wraps to the byte -48.
	 */
	public byte get_Adress(String line)
	{
		byte regisAdd = (byte)Integer.parseInt(line.substring(2, 4), 16);
		return regisAdd;

	}
	/**
	 * Sixteen binary digits at characters 5 to 20 become {low, high}: 1000000000000011 gives a
	 * high part of 0x80 and a low part of 0x03, so the result is {0x03, (byte)0x80}.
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
	 * Runs only the parser on a fixed file and prints addresses and data, with no device access.
	 */
	public static void main(String[] args) throws IOException {
		VRMUpdate3897Command vrmUpdate = new VRMUpdate3897Command();
		FileReader psfReader = new FileReader("D:/Program Files/project/MasterWriteRead/CPUs.psf");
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

			byte adress = vrmUpdate.get_Adress(line);
			byte[] data = vrmUpdate.get_data(line);
			System.out.println(adress);
			System.out.println(Integer.toHexString(data[0]) +" "+Integer.toHexString(data[1]));
			
		}
		psfReader.close();
	
	}

}
