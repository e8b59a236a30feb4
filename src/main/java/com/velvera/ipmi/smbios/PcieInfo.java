/*
 * Decodes one PCIe record from a raw byte buffer and prints it as a two-column table. The
 * constructor passes the buffer to TypeStruct and cuts fixed-width fields in record order with
 * getTypeLength. The vendor, device and sub IDs are byte-reversed so their getters can show them
 * as hex, while the slot number and the two four-byte link values are decoded as integers. In
 * toFormatedString the Length and Handle rows are added only in debug mode, and the link values
 * are printed without units or scaling.
 */
package com.velvera.ipmi.smbios;

import com.velvera.ipmi.ByteUtility;

import org.apache.commons.lang3.ArrayUtils;

/**
   PCIe Information
*/

public class PcieInfo extends TypeStruct
{
    byte[] classCode;
    byte[] slotNumber;
    byte[] vendorId;
    byte[] deviceId;
    byte[] subVendorId;
    byte[] subDeviceId;
    byte[] linkSpeed;
    byte[] linkWidth;    

    public PcieInfo(byte[] buf)
    {
        super(buf);                
        // The order and widths of these getTypeLength calls set which bytes each field gets;
        // changing one shifts every later field.
        classCode = getTypeLength(BYTE);
        slotNumber = getTypeLength(WORD);        
        // IDs are reversed so their hex form reads most significant byte first
        vendorId = getTypeLength(WORD);
        ArrayUtils.reverse(vendorId);
        deviceId = getTypeLength(WORD);
        ArrayUtils.reverse(deviceId);
        subVendorId = getTypeLength(WORD);
        ArrayUtils.reverse(subVendorId);        
        subDeviceId = getTypeLength(WORD);
        ArrayUtils.reverse(subDeviceId);
        linkSpeed = getTypeLength(DWORD);        
        linkWidth = getTypeLength(DWORD);
        strFieldCount = 3;
    }
    
    byte getClassCode()
    {
        return classCode[0];
    }
    
    /**
     * The slot number keeps its stored byte order because it is decoded as an integer rather than
     * shown as hex.
     */
    int getSlotNumber()
    {
        return ByteUtility.twoBytesToIntLSB(slotNumber);
    }
    
    String getVendorId()
    {
        return ByteUtility.bytesToHexNoSpace(vendorId);
    }
    
    String getDeviceId()
    {
        return ByteUtility.bytesToHexNoSpace(deviceId);
    }
    
    String getSubVendorId()
    {
        return ByteUtility.bytesToHexNoSpace(subVendorId);
    }
    
    String getSubDeviceId()
    {
        return ByteUtility.bytesToHexNoSpace(subDeviceId);
    }
       
    int getLinkSpeed()
    {
        return ByteUtility.fourBytesToIntByLSBFirst(linkSpeed);
    }
    
    int getLinkWidth()
    {
        return ByteUtility.fourBytesToIntByLSBFirst(linkWidth);
    }
    
    @Override
    public String toFormatedString()
    {
        StringBuffer sb = new StringBuffer();        
        sb.append(String.format(" %-30s | %30s \n", "Type", (type&0x000000FF) + " (0x" + getType() + ")"));
        sb.append(String.format(" %-30s | %30s \n", "Structure", "PCIe Information"));  
        if(debug == true)
        {
        	sb.append(String.format(" %-30s | %30s \n", "Length", (length&0x000000FF) + " (0x" + getLength() + ")"));
        	sb.append(String.format(" %-30s | %30s \n", "Handle", "0x" + getHandle()));
        }        
        // The single class-code byte is shown as hex text after a 0x prefix.
        sb.append(String.format(" %-30s | %30s \n", "PCI Class Code", "0x" + ByteUtility.byteToHex(getClassCode())));
        sb.append(String.format(" %-30s | %30s \n", "Slot Number", getSlotNumber()));
        sb.append(String.format(" %-30s | %30s \n", "Vendor ID", "0x" + getVendorId()));
        sb.append(String.format(" %-30s | %30s \n", "Device ID", "0x" + getDeviceId()));
        sb.append(String.format(" %-30s | %30s \n", "SubVendor ID", "0x" + getSubVendorId()));
        sb.append(String.format(" %-30s | %30s \n", "SubDevice ID", "0x" + getSubDeviceId()));
        // Link speed and width are printed as bare integers with no unit or scaling.
        sb.append(String.format(" %-30s | %30s \n", "Link Speed", getLinkSpeed()));
        sb.append(String.format(" %-30s | %30s \n", "Link Width", getLinkWidth()));
        sb.append(String.format("\n"));
       return sb.toString();
    }
}
