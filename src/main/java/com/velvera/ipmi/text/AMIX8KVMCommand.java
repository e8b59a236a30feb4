/*
 * Launches the JViewerSMC.jar viewer for the configured BMC address as a separate Java process.
 * runCommand checks, in order, that isKVMSupported accepts the target's system GUID, that a
 * display is available and that the jar is in the working directory. It then spawns the process
 * through the inherited startViewer. Each failed step prints a message, sets statusCode and
 * returns before any later step runs; a successful spawn sets statusCode to 0.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

public class AMIX8KVMCommand extends SuperBladeCommand {

    public AMIX8KVMCommand() {

        isSupportBackgroundModeForTaskRunCommand = false;
    }

    @Override
    public void runCommand() throws Exception {

        // A null GUID from the lookup counts as unsupported, so an unreachable address ends here
        // with status 153 before the display is checked.
        if (!isKVMSupported()) {
            printUnavailableMessage();
            statusCode = 153;
            return;
        }
        if (GraphicsEnvironment.isHeadless()) {
            MOut.getForCommand(this).print("No graphic environment here !");
            statusCode = 149;
            return;
        }
        if (!new File("JViewerSMC.jar").exists()) {
            MOut.getForCommand(this).println("Cannot find JViewerSMC.jar");
            statusCode = 149;
            return;
        }
        // Uses print, not println, so the " Failed" or "Done" written after startViewer finishes
        // this same output line.
        MOut.getForCommand(this).print("Starting JViewer Process...");

        String[] jviewerCmd = null;
        File jre = new File("jre");
        // A jre directory in the working directory selects the bundled runtime, with a backslash
        // path when os.name contains Windows; otherwise the java on the system path runs the jar.
        // Address, user name and password go to the jar as its last three arguments.
        if (jre.isDirectory())
            if (System.getProperty("os.name").indexOf("Windows") >= 0)
                jviewerCmd = new String[] {".\\jre\\bin\\java", "-jar", "JViewerSMC.jar", config.getIp(), config.getUserName(), config.getPassword()};
            else
                jviewerCmd = new String[] {"./jre/bin/java", "-jar", "JViewerSMC.jar", config.getIp(), config.getUserName(), config.getPassword()};
        else
        /* Use the java available in the system */
        {
            jviewerCmd = new String[] {"java", "-jar", "JViewerSMC.jar", config.getIp(), config.getUserName(), config.getPassword()};
        }

        try {
            startViewer(jviewerCmd);
        } catch (IOException e) {
            statusCode = 149;
            MOut.getForCommand(this).println(" Failed");
            return;
        }
        statusCode = 0;
        MOut.getForCommand(this).println("Done");
        MOut.getForCommand(this).println("Please wait for JViewer window");
    }

    /**
     * Accepts only AMI or AMI SIMBL GUIDs; a null GUID and any other GUID return false.
     */
    public boolean isKVMSupported() {
        byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if (systemGUID == null) {
            return false;
        }
        if (IPMIMessagingCommand.isAMIGUID(systemGUID)) {
            return true;
        }
        if (IPMIMessagingCommand.isAMISIMBLGUID(systemGUID)) {
            return true;
        }
        return false;
    }

    public void printUnavailableMessage() {

        MOut.getForCommand(this).println("This function is unavailable for this device.");
    }
}
