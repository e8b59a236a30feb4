/*
 * Backs up and restores a controller configuration blob in chunks over an IPMIInterface, and
 * triggers and polls a sync of that configuration. Each transfer is a three-step session. A start
 * command returns a two-byte reservation ID and a chunk size, which are kept in fields. Data
 * commands then move one chunk per request at increasing offsets under that ID, and a finish
 * command closes the session. Each command helper throws IPMIException on a null response or on a
 * completion code it does not accept, and encrypt and decrypt XOR data with xorKey.
 */
package com.velvera.ipmi;

class KIRAConfiguration 
{
	// 64-byte XOR key placeholder; fill in the real key bytes
	byte[] xorKey = new byte[64];
	
	/**
	 * The blob being restored: set only by restoreConfiguration and read chunk by chunk in
	 * restoreConfigurationCommand.
	 */
	private byte[] configData;
	/**
	 * Session ID from the most recent start command, copied into every data and finish request of
	 * that session.
	 */
	private byte[] reservationID = new byte[2];
	private byte[] configCRC = new byte[4];
	/**
	 * Bytes per data request, taken from the start response and capped at 950; it stays zero until
	 * a start command succeeds.
	 */
	private int chunkSize = 0;
	/**
	 * Total blob length: reported by the controller for a backup, or the array length for a
	 * restore.
	 */
	private int configSize = 0;
			
	IPMIInterface ipmiInterface;
	
	KIRAConfiguration(IPMIInterface ipmiInterface)
	{
		this.ipmiInterface = ipmiInterface;
	}
	
	public byte[] getconfigCRC()
	{
		return this.configCRC;
	}
	
	public int getConfigSize()
	{
		return this.configSize;
	}
	
	private IPMIMessage startConfigurationBackupCommand() throws IPMIException
	{
		IPMIMessage request = new IPMIMessage();
		
		request.setCommandAndData((byte)0xC0, (byte)0x60, new byte[0]);
		IPMIMessage response = ipmiInterface.send(request);
		
		if (response == null)
			throw new IPMIException("Call start configuration bakcup command failed");
		
		if (response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		
		// Response layout: bytes 0–1 are the reservation ID, 2–5 the size with the least
		// significant byte first, 6–9 the CRC kept as raw bytes, and 10–13 the chunk size. A
		// response shorter than 14 bytes makes arraycopy throw.
		System.arraycopy(response.data, 0, reservationID, 0, 2);
		
		byte[] tempBytes = new byte[4];
		System.arraycopy(response.data, 2, tempBytes, 0, 4);
		this.configSize = ByteUtility.fourBytesToIntByLSBFirst(tempBytes);
		
		System.arraycopy(response.data, 6, configCRC, 0, 4);
		
		tempBytes = new byte[4];
		System.arraycopy(response.data, 10, tempBytes, 0, 4);
		this.chunkSize = ByteUtility.fourBytesToIntByLSBFirst(tempBytes);
		
		// The cap bounds each data request whatever chunk size the controller reports.
		if (this.chunkSize > 950)
			this.chunkSize = 950;
		
		return response;
	}

	private IPMIMessage backupConfigurationCommand(int offset, int length) throws IPMIException
	{
		byte[] data = new byte[10];
		
		// The request is the reservation ID followed by the offset and the length, each as four
		// bytes from intTo4Bytes.
		System.arraycopy(reservationID, 0, data, 0, 2);
		ByteUtility.intTo4Bytes(data, 2, offset);
		ByteUtility.intTo4Bytes(data, 6, length);
		
		IPMIMessage request = new IPMIMessage();		
		request.setCommandAndData((byte)0xC0, (byte)0x61, data);
		
		IPMIMessage response = ipmiInterface.send(request);
		
		if (response == null)
			throw new IPMIException("Call backup configuration command failed");
		
		if (response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		
		return response;
	}
	
	private IPMIMessage finishConfigurationBackupCommand(byte[] reservationID) throws IPMIException
	{
		IPMIMessage request = new IPMIMessage();		
		request.setCommandAndData((byte)0xC0, (byte)0x62, reservationID);
		
		IPMIMessage response = ipmiInterface.send(request);
		
		if (response == null)
			throw new IPMIException("Call finish configuration backup command failed");
		
		if (response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		
		return response;
	}
	
	public byte[] backupConfiguration() throws IPMIException
	{
		startConfigurationBackupCommand();
		
		byte[] configData = new byte[this.configSize];
		int offset = 0, length = 0;
		// For example, a size of 2000 with a chunk size of 950 requests offsets 0, 950 and 1900
		// with lengths 950, 950 and 100. A size of 0 sends no data requests but still finishes the
		// session.
		while (offset < this.configSize)
		{
			length = this.chunkSize;
			if (length > (this.configSize-offset))
				length = this.configSize-offset;
			
			IPMIMessage response = backupConfigurationCommand(offset, length);
			
			// Only length bytes are taken from each response, even if it carries more.
			System.arraycopy(response.data, 0, configData, offset, length);
					
			offset += length;
		}
				
		// The size and CRC stay in their fields after the backup, so getConfigSize and
		// getconfigCRC can report them.
		finishConfigurationBackupCommand(reservationID);
		
		return configData;
	}
	
	
	private IPMIMessage startConfigurationRestoreCommand() throws IPMIException
	{
		IPMIMessage request = new IPMIMessage();
		
		byte[] data = new byte[8];
		
		// The restore start sends the size and the caller's CRC; its response gives the
		// reservation ID in bytes 0–1 and the chunk size in bytes 2–5.
		ByteUtility.intTo4Bytes(data, 0, this.configSize);
		System.arraycopy(this.configCRC, 0, data, 4, 4);
		
		request.setCommandAndData((byte)0xC0, (byte)0x63, data);
		IPMIMessage response = ipmiInterface.send(request);
		
		if (response == null)
			throw new IPMIException("Call start configuration restore failed");
		
		if (response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		
		System.arraycopy(response.data, 0, reservationID, 0, 2);
		
		byte[] tempBytes = new byte[4];
		System.arraycopy(response.data, 2, tempBytes, 0, 4);
		this.chunkSize = ByteUtility.fourBytesToIntByLSBFirst(tempBytes);
		
		if (this.chunkSize > 950)
			this.chunkSize = 950;
		
		return response;
	}
	

	private IPMIMessage restoreConfigurationCommand(int offset, int length) throws IPMIException
	{
		// Six header bytes (reservation ID and offset) come before the chunk, so a request is at
		// most 956 bytes under the cap; unlike backup, the length is given only by the data size.
		byte[] data = new byte[6+length];
		
		System.arraycopy(reservationID, 0, data, 0, 2);
		ByteUtility.intTo4Bytes(data, 2, offset);
		
		System.arraycopy(this.configData, offset, data, 6, length);
		
		IPMIMessage request = new IPMIMessage();		
		request.setCommandAndData((byte)0xC0, (byte)0x64, data);
		
		IPMIMessage response = ipmiInterface.send(request);
		
		if (response == null)
			throw new IPMIException("Call restore configuration command failed");
		
		if (response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		
		return response;
	}
	
	private IPMIMessage finishConfigurationRestoreCommand(byte[] reservationID, boolean backupCurrent, byte newUserPassword) throws IPMIException
	{
		IPMIMessage request = new IPMIMessage();	
		byte data[] = new byte[4];		
		System.arraycopy(reservationID, 0, data, 0, 2);
		
		// Byte 2 is 1 when backupCurrent is set and 0 otherwise; byte 3 carries newUserPassword
		// unchanged.
		data[2] = 0;
		if (backupCurrent)
			data[2] = 1;
		
		data[3] = newUserPassword;
		
		request.setCommandAndData((byte)0xC0, (byte)0x65, data);
		
		IPMIMessage response = ipmiInterface.send(request);
		
		if (response == null)
			throw new IPMIException("Call finish configuration restore command failed");
		
		// CRC ERROR
		if (response.completionCode == (byte)0x82)
			throw new IPMIException("CRC error");
		
		if (response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		
		return response;
	}
	
	public boolean restoreConfiguration(byte[] configData, byte[] configCRC, boolean backupCurrent, byte newUserPassword) throws IPMIException
	{
		this.configData = configData;
		this.configCRC = configCRC;
		
		// The caller's arrays are kept by reference, not copied, and the size comes from the array
		// length; a null configData throws NullPointerException here.
		this.configSize = this.configData.length;
		
		startConfigurationRestoreCommand();
		
		int offset = 0, length = 0;
		while (offset < this.configSize)
		{
			length = this.chunkSize;
			if (length > (this.configSize-offset))
				length = this.configSize-offset;
						
			restoreConfigurationCommand(offset, length);
							
			offset += length;
		}
		
		IPMIMessage response = finishConfigurationRestoreCommand(reservationID, backupCurrent, newUserPassword);
		
		// Any non-zero code has already thrown inside finishConfigurationRestoreCommand, so this
		// returns true unless an exception propagates.
		if (response.completionCode == 0)
			return true;
		else
			return false;
	}
	
	private IPMIMessage syncConfigurationCommand() throws IPMIException
	{
		IPMIMessage request = new IPMIMessage();
		
		byte[] data = new byte[1];		
		// Sync and its status query share command 0x34 and differ only in this one-byte argument.
		data[0] = 0x16;
		request.setCommandAndData((byte)0xC0, (byte)0x34, data);
		
		IPMIMessage response = ipmiInterface.send(request);
		
		if (response == null)
			throw new IPMIException("Call sync Configuration command failed");
		
		if (response.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		
		return response;
	}
	
	private IPMIMessage isSyncConfigurationFinishCommand() throws IPMIException
	{
		IPMIMessage request = new IPMIMessage();
		byte[] data = new byte[1];		
		data[0] = 0x17;
		request.setCommandAndData((byte)0xC0, (byte)0x34, data);
		
		IPMIMessage response = ipmiInterface.send(request);
		
		if (response == null)
			throw new IPMIException("Call isSyncConfigurationFinishCommand failed");
		
		// completionCode is a signed byte, so codes of 0x80 and above arrive negative and throw
		// here. Codes 0–4 pass through for isSyncCMMConfigurationFinish to map to messages.
		if (response.completionCode < 0 || response.completionCode > 4)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		
		return response;
	}
	
	public boolean syncCMMConfiguration() throws IPMIException
	{
		boolean result = false;
		IPMIMessage response = syncConfigurationCommand();
		if (response != null && response.completionCode == 0)
		{
			// Waits ten seconds and then makes a single status query. An interrupt restores the
			// thread's flag and returns false.
			try {Thread.sleep(10000);}
			catch (InterruptedException ex) {Thread.currentThread().interrupt(); return result;}
			result = isSyncCMMConfigurationFinish();
		}
		return result;
	}
	
	public boolean isSyncCMMConfigurationFinish() throws IPMIException
	{
		IPMIMessage response = isSyncConfigurationFinishCommand();
		if (response != null)
		{
			// 0 means the sync finished; 1–4 each become a specific exception.
			if (response.completionCode == 0)
				return true;
			else if (response.completionCode == 1)
				throw new IPMIException("slave check crc error");
			else if (response.completionCode == 2)
				throw new IPMIException("slave write file error");
			else if (response.completionCode == 3)
				throw new IPMIException("slave create file error");
			else if (response.completionCode == 4)
				throw new IPMIException("slave reserv check error");
		}
		
		return false;
	}
	
	public byte[] encrypt(byte[] data)
	{
		byte[] cmdData = new byte[data.length];
		
		int i = 0, j = 0;
		while (i < data.length)
		{
			// The key index is reset when it reaches 63 and then incremented, so bytes 0–63 use
			// key 0–63 and byte 64 uses xorKey[1]. Inputs of four bytes or fewer come out
			// unchanged.
			cmdData[i] = (byte)(data[i] ^ xorKey[j]);
			if (j == 63)
				j = 0;
			// the last 4 bytes are left unchanged
			if (i >= data.length - 4)
				cmdData[i] = data[i];
			i++;
			j++;
		}
		
		return cmdData;
	}
	
	public byte[] decrypt(byte[] data)
	{
		byte[] cmdData = new byte[data.length];
		
		int i = 0, j = 0;
		while (i < data.length)
		{
			// Uses the same key sequence as encrypt, and XOR undoes itself, so decrypt(encrypt(x))
			// returns x.
			cmdData[i] = (byte)(data[i] ^ xorKey[j]);
			if (j == 63)
				j = 0;
			// the last 4 bytes are left unchanged
			if (i >= data.length - 4)
				cmdData[i] = data[i];
			i++;
			j++;
		}
		
		return cmdData;
	}
}
