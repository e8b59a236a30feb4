package com.velvera.ipmi;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Checksum;

import org.apache.commons.codec.binary.Hex;

public class IPMIeBayPSUUpdateCommand extends IPMICommand{

	
	public IPMIeBayPSUUpdateCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
		ipmiMessageCommand = new IPMIMessagingCommand(ipmiInterface);
	}
	
	IPMIMessagingCommand ipmiMessageCommand;
	ArrayList<BinaryData> bDataArray;
	byte busID = 0x07;
	byte address = 0x16;
	int splitIndex;
	byte [] splitArray = new byte[] {0x00, 0x01, (byte)0x80, 0x00};

	/**
	 * Get Binary data list
	 * @return Binary data list
	 */
	public ArrayList<BinaryData> getbDataArray() {
		return bDataArray;
	}

	/**
	 * ParseFile
	 * @param filePath: File Path
	 * @return True of False
	 */
	public boolean parseFile(String filePath)
	{
		try {
			byte[] configDataByte = Files.readAllBytes(Paths.get(filePath));
			configDataByte = Arrays.copyOfRange(configDataByte, 0, configDataByte.length - 1416);
			ByteArrayInputStream bais = new ByteArrayInputStream(configDataByte); 
			BufferedReader reader = new BufferedReader(new InputStreamReader(bais)); 
			bDataArray = new ArrayList<BinaryData>();
			while(reader.ready()) {
				BinaryData bData = new BinaryData();
				String input = reader.readLine();
				if(input.length() == 0) break; 
				bData.setLength((byte)Integer.parseInt(input.substring(1, 3), 16));
				bData.setChecksum(Hex.decodeHex(input.substring(3, 7).toCharArray()));
				bData.setOffset(Hex.decodeHex(input.substring(7, 15).toCharArray()));
				if(input.length() > 15) bData.setData(Hex.decodeHex(input.substring(15, input.length()).toCharArray()));
				bDataArray.add(bData);
			};
		}catch(Exception ex){
			return false;
		}
		return true;
	}
	
	private class CRC8 implements Checksum{
	    private static final int poly = 0x107;
	    private int crc;
	    public void update(byte[] bytes, int offset, int length) {
	        for(int i = 0; i < length; i++) {
	            update(bytes[offset + i]);
	        }
	    }
	    public void update(byte[] bytes) {
	        update(bytes, 0, bytes.length);
	    }
	    private final void update(byte b) {
	        crc ^= b;
	        for(int i = 0; i < 8; i++) {
	            if((crc & 0x80) != 0) {
	                crc = (crc << 1) ^ poly;
	            } else {
	                crc <<= 1;
	            }
	        }
	        crc &= 0xFF;
	    }
	    public void update(int b) {
	        update((byte)b);
	    }
	    public long getValue() {
	        return (crc & 0xFF);
	    }
	    public void reset() {
	        crc = 0;
	    }
	}
	

	/**
	 * Calculate pec
	 * @param data: CRC Data
	 * @return Pec Data
	 */
	private byte calcPEC(byte[] data) {
		CRC8 crc = new CRC8();
		crc.reset();
		crc.update(data);
		return (byte)crc.getValue();
	}
	
	/**
	 * Block read. Retries while the completion code is -125.
	 * @param address: address
	 * @param command: command
	 * @param length: length
	 * @return data
	 * @throws Exception
	 */
	private byte [] blockRead(byte address, byte command, byte length) throws Exception {
		int retryCount = 5;
		IPMIMessage response = null;
		byte message [] = new byte[1];
		message[0] = command;
		while(true) {
			 response = ipmiMessageCommand.masterWriteReadCommand(busID, address, length, message);		
			 if(response == null) {
				 throw new IPMIException("Call Block Read filed");
				}else if(response != null && response.completionCode == 0){
				 return response.data;
				}else if(response != null && (response.completionCode != -125 || retryCount <= 0)) {
				 throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
			 }
			 retryCount--;
			 Thread.sleep(1000);
		}
		
	}
	
	/**
	 * Block write with PEC: sends the command, the data length, the data and the PEC
	 * computed over address, command, length and data. Retries while the completion code is -125.
	 * @param address: address
	 * @param command: command
	 * @param data: request data
	 * @throws Exception
	 */
	private void blockWriteWithPEC(byte address, byte command, byte [] data) throws Exception {
		int retryCount = 5;
		IPMIMessage response = null;
		byte message [] = new byte[data.length + 3];
		byte dataForPec [] = new byte[data.length + 3];
		int index = 0;
		dataForPec[index++] = address;
		dataForPec[index++] = command;
		dataForPec[index++] = (byte)data.length;
		System.arraycopy(data, 0, dataForPec, index, data.length);
		index = 0;
		message[index++] = command;
		message[index++] = (byte)data.length;
		System.arraycopy(data, 0, message, index, data.length);
		index += data.length;
		message[index++] = calcPEC(dataForPec);
		while(true) {
			 response = ipmiMessageCommand.masterWriteReadCommand(busID, address, (byte)0x00, message);		
			 if(response == null) {
				 throw new IPMIException("Call Block Write With PEC filed");
				}else if(response != null && response.completionCode == 0){
				 return;
				}else if(response != null && (response.completionCode != -125 || retryCount <= 0)) {
				 throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
			 }
			 retryCount--;
			 Thread.sleep(1000);
		}
	}
	
	/**
	 * Write byte with PEC. The first transmit byte is a command value and the second transmit byte is data.
	 * Retries while the completion code is -125.
	 * @param address: address
	 * @param command: command
	 * @param data: request data
	 * @throws Exception
	 */
	private void writeByteWithPEC(byte address, byte command, byte data) throws Exception{
		int retryCount = 5;
		IPMIMessage response = null;
		byte message [] = new byte[3];
		byte dataForPec [] = new byte[3];
		int index = 0;
		dataForPec[index++] = address;
		dataForPec[index++] = command;
		dataForPec[index++] = data;
		index = 0;
		message[index++] = command;
		message[index++] = data;
		message[index++] = calcPEC(dataForPec);
		while(true) {
			 response = ipmiMessageCommand.masterWriteReadCommand(busID, address, (byte)0x00, message);		
			 if(response == null) {
				 throw new IPMIException("Call Write Byte With PEC filed");
				}else if(response != null && response.completionCode == 0){
				 return;
				}else if(response != null && (response.completionCode != -125 || retryCount <= 0)) {
				 throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
			 }
			 retryCount--;
			 Thread.sleep(1000);
		}
	}
	
	/**
	 * Send Byte PEC. Retries while the completion code is -125.
	 * @param address: address
	 * @param data: request data
	 * @throws Exception
	 */
	private void sendByteWithPEC(byte address, byte data) throws Exception{
		int retryCount = 5;
		IPMIMessage response = null;
		byte message [] = new byte[2];
		byte dataForPec [] = new byte[2];
		int index = 0;
		dataForPec[index++] = address;
		dataForPec[index++] = data;
		index = 0;
		message[index++] = data;
		message[index++] = calcPEC(dataForPec);
		while(true) {
			 response = ipmiMessageCommand.masterWriteReadCommand(busID, address, (byte)0x00, message);		
			 if(response == null) {
				 throw new IPMIException("Call Send Byte With PEC filed");
				}else if(response != null && response.completionCode == 0){
				 return;
				}else if(response != null && (response.completionCode != -125 || retryCount <= 0)) {
				 throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
			 }
			 retryCount--;
			 Thread.sleep(1000);
		}
	}
	
	/**
	 * Master Write Read Command with request data 0xD9 (enter ROM mode).
	 * @return response data
	 * @throws Exception 
	 */
	public byte [] enterRomMode(byte address) throws Exception {
		byte message [] = new byte[1];
		message[0] = (byte)0xD9;
		IPMIMessage response = ipmiMessageCommand.masterWriteReadCommand(busID, address, (byte)0x00, message);

		if(response == null) {
			throw new IPMIException("Call MasterWriteReadCommand failed (Enter ROM Mode)");
		}

		if(response.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		}else {
			return response.data;
		}
	}
	
	/**
	 * Block Read (Read 5 bytes): ECh (determine the device type and ROM version)
	 * @return response data
	 * @throws IPMIException 
	 */
	public byte [] determineDeviceTypeAndROMVersion() throws IPMIException {
		try {
			return blockRead(address, (byte)0xec, (byte)0x05);
		} catch (Exception e) {
			throw new IPMIException("Call MasterWriteReadCommand failed (Determine Device Type And ROM Version)");
		}
	}
	
	/**
	 * Block Write With PEC: F5h without data (enable access to control register)
	 * @throws IPMIException 
	 */
	public void enableAccessToControlRegisters() throws IPMIException {
		try {
			byte [] message = new byte[] {};
			blockWriteWithPEC(address, (byte)0xF5, message);
		} catch (Exception e) {
			throw new IPMIException("Call MasterWriteReadCommand failed (Eanble Access to Control Register)");
		}
	}

	/**
	 * Block Write With PEC: F5h without data (enable access to trim flash)
	 * @throws IPMIException
	 */
	public void enableAccessToTrimFlash() throws IPMIException {
		try {
			byte [] message = new byte[] {};
			blockWriteWithPEC(address, (byte)0xF5, message);
		} catch (Exception e) {
			throw new IPMIException("Call MasterWriteReadCommand failed (Eanble Access to Trim Flash)");
		}
	}
		
	/**
	 * Block Write With PEC: F5h without data (clear the info block enable bit)
	 * @throws IPMIException
	 */
	public void clearTheInfoBlockEnableBit() throws IPMIException {
		try {
			byte [] message = new byte[] {};
			blockWriteWithPEC(address, (byte)0xF5, message);
		} catch (Exception e) {
			throw new IPMIException("Call MasterWriteReadCommand failed (Clear The Block Enable Bit)");
		}
	}
	
	/**
	 * Block Write With PEC: F5h without data (set RAM location replace with 0)
	 * @throws Exception 
	 */
	public void setRAMLocationReplaceWithZero() throws Exception {
		try {
			byte [] message = new byte[] {};
			blockWriteWithPEC(address, (byte)0xF5, message);
		} catch (Exception e) {
			throw new IPMIException("Call MasterWriteReadCommand failed (Set RAM Location Replace With 0)");
		}
	}

	/**
	 * Write Byte With PEC: F2h 01h (erase all of program flash start), then waits 25 ms.
	 * @throws Exception 
	 */
	public void eraseAllOfProgramFlashStart() throws Exception {
		try {
			writeByteWithPEC(address, (byte)0xf2, (byte)0x01);
		} catch (Exception e) {
			throw new IPMIException("Call MasterWriteReadCommand failed (Erase All Of Program Flash Start)");
		}
		Thread.sleep(25);
	}
	
	/**
	 * Start To Program: Block Write With PEC F4h with the offset (second byte incremented) and 16 data bytes.
	 * Records that are not 16 or 32 bytes long are merged with the next record first.
	 * Stops at the first record whose offset reaches splitArray and keeps its index in splitIndex.
	 * @throws Exception 
	 */
	public void startToProgram() throws Exception {
		for (int index = 0; index < bDataArray.size(); index++) {
			byte [] message = new byte[20];
			BinaryData bData = bDataArray.get(index);
			if(bData.getData() != null && bData.getData().length > 0) {
				if(ByteUtility.fourBytesToLong(bData.getOffset()) >= ByteUtility.fourBytesToLong(splitArray)) {
					//The remaining records are programmed from splitIndex on.
					splitIndex = index;
					return;
				}
				Arrays.fill(message, (byte)0x00);
				if(bData.getData().length != 16 && bData.getData().length != 32) {
					
					BinaryData next_bData = bDataArray.get(index + 1);
					//There is no data
					if(next_bData.getData() == null || next_bData.getData().length == 0) {
						bDataArray.remove(index + 1);
						index--;
						continue;
					}
					
					if(ByteUtility.fourBytesToLong(next_bData.getOffset()) >= ByteUtility.fourBytesToLong(splitArray)) {
						Arrays.fill(message, (byte)0xff);
					 	System.arraycopy(bData.getOffset(), 0, message, 0, 4);
					 	message[1] += 0x01;
					 	System.arraycopy(bData.getData(), 0, message, 4, bData.getData().length >= 16 ? 16 : bData.getData().length);
						try {
							blockWriteWithPEC(address, (byte)0xF4, message);
							Thread.sleep(25);
						} catch (Exception e) {
							throw new IPMIException("Call MasterWriteReadCommand failed (Start To Program)");
						}
						if(bData.getData().length > 16) {
							Arrays.fill(message, 4, 20, (byte)0xff);
							System.arraycopy(bData.getData(), 16, message, 4, bData.getData().length - 16);
							message[3] += 0x10;
							try {
								blockWriteWithPEC(address, (byte)0xF4, message);
								Thread.sleep(25);
							} catch (Exception e) {
								throw new IPMIException("Call MasterWriteReadCommand failed (Start To Program)");
							}
						}
						continue;
					}
					
					//Merge data of the next record, up to 32 bytes in total.
					int mergeNum = 0;
					if((bData.getData().length + next_bData.getData().length) >= 32 ) {
						mergeNum = 32 - bData.getData().length;
					}else {
						mergeNum = next_bData.getData().length;
					}
					
					//Merge two array to a new array
					byte [] newData = new byte[bData.getData().length + mergeNum];
					System.arraycopy(bData.getData(), 0, newData, 0, bData.getData().length);
					System.arraycopy(next_bData.getData(), 0, newData, bData.getData().length, mergeNum);
					bDataArray.get(index).setData(newData);
					
					//Reformat offset of next data
					int nextOffset = ByteUtility.fourBytesToInt(bData.getOffset()) + 32;
					byte[] tempOffset = new byte[4];
					tempOffset[0] = (byte)(nextOffset >> 24);
					tempOffset[1] = (byte)(nextOffset >> 16);
					tempOffset[2] = (byte)(nextOffset >> 8);
					tempOffset[3] = (byte)(nextOffset);
					bDataArray.get(index + 1).setOffset(tempOffset);
					
					//Reformat data
					int newDataLength = next_bData.getData().length - mergeNum;
					if(newDataLength > 0) {
						byte [] tempData = new byte[newDataLength];
						System.arraycopy(next_bData.getData(), mergeNum, tempData, 0, newDataLength);
						bDataArray.get(index + 1).setData(tempData);
					}else {
						bDataArray.get(index + 1).setData(null);
					}
					index--;
					
				}else {
					System.arraycopy(bData.getOffset(), 0, message, 0, 4);
					message[1] += 0x01;
					System.arraycopy(bData.getData(), 0, message, 4, 16);
					try {
						blockWriteWithPEC(address, (byte)0xF4, message);
						Thread.sleep(25);
					} catch (Exception e) {
						throw new IPMIException("Call MasterWriteReadCommand failed (Start To Program)");
					}
					
					if(bData.getData().length == 32) {
						System.arraycopy(bData.getData(), 16, message, 4, 16);
						message[3] += 0x10;
						try {
							blockWriteWithPEC(address, (byte)0xF4, message);
							Thread.sleep(25);
						} catch (Exception e) {
							throw new IPMIException("Call MasterWriteReadCommand failed (Start To Program)");
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Write Byte With PEC: F2h 00h (erase all of program flash end), then waits 25 ms.
	 */
	public void eraseAllOfProgramFlashEnd() throws Exception {
		try {
			writeByteWithPEC(address, (byte)0xf2, (byte)0x00);
			Thread.sleep(25);
		} catch (Exception e) {
			throw new IPMIException("Call MasterWriteReadCommand failed (Erase All Of Program Flash End)");
		}
		
	}

	
	/**
	 * Start To Program 2: programs the records from splitIndex on while their offset lies in 0x18000 - 0x1FFFF,
	 * with Block Write With PEC F4h, the offset and up to 16 data bytes per write.
	 * @throws Exception 
	 * 
	 */
	public void startToProgram2() throws Exception {
		for (int index = splitIndex; index < bDataArray.size(); index++) {
			byte [] message = new byte[20];
		 	BinaryData bData = bDataArray.get(index);
		 	if(bData.getLength() > 0) {
		 		if((ByteUtility.fourBytesToLong(bData.getOffset()) & 0xffff8000) != 0x18000) {
		 			splitIndex = index;
		 			return;
		 		}
		 		Arrays.fill(message, (byte)0x00);
		 	 	System.arraycopy(bData.getOffset(), 0, message, 0, 4);
		 	 	System.arraycopy(bData.getData(), 0, message, 4, bData.getData().length >= 16 ? 16 : bData.getData().length);
		 	 	try {
					blockWriteWithPEC(address, (byte)0xF4, message);
					Thread.sleep(25);
				} catch (Exception e) {
					throw new IPMIException("Call MasterWriteReadCommand failed (Start To Program 2)");
				}
		 		if(bData.getData().length > 16) {
		 			Arrays.fill(message, (byte)0x00);
		 		 	System.arraycopy(bData.getOffset(), 0, message, 0, 4);
		 		 	System.arraycopy(bData.getData(), 16, message, 4, bData.getData().length - 16 >= 16 ? 16 : bData.getData().length - 16);
		 		 	message[3] += 0x10;
		 		 	
		 		 	try {
		 		 		blockWriteWithPEC(address, (byte)0xF4, message);
		 				Thread.sleep(25);
		 			} catch (Exception e) {
		 				throw new IPMIException("Call MasterWriteReadCommand failed (Start To Program 2)");
		 			}
		 		}
		 	}
		}
	}
	
	/**
	 * Block Write With PEC: EFh without data (required calculate checksum), then waits 20 ms.
	 * @throws Exception 
	 */
	public void requiredCalculateCheckSum() throws Exception {
		try {
			byte[] message = new byte[] {};
			blockWriteWithPEC(address, (byte)0xef, message);
			Thread.sleep(20);
		} catch (Exception e) {
			throw new IPMIException("Call MasterWriteReadCommand failed (Required Calculate Checksum)");
		}
		
	}

	/**
	 * Block Read (Read 5 Bytes): EEh, returns bytes 1-4 (checksum calculation result)
	 * @throws Exception 
	 */
	public byte[] getCheckSum() throws Exception {
		try {
			byte [] chechSum = new byte[4];
			System.arraycopy(blockRead(address, (byte)0xee, (byte)0x05), 1, chechSum, 0, 4);
			return chechSum;
		} catch (Exception e) {
			throw new IPMIException("Call MasterWriteReadCommand failed (Get Checksum)");
		}
	}
		
	/**
	 * Block Write With PEC: F5h 00 01 7F FC followed by the four checksum bytes, then waits 20 ms.
	 * @throws Exception 
	 */
	public void writeCheckSum(byte[] data) throws Exception {
		byte[] message = new byte[] {
			0x00, 0x01, 0x7F, (byte)0xFC, data[0], data[1], data[2], data[3]
		};
		try {
			blockWriteWithPEC(address, (byte)0xF5, message);
			Thread.sleep(20);
		} catch (Exception e) {
			throw new IPMIException("Call MasterWriteReadCommand failed (Write Checksum)");
		}
	}
	
	/**
	 * Send Byte With PEC: F0h (reconfigure)
	 * @throws Exception 
	 */
	public void reconfigure() throws Exception {
		try {
			sendByteWithPEC(address, (byte)0xf0);
		} catch (Exception e) {
			throw new IPMIException("Call MasterWriteReadCommand failed (Reconfigure)");
		}
	}

	public class BinaryData{
		private byte length;
		private byte [] checksum;
		private byte [] offset;
		private byte [] data;
		
		public byte getLength() {
			return length;
		}
		public void setLength(byte length) {
			this.length = length;
		}
		public byte[] getChecksum() {
			return checksum;
		}
		public void setChecksum(byte[] checksum) {
			this.checksum = checksum;
		}
		public byte[] getOffset() {
			return offset;
		}
		public void setOffset(byte[] offset) {
			this.offset = offset;
		}
		public byte[] getData() {
			return data;
		}
		public void setData(byte[] data) {
			this.data = data;
		}
	}
}
