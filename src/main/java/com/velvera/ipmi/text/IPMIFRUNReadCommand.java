/*
 * Parses a decimal device number from the first argument, reads that FRU device and prints it, or
 * reports it empty; statusCode ends at 0 on every path that returns normally, including a
 * non-numeric argument.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;

public class IPMIFRUNReadCommand extends SuperBladeCommand {
    
    @Override
    public boolean preValidate()
    {
        if(parameters==null)
        {
            MOut.G().println("Please specify a number");
            return false;
        }
        
        return true;
    }
    
    @Override
    public void runCommand() throws Exception
    {
        int number;
        try {
            number = Integer.parseInt(parameters[0]);
        }
        catch(NumberFormatException e) {
            MOut.G().println("Please specify a number");
            statusCode = 0;
            return;
        }
        IPMIFRUCommand fruCmd = new IPMIFRUCommand(ipmiCMMOEMCommand.getIPMIInterface());
        // Only the low eight bits of the number are used, so 256 reads device 0.
        FRUInfo fruInfo = fruCmd.getFRUNData((byte)number);
        
        if(fruInfo == null)
            MOut.G(this).print("FRU "+ number + " is empty");
        else
            MOut.G(this).print(fruInfo.toReadableString());
        
        statusCode = 0;
    }
}
