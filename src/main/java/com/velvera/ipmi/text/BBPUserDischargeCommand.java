/*
 * Sends a user discharge command to one BBP module chosen by number. preValidate parses and
 * range-checks the number into index. runCommand uses that index to pick a slave address from the
 * helper's address table, detects the bus and issues the command, so preValidate must run first.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMII2CPMBusCommand;

public class BBPUserDischargeCommand extends SuperBladeCommand {
    /**
     * Holds the 1-based module number between preValidate and runCommand; it is -1 until a valid
     * number is parsed.
     */
    int index;

    @Override
    public boolean preValidate() {
        index = -1;
        
        if (parameters != null) {
            try {
                index = Integer.parseInt(parameters[0]);
                // Only 1 to 4 are accepted.
                if(index > 4 || index < 1){
                    MOut.getForCommand(this).println("Module out of range");
                    return false;
                }
            } catch (NumberFormatException e) {
                MOut.getForCommand(this).println("Invalid Module");
                return false;
            }
        } else {
            MOut.getForCommand(this).println("<module> required");
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        IPMII2CPMBusCommand i2CPMBusCommand = new IPMII2CPMBusCommand(null);
        i2CPMBusCommand.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());
        
        // Module numbers 1 to 4 become table entries 0 to 3; module 3, for example, reads entry 2.
        byte addr = i2CPMBusCommand.slaveAddrsFRUBBP[index-1];
        
        try {
            i2CPMBusCommand.detectBusID();
            i2CPMBusCommand.setSlaveAddrFRUBBP(addr);
            // An exception from bus detection or from the command prints its message and sets
            // status 148. "Done" is printed without a newline.
            i2CPMBusCommand.setUserDischargeCommand();
            MOut.getForCommand(this).print("Done");
        } catch (Exception e) {
            MOut.getForCommand(this).println(e.getMessage());
            statusCode = 148;
            return;
        }
        statusCode = 0;
    }
}
