/*
 * Appends one base distinguished name to the LDAP search settings of a Redfish service.
 * preValidate requires exactly one argument, the new search base. runCommand applies the same
 * device and DCMS-single checks as the other LDAP commands. It then reads
 * LDAP.LDAPService.SearchSettings.BaseDistinguishedNames from the AccountService resource, adds
 * the argument to the end of the list and PATCHes the full list back. Failures set status 149, 153
 * or 155, and a successful PATCH sets 0.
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

public class LDAPAddSearchBaseCommand extends RedfishTokenCommand {


    @Override
    public boolean preValidate() {
        if (parameters == null || parameters.length != 1) {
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
        if (retStatusCode >= 200 && retStatusCode <= 210) {
            String output = sessionLoginClient.getResponseString();
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(output);

            JsonNode ldap = root.path("LDAP");
            JsonNode serviceEnabledNode = ldap.path("ServiceEnabled");
            // path never returns null. If any level of this chain is missing, the result is a
            // missing node that is not an array, and the list then starts empty.
            JsonNode sBases = ldap.path("LDAPService").path("SearchSettings").path("BaseDistinguishedNames");

            // A disabled or absent ServiceEnabled flag stops the command with status 149 before
            // the search base list is examined.
            if (!serviceEnabledNode.asBoolean()) {
                MOut.getForCommand(this).println("LDAP Service is disabled");
                statusCode = 149;
                return;
            }


            List<String> sList = new ArrayList<>();
            if (sBases.isArray()) {
                // A list that already has exactly 3 search bases is refused with status 149, and
                // no PATCH is sent.
                if(sBases.size() == 3){
                    MOut.getForCommand(this).println("List can only support up to 3 search bases");
                    statusCode = 149;
                    return;
                }

                for(int i = 0; i<sBases.size(); i++){
                    sList.add(sBases.get(i).asText());
                }
            }
            // The new base is added even when the server returned no list, so the body always
            // holds at least one entry.
            sList.add(parameters[0]);

            String iBody = "{\"LDAP\": {\"LDAPService\":{\"SearchSettings\":{\"BaseDistinguishedNames\":[";
            // Each entry is written as "value", followed by a comma. On the last pass both the
            // comma and the closing quote are removed, and the closing "\"]}}}}" puts the quote
            // back. For bases a and b, the text "a","b", becomes "a","b and then "a","b"]}}}}.
            for (int i = 0; i < sList.size(); i++) {
                iBody += "\"" + jsonEscape(sList.get(i))
                        + "\",";

                // last round
                if (i == sList.size() - 1) {
                    iBody = iBody.substring(0, iBody.length() - 2);
                }
            }
            iBody += "\"]}}}}";

            // Success prints Done and sets 0. Any status outside 200 to 210 prints the server
            // response, then Failed, and sets 149.
            int responseCode = sessionLoginClient.send_https_patch(aURL, iBody);
            if (responseCode >= 200 && responseCode <= 210) {
                MOut.getForCommand(this).println("Done");
                statusCode = 0;
            } else {
                printFailMessage(responseCode,sessionLoginClient.getResponseString());
                MOut.getForCommand(this).println("Failed");
                statusCode = 149;
                return;
            }

        }else{
            // Unlike the role commands, a failed GET here prints only its status code, not the
            // response body.
            MOut.getForCommand(this).println("Fail to read LDAP information. ErrorCode:" + retStatusCode);
            statusCode = 149;
        }

    }

    // Escapes a value for use inside a JSON string literal
    private static String jsonEscape(String value) {
        return new String(JsonStringEncoder.getInstance().quoteAsString(value));
    }


    public void printUsage() {
        MOut.getForCommand(this).println("Usage: redfish accountService ldap addSearchBase <Search Base>");
    }
}
