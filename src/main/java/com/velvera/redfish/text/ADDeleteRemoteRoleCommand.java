/*
 * Removes one Active Directory remote role mapping, chosen by its 1-based position, from a Redfish
 * AccountService. preValidate parses the position into deleteIndex for runCommand to use.
 * runCommand checks the device and the login, GETs the AccountService, rebuilds each mapping as a
 * RemoteRoleMapping object, drops the chosen one and PATCHes the rest back as the full
 * RemoteRoleMapping array. Positions follow the order the server returns, which is the numbering
 * ADListCommand prints.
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

public class ADDeleteRemoteRoleCommand extends RedfishTokenCommand
{
    /**
     * Holds the 1-based position to delete. The starting 99 is replaced whenever preValidate
     * accepts the argument.
     */
    int deleteIndex = 99;

    @Override
    public boolean preValidate()
    {
        if ((parameters == null) || (parameters.length != 1))
        {
            printUsage();
            return false;
        }

        try
        {
            deleteIndex = Integer.parseInt(parameters[0]);
            // Only positions 1..5 are accepted, in step with the five-mapping limit applied when
            // adding.
            if (deleteIndex < 1 || deleteIndex > 5)
            {
                MOut.getForCommand(this).println("Invalid Index");
                printUsage();
                return false;
            }
        }
        catch (NumberFormatException e)
        {
            printUsage();
            return false;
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

        // Any status outside 200..210 inclusive counts as failure, here and for the PATCH.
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
        // Member calls such as isArray() and size() on this name resolve to the local JSON node.
        // new RemoteRoleMapping() and the List type argument below still refer to the class.
        JsonNode RemoteRoleMapping = ActiveDirectory.path("RemoteRoleMapping");

        // A disabled or absent ServiceEnabled flag goes to the else branch and ends with status
        // 149.
        if (ServiceEnabled.asBoolean())
        {
            List<RemoteRoleMapping> RemoteRoleMappingList = new ArrayList<RemoteRoleMapping>();

            // A missing or non-array RemoteRoleMapping is reported as Role not found with status
            // 149 by the inner else branch.
            if (RemoteRoleMapping.isArray())
            {
                // Each mapping is copied field by field so the ones that stay are resent
                // unchanged. asText() yields an empty string for a missing field.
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

                // A position past the current end fails with status 149 instead of throwing. For
                // example, 4 fails when only three mappings exist.
                if (deleteIndex > RemoteRoleMappingList.size())
                {
                    MOut.getForCommand(this).println("Role not found");
                    statusCode = 149;
                    return;
                } 

                // deleteIndex is an int, so this is remove(int index). Position 2 on [m1,m2,m3]
                // leaves [m1,m3].
                RemoteRoleMappingList.remove(deleteIndex - 1);

                String adData = "{\"ActiveDirectory\": {\"RemoteRoleMapping\":[";
                // Each object gets a trailing comma, and only the last one is cut. Removing the
                // sole mapping leaves the loop unrun, so the body ends in [], which clears the
                // list.
                for (int i = 0; i < RemoteRoleMappingList.size(); i++)
                {
                    adData += "{\"RemoteGroup\":\"" + RemoteRoleMappingList.get(i).getGroup() + "\"," +
                            "\"RemoteUser\":\"" + RemoteRoleMappingList.get(i).getUser() + "\"," +
                            "\"LocalRole\":\"" + RemoteRoleMappingList.get(i).getRole() + "\"},";
                    
                    if (i == RemoteRoleMappingList.size() - 1)
                        adData = adData.substring(0, adData.length() - 1);
                }
                adData += "]}}";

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
            else
            {
                MOut.getForCommand(this).println("Role not found");
                statusCode = 149;
                return;
            }
            // Reached only after a successful PATCH, because every failure path inside the enabled
            // branch returns first.
            statusCode = 0;
        }
        else
        {
            MOut.getForCommand(this).println("Active Directory is disabled");
            statusCode = 149;
        }
    }

    public void printUsage()
    {
        MOut.getForCommand(this).println("Usage: redfish accountService ad deleteRemoteRole <number>");
    }
}
