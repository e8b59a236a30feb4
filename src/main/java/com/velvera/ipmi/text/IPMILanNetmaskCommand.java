/*
 * Shows or changes the LAN subnet mask over IPMI. A single parameter goes through lockdown,
 * format, non-zero, DHCP and bit-shape checks in that order before the write, and any failed check
 * ends with status 147. Without exactly one parameter it prints the current mask, or the
 * message-center text with status 148 when the read returns null.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.MessageCenter;

public class IPMILanNetmaskCommand extends SuperBladeCommand
{
  @Override
  public void runCommand()
    throws Exception
  {
    IPMILanCommand cmd = new IPMILanCommand(null);

    cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

    if ((this.parameters != null) && (this.parameters.length == 1)) {
      if (checkIfSystemLockdown()) {
        return;
      }

      String newNM = this.parameters[0];
      if (!IPMILanCommand.isIPAddress(newNM)) {
        MOut.G(this).println("Netmask format error!");
        this.statusCode = 147;
        return;
      }
      if (newNM.equals("0.0.0.0")) {
        MOut.G(this).println("Netmask cannot be 0.0.0.0!");
        this.statusCode = 147;return;
      }

      // Refused while the address comes from DHCP. This check is made before the bit-shape test,
      // so an invalid mask under DHCP reports the DHCP message.
      if (isDHCPEnabled(cmd)) {
        MOut.G(this).println("It is not allow to set netmask when DHCP is enalbed");
        this.statusCode = 147;
        return;
      }

      // a valid netmask has only contiguous leading one bits
      int NM = ByteUtility.ipToInt(newNM);
      // NM & -NM isolates the lowest set bit, subtracting 1 yields all bits below it, and OR-ing
      // with NM gives -1 only if no zero bit sits above. Example: 0xFFFFFF00 gives 0x100, then
      // 0xFF, then 0xFFFFFFFF, so it passes. 0xFF00FF00 gives 0xFF00FFFF, so it fails.
      int ChkNM = NM & -NM;
      ChkNM--;
      ChkNM |= NM;
      if (ChkNM != -1) {
        MOut.G(this).println("Wrong netmask!");
        this.statusCode = 147;
        return;
      }

      String oldNM = cmd.getSubnetMask();
      if (cmd.setSubnetMask(newNM))
      {
        MOut.G(this).println("old Netmask:" + oldNM);
        MOut.G(this).println("new Netmask:" + newNM);
        this.statusCode = 0;
      }
      else {
        MOut.G(this).println(oldNM);
        MOut.G(this).println("Update Netmask failed");
        this.statusCode = 149;
      }
    } else {
      String NM = cmd.getSubnetMask();
      if (NM != null)
      {
        MOut.G(this).println(NM);
        this.statusCode = 0;
      }
      else {
        MOut.G(this).println(MessageCenter.getInstance().getMessage());
        this.statusCode = 148;
      }
    }
  }

  /**
   * Setting type 2 means DHCP and 1 means not DHCP. Any other value prints a warning and counts as
   * not DHCP, so the netmask write still goes ahead.
   */
  boolean isDHCPEnabled(IPMILanCommand cmd)
  {
    byte settingType = cmd.getLanSettingType();
    switch (settingType) {
    case 2:
      return true;
    case 1:
      return false;
    }

    MOut.G(this).println("unknown LAN setting");
    return false;
  }
}
