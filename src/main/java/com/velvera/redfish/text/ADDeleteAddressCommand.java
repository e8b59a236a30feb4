/*
 * Removes one Active Directory server address, chosen by its 1-based position, from a Redfish
 * AccountService. preValidate parses the position into deleteIndex. runCommand checks the device
 * and the login, GETs the AccountService, copies the ServiceAddresses list, removes the chosen
 * entry and PATCHes the remaining list back. Positions count in the order the server returns the
 * list, which is also the numbering ADListCommand prints.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishActAPI;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

import java.util.ArrayList;
import java.util.List;

public class ADDeleteAddressCommand extends RedfishTokenCommand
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
            // Only positions 1..3 are accepted, in step with the three-address limit applied when
            // adding.
            if (deleteIndex < 1 || deleteIndex > 3) 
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
        JsonNode ServiceAddresses = ActiveDirectory.path("ServiceAddresses");

        // A disabled or absent ServiceEnabled flag goes to the else branch and ends with status
        // 149.
        if (ServiceEnabled.asBoolean())
        {
            List<String> ServiceAddressesList = new ArrayList<String>();

            // If ServiceAddresses is missing or not an array, the list stays empty and any
            // position is reported as not found below.
            if (ServiceAddresses.isArray())
            {
                for (int i = 0; i < ServiceAddresses.size(); i++)
                {
                    JsonNode address = ServiceAddresses.get(i);
                    ServiceAddressesList.add(address.asText());
                }
            }

            // A position past the current end fails with status 149 instead of throwing from
            // remove. For example, 3 fails when only two addresses exist.
            if (deleteIndex > ServiceAddressesList.size())
            {
                MOut.getForCommand(this).println("Address not found");
                statusCode = 149;
                return;
            } 

            // deleteIndex is an int, so this calls remove(int index) rather than remove(Object).
            // Position 1 on [a,b,c] leaves [b,c].
            ServiceAddressesList.remove(deleteIndex - 1);

            String adData = "{\"ActiveDirectory\": {\"ServiceAddresses\":[";

            // Only the trailing comma is cut, since each entry is already closed by its quote.
            // [b,c] becomes ["b","c"], and an emptied list becomes [], so removing the last
            // address sends an empty array.
            for (int i = 0; i < ServiceAddressesList.size(); i++)
            {
                adData += "\"" + ServiceAddressesList.get(i) + "\",";
                if (i == ServiceAddressesList.size() - 1)
                    adData = adData.substring(0, adData.length() - 1);
            }

            adData += "]}}";

            // The body holds only ServiceAddresses, so the remaining addresses replace the whole
            // list on the server.
            return_code = sessionLoginClient.send_https_patch(new_url, adData);

            if ((return_code < 200) || (return_code > 210))
            {
                MOut.getForCommand(this).println("Action failed. ErrorCode:" + return_code);
                statusCode = 149;
            }
            else
            {
                MOut.getForCommand(this).println("Done");
                statusCode = 0;
            }
        }
        else
        {
            MOut.getForCommand(this).println("Active Directory is disabled");
            statusCode = 149;
        }
    }

    public void printUsage()
    {
        MOut.getForCommand(this).println("Usage: redfish accountService ad deleteAddress <number>");
    }
}
