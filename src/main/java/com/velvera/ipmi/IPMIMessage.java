package com.velvera.ipmi;

/**
 * raw() lays the fields out in wire order. Both checksums are two's complements, so the bytes they
 * cover plus the checksum sum to 0 mod 256.
 */
public class IPMIMessage implements IIPMIMessage {

  public byte rsSA;
  public byte netFnLun;
  public byte checkSum1;
  public byte rqSA;
  public byte rqSeqLun;
  public byte cmd;
  public byte completionCode;
  public byte[] data;
  public byte checkSum2;
  public byte direction;

  public static final byte REQUEST = (byte) 0;
  public static final byte RESPONSE = (byte) 1;

  /*
   * Constructor
   */
  public IPMIMessage() {
    rsSA = (byte) 0x20;
    rqSA = (byte) 0x41;
    completionCode = 0;// default 0 means pass.
    direction = 0;// defaule is request
  }

  /**
   * Set the package is request.
   */
  public void setRequest() {
    // Direction decides which fields the checksums cover. Set it before setCommand and setData,
    // because changing it later leaves stale checksums.
    this.direction = (byte) 0;
  }

  /**
   * Set the package is response.
   */
  public void setResponse() {
    this.direction = (byte) 1;
  }

  /**
   * Set command and data.
   * 
   * @param netFnLun
   *          is network function & LUN.
   * @param cmd
   *          is command.
   * @param data
   *          is data.
   */
  public void setCommandAndData(byte netFnLun, byte cmd, byte[] data) {
    // setCommand must run first, because setData computes checkSum2 from cmd, rqSA and rqSeqLun.
    setCommand(netFnLun, cmd);
    setData(data);
  }
  
  /**
   * Set command and data.
   * 
   * @param netFnLun
   *          is network function & LUN.
   * @param cmd
   *          is command.
   * @param rqSA
   *          is requestSA.
   * @param data
   *          is data.
   */
  public void setCommandAndData(byte netFnLun, byte cmd, byte rqSA, byte[] data) {
    setCommand(netFnLun, cmd, rqSA);
    setData(data);
  }

  /**
   * Set command.
   * 
   * @param netFnLun
   *          is network function & LUN.
   * @param cmd
   *          is command.
   */
  public void setCommand(byte netFnLun, byte cmd, byte rqSA) {
    // Updates checkSum1 but not checkSum2; call setData afterwards to bring checkSum2 up to date.
    this.netFnLun = netFnLun;
    this.rqSA = rqSA;
    this.checkSum1 = calcCheckSum1();
    // Sequence number and LUN are reset to zero on every command.
    this.rqSeqLun = (byte) 0x00;
    this.cmd = cmd;
  }
  
  /**
   * Set command.
   * 
   * @param netFnLun
   *          is network function & LUN.
   * @param cmd
   *          is command.
   */
  public void setCommand(byte netFnLun, byte cmd) {
    this.netFnLun = netFnLun;
    this.checkSum1 = calcCheckSum1();
    this.rqSeqLun = (byte) 0x00;
    this.cmd = cmd;
  }

  /**
   * Set data.
   * 
   * @param data
   *          is command's data.
   */
  public void setData(byte[] data) {
    // Null data becomes an empty array so size(), raw() and the checksum loop work with no
    // payload.
    if (data == null)
      this.data = new byte[0];
    else
      this.data = data;
    this.checkSum2 = calcCheckSum2();
  }
  
  /**
   * Calculate check sum1.
   * 
   * @return check sum1.
   */
  public byte calcCheckSum1() {
    // For a request with rsSA 0x20 and netFnLun 0x18, the sum is 0x38; 0x38 ^ 0xFF = 0xC7, plus 1
    // gives 0xC8, and 0x38 + 0xC8 = 0x100.
    int checksumTmp = 0;

    if (direction == REQUEST) {
      checksumTmp = (rsSA & 0xFF) + (netFnLun & 0xFF);
    } else if (direction == RESPONSE) {
      checksumTmp = (rqSA & 0xFF) + (netFnLun & 0xFF);
    } else
      return (byte) 0x00;
    checksumTmp = (checksumTmp ^ 0xFF) + 1;

    return (byte) checksumTmp;
  }

  /**
   * Calculate check sum2.
   * 
   * @return check sum2.
   */
  public byte calcCheckSum2() {
    int checksumTmp = 0;

    if (direction == REQUEST) {
      checksumTmp = (rqSA & 0xFF) + (rqSeqLun & 0xFF) + (cmd & 0xFF);
    } else if (direction == RESPONSE) {
      checksumTmp = (rsSA & 0xFF) + (rqSeqLun & 0xFF) + (cmd & 0xFF) + (completionCode & 0xFF);
    }

    // data must be set first, by setData or fromRaw; a fresh message has null data.
    for (int i = 0; i < data.length; i++) {
      // Bytes are added signed. This differs from unsigned only by multiples of 256, which the
      // final cast to byte drops.
      checksumTmp += (int) data[i];
    }

    // ~x + 1 equals -x, the two's complement.
    checksumTmp = ~checksumTmp + 1;
    return (byte) checksumTmp;
  }

  /*
   * Shared method
   */
  /**
   * Get message size(like array's size).
   * 
   * @return message size.
   */
  public int size() {
    // A request is six header bytes, the data and checkSum2; a response adds the completion code.
    // With one data byte that gives 8 and 9. Any other direction gives 0.
    if (this.direction == REQUEST) {
      return (data.length + 7);
    } else if (this.direction == RESPONSE) {
      return (data.length + 8);
    } else {
      return 0;
    }
  }

  /**
   * Pack message to byte array(really send byte array).
   * 
   * @return byte array that really send to NIC.
   */
  @Override
  public byte[] raw() {
    byte[] tArray = new byte[this.size()];

    if (direction == REQUEST) {
      tArray[0] = rsSA;
      tArray[1] = netFnLun;
      tArray[2] = checkSum1;
      tArray[3] = rqSA;
      tArray[4] = rqSeqLun;
      tArray[5] = cmd;

      System.arraycopy(data, 0, tArray, 6, data.length);

      // The checksum is written as stored, not recomputed here.
      tArray[this.size() - 1] = checkSum2;
    } else if (direction == RESPONSE) {
      // A response starts with rqSA and carries rsSA at offset 3, mirroring the request layout.
      tArray[0] = rqSA;
      tArray[1] = netFnLun;
      tArray[2] = checkSum1;
      tArray[3] = rsSA;
      tArray[4] = rqSeqLun;
      tArray[5] = cmd;
      tArray[6] = completionCode;
      System.arraycopy(data, 0, tArray, 7, data.length);

      tArray[this.size() - 1] = checkSum2;
    }

    return tArray;
  }

  /**
   * Get human readable byte array. For example, if user want to send a message between
   * themselves, then user can use this method to get data.
   * 
   * @return human readable byte array.
   */
  @Override
  public byte[] humanReadRaw() {
    byte[] tArray = new byte[0];

    if (direction == REQUEST) {
      tArray = new byte[2 + data.length];

      // The shift drops the two LUN bits. Masking first stops sign extension, so netFnLun 0xC0
      // gives 0x30, not 0xF0.
      tArray[0] = (byte) (((int) netFnLun & 0xFF) >> 2);
      tArray[1] = cmd;

      System.arraycopy(data, 0, tArray, 2, data.length);
    } else if (direction == RESPONSE) {
      tArray = new byte[1 + data.length];
      tArray[0] = completionCode;

      System.arraycopy(data, 0, tArray, 1, data.length);
    }

    return tArray;
  }

  /**
   * Build a response message from a raw byte array.
   * 
   * @param rowMsg
   *          row msg byte array.
   * @return response IPMIMessage.
   */
  public static IPMIMessage fromRaw(byte[] rowMsg) {
    // Always builds a response and copies both checksums without checking them. At least 8 bytes
    // are expected. With 7 bytes the completion code is also read as checkSum2, and fewer throw
    // ArrayIndexOutOfBoundsException.
    IPMIMessage msg = new IPMIMessage();

    msg.direction = RESPONSE;
    msg.rqSA = rowMsg[0];
    msg.netFnLun = rowMsg[1];
    msg.checkSum1 = rowMsg[2];
    msg.rsSA = rowMsg[3];
    msg.rqSeqLun = rowMsg[4];
    msg.cmd = rowMsg[5];
    msg.completionCode = rowMsg[6];

    // Data is whatever lies between the completion code and the final checksum, so a 9-byte
    // message carries 1 data byte.
    msg.data = new byte[(rowMsg.length >= 8) ? rowMsg.length - 8 : 0];
    System.arraycopy(rowMsg, 7, msg.data, 0, msg.data.length);

    msg.checkSum2 = rowMsg[rowMsg.length - 1];
    return msg;
  }

  /**
   * Get IPMIMessage as string.
   * 
   * @return IPMIMessage as string.
   */
  @Override
  public String toString() {
    StringBuffer info = new StringBuffer();
    if (direction == REQUEST) {
      info.append("===================\n");
      info.append("Direction = Request\n");
      info.append("rsSA      = " + ByteUtility.byteToHex(rsSA) + "\n");
      info.append("netFnLun  = " + ByteUtility.byteToHex(netFnLun) + "\n");
      info.append("checkSum1 = " + ByteUtility.byteToHex(checkSum1) + "\n");
      info.append("rqSA      = " + ByteUtility.byteToHex(rqSA) + "\n");
      info.append("rqSeqLun  = " + ByteUtility.byteToHex(rqSeqLun) + "\n");
      info.append("cmd       = " + ByteUtility.byteToHex(cmd) + "\n");
      info.append("data      = " + ByteUtility.bytesToHex(data) + "\n");
      info.append("checkSum2 = " + ByteUtility.byteToHex(checkSum2) + "\n");
      info.append("Msg Size  = " + this.size() + "(int)\n");
      info.append("To Array  = " + ByteUtility.bytesToHex(raw()) + "\n");
      info.append("===================\n");
    } else if (direction == RESPONSE) {
      info.append("====================\n");
      info.append("Direction = Response\n");
      info.append("rqSA           = " + ByteUtility.byteToHex(rqSA) + "\n");
      info.append("netFnLun       = " + ByteUtility.byteToHex(netFnLun) + "\n");
      info.append("checkSum1      = " + ByteUtility.byteToHex(checkSum1) + "\n");
      info.append("rsSA           = " + ByteUtility.byteToHex(rsSA) + "\n");
      info.append("rqSeqLun       = " + ByteUtility.byteToHex(rqSeqLun) + "\n");
      info.append("cmd            = " + ByteUtility.byteToHex(cmd) + "\n");
      info.append("completionCode = " + ByteUtility.byteToHex(completionCode) + "\n");
      info.append("data           = " + ByteUtility.bytesToHex(data) + "\n");
      info.append("checkSum2      = " + ByteUtility.byteToHex(checkSum2) + "\n");
      info.append("Msg Size       = " + this.size() + "(int)\n");
      info.append("To Array       = " + ByteUtility.bytesToHex(raw()) + "\n");
      info.append("===================\n");
    } else {
      info.append("direction = none define\n");
    }

    return info.toString();
  }

  /**
   * Print completion code.
   */
  public void printCompletionCode() {
    System.out.println("Completion code = "+ByteUtility.byteToHex(completionCode)+"h");
  }

  /**
   * Print data.
   */
  public void printData() {
    System.out.println("Data = "+ByteUtility.bytesToHex(data));
  }

  /**
   * Test function.
   * 
   * @param args
   */
  public static void main(String[] args) {
    IPMIMessage msg = new IPMIMessage();

    msg.setRequest();
    // Shifting by 2 puts netFn in the upper six bits with LUN 0.
    msg.setCommandAndData((byte) (0x06 << 2), (byte) 0x3b, (byte) 0x41, new byte[] { 0x04 });
    System.out.println(msg.toString());

    // Checksums here: 0xA3 = -(0x41 + 0x1c) and 0xA1 = -(0x20 + 0x3b + 0x04), both mod 256.
    byte[] rawByte = new byte[] { 0x41, 0x1c, (byte) 0xA3, 0x20, 0x00, 0x3b, 0x00, 0x04, (byte) 0xA1 };
    msg = fromRaw(rawByte);
    System.out.println("Raw Data =" + ByteUtility.bytesToHex(rawByte));
    System.out.println(msg.toString());

    System.out.println("calculate checksum1 and checksum2");
    System.out.println("msg.checkSum1 =" + ByteUtility.byteToHex(msg.calcCheckSum1()));
    System.out.println("msg.checkSum2 =" + ByteUtility.byteToHex(msg.calcCheckSum2()));
  }
}
