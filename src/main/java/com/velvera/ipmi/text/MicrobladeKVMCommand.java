/*
 * Launches the external MicroBladeKVM.jar viewer for the configured CMM. It first reads the system
 * GUID by IP and accepts only the three MicroBlade CMM GUID kinds, setting status 153 for anything
 * else. The java command line it builds carries the IP, username and password as arguments. On
 * Windows the command runs through RootExecutor for elevated rights; elsewhere it goes to
 * startViewer. A declined elevation prompt or any other launch exception sets status 149.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.IPMIMessagingCommand;

import dyorgio.runtime.out.process.RunnableSerializable;
import dyorgio.runtime.run.as.root.RootExecutor;
import dyorgio.runtime.run.as.root.UserCanceledException;

import java.io.File;
import java.io.Serializable;

public class MicrobladeKVMCommand extends SuperBladeCommand {
    @Override
    public void runCommand() throws Exception {
        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(this.config.getIp());
        if (!IPMIMessagingCommand.isMicroBladeCMMGUID(guid) && !IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid) && !IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid)) {
            MOut.getForCommand(this).println("Not supported device.");
            this.statusCode = 153;
        } else {
            String userName = this.config.getUserName();
            String password = this.config.getPassword();
            String javaCmd;
            // A jre directory under the working directory is preferred over the java found on the
            // path, using a backslash path on Windows.
            if ((new File("jre")).isDirectory()) {
                if (System.getProperty("os.name").indexOf("Windows") >= 0) {
                    javaCmd = ".\\jre\\bin\\java";
                } else {
                    javaCmd = "./jre/bin/java";
                }
            } else {
                javaCmd = "java";
            }
            // String.valueOf turns a null username or password into the text "null" instead of
            // failing.
            String[] cmd = new String[] { javaCmd, "-Djava.library.path=.", "-jar", "MicroBladeKVM.jar",
                    String.valueOf(this.config.getIp()), String.valueOf(userName), String.valueOf(password) };

            try {
                if (System.getProperty("os.name").indexOf("Windows") >= 0) {
                    // The lambda below is cast so that it is also a RunnableSerializable. An exec
                    // failure inside it is only printed and never reaches the catch blocks here.
                    String[] cmdCopy = cmd;
                    // launch with elevated rights on Windows
                    (new RootExecutor(new String[0])).run((RunnableSerializable & Serializable) () -> {
                        try {
                            Runtime.getRuntime().exec(cmdCopy);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    });
                } else {
                    startViewer(cmd);
                }
            } catch (UserCanceledException e) {
                MOut.getForCommand(this).println("Please accept the UAC of java or run as administrator to launch " + SuperBladeTool.softwareName + ".");
                this.statusCode = 149;
                return;
            } catch (Exception e) {
                this.statusCode = 149;
                MOut.getForCommand(this).println(e.getMessage());
                return;
            }

            this.statusCode = 0;
        }
    }
}
