/*
 * Appends one LDAP server address, built from an address argument and a port argument, to the
 * Active Directory ServiceAddresses list of a Redfish AccountService. preValidate checks the two
 * arguments, and runCommand relies on exactly two having been accepted. runCommand first checks
 * the device GUID and the RedfishActAPI login check. It then reads the AccountService with a GET,
 * copies the existing addresses, appends the new one and PATCHes the whole list back. Results go
 * to statusCode: 153 for an unsupported device, 155 for a failed login check, 149 for any read,
 * state or write failure, and 0 on success.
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

public class ADAddAddressCommand extends RedfishTokenCommand
{
    @Override
    public boolean preValidate()
    {
        // Exactly two arguments are required, the server address and the port. Any other count,
        // including none, prints the usage and fails.
        if ((parameters == null) || (parameters.length != 2))
        {
            printUsage();
            return false;
        }
        else
        {
            int port = 0;
            try
            {
                // The port must parse as a decimal int in 1..65535. For example "389" passes,
                // while "0", "70000" and "abc" all print the same range message and fail.
                port = Integer.parseInt(parameters[1]);
                if ((1 > port) || (port > 65535))
                {

                    MOut.getForCommand(this).println("Port number must be between 1 and 65535");
                    return false;
                }
            }
            catch (NumberFormatException e)
            {
                MOut.getForCommand(this).println("Port number must be between 1 and 65535");
                return false;
            }
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception
    {
        // Devices that isBeforeX12 reports for this system GUID are refused with status 153 before
        // any HTTP call is made.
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


        // Both the read and the later write go to this same AccountService URL through the session
        // client inherited from RedfishTokenCommand.
        String new_url = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/AccountService/";
        int return_code = sessionLoginClient.send_https_get(new_url);

        // Any status outside 200..210 inclusive counts as failure. The PATCH below uses the same
        // range.
        if ((return_code < 200) || (return_code > 210))
        {
            MOut.getForCommand(this).println("Fail to read Active Directory information. ErrorCode:" + return_code);
            statusCode = 149;
            return;
        }

        String json_data = sessionLoginClient.getResponseString();

        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode jNode = objectMapper.readTree(json_data);

        // path() never returns null. A missing ActiveDirectory object or field yields a missing
        // node, whose asBoolean() and isArray() are both false.
        JsonNode ActiveDirectory = jNode.path("ActiveDirectory");
        JsonNode ServiceEnabled = ActiveDirectory.path("ServiceEnabled");
        JsonNode ServiceAddresses = ActiveDirectory.path("ServiceAddresses");
        JsonNode RemoteRoleMapping = ActiveDirectory.path("RemoteRoleMapping");

        if (!ServiceEnabled.asBoolean())
        {
            MOut.getForCommand(this).println("Active Directory is disabled");
            statusCode = 149;
            return;
        }

        List<String> ServiceAddressesList = new ArrayList<String>();
        if (ServiceAddresses.isArray())
        {
            // The list holds at most three addresses, so a list that already has three is rejected
            // rather than grown to four. If ServiceAddresses is not an array, the new address
            // becomes the only entry.
            if (ServiceAddresses.size() == 3)
            {
                MOut.getForCommand(this).println("Address list can only support up to 3 server addresses");
                statusCode = 149;
                return;
            }
            for (int i = 0; i < ServiceAddresses.size(); i++)
            {
                JsonNode address = ServiceAddresses.get(i);
                ServiceAddressesList.add(address.asText());
            }
        }

        ServiceAddressesList.add("ldap://" + parameters[0] + ":" + parameters[1]);

        String adData = "{\"ActiveDirectory\": {\"ServiceAddresses\":[";

        // Traced for entries a and b: after the loop the text ends in ["a","b, and the suffix
        // below closes it as ["a","b"]}}.
        for (int i = 0; i < ServiceAddressesList.size(); i++)
        {
            adData += "\"" + ServiceAddressesList.get(i) + "\",";
            // drop the last closing quote and comma; the quote is added back below
            if (i == ServiceAddressesList.size() - 1)
                adData = adData.substring(0, adData.length() - 2);
        }

        adData += "\"]}}";

        // The PATCH body carries only ServiceAddresses, with the full list, so the existing
        // entries are resent unchanged next to the new one.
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

    public void printUsage()
    {
        MOut.getForCommand(this).println("Usage: redfish accountService ad addAddress <IP> <Port>");
    }
}
