package com.velvera.ipmi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;

/**
 * Wraps OEM IPMI commands as typed results. Most methods post failures to MessageCenter and return
 * null, false or 0, but the IPv6 and fan-mode methods throw IPMIException instead.
 */
public class IPMIOEMCommand extends IPMICommand
{
	/**
	 * Each row holds the model name at [0], two hex strings at [1] and [2] whose first bytes are
	 * compared with the product ID bytes, and an optional link at [3]. It has no initializer, so
	 * it must be assigned before any lookup runs.
	 */
	public static String[][] idToBoard;

	
	public boolean isUIDPresent()
	{
		IPMIMessage ipmiMsg = isUIDPresentCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0)
				return (int) ipmiMsg.data[0] == 1;
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute isUIDPresent");

		return false;
	}
	
	public byte[] getProductID()
	{
		IPMIMessage ipmiMsg;
		
		IPMIMessagingCommand msgCommand = new IPMIMessagingCommand(getIPMIInterface());
		byte []guid = msgCommand.getSystemGUID();
		
		// Only these GUID families use the P8 variant of the command. getNumberOfMacBy3021 and
		// getSystemMACAddress always use the standard one.
		if (IPMIMessagingCommand.isP8DTUGUID(guid) || IPMIMessagingCommand.isPOWER9GUID(guid))
			ipmiMsg = getProductID_P8_Command();
		else
			ipmiMsg = getProductIDCommand();
		
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0) {
				byte[] data = new byte[2];
				data[0] = ipmiMsg.data[0];
				data[1] = ipmiMsg.data[1];
				return data;
			} else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get Product ID");

		return null;
	}

	public byte getNumberOfMacBy3021()
	{
		IPMIMessage ipmiMsg = getProductIDCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0)
				return (byte) (ipmiMsg.data[3]&0x07);
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get Product ID");

		return 0;
	}

	public byte[] getSystemMACAddress()
	{
		IPMIMessage ipmiMsg = getProductIDCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0) {
				byte[] data = new byte[6];
				// The MAC is taken from bytes 4 to 9 of the same Product ID response.
				data[0] = ipmiMsg.data[4];
				data[1] = ipmiMsg.data[5];
				data[2] = ipmiMsg.data[6];
				data[3] = ipmiMsg.data[7];
				data[4] = ipmiMsg.data[8];
				data[5] = ipmiMsg.data[9];
				return data;
			} else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get System MAC address");

		return null;
	}
	
	public LinkedList<String> getIPv6Address() throws IPMIException
	{
		IPMIMessage ipmiMsg = getIpv6Command();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0) {
				LinkedList<String> list = new LinkedList<String>();
				int count;
				// each entry: 16 address bytes followed by the prefix length
				count = ipmiMsg.data.length / 17;
				
				
				for(int i=0;i<count;i++){
					String address;
					// Each entry is 17 bytes, so a 34-byte reply gives two addresses and trailing
					// bytes short of 17 are ignored. The prefix is read unsigned, so 0x80 yields
					// "/128".
					int offset = 17 * i;
					address = ByteUtility.byteToHex(ipmiMsg.data[0 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[1 + offset]) + ":" +
							  ByteUtility.byteToHex(ipmiMsg.data[2 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[3 + offset]) + ":" +
							  ByteUtility.byteToHex(ipmiMsg.data[4 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[5 + offset]) + ":" +
							  ByteUtility.byteToHex(ipmiMsg.data[6 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[7 + offset]) + ":" + 
							  ByteUtility.byteToHex(ipmiMsg.data[8 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[9 + offset]) + ":" + 
							  ByteUtility.byteToHex(ipmiMsg.data[10 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[11 + offset]) + ":" +
							  ByteUtility.byteToHex(ipmiMsg.data[12 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[13 + offset]) + ":" +
							  ByteUtility.byteToHex(ipmiMsg.data[14 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[15 + offset]) + "/" +
							  (int)(ipmiMsg.data[16 + offset] & 0x000000FF);

					list.add(address);
				}
						  
				return list;
			} else
				throw new IPMIException(GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get System MAC address");
			return null;
		}
	}


	/**
 	 * @return number of other system MACs
	 */
	public byte getOtherSystemMacNumber() throws Exception
	{
		IPMIMessage ipmiMsg;
		
		try {
			ipmiMsg = getLAN2MACCommand();
		}
		catch (Exception ex) {
			// Any exception is reported as 0 MACs, so callers cannot tell failure apart from
			// having none.
			return 0;
		}
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0) {
				return ipmiMsg.data[0];
			} else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get System MAC2 address");

		return 0;
	}

	public byte[] getOtherSystemMacAddress() throws Exception
	{
		IPMIMessage ipmiMsg;
		try {
			ipmiMsg = getLAN2MACCommand();
		}
		catch (Exception ex) {
			return null;
		}
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0) {
				// data[0] is the MAC count, followed by 6 bytes per MAC. For example, a count of 2
				// copies 12 bytes starting at offset 1.
				byte[] data = new byte[ipmiMsg.data[0]*6];
				System.arraycopy(ipmiMsg.data, 1, data, 0, data.length);
				return data;
			} else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get System MAC2 address");

		return null;
	}

	public byte[] getOtherSystemMacAddressByIndex(int index) throws Exception
	{
		IPMIMessage ipmiMsg;
		byte macNum;
		
		try {
			// The LAN2 MAC command is issued twice here: once directly and once through
			// getOtherSystemMacNumber.
			ipmiMsg = getLAN2MACCommand();
			macNum = getOtherSystemMacNumber();
		}
		catch (Exception ex) {
			return null;
		}
		if (index > macNum-1)
			return null;
		
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0) {
				byte[] data = new byte[6];
				// Index 1 copies bytes 7 to 12, just after the leading count byte.
				System.arraycopy(ipmiMsg.data, 1+index*6, data, 0, 6);
				return data;
			} else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get System MAC2 address");

		return null;
	}

	
	public boolean setProductID(byte []data)
	{
		IPMIMessage ipmiMsg = setProductIDCommand(data);
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0)
				return true;
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute set Product ID");
		
		return false;
	}
	
	
	public byte[] getBoardModelByte() {
		byte[] busID = getProductID();
		return busID;
	}

	public static String getBoardModel(byte []busID)
	{
		if (busID != null) {
			for( int i = 0; i < idToBoard.length; i++) {
				// The first pass compares busID[1] with column 1 and busID[0] with column 2. The
				// second pass tries the opposite byte order.
				if (ByteUtility.hexToBytes(idToBoard[i][1])[0] == busID[1] && ByteUtility.hexToBytes(idToBoard[i][2])[0] == busID[0])
				{
					return idToBoard[i][0];
				}
			}
			for( int i = 0; i < idToBoard.length; i++) {
				if (ByteUtility.hexToBytes(idToBoard[i][1])[0] == busID[0] && ByteUtility.hexToBytes(idToBoard[i][2])[0] == busID[1])
				{
					return idToBoard[i][0];
				}
			}
		}
		return null;
	}

	public String getBoardModel()
	{
		byte []busID = getProductID();
		// Returns "" when the product ID is unavailable, while the static lookup returns null when
		// nothing matches.
		if (busID == null) {
			return "";
		}
		
		// This product ID is shared by two boards, so the system GUID decides which name is
		// returned.
		if (busID[0] == (byte) 0xbc && busID[1] == 0x11) {
			IPMIMessagingCommand msgCommand = new IPMIMessagingCommand(getIPMIInterface());
			byte[] guid = msgCommand.getSystemGUID();
			if (IPMIMessagingCommand.isATENGUID(guid)) {
				return "H8DG6/i-F";
			} else {
				return "BHQG6/E";
			}
		} else
			return getBoardModel(busID);
	}
	
	public String getBoardModelWebLink()
	{
		byte []busID = getProductID();
		return getBoardModelLink(busID);
	}


	public String getBoardModelLink(byte []busID)
	{
		if (busID != null) {
			for( int i = 0; i < idToBoard.length; i++) {
				// This checks byte order the other way round from the static getBoardModel:
				// busID[0] is compared with column 1 first.
				if (ByteUtility.hexToBytes(idToBoard[i][1])[0] == busID[0] && ByteUtility.hexToBytes(idToBoard[i][2])[0] == busID[1])
				{
					// Rows without a fourth column have no link, so the match returns null rather
					// than searching further.
					if (idToBoard[i].length == 4)
						return idToBoard[i][3];
					else
						return null;
				}
			}
			for( int i = 0; i < idToBoard.length; i++) {
				if (ByteUtility.hexToBytes(idToBoard[i][1])[0] == busID[1] && ByteUtility.hexToBytes(idToBoard[i][2])[0] == busID[0])
				{
					if (idToBoard[i].length == 4)
						return idToBoard[i][3];
					else
						return null;
				}
			}
		}
		
		return null;
	}	

	public byte[] getSensors()
	{
		IPMIMessage ipmiMsg = getSensorsCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0)
				return ipmiMsg.data;
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get Sensors");

		return null;
	}
	
	public byte[] getSIMxxLanDriver(){
		IPMIMessage ipmiMsg = getSIMxxLanDriverCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0)
				return ipmiMsg.data;
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get getSIMxxLanDriver");

		return null;
	}
	
	public boolean checkNoVMAndWeb(){
		IPMIMessage ipmiMsg = checkNoVMandWebCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0){
				return ipmiMsg.data[0] == 1;// 1 -- No VM 
			}
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute checkNoVMandWebCommand");

		return false;
	}
	
	public boolean isOfficeBlade(){
		IPMIMessage ipmiMsg = isOfficeBladeCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0)
				return ipmiMsg.data[0] == 1;
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute isOfficeBlade");

		return false;

	}

	public boolean isBackupAndRestoreFuncExist(){
		IPMIMessage ipmiMsg = isBackupAndRestoreFuncExistCommand();
		if (ipmiMsg != null) {
			// Only the completion code matters and the data is ignored. A nonzero code returns
			// false without a message.
			if (ipmiMsg.completionCode == 0)
				return true;
		} else 
			MessageCenter.getInstance().put(this, "Can't execute isBackupAndRestoreFuncExist");

		return false;

	}

	public boolean backupConfiguration(File destinationFile, boolean encryptFlag)throws IPMIException, IOException {
		KIRAConfiguration kConfig = new KIRAConfiguration(ipmiInterface);
		boolean retVal = false;

		// The configuration and CRC are fetched before the file is opened, so an IPMIException
		// leaves destinationFile untouched.
		byte [] bConfig = kConfig.backupConfiguration();
		byte [] bCRCData = kConfig.getconfigCRC();
		byte [] bKIRAData;
		FileOutputStream out = null;
		FileChannel outChannel =null;

		try {
			// The file layout is the configuration followed by its CRC. When encrypting, both are
			// encrypted together, which is why restore decrypts before splitting off the CRC.
			bKIRAData = new byte[bConfig.length+bCRCData.length];
			System.arraycopy(bConfig, 0, bKIRAData, 0, bConfig.length);
			System.arraycopy(bCRCData, 0, bKIRAData, bConfig.length, bCRCData.length);

			if (encryptFlag) {
				bKIRAData = kConfig.encrypt(bKIRAData);
			}
			// append is false, so an existing file is overwritten.
			out = new FileOutputStream(destinationFile, false);
			outChannel = out.getChannel();
			outChannel.write(ByteBuffer.wrap(bKIRAData));
			retVal = true;
		}
		catch (IOException ex) {
			throw ex;
		}
		finally {
			try {
				out.close();
				outChannel.close();
			} catch (Exception ex) {
			}
		}
		return retVal;
	}

	public boolean restoreConfiguration(File sourceFile, boolean decryptFlag, byte ipmbSlaveAddress)throws IPMIException, IOException {
		KIRAConfiguration kConfig = new KIRAConfiguration(ipmiInterface);

		FileInputStream in = null;
		byte [] bKIRAData, bData;
		byte [] bCRCData;


		if (sourceFile.length() > Integer.MAX_VALUE)
			throw new IOException("File size is more than Integer.MAX_VALUE"
					+ sourceFile.length());

		bData = new byte[(int) sourceFile.length()];


		try {
			in = new FileInputStream(sourceFile);
			int offset = 0;
			int numRead = 0;
			// Read and verify each chunk of the file

			while (offset < bData.length && (numRead = in.read(bData, offset, bData.length - offset)) >= 0) {
				offset += numRead;
			}

			if (offset < bData.length)
				throw new IOException("Could not completely read file " + sourceFile.getName());

			if (decryptFlag) {
				bKIRAData = kConfig.decrypt(bData);
			} else {
				bKIRAData = bData;
			}
			bCRCData = new byte[4];

			// The last 4 bytes of the decrypted data are the CRC and everything before them is the
			// configuration.
			bData = new byte[bKIRAData.length-4];
			System.arraycopy(bKIRAData, 0, bData, 0, bData.length);
			System.arraycopy(bKIRAData, bKIRAData.length-4, bCRCData, 0, bCRCData.length);
		}
		catch (IOException ex) {
			throw ex;
		}finally {
			try {
				in.close();
			} catch (Exception ex) {
			}
		}

		return kConfig.restoreConfiguration(bData, bCRCData,true, ipmbSlaveAddress);
	}

	public void listDecryptedConfigurationFile(File sourceFile) throws IPMIException, IOException{
		KIRAConfiguration kConfig = new KIRAConfiguration(ipmiInterface);

		FileInputStream in = null;
		byte [] bKIRAData, bData;
		byte [] bCRCData;


		if (sourceFile.length() > Integer.MAX_VALUE)
			throw new IOException("File size is more than Integer.MAX_VALUE"
					+ sourceFile.length());

		bData = new byte[(int) sourceFile.length()];


		try {
			in = new FileInputStream(sourceFile);
			int offset = 0;
			int numRead = 0;
			// Read and verify each chunk of the file

			while (offset < bData.length && (numRead = in.read(bData, offset, bData.length - offset)) >= 0) {
				offset += numRead;
			}

			if (offset < bData.length)
				throw new IOException("Could not completely read file " + sourceFile.getName());

			// This always decrypts, unlike restoreConfiguration, and it only prints the result
			// without sending anything to the BMC.
			bKIRAData = kConfig.decrypt(bData);
			bCRCData = new byte[4];

			bData = new byte[bKIRAData.length-4];
			System.arraycopy(bKIRAData, 0, bData, 0, bData.length);
			System.arraycopy(bKIRAData, bKIRAData.length-4, bCRCData, 0, bCRCData.length);
		}
		catch (IOException ex) {
			throw ex;
		}finally {
			try {
				in.close();
			} catch (Exception ex) {
			}
		}
		// The configuration is printed as text in the platform default charset.
		System.out.println(new String(bData));
		System.out.println("CRC= " + ByteUtility.bytesToHex(bCRCData));
	}
	
	public boolean syncCMMCoinfiguration() throws IPMIException{
		KIRAConfiguration kConfig = new KIRAConfiguration(ipmiInterface);
		return kConfig.syncCMMConfiguration();
	}

	public boolean isVLANCommandSupported() {
		// Selector 1 asks whether the VLAN OEM command exists. A data value of 1 means supported.
		IPMIMessage ipmiMsg = isOEMCommandSupported((byte) 1);
		if (ipmiMsg != null && ipmiMsg.completionCode == 0)
			return (int) ipmiMsg.data[0] == 1;

		// This is reached both for a missing response and for a nonzero completion code.
		MessageCenter.getInstance().put(this, "Can't execute isOEMCommandSupported");
		return false;
	}
	
	public NetworkInfo createNetworkInfo() {
		return new NetworkInfo();
	}
	
	public byte getFANSpeedMode() throws IPMIException {
		IPMIMessage ipmiMsg = getFanSpeedModeCommand();

		if (ipmiMsg == null) {
			throw new IPMIException("Call getFanSpeedModeCommand failed");
		}

		if (ipmiMsg.completionCode != 0) {
			throw ccode2Exception(ipmiMsg);
		}
		
		return ipmiMsg.data[0];
	
	}
	
	public void setFANSpeedMode(byte mode) throws IPMIException {
		IPMIMessage ipmiMsg = setFanSpeedModeCommand(mode);

		if (ipmiMsg == null) {
			throw new IPMIException("Call setFanSpeedModeCommand failed");
		}

		if (ipmiMsg.completionCode != 0) {
			throw ccode2Exception(ipmiMsg);
		}
	}
}
