/*
 * Copies chosen hosts from the found-host buffer into HostCenter by their 1-based positions, then
 * saves HostCenter.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;

public class FoundCopyCommand extends SuperBladeCommand
{
    public void usage()
    {
        MOut.G(this).println("Exampe:");
        MOut.G(this).println(">found copy 1 2 3");
        MOut.G(this).println("Copy found deivces which index number are 1,2 and 3 into curr group");
    }

    @Override
    public void runCommand() throws Exception
    {
        // Without parameters, only the usage text is printed and statusCode is left as it was.
        if (this.parameters == null)
        {
            usage();
            return;
        }
        for (int i = 0; i < this.parameters.length; i++)
        {
            // Non-numeric and out-of-range entries are skipped silently. For example, with three
            // found hosts, "found copy 1 x 9" copies only getHost(0), and a repeated index is
            // copied again.
            int index = 0;
            try
            {
                index = Integer.parseInt(this.parameters[i]);
            }
            catch (NumberFormatException nfe)
            {
                // Formatter error,do nothing
                continue;
            }

            // Index numbers start from 1
            if (index < 1 || index > HostCenter.getInstance().getFoundHostBuffer().size())
            {
                continue;
            }
            IPMIInterfaceConfig config = HostCenter.getInstance().getFoundHostBuffer().getHost(index - 1);
            HostCenter.getInstance().addHost(config);
            MOut.G(this).println(index + "->" + config.getIp() + " copied");
        }
        HostCenter.getInstance().save();
        this.statusCode = 0;
    }
}
