/*
 * Prints the FRU data of the device whose number is given to the constructor, in its mid-plane
 * layout, or a notice when the device returns no data.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;

public class IPMIFRUNListCommand extends SuperBladeCommand {

    int number;

    public IPMIFRUNListCommand(int n) {
        number = n;
    }
    
    @Override
    public void runCommand() throws Exception
    {
        IPMIFRUCommand fruCmd = new IPMIFRUCommand(ipmiCMMOEMCommand.getIPMIInterface());
        // The cast keeps only the low eight bits, so 200 reads device id -56 while the header
        // still prints 200.
        FRUInfo fruInfo = fruCmd.getFRUNData((byte)number);
        MOut.G(this).println("FRU Device ID: " + number);
        if (fruInfo == null) {
            MOut.G(this).println("FRU device is empty.");
        } else {
            MOut.G(this).print(fruInfo.toReadableStringForMidPlane());
        }
        
        statusCode = 0;
    }
}
