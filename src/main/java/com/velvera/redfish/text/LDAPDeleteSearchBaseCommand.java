/*
 * Removes one LDAP search base from the device's Redfish AccountService by rewriting the whole
 * BaseDistinguishedNames array. preValidate turns the single 1-based index argument into
 * deleteIndex, and runCommand depends on that value. runCommand first rejects unsupported
 * platforms and failed DCMS-single checks. It then reads the account service with the session
 * client, drops the chosen entry and PATCHes the remaining list back. statusCode ends as 0 on
 * success, 149 on read, state or PATCH failures, 153 for unsupported devices and 155 for login
 * problems.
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

public class LDAPDeleteSearchBaseCommand extends RedfishTokenCommand{

    /**
     * The default of 99 lies outside the accepted 1..3 range, so only an index accepted by
     * preValidate can reach runCommand.
     */
    int deleteIndex = 99; 
    @Override
    public boolean preValidate(){
        // Exactly one argument is accepted; zero or several arguments print usage and fail
        // validation.
        if(parameters != null && parameters.length == 1){
            try {
                deleteIndex = Integer.parseInt(parameters[0]);
                // Only indexes 1, 2 or 3 pass: "4" prints "Invalid Index", and a non-numeric "x"
                // is caught below and prints usage only.
                if(deleteIndex < 1 || deleteIndex > 3){
                    MOut.getForCommand(this).println("Invalid Index");
                    printUsage();
                    return false;
                }
                return true;
            } catch (NumberFormatException e) {
                printUsage();
                return false;
            }            
        } else 
            printUsage();
            return false;
    }

    @Override
    public void runCommand() throws Exception {

        byte[] buildvatGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        // Devices that report as pre-X12 are rejected unless their GUID also passes the B3ST1
        // test.
        if(IPMIMessagingCommand.isBeforeX12(buildvatGUID) && !IPMIMessagingCommand.isB3ST1GUID(buildvatGUID)){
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

        String host = "https://" + RedfishHttpUtils.getUrlIP(this.config.getIp()) + "/redfish/v1/AccountService/";
        // The GET uses the token session client, and any status from 200 to 210 counts as success.
        int ret = this.sessionLoginClient.send_https_get(host);
  
        if(ret >= 200 && ret <= 210){

            String msg = this.sessionLoginClient.getResponseString();
            ObjectMapper mapper = new ObjectMapper();
            JsonNode node = mapper.readTree(msg);

            JsonNode jsonNode = node.path("LDAP");
            JsonNode serviceEnabledNode = jsonNode.path("ServiceEnabled");
            JsonNode NamesNode = jsonNode.path("LDAPService").path("SearchSettings").path("BaseDistinguishedNames");

            // path() yields a missing node when LDAP or ServiceEnabled is absent, and asBoolean()
            // on it is false, so an absent field reads as disabled.
            if(!serviceEnabledNode.asBoolean()){
                MOut.getForCommand(this).println("LDAP Service is disabled");
                statusCode = 149;
                return;
            }

            ArrayList<String>NamesArray = new ArrayList<>();
         
            // If BaseDistinguishedNames is missing or not an array, the list stays empty and any
            // index then fails the bounds check below.
            if (NamesNode.isArray()) {
                for (int i = 0; i < NamesNode.size(); i++)
                    NamesArray.add(NamesNode.get(i).asText());
                } 


            // With two stored names, index 3 prints "Index not found", while index 2 passes and
            // removes the second name.
            if(deleteIndex > NamesArray.size()){
                MOut.getForCommand(this).println("Index not found");
                statusCode = 149;
                return;
            }

            // The user index is 1-based, so it is shifted down by one to address the 0-based list.
            NamesArray.remove(deleteIndex - 1);
            
            // Each remaining name is serialized by the ObjectMapper so that it arrives quoted and
            // escaped, and the comma after the last element is trimmed. For example, removing "a"
            // from ["a","b"] sends ["b"], and removing the only entry sends [] because the loop
            // never runs.
            String full_msg = "{\"LDAP\": {\"LDAPService\":{\"SearchSettings\":{\"BaseDistinguishedNames\":[";
            for(int i = 0; i < NamesArray.size(); i++){
                full_msg += mapper.writeValueAsString(NamesArray.get(i)) + ",";
                if(i == (NamesArray.size() - 1)){
                    full_msg = full_msg.substring(0, full_msg.length() - 1);
                }
            }
                full_msg += "]}}}}";
            // The PATCH sends the full remaining array, so the device is given the whole new list
            // rather than a single deletion.
            int ret2 = this.sessionLoginClient.send_https_patch(host, full_msg);

            if(ret2 < 200 || ret2 > 210){
                printFailMessage(ret2, this.sessionLoginClient.getResponseString());
                MOut.getForCommand(this).println("Failed");
                statusCode = 149;
                return;        
            }
            MOut.getForCommand(this).println("Done");
            statusCode = 0;
        }else {
            MOut.getForCommand(this).println("Fail to read LDAP information. ErrorCode:" + ret);
            statusCode = 149;
        }
 

    }

    public void printUsage(){
        MOut.getForCommand(this).println("Usage: redfish accountService ldap deleteSearchBase <number>");
    }
    
}
