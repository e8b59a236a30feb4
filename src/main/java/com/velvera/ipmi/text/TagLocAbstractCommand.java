/*
 * Base for the tag-location commands. It holds one IPMIOEMLocCommand built on the interface from
 * ipmiCMMOEMCommand and offers two printers for the stored TagLocSDR. Subclasses call
 * createIPMIOEMLocCommandObject before using the field, and both show methods build a fresh one
 * themselves. Each show method prints "No Tag info" when the record is null or the read throws
 * IPMIException.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIOEMLocCommand;
import com.velvera.ipmi.loc.TagLocSDR;

public class TagLocAbstractCommand extends SuperBladeCommand {
    /**
     * Null until createIPMIOEMLocCommandObject runs; each call replaces it with a new object.
     */
    IPMIOEMLocCommand ipmiOEMLocCommand;

    public TagLocAbstractCommand(){

    }

    /**
     * Runs an action. Should be overridden in concrete command.
     *
     * @throws Exception
     *             Thrown when any error occures while running action.
     */
    @Override
    public void runCommand() throws Exception{
    }

    public void createIPMIOEMLocCommandObject(){
        ipmiOEMLocCommand = new IPMIOEMLocCommand(ipmiCMMOEMCommand.getIPMIInterface());
    }

    public void showTagInfo(){
        createIPMIOEMLocCommandObject();
        TagLocSDR tagLocSDR;
        try {
            tagLocSDR = ipmiOEMLocCommand.getTagLocSDR();
            if(tagLocSDR != null)
                MOut.getForCommand(this).println(tagLocSDR.tagLoc.toFormatedString());
            else
                MOut.getForCommand(this).println("No Tag info");
        } catch (IPMIException e) {
            MOut.getForCommand(this).println("No Tag info");
        }
    }

    /**
     * Same read and fallback as showTagInfo, but it prints the short form from
     * toShortFormatedString.
     */
    public void showTagLabel(){
        createIPMIOEMLocCommandObject();
        TagLocSDR tagLocSDR;
        try {
            tagLocSDR = ipmiOEMLocCommand.getTagLocSDR();
            if(tagLocSDR != null)
                MOut.getForCommand(this).println(tagLocSDR.tagLoc.toShortFormatedString());
            else
                MOut.getForCommand(this).println("No Tag info");
        } catch (IPMIException e) {
            MOut.getForCommand(this).println("No Tag info");
        }
    }
}
