/*
 * Models an alert-format message block. The constructor fills default IANA bytes and message type,
 * raw serializes the eight-byte header, and fromRaw parses a 24-byte block that adds a second IANA
 * number, OEM bytes, supported entities and interactions and six reserved bytes.
 */
package com.velvera.ipmi;

/*
 * ASF (Alert Standard Format) Message
 */
public class ASFMessage {
	byte IANAnum[]=new byte[4];
	byte messageTag;
	byte messageType;
	byte reserved;
	byte dataLength;

	byte IANAnum2[]=new byte[4];
	byte OEMDefined[]=new byte[4];
	byte supportedEntities;
	byte supportedInteractions;
	byte reserved6bytes[]=new byte[6];
	
	public ASFMessage(){
		IANAnum[0]=0;
		IANAnum[1]=0;
		IANAnum[2]=0x11;
		IANAnum[3]=(byte)0xbe;

		messageType=(byte)0x80;
		messageTag=0;
		reserved=0;
		dataLength=0;		
	}

	/**
	 * Only the eight header bytes are written, with type before tag; fields from offset 8 onward
	 * are left out, so raw of a parsed block is shorter than its input.
	 */
	public byte[] raw(){

		byte[] raw=new byte[8];	
		System.arraycopy(IANAnum, 0, raw, 0, 4);
		raw[4]=messageType;
		raw[5]=messageTag;
		raw[6]=reserved;
		raw[7]=dataLength;

		return raw;
	}
	
	/**
	 * raw must hold at least 24 bytes, offsets 0 to 23, or an arraycopy or index read throws; the
	 * constructor's defaults are all overwritten by parsed bytes.
	 */
	public static ASFMessage fromRaw(byte[] raw){
		ASFMessage block=new ASFMessage();
		System.arraycopy(raw, 0, block.IANAnum, 0, 4);;
		block.messageType=raw[4];
		block.messageTag=raw[5];;
		block.reserved=raw[6];
		block.dataLength=raw[7];
		
		System.arraycopy(raw, 8, block.IANAnum2, 0, 4);
		System.arraycopy(raw, 12, block.OEMDefined, 0, 4);
		block.supportedEntities=raw[16];
		block.supportedInteractions=raw[17];
		
		System.arraycopy(raw, 18, block.reserved6bytes, 0, 6);
				
		return block;
	}
	
	/**
	 * dataLength is not printed.
	 */
	@Override
	public String toString(){

		return new StringBuffer()
		.append("IANANum               = "+ByteUtility.bytesToHex(IANAnum)+"\n")	
		.append("messageTag            = "+ByteUtility.byteToHex(messageTag)+"\n")
		.append("messageType           = "+ByteUtility.byteToHex(messageType)+"\n")
		.append("reserved              = "+ByteUtility.byteToHex(reserved)+"\n") 
		.append("IANAnum2              = "+ByteUtility.bytesToHex(IANAnum2)+"\n") 
		.append("OEMDefined            = "+ByteUtility.bytesToHex(OEMDefined)+"\n") 
		.append("supportedEntities     = "+ByteUtility.byteToHex(supportedEntities)+"\n") 
		.append("supportedInteractions = "+ByteUtility.byteToHex(supportedInteractions)+"\n") 
		.append("reserved6bytes        = "+ByteUtility.bytesToHex(reserved6bytes)+"\n")
		.toString();
	}
	
}
