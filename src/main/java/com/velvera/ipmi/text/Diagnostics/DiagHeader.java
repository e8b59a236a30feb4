/*
 * Parses a fixed 32-byte diagnostic header into fields and renders them as text. fromRaw slices
 * the buffer by offset, and toReadableString decodes the signature as characters, the length and
 * year as little-endian numbers, and the other time bytes as decimal fields.
 */
package com.velvera.ipmi.text.Diagnostics;

import com.velvera.ipmi.ByteUtility;

public class DiagHeader {
  public byte[] signature;
  public byte revision;
  public byte[] length;
  public byte[] time;
  public byte[] reserve;
  public byte[] checksum;
  
  /**
   * Layout: signature at 0–4, revision at 5, length at 6–9, time at 10–16, reserve at 17–29 and
   * checksum at 30–31. Any exception, such as a null array or one shorter than 32 bytes, yields
   * null.
   */
  public static DiagHeader fromRaw(byte[] rawData) {
    
    try {
      DiagHeader dh = new DiagHeader();
      dh.signature = new byte[5];
      System.arraycopy(rawData, 0, dh.signature, 0, 5);
      
      dh.revision = rawData[5];
      dh.length = new byte[4];
      dh.time = new byte[7];
      dh.reserve = new byte[13];
      dh.checksum = new byte[2];
      System.arraycopy(rawData, 6, dh.length, 0, 4);
      System.arraycopy(rawData, 10, dh.time, 0, 7);
      System.arraycopy(rawData, 17, dh.reserve, 0, 13);
      System.arraycopy(rawData, 30, dh.checksum, 0, 2);
      
      return dh;
    }
    catch (Exception ex) {
      return null;
    }
    
  }
  
  public String toReadableString() {
    StringBuffer sb = new StringBuffer();
    StringBuffer gsb = new StringBuffer();
    String amisig = ByteUtility.bytesToHexNoSpace(signature);

    // Each hex pair is turned back into one character, so the signature bytes print as text.
    for (int i = 0; i < amisig.length(); i = i + 2)
    {
      gsb.append((char)Integer.parseInt(amisig.substring(i, i + 2), 16));
    }
    sb.append("signature = " + gsb.toString() + "\n");
    
    sb.append("revision = " + ByteUtility.byteToHex(revision) + "h \n");
    gsb.setLength(0);
    try {
      // length is stored little-endian
      String lengthStr = "";
      String curLength = ByteUtility.bytesToHexNoSpace(length);
      for (int i = 0; i < curLength.length(); i = i + 2)
        lengthStr = curLength.substring(i, i + 2) + lengthStr;
      sb.append("size = " + Integer.parseInt(lengthStr, 16) + " \n");
      
      String curTime = ByteUtility.bytesToHexNoSpace(time);

      // time: little-endian year, then month/day hour:minute:second
      gsb.append(Integer.parseInt(curTime.substring(2, 4) + curTime.substring(0, 2), 16) + "/");
      // The five bytes after the year are month, day, hour, minute and second. i=4 appends "/",
      // i=6 a space, and i=8 to 12 a colon each.
      for (int i = 4; i < curTime.length(); i = i + 2) {
        String sign = "";
        if ((i >= 2) && (i < 6)){ sign = "/";
        } else if (i == 6){ sign = " ";
        } else { sign = ":";}
        
        gsb.append(Integer.parseInt(curTime.substring(i, i + 2), 16) + sign);
      }
      
      // Removes the colon left after the seconds field.
      sb.append("time = " + gsb.delete(gsb.length() - 1, gsb.length()).toString() + " \n");
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    sb.append("checksum = " + ByteUtility.bytesToHex(checksum) + " \n");

    return sb.toString(); }
  
  /**
   * Big-endian with bb[0] in the top byte and bb[6] at bits 8–15, so the lowest byte is always
   * zero: {0,0,0,0,0,0,1} gives 256. Needs at least 7 bytes.
   */
  public static long sevenBytesToLong(byte[] bb) { return ((long)(bb[6] & 0xFF) << 8) + ((long)(bb[5] & 0xFF) << 16) + ((long)(bb[4] & 0xFF) << 24) + ((long)(bb[3] & 0xFF) << 32) + ((long)(bb[2] & 0xFF) << 40) + ((long)(bb[1] & 0xFF) << 48) + ((long)(bb[0] & 0xFF) << 56); }
  
  /**
   * Little-endian, with bb[0] as the lowest byte, so {1,0,0,0,0,0,0} gives 1.
   */
  public static long sevenBytesToLongByLSBFirst(byte[] bb) {
    return ((long)(bb[6] & 0xFF) << 48) + ((long)(bb[5] & 0xFF) << 40) + ((long)(bb[4] & 0xFF) << 32) + ((long)(bb[3] & 0xFF) << 24) + ((long)(bb[2] & 0xFF) << 16) + ((long)(bb[1] & 0xFF) << 8) + (bb[0] & 0xFF);
  }
}
