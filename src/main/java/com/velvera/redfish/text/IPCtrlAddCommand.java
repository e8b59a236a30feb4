/*
 * Adds one IP access control filter rule on the BMC through Redfish, using the inherited session
 * login client. preValidate requires exactly three arguments: address, prefix and policy digit.
 * runCommand first reads the IPAccessControl resource and stops unless ServiceEnabled is true,
 * then POSTs the new rule to its FilterRules collection. statusCode ends as 0 on success, 149 on
 * any failed or refused step, and 153 for devices rejected by the isBeforeX12 check.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class IPCtrlAddCommand extends RedfishTokenCommand {

    @Override
    public boolean preValidate() {
        if (parameters == null || parameters.length != 3) {
            printUsage();
            return false;
        }

        // Only the literal strings 0 and 1 pass; the address and prefix are not checked here and
        // go into the request as typed.
        if (!(parameters[2].equals("0") || parameters[2].equals("1"))) {
            printUsage();
            return false;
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
        
        String ip = RedfishHttpUtils.getUrlIP(config.getIp());
        String url = "https://" + ip + "/redfish/v1/Managers/1/Oem/Supermicro/IPAccessControl/";
        int response = -1;
        response = sessionLoginClient.send_https_get(url);

        if (response >= 200 && response <= 210) {
            JsonNode node = new ObjectMapper().readTree(sessionLoginClient.getResponseString());
            JsonNode enabled = node.path("ServiceEnabled");
            // A missing ServiceEnabled field reads as false through path().asBoolean(), so it is
            // treated the same as a disabled service.
            if (!enabled.asBoolean()) {
                MOut.getForCommand(this).println("IP Access Control is disabled");
                statusCode = 149;
                return;
            }
        } else {
            printFailMessage(response, sessionLoginClient.getResponseString());
            statusCode = 149;
            return;
        }
        
        url = "https://" + ip + "/redfish/v1/Managers/1/Oem/Supermicro/IPAccessControl/FilterRules";
        String policy ="Accept";
        if (parameters[2].equals("0")) 
            policy = "Drop";
        
        String ui_param = "{\"Address\": \"%s\", \"PrefixLength\": %s, \"Policy\": \"%s\"}";
        String content = String.format(ui_param, parameters[0], parameters[1], policy);
        response = sessionLoginClient.send_https_post(url , content);
        if (response >= 200 && response <= 210) {
            MOut.getForCommand(this).println("Done");
            statusCode = 0;
        } else {
            printFailMessage(response, sessionLoginClient.getResponseString());
            statusCode = 149;
            return;
        }
        
    }

    public void printUsage() {
        MOut.getForCommand(this).println("Usage: redfish ipctrl add <IP> <prefix> <policy>");
        MOut.getForCommand(this).println("       policy :  Accept=1  Drop=0");
    }
}
