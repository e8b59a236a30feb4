/*
 * Reads or sets the LDAP GroupsAttribute search setting through the token session client. After
 * the same platform and DCMS-single checks used by the other LDAP commands, it GETs the
 * AccountService and requires LDAP to be enabled. With no arguments it prints the current value;
 * otherwise it PATCHes the first argument as the new value.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishActAPI;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class LDAPGroupAttributeCommand extends RedfishTokenCommand {

    @Override
    public void runCommand() throws Exception {

        byte[] buildvatGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if(IPMIMessagingCommand.isBeforeX12(buildvatGUID) && !IPMIMessagingCommand.isB3ST1GUID(buildvatGUID)){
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
        
        String host = "https://" + RedfishHttpUtils.getUrlIP(this.config.getIp()) + "/redfish/v1/AccountService/";
        int ret = this.sessionLoginClient.send_https_get(host);

        if(ret >= 200 && ret <= 210){
          
            String msg = this.sessionLoginClient.getResponseString();
            ObjectMapper mapper = new ObjectMapper();
            JsonNode node = mapper.readTree(msg);

            JsonNode jsonNode = node.path("LDAP");
            JsonNode serviceEnabledNode = jsonNode.path("ServiceEnabled");
            // findPath searches the whole SearchSettings subtree for the first GroupsAttribute
            // field. When none exists it returns a missing node, and asText() on that node prints
            // an empty value.
            JsonNode attrNode = jsonNode.path("LDAPService").path("SearchSettings").findPath("GroupsAttribute");

            // The disabled check comes before both reading and writing, so neither mode works
            // while LDAP is off.
            if(!serviceEnabledNode.asBoolean()){
                MOut.getForCommand(this).println("LDAP is disabled");
                statusCode = 149;
                return;  
            }

            if(parameters == null){
                MOut.getForCommand(this).println("GroupAttribute :" + attrNode.asText());
                statusCode = 0;
            }else{
                // Only parameters[0] is used, and any further arguments are ignored.
                String full_msg = "{\"LDAP\": {\"LDAPService\":{\"SearchSettings\":{\"GroupsAttribute\"" + ":" + "\"" + parameters[0] + "\"}}}}";
                int ret2 = this.sessionLoginClient.send_https_patch(host, full_msg);

                if(ret2 < 200 || ret2 > 210){
                    MOut.getForCommand(this).println("Action failed. ErrorCode:" + ret2);
                    statusCode = 149;
                    return;
                }
                    MOut.getForCommand(this).println("Done");
            }
                // This line is reached after either a successful print or a successful PATCH; a
                // failed PATCH has already returned with 149.
                statusCode = 0;
        }else {
            MOut.getForCommand(this).println("Fail to read LDAP information. ErrorCode:" + ret);
            statusCode = 149;
        }
    }

}
