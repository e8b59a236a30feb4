/*
 * Reads or toggles the BMC host interface's InterfaceEnabled flag over Redfish. preValidate turns
 * the optional single argument into commandState, and runCommand branches on it. With no argument
 * it issues a GET and prints enabled, disabled or unknown, followed by the usage text. With 0 or 1
 * it sends a PATCH with a JSON boolean body. statusCode is 0 on success, 149 on a failed request
 * or unreadable state, and 153 when the device is turned away.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

/**
 * Command which get, enable and disable HostInterface status to BMC.
 * 
 */

public class HIStatusCommand extends RedfishCommand{

    public static final String URL_SUFFIX = "Managers/1/HostInterfaces/1";
    public static final String HOST_INTERFACE_NODE_ENABLED = "InterfaceEnabled";
    public static final int STATE_GET = 0;
    public static final int STATE_SET_ENABLE = 1;
    public static final int STATE_SET_DISABLE = 2;
    /**
     * Set by preValidate and read by runCommand, so preValidate must run first; it stays STATE_GET
     * when no argument is given.
     */
    private int commandState = STATE_GET;

    @Override
    public boolean preValidate() {
        boolean valid = true;
        if (parameters != null) {
            try {
                // Only parameters[0] is read and extra arguments are ignored; a non-number or an
                // empty array lands in the catch and marks the input invalid.
                int status = Integer.parseInt(parameters[0]);
                if (status < 0 || status > 1) {
                    valid = false;
                } else {
                    // The user's digits don't match the state constants: input 1 maps to
                    // STATE_SET_ENABLE (1), but input 0 maps to STATE_SET_DISABLE (2).
                    commandState = status == 0 ? STATE_SET_DISABLE : STATE_SET_ENABLE;
                }
            } catch (Exception e) {
                valid = false;
            }
        } else {
            commandState = STATE_GET;
        }
        if (!valid) {
            printUsage();
        }
        return valid;
    }

    @Override
    public void runCommand() throws Exception {
        byte[] GUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        // Devices for which isBeforeX12 reports true are refused with status 153 before any
        // Redfish request is made.
        if (IPMIMessagingCommand.isBeforeX12(GUID)) {
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = 153;
            return;
        }
        
        RedfishHttpUtils client = new RedfishHttpUtils();
        StringBuilder sb = new StringBuilder();
        sb.append("https://")
        .append(RedfishHttpUtils.getUrlIP(config.getIp()))
        .append("/redfish/v1/").append(URL_SUFFIX);
        String url = sb.toString();

        String status = null;
        int response = -1;

        switch (commandState) {
            case STATE_GET:
                response = client.sendRedfishGet(super.getConfig(), url);
                // Any code from 200 to 210 inclusive counts as success.
                if (response >= 200 && response <= 210) {
                    // The entry value is cast to String and compared as text; a value other than
                    // true or false prints nothing after the prefix.
                    status = (String) client.getEntry().get(HOST_INTERFACE_NODE_ENABLED);
                    MOut.getForCommand(this).print("Host Interface state is ");
                    if (status == null || status.isEmpty()) {
                        MOut.getForCommand(this).println("unknown");
                        statusCode = 149;
                        return;
                    }
                    if (status.equalsIgnoreCase("true")) {
                        MOut.getForCommand(this).println("enabled");
                    } else if (status.equalsIgnoreCase("false")) {
                        MOut.getForCommand(this).println("disabled");
                    }
                    MOut.getForCommand(this).println("");
                    printUsage();
                    statusCode = 0;
                } else {
                    MOut.getForCommand(this).println(
                            "Fail to set Host Interface. ErrorCode:" + response);
                    statusCode = 149;
                    return;
                }
                break;
                
            case STATE_SET_ENABLE:
            case STATE_SET_DISABLE:
                // When the lockdown check returns true, the command ends here without sending
                // anything and without setting statusCode.
                if (checkIfSystemLockdown())
                    return;
                
                String expr = "{\"" + HOST_INTERFACE_NODE_ENABLED + "\": %s}";
                String sign_status = STATE_SET_ENABLE == commandState?"true":"false";
                // Input 1 gives the body {"InterfaceEnabled": true}, and input 0 gives
                // {"InterfaceEnabled": false}.
                expr = String.format(expr, sign_status);
                
                BasicAuthClient basic_client = new BasicAuthClient(super.getConfig());
                response = basic_client.send_https_patch(url, expr);
                if (response >= 200 && response <= 210) {
                    MOut.getForCommand(this).println("Done");
                    statusCode = 0;
                } else {
                    MOut.getForCommand(this).println(
                            "Fail to set Host Interface. ErrorCode:" + response);
                    statusCode = 149;
                    return;
                }
                
                break;
        }
    }

    private void printUsage() {
        MOut.getForCommand(this).println("Usage: redfish hostInterface status [enabled]");
        MOut.getForCommand(this).println("       enable  : 1");
        MOut.getForCommand(this).println("       disable : 0");
    }
}
