/*
 * Writes the found-host buffer to the file named by the first parameter; any further parameters
 * are ignored.
 */
package com.velvera.ipmi.text;

import java.io.IOException;

public class FoundSaveAsCommand extends SuperBladeCommand
{

    @Override
    public void runCommand() throws Exception
    {
        // An empty buffer ends with status 0 before the filename is checked, so a missing name
        // goes unreported in that case.
        if(HostCenter.getInstance().getFoundHostBuffer().size()==0)
        {
            MOut.G(this).println("No IPMI device found");
            this.statusCode = 0;
            return;
        }
        if(this.parameters!=null && this.parameters.length>=1)
        {
            String filename = this.parameters[0];
            try 
            {
                HostCenter.getInstance().getFoundHostBuffer().saveAs(filename);
                MOut.G(this).print("\""+filename+"\" file saved");
            } 
            catch (IOException e) 
            {
                // A write failure is only printed and statusCode stays 0. Only a missing filename
                // gives 147.
                MOut.G(this).print("save \""+filename+"\" file failed");
            }
            this.statusCode = 0;
            return;
        }
        MOut.G(this).print("Filename required");
        this.statusCode = 147;
    }
}
