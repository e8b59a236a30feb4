/*
 * Copies every host in the found-host buffer, in buffer order, into HostCenter's current host
 * list, printing each one.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIInterfaceConfig;

public class FoundCopyAllCommand extends SuperBladeCommand
{

    @Override
    public void runCommand() throws Exception
    {
        // Add whole found list to current group
        for (int i = 0; i < HostCenter.getInstance().getFoundHostBuffer().size(); i++)
        {
            IPMIInterfaceConfig config = HostCenter.getInstance().getFoundHostBuffer().getHost(i);
            HostCenter.getInstance().addHost(config);
            MOut.G(this).println(config.getIp() + " copied");
        }
        // Saved once after the loop, even when the buffer is empty.
        HostCenter.getInstance().save();
        this.statusCode = 0;
    }
}
