/*
 * Prints the host name read over IPMI, then sets statusCode to 0 if a name came back or 149 if the
 * result is null; a null result is still printed, as "null", before the failure status.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIOEMHostNameCommand;

public class IPMIOEMGetHostNameCommand extends SuperBladeCommand
{
    @Override
    public void runCommand() throws Exception
    {
        IPMIOEMHostNameCommand cmd = new IPMIOEMHostNameCommand(this.ipmiCMMOEMCommand.getIPMIInterface());        
        String hostname = cmd.getIPMIHostName();
        MOut.getForCommand(this).println(hostname);
        if (hostname != null)
        {
            statusCode = 0;
        }
        else
        {
            statusCode = 149;
        }
    }
}
