/*
 * Collects a board's LAN link settings over IPMI and prints them as a text report with a General
 * section and, depending on hardware support, Dedicated and Share sections. runCommand first
 * resets every field to a placeholder, then runs a chain of callbacks through setAttribute, each
 * filling one field from a LAN or OEM query. A callback that throws leaves its field at the
 * placeholder, so the report still prints with partial data. The capability mask read by the first
 * callback is what output later uses to decide which port sections appear.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIAMIOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIOEMHostNameCommand;

public class IPMILanLinkStatus extends SuperBladeCommand
{
  private String hostname;
  private String macAddress;
  private String vlanMode;
  private String vlanID;
  private String lanInterface;
  private String rmcpPort;
  private String activedInterface;
  private String dedicatedLinkMode;
  private String dedicatedStatus;
  private String dedicatedSpeed;
  private String dedicatedDuplex;
  private String shareStatus;
  private String shareSpeed;
  private String shareDuplex;

  /**
   * Built from the first one or two capability bytes. Zero, for example when the capability read
   * returned null, makes both port sections print.
   */
  private int supportedMask;

  @Override
  public void runCommand() throws Exception {
    // Must come before the callbacks so that any field whose query fails still prints its
    // placeholder instead of a value from an earlier run.
    init();
    final IPMILanCommand cmd = new IPMILanCommand(ipmiCMMOEMCommand.getIPMIInterface());
    final IPMIAMIOEMCommand amiCmd = new IPMIAMIOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
    final IPMIOEMHostNameCommand hostNameCmd = new IPMIOEMHostNameCommand(ipmiCMMOEMCommand.getIPMIInterface());
    // Callbacks run one at a time, in the order written. This one goes first so the mask is in
    // place before output; an empty capability array throws inside getIntegerMask and leaves
    // supportedMask unchanged.
    setAttribute(new LAN_ACTION_CALLBACK(){
      @Override
      public void action() throws Exception {
          byte[] data = getLANModeMask(amiCmd);
          supportedMask = getIntegerMask(data);
      }});

    setAttribute(new LAN_ACTION_CALLBACK(){
      @Override
      public void action() throws Exception {
          // The host name bytes are decoded with the platform default charset.
          hostname = new String(hostNameCmd.getHostName());
      }});

    //MAC Address
    setAttribute(new LAN_ACTION_CALLBACK(){
      @Override
      public void action() throws Exception {
        macAddress = cmd.getMAC();
      }});

    //VLAN Mode
    setAttribute(new LAN_ACTION_CALLBACK(){
      @Override
      public void action() throws Exception {
        vlanMode = cmd.isVLANEnabled() ? "ON" : "OFF";
      }});

    //VLAN ID:
    setAttribute(new LAN_ACTION_CALLBACK(){
      @Override
      public void action() throws Exception {
        vlanID = String.valueOf(cmd.getVLANTag());
      }});

    //Rmcp Port
    setAttribute(new LAN_ACTION_CALLBACK(){
      @Override
      public void action() throws Exception {
        // The port comes from the local connection config, not from a query to the board.
        rmcpPort = String.valueOf(getConfig().getPort());
      }});

    //Dedicated Link
    setAttribute(new LAN_ACTION_CALLBACK()
    {
      @Override
      public void action() throws Exception {
        dedicatedLinkMode = amiCmd.getDedicatedLinkMode();
      }});

    //Dedicated Status
    setAttribute(new LAN_ACTION_CALLBACK()
    {
      @Override
      public void action() throws Exception {
        dedicatedStatus = amiCmd.getDedicatedStatus();
      }});

    //Dedicated Speed
    setAttribute(new LAN_ACTION_CALLBACK()
    {
      @Override
      public void action() throws Exception {
        dedicatedSpeed = amiCmd.getDedicatedSpeed();
      }});

    //Dedicated Duplex
    setAttribute(new LAN_ACTION_CALLBACK()
    {
      @Override
      public void action() throws Exception {
        dedicatedDuplex = amiCmd.getDedicatedDuplexMode();
      }});

    //Share Status
    setAttribute(new LAN_ACTION_CALLBACK()
    {
      @Override
      public void action() throws Exception {
        shareStatus = amiCmd.getShareStatus();
      }});

    //Share Speed
    setAttribute(new LAN_ACTION_CALLBACK()
    {
      @Override
      public void action() throws Exception {
        shareSpeed = amiCmd.getShareSpeed();
      }});

    //Share Duplex
    setAttribute(new LAN_ACTION_CALLBACK()
    {
      @Override
      public void action() throws Exception {
        shareDuplex = amiCmd.getShareDuplexMode();
      }});

    //LanInterface
    setAttribute(new LAN_ACTION_CALLBACK()
    {
      @Override
      public void action() throws Exception {
        lanInterface = IPMIAMIOEMCommand.getLanModeText(amiCmd.getLANMode());
      }});

    //ActiveInterface
    setAttribute(new LAN_ACTION_CALLBACK()
    {
      @Override
      public void action() throws Exception {
        // Byte 1 of the link-status reply selects the active port. A null or one-byte reply leaves
        // the "Unknown" set by init.
        byte[] status = amiCmd.getNetworkLinkStatus();
        if ((status != null) && (status.length > 1)) {
          switch (status[1]) {
            case 0:
          	activedInterface = "Dedicated";
          	break;
            case 0x1:
          	activedInterface = "Share";
          	break;
            case 0x2:
          	activedInterface = "Failover";
          	break;
            default:
          	activedInterface = "Unknown";
          }
        }
      }});

    output();
    // Set to 0 even when some or all of the reads failed, because setAttribute absorbs each
    // failure.
    this.statusCode = 0;
  }

  private void init() {
    hostname = "";
    macAddress = "";
    vlanMode = "Unknown";
    vlanID = "Unknown";
    lanInterface = "Unknown";
    rmcpPort = "";
    activedInterface = "Unknown";
    dedicatedLinkMode = "Unknown";
    dedicatedStatus = "Disconnected";
    dedicatedSpeed = "Unknown";
    dedicatedDuplex = "Unknown";
    shareStatus = "Disconnected";
    shareSpeed = "Unknown";
    shareDuplex = "Unknown";
  }

  private void output() {
    // Each row pads the label to 20 and the value to 30 characters and ends in "\n", while section
    // breaks use the platform line separator.
    StringBuffer contents = new StringBuffer("General");
    final String SPLITTER = "-------";

    contents.append(System.lineSeparator());
    contents.append(SPLITTER).append(System.lineSeparator());

    //General
    contents.append(String.format("%-20s : %-30s \n", "Hostname", hostname));
    contents.append(String.format("%-20s : %-30s \n", "MAC Address", macAddress));
    contents.append(String.format("%-20s : %-30s \n", "VLAN", vlanMode));
    contents.append(String.format("%-20s : %-30s \n", "VLAN ID", vlanID));
    contents.append(String.format("%-20s : %-30s \n", "LAN Interface", lanInterface));
    contents.append(String.format("%-20s : %-30s \n", "RMCP Port", rmcpPort));
    contents.append(String.format("%-20s : %-30s \n", "Active Interface", activedInterface));
    contents.append(System.lineSeparator());

    //Dedicated
    if(isDedicatedSupported(supportedMask))
    {
      contents.append("Dedicated").append(System.lineSeparator());
      contents.append(SPLITTER).append(System.lineSeparator());

      contents.append(String.format("%-20s : %-30s \n", "Link", dedicatedLinkMode));
      contents.append(String.format("%-20s : %-30s \n", "Status", dedicatedStatus));
      contents.append(String.format("%-20s : %-30s \n", "Speed", dedicatedSpeed));
      contents.append(String.format("%-20s : %-30s \n", "Duplex", dedicatedDuplex));
      contents.append(System.lineSeparator());
    }

    //Share
    if(isShareSupported(supportedMask))
    {
      contents.append("Share").append(System.lineSeparator());
      contents.append(SPLITTER).append(System.lineSeparator());

      contents.append(String.format("%-20s : %-30s \n", "Status", shareStatus));
      contents.append(String.format("%-20s : %-30s \n", "Speed", shareSpeed));
      contents.append(String.format("%-20s : %-30s \n", "Duplex", shareDuplex));
    }

    MOut.G().println(contents.toString());
  }

  /**
   * Catches any Exception from one callback so the rest of the chain still runs. The stack trace
   * is printed only when the debug level is above 0.
   */
  private void setAttribute(LAN_ACTION_CALLBACK callback){
    try {
      callback.action();
    } catch (Exception e) {
      if(GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL > 0)
	e.printStackTrace();
    }
  }

  /**
   * Returns the capability bytes, or null when the query throws IPMIException. Other exceptions
   * pass up to setAttribute.
   */
  private byte[] getLANModeMask(IPMIAMIOEMCommand amiCmd) {
    byte[] data = null;
    try {
      data = amiCmd.getLANModeCap();
      return data;
    }
    catch (IPMIException e) {
      data = null;
    }
    return data;
  }

  /**
   * Little-endian combine of the first two bytes. Example: {0x03, 0x01} gives 0x03 | 0x100 =
   * 0x103. A null array gives 0.
   */
  private int getIntegerMask(byte[] data) {
    int tmpMask = 0;
    if (data != null) {
      tmpMask = data[0] & 0xff;
      if (data.length > 1)
	tmpMask |= data[1] << 8;
    }
    return tmpMask;
  }

  /**
   * A zero mask counts as supported, so a missing capability still shows the section. Otherwise
   * bit 0x1 is required. Example: mask 0x2 hides Dedicated.
   */
  private boolean isDedicatedSupported(int mask) {
    return ((mask == 0) || ((mask & 0x1) != 0));
  }

  /**
   * Shown for a zero mask, or when any of bits 0x2, 0x8, 0x10 or 0x80 is set. Example: mask 0x1
   * shows only Dedicated, and 0x9 shows both.
   */
  private boolean isShareSupported(int mask) {
    return ((mask == 0) || ((mask & 0x2) != 0) || ((mask & 0x8) != 0) || ((mask & 0x10) != 0) || ((mask & 0x80) != 0));
  }

  /**
   * Lets each read throw any checked exception, which setAttribute then absorbs.
   */
  private interface LAN_ACTION_CALLBACK{
    public void action() throws Exception;
  }
}
