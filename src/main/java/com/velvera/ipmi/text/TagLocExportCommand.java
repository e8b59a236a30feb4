/*
 * Writes the device's tag-location record to a file through TagLoc.toFile, printing "No Tag info"
 * when there is no record.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.loc.TagLocSDR;

import java.io.IOException;

public class TagLocExportCommand extends TagLocAbstractCommand{

    public TagLocExportCommand()
    {

    }

    @Override
    public void runCommand() throws Exception
    {
        createIPMIOEMLocCommandObject();
        TagLocSDR tagLocSDR = ipmiOEMLocCommand.getTagLocSDR();
        if(tagLocSDR == null)
        {
            MOut.getForCommand(this).println("No Tag info");
            return;
        }

        String filePath;
        // Without an argument, the file name is the configured IP followed by ".loc". statusCode
        // becomes 0 only when the write succeeds; an IOException prints the failure message
        // instead.
        if (parameters != null && parameters.length >= 1)
            filePath = parameters[0];
        else
            filePath = config.getIp()+".loc";

        try {
            tagLocSDR.tagLoc.toFile(filePath);
            MOut.getForCommand(this).print("\""+filePath+"\" file exported");
            statusCode = 0;
        } catch (IOException e) {
            MOut.getForCommand(this).print("save \""+filePath+"\" file failed");
        }
    }

}
