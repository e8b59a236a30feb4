/*
 * Prints a fixed-width table of MAC addresses: one CMM row, then one row for each present blade.
 * It first queries blade and board sensor data through BladeSystemEntity and stops early on a
 * slave module (150) or a failed login (146). The CMM's own MAC is read over the shared
 * ipmiCMMOEMCommand interface. Host MACs for each blade come from its hardware info, and its
 * management MAC is read over IPMB. The table is printed only after every blade has been read.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.blade.BladeEntity;
import com.velvera.ipmi.blade.BladeSystemEntity;

public class SuperbladeListMacCommand extends SuperBladeCommand {

  /**
   * Rebuilt at the start of each runCommand, so no output carries over between runs.
   */
  StringBuffer formatedString;
  /**
   * Six columns: a left-aligned name 12 wide and five right-aligned MAC fields 18 wide.
   */
  String formatTemplate = "  %-12s | %18s | %18s | %18s | %18s | %18s |\n";

  public SuperbladeListMacCommand() {
    super.setMasterCheckingRequired(true);
  }

  @Override
  public void runCommand() throws Exception {

    formatedString = new StringBuffer();
    if (!isMaster) {
      printSlaveCMMUnavailableMessage();
      statusCode = 150;
      return;
    }
    BladeSystemEntity bseOld = new BladeSystemEntity(this.config);
    bseOld.setEnableAllQuery(false);
    bseOld.setIsQueryBladeEntity(true);
    bseOld.setIsQueryMBSensorEntity(true);
    bseOld.getData();


    if (!bseOld.isLoginSuccessful) {
      MOut.getForCommand(this).println("Login error!");
      statusCode = 146;
      return;
    }

    // Passed as varargs for the CMM row; only the management MAC is filled in and the host columns
    // show N/A.
    Object[] paraList = new Object[6];

    paraList[0] = "CMM";

    // get CMM MAC by command
    IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
    ipmiLanCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());// shares the interface of ipmiCMMOEMCommand
    formatedString.append(String.format(formatTemplate, "Module", "Management MAC", "Host MAC1",
            "Host MAC2", "Host MAC3", "Host MAC4"));
    formatedString.append(String.format(formatTemplate, "------", "--------------", "---------",
            "---------", "---------", "---------"));
    paraList[1] = ipmiLanCommand.getMACEx();
    paraList[2] = "N/A";
    paraList[3] = "N/A";
    paraList[4] = "N/A";
    paraList[5] = "N/A";
    formatedString.append(String.format(formatTemplate, paraList));

    // Declared outside the loop but assigned in every branch for each present blade, so no value
    // carries over to the next blade.
    String host1 = "";
    String host2 = "";
    String host3 = "";
    String host4 = "";
    boolean ipmbUnsupported = false;

    // Get blade MAC addresses from the blade hardware info
    for (int i = 0; i < bseOld.getBlades().length; i++) {
      BladeEntity blade = bseOld.getBlades()[i];
      if (blade.getPresent() > 0) {

        // The module index, cast to a byte, serves both as the hardware-info argument and as the
        // IPMB channel.
        byte channel = (byte) blade.getModuleIndex();
        IPMICMMOEMCommand.BladeHWInfo bladeHWInfo = ipmiCMMOEMCommand.getBladeHWInfo(channel);


        if (bladeHWInfo.isDataReady()) {
          // With two onboard LANs, MACs 0, 1, 3 and 4 fill the columns, and a MAC3 equal to MAC 1
          // is shown as "not presented". With one LAN, MACs 0, 3, 4 and 5 are used; any other
          // count leaves the columns blank.
          int onboardLanCount = bladeHWInfo.getNumberOfOnboardLanValue();
          if (onboardLanCount == 2) {
            host1 = bladeHWInfo.getMAC(0);
            host2 = bladeHWInfo.getMAC(1);
            host3 = bladeHWInfo.getMAC3();
            host4 = bladeHWInfo.getMAC4();
            if(host3.equalsIgnoreCase(host2)) {
              host3 = "not presented";
            }
          } else if (onboardLanCount == 1) {
            host1 = bladeHWInfo.getMAC(0);
            host2 = bladeHWInfo.getMAC3();
            host3 = bladeHWInfo.getMAC4();
            host4 = bladeHWInfo.getMAC5();
          } else {
            host1 = "";
            host2 = "";
            host3 = "";
            host4 = "";
          }
        } else {
          host1 = "";
          host2 = "";
          host3 = "";
          host4 = "";
        }

        String mac = "";
        // try to get SIMBL MAC
        if (bladeHWInfo.isDataReady() && (sessionController != null)) {

          // Without IPMB support the row still prints with an empty management MAC, and the final
          // status becomes 149 even if later blades succeed.
          if (bseOld.isIsSupportIPMB()) {
            mac = showSIMBLMac(channel);
          } else {
            MOut.getForCommand(this).println("BMC installed, but cannot get MAC address");
            statusCode = 149;
            ipmbUnsupported = true;
            mac = "";
          }
        } else {
          mac = "";
        }

        formatedString.append(String.format(formatTemplate, "Blade " + channel, mac, host1, host2,
                host3, host4));

        MOut.getForCommand(this).println("Get data from blade " + channel);
        // Pauses half a second after each present blade before the next query.
        Thread.sleep(500);
      }
    }

    MOut.getForCommand(this).print(formatedString.toString());
    // Returns 149 if any blade lacked IPMB support, otherwise 0.
    statusCode = ipmbUnsupported ? 149 : 0;
    return;
  }


  /**
   * Wraps the CMM interface in an IPMB of type 1 on the blade's channel and asks for the MAC
   * through it. Normal-function commands are turned off on the shared ipmiCMMOEMCommand during the
   * request and back on afterwards. An IPMIException or a null MAC gives "BMC Installed", and a
   * missing session gives "unknown".
   */
  public String showSIMBLMac(byte channel) throws IPMIException {
    IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
    ipmiLanCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
    IPMB ipmb = new IPMB(ipmiLanCommand.getIPMIInterface());
    ipmb.setIpmbType(1);
    ipmiLanCommand.setIPMIInterface(ipmb);
    ipmb.setChannel(channel);
    String mac = "unknown";
    if (sessionController != null) {
      ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(false);
      mac = "BMC Installed";
      try {
        mac = ipmiLanCommand.getMACEx();
      } catch (IPMIException ex) {
      }
      ipmiCMMOEMCommand.setEnabledNormalFunctionCommand(true);
    }
    return mac != null ? mac : "BMC Installed";
  }


}
