/*
 * Adds one remote role mapping, made of a group, a user and a local role, to the Active Directory
 * RemoteRoleMapping list of a Redfish AccountService. preValidate turns the numeric role argument
 * into a role constant, which it stores in the privilege field for runCommand to write. runCommand
 * checks the device and the login, then GETs the AccountService. It rebuilds the existing mappings
 * as RemoteRoleMapping objects, appends the new one and PATCHes the full list back. Status codes
 * are 153 for an unsupported device, 155 for a failed login check, 149 for read, state or write
 * failures, and 0 otherwise.
 */
package com.velvera.redfish.text;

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

public class ADAddRemoteRoleCommand extends RedfishTokenCommand
{
    /**
     * Starts as the administrator role, which is kept when the role index is 4. preValidate
     * overwrites it for indexes 2 and 3.
     */
    String privilege = RemoteRoleMapping.ROLE_ADMINISTRATOR;

    @Override
    public boolean preValidate()
    {
        // Exactly three arguments are expected, in the order group, user, role index.
        if ((parameters == null) || (parameters.length != 3))
        {
            printUsage();
            return false;
        }
        else
        {
            try
            {
                int index = Integer.parseInt(parameters[2]);
                // Only 2, 3 and 4 are accepted. For example "3" selects the operator role, while
                // "1" or "x" prints the usage.
                if (index != 2 && index != 3 && index != 4)
                {
                    printUsage();
                    return false;
                }
                if (index == 2)
                {
                    privilege = RemoteRoleMapping.ROLE_USER;
                } 
                else if (index == 3)
                {
                    privilege = RemoteRoleMapping.ROLE_OPERATOR;
                }
            }
            catch (NumberFormatException e)
            {
                printUsage();
                return false;
            }
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception
    {
        byte[] systemGuid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if (IPMIMessagingCommand.isBeforeX12(systemGuid)) 
        {
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = 153;
            return;
        }

        RedfishActAPI redfishActAPI = new RedfishActAPI(config);
        if (!redfishActAPI.checkIfDCMSSingleExist())
        {
            MOut.getForCommand(this).println("Login failed. DCMS-single may need to be activated for this device.");
            MOut.getForCommand(this).println("Or user credentials may be wrong.");
            statusCode = 155;

            return;
        }

        String new_url = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/AccountService/";
        int return_code = sessionLoginClient.send_https_get(new_url);

        // Any status outside 200..210 inclusive ends the command with 149 before the body is
        // parsed.
        if ((return_code < 200) || (return_code > 210))
        {
            MOut.getForCommand(this).println("Fail to read Active Directory information. ErrorCode:" + return_code);
            statusCode = 149;
            return;
        }

        String json_data = sessionLoginClient.getResponseString();

        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode jNode = objectMapper.readTree(json_data);

        JsonNode ActiveDirectory = jNode.path("ActiveDirectory");
        JsonNode ServiceEnabled = ActiveDirectory.path("ServiceEnabled");
        // This local variable has the same simple name as the imported class. Plain member calls
        // on it, such as isArray() and size(), resolve to the JSON node, while type positions like
        // List<RemoteRoleMapping> and new RemoteRoleMapping() still resolve to the class.
        JsonNode RemoteRoleMapping = ActiveDirectory.path("RemoteRoleMapping");

        // A disabled or absent ServiceEnabled flag goes to the else branch and ends with status
        // 149.
        if (ServiceEnabled.asBoolean())
        {
            List<RemoteRoleMapping> RemoteRoleMappingList = new ArrayList<RemoteRoleMapping>();

            if (RemoteRoleMapping.isArray())
            {
                // The list holds at most five mappings, so a list already at five is rejected
                // before any body is built.
                if (RemoteRoleMapping.size() == 5)
                {
                    MOut.getForCommand(this).println("Role list can only support up to 5 remote users");
                    statusCode = 149;
                    return;
                }

                // Each existing entry is copied field by field so it is resent unchanged. asText()
                // gives an empty string for a field the server left out.
                for (int i = 0; i < RemoteRoleMapping.size(); i++)
                {
                    JsonNode address = RemoteRoleMapping.get(i);
                    JsonNode RemoteGroup = address.path("RemoteGroup");
                    JsonNode RemoteUser = address.path("RemoteUser");
                    JsonNode LocalRole = address.path("LocalRole");

                    RemoteRoleMapping roleMapping = new RemoteRoleMapping();
                    roleMapping.setUser(RemoteUser.asText());
                    roleMapping.setGroup(RemoteGroup.asText());
                    roleMapping.setRole(LocalRole.asText());
                    RemoteRoleMappingList.add(roleMapping);
                }

                RemoteRoleMapping roleMapping = new RemoteRoleMapping();
                // parameters[0] is the group and parameters[1] the user, in the same order as the
                // usage text.
                roleMapping.setGroup(parameters[0]);
                roleMapping.setUser(parameters[1]);
                roleMapping.setRole(privilege);

                RemoteRoleMappingList.add(roleMapping);

                
                String adData = "{\"ActiveDirectory\": {\"RemoteRoleMapping\":[";
                // Each mapping is written as an object followed by a comma, and the last comma is
                // cut inside the loop. One old mapping plus the new one gives [{...},{...}] after
                // the closing brackets are added.
                for (int i = 0; i < RemoteRoleMappingList.size(); i++)
                {
                    adData += "{\"RemoteGroup\":\"" + RemoteRoleMappingList.get(i).getGroup() + "\"," +
                            "\"RemoteUser\":\"" + RemoteRoleMappingList.get(i).getUser() + "\"," +
                            "\"LocalRole\":\"" + RemoteRoleMappingList.get(i).getRole() + "\"},";
                    
                    if (i == RemoteRoleMappingList.size() - 1)
                        adData = adData.substring(0, adData.length() - 1);
                }
                adData += "]}}";

                // The body carries only RemoteRoleMapping, with the complete list, since the whole
                // array is sent back on each change.
                return_code = sessionLoginClient.send_https_patch(new_url, adData);


                if ((return_code < 200) || (return_code > 210))
                {
                    MOut.getForCommand(this).println("Action failed. ErrorCode:" + return_code);
                    statusCode = 149;
                    return;
                }
                else
                {
                    MOut.getForCommand(this).println("Done");
                }
            }
            statusCode = 0;
        }
        else
        {
            MOut.getForCommand(this).println("Active Directory is disabled");
            statusCode = 149;
        }
    }

    /**
     * The printed indexes are the same values preValidate maps to roles.
     */
    public void printUsage()
    {
        MOut.getForCommand(this).println("Usage: redfish accountService ad addRole <group> <user> <role>");
        MOut.getForCommand(this).println("role index: ");
        MOut.getForCommand(this).println("Administrator : 4");
        MOut.getForCommand(this).println("Operator      : 3");
        MOut.getForCommand(this).println("User          : 2");
    }
}
