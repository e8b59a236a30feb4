/*
 * Runs one power action against one node of a microblade chassis. It first checks that the
 * configured address reports a MicroBlade CMM GUID, then reads the action, blade and node from the
 * parameters. It opens an OEM session to the chassis only to read that node's BMC address and
 * decrypted credentials, closes it, and then opens a chassis session straight to the node BMC. The
 * chosen action runs over that second session. statusCode records the result: 0 for success, 149
 * for a failed IPMI call, 147 for too few arguments and 153 when the target is not a CMM.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIMicroBladeOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.microblade.NodeSensorInfo;

public class MicroBladePowerCommand extends Command {
    
    @Override
    public void execute() throws Exception {
      // validateForCMM prints its own message, so only the status code is set here.
      if(!validateForCMM()){
        statusCode=153;
        return;
      }
      
        // Fewer than three parameters cannot hold an action, a blade and a node.
        if ((this.getParameters() == null) || (this.getParameters().length < 3)) {
            this.printUsage();
            statusCode = 147;
            return;
        }
        String action = this.getParameters()[0];
        String bladeIndex = this.getParameters()[1];
        String node = this.getParameters()[2];
        // cmdIndex keeps this value unless bootOption replaces it, and only the bootOption branch
        // reads it.
        int cmdIndex = 2;
        // "cycle" and "bootOption" take an extra leading argument before the blade and node
        if (action.equalsIgnoreCase("cycle")) {
            // With exactly three parameters, "cycle A1 1" keeps blade and node from indexes 1 and
            // 2. With four, "cycle 10 A1 1" moves them to indexes 2 and 3, and index 1 becomes the
            // interval read further down.
            if (this.getParameters().length > 3) {
                bladeIndex = this.getParameters()[2];
                node = this.getParameters()[3];
            }
        } else if (action.equalsIgnoreCase("bootOption")) {
            // bootOption needs the option number plus blade and node, which is four parameters.
            // With fewer, usage is printed and nothing is sent.
            if (this.getParameters().length <= 3) {
                this.printUsage();
                return;
            }
            // A non-numeric option makes parseInt throw NumberFormatException, which leaves
            // execute.
            cmdIndex = Integer.parseInt(this.getParameters()[1]);
            bladeIndex = this.getParameters()[2];
            node = this.getParameters()[3];
        }
        IPMIMicroBladeOEMCommand ipmiMicroBladeOEMCommand = new IPMIMicroBladeOEMCommand(null);
        // This first session targets the chassis from this.config and is used only to look up the
        // node. A null controller ends the command without changing statusCode.
        ISessionController sessionController = SessionControllerFactory.createSessionController(
                this.config, ipmiMicroBladeOEMCommand);
        if (sessionController == null) {
            return;
        }
        int bladeIndex2 = NodeSensorInfo.getBladeIndex(bladeIndex);
        // Nodes are 1-based on the command line but 0-based in the OEM call, so node "1" becomes
        // byte 0 and "4" becomes 3.
        byte nodeIndex = (byte) (Integer.parseInt(node) - 1);
        NodeSensorInfo nSensorInfo = ipmiMicroBladeOEMCommand.getNodeSensor((byte) bladeIndex2, nodeIndex);
        // The chassis session is closed once the node's BMC address and credentials are known.
        // Every later call goes to the node BMC.
        sessionController.closeSession();

        IPMIInterfaceConfig nodeConfig = new IPMIInterfaceConfig();
        nodeConfig.setIp(nSensorInfo.getBMCIP());
        nodeConfig.setUserName(nSensorInfo.getDecryptedUsername());
        nodeConfig.setPassword(nSensorInfo.getDecryptedPassword());
        // Asks for IPMI privilege level 4 (Administrator) on the node BMC.
        nodeConfig.setPrivilege((byte) 4);

        IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(null);
        sessionController = SessionControllerFactory.createSessionController(nodeConfig,
                ipmiChassisCommand);
        if (sessionController == null) {
            return;
        }

        // The global command reuses the chassis command's interface, so the ACPI query travels
        // over the same node session.
        IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(ipmiChassisCommand.getIPMIInterface());

        if (action.equalsIgnoreCase("status")) {
            ACPIInfo acpiInfo = ipmiGlobalCommand.getACPI();
            MOut.G(this).println("ACPI Power Status: " + acpiInfo.getSystemStateInfo() + " ("
                    + acpiInfo.getSystemStateDescription() + ")");
            statusCode = 0;
        } else if (action.equalsIgnoreCase("up")) {
            if (ipmiChassisCommand.powerUp()) {
                MOut.G(this).println("Done");
                statusCode = 0;
            } else {
                MOut.G(this).println("Failed");
                statusCode = 149;
            }
        } else if (action.equalsIgnoreCase("down")) {
            if (ipmiChassisCommand.powerDown()) {
                MOut.G(this).println("Done");
                statusCode = 0;
            } else {
                MOut.G(this).println("Failed");
                statusCode = 149;
            }
        } else if (action.equalsIgnoreCase("softshutdown")) {
            if (ipmiChassisCommand.softShutdown()) {
                MOut.G(this).println("Done");
                statusCode = 0;
            } else {
                MOut.G(this).println("Failed");
                statusCode = 149;
            }
        } else if (action.equalsIgnoreCase("reset")) {
            if (ipmiChassisCommand.reset()) {
                MOut.G(this).println("Done");
                statusCode = 0;
            } else {
                MOut.G(this).println("Failed");
                statusCode = 149;
            }
        } else if (action.equalsIgnoreCase("bootOption")) {
            // BIOS is only an initial value. Every valid case below assigns its own device.
            GlobalDefine.BootDevice bootDeviceOption = GlobalDefine.BootDevice.BIOS;
            // The numbers match the list in printUsage. For example, "bootOption 3 A1 1" selects
            // CD_DVD and "bootOption 10 A1 1" selects UEFI_CD_DVD.
            switch (cmdIndex) {
                case 1:
                    bootDeviceOption = GlobalDefine.BootDevice.PXE;
                    break;

                case 2:
                    bootDeviceOption = GlobalDefine.BootDevice.HD_DEFAULT;
                    break;

                case 3:
                    bootDeviceOption = GlobalDefine.BootDevice.CD_DVD;
                    break;

                case 4:
                    bootDeviceOption = GlobalDefine.BootDevice.BIOS;
                    break;

                case 5:
                    bootDeviceOption = GlobalDefine.BootDevice.USB_KEY;
                    break;

                case 6:
                    bootDeviceOption = GlobalDefine.BootDevice.USB_HDD;
                    break;

                case 7:
                    bootDeviceOption = GlobalDefine.BootDevice.USB_FLOPPY;
                    break;

                case 8:
                    bootDeviceOption = GlobalDefine.BootDevice.USB_CD_DVD;
                    break;

                case 9:
                    bootDeviceOption = GlobalDefine.BootDevice.UEFI_USB_KEY;
                    break;

                case 10:
                    bootDeviceOption = GlobalDefine.BootDevice.UEFI_CD_DVD;
                    break;

                default:
                    // Any number outside 1-10 ends the command here.
                    MOut.G(this).println("Parameter out of Range");
                    return;
            }

            // keepBootFlagValidBit is called only after setBootDeviceOption succeeds. Either
            // failure reports 149 with its own message.
            if (!ipmiChassisCommand.setBootDeviceOption(bootDeviceOption)) {
                MOut.G(this).println("Set boot device failed");
                statusCode = 149;
            } else if (ipmiChassisCommand.keepBootFlagValidBit() == false) {
                MOut.G(this).println("Can't keep boot flag valid bit");
                statusCode = 149;
            } else {
                MOut.G(this).println("Set boot device done");
                statusCode = 0;
            }
        } else if (action.equalsIgnoreCase("cycle")) {
            // An interval of 0 sends no interval command, so only a positive value calls
            // setPowerCycleInterval. Byte.valueOf throws NumberFormatException above 127, and a
            // negative value is skipped by the check below. For example, "cycle 10 A1 1" sets 10
            // before cycling.
            byte interval = 0;
            if (this.getParameters().length > 3) {
                interval = Byte.valueOf(parameters[1]);
            }
            if (interval > 0) {
                if (!ipmiChassisCommand.setPowerCycleInterval(interval)) {
                    MOut.G(this).println("Set power cycle interval fail");
                    // If setting the interval fails, the power cycle is not attempted.
                    return;
                }
            }
            if (ipmiChassisCommand.powerCycle()) {
                MOut.G(this).println("Done");
                statusCode = 0;
            } else {
                MOut.G(this).println("Failed");
                statusCode = 149;
            }
        } else if (action.equalsIgnoreCase("diag")) {
            if (ipmiChassisCommand.injectNMI()) {
                MOut.G(this).println("Done");
                statusCode = 0;
            } else {
                MOut.G(this).println("Failed");
                statusCode = 149;
            }
        } else {
            // An unrecognised action still opens the node session, then prints its ACPI state and
            // the usage text, and ends with status 0.
            ACPIInfo acpiInfo = ipmiGlobalCommand.getACPI();
            MOut.G(this).println("ACPI Power Status: " + acpiInfo.getSystemStateInfo() + " ("
                    + acpiInfo.getSystemStateDescription() + ")");
            this.printUsage();
            statusCode = 0;
        }
        // Closes the node session opened above.
        sessionController.closeSession();
    }

    public void printUsage() {
        MOut.G(this).println("Available commands:");
        MOut.G(this).println(
                "status <blade index> <node index>                  power status");
        MOut.G(this).println(
                "up <blade index> <node index>                      power up system");
        MOut.G(this).println(
                "down <blade index> <node index>                    power down system");
        MOut.G(this).println(
                "softshutdown <blade index> <node index>            power softshotdown");
        MOut.G(this).println(
                "reset <blade index> <node index>             power reset");

        MOut.G(this).println(
                "cycle [interval] <blade index> <node index>        power cycle");
        MOut.G(this).println(
                "diag <blade index> <node index>                    pulse diagnostic interrupt");
        MOut.G(this).println(
                "bootoption <option> <blade index> <node index>     Force a boot device");
        MOut.G(this)
                .println(
                        "                                                   in next boot only.");
        MOut.G(this).println("");
        MOut.G(this).println("For bootoption option :");
        MOut.G(this).println("1: PXE            2:  Hard-drive");
        MOut.G(this).println("3: CD/DVD         4:  Bios");
        MOut.G(this).println("5: USB KEY        6:  USB HDD");
        MOut.G(this).println("7: USB Floppy     8:  USB CD/DVD");
        MOut.G(this).println("9: UEFI USB KEY   10: UEFI CD/DVD");

        MOut.G(this).println(
                "Ex: set power cycle interval as 10 seconds and execute power cycle");
        MOut.G(this).println("IPMI>microblade power cycle 10 A1 1");
    }
    
  /**
   * Fetches the system GUID for the configured IP and accepts it if it matches any of the three
   * MicroBlade CMM GUID checks. Otherwise it prints a message and returns false.
   */
  public boolean validateForCMM() {
    byte[] g = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
    if (!(IPMIMessagingCommand.isMicroBladeCMMGUID(g) ||
          IPMIMessagingCommand.isMicroBladeCMM64MBGUID(g)  ||
          IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(g))) {
      MOut.G(this).println("This command only supports MicroCMM devices.");
      return false;
    }
    return true;
  }
}
