/*
 * Prints the Active Directory server addresses and remote role mappings of a Redfish
 * AccountService as two numbered tables. It runs the same device and login checks as the edit
 * commands. Unlike them, it extends RedfishCommand and reads through a BasicAuthClient built from
 * config rather than a session client. The numbers it prints, starting at 1, are the positions the
 * delete commands take. Status is 153, 155 or 149 on failure and 0 once the tables are printed.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishActAPI;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

public class ADListCommand extends RedfishCommand
{
    @Override
    public void runCommand() throws Exception
    {
        // Devices that isBeforeX12 reports for this GUID stop with status 153 before any HTTP
        // request.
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
        // A new BasicAuthClient handles this single GET, and its response is read from the same
        // instance below.
        BasicAuthClient client = new BasicAuthClient(config);
        int return_code = client.send_https_get(new_url);

        // Any status outside 200..210 inclusive ends the command with 149.
        if ((return_code < 200) || (return_code > 210))
        {
            MOut.getForCommand(this).println("Fail to read Active Directory information. ErrorCode:" + return_code);
            this.statusCode = 149;
            return;
        }

        String json_data = client.getResponseString();

        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode jNode = objectMapper.readTree(json_data);

        JsonNode ActiveDirectory = jNode.path("ActiveDirectory");
        JsonNode ServiceEnabled = ActiveDirectory.path("ServiceEnabled");
        JsonNode ServiceAddresses = ActiveDirectory.path("ServiceAddresses");
        JsonNode RemoteRoleMapping = ActiveDirectory.path("RemoteRoleMapping");

        // A disabled or absent ServiceEnabled flag prints a message and ends with status 149.
        if (ServiceEnabled.asBoolean())
        {
            // The address table, header included, is printed only when ServiceAddresses is an
            // array. An empty array prints the header followed by None.
            if (ServiceAddresses.isArray())
            {
                MOut.getForCommand(this).print(toFormatedAddressHeader());

                StringBuffer sb = new StringBuffer();
                if (ServiceAddresses.size() == 0)
                {
                    MOut.getForCommand(this).println("None");
                }
                else
                {
                    for (int i = 0; i < ServiceAddresses.size(); i++)
                    {
                        JsonNode address = ServiceAddresses.get(i);
                        // Rows are numbered from 1, with the number left-aligned in five columns.
                        // The first address prints as " 1     | " followed by the address text.
                        sb.append(String.format(" %-5s | %-50s\n", i + 1, address.asText()));
                    }
                }

                // sb stays empty when None was printed, so no extra output follows it.
                if (sb.length() != 0)
                {
                    MOut.getForCommand(this).println(sb.toString());
                }
            }

            // The role header is printed only for an array node.
            if (RemoteRoleMapping.isArray())
            {
                MOut.getForCommand(this).println();
                MOut.getForCommand(this).print(toFormatedRoleHeader());
            }

            StringBuffer sb = new StringBuffer();

            // size() is 0 for a missing or non-array node as well. In that case None is printed
            // without any role header above it.
            if (RemoteRoleMapping.size() == 0)
            {
                MOut.getForCommand(this).println("None");
            }
            else
            {
                for (int i = 0; i < RemoteRoleMapping.size(); i++)
                {
                    JsonNode address = RemoteRoleMapping.get(i);
                    JsonNode RemoteGroup = address.path("RemoteGroup");
                    JsonNode RemoteUser = address.path("RemoteUser");
                    JsonNode LocalRole = address.path("LocalRole");
                    
                    // The match is case-insensitive, so ReadOnly and READONLY also print as User.
                    // Any other role name is printed exactly as received.
                    String privilege = "";
                    
                    // the "readonly" role is shown as "User"
                    if (LocalRole.asText().toLowerCase().equals("readonly")) 
                    {
                        privilege = "User";
                    } 
                    else 
                    {
                        privilege = LocalRole.asText();
                    }

                    // The user is right-aligned in 30 columns, the group in 20 and the role in 15,
                    // matching the widths in toFormatedRoleHeader. The user column comes before
                    // the group.
                    sb.append(String.format(" %-5s | %30s | %20s | %15s\n", (i + 1), RemoteUser.asText(), RemoteGroup.asText(), privilege));
                }
            }
            if (sb.length() != 0)
            {
                MOut.getForCommand(this).println(sb.toString());
            }

            // Status 0 is set once both tables, or their None lines, have been printed.
            this.statusCode = 0;
        }
        else
        {
            MOut.getForCommand(this).println("Active Directory is disabled");
            this.statusCode = 149;
        }
    }

    /**
     * Builds the two-line header: the column titles and a dash row. Its widths must stay in step
     * with the row format in runCommand, or the columns will not line up.
     */
    public String toFormatedRoleHeader()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(" %-5s | %30s | %20s | %15s\n","No.","Remote User","Remote Group","Role"));
        sb.append(String.format(" %-5s | %30s | %20s | %15s\n","-----","-----------------------------","-------------------","--------------"));
        return sb.toString();
    }

    /**
     * Uses the same five-column number field and 50-column address field as the address rows, so
     * the header and rows stay aligned.
     */
    public String toFormatedAddressHeader()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(" %-5s | %-50s\n","No.","Service Addresses list"));
        sb.append(String.format(" %-5s | %-50s\n","-----","--------------------------------------------------"));
        return sb.toString();
    }
}
