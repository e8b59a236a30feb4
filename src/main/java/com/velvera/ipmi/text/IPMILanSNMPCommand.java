/*
 * Configures one of the 15 SNMP trap destinations over IPMI, or lists all of them. With 2 to 4
 * parameters (destination number, IP, optional MAC, optional ack on/off) it validates the input,
 * turns on PEF control, and picks one of three write routines by the board's GUID family. The list
 * is printed afterwards whether the write succeeded or not. runCommand resets ackFlag and
 * ackAction on each set, and the write routines read them to choose between ack trap and default
 * destination type.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIPEFCommand;
import com.velvera.ipmi.MessageCenter;

public class IPMILanSNMPCommand extends SuperBladeCommand {
  final int destMinIndex = 1;
  final int destMaxIndex = 15;
  /**
   * ackFlag records that on/off was given at all, and ackAction records that it was "on".
   */
  boolean ackFlag;
  boolean ackAction;

  @Override
  public void runCommand()
    throws Exception
  {
    IPMILanCommand cmd = new IPMILanCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
    IPMIPEFCommand pefCmd = new IPMIPEFCommand(this.ipmiCMMOEMCommand.getIPMIInterface());

    if ((this.parameters != null) && ((this.parameters.length == 2) || (this.parameters.length == 3) || (this.parameters.length == 4)))
    {
      if (checkIfSystemLockdown()) {
        return;
      }

      String seq = this.parameters[0];
      String IP = this.parameters[1];
      String MAC = "";
      this.ackAction = false;
      this.ackFlag = false;

      if (this.parameters.length == 3) {
        if (IPMILanCommand.isMacAddress(this.parameters[2])) {
          MAC = this.parameters[2];
        }
        else if ((this.parameters[2].equalsIgnoreCase("on")) || (this.parameters[2].equalsIgnoreCase("off")))
        {
          this.ackFlag = true;
          if (this.parameters[2].equalsIgnoreCase("on")) {
            this.ackAction = true;
          }
          MAC = "00:00:00:00:00:00";
        } else {
          MOut.G(this).println("Parameters format error!");
          this.statusCode = 147;
          return;
        }
      } else if (this.parameters.length == 4) {
        // In the four-parameter form the MAC is taken as given here and checked later by
        // isMacAddress.
        MAC = this.parameters[2];
        if ((this.parameters[3].equalsIgnoreCase("on")) || (this.parameters[3].equalsIgnoreCase("off")))
        {
          this.ackFlag = true;
          if (this.parameters[3].equalsIgnoreCase("on")) {
            this.ackAction = true;
          }
        } else {
          MOut.G(this).println("Parameters format error!");
          this.statusCode = 147;
          return;
        }
      }
      else {
        // Two parameters give the zero MAC with no ack setting, so the default destination type is
        // written.
        MAC = "00:00:00:00:00:00";
      }

      int SEQ = 0; try {
        SEQ = Integer.parseInt(seq);
      } catch (NumberFormatException e) {
        MOut.G(this).println("destination number format error!");
        this.statusCode = 147;
        return;
      }

      // Narrowed before the range test. Values outside 1–15 are rejected on the next line, so the
      // narrowing never reaches a write.
      byte sequence = (byte)SEQ;

      if ((SEQ < 1) || (SEQ > 15)) {
        MOut.G(this).println("destination number is out of range(1 to 15)");
        this.statusCode = 147;
        return;
      }
      if (!IPMILanCommand.isIPAddress(IP)) {
        MOut.G(this).println("IP format error!");
        this.statusCode = 147;
        return;
      }
      if ((this.parameters.length >= 3) && 
        (!IPMILanCommand.isMacAddress(MAC))) {
        MOut.G(this).println("MAC format error!");
        this.statusCode = 147;
        return;
      }

      byte[] GUID = IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp());
      boolean ret = false;

      if (GUID == null) {
        MOut.G(this).println("Unknown GUID");
        this.statusCode = 149;
      }

      // PEF control and the global action control are set to 1 before any table write, on every
      // board family.
      pefCmd.setPEFControl((byte)1);
      pefCmd.setPEFActionGlobalControl((byte)1);

      // The GUID family decides the table layout. Any GUID that matches none of these families
      // uses the ATEN layout.
      if ((IPMIMessagingCommand.isPepperconGUID(GUID)) || (IPMIMessagingCommand.isPepperconNoneKVMGUID(GUID)) || (IPMIMessagingCommand.isCMMGUID(GUID)) || (IPMIMessagingCommand.isNormalBladeCMMGUID(GUID)) || (IPMIMessagingCommand.isSIMBL(GUID)) || (IPMIMessagingCommand.isOSAGUID(GUID)))
      {
        ret = setPEFforPeppercon(cmd, pefCmd, sequence, IP, MAC, (byte)0);
      }
      else if ((IPMIMessagingCommand.isAMIGUID(GUID)) || (IPMIMessagingCommand.isAMISIMBLGUID(GUID)) || (IPMIMessagingCommand.isAMIX9GUID(GUID)) || (IPMIMessagingCommand.isAMIAspeedGUID(GUID)))
      {
        ret = setPEFForAMI(cmd, pefCmd, sequence, IP, MAC, (byte)0);
      }
      else {
        ret = setPEFforATEN(cmd, pefCmd, sequence, IP, MAC, (byte)0);
      }

      if (ret) {
        MOut.G(this).println("Done");
        this.statusCode = 0;
      }
      else {
        MOut.G(this).println("Failed");
        this.statusCode = 149;
      }
      printSNMPList(cmd);
    }
    else if (printSNMPList(cmd)) {
      this.statusCode = 0;
    }
    else {
      MOut.G(this).println(MessageCenter.getInstance().getMessage());
      this.statusCode = 148;
    }
  }

  /**
   * Runs every call even after a failure: "call ? ret : false" keeps ret only while each call
   * succeeds. Event filter entry 1 and alert policy entry number sequence are written.
   */
  private boolean setPEFforPeppercon(IPMILanCommand cmd, IPMIPEFCommand pefCmd, byte sequence, String IP, String MAC, byte dest)
  {
    boolean ret = true;

    ret = pefCmd.setDefaultEventFilterTableEntry((byte)1, dest);
    ret = pefCmd.setDefaultAlertPolicyTableEntry(sequence, dest, sequence) ? ret : false;
    ret = cmd.setDesitnationIPandMAC(sequence, IP, MAC) ? ret : false;
    if (this.ackFlag)
      ret = cmd.setPEFSendingAlertTrap(sequence, this.ackAction) ? ret : false;
    else {
      ret = cmd.setDefaultPEFDestinationType(sequence) ? ret : false;
    }
    return ret;
  }

  private boolean setPEFForAMI(IPMILanCommand cmd, IPMIPEFCommand pefCmd, byte sequence, String IP, String MAC, byte dest)
  {
    boolean ret = true;
    boolean tmp = true;

    for (int i = 1; i <= 4; i++)
    {
      if (!IP.equals("0.0.0.0"))
        tmp = pefCmd.setAlertPolicyTableEntry((byte)((sequence - 1) * 4 + i), (byte)i, true, (byte)1, sequence) & tmp;
      else
        tmp = pefCmd.setAlertPolicyTableEntry((byte)((sequence - 1) * 4 + i), (byte)i, false, (byte)0, sequence) & tmp;
    }
    ret = cmd.setDesitnationIPandMAC(sequence, IP, MAC) ? ret : false;
    if (this.ackFlag)
      ret = cmd.setPEFSendingAlertTrap(sequence, this.ackAction) ? ret : false;
    else {
      ret = cmd.setDefaultPEFDestinationType(sequence) ? ret : false;
    }
    if ((!tmp) || (!ret))
      ret = false;
    return ret;
  }

  private boolean setPEFforATEN(IPMILanCommand cmd, IPMIPEFCommand pefCmd, byte sequence, String IP, String MAC, byte dest)
  {
    boolean ret = true;
    boolean tmp = true;

    if (IP.equals("0.0.0.0")) {
      tmp = pefCmd.setDefaultDisableEventFilterTableEntryForATEN((byte)(sequence + 1));
    }
    else
    {
      tmp = pefCmd.setDefaultEventFilterTableEntryForATEN((byte)(sequence + 1), (byte)4);
    }
    tmp = pefCmd.setDefaultAlertPolicyTableEntry((byte)(sequence + 1), (byte)4, sequence) & tmp;

    ret = cmd.setDesitnationIPandMAC(sequence, IP, MAC) ? ret : false;
    if (this.ackFlag)
      ret = cmd.setPEFSendingAlertTrap(sequence, this.ackAction) ? ret : false;
    else {
      ret = cmd.setDefaultPEFDestinationType(sequence) ? ret : false;
    }
    if ((!tmp) || (!ret))
      ret = false;
    return ret;
  }

  /**
   * Returns false as soon as a destination-type read returns null. A null on the first entry
   * prints nothing, and a later null leaves a partial table. Ack shows "On" only when reply bytes
   * 2 and 3 are both positive as signed bytes. A missing IP or MAC turns all three columns to N/A.
   */
  private boolean printSNMPList(IPMILanCommand cmd)
  {
    for (byte i = 1; i <= 15; i = (byte)(i + 1)) {
      byte[] SNMPPara = cmd.getDestinationType(i);
      if (SNMPPara == null) {
        return false;
      }
      if (i == 1) {
        MOut.G(this).printf("%3s %20s %20s %20s\n", "Seq", "IP", "MAC", "Acknowledge");
        MOut.G(this).printf("%3s %20s %20s %20s\n", "---", "--", "---", "-----------");
      }

      String IP = cmd.getDestinationIP(i);
      String MAC = cmd.getDestinationMAC(i);
      String AckStatus = "Off";

      if ((SNMPPara.length > 3) && (SNMPPara[2] > 0) && (SNMPPara[3] > 0)) {
        AckStatus = "On";
      }

      if ((IP == null) || (MAC == null)) {
        IP = "N/A";
        MAC = "N/A";
        AckStatus = "N/A";
      }

      MOut.G(this).printf("%3s %20s %20s %20s\n", Byte.valueOf(i), IP, MAC, AckStatus);
    }

    return true;
  }
}
