/*
 * Decodes a system-information structure and formats it as a two-column table. The structure holds
 * string indexes, a 16-byte UUID and a wake-up code. Field initializers read the fields in
 * declaration order right after super(raw) returns, and the constructor then sets strFieldCount.
 * The string-index getters return signed byte values that toFormatedString uses directly as
 * strField indexes. getUUID and getWakeupType turn their bytes into text.
 */
package com.velvera.ipmi.smbios;

import java.util.Arrays;

import com.velvera.ipmi.ByteUtility;

import org.apache.commons.lang3.StringUtils;

public class SystemInfo extends TypeStruct {

  byte[] manufacturer = getTypeLength(BYTE);
  byte[] productName = getTypeLength(BYTE);
  byte[] version = getTypeLength(BYTE);
  byte[] serialNumber = getTypeLength(BYTE);
  byte[] uuid = getTypeLength(16);
  byte[] wakeupType = getTypeLength(BYTE);
  byte[] skuNumber = getTypeLength(BYTE);
  byte[] family = getTypeLength(BYTE);
  
  public SystemInfo(byte[] raw) {
    super(raw);

    // Assigned only after super(raw) and all field initializers have run.
    strFieldCount = 8;
  }

  int getManufacturer() {
    return (int)manufacturer[0];
  }
  
  int getProductName() {
    return productName[0];
  }
  
  int getVersion() {
    return version[0];
  }
  
  int getSerialNumber() {
    return serialNumber[0];
  }
  
  /**
   * Builds the 8-4-4-4-12 hex form. The first three groups take their bytes in reverse order and
   * the last two in stored order. Bytes 01 02 03 04 05 06 07 08 09 10 start the text as
   * 04030201-0605-0807-0910-, and the bytes at indexes 10 to 15 follow as stored.
   */
  String getUUID() {
    StringBuffer sb0 = new StringBuffer()
        .append(ByteUtility.byteToHex(uuid[3]))
        .append(ByteUtility.byteToHex(uuid[2]))
        .append(ByteUtility.byteToHex(uuid[1]))
        .append(ByteUtility.byteToHex(uuid[0]));
    StringBuffer sb1 = new StringBuffer()
        .append(ByteUtility.byteToHex(uuid[5]))
        .append(ByteUtility.byteToHex(uuid[4]));
    StringBuffer sb2 = new StringBuffer()
        .append(ByteUtility.byteToHex(uuid[7]))
        .append(ByteUtility.byteToHex(uuid[6]));
    StringBuffer sb3_0 = new StringBuffer()
        .append(ByteUtility.byteToHex(uuid[8]));
    StringBuffer sb3_1 = new StringBuffer()
        .append(ByteUtility.byteToHex(uuid[9]));

    StringBuffer sb3 = new StringBuffer();
    for (byte b : Arrays.copyOfRange(uuid, 10, 16)) {
      sb3.append(ByteUtility.byteToHex(b));
    }
    return sb0+"-"+sb1+"-"+sb2+"-"+sb3_0+sb3_1+"-"+sb3;
  }
  
  /**
   * Codes 0x00 to 0x08 map to names. Any other code, including negative signed bytes, returns
   * null, which toFormatedString turns into N/A through isNotBlank.
   */
  String getWakeupType() {
    switch (wakeupType[0]) {
      case 0x00:
        return "Reserved";
      case 0x01:
        return "Other";
      case 0x02:
        return "Unknown";
      case 0x03:
        return "APM Timer";
      case 0x04:
        return "Modem Ring";
      case 0x05:
        return "LAN Remote";
      case 0x06:
        return "Power Switch";
      case 0x07:
        return "PCI PME";
      case 0x08:
        return "AC Power Restored";
      default:
        return null;
    }
  }
  
  int getSKUNumber() {
    return skuNumber[0];
  }
  
  int getFamily() {
    return family[0];
  }

  @Override
  public String toFormatedHeader() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(String.format("\n"));
    buffer.append(String.format(" %-30s | %40s \n", "Item", "Value"));
    buffer.append(String.format(" %-30s | %40s \n", "-------------------------", "------------------------------------"));
    return buffer.toString();
  }
  
  @Override
  public String toFormatedString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(String.format(" %-30s | %40s \n", "Type", (type&0xff)+" (0x"+getType()+")"));
    buffer.append(String.format(" %-30s | %40s \n", "Structure", "System Information"));
    // Length and handle appear only in debug mode.
    if (debug) {
      buffer.append(String.format(" %-30s | %40s \n", "Length", (length&0xff)+" (0x"+getLength()+")"));
      buffer.append(String.format(" %-30s | %40s \n", "Handle", "0x"+getHandle()));
    }
    // The first four string fields fall back to N/A only when the slot is null. SKU and family
    // below use isNotBlank, so an empty string there also prints N/A.
    buffer.append(String.format(" %-30s | %40s \n", "Manufacturer", (strField[getManufacturer()]!=null?strField[getManufacturer()]:"N/A")));
    buffer.append(String.format(" %-30s | %40s \n", "Product Name", (strField[getProductName()]!=null?strField[getProductName()]:"N/A")));
    buffer.append(String.format(" %-30s | %40s \n", "Version", (strField[getVersion()]!=null?strField[getVersion()]:"N/A")));
    buffer.append(String.format(" %-30s | %40s \n", "Serial Number", (strField[getSerialNumber()]!=null?strField[getSerialNumber()]:"N/A")));
    buffer.append(String.format(" %-30s | %40s \n", "UUID", (StringUtils.isNotBlank(getUUID())?getUUID():"N/A")));
    buffer.append(String.format(" %-30s | %40s \n", "Wakeup Type", (StringUtils.isNotBlank(getWakeupType())?getWakeupType():"N/A")));
    buffer.append(String.format(" %-30s | %40s \n", "SKU Number", (StringUtils.isNotBlank(strField[getSKUNumber()])?strField[getSKUNumber()]:"N/A")));
    buffer.append(String.format(" %-30s | %40s \n", "Family", (StringUtils.isNotBlank(strField[getFamily()])?strField[getFamily()]:"N/A")));
    buffer.append(String.format("\n"));
    return buffer.toString();
  }
  
}
