/*
 * Replaces the address, prefix and policy of an existing IP access control rule over Redfish,
 * using the inherited session login client. preValidate checks for four arguments, a policy digit
 * of 0 or 1 and a rule number from 1 to 10, and stores the number in index. runCommand confirms
 * the IPAccessControl service is enabled, then PATCHes FilterRules/<index> with a JSON body built
 * from the remaining arguments. statusCode is 0 on success, 149 on failure, and 153 for devices
 * rejected by isBeforeX12.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class IPCtrlEditCommand extends RedfishTokenCommand {
    /**
     * Rule number parsed in preValidate and used only to build the PATCH URL.
     */
    int index;
    @Override
    public boolean preValidate() {
        if (parameters == null || parameters.length != 4) {
            printUsage();
            return false;
        }
        
        // The policy digit is checked before the rule number, so a bad policy shows the usage text
        // even when the rule number is also wrong.
        if(! (parameters[3].equals("0") || parameters[3].equals("1"))){
            printUsage();
            return false;   
        }
        
        try{
            index = Integer.parseInt(parameters[0]);
            // An out-of-range number prints a message with no line break and no usage text.
            if(index < 1 || index > 10){
                MOut.getForCommand(this).print("Rule number out of limit");
                return false;   
            }
        }catch(Exception e){
            MOut.getForCommand(this).print("Rule number error");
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

        url = "https://" + ip + "/redfish/v1/Managers/1/Oem/Supermicro/IPAccessControl/FilterRules/" + index;
        
        String policy ="Accept";
        if (parameters[3].equals("0")) 
            policy = "Drop";
        
        String ui_param = "{\"Address\": \"%s\", \"PrefixLength\": %s, \"Policy\": \"%s\"}";
        String content = String.format(ui_param, parameters[1], parameters[2], policy);
        
        response = sessionLoginClient.send_https_patch(url, content);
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
        MOut.getForCommand(this).println("Usage: redfish ipctrl edit <rule no> <IP> <prefix> <policy>");
        MOut.getForCommand(this).println("       policy :  Accept=1  Drop=0");
    }
}
