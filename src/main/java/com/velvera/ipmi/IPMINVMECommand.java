/*
 * Builds OEM IPMI requests for NVMe drives, all sent as network function 0xC0 with command 0x70.
 * Checked helpers turn a null reply or a non-zero completion code into IPMIException. The reply
 * bytes are parsed into nested device, group and per-slot VPD objects. getAll drives the
 * inventory: it reads device metadata, a drop-group status and the board model, picks how many
 * devices, groups and slots to scan, then fills NVMEAOCInfo, AOCGroupInfo and VPD objects. The
 * inner classes read this instance's groupingWithCPU field and IPMI interface, so their output
 * depends on getAll having run first on the same instance, and NVMEAOCInfo.toString sends more
 * requests.
 */
package com.velvera.ipmi;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class IPMINVMECommand extends IPMICommand{
	
	/**
	 * Set to true by getAll on a matching board model; it switches printed slot numbers to the raw
	 * slot and group footers to "End of CPU".
	 */
	boolean groupingWithCPU = false;
	/**
	 * Device count, fallback slots per group and groups per device used by getAll. The defaults 2,
	 * 12 and 4 become 1, 4 and 8 after a board-model match and stay that way for later getAll
	 * calls on this instance.
	 */
	int aocSize = 2;
	int slotSize = 12;
	int groupSize = 4;
	
	public IPMINVMECommand(IPMIInterface ipmi) {
		super(ipmi);
	}
	
	/**
	 * Get pcie ssd parameter 
	 * @return response message, or null if sending failed
	 */
	public IPMIMessage getPCIeSSDParameterCommand(byte deviceNumber, byte groupNumber, byte slotNumber, byte cmd){
		// Request bytes are 6C 00 device group slot cmd 00 72. Callers below pass their own
		// meanings into these positions; for example, getNVMEAOCMetaData sends its group argument
		// in the cmd position.
		IPMIMessage response = new IPMIMessage();
		byte[] data = {(byte)0x6c, 0x00, deviceNumber, groupNumber, slotNumber, cmd, 0x00, 0x72};
		response.setCommandAndData((byte)0xC0,(byte) 0x70, data);
		return ipmiInterface.send(response);
	}
	
	/**
	 * Set pcie ssd parameter 
	 * @return response message, or null if sending failed
	 */
	public IPMIMessage setPCIeSSDParameterCommand(byte slotNumber, byte param1, byte param2, byte cmd){
		// Six-byte set variant: 6C 01 slot param1 param2 cmd. setLocate is its checked wrapper.
		IPMIMessage response = new IPMIMessage();
		byte[] data = {(byte)0x6c, 0x01, slotNumber, param1, param2, cmd};
		response.setCommandAndData((byte)0xC0,(byte) 0x70, data);
		return ipmiInterface.send(response);
	}
	
	/**
	 * Get Eject Flag
	 * @return response message, or null if sending failed
	 */
	public IPMIMessage getEjectFlagCommand(byte nvmeType, byte group){
		// Shares the 6C 00 prefix of the get-parameter request but is only 6 bytes long, with 0x00
		// and 0x02 fixed in the fourth and fifth positions. isEjected reads the reply with its
		// two- or four-byte layouts.
		IPMIMessage response = new IPMIMessage();
		byte[] data = {(byte)0x6c, 0x00, nvmeType, 0x00, 0x02, group};
		response.setCommandAndData((byte)0xC0,(byte) 0x70, data);
		return ipmiInterface.send(response);
	}

	/**
	 * Get NVME VPD.
	 * 
	 * @param option (0x01 = getSysHealth, 0x02 = getControllerHealth, 0xC1 = assign VPD parameters)
	 * @return response message, or null if sending failed
	 */
	public IPMIMessage getNVMEVPDCommand(byte option, byte sktNumber, byte slotNumber, byte group){
		// The option byte selects the reply: getNVMeSubsystemHealth, getControllerHealth and
		// assignVPDparameters send 0x01, 0x02 and 0xC1.
		IPMIMessage response = new IPMIMessage();
		byte[] data = {(byte)0xd5, 0x01, option, sktNumber, slotNumber, group};
		response.setCommandAndData((byte)0xC0,(byte) 0x70, data);
		return ipmiInterface.send(response);
	}
	

	/**
	 * Set FW Upload Argument
	 * @return response message, or null if sending failed
	 */
	public IPMIMessage setFWUploadArgumentCommand(byte fileAddress1, byte fileAddress2, byte fileSize, byte fileType) {
		IPMIMessage response = new IPMIMessage();
		// Sub-command 0xC4 in the D5 01 family; getNVMEVPDWriteStatus uses 0xC3 in the same
		// family.
		byte[] data = {(byte)0xd5, 0x01, (byte)0xc4, fileAddress1, fileAddress2, fileSize, fileType}; // 0xD5 0x01 0xC4 A AA SS TT
		response.setCommandAndData((byte)0xC0,(byte) 0x70, data);
		return ipmiInterface.send(response);
	}
	

	/**
	 * Get FW Upload Status
	 * @return response message, or null if sending failed
	 */
	public IPMIMessage getFWUploadStatusCommand() {
		IPMIMessage response = new IPMIMessage();
		// Two-byte request with no arguments; getFWUploadStatus returns the first byte of the
		// reply.
		byte[] data = { (byte) 0x81, 0x06 };
		response.setCommandAndData((byte) 0xC0, (byte) 0x70, data);
		return ipmiInterface.send(response);
	}
	
	/**
	 * FWU Image Commit 
	 * @return response message, or null if sending failed
	 */
	public IPMIMessage commitFWUpdateCommand(byte commitCMD, byte imageType, byte slotBitsLow, byte slotBitsHigh){
	    IPMIMessage response = new IPMIMessage();
	    // Fixed 23-byte (0x17) payload. Bytes 0 to 6 hold the header and the four arguments; bytes
	    // 7 to 22 are zero except index 19, which is set to 0x0A.
	    byte [] data = new byte[0x17];
	    data[0] = (byte)0xd5;
	    data[1] = (byte)0x02;
	    data[2] = (byte)0x10;
	    data[3] = commitCMD;
	    data[4] = imageType;
	    data[5] = slotBitsLow;
	    data[6] = slotBitsHigh;
	    for( int i = 7; i < 0x17; i++) {
	        if(i == 19){
	            data[i] = (byte)0x0A;
	        }
	        else{
	            data[i] = 0x00;
	        }
	    }
	    response.setCommandAndData((byte)0xC0,(byte) 0x70, data);
	    return ipmiInterface.send(response);
	}

	/**
	 * Checked wrapper for option 0x01. A null reply or a non-zero completion code both become
	 * IPMIException; otherwise the raw reply data is returned unparsed.
	 */
	public byte[] getNVMeSubsystemHealth(byte sktNumber, byte slotNumber, byte group) throws IPMIException {
		IPMIMessage vpdMsg = getNVMEVPDCommand((byte)0x01, sktNumber, slotNumber, group);
		
		if(vpdMsg == null){
			throw new IPMIException("Call getNVMEVPDCommand failed");
		}
		else if(vpdMsg.completionCode != 0){
			throw new IPMIException(GlobalDefine.getCompletionCodeString(vpdMsg.completionCode));
		}
		return vpdMsg.data;	
	}
	
	/**
	 * Sends option 0xC1. It returns true on success and never returns false, because every failure
	 * is thrown.
	 */
	public boolean assignVPDparameters(byte sktNumber, byte slotNumber, byte group) throws IPMIException {
		IPMIMessage vpdMsg = getNVMEVPDCommand((byte)0xC1, sktNumber, slotNumber, group);
		
		if(vpdMsg == null){
			throw new IPMIException("Call getNVMEVPDCommand failed");
		}
		else if(vpdMsg.completionCode != 0){
			throw new IPMIException(GlobalDefine.getCompletionCodeString(vpdMsg.completionCode));
		}
		return true;	
	}
	
	public byte[] getControllerHealth(byte sktNumber, byte slotNumber, byte group) throws IPMIException {
		IPMIMessage vpdMsg = getNVMEVPDCommand((byte)0x02, sktNumber, slotNumber, group);

		if(vpdMsg == null){
			throw new IPMIException("Call getNVMEVPDCommand failed");
		}
		else if(vpdMsg.completionCode != 0){
			throw new IPMIException(GlobalDefine.getCompletionCodeString(vpdMsg.completionCode));
		}
		return vpdMsg.data;
	}


	/**
	 * Unlike the other wrappers, this reports failure as false instead of throwing, so the caller
	 * never sees the completion code.
	 */
	public boolean setFWUploadArgument(byte fileAddress1, byte fileAddress2, byte filesSize, byte fileType) {
		IPMIMessage fwMsg = setFWUploadArgumentCommand(fileAddress1, fileAddress2, filesSize, fileType);
		if(fwMsg == null || fwMsg.completionCode != 0){
			return false;
		}
		else{
			return true;
		}
	}

	
	/**
	 * Returns the first reply byte, so a successful reply must carry at least one data byte.
	 */
	public byte getFWUploadStatus() throws IPMIException {
		IPMIMessage response = getFWUploadStatusCommand();
		if(response == null){
			throw new IPMIException("Call getFWUploadStatusCommand failed");
		}
		else if(response.completionCode != 0){
			throw new IPMIException(GlobalDefine.getCompletionCodeString(response.completionCode));
		}
		return response.data[0];	
	}
	
	/**
	 * Throws on a null reply or a non-zero completion code, so true is the only value returned.
	 */
	public boolean commitFWUpdate(byte commitCMD, byte imageType, byte slotBitsLow, byte slotBitsHigh) throws IPMIException {
		IPMIMessage fwMsg = commitFWUpdateCommand(commitCMD, imageType, slotBitsLow, slotBitsHigh);
		if(fwMsg == null){
			throw new IPMIException("Call commitFWUpdate failed");
		}
		else if(fwMsg.completionCode != 0){
			throw new IPMIException(GlobalDefine.getCompletionCodeString(fwMsg.completionCode));
		}
		else{
			return true;
		}
	}

	
	public byte[] getEjectFlagArray(byte nvmeType, byte group) throws IPMIException {
		IPMIMessage flagMsg = getEjectFlagCommand(nvmeType, group);
		
		if(flagMsg == null){
			throw new IPMIException("Call getEjectFlagCommand failed (NVME)");
		}
		else if(flagMsg.completionCode != 0){
			throw new IPMIException(GlobalDefine.getCompletionCodeString(flagMsg.completionCode));
		}
		return flagMsg.data;
	}

	/**
	 * Sends the device, group 0x00 and slot 0x00, and puts groupNumber in the cmd position. Group
	 * j of device i therefore goes out as 6C 00 i 00 00 j 00 72. Byte 1 of the reply is the
	 * presence flag read by checkIfCardPresentedFromRawData.
	 */
	public byte[] getNVMEAOCMetaData(byte deviceNumber, byte groupNumber) throws IPMIException {
		IPMIMessage aocMsg = getPCIeSSDParameterCommand(deviceNumber, (byte)0x00, (byte)0x00, groupNumber);
		
		if(aocMsg == null){
			throw new IPMIException("Call getPCIeSSDParameterCommand failed (NVME)");
		}
		else if(aocMsg.completionCode != 0){
			throw new IPMIException(GlobalDefine.getCompletionCodeString(aocMsg.completionCode));		
		}
		return aocMsg.data;
	}

	
	/**
	 * Maps its arguments to device, groupNumber, 0x01 in the slot position and slotNumber in the
	 * cmd position. getAll passes the slot index as groupNumber and the group index as slotNumber,
	 * so slot k of group j goes out as 6C 00 i k 01 j 00 72.
	 */
	public byte[] getNVMERaw(byte deviceNumber, byte groupNumber, byte slotNumber) throws IPMIException {
		IPMIMessage aocMsg = getPCIeSSDParameterCommand(deviceNumber, groupNumber, (byte)0x01, slotNumber);
		
		if(aocMsg == null){
			throw new IPMIException("Call getPCIeSSDParameterCommand failed (NVME)");
		}
		else if(aocMsg.completionCode != 0){
			throw new IPMIException(GlobalDefine.getCompletionCodeString(aocMsg.completionCode));		
		}
		return aocMsg.data;
	}
	
	/**
	 * Sends the set request with deviceNumber in the slot position and returns the reply data.
	 */
	public byte[] setLocate(byte deviceNumber, byte param1, byte param2, byte cmd) throws IPMIException {
		IPMIMessage aocMsg = setPCIeSSDParameterCommand(deviceNumber, param1, param2, cmd);
		
		if(aocMsg == null){
			throw new IPMIException("Call setPCIeSSDParameterCommand failed (NVME)");
		}
		else if(aocMsg.completionCode != 0){
			throw new IPMIException(GlobalDefine.getCompletionCodeString(aocMsg.completionCode));		
		}
		return aocMsg.data;
	}
	
	/**
	 * Reports whether bit slotNumber is set in an eject bitmap built from rawData. smallSize
	 * selects the drop-group status layout instead of the eject-flag reply.
	 */
	public boolean isEjected(int slotNumber, byte [] rawData, boolean smallSize){
		long ejectFlagLocation = 0;
		
		if(smallSize == false){
			// Short reply: bytes 4 and 5 form a 16-bit bitmap. For example, 05 00 sets bits 0 and
			// 2, so slots 0 and 2 read as ejected.
			if(rawData.length <= 8){
				ejectFlagLocation = ByteUtility.twoBytesToIntLSB(rawData, 4);
			}
			else{
				// Longer reply: bytes 4, 5, 12 and 13 join in that order into 32 bits, so byte 12
				// covers slots 16 to 23 and byte 13 covers slots 24 to 31. rawData then needs at
				// least 14 bytes.
				byte [] data2 = new byte[4];
				data2[0] = rawData[4]; data2[1] = rawData[5]; data2[2] = rawData[12]; data2[3] = rawData[13];
				ejectFlagLocation = ByteUtility.fourBytesToLongByLSBFirst(data2);
			}
			
		}
		else{ // drop group status: eject flags in rawData[18..25]
			// Drop-group status layout; rawData must hold at least 26 bytes.
			byte [] data2 = new byte[8];
			System.arraycopy(rawData, 18, data2, 0, 8);
			ejectFlagLocation = ByteUtility.eightBytesToLongByLSBFirst(data2);
		}
		// Java masks a long shift count to its low six bits, so a slot number of 64 would test bit
		// 0 again.
		long mask = 1L << slotNumber;

		return (ejectFlagLocation & mask) != 0;
	}
	
	public byte getNVMEVPDWriteStatus() throws IPMIException {
		IPMIMessage statusMsg = new IPMIMessage();
		// Sub-command 0xC3 followed by three zero bytes, built inline rather than through a
		// builder; the first reply byte is returned.
		byte[] data = new byte[]{(byte)0xd5, 0x01, (byte)0xc3, 0x00, 0x00, 0x00};
		statusMsg.setCommandAndData((byte)0xC0,(byte) 0x70, data);
		statusMsg = ipmiInterface.send(statusMsg);
		
		if(statusMsg == null){
			throw new IPMIException("Call getNVMEVPDWriteStatusCommand failed (NVME)");
		}
		else if(statusMsg.completionCode != 0){
			throw new IPMIException(GlobalDefine.getCompletionCodeString(statusMsg.completionCode));		
		}
		return statusMsg.data[0];
	}
	
	/**
	 * Reply byte 0 equal to 1 marks a drop card. Byte 1 then gives slots per group, bytes 2-9 the
	 * locate bitmap, bytes 10-17 the present bitmap and bytes 18-25 the eject bitmap, as read by
	 * getAll, fromRawNoGroup and isEjected.
	 */
	public byte[] getDropGroupStatus() throws IPMIException {
		// 		(00 00 03 00)
		IPMIMessage statusMsg = getPCIeSSDParameterCommand((byte)0, (byte)0, (byte)3, (byte)0);
		
		if(statusMsg == null){
			throw new IPMIException("Call setPCIeSSDParameterCommand failed (NVME)");
		}
		else if(statusMsg.completionCode != 0){
			throw new IPMIException(GlobalDefine.getCompletionCodeString(statusMsg.completionCode));		
		}
		return statusMsg.data;
	}
	
	/**
	 * Builds the inventory in three stages: pick slots per group from device 0 metadata, check for
	 * a drop card, then pick scan sizes from the board model before reading every slot. It returns
	 * null if the first metadata read or its parsing fails. A failed device read in the non-drop
	 * loop propagates as IPMIException.
	 */
	public ArrayList<NVMEAOCInfo> getAll() throws IPMIException{
		
		byte [] rawData = null;
		ArrayList<NVMEAOCInfo> nvmeInfos = new ArrayList<NVMEAOCInfo>();
		// Slot scan count. It stays 12 only when the board model contains the second model string
		// and not the first.
		int maxSlotSize = 12;
		byte [] rawData0;
		boolean dropCardExist = false;
		byte[] epyicDropStatus = null;
		int slotPerGroup;

		try {
			// NVMEAOCInfo.fromRaw needs 17 bytes, so a shorter reply throws here and getAll
			// returns null. A reply of exactly 17 bytes takes the 12-slot branch.
			rawData0 = this.getNVMEAOCMetaData((byte)0, (byte)0);
			NVMEAOCInfo firstNVMEInfo = new NVMEAOCInfo();
			firstNVMEInfo.fromRaw((byte)0, rawData0);
			if(rawData0 != null && rawData0.length < 18){
				slotPerGroup = 12;
			}
			else if(	(firstNVMEInfo.firmwareInfo[0] == 0x3d && firstNVMEInfo.firmwareInfo[1] == 0x00) 
					||	(firstNVMEInfo.firmwareInfo[0] == 0x3e && firstNVMEInfo.firmwareInfo[1] == 0x00) 
					||	(firstNVMEInfo.firmwareInfo[0] == 0x54 && firstNVMEInfo.firmwareInfo[1] == 0x10)
					|| (firstNVMEInfo.firmwareInfo[0] == 0x30 && firstNVMEInfo.firmwareInfo[1] == 0x02)
					|| (firstNVMEInfo.firmwareInfo[0] == 0x30 && firstNVMEInfo.firmwareInfo[1] == 0x15)
			){ // firmware IDs that report 24 slots per group
				slotPerGroup = 24;
			}
			else{
				slotPerGroup = slotSize;
			}
		} catch (Exception e){
			return null;
		}
		
		// A failed or non-drop status keeps the earlier choice. A drop card overrides slots per
		// group with status byte 1, read as a signed byte.
		try {
			epyicDropStatus = this.getDropGroupStatus();
			if(epyicDropStatus[0] == 1){
				slotPerGroup = epyicDropStatus[1];
				dropCardExist = true;
			}
		} catch (Exception e) {
			dropCardExist = false;
		}
		
		// The OEM helper is created without an interface and is given this command's interface
		// before getProductID is called.
		IPMIOEMCommand oem = new IPMIOEMCommand(null);
		oem.setIPMIInterface(ipmiInterface);
		byte [] product = oem.getProductID();
		// A match on the first model switches to one device with eight groups and a four-slot
		// fallback, and turns on CPU grouping. These field changes persist on the instance.
		if(IPMIOEMCommand.getBoardModel(product).contains("X11OP")){
			this.groupingWithCPU = true;
			this.aocSize = 1;
			this.groupSize = 8;
			this.slotSize = 4;
			maxSlotSize = slotPerGroup;
		}
		else if(!IPMIOEMCommand.getBoardModel(product).contains("H12SSW-iNR")){
			maxSlotSize = slotPerGroup;
		}
		
		
		// The drop-card path builds one NVMEAOCInfo from device 0 metadata and one group 0 whose
		// bitmaps come from the drop status.
		if(dropCardExist){
			NVMEAOCInfo aocInfo = new NVMEAOCInfo();
			aocInfo.fromRaw((byte)0, rawData0);
			
			AOCGroupInfo groupInfo = new AOCGroupInfo();
			try {
				// If this 0xFF/0xFF metadata read throws, fromRawNoGroup and the add are skipped,
				// so the group is not attached to aocInfo.
				rawData = this.getNVMEAOCMetaData((byte)0xFF, (byte)0xFF);
				groupInfo.fromRawNoGroup(epyicDropStatus);
				// group is set before addVDP because addVDP copies it into each VPD.
				groupInfo.group = 0;
				aocInfo.aocGroups.add(groupInfo);
			}
			catch (IPMIException e) {
				if(rawData != null){
					System.out.println(new String(rawData, StandardCharsets.UTF_8));
				}
			}
			// Each slot is requested with 0xFF in the device and cmd positions. A failed slot is
			// skipped, so vpds holds only the slots that answered.
			for(int k = 0; k < maxSlotSize; k++){
				try {
					byte [] vpdData = this.getNVMERaw((byte)0xFF, (byte)k, (byte)0xFF);
					groupInfo.addVDP((byte)k, vpdData);
				} catch (IPMIException e) {
					continue;
				} 
			}
			nvmeInfos.add(aocInfo);
		}
		else{
			// Non-drop path: each device's group-0 metadata decides presence, and devices whose
			// byte 1 is not 1 are left out of the result.
			for(byte i = 0; i < this.aocSize; i++){	
				rawData = this.getNVMEAOCMetaData(i, (byte)0);
	    		
	    		if(this.checkIfCardPresentedFromRawData(rawData)){
	    			NVMEAOCInfo aocInfo = new NVMEAOCInfo();
	    			aocInfo.fromRaw(i, rawData);

	    			for(byte j = 0; j < this.groupSize; ++j){
	    				try {
	    					rawData = this.getNVMEAOCMetaData(i, j);
	    				} catch (IPMIException e) {
	    					continue;
	    				}
	    				
	    				AOCGroupInfo groupInfo = new AOCGroupInfo();
	    				// Must be set before fromRaw, which uses this value to choose between the
	    				// 12-slot two-byte layout and the four-byte layout.
	    				groupInfo.slotPerGroup = maxSlotSize;
	    				
	    	    		groupInfo.fromRaw(rawData);
	    	    		// Set before addVDP, which copies the group into each VPD for getRealSlot.
	    	    		groupInfo.group = j;
	    	    		aocInfo.aocGroups.add(groupInfo);
	    	    		
	    	    		// Slots whose read fails are skipped, so positions in vpds can differ from
	    	    		// slot numbers.
	    	    		for(int k = 0; k < maxSlotSize; k++){
	    	    			try {
								byte [] vpdData = this.getNVMERaw(i, (byte)k, j);
			    				groupInfo.addVDP((byte)k, vpdData);
							} catch (IPMIException e) {
								continue;
							}
	    	    		}
	    			}
	    			
	    			nvmeInfos.add(aocInfo);
	    		}
			}
		}
				
		return nvmeInfos;
	}

	/**
	 * Treats the card as present only when byte 1 equals exactly 1, whereas
	 * NVMEAOCInfo.isCardPresented accepts any positive value.
	 */
	private boolean checkIfCardPresentedFromRawData(byte[] rawData) {
		return rawData[1] == 0x01;
	}
	
	/**
	 * Device-level record: the I2C byte, the presence byte and 11 firmware bytes from a metadata
	 * reply, plus its list of groups.
	 */
	public class NVMEAOCInfo{
		public byte aoc;
		public byte i2c;
		public byte isCardPresented; // present 1, not 0.
		public byte [] firmwareInfo = new byte[11];
		public ArrayList<AOCGroupInfo> aocGroups =  new ArrayList<>();

		public boolean isCardPresented(){
			return this.isCardPresented > 0;
		}

		/**
		 * Needs at least 17 bytes: byte 0, byte 1, and bytes 6 to 16 copied into firmwareInfo.
		 */
		public void fromRaw(byte aoc, byte[] rawData) {
			this.aoc = aoc;
			this.i2c = rawData[0];
			this.isCardPresented = rawData[1];
			System.arraycopy(rawData, 6, this.firmwareInfo, 0, 11);
		}
		
		@Override
		public String toString(){
			
			// Each call sends a drop-group status request and, when there is no drop card, one
			// eject-flag request per VPD, so printing generates IPMI traffic.
			boolean dropCardExist = false;
			byte[] epyicDropStatus = null;
			
			try {
				epyicDropStatus = getDropGroupStatus();
				if(epyicDropStatus[0] == 1){
					dropCardExist = true;
				}
			} catch (Exception e) {
				dropCardExist = false;
			}
			
			String out = "";
			// Drop-card output leaves out the device header and the group footers.
			if(dropCardExist == false){
				if(groupingWithCPU){
					out = "[Device Number:" + aoc + "] ";
				}else{
					out = "[AOC Number:" + aoc + "] ";
				}
			}
			out += "[Firmware Info:"+ByteUtility.byteToHex(firmwareInfo[0])+" "+ByteUtility.byteToHex(firmwareInfo[1])+"] ";
			out += "[Rev:"+ByteUtility.byteToHex(firmwareInfo[2])+"]";
			
			for(int i = 0; i < this.aocGroups.size(); ++i){
					ArrayList<VPD> currentVPD = this.aocGroups.get(i).vpds;
				
					boolean isEnd = true;
					for(int k = 0; k < currentVPD.size(); ++k){
						
						if(dropCardExist){
							if(currentVPD.get(k).isPresented() && false == isEjected(currentVPD.get(k).slot, epyicDropStatus, dropCardExist)){
								out += "\n";
								out += currentVPD.get(k).toFormatedHeader();
								out += currentVPD.get(k).toFormatedString();
								isEnd = false;
							}
						}
						else{
							try {
								// Uses the list index i as the group byte, which equals the group
								// number only when no earlier group was skipped in getAll. A
								// failed request prints a stack trace and leaves that VPD out.
								byte[] ejectArray = getEjectFlagArray(aoc, (byte)i);
								if(currentVPD.get(k).isPresented() && false == isEjected(currentVPD.get(k).slot, ejectArray, dropCardExist)){
									out += "\n";
									out += currentVPD.get(k).toFormatedHeader();
									out += currentVPD.get(k).toFormatedString();
									isEnd = false;
								}
							} catch (IPMIException e) {
								e.printStackTrace();
							}
						}
					}
					
					// A footer follows a group only if it showed at least one present, non-ejected
					// VPD. CPU numbering starts at 1 and group numbering at 0.
					if(!isEnd) {
						if(!dropCardExist){
							if(groupingWithCPU){
								out += "--------------------------End of CPU " + (i + 1) + "-------------------\n";
							}
							else{
								out += "--------------------------End of Group " + (i) + "-------------------\n";
							}
						}
					}
			}
			return out;
		}
	}
	
	/**
	 * Per-group bitmaps shared by all its slots: bit n of locateStatus and ssdPresentStatus
	 * describes slot n, and addVDP copies both into every VPD.
	 */
	public class AOCGroupInfo{
		
		public byte group;
		public long locateStatus;
		public long ssdPresentStatus; //plugged
		/**
		 * The default of 24 holds until getAll or a parse method replaces it.
		 */
		public int slotPerGroup = 24;
		public ArrayList<VPD> vpds = new ArrayList<>();
		
		public void fromRaw(byte [] rawData){
			
            // Replies of 17 bytes or fewer force the 12-slot layout, whatever slotPerGroup was
            // preset to.
            if(rawData.length <= 17 ){
            	this.slotPerGroup = 12;
            }

			if(this.slotPerGroup == 12){
				this.locateStatus = ByteUtility.twoBytesToIntLSB(rawData, 2);
				this.ssdPresentStatus = ByteUtility.twoBytesToIntLSB(rawData, 4);
			}
			else{
				// The four-byte layout needs at least 21 bytes. Locate bits come from bytes 2, 3,
				// 17 and 18, and present bits from bytes 4, 5, 19 and 20, assembled in that order.
				byte [] data2 = new byte[4];
				data2[0] = rawData[2]; data2[1] = rawData[3]; data2[2] = rawData[17]; data2[3] = rawData[18];
				this.locateStatus = ByteUtility.fourBytesToLongByLSBFirst(data2);

				data2[0] = rawData[4]; data2[1] = rawData[5]; data2[2] = rawData[19]; data2[3] = rawData[20];
				this.ssdPresentStatus = ByteUtility.fourBytesToLongByLSBFirst(data2);
			}
		}
		
		/**
		 * Parses the drop-group status: byte 1 becomes slotPerGroup, bytes 2-9 the locate bitmap
		 * and bytes 10-17 the present bitmap, so raw must hold at least 18 bytes.
		 */
		public void fromRawNoGroup(byte[] raw) {

			this.slotPerGroup = ((byte)raw[1]);
			byte [] data2 = new byte[8];
			System.arraycopy(raw, 2, data2, 0, 8);
			this.locateStatus = ByteUtility.eightBytesToLongByLSBFirst(data2);
			
			// The second copy overwrites all eight bytes, so reusing data2 leaves no locate bytes
			// behind.
			System.arraycopy(raw, 10, data2, 0, 8);
			
			this.ssdPresentStatus = ByteUtility.eightBytesToLongByLSBFirst(data2);
		}
		
		/**
		 * Each VPD copies locateStatus, ssdPresentStatus, slotPerGroup and group at call time, so
		 * later changes to the group are not seen by VPDs already added.
		 */
		public void addVDP(byte slotNumber, byte[] rawData){
			//slot, locatebits/ssdPresents/AOC Raw
			VPD v = new VPD();
			v.fromRaw(slotNumber, this.locateStatus, this.ssdPresentStatus, this.slotPerGroup, rawData);
			v.group = this.group;
			this.vpds.add(v);
		}

		/**
		 * Compares a serial number with each present VPD's trimmed serial. When str starts with
		 * 'S' and has 'N' at index 4, a '0' at index 3 is also tried as 'O'; for example, "SAB0N1"
		 * is tried as "SABON1" as well as unchanged. Once a present VPD is reached, str must be
		 * non-empty, and at least five characters long if it starts with 'S'.
		 */
		public boolean isMatchSerialNumber(String str) {
			
			String originalSN = new String(str);
			for(int i = 0; i < this.vpds.size(); ++i){
				if(this.vpds.get(i).isPresented()){
					if(str.charAt(0) == 'S' && str.charAt(4) == 'N'){
						char [] data = str.toCharArray();
						if(data[3] == '0'){
							data[3] = 'O';
						}
						str = new String(data);
					}
					
					String cardsn = (new String(this.vpds.get(i).serialNumber)).trim();
					if(cardsn.equals(str) || cardsn.equals(originalSN)){
						return true;
					}
				}
			}
			
			return false;
		}
		
		/**
		 * Uses the same matching rule as isMatchSerialNumber but returns the first matching VPD,
		 * or null.
		 */
		public VPD getMatchVPD(String str) {
			
			String originalSN = new String(str);
			for(int i = 0; i < this.vpds.size(); ++i){
				if(this.vpds.get(i).isPresented()){
					if(str.charAt(0) == 'S' && str.charAt(4) == 'N'){
						char [] data = str.toCharArray();
						if(data[3] == '0'){
							data[3] = 'O';
						}
						str = new String(data);
					}
					
					String cardsn = (new String(this.vpds.get(i).serialNumber)).trim();
					if(cardsn.equals(str) || cardsn.equals(originalSN)){
						return this.vpds.get(i);
					}
				}
			}
			
			return null;
		}

		/**
		 * Uses the same matching rule but returns the position in vpds rather than the VPD's slot
		 * number, or -1 when nothing matches.
		 */
		public int getOOBSlot(String str) {
			
			String originalSN = new String(str);
			for(int i = 0; i < this.vpds.size(); ++i){
				if(this.vpds.get(i).isPresented()){
					if(str.charAt(0) == 'S' && str.charAt(4) == 'N'){
						char [] data = str.toCharArray();
						if(data[3] == '0'){
							data[3] = 'O';
						}
						str = new String(data);
					}
					
					String cardsn = (new String(this.vpds.get(i).serialNumber)).trim();
					if(cardsn.equals(str) || cardsn.equals(originalSN)){
						return i;
					}
				}
			}
			
			return -1;
		}
	}
	
	/**
	 * One slot's decoded VPD reply, plus the group bitmaps and group number needed to answer
	 * presence, locate and absolute-slot questions.
	 */
	public class VPD{
		byte slot;
		long locateStatus;
		long ssdPresentStatus;
		byte[] classCode = new byte[3];
		byte[] id = new byte[2];
		byte[] serialNumber = new byte[20];
		byte[] modelNumber = new byte[40];
		byte pciePort0MaxLinkSpeed;
		byte pciePort0MaxLinkWidth;
		byte pciePort1MaxLinkSpeed;
		byte pciePort1MaxLinkWidth;
		byte totalDataLength;
		byte data2;
		byte iniPower;
		byte maxPower;
		byte[] capListPointer = new byte[2];
		byte ssdTemp; // read from the rawData[103] offset
		int slotPerGroup;
		
		byte group;
		
		/**
		 * Tests bit slot of the copied present bitmap; for example, slot 3 with bitmap 0x0008 is
		 * present.
		 */
		public boolean isPresented(){
			return (this.ssdPresentStatus & (1L << this.slot)) != 0;
		}
		

		public boolean isLocated() {
			return (this.locateStatus & (1L << this.slot)) != 0;
		}
		
		/**
		 * Maps codes 1 to 5 to PCIe link rates; any other code gives "N/A".
		 */
		public String indexLinkSpeed(byte value){
			
			if(value == 1){
				return "2.5 GT/s";
			}
			else if(value == 2){
				return "5.0 GT/s";
			}
			else if(value == 3){
				return "8.0 GT/s";
			}
			else if(value == 4){
				return "16.0 GT/s";
			}
			else if(value == 5){
				return "32.0 GT/s";
			}
			else{
				return "N/A";
			}
		}
		
		/**
		 * Scans bits from 7 down to 0 and keeps the first set bit, so 0x06 gives 0x04 and "8.0
		 * GT/s". Results other than 1, 2 or 4 give "Unknown".
		 */
		public String indexLinkSpeed_old(byte value){
			
			byte compare = 0;
			
			// highest set bit of value, or 0 if none is set
			for(int i = 7; i >= 0; --i){
				if((value & (byte) (1 << i)) > 0){
					compare = (byte) (1 << i);
					break;
				}
			}
			
			if(compare == 0x01){
				return "2.5 GT/s";
			}
			else if(compare == 0x02){
				return "5.0 GT/s";
			}
			else if(compare == 0x04){
				return "8.0 GT/s";
			}
			else{
				return "Unknown";
			}
		}

		/**
		 * Only 1, 2, 4 and 8 are named; any other value gives "Unknown".
		 */
		public String indexLinkWidth(byte value){
			if(value == 1){
				return "x1";
			}
			else if(value == 2){
				return "x2";
			}
			else if(value == 4){
				return "x4";
			}
			else if(value == 8){
				return "x8";
			}
			else{
				return "Unknown";
			}
		}
		
		/**
		 * Offsets follow the field sizes: 0 length, 1-3 class code, 4-5 ID, 6-25 serial, 26-65
		 * model, 66-69 speed and width for ports 0 and 1, 70 initial power, 73 max power, 76-77
		 * capability pointer and 103 temperature. rawData needs at least 104 bytes.
		 */
		public void fromRaw(byte slotNumber, long locateStatus, long ssdPresentStatus, int slotPerGroup, byte[] rawData) {
			this.slot = slotNumber;
			this.locateStatus = locateStatus;
			this.ssdPresentStatus = ssdPresentStatus;
			this.slotPerGroup = slotPerGroup;
			
			this.totalDataLength = rawData[0];
			System.arraycopy(rawData, 1, this.classCode, 0, this.classCode.length);
			System.arraycopy(rawData, 1 + this.classCode.length, this.id, 0, this.id.length);
			System.arraycopy(rawData, 1 + this.classCode.length + this.id.length, this.serialNumber, 0, this.serialNumber.length);
			System.arraycopy(rawData, 1 + this.classCode.length + this.id.length + this.serialNumber.length, this.modelNumber, 0, this.modelNumber.length);
			this.pciePort0MaxLinkSpeed = rawData[1 + this.classCode.length + this.id.length + this.serialNumber.length + this.modelNumber.length];
			this.pciePort0MaxLinkWidth = rawData[1 + this.classCode.length + this.id.length + this.serialNumber.length + this.modelNumber.length + 1];
			this.pciePort1MaxLinkSpeed = rawData[1 + this.classCode.length + this.id.length + this.serialNumber.length + this.modelNumber.length + 2];
			this.pciePort1MaxLinkWidth = rawData[1 + this.classCode.length + this.id.length + this.serialNumber.length + this.modelNumber.length + 3];
		
			this.iniPower = rawData[1 + this.classCode.length + this.id.length + this.serialNumber.length + this.modelNumber.length + 4];
			this.maxPower = rawData[1 + this.classCode.length + this.id.length + this.serialNumber.length + this.modelNumber.length + 7];
			System.arraycopy(rawData, 1 + this.classCode.length + this.id.length + this.serialNumber.length + this.modelNumber.length + 10, this.capListPointer, 0, this.capListPointer.length);
			
			int offset = 1 + this.classCode.length + this.id.length + this.serialNumber.length + this.modelNumber.length + 10 + capListPointer.length;
			this.ssdTemp = rawData[103];

			// The two ID bytes are swapped after copying, so getId and the printed ID show them in
			// the reverse of reply order.
			byte tmp = this.id[0];
			this.id[0] = this.id[1];
			this.id[1]  = tmp;
		}
		public byte getSlot(){
			return this.slot;
		}
		/**
		 * Absolute slot across groups; for example, group 1 with 12 slots per group and slot 3
		 * gives 15.
		 */
		public int getRealSlot(){
			return this.group * this.slotPerGroup + this.slot; 
		}
		public String toFormatedHeader(){
			StringBuffer sb = new StringBuffer();
			sb.append(String.format(" %-30s | %25s \n", "Item", "Value"));
			sb.append(String.format(" %-30s | %25s \n", "----", "-----"));
			return sb.toString();
		}

		public byte[] getClassCode() {
			return classCode;
		}

		public byte[] getId() {
			return id;
		}

		public byte[] getSerialNumber() {
			return serialNumber;
		}

		public byte[] getModelNumber() {
			return modelNumber;
		}


		public byte getPciePort0MaxLinkSpeed() {
			return pciePort0MaxLinkSpeed;
		}


		public byte getPciePort0MaxLinkWidth() {
			return pciePort0MaxLinkWidth;
		}


		public byte getPciePort1MaxLinkSpeed() {
			return pciePort1MaxLinkSpeed;
		}


		public byte getPciePort1MaxLinkWidth() {
			return pciePort1MaxLinkWidth;
		}


		public byte getIniPower() {
			return iniPower;
		}


		public byte getMaxPower() {
			return maxPower;
		}


		public byte getSsdTemp() {
			return ssdTemp;
		}


		/**
		 * With CPU grouping the slot within the group is printed, otherwise the absolute slot from
		 * getRealSlot. Temperature and power print as signed byte values.
		 */
		public String toFormatedString() {
			StringBuffer sb = new StringBuffer();
			if(groupingWithCPU){
				sb.append(String.format(" %-30s | %25s \n", "Slot", this.getSlot()));
			}
			else{
				sb.append(String.format(" %-30s | %25s \n", "Slot", this.getRealSlot()));
			}
			sb.append(String.format(" %-30s | %25s \n", "Located", (this.isLocated()?"Yes":"No")));
			sb.append(String.format(" %-30s | %25s \n", "OOB Temp.", ssdTemp + " C"));
			sb.append(String.format(" %-30s | %25s \n", "Class Code", ByteUtility.bytesToHex(this.classCode).trim()));
			sb.append(String.format(" %-30s | %25s \n", "ID", ByteUtility.bytesToHex(this.id).trim()));
			sb.append(String.format(" %-30s | %25s \n", "Serial Number", (new String(this.serialNumber)).trim()));
			sb.append(String.format(" %-30s | %25s \n", "Model Number", (new String(this.modelNumber)).trim()));
			sb.append(String.format(" %-30s | %25s \n", "Port0 Max Link Speed", this.indexLinkSpeed(this.pciePort0MaxLinkSpeed)));
			sb.append(String.format(" %-30s | %25s \n", "Port0 Max Link Width", this.indexLinkWidth(this.pciePort0MaxLinkWidth)));
			sb.append(String.format(" %-30s | %25s \n", "Port1 Max Link Speed", this.indexLinkSpeed(this.pciePort1MaxLinkSpeed)));
			sb.append(String.format(" %-30s | %25s \n", "Port1 Max Link Width", this.indexLinkWidth(this.pciePort1MaxLinkWidth)));
			sb.append(String.format(" %-30s | %25s \n", "Init Power Requirement", iniPower + " Watts"));
			sb.append(String.format(" %-30s | %25s \n", "Max  Power Requirement", maxPower + " Watts"));
			return sb.toString();
		}
		
	}

	/**
	 * Reflects the board check made by the latest getAll on this instance, and is false before any
	 * call.
	 */
	public boolean isGroupingWithCPU() {
		return this.groupingWithCPU;
	}
	
}
