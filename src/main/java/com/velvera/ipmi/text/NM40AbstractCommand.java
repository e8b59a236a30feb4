/*
 * Base class for Node Manager 4.0 commands. runCommand rejects listed platforms by their system
 * GUID, finds Node Manager through its OEM SDR, reads its version, and calls runNM40Command only
 * for version 4 or later. The interface found during probing is kept in ipmiInterfaceForNM and
 * handed to subclasses by getNMInterface, so setNMInterface must run before getNMInterface or
 * getNMVersion.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

import java.io.IOException;

public abstract class NM40AbstractCommand extends SuperBladeCommand
{
  /**
   * Null until setNMInterface succeeds; after that it holds either an IPMB wrapper or the base
   * IPMI interface itself.
   */
  protected IPMIInterface ipmiInterfaceForNM = null;

  public void runCommand() throws Exception {
    if (!isSupportedDevice()) {
      this.statusCode = 153;
      return;
    }
    // PAUSE_DEBUG is set while probing. It is cleared again once probing ends, on every path.
    GlobalDefine.PAUSE_DEBUG = true;
    try {
      setNMInterface();
    }
    catch (Exception e) {
      // setNMInterface has already set status 153 when the SDR is missing; other failures, such as
      // I/O errors, leave statusCode unchanged.
      MOut.getForCommand(this).println("Exception:" + e.getMessage());
      GlobalDefine.PAUSE_DEBUG = false;
      return;
    }

    int nmVersion;
    try {
      // An exception from the version read propagates out of runCommand, and the finally block
      // still clears the flag.
      nmVersion = getNMVersion();
    }
    finally {
      GlobalDefine.PAUSE_DEBUG = false;
    }

    // Versions 0 to 3 stop here with status 153, and subclasses never run for them.
    if (nmVersion < 4)
    {
      MOut.getForCommand(this).println("This device does not support Node Manager 4.0");
      this.statusCode = 153;
      return;
    }
    GlobalDefine.PAUSE_DEBUG = false;
    runNM40Command();
  }

  public abstract void runNM40Command() throws Exception;

  public IPMIInterface getNMInterface() throws IPMIException {
    if (this.ipmiInterfaceForNM != null) {
      return this.ipmiInterfaceForNM;
    }
    throw new IPMIException("NM IPMI Interface not is null");
  }

  /**
   * Returns false and prints a message when the GUID matches any of the listed platform checks;
   * every other GUID is accepted.
   */
  private boolean isSupportedDevice() {
    IPMIMessagingCommand messagingCommand = new IPMIMessagingCommand(this.ipmiCMMOEMCommand.getIPMIInterface());

    byte[] GUID = messagingCommand.getSystemGUID();

    if ((IPMIMessagingCommand.isH11GUID(GUID)) || (IPMIMessagingCommand.isH12GUID(GUID)) || (IPMIMessagingCommand.isH12RoTGUID(GUID)) || (IPMIMessagingCommand.isH13ROTMAC12GUID(GUID)) || (IPMIMessagingCommand.isH13ROTMAC34GUID(GUID)) || (IPMIMessagingCommand.isH12SSFFGUID(GUID)) || (IPMIMessagingCommand.isH12SSFRGUID(GUID)) || (IPMIMessagingCommand.isH12SSGGUID(GUID)) || (IPMIMessagingCommand.isH12DSGGUID(GUID)) || (IPMIMessagingCommand.isM12GUID(GUID)) || (IPMIMessagingCommand.isH13GUID(GUID)) || (IPMIMessagingCommand.isHGIMEZZGUID(GUID)) || (IPMIMessagingCommand.isH13DeltaNextGUID(GUID)) || (IPMIMessagingCommand.isH13DeltaNextHW1GUID(GUID)) || (IPMIMessagingCommand.isH13AST2600HW1Rot20GUID(GUID)) || (IPMIMessagingCommand.isH13AST2600NonRoTGUID(GUID)) || (IPMIMessagingCommand.isH14AST2600ROT20HW2GUID(GUID)))
    {
      MOut.getForCommand(this).println("This device is not supported");
      return false;
    }

    return true;
  }

  private void setNMInterface() throws IPMIException, IOException
  {
    IPMISDRCommand sdrCommand = new IPMISDRCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
    SDRRecordC0h_NMOEMSDR nmsdr = sdrCommand.getNMSDR();

    if ((nmsdr == null) || (!nmsdr.isNMOEMSDR())) {
      MOut.getForCommand(this).println("This device does not support Node Manager");
      this.statusCode = 153;
      throw new IPMIException("NM is not spported");
    }

    // When the record places Node Manager behind IPMB, requests go through an IPMB wrapper built
    // from the record's slave address and channel. Otherwise the base interface is used directly.
    if (nmsdr.isIPMB()) {
      IPMB ipmb = new IPMB(this.ipmiCMMOEMCommand.getIPMIInterface());
      ipmb.setAddress(nmsdr.getSlaveAddress());
      ipmb.setChannel(nmsdr.getChannel());
      ipmb.setIpmbType(0);
      this.ipmiInterfaceForNM = ipmb;
    }
    else {
      this.ipmiInterfaceForNM = this.ipmiCMMOEMCommand.getIPMIInterface();
    }
  }

  private int getNMVersion() throws IPMIException {
    IPMINM20Command nmCommand = new IPMINM20Command(getNMInterface());
    // Only the low four bits of raw byte 11 hold the version, so 0x24 yields 4.
    int nmVersion = nmCommand.getDeviceID().raw[11] & 0xF;
    return nmVersion;
  }
}
