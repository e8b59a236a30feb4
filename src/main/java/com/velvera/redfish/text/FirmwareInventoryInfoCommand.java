/*
 * Prints a table of firmware names and versions. It reads the Redfish FirmwareInventory
 * collection, then issues one GET per member link through the session client inherited from
 * RedfishTokenCommand. A 404 on the collection reports status 153; other non-success codes print
 * the failure and give status 149.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class FirmwareInventoryInfoCommand extends RedfishTokenCommand {
    @Override
    public void runCommand() throws Exception {
        String address = RedfishHttpUtils.getUrlIP(config.getIp());
        String uri = "https://" + address + "/redfish/v1/UpdateService/FirmwareInventory";
        int responseCode = sessionLoginClient.send_https_get(uri);
        if (responseCode == 404) {
            MOut.getForCommand(this).println("404 not found");
            statusCode = 153;
            return;
        }
        // Any code from 200 to 210 counts as success here and for each member below.
        if (responseCode >= 200 && responseCode <= 210) {
            ObjectMapper mapper = new ObjectMapper();
            // path() returns a missing node instead of null, so absent "Members" simply fails the
            // isArray check.
            JsonNode instanceNode = mapper.readTree(sessionLoginClient.getResponseString()).path("Members"); //get the array node associated with "Members"
            StringBuffer sb = new StringBuffer();
            // Name is left-aligned in 30 columns and version right-aligned in 40.
            sb.append(String.format(" %-30s | %40s \n", "Name", "Version"));
            sb.append(String.format(" %-30s | %40s \n", "----", "-----"));
            MOut.getForCommand(this).print(sb.toString());

            StringBuffer strbufferInfo = new StringBuffer();
            // If Members is not an array, only the header is printed and statusCode is left
            // unchanged.
            if (instanceNode.isArray()) {
                for (JsonNode member : instanceNode) {
                    uri = "https://" + address + member.path("@odata.id").asText();
                    responseCode = sessionLoginClient.send_https_get(uri);
                    // Members whose GET fails are left out of the table without a message.
                    if (responseCode >= 200 && responseCode <= 210) {
                        try {
                            JsonNode memberInstanceFilter = mapper.readTree(sessionLoginClient.getResponseString());
                            JsonNode nameNode = memberInstanceFilter.path("Name");
                            JsonNode versionNode = memberInstanceFilter.path("Version");
                            strbufferInfo.append(String.format(" %-30s | %40s \n", nameNode.asText(), versionNode.asText()));
                        } catch (JsonParseException e) {
                            // Unparsable member bodies are skipped; the stack trace appears only
                            // when the debug level is nonzero.
                            if (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL != 0)
                                e.printStackTrace();
                        }
                    }
                }
                MOut.getForCommand(this).println(strbufferInfo.toString());
                statusCode = 0;
            }
        } else {
            printFailMessage(responseCode, sessionLoginClient.getResponseString());
            MOut.getForCommand(this).println("Failed");
            statusCode = 149;
        }
    }
}
