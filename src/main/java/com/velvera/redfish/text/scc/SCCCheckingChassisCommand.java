/*
 * Reads the Chassis/1 resource over the logged-in Redfish session and prints its AssetTag,
 * SerialNumber and IndicatorLED as a three-row table between separator lines. statusCode is set to
 * 0 on success and 149 when the request fails.
 */
package com.velvera.redfish.text.scc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class SCCCheckingChassisCommand extends RedfishTokenCommand {
    @Override
    public void runCommand() throws Exception {
        String URL = "https://"+ RedfishHttpUtils.getUrlIP(config.getIp()) +"/redfish/v1/Chassis/1/";
        int responseCode=sessionLoginClient.send_https_get(URL);

        // Any code from 200 through 210 inclusive counts as success; every other code, including a
        // redirect, goes to the failure branch.
        if (responseCode>=200 && responseCode<=210){
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode recvJsonNode = objectMapper.readTree(sessionLoginClient.getResponseString());
            // path never returns null, so a missing field prints as empty text instead of
            // throwing.
            JsonNode assetTag = recvJsonNode.path("AssetTag");
            JsonNode indicatorLED = recvJsonNode.path("IndicatorLED");
            JsonNode serialNumber=recvJsonNode.path("SerialNumber");
            MOut.G(this).println("---------------------------------------------------------------------------");

            StringBuffer buffer = new StringBuffer();
            // Each row pads the label to 25 characters and the value to 45; a longer value is not
            // cut, so that row just runs wider.
            buffer.append(String.format(" %-25s | %-45s |\n","AssetTag",assetTag.asText()))
                    .append(String.format(" %-25s | %-45s |\n","SerialNumber",serialNumber.asText()))
                    .append(String.format(" %-25s | %-45s |\n","IndicatorLED",indicatorLED.asText()));
            MOut.G(this).print(buffer.toString());

            MOut.G(this).println("---------------------------------------------------------------------------");
            statusCode=0;
            return;

        }else{
            MOut.G(this).println("redfish/v1/Chassis/1"+" connection failed");
            statusCode=149;
        }
    }
}
