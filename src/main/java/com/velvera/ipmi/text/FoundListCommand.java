/*
 * Prints the found-host buffer under a heading in its tag-location format, followed by a count. An
 * empty buffer prints a hint to run find instead.
 */
package com.velvera.ipmi.text;

public class FoundListCommand extends SuperBladeCommand
{

    @Override
    public void runCommand() throws Exception
    {
        // List found device
        if(HostCenter.getInstance().getFoundHostBuffer().size()==0)
        {
            MOut.G(this).println("No IPMI Device found! Please use find command to discover IPMI device");
            this.statusCode = 0;
            return;
        }
        MOut.G(this).println("");
        MOut.G(this).println("Found IPMI Devices");
        MOut.G(this).println("------------------");
        MOut.G(this).println(HostCenter.getInstance().getFoundHostBuffer().toFormatedStringWithTagLoc());
        // Uses print, so no line break follows the count.
        MOut.G(this).print(HostCenter.getInstance().getFoundHostBuffer().size()+" IPMI device(s) found. ");
        this.statusCode = 0;
    }
}
