/*
 * Prints BBP health read through an I2C PMBus helper that uses the chassis management interface.
 * With no parameters it detects the bus ID and the list of FRU slave addresses, then reads and
 * prints health for each address in turn. With parameters it takes a hexadecimal bus ID and slave
 * address and reads only that one. A failed detection or a bad argument returns early with a
 * nonzero status, so statusCode is 0 only when the whole path completes.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMII2CPMBusCommand;

public class BBPStatusCommand extends SuperBladeCommand {
    @Override
    public void runCommand() throws Exception {
        // The helper is built with no interface and then given the one from ipmiCMMOEMCommand, so
        // every later call on it goes through that connection.
        IPMII2CPMBusCommand i2CPMBusCommand = new IPMII2CPMBusCommand(null);
        i2CPMBusCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        if (this.parameters == null) {
            i2CPMBusCommand.detectBusID();
            i2CPMBusCommand.detectSlaveAddressFRUBBP();
            // A bus ID of 0 counts as "not detected"; this check reads what detectBusID stored, so
            // detection has to run first.
            if(i2CPMBusCommand.getBusID() == 0){
                MOut.getForCommand(this).println("Cannot detect BusID");
                statusCode = 151;
                return;
            }
            if(i2CPMBusCommand.getAvailableSlaveAddrsFRUBBP() == null){
                MOut.getForCommand(this).println("Cannot detect BBP FRU slave address");
                statusCode = 151;
                return;
            }
            // Each pass selects one address with setSlaveAddrFRUBBP before getAllBBP, so each
            // health table belongs to the address printed just above it.
            for (int i = 0; i < i2CPMBusCommand.getAvailableSlaveAddrsFRUBBP().length; i++) {
                int slot = i2CPMBusCommand.getModuleByFRUBBP(
                    i2CPMBusCommand.getAvailableSlaveAddrsFRUBBP()[i]);
                // A module number of 0 prints no tag; slot 2, for example, prints "[Module 2]".
                String str = slot != 0 ? "[Module " + slot + "]" : "";
                MOut.getForCommand(this).println(
                    " [SlaveAddress = "
                        + ByteUtility.byteToHex(i2CPMBusCommand.getAvailableSlaveAddrsFRUBBP()[i])
                        + "h]" + " " + str);
                i2CPMBusCommand.setSlaveAddrFRUBBP(i2CPMBusCommand.getAvailableSlaveAddrsFRUBBP()[i]);
                IPMII2CPMBusCommand.BBPHealth health = i2CPMBusCommand.getAllBBP();
                MOut.getForCommand(this).println(health.toFormatedHeader()+health.toFormatedString());
            }
        } else {
            // Only the first two parameters are read, and any extra ones are ignored.
            if (this.parameters.length < 2) {
                MOut.getForCommand(this).println("[<busId> <SlaveAddr>] both parameters required");
                statusCode = 147;
                return;
            }
            byte busId = 0, slaveAddr = 0;
            try {
                // Both values are parsed as hex and narrowed to a byte, so "A0" gives 0xA0 and
                // "1FF" keeps only its low 8 bits, 0xFF. Text that is not hex goes to the catch
                // with status 147.
                busId = (byte) Integer.parseInt( this.parameters[0], 16 );
                slaveAddr = (byte) Integer.parseInt( this.parameters[1], 16 );
            } catch (NumberFormatException e){
                MOut.getForCommand(this).println(e.getMessage());
                statusCode = 147;
                return;
            }
            i2CPMBusCommand.setBusID(busId);
            i2CPMBusCommand.setSlaveAddrFRUBBP(slaveAddr);
            IPMII2CPMBusCommand.BBPHealth health = i2CPMBusCommand.getAllBBP();
            MOut.getForCommand(this).println(health.toFormatedHeader()+health.toFormatedString());
        }
        statusCode = 0;
    }
}
