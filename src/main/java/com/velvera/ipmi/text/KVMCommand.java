/*
 * Launches KVMPlugIn.jar as a separate Java process, passing the configured IP, user name and
 * password as arguments. runCommand checks in order that the device type supports KVM, that the
 * jar exists in the working directory and that a display is available. It sets statusCode 153 or
 * 149 when a check fails, and 0 once the process starts.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

public class KVMCommand extends SuperBladeCommand {

    public KVMCommand() {
        super.setMasterCheckingRequired(true);
        isSupportBackgroundModeForTaskRunCommand = false;
    }

    @Override
    public void runCommand() throws Exception {
        if (!isKVMSupported())   {
            printSlaveCMMUnavailableMessage();
            statusCode = 153;
            return;
        }
        if (!new File("KVMPlugIn.jar").exists()) {
            MOut.getForCommand(this).println("Cannot find KVMPlugIn.jar");
            statusCode = 149;
            return;
        }
        if (GraphicsEnvironment.isHeadless()) {
            MOut.getForCommand(this).print("No graphic environment here !");
            statusCode = 149;
            return;
        }
        MOut.getForCommand(this).print("Starting KVM Process...");
        String javaCmd;
         // A jre directory in the working directory is preferred, with path separators chosen from
         // the os.name property; otherwise java is resolved from the PATH.
         if (new File("jre").isDirectory()) {
             if (System.getProperty("os.name").indexOf("Windows") >= 0) {
                javaCmd = ".\\jre\\bin\\java";
             } else {
                 javaCmd = "./jre/bin/java";
             }
         } else {
             javaCmd = "java";
         }
        // String.valueOf turns each config value into text; a null value becomes the string null.
        String[] cmdArray = new String[] {
                javaCmd, "-jar", "KVMPlugIn.jar",
                String.valueOf(config.getIp()),
                String.valueOf(config.getUserName()),
                String.valueOf(config.getPassword())
        };
        try {
            startViewer(cmdArray);
        } catch (IOException exiox) {
            MOut.getForCommand(this).println(" Failed");
            statusCode = 149;
            return;
        }
        statusCode = 0;
        MOut.getForCommand(this).println("Done");
        MOut.getForCommand(this).println("Please wait for KVM window");
    }

    /**
     * KVM is supported only on a CMM that is currently master, or on a Peppercon, Peppercon
     * non-KVM or SIMBL device. A null GUID, an OSA device and any other family all return false.
     */
    public boolean isKVMSupported() {
        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if (guid != null) {
            if (IPMIMessagingCommand.isCMMGUID(guid)) {
                if (isCurrentCMMMaster()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (IPMIMessagingCommand.isPepperconGUID(guid)) {
                    return true;
                }
                if (IPMIMessagingCommand.isPepperconNoneKVMGUID(guid)) {
                    return true;
                }
                if (IPMIMessagingCommand.isSIMBL(guid)) {
                    return true;
                }
                if (IPMIMessagingCommand.isOSAGUID(guid)) {
                    return false;
                }
            }
            return false;
        }
        return false;
    }

}
