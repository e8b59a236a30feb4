package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishActAPI;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

import java.util.ArrayList;

public class LDAPAddAddressCommand extends RedfishTokenCommand {
    
    int ssl = 0;

    @Override
    public boolean preValidate() {
        if (parameters == null || (parameters.length != 2 && parameters.length != 3)) {
            printUsage();
            return false;
        }
        
        // Verify port number is a positive integer between 1 and 65535
        try {
            // The address in parameters[0] is not checked; only the port must parse as an integer
            // in range.
            int portNumber = Integer.parseInt(parameters[1]);
            if (portNumber < 1 || portNumber > 65535) {
                MOut.getForCommand(this).println("Port number must be between 1 and 65535");
                return false;
            }
        } catch (NumberFormatException e) {
            MOut.getForCommand(this).println("Port number must be between 1 and 65535");
            return false;
        }
        
        if(parameters.length == 3)
        {
            try {
                ssl = Integer.parseInt(parameters[2]);
                if (ssl != 0 && ssl != 1) {
                    MOut.getForCommand(this).println("SSL must be 0 or 1");
                    return false;
                }
            } catch (NumberFormatException e) {
                MOut.getForCommand(this).println("SSL must be 0 or 1");
                return false;
            }
        }
        
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        byte[] GUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        // Unlike the other commands, a device for which isBeforeX12 is true is still accepted when
        // isB3ST1GUID is also true.
        if (IPMIMessagingCommand.isBeforeX12(GUID) && !IPMIMessagingCommand.isB3ST1GUID(GUID)) {
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = 153;
            return;
        }
        
        RedfishActAPI api = new RedfishActAPI(config);
        if (!api.checkIfDCMSSingleExist()) {
            MOut.getForCommand(this).println("Login failed. DCMS-single may need to be activated for this device.");
            MOut.getForCommand(this).println("Or user credentials may be wrong.");
            statusCode = 155;
            return;
        }
        
        String ip = RedfishHttpUtils.getUrlIP(config.getIp());
        String url = "https://" + ip + "/redfish/v1/AccountService/";
        int response = sessionLoginClient.send_https_get(url);
        if (response < 200 || response > 210) {
            MOut.getForCommand(this).println("Fail to read LDAP information. ErrorCode:" + response);
            statusCode = 149;
            return;
        }
        
        JsonNode node = new ObjectMapper().readTree(sessionLoginClient.getResponseString());
        JsonNode ldap = node.path("LDAP");
        JsonNode enabled = ldap.path("ServiceEnabled");
        // path() never returns null, so a missing LDAP object or field gives a missing node:
        // ServiceEnabled then reads as false, and ServiceAddresses is not an array.
        JsonNode serviceAddresses = ldap.path("ServiceAddresses");
        
        if (!enabled.asBoolean()) {
            MOut.getForCommand(this).println("LDAP is disabled");
            statusCode = 149;
            return;
        }
        
        String address = parameters[0];
        String port = parameters[1];
        String prefix = "ldap://";
        if (ssl != 0) {
            prefix = "ldaps://";
        }
        String newAddress = prefix + address + ":" + port;
        
        ArrayList<String> addrList = new ArrayList<String>();
        if (serviceAddresses.isArray()) {
            // Three existing entries already fill the list, so adding a fourth is refused before
            // any write.
            if (serviceAddresses.size() == 3) {
                MOut.getForCommand(this).println("Address list can only support up to 3 server addresses");
                statusCode = 149;
                return;
            }
            
            // Existing addresses are copied in their current order, so the PATCH keeps them and
            // the new address goes last; a non-array value is treated as an empty list.
            for (int i = 0; i < serviceAddresses.size(); i++) {
                addrList.add(serviceAddresses.get(i).asText());
            }
        }
        addrList.add(newAddress);
        
        String body = "{\"LDAP\": {\"ServiceAddresses\":[";
        // Each entry is written as "addr", and after the last one the trailing quote and comma are
        // cut off; the closing quote is added back below. For one existing entry A and new entry
        // B, the body becomes {"LDAP": {"ServiceAddresses":["A","B"]}}. The list always holds at
        // least the new entry, so the cut always happens.
        for (int i = 0; i < addrList.size(); i++) {
            body += ("\"" + addrList.get(i) + "\",");
            if (i == addrList.size() - 1) {
                body = body.substring(0, body.length() - 2);
            }
        }
        body += ("\"" + "]}}");
        
        // The body carries the complete list, old entries included, not just the new address.
        response = sessionLoginClient.send_https_patch(url, body);
        if (response < 200 || response > 210) {
            MOut.getForCommand(this).println("Action failed. ErrorCode:" + response);
            statusCode = 149;
            return;
        }
        
        MOut.getForCommand(this).println("Done");
        statusCode = 0;
    }

    public void printUsage() {
        MOut.getForCommand(this).println("Usage: redfish accountService ldap addAddress <IP> <Port> [SSL]");
        MOut.getForCommand(this).println("       For SSL : default=0, 1=ldaps://, 0=ldap://");
    }
}
