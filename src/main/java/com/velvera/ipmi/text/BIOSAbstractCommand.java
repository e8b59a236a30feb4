/*
 * Base for BIOS commands: it holds a BIOS OEM command object and two BIOSInfo slots, one for an
 * image file and one for the board, for subclasses to fill and read. Both helper methods build a
 * new BIOS command on the current management interface and turn failures into a false result, and
 * runCommand does nothing here.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIX9BIOSOEMCommand;

public class BIOSAbstractCommand extends SuperBladeCommand {
   
    IPMIX9BIOSOEMCommand ipmiX9BIOSOEMCommand;
    
    IPMIX9BIOSOEMCommand.BIOSInfo biosFileInfo;
    IPMIX9BIOSOEMCommand.BIOSInfo biosInfo;
    
    /**
     * Stores the board query in biosInfo. If the query throws, it prints the stack trace and
     * returns false, and biosInfo keeps any earlier value.
     */
    public boolean getBIOSInfo(){
        ipmiX9BIOSOEMCommand = new IPMIX9BIOSOEMCommand(this.ipmiCMMOEMCommand.getIPMIInterface());
        try {
            biosInfo = ipmiX9BIOSOEMCommand.getBIOSInfo(16777216);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    public boolean checkIfSupportBIOSUpdate(){
        // This also replaces the shared ipmiX9BIOSOEMCommand field, so later subclass code uses
        // this new instance.
        IPMIX9BIOSOEMCommand biosCmd = ipmiX9BIOSOEMCommand = new IPMIX9BIOSOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
        try {
            return biosCmd.checkIfSupportBIOSUpdate();
        } catch (IPMIException e) {
            return false;
        }
    }

    @Override
    public void runCommand() throws Exception {
    }
}
