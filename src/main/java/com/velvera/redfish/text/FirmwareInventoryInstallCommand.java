/*
 * Starts a BMC or BIOS Recover or UpdateGolden operation through the Redfish OEM install action,
 * then waits for the BMC to answer again. preValidate maps the two arguments to a target path and
 * an install option, and runCommand relies on those fields and on parameters[0]. Before posting,
 * an IPMI session rejects pre-X12 boards, refuses a BIOS update while power is on, and warns about
 * an unprovisioned board. After a success reply the command waits, polls reachability and prints
 * the elapsed time.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

import java.net.InetAddress;

public class FirmwareInventoryInstallCommand extends RedfishCommand {

    /**
     * Filled by preValidate and inserted into the install request body.
     */
    String action = "";
    String target = "";

    @Override
    public boolean preValidate() {
        // Exactly two arguments are required; any other count prints usage.
        if (parameters != null && parameters.length == 2) {
            if (parameters[0].equalsIgnoreCase("BMC")) {
                target = "/redfish/v1/Managers/1";
            }
            else if (parameters[0].equalsIgnoreCase("BIOS")) {
                target = "/redfish/v1/Systems/1";
            }
            else {
                MOut.getForCommand(this).println("Target must be either BMC or BIOS");
                return false;
            }
            try {
                int value = Integer.parseInt(parameters[1]);
                // 0 maps to "Recover" and 1 to "UpdateGolden"; other numbers and non-numbers fail
                // with usage.
                if (value == 0) {
                    action = "Recover";
                }
                else if (value == 1) {
                    action = "UpdateGolden";
                }
                else {
                    MOut.getForCommand(this).println("Action must be 0 or 1");
                    printUsage();
                    return false;
                }
            } catch (NumberFormatException e) {
                printUsage();
                return false;
            }

            return true;
        }

        printUsage();
        return false;
    }

    @Override
    public void runCommand() throws Exception {
        String ip = config.getIp();
        String user = config.getUserName();
        String pwd = config.getPassword();
        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(ip);
        // Pre-X12 boards are rejected with status 153 before any session is opened.
        if (IPMIMessagingCommand.isBeforeX12(guid)) {
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = 153;
            return;
        }
        IPMIChassisCommand chassisCommand = new IPMIChassisCommand(null);
        try {
            // The session lets chassisCommand query power state and provides the interface for the
            // OEM check; a failure gives status 146.
            sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx(config, chassisCommand);
        } catch (IPMIException e1) {
            MOut.getForCommand(this).println("Can not open IPMI session");
            statusCode = 146;
            return;
        }
        if (parameters[0].equalsIgnoreCase("BIOS")) {
            if (chassisCommand.isPowerOn()) {
                MOut.getForCommand(this).println("Update BIOS requires system power off");
                statusCode = 149;
                return;
            }
        }

        IPMIOEMCommand cmd = new IPMIOEMCommand(chassisCommand.getIPMIInterface());
        // Provisioning only produces a warning, and an IPMI error during the check is ignored.
        try {
            if (!cmd.isBoardProvision())
                MOut.getForCommand(this).println("The board had not been provisioned");
        } catch (IPMIException e) {
        }

        // The IPMI session is closed before the HTTP request, which uses its own basic-auth
        // client.
        sessionController.closeSession();

        String uri = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/UpdateService/Actions/Oem/SmcUpdateService.Install";
        BasicAuthClient sessionLoginClient = null;
        sessionLoginClient = new BasicAuthClient(config);
        // For "BMC 1" the body is {"Targets":["/redfish/v1/Managers/1"],
        // "InstallOptions":["UpdateGolden"]}.
        int response_gode = sessionLoginClient.send_https_post(uri, "{\"Targets\":[\"" + target + "\"],\n\"InstallOptions\":[\"" + action + "\"]}");
        if (response_gode == 404) {
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = 153;
            return;
        }
        if (response_gode >= 200 && response_gode <= 210) {
            // Timing starts after the reply, so the reported time covers the wait for recovery,
            // not the request.
            long startTime = System.currentTimeMillis();
            if (parameters[0].equalsIgnoreCase("BIOS")) {
                MOut.getForCommand(this).println("Command success. BIOS update is starting...");
                MOut.getForCommand(this).println("Please note that BMC function may be limited during update");
            } else {
                MOut.getForCommand(this).println("Command success. BMC may be disconnected for updating.");
                MOut.getForCommand(this).println("Waiting for BMC to recover");
            }

            try {
                // Fixed one-minute pause before reachability polling begins.
                Thread.sleep(60000);
            } catch (InterruptedException e) {
            }

            // At most 180 polling rounds.
            int count = 60 * 3;

            // In each round a reachable address is waited on for 25 s and probed again; only a
            // second successful probe ends the loop. Otherwise the round sleeps 1 s and counts
            // down.
            while (count > 0) {
                InetAddress inet = InetAddress.getByName(config.getIp());
                if (inet.isReachable(3000)) {
                    try {
                        Thread.sleep(25000);
                        if (inet.isReachable(3000))
                            break;
                    } catch (Exception e) {
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                count--;
            }
            // Zero means reachability was never confirmed; status stays 0 in both cases.
            if (count == 0) {
                MOut.getForCommand(this).println("BMC IP is unavailable currently. Please check after 2 minutes later");
            } else {
                MOut.getForCommand(this).println("Done");
                printTimeString("\nUpdate Time", System.currentTimeMillis() - startTime);
            }

            statusCode = 0;
            return;
        } else {
            printFailMessage(response_gode, sessionLoginClient.getResponseString());
            MOut.getForCommand(this).println("Failed");
            statusCode = 149;
        }

    }

    public void printUsage() {
        MOut.getForCommand(this).println("Usage: redfish firmwareInventory install <Target> <Action>");
        MOut.getForCommand(this).println("Target:");
        MOut.getForCommand(this).println("        BMC");
        MOut.getForCommand(this).println("        BIOS");
        MOut.getForCommand(this).println("Action:");
        MOut.getForCommand(this).println("        0: Recover");
        MOut.getForCommand(this).println("        1: UpdateGolden");
    }

    /**
     * Days and hours are printed only when nonzero. For 125,000 ms the output is "2 min 5
     * sec(s)".
     */
    public void printTimeString(String title, long time) {
        // A zero duration prints nothing.
        if (time == 0)
            return;
        // Each smaller unit subtracts the larger ones already taken: 90,061,000 ms gives 1 day, 1
        // hour, 1 minute and 1 second.
        long day = time / (24 * 60 * 60 * 1000);
        long hour = (time / (60 * 60 * 1000) - day * 24);
        long min = ((time / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (time / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        // Hours are also shown whenever days are shown, even when they are zero.
        MOut.getForCommand(this).println(title + ": " + (day > 0 ? day + " day(s) " : "") + (day > 0 || hour > 0 ? hour + " hr(s) " : "") + min + " min " + s + " sec(s)");
    }
}
