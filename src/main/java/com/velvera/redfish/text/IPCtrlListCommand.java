/*
 * Prints the BMC's IP access control rules as a fixed-width table. runCommand checks that the
 * IPAccessControl service is enabled and GETs the FilterRules collection. It then GETs each
 * member's @odata.id link in turn and adds one row per rule from its Id, Address, PrefixLength and
 * Policy. Every request uses the inherited session login client. statusCode is 0 after a table is
 * printed, 149 on failed requests or a disabled service, and 153 for a 404 on the collection or
 * devices rejected by isBeforeX12.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class IPCtrlListCommand extends RedfishTokenCommand {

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
            MOut.getForCommand(this).println("Failed");
            statusCode = 149;
            return;
        }
        
        
        url = "https://" + ip + "/redfish/v1/Managers/1/Oem/Supermicro/IPAccessControl/FilterRules";
        response = sessionLoginClient.send_https_get(url);
        // A 404 on the collection is reported apart from other failures, with status 153 instead
        // of 149.
        if (response == 404) {
            MOut.getForCommand(this).println("404 not found");
            statusCode = 153;
            return;
        }
        if (response >= 200 && response <= 210) {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode array = mapper.readTree(sessionLoginClient.getResponseString());
            JsonNode members = array.path("Members");
            StringBuffer sb = new StringBuffer();
            // Rows are padded to a 10-character rule column, a 40-character address column and a
            // right-aligned 10-character policy column; longer values push the columns out of
            // line.
            sb.append(String.format(" %-10s | %-40s | %10s\n", "Rule No", "IP Address/Prefix","Policy"));
            sb.append(String.format(" %-10s | %-40s | %10s\n", "----------","----------------------------------------","----------"));
            MOut.getForCommand(this).print(sb.toString());
            
            // The header is already printed, so a fresh buffer collects only the rule rows.
            sb = new StringBuffer();
            // If Members is not an array, only the header is printed and statusCode is left
            // unchanged.
            if (members.isArray()) {
                for (JsonNode n : members) {
                    String path = n.path("@odata.id").asText();
                    // The member link is appended directly after the host, so it must begin with a
                    // slash, e.g. /redfish/v1/Managers/1/Oem/.../FilterRules/1.
                    url = "https://" + ip + path;
                    response = sessionLoginClient.send_https_get(url);
                    // A member whose GET fails is skipped without a message; the table has one row
                    // fewer and the command still ends with status 0.
                    if (response >= 200 && response <= 210) {
                        JsonNode detail = mapper.readTree(sessionLoginClient.getResponseString());
                        JsonNode id = detail.path("Id");
                        JsonNode address = detail.path("Address");
                        JsonNode prifix = detail.path("PrefixLength");
                        JsonNode policy = detail.path("Policy");
                        sb.append(String.format(" %-10s | %-40s | %10s\n",
                                 id.asText(), (address.asText()+"/"+prifix.asText()) , policy.asText()));
                    }
                }
                MOut.getForCommand(this).println(sb.toString());
                statusCode = 0;
            }
        }else{
            printFailMessage(response, sessionLoginClient.getResponseString());
            MOut.getForCommand(this).println("Failed");
            statusCode = 149;
        }
    }
}
