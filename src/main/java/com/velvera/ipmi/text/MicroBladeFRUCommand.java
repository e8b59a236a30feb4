/*
 * Prints the FRU data of the device ID given at construction, read through the session
 * MicroBladeCommand opens, in midplane layout. When no FRU data is returned, it prints a short
 * message instead.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;

public class MicroBladeFRUCommand extends MicroBladeCommand {
    int number;
    public MicroBladeFRUCommand(int number) {
        super();
        this.number = number;
    }

    @Override
    public void runCommand() throws Exception {
        IPMIFRUCommand c = new IPMIFRUCommand(ipmiMicroBladeOEMCommand.getIPMIInterface());
        // The ID is narrowed to a byte, so only its low 8 bits reach the request.
        FRUInfo info = c.getFRUNData((byte)number);
        if(info == null) {
            MOut.getForCommand(this).print ("FRU is empty");
        }else {
            MOut.getForCommand(this).println( "FRU Device ID: " + number );
            MOut.getForCommand(this).print (info.toReadableStringForMidPlane());
        }
        statusCode = 0; //SUCCESS;
    }
}
