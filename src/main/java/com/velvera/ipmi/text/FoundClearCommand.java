/*
 * Empties the found-host buffer and deletes found.ser in the working directory, printing Done
 * whether or not the file existed.
 */
package com.velvera.ipmi.text;

import java.io.File;

public class FoundClearCommand extends SuperBladeCommand
{

    @Override
    public void runCommand() throws Exception
    {
       HostCenter.getInstance().getFoundHostBuffer().clear();
       // delete found.ser also
       new File("found.ser").delete();
       MOut.G(this).println("Done"); 
       this.statusCode = 0;
    }
    
}
