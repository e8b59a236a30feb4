/*
 * Builds Marvell RAID requests, sends them over an IPMI interface and decodes the replies; every
 * request uses network function 0xC0 and command 0xB2. Most calls go through
 * MarvellRaidStatusCommand, which puts type, index and subcommand ahead of the payload; the
 * version query uses its own four-byte layout. VPD moves in 16-byte pages. readVPDbyPage and
 * writeVPDbyPage handle one page, and the write* helpers tag a field, split it over one or two
 * pages and clear an unused second page. The inner VPD class cuts a raw VPD image into fields at
 * fixed offsets and formats them as a two-column table.
 */
package com.velvera.ipmi;

@SuppressWarnings("unused")
public class MarvellRaidCommand extends IPMICommand{
	
    /**
     * Device status codes. readVPDbyPage and getControllerVersion treat any first reply byte other
     * than MARV_RSP_SUCCESS (0) as failure.
     */
    public static final byte MARV_RSP_SUCCESS = (byte) 0; 		//  0  Command completed successfully 
    public static final byte MARV_RSP_CHKSUM_ERR = (byte) 0x1; 	//  1  Check sum error
    public static final byte MARV_RSP_INVALID_REQ = (byte) 0x2; 	//  2  Invalid Request(Invalid field; Request not allowed) 
    public static final byte MARV_RSP_DEV_BUSY = (byte) 0x3; 		//  3  Marvell SOC Controller is busy 
    public static final byte MARV_RSP_DEV_NONE = (byte) 0x4; 		//  4  No Marvell SOC Controller present
    public static final byte MARV_RSP_DEV_FAIL = (byte) 0x5; 		//  5  Marvell SOC controller failed
    public static final byte MARV_RSP_DEV_BGA_RUNNING = (byte) 0x6;//  6  Marvell SOC background activity running
    public static final byte MARV_RSP_DEV_TIMEOUT = (byte) 0x7;	//  7  Marvell SOC Controller Command time out
   
    
    /**
     * Subcommand codes; both request builders place them at payload byte 2.
     */
    public static final byte MARV_CMD_GET_CTRL_INFO =  (byte)  0;  /**< to get controller information for each controller */
    public static final byte MARV_CMD_GET_BACKEND_STAT =(byte)  1;
    public static final byte MARV_CMD_GET_COMP_VER_INFO =(byte) 2;
    public static final byte MARV_CMD_GET_VD_INFO  =     (byte) 3;
    public static final byte  MARV_CMD_GET_PD_INFO  =    (byte) 4;
    public static final byte MARV_CMD_GET_MEDIA_PATROL_INFO = (byte) 5;
    public static final byte  MARV_CMD_CREATE_VD    =    (byte)  6;
    public static final byte  MARV_CMD_DELETE_VD    =    (byte)  7;
    public static final byte  MARV_CMD_REBUILD_VD   =    (byte)  8;
    public static final byte  MARV_CMD_IMPORT_VD    =    (byte)  9;
    public static final byte  MARV_CMD_SET_MEDIA_PATROL =(byte) 10;
    public static final byte  MARV_CMD_SET_PD_ATA_DATA  =(byte) 11;
    public static final byte  MARV_CMD_GET_PD_ATA_DATA  =(byte) 12;
    
    public static final byte  MARV_CMD_FW_START_UPDATE = (byte) 13;
    public static final byte  MARV_CMD_FW_TRANSMIT_DATA =(byte) 14;
    public static final byte  MARV_CMD_FW_CHECK_STATUS  =(byte) 15;
    public static final byte  MARV_CMD_FW_VERIFY_CHECKSUM =(byte)16;
    public static final byte  MARV_CMD_FW_RETURN_CHECKSUM =(byte)17;
    
    public static final byte  MARV_CMD_GET_VPD= (byte)18;
    public static final byte  MARV_CMD_SET_VPD   =(byte)19;
    public static final byte  MARV_CMD_OPERATE_VPD_FLASH   =(byte)20;
    
    public static final byte  MARV_RSP_DEV_UNKOWN = (byte) -1;
    
    /**
     * Field widths inside a raw VPD image, as read by VPD.fromRaw.
     */
    public static final int PNLength = 24;    
    public static final int PCBVerLength = 8;    
    public static final int SerailNumberLength = 24;    
    public static final int FWLength = 29;    
    public static final int MfgDateTimeStrLength = 16;    
    public static final int BatchStrLength = 8;    
    public static final int ControllerStrLength = 24;    
    
    /**
     * Each offset is the field's page number times 16, plus 3 where the writer prepends a
     * three-character tag. For example, the serial number is on page 4: 64 + 3 = 67. Date/time,
     * batch and controller sit exactly at page 9, 10 and 11 times 16 (144, 160, 176) because their
     * writers add no tag.
     */
    public static final int PNStrPosition= 3;
    public static final int PCBVerPosition= 35;
    public static final int SerialNumberPosition= 67;
    public static final int FWStrPosition= 115;
    public static final int MfgDateTimeStrPosition = 144;    
    public static final int BatchStrPosition = 160;    
    public static final int ControllerStrPosition = 176;    
	
	
	public MarvellRaidCommand(IPMIInterface ipmiInterface ) {
		super(ipmiInterface);
	}
	
	
	/**
	 * The payload is type, index and sub_command, then data copied verbatim, so a one-byte data
	 * array gives a four-byte request; data must not be null. The reply is whatever
	 * ipmiInterface.send returns, which may be null, and callers test for that.
	 */
	public IPMIMessage MarvellRaidStatusCommand(byte type, byte index,byte sub_command,byte[] data)
	{
		IPMIMessage msg = new IPMIMessage();

		byte[] input_data = new byte[3+data.length];
		
		input_data[0]=type;
		input_data[1]=index;
	        input_data[2]=sub_command;

		System.arraycopy(data, 0, input_data, 3, data.length);
	    
		msg.setCommandAndData((byte) 0xC0, (byte) 0xB2, input_data);
   
	        return ipmiInterface.send(msg);
	}
	

	/**
	 * This layout differs from MarvellRaidStatusCommand: byte 0 is a fixed 1, type moves to byte 1
	 * and index follows the subcommand, so that helper cannot build this request.
	 */
	public IPMIMessage getComponentVersionCommand(byte type, byte index) throws IPMIException
	{
		IPMIMessage msg = null;

		msg = new IPMIMessage();

		byte[] input_data = new byte[4];
		
		input_data[0]=1;//this is for marvell
		input_data[1]=type;
	        input_data[2]=MARV_CMD_GET_COMP_VER_INFO;
	        input_data[3]=index;

		msg.setCommandAndData((byte) 0xC0, (byte) 0xB2, input_data);

        return ipmiInterface.send(msg);
	}

	/**
	 * Sends subcommand 20 with argument 0, while StoreSPIFlash sends the same subcommand with 1. A
	 * null reply or a nonzero IPMI completion code throws. Otherwise the first reply byte is
	 * returned unchecked, and the caller must interpret it.
	 */
	public byte LoadSPIFlash(byte type,byte port) throws IPMIException
	{
		IPMIMessage msg = null;

		msg = MarvellRaidStatusCommand(type, port,MARV_CMD_OPERATE_VPD_FLASH,new byte[]{(byte) 0x0});

		if(msg==null) throw new IPMIException("Call getNVMEVPDCommand failed");
		if(msg.completionCode!=0) throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
		
		return msg.data[0];
	}

	public byte StoreSPIFlash(byte type,byte port) throws IPMIException
	{
		IPMIMessage msg = null;

		msg = MarvellRaidStatusCommand(type, port,MARV_CMD_OPERATE_VPD_FLASH,new byte[]{(byte) 0x1});

		if(msg==null) throw new IPMIException("Call getNVMEVPDCommand failed");
		if(msg.completionCode!=0) throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));
		
		return msg.data[0];
	}
	/**
	 * A non-static inner class, so each instance needs an enclosing MarvellRaidCommand; getVPD
	 * supplies it.
	 */
	public class VPD{
		public String PNStr;    
		public String PCBVer;    
		public String SerialNumber;    
		public String FWVer;
		public String MfgDate;
		public String MfgTime;
		public String Batch;
		public String Controller; 
		public byte checksum;
		/**
		 * data must hold at least 256 bytes because the checksum is read from index 0xff. Each
		 * field is copied from its fixed offset, decoded with the platform default charset and
		 * trimmed, which removes leading and trailing characters at or below space.
		 */
		public void fromRaw(byte[] data){
			byte[] PN = new byte[PNLength];
			byte[] PCBVersion= new byte[PCBVerLength];
			byte[] SN= new byte[SerailNumberLength];
			byte[] FW= new byte[FWLength];
			// The 16-byte manufacturing field is split in half: bytes 0–7 become MfgDate and bytes
			// 8–15 become MfgTime.
			byte[] DateTime= new byte[MfgDateTimeStrLength/2];
			byte[] Time= new byte[MfgDateTimeStrLength/2];
			byte[] BatchBytes=new byte[BatchStrLength];
			byte[] ControllerBytes= new byte[ControllerStrLength];

			System.arraycopy(data, PNStrPosition			,PN			,0,PNLength);
			System.arraycopy(data, PCBVerPosition			,PCBVersion	,0,PCBVerLength);
			System.arraycopy(data, SerialNumberPosition		,SN			,0,SerailNumberLength);
			System.arraycopy(data, FWStrPosition			,FW			,0,FWLength);
			System.arraycopy(data, MfgDateTimeStrPosition									,DateTime	,0,8);
			System.arraycopy(data, MfgDateTimeStrPosition+MfgDateTimeStrLength/2 			,Time		,0,8);
			System.arraycopy(data, BatchStrPosition			,BatchBytes	,0,BatchStrLength);
			System.arraycopy(data, ControllerStrPosition	,ControllerBytes,0,ControllerStrLength);
			
			PNStr = new String(PN).trim();
			PCBVer = new String(PCBVersion).trim();
			SerialNumber = new String(SN).trim();
			FWVer = new String(FW).trim();
			MfgDate = new String(DateTime).trim();

			MfgTime = new String(Time).trim();
			Batch = new String(BatchBytes).trim();
			Controller = new String(ControllerBytes).trim();
			// The checksum byte is stored as read; nothing here verifies it against the other
			// bytes.
			checksum = data[0xff];
			
		}

		public String toFormatedHeader () {
			StringBuffer output_buffer = new StringBuffer();

			output_buffer.append(String.format(" %-30s | %30s \n","Item","Value"));
			output_buffer.append(String.format(" %-30s | %30s \n","----","-----"));

			return output_buffer.toString();
		}

		public String toFormatedString () {
			StringBuffer output_buffer = new StringBuffer();
			String MfgDateTime="";

			MfgDateTime = MfgDate;
			// The time is appended only when present. A date "D" with time "T" prints as "D / T";
			// an empty time leaves just "D".
			if (MfgTime!=null && MfgTime.length()!=0) MfgDateTime += " / "+MfgTime;

			output_buffer.append(String.format(" %-30s | %30s \n","PN: ",PNStr));
			output_buffer.append(String.format(" %-30s | %30s \n","AOC Version: ",PCBVer));
			output_buffer.append(String.format(" %-30s | %30s \n","Serial Number: ",SerialNumber));
			output_buffer.append(String.format(" %-30s | %30s \n","Firmware Version: ",FWVer));
			output_buffer.append(String.format(" %-30s | %30s \n","Manufactured Date/Time: ",MfgDateTime));
			output_buffer.append(String.format(" %-30s | %30s \n","Batch: ",Batch));
			output_buffer.append(String.format(" %-30s | %30s \n","Controller: ",Controller));

			return output_buffer.toString();
		}
	}
	

	/**
	 * Requests one page with GET_VPD. It returns null on a nonzero completion code or a nonzero
	 * status byte; on success, reply bytes 1–16 are the page contents. If send returns null, the
	 * method returns the freshly allocated zero-filled 16-byte array, not null.
	 */
	public byte[] readVPDbyPage(byte type,byte port,byte page)
	{
		IPMIMessage msg = null;
		byte[] output_data=null,data = null;

		output_data = new byte[16];

		msg = MarvellRaidStatusCommand(type, port,MARV_CMD_GET_VPD,new byte[]{page});
		if(msg!=null) {
			if(msg.completionCode!=0 || msg.data[0]!=0) return null;

			data =msg.data;
			System.arraycopy(data, 1, output_data,0,16);
		}
		return output_data;
	}

	/**
	 * The request payload is the page number followed by exactly 16 bytes: input_data, then 0xff
	 * fill. A 6-byte input, for example, leaves data[7..16] as 0xff. input_data longer than 16
	 * bytes makes arraycopy throw IndexOutOfBoundsException. The method throws IPMIException on a
	 * null reply or a nonzero completion code, and otherwise returns the first reply byte.
	 */
	public byte writeVPDbyPage(byte type,byte port,byte page,byte[] input_data) throws IPMIException
	{
		IPMIMessage msg = null;
		byte[] data=null;

		data = new byte[17];
		data[0]=page;
		System.arraycopy(input_data, 0, data, 1,input_data.length);
		for (int a=input_data.length+1;a<17;a++) data[a]=(byte) 0xff;//add padding to fill the rest

		msg = MarvellRaidStatusCommand(type, port,MARV_CMD_SET_VPD,data);
		
		if(msg==null) throw new IPMIException("Call writeVPDbyPage failed");
		if(msg.completionCode!=0) throw new IPMIException(GlobalDefine.getCompletionCodeString(msg.completionCode));

		return msg.data[0];
	}


	/**
	 * Writes "PN:" plus the value to pages 0 and 1, with type 1 and port 0. Up to 16 bytes go to
	 * page 0, and page 1 is overwritten with all 0xff. Longer values put 16 bytes on page 0 and
	 * the rest on page 1; a 20-byte part number makes 23 bytes, split 16 + 7. Lengths count bytes
	 * from the default charset, not characters. Any failed write returns false, possibly after
	 * page 0 has already changed.
	 */
	public boolean writePN(String _pn)
	{
		byte[] PN = new String("PN:"+_pn).getBytes();
		int first_block_size =16,second_block_size=0;
		
		//don't care if it's equal 16 bytes
		if (PN.length<=first_block_size){ //less then 16
			try{writeVPDbyPage((byte)1, (byte)0, (byte)0, PN);
			    writeVPDbyPage((byte)1, (byte)0, (byte)1, new byte[]{(byte)0xff});}
			catch(IPMIException ex){return false;}
			
		}
		else{ //more then 16
			byte[] first_block = new byte[16];
			System.arraycopy(PN, 0, first_block, 0, 16);
			try{writeVPDbyPage((byte)1, (byte)0, (byte)0, first_block);}
			catch(IPMIException ex){return false;}

			second_block_size = PN.length-16;
			byte[] second_block = new byte[second_block_size];
			System.arraycopy(PN, 16, second_block, 0, second_block_size);
			try{writeVPDbyPage((byte)1, (byte)0, (byte)1, second_block);}
			catch(IPMIException ex){return false;}
		}
		
		return true;
	}

	/**
	 * Uses only page 2, so the tagged value must fit in 16 bytes, which leaves at most 13 bytes of
	 * version text.
	 */
	public boolean writePCBVersion(String _ver)
	{
		byte[] PCBVersion = new String("VP:"+_ver).getBytes();
		try{writeVPDbyPage((byte)1, (byte)0, (byte)2, PCBVersion);}
		catch(IPMIException ex){return false;}
		
		return true;
	}

	/**
	 * Follows the same two-page scheme as writePN, on pages 4 and 5 with the "SN:" tag.
	 */
	public boolean writeSerialNumber(String _sn)
	{
		byte[] SN = new String("SN:"+_sn).getBytes();
		int first_block_size =16,second_block_size=0;

		if (SN.length<=first_block_size){
			try{writeVPDbyPage((byte)1, (byte)0, (byte)4, SN);
			    writeVPDbyPage((byte)1, (byte)0, (byte)5, new byte[]{(byte)0xff});}
			catch(IPMIException ex){return false;}
		}
		else{
			byte[] first_block = new byte[16];
			System.arraycopy(SN, 0, first_block, 0, 16);
			try{writeVPDbyPage((byte)1, (byte)0, (byte)4, first_block);}
			catch(IPMIException ex){return false;}

			second_block_size = SN.length-16;
			byte[] second_block = new byte[second_block_size];

			System.arraycopy(SN, 16, second_block, 0, second_block_size);
			try{writeVPDbyPage((byte)1, (byte)0, (byte)5, second_block);}
			catch(IPMIException ex){return false;}

		}
		
		return true;
	}

	/**
	 * Follows the same two-page scheme as writePN, on pages 7 and 8 with the "FW:" tag.
	 */
	public boolean writeFWVersion(String _ver)
	{
		byte[] FWVer = new String("FW:"+_ver).getBytes();
		int first_block_size =16,second_block_size=0;

		if (FWVer.length<=first_block_size){
			try{writeVPDbyPage((byte)1, (byte)0, (byte)7, FWVer);
			    writeVPDbyPage((byte)1, (byte)0, (byte)8, new byte[]{(byte)0xff});}
			catch(IPMIException ex){return false;}
		}
		else{
			byte[] first_block = new byte[16];
			System.arraycopy(FWVer, 0, first_block, 0, 16);
			try{writeVPDbyPage((byte)1, (byte)0, (byte)7, first_block);}
			catch(IPMIException ex){return false;}

			second_block_size = FWVer.length-16;
			byte[] second_block = new byte[second_block_size];
			System.arraycopy(FWVer, 16, second_block, 0, second_block_size);
			try{writeVPDbyPage((byte)1, (byte)0, (byte)8, second_block);}
			catch(IPMIException ex){return false;}
		}
		
		return true;
	}

	/**
	 * Writes the value untagged to page 9. fromRaw reads string bytes 0–7 back as the date and
	 * bytes 8–15 as the time, and it must fit in 16 bytes.
	 */
	public boolean writeMfgDateTime(String _time)
	{
		byte[] MfgDateTime = _time.getBytes();
		try{writeVPDbyPage((byte)1, (byte)0, (byte)9, MfgDateTime);}
		catch(IPMIException ex){return false;}
		
		return true;
	}

	/**
	 * Writes the value untagged to page 10. fromRaw reads only 8 bytes back, so bytes 8–15 are
	 * stored but never shown.
	 */
	public boolean writeBatch(String _batch)
	{
		byte[] Batch = _batch.getBytes();
		try{writeVPDbyPage((byte)1, (byte)0, (byte)10, Batch);}
		catch(IPMIException ex){return false;}
		
		return true;
	}


	/**
	 * Writes the value untagged across pages 11 and 12, using writePN's split. fromRaw reads 24
	 * bytes from offset 176.
	 */
	public boolean writeController(String _controller)
	{
		byte[] Controller = _controller.getBytes();
		int first_block_size =16,second_block_size=0;

		if (Controller.length<=first_block_size){
			try{writeVPDbyPage((byte)1, (byte)0, (byte)11, Controller);
			    writeVPDbyPage((byte)1, (byte)0, (byte)12, new byte[]{(byte)0xff});}
			catch(IPMIException ex){return false;}
		}
		else{
			byte[] first_block = new byte[16];
			System.arraycopy(Controller, 0, first_block, 0, 16);
			try{writeVPDbyPage((byte)1, (byte)0, (byte)11, first_block);}
			catch(IPMIException ex){return false;}

			second_block_size = Controller.length-16;
			byte[] second_block = new byte[second_block_size];
			System.arraycopy(Controller, 16, second_block, 0, second_block_size);
			try{writeVPDbyPage((byte)1, (byte)0, (byte)12, second_block);}
			catch(IPMIException ex){return false;}
		}
		
		return true;
	}

	/**
	 * Returns "" when send gives null, and "N/A" on a nonzero completion code or status byte.
	 * Otherwise the version is built from reply bytes: the high and low nibbles of byte 2, then
	 * byte 3, then bytes 4–5 combined by twoBytesToIntMSB. For example, byte 2 = 0x12 and byte 3 =
	 * 5 start the string "1.2.5.".
	 */
	public String getControllerVersion(byte type, byte idx) throws IPMIException
	{
		byte[] versionBuffer=new byte[2];
		IPMIMessage msg = null;
		
		msg = getComponentVersionCommand(type, idx);
		String tempVer="";

		if(msg==null) return tempVer;
		if(msg.completionCode!=0 || msg.data[0]!=0) return "N/A";
		
		System.arraycopy(msg.data, 4,versionBuffer,0,2);
		tempVer = (msg.data[2]>>4)+"."+(msg.data[2]&0xf)+"."+msg.data[3]+"."+ByteUtility.twoBytesToIntMSB(versionBuffer);
	
		return tempVer;
		
	}

	/**
	 * The caller supplies the raw image, typically at least 256 bytes; see fromRaw.
	 */
	public VPD getVPD(byte[] data){
		VPD vpd = new VPD();
		vpd.fromRaw(data);
		return vpd;
	}

}
