/*
 * Shows or sets whether the BMC's IP access control service is enabled, through Redfish with a
 * BasicAuthClient. preValidate turns an optional 0 or 1 argument into the state flag. runCommand
 * then either GETs the IPAccessControl resource and prints its ServiceEnabled value with the usage
 * text, or PATCHes ServiceEnabled to that flag. Before either step, devices rejected by
 * isBeforeX12 end with 153, and a false result from checkIfDCMSSingleExist ends with 155 and a
 * login hint. Request failures end with 149.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishActAPI;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

public class IPCtrlStatusCommand extends RedfishCommand{

    /**
     * Target value for the PATCH, filled by preValidate; it is read only when parameters is
     * non-null.
     */
    boolean state;
    
    @Override
    public boolean preValidate() {
        if (parameters != null) {
            try {
                // Only the first argument matters; an empty array or a non-number ends in the
                // catch and prints the usage text.
                int status = Integer.parseInt(parameters[0]);
                if (status != 1 && status != 0) {
                    printUsage();
                    return false;
                }
                if(status == 0)
                    state = false;
                else
                    state = true;
                
            } catch (Exception e) {
                printUsage();
                return false;
            }
        }

        return true;
    }

    @Override
    public void runCommand() throws Exception {
        byte[] GUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if (IPMIMessagingCommand.isBeforeX12(GUID)) {
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = 153;
            return;
        }
        RedfishActAPI api = new RedfishActAPI(config);
        if (!api.checkIfDCMSSingleExist()) {
            MOut.getForCommand(this).println("Login failed. DCMS-single may need to be activated for this device.");
            MOut.getForCommand(this).println("Or user credentials may be wrong.");
            statusCode = 155;
            return;
        }
        
        String url =  "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) 
        + "/redfish/v1/Managers/1/Oem/Supermicro/IPAccessControl/";
        int response = -1;
        BasicAuthClient client = new BasicAuthClient(config);
        // A null parameters array means no argument was given, so this path only reads; with an
        // argument, the else branch writes.
        if (parameters == null) {
            response = client.send_https_get(url);
            if (response >= 200 && response <= 210) 
            {
                JsonNode node = (new ObjectMapper()).readTree(client.getResponseString());
                JsonNode enabled = node.path("ServiceEnabled");
                // A missing ServiceEnabled field reads as false and is printed as disabled.
                if (enabled.asBoolean()) 
                    MOut.getForCommand(this).println("IP Access Control enabled");
                else
                    MOut.getForCommand(this).println("IP Access Control disabled");
                
                MOut.getForCommand(this).println("");
                printUsage();
                statusCode = 0;
            } else {
                MOut.getForCommand(this).println("Fail to read IP Access Control"
                			+ "information. ErrorCode:" + response);
                statusCode = 149;
                return;
            }
        } else {
            String ui_param = "{\"ServiceEnabled\":%s}";
            // String.format renders the boolean as true or false, so input 1 gives
            // {"ServiceEnabled":true}.
            String content = String.format(ui_param, state);

            response = client.send_https_patch(url, content);
            if (response >= 200 && response <= 210) {
                MOut.getForCommand(this).println("Done");
                statusCode = 0;
            } else {
                printFailMessage(response, client.getResponseString());
                statusCode = 149;
                return;
            }
        }
    }

    public void printUsage() {
        MOut.getForCommand(this).println("Usage: redfish ipctrl status [enabled]");
        MOut.getForCommand(this).println("       enable : 1");
        MOut.getForCommand(this).println("       disable :" + 0);
    }
}
