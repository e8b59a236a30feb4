/*
 * Decodes a storage-device structure into fixed fields and renders them as a two-column text
 * table. Ten fields are read by field initializers, which run right after super(raw). The
 * constructor body then reads the four ID words and the firmware string index, so all fifteen
 * reads happen in declaration order. Several fields are indexes into strField, and
 * toFormatedString resolves them when it formats the table. The public getStorage methods expose
 * four decoded values outside the package.
 */
package com.velvera.ipmi.smbios;

import com.velvera.ipmi.ByteUtility;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class StorageDevice extends TypeStruct {

  byte[] portDesign = getTypeLength(BYTE);
  byte[] deviceIndex = getTypeLength(BYTE);
  byte[] connectorType = getTypeLength(BYTE);
  byte[] deviceProtocol = getTypeLength(BYTE);
  byte[] deviceType = getTypeLength(BYTE);
  byte[] deviceCapacity = getTypeLength(DWORD);
  byte[] deviceRPM = getTypeLength(WORD);
  byte[] deviceModel = getTypeLength(BYTE);
  byte[] deviceSerial = getTypeLength(BYTE);
  byte[] classCode = getTypeLength(BYTE);
  byte[] vendorId;
  byte[] deviceId;
  byte[] subVendorId;
  byte[] subDeviceId;
  byte[] fwVersion;
  
  public StorageDevice(byte[] raw) {
    super(raw);

    // Each two-byte ID is reversed in place after reading, so stored bytes 0x34, 0x12 become 0x12,
    // 0x34 and getVendorId's hex text reads 1234.
    this.vendorId = getTypeLength(WORD);
    ArrayUtils.reverse(vendorId);
    this.deviceId = getTypeLength(WORD);
    ArrayUtils.reverse(deviceId);
    this.subVendorId = getTypeLength(WORD);
    ArrayUtils.reverse(subVendorId);
    this.subDeviceId = getTypeLength(WORD);
    ArrayUtils.reverse(subDeviceId);
    this.fwVersion = getTypeLength(BYTE);

    strFieldCount = 6;
  }

  /**
   * Returned as a signed value and used directly as a strField index by toFormatedString.
   */
  int getPortDesign() {
    return (int)portDesign[0];
  }
  
  /**
   * Masked with 0xff, so a byte of 0xFF reads as 255 rather than -1.
   */
  int getDeviceIndex() {
    return (int)(deviceIndex[0]&0xff);
  }
  
  /**
   * The byte is compared as signed, so only 0x00 to 0x06 match. Any other value, such as 0x07,
   * falls to default and returns Unknown with the byte in hex.
   */
  String getConnectorType() {
    switch (this.connectorType[0]) {
      case 0x00:
        return "Unknown";
      case 0x01:
        return "SATA";
      case 0x02:
        return "SAS";
      case 0x03:
        return "PCIe";
      case 0x04:
        return "m.2";
      case 0x05:
        return "USB";
      case 0x06:
        return "U.2";
      default:
        return "Unknown (0x"+ByteUtility.byteToHex(connectorType[0])+")";
    }
  }
  
  String getDeviceProtocol() {
    switch (this.deviceProtocol[0]) {
      case 0x00:
        return "Unknown";
      case 0x01:
        return "IDE";
      case 0x02:
        return "AHCI";
      case 0x03:
        return "NVMe";
      case 0x04:
        return "USB";
      default:
        return "Unknown (0x"+ByteUtility.byteToHex(deviceProtocol[0])+")";
    }
  }

  /**
   * Codes 0x00 to 0x05 map to names, and any other code falls back to the hex form.
   */
  String getDeviceType() {
    switch (this.deviceType[0]) {
      case 0x00:
        return "Unknown";
      case 0x01:
        return "HDD";
      case 0x02:
        return "SSD";
      case 0x03:
        return "Optical \u00a1V DVD";
      case 0x04:
        return "Optical \u00a1V Blue Ray";
      case 0x05:
        return "USB";
      default:
        return "Unknown (0x"+ByteUtility.byteToHex(deviceType[0])+")";
    }
  }
  
  /**
   * Four bytes are assembled least significant first, and toFormatedString appends GB, so bytes 00
   * 02 00 00 give 512 GB.
   */
  int getDeviceCapacity() {
    return ByteUtility.fourBytesToIntByLSBFirst(deviceCapacity);
  }
  
  /**
   * Two bytes are read least significant first: 10 1C gives 0x1C10 = 7184. toFormatedString prints
   * zero as N/A.
   */
  int getDeviceRPM() {
    return ByteUtility.twoBytesToIntLSB(deviceRPM);
  }
  
  int getDeviceModel() {
    return (int)deviceModel[0];
  }
  
  int getDeviceSerial() {
    return deviceSerial[0];
  }
  
  byte getClassCode() {
    return classCode[0];
  }
  
  /**
   * Hex text of the already reversed bytes with no separators; toFormatedString adds the 0x
   * prefix.
   */
  String getVendorId() {
    return ByteUtility.bytesToHexNoSpace(vendorId);
  }

  String getDeviceId() {
    return ByteUtility.bytesToHexNoSpace(deviceId);
  }
  
  String getSubVendorId() {
    return ByteUtility.bytesToHexNoSpace(subVendorId);
  }

  String getSubDeviceId() {
    return ByteUtility.bytesToHexNoSpace(subDeviceId);
  }
  
  int getFWVersion() {
    return (int)fwVersion[0];
  }

  /**
   * Public wrappers over the package-private decoders, so callers outside this package get the
   * same decoded values.
   */
  public String getStorageConnectorType() {
    return getConnectorType();
  }

  public String getStorageDeviceProtocol() {
    return getDeviceProtocol();
  }

  public int getStorageDeviceCapacity() {
    return getDeviceCapacity();
  }

  public int getStorageDeviceRPM() {
    return getDeviceRPM();
  }

  @Override
  public String toFormatedString() {
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(String.format(" %-30s | %30s \n", "Type", (type&0xff)+" (0x"+getType()+")"));
    buffer.append(String.format(" %-30s | %30s \n", "Structure", "Storage Device Information"));
    // Length and handle are shown only when the inherited debug flag is set.
    if (debug) {
      buffer.append(String.format(" %-30s | %30s \n", "Length", (length&0xff)+" (0x"+getLength()+")"));
      buffer.append(String.format(" %-30s | %30s \n", "Handle", "0x"+getHandle()));
    }
    
    // String-index fields print the referenced string, or N/A when that strField slot is null.
    buffer.append(String.format(" %-30s | %30s \n", "Port Designation", (strField[getPortDesign()]!=null?strField[getPortDesign()]:"N/A")));    
    buffer.append(String.format(" %-30s | %30s \n", "Device Index", getDeviceIndex()));
    buffer.append(String.format(" %-30s | %30s \n", "Connector Type", getConnectorType()));
    buffer.append(String.format(" %-30s | %30s \n", "Device Protocol", getDeviceProtocol()));
    buffer.append(String.format(" %-30s | %30s \n", "Device Type", getDeviceType()));
    buffer.append(String.format(" %-30s | %30s \n", "Device Capacity", getDeviceCapacity()+" GB"));
    buffer.append(String.format(" %-30s | %30s \n", "Device RPM", (getDeviceRPM()!=0?getDeviceRPM()+" RPM":"N/A")));
    buffer.append(String.format(" %-30s | %30s \n", "Device Model", (strField[getDeviceModel()]!=null?strField[getDeviceModel()]:"N/A")));
    buffer.append(String.format(" %-30s | %30s \n", "Device Serial", (strField[getDeviceSerial()]!=null?strField[getDeviceSerial()]:"N/A")));
    // The class code is masked to the range 0 to 255 and also shown in hex, so 0x01 prints as 1
    // (0x01).
    buffer.append(String.format(" %-30s | %30s \n", "Class Code", (getClassCode()&0xff)+" (0x"+ByteUtility.byteToHex(getClassCode())+")"));
    buffer.append(String.format(" %-30s | %30s \n", "Vendor ID", "0x"+getVendorId()));
    buffer.append(String.format(" %-30s | %30s \n", "Device ID", "0x"+getDeviceId()));
    buffer.append(String.format(" %-30s | %30s \n", "SubVendor ID", "0x"+getSubVendorId()));
    buffer.append(String.format(" %-30s | %30s \n", "SubDevice ID", "0x"+getSubDeviceId()));
    // Unlike the other string fields this uses isNotBlank, so an empty or whitespace-only firmware
    // string also prints N/A.
    buffer.append(String.format(" %-30s | %30s \n", "Firmware Version", (StringUtils.isNotBlank(strField[getFWVersion()])?strField[getFWVersion()]:"N/A")));
    
    buffer.append(String.format("\n"));
    
    return buffer.toString();
  }
  
}
