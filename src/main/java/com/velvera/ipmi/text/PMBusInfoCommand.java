/*
 * Prints PMBus health for power supplies. With no parameters it detects the bus ID, picks OEM
 * PSU-index or plain slave-address discovery, and reports each detected supply. With a hex bus ID
 * and slave address it reads that one device directly. The single IPMII2CPMBusCommand holds the
 * bus, slave address and PSU index that getAll reads, so they must be set before each call.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMII2CPMBusCommand;

public class PMBusInfoCommand
  extends SuperBladeCommand {
  @Override
  public void runCommand()
    throws Exception {
    byte busID = 0;
    byte slaveAddr = 0;
    // The command is built without an interface and given one right after; it must be set before
    // any detection call.
    IPMII2CPMBusCommand ipmiI2CPMBusCMD = new IPMII2CPMBusCommand(null);
    ipmiI2CPMBusCMD.setIPMIInterface(this.ipmiCMMOEMCommand.getIPMIInterface());

    if (this.parameters == null) {
      ipmiI2CPMBusCMD.detectBusID();
      ipmiI2CPMBusCMD.isUseOEMPsuCmd = ipmiI2CPMBusCMD.checkOEMGetPSUInfoCommand();
      if (ipmiI2CPMBusCMD.isUseOEMPsuCmd) {
        ipmiI2CPMBusCMD.detectSlaveAddressWithPsuIndex();
      }
      else {
        ipmiI2CPMBusCMD.detectSlaveAddress();
      }

      // A bus ID of 0 is treated as a detection failure and reported with code 151.
      if (ipmiI2CPMBusCMD.getBusID() == 0) {
        MOut.getForCommand(this).println("Cannot detect BusID");
        this.statusCode = 151;
        return;
      }

      if (ipmiI2CPMBusCMD.getAvailableSlaveAddrs() == null) {
        MOut.getForCommand(this).println("Cannot detect slave address");
        this.statusCode = 151;
        return;
      }

      for (int adCount = 0; adCount < ipmiI2CPMBusCMD.getAvailableSlaveAddrs().length; adCount++) {
        int module = ipmiI2CPMBusCMD.getModule(ipmiI2CPMBusCMD.getAvailableSlaveAddrs()[adCount]);

        String moduleStr = "";
        if (module != 0)
        {
          moduleStr = "[Module " + module + "]";
        }

        // PSU indexes are read with the same counter as slave addresses, so both arrays are
        // expected to line up entry by entry.
        if (ipmiI2CPMBusCMD.getAvailablePsuIndexs() != null) {
          // The index's hex text is parsed as a decimal number, so its hex digits are shown
          // unchanged as the module number.
          String psuModuleStr = "[Module " + Integer.parseInt(ByteUtility.byteToHex(ipmiI2CPMBusCMD.getAvailablePsuIndexs()[adCount]), 10) + "]";
          if (ipmiI2CPMBusCMD.isUseOEMPsuCmd)
            MOut.getForCommand(this).println(psuModuleStr);
          else
            MOut.getForCommand(this).println(" [SlaveAddress = " + ByteUtility.byteToHex(ipmiI2CPMBusCMD.getAvailableSlaveAddrs()[adCount]) + "h] " + psuModuleStr);
        }
        else {
          MOut.getForCommand(this).println(" [SlaveAddress = " + ByteUtility.byteToHex(ipmiI2CPMBusCMD.getAvailableSlaveAddrs()[adCount]) + "h] " + moduleStr);
        }

        // Selects this supply on the shared command object; getAll reads whatever was set last.
        ipmiI2CPMBusCMD.setSlaveAddr(ipmiI2CPMBusCMD.getAvailableSlaveAddrs()[adCount]);
        if (ipmiI2CPMBusCMD.getAvailablePsuIndexs() != null) {
          ipmiI2CPMBusCMD.setPsuIndex(ipmiI2CPMBusCMD.getAvailablePsuIndexs()[adCount]);
        }

        IPMII2CPMBusCommand.PMBusHealth pmBusHealth = ipmiI2CPMBusCMD.getAll();
        MOut.getForCommand(this).println(pmBusHealth.toFormatedHeader() + pmBusHealth.toFormatedString());
      }
    }
    else
    {
      if (this.parameters.length < 2) {
        MOut.getForCommand(this).println("[<busId> <SlaveAddr>] both parameters required");
        this.statusCode = 147;
        return;
      }
      try {
        // Both values are hex and cast to byte: "a0" gives 160, stored as 0xA0, and only the low 8
        // bits of larger values survive.
        busID = (byte)Integer.parseInt(this.parameters[0], 16);
        slaveAddr = (byte)Integer.parseInt(this.parameters[1], 16);
      }
      catch (NumberFormatException e) {
        MOut.getForCommand(this).println(e.getMessage());
        this.statusCode = 147;
        return;
      }

      // Detection is skipped here, so the given bus and address are used as they are.
      ipmiI2CPMBusCMD.setBusID(busID);
      ipmiI2CPMBusCMD.setSlaveAddr(slaveAddr);

      IPMII2CPMBusCommand.PMBusHealth pmBusHealth = ipmiI2CPMBusCMD.getAll();

      MOut.getForCommand(this).println(pmBusHealth.toFormatedHeader() + pmBusHealth.toFormatedString());
    }

    this.statusCode = 0;
  }
}
