/*
 * Removes one LDAP remote role mapping, chosen by its 1-based position, from a Redfish service.
 * preValidate parses the position into deleteIndex and accepts only 1 to 5. runCommand performs
 * the device and DCMS-single checks and reads the RemoteRoleMapping list from AccountService
 * through the session client. It rebuilds that list as RemoteRoleMapping objects, removes the
 * chosen entry and PATCHes the remaining mappings back. Status 0 means the PATCH succeeded, while
 * 149, 153 and 155 mark the failure paths.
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
import com.velvera.redfish.module.RemoteRoleMapping;

import java.util.ArrayList;
import java.util.List;

public class LDAPDeleteRemoteRoleCommand extends RedfishTokenCommand {
    /**
     * Placeholder until preValidate parses the argument. 99 lies outside the accepted range of 1
     * to 5.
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

        // Indexes are 1-based, and the upper bound of 5 matches the mapping limit checked by the
        // add command.
        if(deleteIndex < 1 || deleteIndex > 5) {
            MOut.getForCommand(this).println("Invalid Index");
            printUsage();
            return false;
        }

        return true;
    }


    @Override
    public void runCommand() throws Exception {


        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        // A GUID that reports isBeforeX12 is refused with status 153, unless isB3ST1GUID also
        // holds.
        if(IPMIMessagingCommand.isBeforeX12(guid) && !IPMIMessagingCommand.isB3ST1GUID(guid)) {
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = 153;
            return;
        }

        RedfishActAPI actAPI = new RedfishActAPI(config);
        // This check runs before any AccountService request and stops the command with status 155
        // when it fails.
        if(!actAPI.checkIfDCMSSingleExist()) {
            MOut.getForCommand(this).println("Login failed. DCMS-single may need to be activated for this device.");
            MOut.getForCommand(this).println("Or user credentials may be wrong.");
            statusCode = 155;
            return;
        }


        String aURL = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/AccountService/";
        int retStatusCode = sessionLoginClient.send_https_get(aURL);
        // Outside 200 to 210, the failure is printed and statusCode is set to 149.
        if(retStatusCode>=200 && retStatusCode <= 210) {
            String output = sessionLoginClient.getResponseString();
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(output);

            JsonNode ldap = root.path("LDAP");
            JsonNode serviceEnabledNode = ldap.path("ServiceEnabled");
            JsonNode roleMappings = ldap.path("RemoteRoleMapping");
            List<RemoteRoleMapping> mappings = new ArrayList<>();
            // A missing ServiceEnabled field reads as false and takes the LDAP disabled path with
            // status 149.
            if (serviceEnabledNode.asBoolean()) {

                // When RemoteRoleMapping is not an array, no PATCH is sent and the role is
                // reported as not found.
                if (roleMappings.isArray()) {


                    // Every field is read with asText, so a missing group, user or role is resent
                    // as an empty string.
                    for (int i =0;i< roleMappings.size();i++) {
                        JsonNode mapping = roleMappings.get(i);
                        JsonNode remoteGroupNode = mapping.path("RemoteGroup");
                        JsonNode remoteUserNode = mapping.path("RemoteUser");
                        JsonNode localRoleNode = mapping.path("LocalRole");
                        RemoteRoleMapping remoteRoleMapping = new RemoteRoleMapping();
                        remoteRoleMapping.setUser(remoteUserNode.asText());
                        remoteRoleMapping.setGroup(remoteGroupNode.asText());
                        remoteRoleMapping.setRole(localRoleNode.asText());
                        mappings.add(remoteRoleMapping);
                    }

                    // With three mappings, index 4 is refused here. Index 3 passes and removes the
                    // last mapping at list position 2.
                    if(deleteIndex > mappings.size()){
                        MOut.getForCommand(this).println("Role not found");
                        statusCode = 149;
                        return;
                    }
                    mappings.remove(deleteIndex-1);
                    // Objects are joined with commas, and the trailing comma is cut on the last
                    // pass. Removing the only mapping leaves the loop empty and sends an empty
                    // array.
                    String iBody = "{\"LDAP\": {\"RemoteRoleMapping\":[";
                    for(int i=0;i<mappings.size();i++) {
                        iBody += "{\"RemoteGroup\":\"" +
                                jsonEscape(mappings.get(i).getGroup())
                                + "\",\"RemoteUser\":\"" + jsonEscape(mappings.get(i).getUser())
                                + "\",\"LocalRole\":\"" + jsonEscape(mappings.get(i).getRole())
                                + "\"}" +
                                 ",";

                        // last round
                        if (i == mappings.size() - 1) {
                            iBody = iBody.substring(0, iBody.length() - 1);
                        }
                    }
                    iBody += "]}}";

                    // The body carries every remaining mapping. A failed PATCH prints the server
                    // response and sets status 149.
                    int responseCode = sessionLoginClient.send_https_patch(aURL, iBody);
                    if (responseCode >= 200 && responseCode <= 210) {
                        MOut.getForCommand(this).println("Done");
                    } else {
                        printFailMessage(responseCode,sessionLoginClient.getResponseString());
                        statusCode = 149;
                        return;
                    }


                } else {
                    MOut.getForCommand(this).println("Role not found");
                    statusCode = 149;
                    return;
                }
                statusCode = 0;
            } else {
                MOut.getForCommand(this).println("LDAP is disabled");
                statusCode = 149;
            }
        } else {
            printFailMessage(retStatusCode, sessionLoginClient.getResponseString());
            statusCode = 149;
        }
    }

    // Escapes a value for use inside a JSON string literal
    private static String jsonEscape(String value) {
        // quoteAsString escapes quotes, backslashes and control characters without adding quotes,
        // so each value fits between the quotes written by the caller.
        return new String(JsonStringEncoder.getInstance().quoteAsString(value));
    }


    /**
     * Printed when the argument count is wrong, the argument is not a number, or it falls outside
     * 1 to 5.
     */
    public void printUsage() {
        MOut.getForCommand(this).println("Usage: redfish accountService ldap deleteRemoteRole <number>");
    }
}
