/*
 * Parses a raw device-info response from an IPMI interface into byte fields and renders them as
 * text in several formats. fromRaw fills every field and keeps the source array in raw. The
 * formatting methods then read the parsed fields, except toNM20ReadableString, which reads most
 * values straight from raw by index. The auxiliary firmware bytes and the usingAuxiliaryFWVesion
 * flag are filled only from a 15-byte response, and the third-version-number methods read the
 * first of those bytes.
 */
package com.velvera.ipmi;

/**		A DeviceInfo object holds device data received from an IPMI interface. */
public class DeviceInfo
{
	public byte	deviceID;
	public byte	deviceRevision;
	public byte	firmwareRevision1;
	public byte	firmwareRevision2;
	public byte	additionalDeviceSupport;
	public byte[]	manufacturerID;
	public byte[]	productID;
	/**
	 * Always 4 bytes after fromRaw, and all zero unless the response was exactly 15 bytes long, so
	 * index 0 reads 0 when no auxiliary data came.
	 */
	public byte[] 	auxiliaryFirmwareRevisionInfo;
	public byte	IPMIVersion;
	/**
	 * The array passed to fromRaw itself, not a copy; toNM20ReadableString indexes it up to
	 * position 14.
	 */
	public byte[]	raw;
	
	/**
	 * Set by fromRaw only for a 15-byte response; toReadableStringWith3rdVersionNumber uses it to
	 * decide whether to print the auxiliary bytes.
	 */
	public boolean usingAuxiliaryFWVesion = false;
	
	/** Generates a DeviceInfo object from raw byte data.
	 *
	 *	@param raw a byte array containing raw data from the IPMI interface to be parsed
	 *	@return the parsed DeviceInfo, or null if fewer than 11 bytes are given
	 */
	public static DeviceInfo fromRaw(byte[] raw)
	{
		// Eleven bytes cover the six single-byte fields plus the 3-byte manufacturer ID and 2-byte
		// product ID (indices 0 to 10), so anything shorter yields null instead of an index error.
		if (raw.length < 11)
			return null;
		
		DeviceInfo info = new DeviceInfo();

		info.deviceID = raw[0];
		info.deviceRevision = raw[1];
		info.firmwareRevision1 = raw[2];
		info.firmwareRevision2 = raw[3];
		// Byte 4 is the IPMI version and byte 5 the additional-support byte, so the response order
		// differs from the field declaration order.
		info.IPMIVersion = raw[4];
		info.additionalDeviceSupport = raw[5];
		info.manufacturerID = new byte[3];
		info.productID = new byte[2];
		// Allocated for every response, so later reads of index 0 never meet a null array even
		// when no auxiliary bytes were sent.
		info.auxiliaryFirmwareRevisionInfo = new byte[4];
		
		// Bytes 6-8 become the manufacturer ID and bytes 9-10 the product ID, copied into fresh
		// arrays.
		System.arraycopy(raw, 6, info.manufacturerID, 0, 3);
		System.arraycopy(raw, 9, info.productID, 0, 2);
	
		// Only an exact length of 15 takes bytes 11-14 as auxiliary data; any other length of 11
		// or more parses without them and leaves the flag false.
		if ( raw.length == 15 )
		{
			System.arraycopy(raw, 11, info.auxiliaryFirmwareRevisionInfo, 0, 4);
			info.usingAuxiliaryFWVesion = true;
		}
		
		// Kept by reference, so later changes to the caller's array show up in raw-based output.
		info.raw = raw;
		
		return info;
	}

	/**
	 * 	Generates a human readable string containing the contents of this DeviceInfo object.
	 * 
	 * 	@return a String describing the actual DeviceInfo object
	 */
	public String toReadableString()
	{

		StringBuffer ret = new StringBuffer();
		// The major revision is appended as a signed decimal byte and the minor one through
		// ByteUtility.byteToHex, joined by a dot.
		ret.append("Firmware Revision  = " + firmwareRevision1 + "."
							+ ByteUtility.byteToHex(firmwareRevision2) + "\n");
		// Only a version byte equal to 2 is named; any other value prints Unknown.
		ret.append("IPMI Version       = " + (IPMIVersion == 0x2 ? "2.0" : "Unknown") + "\n");
		ret.append("Manufacturer ID    = " + ByteUtility.bytesToHex(manufacturerID) + "\n");
		ret.append("product ID         = " + ByteUtility.bytesToHex(productID));
		return ret.toString();
	}
	
	
	public String toReadableStringWith3rdVersionNumber()
	{

		StringBuffer ret = new StringBuffer();
		// %02d pads the major revision to two digits (3 becomes 03), and the third part is the
		// first auxiliary byte in hex, which is 0 when fromRaw saw no 15-byte response.
		ret.append("Firmware Revision  = " + String.format("%02d", firmwareRevision1) + "."
							+ ByteUtility.byteToHex(firmwareRevision2) + "." + ByteUtility.byteToHex(auxiliaryFirmwareRevisionInfo[0])+ "\n");
		ret.append("IPMI Version       = " + (IPMIVersion == 0x2 ? "2.0" : "Unknown") + "\n");
		ret.append("Manufacturer ID    = " + ByteUtility.bytesToHex(manufacturerID) + "\n");
		ret.append("product ID         = " + ByteUtility.bytesToHex(productID) + "\n");
		
		// The four auxiliary bytes are listed only when they came from the response.
		if ( usingAuxiliaryFWVesion )
		{
			ret.append("Auxiliary Firmware Revision Info = " + ByteUtility.bytesToHex(auxiliaryFirmwareRevisionInfo) + "\n");
		}
		
		return ret.toString();
	}	
	
	public String to3rdVersionNumber()
	{
		// Unlike the other formatters, the minor revision goes through bcdToInt and the auxiliary
		// byte prints as a signed decimal, so bytes above 0x7F show as negative numbers.
		return firmwareRevision1 + "." + ByteUtility.bcdToInt(firmwareRevision2) + "." + auxiliaryFirmwareRevisionInfo[0];
	}

	/**
	 * 	Generates a human readable string with each field in the DeviceInfo on its owns line.
	 * 
	 * 	@return a String describing the actual DeviceInfo object.
	 * 
	 */
	@Override
	public String toString()
	{
		StringBuffer ret = new StringBuffer();
		// Every field is printed in hex with an h suffix, one per line, including the auxiliary
		// bytes whether or not they were received.
		ret.append("Device ID = " + ByteUtility.byteToHex(deviceID) + "h \n");
		ret.append("Device Revision = " + ByteUtility.byteToHex(deviceRevision) + "h \n");
		ret.append("Firmware Revision 1 = " + ByteUtility.byteToHex(firmwareRevision1) + "h \n");
		ret.append("Firmware Revision 2 = " + ByteUtility.byteToHex(firmwareRevision2) + "h \n");
		ret.append("IPMI Version = " + ByteUtility.byteToHex(IPMIVersion) + "h \n");
		ret.append("Additional Device Support = " + ByteUtility.byteToHex(additionalDeviceSupport) + "h \n");
		ret.append("Device Revision = " + ByteUtility.byteToHex(deviceRevision) + "h \n");
		ret.append("Manufacturer ID = " + ByteUtility.bytesToHex(manufacturerID) + "h \n");
		ret.append("product ID = " + ByteUtility.bytesToHex(productID) + "h \n");
		ret.append("Auxiliary Firmware Revision Info = " + ByteUtility.bytesToHex(auxiliaryFirmwareRevisionInfo) + "h \n");
		
		return ret.toString();
	}

	/**
	 * Reads raw directly by index, so it needs an object built by fromRaw from at least 15 bytes;
	 * a shorter array throws an index error at byte 12, 13 or 14.
	 */
	public String toNM20ReadableString()
	{
		StringBuffer ret = new StringBuffer();
		// The bracketed name is added only when the device ID byte is 0x50; otherwise nothing
		// follows the hex value.
		ret.append("Device ID         = " + ByteUtility.byteToHex(raw[0]) + "h " + 
					(raw[0] == 0x50? "(Intel Management Engine)":"") + " \n");
		ret.append("Firmware Version  = " + (byte)(0x7F & raw[2]) + "." + (byte)(( 0xF0 & raw[3] ) >> 4) + "." + 
					(byte)(0xF & raw[3]) + "." + (((byte)((0xff & raw[12]) >> 4) != 0 )?(byte)((0xff & raw[12]) >> 4):"") + (byte)(0xF & raw[12]) + (byte)((0xff & raw[13]) >> 4) + "\n");
		ret.append("IPMI Version      = " + ( raw[4] == 0x2 ? "2.0" : "Unknown" ) + "\n");
		ret.append("Manufacturer ID   = " + ByteUtility.bytesToHex(manufacturerID) + "\n");
		
		// Byte 9, the first product-ID byte, selects the platform name; any value not listed, such
		// as 0x14 to 0x16, prints unknown platform.
		switch( raw[9] )
		{
			case 0x00:
				ret.append("product ID Minor Ver = Tylersburg platform \n");
				break;
			case 0x01:
				ret.append("product ID Minor Ver = Bromolow platform \n");
				break;
			case 0x02:
				ret.append("product ID Minor Ver = Romley platform \n");
				break;
			case 0x03:
				ret.append("product ID Minor Ver = Denlow platform \n");
				break;
			case 0x04:
				ret.append("product ID Minor Ver = Brickland platform \n");
				break;
			case 0x05:
				ret.append("product ID Minor Ver = Grantley platform \n");
				break;
			case 0x06:
				ret.append("product ID Minor Ver = Grangeville platform \n");
				break;
			case 0x07:
				ret.append("product ID Minor Ver = Groveport Self Boot platform \n");
				break;
			case 0x08:
				ret.append("product ID Minor Ver = Groveport Leverage Boot platform \n");
				break;
			case 0x09:
				ret.append("product ID Minor Ver = Greenlow platform \n");
				break;
			case 0x0A:
				ret.append("product ID Minor Ver = Purley platform \n");
				break;
			case 0x0B:
				ret.append("product ID Minor Ver = Harrisonville platform \n");
				break;
			case 0x0C:
				ret.append("product ID Minor Ver = Purley-EPO platform \n");
				break;
			case 0x0D:
				ret.append("product ID Minor Ver = Monte Vista platform \n");
				break;
			case 0x0E:
				ret.append("product ID Minor Ver = Bakerville platform \n");
				break;
			case 0x0F:
				ret.append("product ID Minor Ver = Whitley platform \n");
				break;
			case 0x10:
				ret.append("product ID Minor Ver = Mehlow platform \n");
				break;
			case 0x11:
				ret.append("product ID Minor Ver = Idaville platform \n");
				break;
			case 0x12:
				ret.append("product ID Minor Ver = Jacobsville platform \n");
				break;
			case 0x13:
				ret.append("product ID Minor Ver = Whitley-Cooper Lake platform \n");
				break;						
			case 0x17:
				ret.append("product ID Minor Ver = Tatlow platform \n");
				break;
			case 0x18:
				ret.append("product ID Minor Ver = EagleStream platform \n");
				break;
			case 0x19:
				ret.append("product ID Minor Ver = Catlow platform \n");
				break;
			default:
				ret.append("product ID Minor Ver = unknown platform \n");
				break;
		}
		// When byte 11 is exactly 0x13 the whole DCMI and interface-version section is left out.
		// Otherwise its high nibble picks the DCMI revision and its low nibble the interface
		// version, and a nibble with no listed value leaves its label with no text; for example
		// 0x02 prints DCMI not implemented/enabled and NM Revision v2.0.
		if( raw[11] != 0x13 )
		{
			ret.append("Implemented DCMI version = ");
			if((byte)(raw[11] & 0xF0) == 0x0 ) ret.append(" DCMI not implemented/enabled");
			if((byte)(raw[11] & 0xF0) == 0x10 ) ret.append(" DCMI Revision 1.0");
			if((byte)(raw[11] & 0xF0) == 0x20 ) ret.append(" DCMI Revision 1.1");
			if((byte)(raw[11] & 0xF0) == 0x30 ) ret.append(" DCMI Revision 1.5");
			
			ret.append("\nImplemented Intel NM IPMI interface version = ");
			if((byte)(raw[11] & 0x0F) == 0x0 ) ret.append(" Intel NM not implemented/enabled");
			if((byte)(raw[11] & 0x0F) == 0x1 ) ret.append(" NM Revision v1.5");
			if((byte)(raw[11] & 0x0F) == 0x2 ) ret.append(" NM Revision v2.0");
			if((byte)(raw[11] & 0x0F) == 0x3 ) ret.append(" NM Revision v3.0");
			if((byte)(raw[11] & 0x0F) == 0x4 ) ret.append(" NM Revision v4.0");
			if((byte)(raw[11] & 0x0F) == 0x5 ) ret.append(" NM Revision v5.0");
			if((byte)(raw[11] & 0x0F) == 0x6 ) ret.append(" NM Revision v6.0");
				
			ret.append("\n");
		}
		
		// Only the two low bits of byte 14 count; value 3 is the unspecified case, and for example
		// 0x01 reads as operational image 1.
		switch(raw[14] & 0x03)
		{
			case 0x00:
				ret.append("Image Flag = recovery image \n");
				break;
			case 0x01:
				ret.append("Image Flag = operational image 1 \n");
				break;
			case 0x02:
				ret.append("Image Flag = operational image 2 \n");
				break;										
			default:
				ret.append("Image Flag = unspecified \n");
				break;
		}
		ret.append("raw  = " + ByteUtility.bytesToHex(raw) + "\n");
			
		// The top bit of the major firmware byte, masked out of the version above, marks the
		// update or recovery state and adds the warning block.
		if( (byte)(firmwareRevision1 & 0x80) == (byte)0x80 )
		{
			ret.append("\n!!! Firmware is in following status !!!\n1. Device firmware update or self-initialization in progress \n2. Firmware in the recovery boot-loader mode \n");
		}
		return ret.toString();
	}

	/**
	 * Same three-part layout as toReadableStringWith3rdVersionNumber without padding; the int cast
	 * keeps the sign, so a major byte above 0x7F prints negative.
	 */
	public String showFirmwareRevisionWith3rdVersionNumber()
	{
		StringBuffer ret = new StringBuffer();
		ret.append((int)firmwareRevision1 + "." + ByteUtility.byteToHex(firmwareRevision2) + "." + ByteUtility.byteToHex(auxiliaryFirmwareRevisionInfo[0]) );		
		return ret.toString();
	}

	/**
	 * Two-part form of the method above, without the auxiliary byte.
	 */
	public String showFirmwareRevision()
	{
		StringBuffer ret = new StringBuffer();
		ret.append((int)firmwareRevision1 + "." + ByteUtility.byteToHex(firmwareRevision2) );
		return ret.toString();
	}
	
	/**
	 * Setters only replace fields and leave raw as it is, so toNM20ReadableString keeps showing
	 * what it reads from raw; array arguments are stored without copying.
	 */
	public void setDeviceID(byte deviceID)
	{
		this.deviceID = deviceID;
	}
	
	public void setDeviceRevision(byte deviceRevision)
	{
		this.deviceRevision = deviceRevision;
	}
	
	public void setFirmwareRevision1(byte firmwareRevision1)
	{
		this.firmwareRevision1 = firmwareRevision1;
	}
	
	public void setFirmwareRevision2(byte firmwareRevision2)
	{
		this.firmwareRevision2 = firmwareRevision2;
	}
	
	public void setAdditionalDeviceSupport(byte additionalDeviceSupport)
	{
		this.additionalDeviceSupport = additionalDeviceSupport;
	}
	
	public void setManufacturerID(byte[] manufacturerID)
	{
		this.manufacturerID = manufacturerID;
	}
	
	public void setProductID(byte[] productID)
	{
		this.productID = productID;
	}
	
	public void setAuxiliaryFirmwareRevisionInfo(byte[] auxiliaryFirmwareRevisionInfo)
	{
		this.auxiliaryFirmwareRevisionInfo = auxiliaryFirmwareRevisionInfo;
	}
	
	public void setIPMIVersion(byte IPMIVersion)
	{
		this.IPMIVersion = IPMIVersion;
	}
	
	/**
	 * Array getters return the stored arrays themselves, so writing into them changes this object.
	 */
	public byte getDeviceID()
	{
		return this.deviceID;
	}
	
	public byte getDeviceRevision()
	{
		return this.deviceRevision;
	}
	
	public byte getFirmwareRevision1()
	{
		return this.firmwareRevision1;
	}
	
	public byte getFirmwareRevision2()
	{
		return this.firmwareRevision2;
	}
	
	public byte getAdditionalDeviceSupport()
	{
		return this.additionalDeviceSupport;
	}
	
	public byte[] getManufacturerID()
	{
		return this.manufacturerID;
	}
	
	public byte[] getProductID()
	{
		return this.productID;
	}
	
	public byte[] getAuxiliaryFirmwareRevisionInfo()
	{
		return this.auxiliaryFirmwareRevisionInfo;
	}
	
	public byte getIPMIVersion()
	{
		return this.IPMIVersion;
	}
	
	public static void main(String[] args)
	{
		byte[] data = { (byte)0x50, (byte)0x01, (byte)0x03, (byte)0x04, (byte)0x02, (byte)0x21, (byte)0x57, (byte)0x01, (byte)0x00, (byte)0x03, (byte)0x0B, (byte)0x02, (byte)0x29, (byte)0x10, (byte)0x01 };
		
		StringBuffer ret = new StringBuffer();

		ret.append("Firmware Version  = " + (byte)(0x7F & data[2]) + "." + (byte)(( 0xF0 & data[3] ) >> 4) + "." + (byte)(0xF & data[3]) + "." + (((byte)((0xff & data[12]) >> 4) != 0 )?(byte)((0xff & data[12]) >> 4):"") + (byte)(0xF & data[12]) + (byte)((0xff & data[13]) >> 4) + "\n");

		System.out.println(ret.toString());
	}
	
}
