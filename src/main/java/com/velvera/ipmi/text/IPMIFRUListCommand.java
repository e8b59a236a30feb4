/*
 * Fetches the FRU data with IPMIFRUCommand.getFRUData and prints its readable form, setting
 * statusCode to 0 whenever no exception is thrown.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;

public class IPMIFRUListCommand extends SuperBladeCommand{
    
    @Override
    public void runCommand() throws Exception
    {
        MOut.G(this).println("Getting FRU ...");
        IPMIFRUCommand fruCmd = new IPMIFRUCommand(ipmiCMMOEMCommand.getIPMIInterface());
        FRUInfo fruInfo = fruCmd.getFRUData();
        MOut.G(this).print(fruInfo.toReadableString());
        
        statusCode = 0;
    }
}
