/*
 * Decodes one memory-device record from a raw byte buffer into readable values and prints them as
 * a two-column table. The constructor passes the buffer to TypeStruct, then cuts it into one byte
 * array per field with successive getTypeLength calls. The getters turn those arrays into numbers
 * or labels only when asked, and nothing is cached. Text fields such as the locators, manufacturer
 * and part number are kept as one-byte string numbers, which toFormatedString and
 * getMemoryDeviceLocator use as indexes into strField. getSize and getMemorySize both switch to
 * the four-byte extended size when the two-byte size holds 0x7FFF.
 */
package com.velvera.ipmi.smbios;

import com.velvera.ipmi.ByteUtility;

import java.util.BitSet;

import org.apache.commons.lang3.ArrayUtils;

/**
   Memory Device
 */
public class MemoryDevice extends TypeStruct
{
    /**
     * Each field keeps the raw bytes of one record field as cut in the constructor, and every
     * getter decodes them again on each call.
     */
    byte[] arrayHandle;
    byte[] errorInfoHandle;
    byte[] totalWidth;
    byte[] dataWidth;
    byte[] size;
    byte[] formFactor;
    byte[] deviceSet;
    byte[] deviceLocator;
    byte[] bankLocator;
    byte[] memoryType;
    byte[] typeDetail;
    byte[] speed;
    byte[] manufacturer;
    byte[] serialNumber;
    byte[] assetTag;
    byte[] partNumber;
    byte[] attributes;
    byte[] extendedSize;
    byte[] clockSpeed;
    byte[] minVoltage;
    byte[] maxVoltage;
    byte[] configVoltage;

    public MemoryDevice(byte[] buf)
    {
        super(buf);

        // handles are reversed so their hex form reads most significant byte first
        arrayHandle = getTypeLength(WORD);
        ArrayUtils.reverse(arrayHandle);
        errorInfoHandle = getTypeLength(WORD);
        ArrayUtils.reverse(errorInfoHandle);
        // Unlike the handles, these keep their stored byte order, because they are decoded as
        // numbers by the ByteUtility integer helpers; their 'ffff' and '0000' text checks do not
        // depend on byte order.
        totalWidth = getTypeLength(WORD);
        dataWidth = getTypeLength(WORD);
        size = getTypeLength(WORD);                
        // Each getTypeLength call yields a different slice, so the order and widths (BYTE, WORD,
        // DWORD) of these calls decide which bytes each field gets; inserting or resizing one call
        // shifts every field after it.
        formFactor = getTypeLength(BYTE);
        deviceSet = getTypeLength(BYTE);
        deviceLocator = getTypeLength(BYTE);
        bankLocator = getTypeLength(BYTE);
        memoryType = getTypeLength(BYTE);
        typeDetail = getTypeLength(WORD);
        speed = getTypeLength(WORD);        
        manufacturer = getTypeLength(BYTE);
        serialNumber = getTypeLength(BYTE);
        assetTag = getTypeLength(BYTE);
        partNumber = getTypeLength(BYTE);
        attributes = getTypeLength(BYTE);
        extendedSize = getTypeLength(DWORD);
        clockSpeed = getTypeLength(WORD);        
        minVoltage = getTypeLength(WORD);        
        maxVoltage = getTypeLength(WORD);        
        configVoltage = getTypeLength(WORD);        
        strFieldCount = 8;
    }
    
    String getArrayHandle()
    {
    	return ByteUtility.bytesToHexNoSpace(arrayHandle);
    }
    
    /**
     * Compares the hex text of the reversed handle, ignoring case, with the two reserved values;
     * any other handle is returned inside 'Undefine (0x…)' with its hex text.
     */
    String getErrorInfoHandle()
    {
        String errorInfoHandleS =  ByteUtility.bytesToHexNoSpace(errorInfoHandle);
        if("fffe".equalsIgnoreCase(errorInfoHandleS))
        	return "Not provided";
        if("ffff".equalsIgnoreCase(errorInfoHandleS))
        	return "No error was detected";
        else
        	return "Undefine (0x" + errorInfoHandleS + ")";
    }
    
    /**
     * A stored 0xFFFF maps to 0, which toFormatedString prints as Unknown, so a real width of 0
     * looks the same.
     */
    int getTotalWidth()
    {
    	if("ffff".equalsIgnoreCase(ByteUtility.bytesToHexNoSpace(totalWidth)))
    		return 0;
    	else
    	{
            return ByteUtility.twoBytesToIntLSB(totalWidth);
    	}
    }
    
    /**
     * Same rule as getTotalWidth: 0xFFFF becomes 0 and prints as Unknown.
     */
    int getDataWidth()
    {
    	if("ffff".equalsIgnoreCase(ByteUtility.bytesToHexNoSpace(dataWidth)))
    		return 0;
    	else
        {
            return ByteUtility.twoBytesToIntLSB(dataWidth);
        }
    }
    
    /**
     * The checks run in order: 0x0000 and 0xFFFF are caught as text, 0x7FFF hands over to the
     * extended size, and then bit 15 picks kilobytes. For example 0x8200 loses bit 15 to give
     * 0x0200, shown as '512 KB', while 0x1000 is shown as '4096 MB'.
     */
    String getSize()
    {
        String sizeS = ByteUtility.bytesToHexNoSpace(size);

    	if("0000".equals(sizeS))
    		return "No memory device is installed";
    	if("ffff".equalsIgnoreCase(sizeS))
    		return "Unknown";
    	
    	int sizeV = ByteUtility.twoBytesToIntLSB(size);
    	if(sizeV == 0x7FFF)
    		return getExtendedSize() + " MB";
    	if((sizeV & 0x8000) != 0)
    		return (sizeV & 0x7FFF) + " KB";
    	return sizeV + " MB";
    }
    
    /**
     * The byte's hex text is matched against case labels written in upper case; a value with no
     * case, such as 0x00 or anything above 0x0F, comes back as 'Unknown (hh)' without a 0x prefix.
     */
    String getFormFactor()
    {
        String formFactorS = ByteUtility.byteToHex(formFactor[0]);
        switch(formFactorS)
        {
        	case "01":
        		return "Other";
        	case "02":
        		return "Unknown";            	
        	case "03":
        		return "SIMM";
        	case "04":
        		return "SIP";
        	case "05":
        		return "Chip";
        	case "06":
        		return "DIP";
        	case "07":
        		return "ZIP";
        	case "08":
        		return "Proprietary Card";
        	case "09":
        		return "DIMM";
        	case "0A":
        		return "TSOP";
        	case "0B":
        		return "Row of chips";
        	case "0C":
        		return "RIMM";
        	case "0D":
        		return "SODIMM";
        	case "0E":
        		return "SRIMM"; 
        	case "0F":
        		return "FB-DIMM";
        	default:
        		return "Unknown (" + formFactorS + ")";
        }        
    }
    
    /**
     * Only 0x00 and 0xFF get labels; any other value is shown as 0x followed by its hex text.
     */
    String getDeviceSet()
    {
    	String deviceSetS = ByteUtility.byteToHex(deviceSet[0]);
        switch(deviceSetS)
        {
        	case "00":
        		return "Not part of a set";
        	case "FF":
        		return "Unknown";
        	default:
        		return "0x" + deviceSetS;
        }        
    }
    
    /**
     * Returns the raw one-byte string number, sign-extended to int, which callers use as an index
     * into strField.
     */
    int getDeviceLocator()
    {
    	return deviceLocator[0];
    }
    
    int getBankLocator()
    {
    	return bankLocator[0];
    }
    
    /**
     * Codes 0x15 to 0x17, and any code above 0x1E, have no case and fall to the 'Unknown (0x hh)'
     * default.
     */
    String getMemoryType()
    {
        String memoryTypeS = ByteUtility.byteToHex(memoryType[0]);
        switch(memoryTypeS)
        {
        	case "01":
        		return "Other";
        	case "02":
        		return "Unknown";         	
        	case "03":
        		return "DRAM";
        	case "04":
        		return "EDRAM";
        	case "05":
        		return "VRAM";
        	case "06":
        		return "SRAM";
        	case "07":
        		return "RAM";
        	case "08":
        		return "ROM";
        	case "09":
        		return "FLASH";
        	case "0A":
        		return "EEPROM";
        	case "0B":
        		return "FEPROM";
        	case "0C":
        		return "EPROM";
        	case "0D":
        		return "CDRAM";
        	case "0E":
        		return "3DRAM";
        	case "0F":
        		return "SDRAM";
        	case "10":
        		return "SGRAM";
        	case "11":
        		return "RDRAM";
        	case "12":
        		return "DDR";
        	case "13":
        		return "DDR2";
        	case "14":
        		return "DDR2 FB-DIMM";
        	case "18":
        		return "DDR3";            	
        	case "19":
        		return "FBD2";
        	case "1A":
        		return "DDR4";
        	case "1B":
        		return "LPDDR";
        	case "1C":
        		return "LPDDR2";
        	case "1D":
        		return "LPDDR3";
        	case "1E":
        		return "LPDDR4";			        	              	
        	default:
        		return "Unknown (0x" + memoryTypeS + ")";
        }
    }
    
    /**
     * BitSet.valueOf numbers bits from the low bit of byte 0 upward, so bit 8 is the low bit of
     * the second byte. Bits 1 to 15 are tested in rising order and only the first set bit is
     * named. For example bytes {0x80, 0x20} set bits 7 and 13 but return only 'Synchronous'. If
     * none of bits 1 to 15 is set, including when only bit 0 is set, the whole field is shown as
     * hex.
     */
    String getTypeDetail()
    {
    	BitSet bs = BitSet.valueOf(typeDetail);
    	if(bs.get(1) == true)
    		return "Other";
    	if(bs.get(2) == true)
    		return "Unknown";
    	if(bs.get(3) == true)
    		return "Fast-paged";
    	if(bs.get(4) == true)
    		return "Static column";
    	if(bs.get(5) == true)
    		return "Pseudo-static";
    	if(bs.get(6) == true)
    		return "RAMBUS";
    	if(bs.get(7) == true)
    		return "Synchronous";
    	if(bs.get(8) == true)
    		return "CMOS";
    	if(bs.get(9) == true)
    		return "EDO";
    	if(bs.get(10) == true)            	
    		return "Window DRAM";
    	if(bs.get(11) == true)
    		return "Cache DRAM";            	
    	if(bs.get(12) == true)
    		return "Non-volatile";
    	if(bs.get(13) == true)
    		return "Registered (Buffered)";
    	if(bs.get(14) == true)
    		return "Unbuffered (Unregistered)";
    	if(bs.get(15) == true)
    		return "LRDIMM";              	
    	
    	return "Unknown (0x" + ByteUtility.bytesToHexNoSpace(typeDetail) + ")";
    }
    
    /**
     * The raw two-byte value is used; 0 is shown as Unknown by both toFormatedString and
     * getMemorySpeed.
     */
    int getSpeed()
    {
    	return ByteUtility.twoBytesToIntLSB(speed);
    }
    
    /**
     * Manufacturer, serial number, asset tag and part number work like getDeviceLocator: each
     * returns a one-byte string number used to index strField.
     */
    int getManufacturer()
    {
    	return manufacturer[0];
    }
    
    int getSerialNumber()
    {
    	return serialNumber[0];
    }

    int getAssetTag()
    {
    	return assetTag[0];
    }

    int getPartNumber()
    {
    	return partNumber[0];
    }
    
    int getAttributes()
    {
    	// rank is held in the low four bits
    	BitSet bs = BitSet.valueOf(this.attributes); 
    	// Masking with 0xF keeps bits 0-3, so an attribute byte of 0x1A gives 10. A result of 0 is
    	// shown as unknown rank information.
    	bs.and(BitSet.valueOf(new byte[]{0xF}));
    	return bitsToInt(bs);    	
    } 
    
    /**
     * Read as a whole four-byte value even when the two-byte size does not point here; callers
     * label it in MB.
     */
    int getExtendedSize()
    {
        return ByteUtility.fourBytesToIntByLSBFirst(extendedSize);
    }
    
    int getConfigClockSpeed()
    {
        return ByteUtility.twoBytesToIntLSB(clockSpeed);
    }
    
    int getMinVoltage()
    {
        return ByteUtility.twoBytesToIntLSB(minVoltage);
    }
    
    int getMaxVoltage()
    {
        return ByteUtility.twoBytesToIntLSB(maxVoltage);
    }
    
    int getConfigVoltage()
    {
        return ByteUtility.twoBytesToIntLSB(configVoltage);
    }

	/**
	 * Public form of the same strField lookup that toFormatedString uses for the Device Locator
	 * row; a null slot gives 'N/A'.
	 */
	public String getMemoryDeviceLocator() {
		return strField[this.getDeviceLocator()] != null ? strField[this.getDeviceLocator()] : "N/A";
	}

	/**
	 * Returns the bare number with no unit or KB flag handling, so a value with bit 15 set comes
	 * back as a large number.
	 */
	public int getMemorySize() {
		// Unlike getSize, 0x0000 gives 0 and 0xFFFF gives 65535 rather than a text label. 0x7FFF
		// gives the extended size.
		int sizeV = ByteUtility.twoBytesToIntLSB(size);
		return sizeV == 0x7FFF ? getExtendedSize() : sizeV;
	}

	public String getMemorySpeed() {
		// A speed of 2400 gives '@2400 MHz', and 0 gives 'Unknown'.
		return this.getSpeed() != 0 ? ("@" + this.getSpeed() + " MHz") : "Unknown";
	}
    
    @Override
    public String toFormatedString()
    {
        StringBuffer sb = new StringBuffer();        
        // Each row puts the label left-justified in 30 columns and the value right-justified in
        // 30. Masking type with 0xFF prints it as 0 to 255 even when it is held as a signed byte.
        sb.append(String.format(" %-30s | %30s \n", "Type", (type&0x000000FF) + " (0x" + getType() + ")"));
        sb.append(String.format(" %-30s | %30s \n", "Structure", "Memory Device"));
        // The length, handle, array handle and error-info handle rows appear only when debug is
        // set.
        if(debug == true)
        {
        	sb.append(String.format(" %-30s | %30s \n", "Length", (length&0x000000FF) + " (0x" + getLength() + ")"));
        	sb.append(String.format(" %-30s | %30s \n", "Handle", "0x" + getHandle()));
        	sb.append(String.format(" %-30s | %30s \n", "Array Handle", "0x" + getArrayHandle()));
        	sb.append(String.format(" %-30s | %30s \n", "Error Info Handle", getErrorInfoHandle()));
        }
        // Each ternary calls its getter again to build the text; the getters have no side effects,
        // so calling twice gives the same value.
        sb.append(String.format(" %-30s | %30s \n", "Total Width", getTotalWidth() != 0 ? getTotalWidth() + " bits" : "Unknown"));
        sb.append(String.format(" %-30s | %30s \n", "Data Width", getDataWidth() != 0 ? getDataWidth() + " bits" : "Unknown"));
        sb.append(String.format(" %-30s | %30s \n", "Size", getSize()));
        sb.append(String.format(" %-30s | %30s \n", "Form Factor", getFormFactor()));
        sb.append(String.format(" %-30s | %30s \n", "Device Set", getDeviceSet()));
        // Rows for string fields print the strField entry at that string number, or N/A when the
        // entry is null.
        sb.append(String.format(" %-30s | %30s \n", "Device Locator", strField[getDeviceLocator()] != null ? strField[getDeviceLocator()] : "N/A"));
        sb.append(String.format(" %-30s | %30s \n", "Bank Locator", strField[getBankLocator()] != null ? strField[getBankLocator()] : "N/A"));
        sb.append(String.format(" %-30s | %30s \n", "Memory Type", getMemoryType()));
        sb.append(String.format(" %-30s | %30s \n", "Type Detail", getTypeDetail()));
        sb.append(String.format(" %-30s | %30s \n", "Speed", getSpeed() != 0 ? getSpeed() + " MHz" : "Unknown"));
        sb.append(String.format(" %-30s | %30s \n", "Manufacturer", strField[getManufacturer()] != null ? strField[getManufacturer()] : "N/A"));
        sb.append(String.format(" %-30s | %30s \n", "Serial Number", strField[getSerialNumber()] != null ? strField[getSerialNumber()] : "N/A"));
        sb.append(String.format(" %-30s | %30s \n", "Asset Tag", strField[getAssetTag()] != null ? strField[getAssetTag()] : "N/A"));
        sb.append(String.format(" %-30s | %30s \n", "Part Number", strField[getPartNumber()] != null ? strField[getPartNumber()] : "N/A"));
        sb.append(String.format(" %-30s | %30s \n", "Attributes", getAttributes() != 0 ? ("Rank: " + getAttributes()) : "Unknown rank information"));
        // This row is printed for every record, even when getSize did not use the extended size.
        sb.append(String.format(" %-30s | %30s \n", "Extended Size", getExtendedSize() + " MB"));
        sb.append(String.format(" %-30s | %30s \n", "Config Clock Speed", getConfigClockSpeed() != 0 ? getConfigClockSpeed() + " MHz" : "Unknown"));
        // Voltages are divided by 1000 to show volts, so a stored 1200 prints as '1.2 V'; 0 prints
        // as Unknown.
        sb.append(String.format(" %-30s | %30s \n", "Minimum Voltage", getMinVoltage() != 0 ? (getMinVoltage() / 1000.0f) + " V" : "Unknown"));
        sb.append(String.format(" %-30s | %30s \n", "Maximum Voltage", getMaxVoltage() != 0 ? (getMaxVoltage() / 1000.0f) + " V" : "Unknown"));
        sb.append(String.format(" %-30s | %30s \n", "Configured Voltage", getConfigVoltage() != 0 ? (getConfigVoltage() / 1000.0f) + " V" : "Unknown"));
        sb.append(String.format("\n"));
		return sb.toString();
    }
    
}
