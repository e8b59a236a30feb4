/*
 * Decodes one NIC record from a raw byte buffer and prints it as a two-column table with its own
 * column header. The constructor passes the buffer to TypeStruct and cuts fixed-width fields in
 * record order with getTypeLength. The four PCI IDs are byte-reversed so their getters can show
 * them as hex. Slot, speeds and port index are decoded as integers by ByteUtility. The MAC field
 * is 32 bytes wide, but only the first six bytes are printed, and the firmware version is a
 * one-byte string number looked up in strField.
 */
package com.velvera.ipmi.smbios;

import com.velvera.ipmi.ByteUtility;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
   NIC Information
*/

public class NicInfo extends TypeStruct
{
    byte[] classCode;
    byte[] slotNumber;
    byte[] vendorId;
    byte[] deviceId;
    byte[] subVendorId;
    byte[] subDeviceId;
    byte[] maxSpeed;
    byte[] currentSpeed;
    byte[] portIndex;
    byte[] macAddress;
    byte[] fwVersion;    

    public NicInfo(byte[] buf)
    {
        super(buf);                

        // Each getTypeLength call takes a new slice, so the order and widths of these calls set
        // which bytes each field gets.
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
        maxSpeed = getTypeLength(DWORD);
        currentSpeed = getTypeLength(DWORD);
        portIndex = getTypeLength(WORD);
        // The MAC field is read as a 32-byte block; getMacAddress formats all of it, and
        // toFormatedString cuts the text down.
        macAddress = getTypeLength(32);
        fwVersion = getTypeLength(BYTE);
        strFieldCount = 3;
    }
    
    byte getClassCode()
    {
        return classCode[0];
    }
    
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
       
    int getMaxSpeed()
    {
        return ByteUtility.fourBytesToIntByLSBFirst(maxSpeed);
    }
    
    int getCurrentSpeed()
    {
        return ByteUtility.fourBytesToIntByLSBFirst(currentSpeed);
    }
    
    int getPortIndex()
    {
        return ByteUtility.twoBytesToIntLSB(portIndex);
    }
    
    /**
     * Turns the space-separated hex of all 32 bytes into colon-separated text.
     */
    String getMacAddress()
    {
        return ByteUtility.bytesToHex(macAddress).replaceAll(" ", ":");
    }
    
    /**
     * Returns the one-byte string number used to index strField for the firmware version.
     */
    int getFWVersion()
    {
        return fwVersion[0];
    }
    
    /**
     * Prints a blank line, then 'Item' and 'Value' headings with dashed rules in the same 30/30
     * column layout as the data rows.
     */
    @Override
    public String toFormatedHeader()
    {
        StringBuffer sb = new StringBuffer();                
        sb.append(String.format("\n"));        
        sb.append(String.format(" %-30s | %30s \n", "Item", "Value"));
        sb.append(String.format(" %-30s | %30s \n", "-------------------------", "-------------------------"));
        return sb.toString();        
    }
    
    @Override
    public String toFormatedString()
    {
        StringBuffer sb = new StringBuffer();        
        sb.append(String.format(" %-30s | %30s \n", "Type", (type&0x000000FF) + " (0x" + getType() + ")"));
        sb.append(String.format(" %-30s | %30s \n", "Structure", "NIC Information"));  
        if(debug == true)
        {
        	sb.append(String.format(" %-30s | %30s \n", "Length", (length&0x000000FF) + " (0x" + getLength() + ")"));
        	sb.append(String.format(" %-30s | %30s \n", "Handle", "0x" + getHandle()));
        }        
        sb.append(String.format(" %-30s | %30s \n", "PCI Class Code", "0x" + ByteUtility.byteToHex(getClassCode())));
        sb.append(String.format(" %-30s | %30s \n", "Slot Number", getSlotNumber()));
        sb.append(String.format(" %-30s | %30s \n", "Vendor ID", "0x" + getVendorId()));
        sb.append(String.format(" %-30s | %30s \n", "Device ID", "0x" + getDeviceId()));
        sb.append(String.format(" %-30s | %30s \n", "SubVendor ID", "0x" + getSubVendorId()));
        sb.append(String.format(" %-30s | %30s \n", "SubDevice ID", "0x" + getSubDeviceId()));
        // Speeds are printed as the raw four-byte integers with an 'MB' suffix; no scaling is
        // applied.
        sb.append(String.format(" %-30s | %30s \n", "Maximum Speed", getMaxSpeed() + " MB"));
        sb.append(String.format(" %-30s | %30s \n", "Current Speed", getCurrentSpeed() + " MB"));
        sb.append(String.format(" %-30s | %30s \n", "Port Index", getPortIndex()));
        // When bytesToHex gives two digits per byte and single spaces, which have become colons,
        // the first 17 characters cover exactly six bytes: 6×2 digits plus 5 colons.
        sb.append(String.format(" %-30s | %30s \n", "MAC Address", StringUtils.isNotBlank(getMacAddress()) ? getMacAddress().substring(0, 17) : "N/A"));
        // isNotBlank treats a null, empty or whitespace-only entry as missing and prints N/A.
        sb.append(String.format(" %-30s | %30s \n", "Firmware Version", StringUtils.isNotBlank(strField[getFWVersion()]) ? strField[getFWVersion()] : "N/A"));
        sb.append(String.format("\n"));
        return sb.toString();
    }
}
