/*
 * Adds one LDAP remote role mapping to a Redfish service. preValidate checks the three arguments
 * (group, user, role index) and stores the matching role constant in the privilege field, which
 * runCommand later reads. runCommand first rejects unsupported devices and failed DCMS-single
 * checks. It then GETs the AccountService resource through the session client, rebuilds the
 * existing RemoteRoleMapping list, appends the new entry and PATCHes the whole list back to the
 * same URL. Each path sets statusCode: 153 for an unsupported device, 155 when the DCMS-single
 * check fails, 149 for LDAP or HTTP failures, and 0 otherwise.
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

public class LDAPAddRemoteRoleCommand extends RedfishTokenCommand {
    /**
     * Role sent for the new mapping. It stays the administrator role when the index is 4, because
     * preValidate overwrites it only for 2 and 3.
     */
    String privilege = RemoteRoleMapping.ROLE_ADMINISTRATOR;

    @Override
    public boolean preValidate() {
        // Exactly three arguments are required: group, user and role index. Any other count prints
        // usage and stops the command before runCommand.
        if(parameters == null || parameters.length != 3){
            printUsage();
            return false;
        }

        int privilegeInt;
        try {
            // A non-numeric role index such as "admin" throws NumberFormatException and is
            // rejected with the usage text.
            privilegeInt = Integer.parseInt(parameters[2]);
        }catch (NumberFormatException e){
            printUsage();
            return false;
        }
        // Only 2, 3 and 4 are accepted. For example, 3 sets the operator role, 4 leaves the
        // default, and 1 or 5 prints usage.
        if(privilegeInt == 2 || privilegeInt == 3 || privilegeInt == 4){
            if(privilegeInt == 2){
                privilege = RemoteRoleMapping.ROLE_USER;
            }else if(privilegeInt == 3){
                privilege = RemoteRoleMapping.ROLE_OPERATOR;
            }
        }else{
            printUsage();
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {


        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        // A device whose GUID reports isBeforeX12 is refused with status 153, unless isB3ST1GUID
        // also holds for that GUID.
        if(IPMIMessagingCommand.isBeforeX12(guid) && !IPMIMessagingCommand.isB3ST1GUID(guid)) {
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = 153;
            return;
        }

        RedfishActAPI actAPI = new RedfishActAPI(config);
        // The DCMS-single check runs before any AccountService request. When it fails, the command
        // stops with status 155.
        if(!actAPI.checkIfDCMSSingleExist()) {
            MOut.getForCommand(this).println("Login failed. DCMS-single may need to be activated for this device.");
            MOut.getForCommand(this).println("Or user credentials may be wrong.");
            statusCode = 155;
            return;
        }

        // The same AccountService URL is used for the GET that reads the current settings and for
        // the PATCH that writes them.
        String aURL = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/AccountService/";
        int retStatusCode = sessionLoginClient.send_https_get(aURL);
        // Any status from 200 to 210 counts as success, here and for the PATCH below.
        if(retStatusCode>=200 && retStatusCode <= 210) {
            String output = sessionLoginClient.getResponseString();
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(output);

            JsonNode ldap = root.path("LDAP");
            JsonNode serviceEnabledNode = ldap.path("ServiceEnabled");
            JsonNode roleMappings = ldap.path("RemoteRoleMapping");
            List<RemoteRoleMapping> mappings = new ArrayList<>();
            // asBoolean yields false when ServiceEnabled is absent, so such a response takes the
            // LDAP disabled path with status 149.
            if (serviceEnabledNode.asBoolean()) {

                if (roleMappings.isArray()) {
                    // A list that already holds exactly 5 mappings is refused with status 149
                    // before anything is sent.
                    if(roleMappings.size() == 5){
                        MOut.getForCommand(this).println("Role list can only support up to 5 remote users");
                        statusCode = 149;
                        return;
                    }
                    // Existing mappings are copied in server order, and asText turns any missing
                    // field into an empty string. This matters because the PATCH body carries the
                    // full array, old entries included.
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
                    RemoteRoleMapping newMapping = new RemoteRoleMapping();
                    newMapping.setGroup(parameters[0]);
                    newMapping.setUser(parameters[1]);
                    newMapping.setRole(privilege);
                    // The new mapping goes last, so with two existing mappings it becomes the
                    // third entry.
                    mappings.add(newMapping);

                    // Each mapping is written as an object of escaped values followed by a comma.
                    // On the last pass the trailing comma is cut, so {...},{...}, becomes
                    // {...},{...} before "]}}" closes the array and both enclosing objects.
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

                    int responseCode = sessionLoginClient.send_https_patch(aURL, iBody);
                    if (responseCode >= 200 && responseCode <= 210) {
                        MOut.getForCommand(this).println("Done");
                    } else {
                        printFailMessage(responseCode,sessionLoginClient.getResponseString());
                        statusCode = 149;
                        return;
                    }


                }
                // Reached after a successful PATCH, and also when RemoteRoleMapping is not an
                // array, in which case no PATCH was sent.
                statusCode = 0;
            } else {
                MOut.getForCommand(this).println("LDAP is disabled");
                statusCode = 149;
            }
        } else {
            printFailMessage(retStatusCode,sessionLoginClient.getResponseString());
            statusCode = 149;
        }
    }

    // Escapes a value for use inside a JSON string literal
    private static String jsonEscape(String value) {
        // quoteAsString escapes quotes, backslashes and control characters without adding
        // surrounding quotes. For example, a group named a"b is written as a\"b between the quotes
        // placed by the caller.
        return new String(JsonStringEncoder.getInstance().quoteAsString(value));
    }


    /**
     * Printed whenever preValidate rejects the arguments. The listed indexes match the values
     * accepted there.
     */
    public void printUsage() {
        MOut.getForCommand(this).println("Usage: redfish accountService ldap addRemoteRole <group> <user> <role>");
        MOut.getForCommand(this).println("role index: ");
        MOut.getForCommand(this).println("Administrator : 4");
        MOut.getForCommand(this).println("Operator      : 3");
        MOut.getForCommand(this).println("User          : 2");
    }
}
