/*
 * Removes one LDAP server address, chosen by its 1-based position, from a Redfish service.
 * preValidate parses the position into deleteIndex and accepts only 1 to 3; runCommand relies on
 * that value. After the device and DCMS-single checks, runCommand reads LDAP.ServiceAddresses from
 * AccountService through the session client. It drops the chosen entry and PATCHes the remaining
 * list back to the same URL. statusCode ends as 0 on success, 153 or 155 for the early checks, and
 * 149 for any other failure.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishActAPI;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

import java.util.ArrayList;
import java.util.List;

public class LDAPDeleteAddressCommand extends RedfishTokenCommand {
    /**
     * Placeholder until preValidate parses the argument. 99 lies outside the accepted range of 1
     * to 3.
     */
    int deleteIndex = 99;



    @Override
    public boolean preValidate() {

        if(parameters == null || parameters.length != 1){
            printUsage();
            return false;
        }


        try {
            deleteIndex = Integer.parseInt(parameters[0]);
        }catch (NumberFormatException e) {
            printUsage();
            return false;
        }

        // Positions are 1-based, so 1 means the first listed address. An index of 0, 4 or any
        // negative number prints Invalid Index and usage.
        if(deleteIndex < 1 || deleteIndex > 3) {
            MOut.getForCommand(this).println("Invalid Index");
            printUsage();
            return false;
        }

        return true;
    }

    @Override
    public void runCommand() throws Exception {

        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if(IPMIMessagingCommand.isBeforeX12(guid) && !IPMIMessagingCommand.isB3ST1GUID(guid)) {
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = 153;
            return;
        }

        RedfishActAPI actAPI = new RedfishActAPI(config);
        if(!actAPI.checkIfDCMSSingleExist()) {
            MOut.getForCommand(this).println("Login failed. DCMS-single may need to be activated for this device.");
            MOut.getForCommand(this).println("Or user credentials may be wrong.");
            statusCode = 155;
            return;
        }


        String aURL = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/AccountService/";
        int retStatusCode = sessionLoginClient.send_https_get(aURL);
        if(retStatusCode>=200 && retStatusCode <= 210) {
            String output = sessionLoginClient.getResponseString();
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(output);

            JsonNode ldap = root.path("LDAP");
            JsonNode serviceEnabledNode = ldap.path("ServiceEnabled");
            JsonNode sAddresses = ldap.path("ServiceAddresses");
            List<String> addresses = new ArrayList<>();
            // ServiceEnabled must be true before the addresses are read. Otherwise the command
            // stops with status 149.
            if (serviceEnabledNode.asBoolean()) {


                // When ServiceAddresses is not an array, the list stays empty, so every index
                // fails the size check below.
                if (sAddresses.isArray()) {

                    for(int i = 0;i<sAddresses.size();i++){
                        addresses.add(sAddresses.get(i).asText());
                    }

                }
            }else{
                MOut.getForCommand(this).println("LDAP is disabled");
                statusCode = 149;
                return;
            }

            // With two addresses, index 3 is refused here. Index 2 passes and removes the second
            // address at list position 1.
            if(deleteIndex > addresses.size()){
                MOut.getForCommand(this).println("Address not found");
                statusCode = 149;
                return;
            }
            addresses.remove(deleteIndex-1);

            // Each address is written as "value", and the comma after the last one is cut off. If
            // the only address was removed, the loop does not run and an empty array is sent.
            String iBody = "{\"LDAP\": {\"ServiceAddresses\":[";
            for(int i=0;i<addresses.size();i++) {
                iBody += "\"" + jsonEscape(addresses.get(i))
                        + "\"" +
                        ",";

                // last round
                if (i == addresses.size() - 1) {
                    iBody = iBody.substring(0, iBody.length() - 1);
                }
            }
            iBody += "]}}";


            int responseCode = sessionLoginClient.send_https_patch(aURL, iBody);
            if (responseCode >= 200 && responseCode <= 210) {
                MOut.getForCommand(this).println("Done");
                statusCode = 0;
            } else {
                // This failure path prints only the status code, not the response body.
                MOut.getForCommand(this).println("Action failed. ErrorCode:" + responseCode);
                statusCode = 149;

            }
        }else{
                MOut.getForCommand(this).println("Fail to read LDAP information. ErrorCode:" + retStatusCode);
                statusCode = 149;
        }

    }

    // Escapes a value for use inside a JSON string literal
    private static String jsonEscape(String value) {
        return new String(JsonStringEncoder.getInstance().quoteAsString(value));
    }


    public void printUsage() {
        MOut.getForCommand(this).println("Usage: redfish accountService ldap deleteAddress <number>");
    }
}
