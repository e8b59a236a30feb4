/*
 * Reports whether a node product key is active, using checkIfSWProductKeyNotActivated from the
 * base class; only the activated case sets statusCode to 0.
 */
package com.velvera.ipmi.text;

public class BIOSIsActivatedCommand extends BIOSAbstractCommand {

    @Override
    public void runCommand() {
        if (checkIfSWProductKeyNotActivated()) {
            MOut.getForCommand(this).println("No Node product key activated");
        } else {
            MOut.getForCommand(this).println("SFT-OOB-LIC or SFT-DCMS-Single is activated");
            statusCode = 0;
        }

    }

}
