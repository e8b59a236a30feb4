/*
 * Prints each Ethernet interface of Systems/1 as a four-row table of Name, MACAddress, State and
 * Health. It fetches the EthernetInterfaces collection, then follows each member's @odata.id to
 * read the interface itself. statusCode is 149 only when the collection request fails; otherwise
 * it is 0, whatever members came back.
 */
package com.velvera.redfish.text.scc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class SCCCheckingLANMACCommand extends RedfishTokenCommand {
    @Override
    public void runCommand() throws Exception {
        String host=RedfishHttpUtils.getUrlIP(config.getIp());
        String URL = "https://"+ host +"/redfish/v1/Systems/1/EthernetInterfaces";
        int responseCode=sessionLoginClient.send_https_get(URL);
        if (responseCode>=200 && responseCode<=210){

            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode recvJsonNode = null;

            recvJsonNode = objectMapper.readTree(sessionLoginClient.getResponseString());
            JsonNode rootnode = recvJsonNode.path("Members");

            // The heading is printed only when Members is an array; a body without one produces no
            // output yet still ends with status 0.
            if (rootnode.isArray()) {
                MOut.G(this).println("\n  EthernetInterfaces");
                MOut.G(this).println("---------------------------------------------------------------------------");
                // An empty array prints None under the heading, and the loop below then does
                // nothing.
                if (rootnode.size()==0){
                    MOut.G(this).println(" None");
                }
                for (JsonNode node : rootnode) {

                    URL = "https://"+ host +node.path("@odata.id").asText();
                    responseCode = sessionLoginClient.send_https_get(URL);
                    // A failed interface request is skipped with no message, so that interface
                    // does not appear in the output.
                    if (responseCode >= 200 && responseCode <= 210) {

                        // recvJsonNode is overwritten with each interface body; the loop keeps
                        // iterating rootnode, which still holds the collection's Members.
                        recvJsonNode = objectMapper.readTree(sessionLoginClient.getResponseString());

                        JsonNode status = recvJsonNode.path("Status");
                        JsonNode state = status.path("State");
                        JsonNode health = status.path("Health");

                        JsonNode name = recvJsonNode.path("Name");
                        JsonNode macAddress = recvJsonNode.path("MACAddress");

                        StringBuffer buffer = new StringBuffer();
                        buffer.append(String.format(" %-25s | %-45s |\n","Name",name.asText()))
                                .append(String.format(" %-25s | %-45s |\n","MACAddress",macAddress.asText()))
                                .append(String.format(" %-25s | %-45s |\n","State",state.asText()))
                                .append(String.format(" %-25s | %-45s |\n","Health",health.asText()));
                        MOut.G(this).print(buffer.toString());
                        MOut.G(this).println("---------------------------------------------------------------------------");
                    }
                }
            }
            statusCode=0;
            return;
        }else{
            MOut.G(this).println("redfish/v1/Systems/1/EthernetInterfaces"+" connection failed");
            statusCode=149;
        }

    }
}
