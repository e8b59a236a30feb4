package com.velvera.ipmi;

import com.velvera.ipmi.text.MOut;

/**
 * Manages OEM Host Name commands.
 */
public class IPMIOEMHostNameCommand extends IPMICommand {

  MOut mout;

  /**
   * IPMIOEMHostNameCommand Constructor.
   * 
   * @param ival
   *          is IPMI interface
   */
  public IPMIOEMHostNameCommand(IPMIInterface ival) {
    super(ival);

    mout = MOut.G();
  }

  /**
   * Set MOut.
   */
  public void setMOut(MOut ival) {
    mout = ival;
  }

  /**
   * Send message for setting IPMI host name.
   * 
   * @return null or IPMIMessage.
   */
  public IPMIMessage setHostNameCommand(byte[] in_data) {
    // Set and get use the same netFn and command and differ only in the leading byte: 0x01 to set,
    // 0x02 to get. The name follows as raw bytes, with no length or terminator added.
    IPMIMessage tmpMsg = new IPMIMessage();
    // in_data must not be null.
    byte[] data = new byte[in_data.length + 1];

    // Set OEM header
    data[0] = 0X01;
    System.arraycopy(in_data, 0, data, 1, in_data.length);

    // A new message is a request by default, so the checksums are computed for that direction.
    tmpMsg.setCommandAndData((byte) (0x30 << 2), (byte) 0x47, data);
    // May return null; the callers below turn that into an exception.
    return ipmiInterface.send(tmpMsg);
  }

  /**
   * Send message for getting IPMI host name.
   * 
   * @return null or IPMIMessage.
   */
  public IPMIMessage getHostNameCommand() {
    IPMIMessage tmpMsg = new IPMIMessage();
    byte[] data = new byte[1];

    // Set OEM header
    data[0] = 0X02;

    tmpMsg.setCommandAndData((byte) (0x30 << 2), (byte) 0x47, data);
    return ipmiInterface.send(tmpMsg);
  }

  /**
   * Set IPMI host name.
   * 
   * @param hostNameBytes
   *          is host name byte array.
   * @throws Exception
   *           on failure
   */
  public void setHostName(byte[] hostNameBytes) throws Exception {
    IPMIMessage tmpMsg = setHostNameCommand(hostNameBytes);

    if (tmpMsg == null) {
      // tmpMsg is always null here.
      throw new IPMIException(tmpMsg, "Call setHostName failed");
    }

    if (tmpMsg.completionCode != (byte) 0x00) {
      throw ccode2Exception(tmpMsg);
    }

  }

  /**
   * Get IPMI host name.
   * 
   * @return IPMI host name byte array.
   * @throws Exception
   *           on failure
   */
  public byte[] getHostName() throws Exception {
    IPMIMessage tmpMsg = getHostNameCommand();

    if (tmpMsg == null) {
      throw new IPMIException(tmpMsg, "Call getHostName failed");
    }

    if (tmpMsg.completionCode != (byte) 0x00) {
      throw ccode2Exception(tmpMsg);
    }

    // Returned exactly as received, with no trimming.
    return tmpMsg.data;
  }

  /*
   * =================================================================== OEM_HOST_NAME API
   * ---------------------------------------------------------------
   */
  private void API_________() {
  }

  private void OEM_HOST_NAME_API_________() {
  }

  /**
   * Set IPMI host name.
   * 
   * @param hostName
   *          is IPMI host name.
   * @return true on success or false on failure.
   * @throws Exception
   */
  public boolean setIPMIHostName(String hostName) throws Exception {
    // Works through a new instance on the same interface, so a MOut given to this one through
    // setMOut is not used.
    IPMIOEMHostNameCommand hostNameCmd = new IPMIOEMHostNameCommand(this.ipmiInterface);

    try {
      // Encodes with the platform default charset, matching the decoding in getIPMIHostName. Any
      // failure, including a non-zero completion code, is printed and reported as false.
      hostNameCmd.setHostName(hostName.getBytes());
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * Get IPMI host name.
   * 
   * @return IPMI host name on success or null on failure.
   * @throws Exception
   */
  public String getIPMIHostName() throws Exception {
    IPMIOEMHostNameCommand hostNameCmd = new IPMIOEMHostNameCommand(this.ipmiInterface);
    String ipmiHostName = null;
    try {
      ipmiHostName = new String(hostNameCmd.getHostName());
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure is printed and gives null.
      return null;
    }

    return ipmiHostName;
  }

  /*
   * =================================================================== OEM_HOST_NAME IPMICMD
   * ---------------------------------------------------------------
   */
  private void OEM_HOST_NAME_CMD_________() {
  }
}
