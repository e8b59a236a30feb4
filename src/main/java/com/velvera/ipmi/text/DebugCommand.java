/*
 * Sets the global debug level that governs how IPMI request and response data is shown, from one
 * numeric argument. runCommand parses the argument and hands it to setLevel, which writes
 * GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL and echoes the chosen level; printUsage also serves to
 * display the current level.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ConfigAccessor;
import com.velvera.ipmi.GlobalDefine;

public class DebugCommand extends SuperBladeCommand {

    @Override
    public void runCommand() throws Exception {
        // With no argument, or more than one, only the usage and the current level are printed;
        // the level stays as it was and the status is still 0.
        if (parameters == null || parameters.length != 1) {
            printUsage();
            statusCode = 0;
            return;
        }

        int level = 0;
        try {
            // A non-numeric argument prints the usage and then applies level 0, which turns raw
            // output off.
            level = Integer.parseInt(parameters[0]);
        } catch (NumberFormatException ne) {
            printUsage();
            level = 0;
        }
        setLevel(level);
        statusCode = 0;
    }
    
    public void printUsage() {
        MOut.getForCommand(this).println("debug level = " + GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL);
        MOut.getForCommand(this).println("Usage:");
        MOut.getForCommand(this).println("debug [0|1|2|3] : Display raw data between you and BMC");
        MOut.getForCommand(this).println("level 0 : No raw displayed");
        MOut.getForCommand(this).println("level 1 : Human read raw data.");
        MOut.getForCommand(this).println("          IPMI Reqeuest (NetFn, Cmd, Data ...)");
        MOut.getForCommand(this).println("          BMC  Response (Completion, Data ...)");
        MOut.getForCommand(this).println("level 2 : IPMI Message raw format");
        MOut.getForCommand(this).println("level 3 : IPMI Message raw format with detailed field list");        
    }

    public void setLevel(int level) {
        // A ConfigAccessor for the properties file named after the tool, in the current directory,
        // is created before the switch; the instance is not kept here.
        new ConfigAccessor(".", SuperBladeTool.softwareName + ".properties");
        // Only 0 to 3 change the level; any other number prints the usage and leaves the current
        // level in place.
        switch(level) {
            case 0:
                GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL = level;
                MOut.getForCommand(this).println("debug level = " + GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL);
                MOut.getForCommand(this).println("level 0 : No raw displayed");
                break;
            case 1:
                GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL = level;
                MOut.getForCommand(this).println("debug level = " + GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL);
                MOut.getForCommand(this).println("level 1 : Human read raw data.");
                MOut.getForCommand(this).println("          IPMI Reqeuest (NetFn, Cmd, Data ...)");
                MOut.getForCommand(this).println("          BMC  Response (Completion, Data ...)");
                break;
            case 2:
                GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL = level;
                MOut.getForCommand(this).println("debug level = " + GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL);
                MOut.getForCommand(this).println("level 2 : IPMI Message raw format");
                break;
            case 3:
                GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL = level;
                MOut.getForCommand(this).println("debug level = " + GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL);
                MOut.getForCommand(this).println("level 3 : IPMI Message raw format with detailed field list");
                
                break;
            default:
                printUsage();
        }
    }
    
}
