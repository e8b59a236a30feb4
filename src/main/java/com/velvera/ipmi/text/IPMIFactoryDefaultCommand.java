/*
 * Resets the BMC to defaults. preValidate accepts exactly one option, 1, 2 or 3, and runCommand
 * passes it to IPMIOEMCommand.resetToDefault, then maps the returned completion code to a message
 * and a statusCode.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMCommand;

public class IPMIFactoryDefaultCommand extends SuperBladeCommand{

    /**
     * Holds the option chosen in preValidate for runCommand.
     */
    int option = 0;

    @Override
    public boolean preValidate() {
        if(this.parameters==null || this.parameters.length != 1) {
            printUsage();
            return false;
        }
        try {
            // The local shadows the field and is copied into it before the range check, so even a
            // rejected value is stored in option.
            int option=Integer.parseInt(this.parameters[0]);
            this.option = option;
            // Bounds written in hex are the same as 1 to 3; for example "4" or "0" prints the
            // message and usage.
            if(option < 0x01 || option > 0x03) {
                MOut.getForCommand(this).println("option should be 1-3");
                printUsage();
                return false;
            }
        } catch(NumberFormatException e) {
            MOut.getForCommand(this).println("option should be 1-3");
            printUsage();
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        // Built with a null interface, then given the current IPMI interface before any call is
        // made.
        IPMIOEMCommand cmd = new IPMIOEMCommand(null);
        cmd.setIPMIInterface(ipmiCMMOEMCommand.getIPMIInterface());

        // A completion code of zero means success; the C1h code gets its own message and status,
        // and any other code counts as a failure.
        byte completionCode = cmd.resetToDefault(option);

        if(0 == completionCode) {
            MOut.getForCommand(this).println("Done");
            this.statusCode = 0;
            return;
        }else if((byte) 0xC1 == completionCode) { // completion code C1h: only option 2 is supported
            MOut.getForCommand(this).println("This BMC version may only supports option 2");
            this.statusCode = 153;
            return;
        }else{
            MOut.getForCommand(this).println("Execute fail");
            this.statusCode = 148;
            return;
        }

    }

    public void printUsage() {
        MOut.getForCommand(this).println("Usage: ipmi fd <option>");
        MOut.getForCommand(this).println("       option: 1 | Remove current settings but preserve User configurations");
        MOut.getForCommand(this).println("       option: 2 | Remove current settings and restore to factory default");
        MOut.getForCommand(this).println("       option: 3 | Remove current settings and set user defaults to ADMIN/ADMIN");
        return;
    }
}
