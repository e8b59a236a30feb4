/*
 * Prints BIOS attributes once the base availability check passes. With no parameters it lists
 * every attribute followed by a hint, and with a parameter it prints that one attribute. A null
 * result from the helper is reported as "Failed" with status 149; for a single attribute, a hint
 * about escaping quoted names follows.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;

/**
 * @ClassName BIOSConfigurationGetCommand
 **/

public class BIOSConfigurationGetCommand extends BIOSConfigurationBaseCommand {

    @Override
    public void runCommand() throws Exception {
        if (!super.isCommandAvailable()) {
            return;
        }
        if (parameters == null) {
            String value = super.getHelper().getAllAttributes();
            if (value != null) {
                // The full listing is written to standard output directly, while the other
                // messages go through MOut.
                System.out.println(value);
                MOut.getForCommand(this).println("Note: For detail information of each attribute, please run command \"redfish biosConfiguration get <attribute name>\"");
                statusCode = 0;
            }
            else {
                MOut.getForCommand(this).println("Failed");
                statusCode = 149;
            }
        }else {
            String value = super.getHelper().getAttribute(parameters[0]);
            if (value != null) {
                MOut.getForCommand(this).println(value);
                statusCode = 0;
            }
            else {
                MOut.getForCommand(this).println("Failed");
                MOut.getForCommand(this).println("");
                MOut.getForCommand(this).println("Note: Please note that escape character is required if command name contains double quotes");
                MOut.getForCommand(this).println("      e.g. redfish biosConfiguration get WaitFor\\\"F1\\\"IfError");
                statusCode = 149;
            }
        }
    }
}
