/*
 * Sends OEM IPMI requests for DIMMs through the inherited ipmiInterface. Each request uses 0xc0
 * and 0x70 and data starting 0xd7, then a sub-function byte: 0x00 reads the present bitmap, 0x01
 * writes an update bitmap, 0x02 reads a firmware version and 0x03 reads update status. The last
 * two add cpu, channel and slot bytes, which the inner DIMM class derives from a byte index and an
 * index within it. The wrappers handle failure in different ways: the bitmap ones post to
 * MessageCenter and return null or false, the version one returns null, and the status one throws
 * IPMIException.
 */
package com.velvera.ipmi;

public class DCPMMCommand extends IPMICommand {

	
	
	/**
	 * Turns a bitmap position (byte j, index k) into the cpu, channel and slot values that the
	 * per-DIMM requests need, plus a label such as "P1A1".
	 */
	public class DIMM {
		
		String name;
		String version;
		int cpu;
		int channel;
		int slot;
		//byte 0 ~ byte 7, dimm 0 ~ dimm 7
		public DIMM(int j,int k) {
			createDimm(j,k);
		}
		public int getCpu(){
			return cpu;
		}
		public int getChannel(){
			return channel;
		}

		public int getSlot(){
			return slot;
		}
		
		public String getVersion(){
			return version;
		}
		
		public void setVersion(String version){
			this.version = version;
		}
		
		
		public String getName() {
			return name;
		}
		
		/**
		 * j / 2 picks the cpu and the "P1"–"P4" prefix; even j uses channels 0–3 (A–D) and odd j
		 * uses channels 4–7 (E–H); within a group, k / 2 gives the channel offset and k % 2 the
		 * slot. For example, j=3, k=5 gives cpu 1, channel 6, slot 1 and "P2G2". A j outside 0–7
		 * leaves cpu at 0 and name unset; a k outside 0–7 leaves channel and slot at 0.
		 */
		public void createDimm(int j, int k) {
			switch(j) {
			case 0:
			case 1:
				cpu = 0;
				name = "P1";
				break;
			case 2:
			case 3:
				cpu = 1;
				name = "P2";
				break;
			case 4:
			case 5:
				cpu = 2;
				name = "P3";
				break;
			case 6:
			case 7:
				cpu = 3;
				name = "P4";
				break;
				
			}
			
			if((j % 2) == 0) {
				switch(k) {
				case 0:
					channel = 0;
					slot = 0;
					name += "A1";
					break;
				case 1:
					channel = 0;
					slot = 1;
					name += "A2";
					break;
				case 2:
					channel = 1;
					slot = 0;
					name += "B1";
					break;
				case 3:
					channel = 1;
					slot = 1;
					name += "B2";
					break;
				case 4:
					channel = 2;
					slot = 0;
					name += "C1";
					break;
				case 5:
					channel = 2;
					slot = 1;
					name += "C2";
					break;
				case 6:
					channel = 3;
					slot = 0;
					name += "D1";
					break;
				case 7:
					channel = 3;
					slot = 1;
					name += "D2";
					break;

				}
			} else {
				switch(k) {
				case 0:
					channel = 4;
					slot = 0;
					name += "E1";
					break;
				case 1:
					channel = 4;
					slot = 1;
					name += "E2";
					break;
				case 2:
					channel = 5;
					slot = 0;
					name += "F1";
					break;
				case 3:
					channel = 5;
					slot = 1;
					name += "F2";
					break;
				case 4:
					channel = 6;
					slot = 0;
					name += "G1";
					break;
				case 5:
					channel = 6;
					slot = 1;
					name += "G2";
					break;
				case 6:
					channel = 7;
					slot = 0;
					name += "H1";
					break;
				case 7:
					channel = 7;
					slot = 1;
					name += "H2";
					break;
					
				}
			}
			
		}
		

	}
	
	
    public DCPMMCommand(IPMIInterface ipmiInterface) {
        super(ipmiInterface);
    }

	public IPMIMessage getDCMMPresentBitmapCommand() {
		IPMIMessage message = new IPMIMessage();
        // The request data is only the two header bytes with sub-function 0x00.
        message.setCommandAndData((byte)0xc0, (byte)0x70, new byte[]{(byte)0xd7,(byte)0x00});
        return ipmiInterface.send(message);
	}
	
	
	public IPMIMessage setDCMMUpdateBitmapCommand(byte[] bitmapBytes) {
		IPMIMessage message = new IPMIMessage();
		// The request is the two header bytes followed by the bitmap copied unchanged, so its
		// length is bitmapBytes.length + 2; a null bitmap throws NullPointerException.
		byte[] cmd = new byte[bitmapBytes.length+2];
		cmd[0] = (byte)0xd7;
		cmd[1] = (byte)0x01;
		System.arraycopy(bitmapBytes, 0, cmd, 2, bitmapBytes.length);
		
		message.setCommandAndData((byte)0xc0, (byte)0x70, cmd);
		
		return ipmiInterface.send(message);
	}
	
	public IPMIMessage getDCMMFirmwareVersionCommand(byte cpu, byte channel, byte slot) {
		IPMIMessage message = new IPMIMessage();
		// Five bytes: header, sub-function 0x02, then cpu, channel and slot in the order the DIMM
		// getters supply them.
		byte[] cmd = new byte[5];
		cmd[0] = (byte)0xd7;
		cmd[1] = (byte)0x02;
		cmd[2] = (byte)cpu;
		cmd[3] = (byte)channel;
		cmd[4] = (byte)slot;
		
		message.setCommandAndData((byte)0xc0, (byte)0x70, cmd);
		
		return ipmiInterface.send(message);
	}

	public IPMIMessage getDCMMFirmwareUpdateStatusCommand(byte cpu, byte channel, byte slot) {
		IPMIMessage message = new IPMIMessage();
		// Same layout as the version request, but with sub-function 0x03.
		byte[] cmd = new byte[5];
		cmd[0] = (byte)0xd7;
		cmd[1] = (byte)0x03;
		cmd[2] = (byte)cpu;
		cmd[3] = (byte)channel;
		cmd[4] = (byte)slot;
		
		message.setCommandAndData((byte)0xc0, (byte)0x70, cmd);
		
		return ipmiInterface.send(message);
	}
	
	/**
	 * Returns the reply data unparsed on completion code 0; callers decode the bitmap themselves.
	 */
	public byte[] getDCMMPresentBitmap(){
		IPMIMessage message = getDCMMPresentBitmapCommand();

		if(message != null){
			if(message.completionCode == 0x00){
				return message.data;
			}else{	        		    
    			// The completion code is turned into text and posted with this object as the
    			// source.
    			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(message.completionCode));
				return null;
			}
		}else{
			MessageCenter.getInstance().put(this, "Can't execute GetDCPMM Bitmap Command");
			return null;
		}		
	}
	
	public boolean setDCMMUpdateBitmap(byte[] bitmapBytes) {
		IPMIMessage message = setDCMMUpdateBitmapCommand(bitmapBytes);
		
		if(message != null){
			if(message.completionCode == 0x00){
				return true;
			}else{	        		    
    			MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(message.completionCode));
				return false;
			}
		}else{
			MessageCenter.getInstance().put(this, "Can't execute setDCPMM Bitmap Command");
			return false;
		}
	}
	
	public String getDimmFWVersion(byte cpu, byte channel, byte slot) throws IPMIException {
		String fwVersion = null;
		IPMIMessage message = getDCMMFirmwareVersionCommand(cpu, channel, slot);
		
		if(message != null) {
        	if(message.completionCode == 0x00) {
        		// Builds the version from reply bytes 4, 3 and 2 joined by dots, then bytes 1 and
        		// 0 joined with no separator. A reply shorter than five bytes throws
        		// ArrayIndexOutOfBoundsException.
        		fwVersion = ByteUtility.byteToHex(message.data[4])+ "."
        				+ ByteUtility.byteToHex(message.data[3])+ "."
        				+ ByteUtility.byteToHex(message.data[2])+ "."
        				+ ByteUtility.byteToHex(message.data[1])
        				+ ByteUtility.byteToHex(message.data[0]);

        	}
		}
		
		// Stays null on a non-zero completion code or no reply, and nothing is posted to
		// MessageCenter.
		return fwVersion;
	}
	
	public byte getDCMMFirmwareUpdateStatus(byte cpu, byte channel, byte slot) throws IPMIException{
		IPMIMessage message = getDCMMFirmwareUpdateStatusCommand(cpu, channel, slot);
		
		if(message != null) {
			if(message.completionCode == 0x00) {
				// The first reply byte is returned as the raw status; an empty reply throws
				// ArrayIndexOutOfBoundsException.
				return message.data[0];
			} else {
				throw new IPMIException(GlobalDefine.getCompletionCodeString(message.completionCode));
			}
		} else {
			throw new IPMIException("Call getDCMMFirmwareUpdateStatusCommand failed");
		}
					
	}
    
}
