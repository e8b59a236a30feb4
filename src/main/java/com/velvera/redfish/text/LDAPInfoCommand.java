/*
 * Prints a read-only report of the LDAP configuration as up to three numbered tables: service
 * addresses, remote role mappings and search bases. After the platform and DCMS-single checks, it
 * GETs the AccountService through a BasicAuthClient built from config instead of the token session
 * client. The three header methods use the same format strings as the row lines, so titles, dashes
 * and values line up in each column. Nothing is printed from the tables when LDAP is disabled, but
 * that case still ends with statusCode 0.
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

public class LDAPInfoCommand extends RedfishCommand{

    @Override 
    public void runCommand() throws Exception {

        byte[] buildvatGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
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
        // This command extends RedfishCommand rather than RedfishTokenCommand, so the request goes
        // through a client constructed here from config.
        BasicAuthClient client = new BasicAuthClient(config);
        int ret = client.send_https_get(host);
  
        if(ret >= 200 && ret <= 210){

            String msg = client.getResponseString();
            ObjectMapper mapper = new ObjectMapper();
            JsonNode node = mapper.readTree(msg);
            
            JsonNode jsonNode = node.path("LDAP");
            JsonNode serviceEnabledNode = jsonNode.path("ServiceEnabled");
            JsonNode serviceAddressesNode = jsonNode.path("ServiceAddresses");
            JsonNode mappingNode = jsonNode.path("RemoteRoleMapping");
            JsonNode NamesNode = jsonNode.path("LDAPService").path("SearchSettings").path("BaseDistinguishedNames");
            
            // A missing ServiceEnabled field reads as false, which leads to the "disabled" message
            // rather than an error.
            if(serviceEnabledNode.asBoolean()){
                MOut.getForCommand(this).println();
                if(serviceAddressesNode.isArray()){
                    MOut.getForCommand(this).print(toFormatedAddressHeader());
                    StringBuffer sb = new StringBuffer();
                    // An empty array prints "None" and leaves sb empty, so the println below is
                    // skipped and no blank line is added.
                    if(serviceAddressesNode.size() == 0)
                        MOut.getForCommand(this).println("None");
                    else{
                        for(int i = 0; i < serviceAddressesNode.size();i++){
                            StringBuffer AddressesBuffer = new StringBuffer();
                            // Each row is the 1-based number left-aligned in 5 characters and the
                            // address left-aligned in 50, for example " 1     | " followed by the
                            // first address.
                            AddressesBuffer.append(String.format(" %-5s | %-50s\n", i + 1, serviceAddressesNode.get(i).asText()));
                            sb.append(AddressesBuffer);
                        }
                    }
                    if(sb.length() != 0)
                        MOut.getForCommand(this).println(sb.toString());    
                }
                // The header is printed only for an array. A missing RemoteRoleMapping still
                // reaches the size check below, and because size() of a missing node is 0, "None"
                // is printed without a header.
                if(mappingNode.isArray()){
                    MOut.getForCommand(this).println();
                    MOut.getForCommand(this).print(toFormatedRoleHeader());
                }
                
                StringBuffer sb2 = new StringBuffer();
                if(mappingNode.size() == 0)
                    MOut.getForCommand(this).println("None");
                else{
                    for(int i = 0; i < mappingNode.size();i++){
                        JsonNode temp = mappingNode.get(i);
                        JsonNode remoteGroupName = temp.path("RemoteGroup");
                        JsonNode remoteUserName = temp.path("RemoteUser");
                        JsonNode RoleName = temp.path("LocalRole");
                        StringBuffer mappingBuffer = new StringBuffer();
                        String outRoleName;
                        // A LocalRole of "ReadOnly" in any letter case is shown as "User"; every
                        // other role is printed as received.
                        if(RoleName.asText().toLowerCase().equals("readonly")) outRoleName = "User";
                        else outRoleName = RoleName.asText();
                        // Unlike the left-aligned address and search base columns, the user, group
                        // and role columns are right-aligned (%30s, %20s, %15s), which matches
                        // toFormatedRoleHeader.
                        mappingBuffer.append(String.format(" %-5s | %30s | %20s | %15s\n", i + 1, remoteUserName.asText(),remoteGroupName.asText(), outRoleName));
                        sb2.append(mappingBuffer);
                    }
                }
                if(sb2.length() != 0)
                    MOut.getForCommand(this).println(sb2.toString());

                // The search base table follows the same pattern as the address table, with a
                // 30-character left-aligned column.
                if(NamesNode.isArray()){
                    MOut.getForCommand(this).println();
                    MOut.getForCommand(this).print(toFormatedBaseHeader());
                    StringBuffer sb3 = new StringBuffer();
                    if(NamesNode.size() == 0)
                        MOut.getForCommand(this).println("None");
                    else{
                        for(int i = 0; i < NamesNode.size();i++){
                            StringBuffer NamesBuffer = new StringBuffer();
                            NamesBuffer.append(String.format(" %-5s | %-30s\n", i + 1,  NamesNode.get(i).asText()));
                            sb3.append(NamesBuffer);
                    }
                }
                if(sb3.length() != 0)
                    MOut.getForCommand(this).println(sb3.toString());
                    }
                }else{
                    MOut.getForCommand(this).println("LDAP service is disabled");
                }
                // A successful read ends with status 0 whether or not LDAP is enabled.
                statusCode = 0;
            }else{
                // Any GET status outside 200..210 prints the code and sets 149.
                MOut.getForCommand(this).println("Fail to read Active Directory information. ErrorCode:" + ret);
                statusCode = 149;
            }

    }

    /**
     * The dash lengths in the second line fill each column width minus one, so the separator sits
     * under the same columns as the titles.
     */
    public String toFormatedRoleHeader(){
        StringBuffer role = new StringBuffer();
        role.append(String.format(" %-5s | %30s | %20s | %15s\n", "No.", "Remote User", "Remote Group", "Role"));
        role.append(String.format(" %-5s | %30s | %20s | %15s\n", "-----", "-----------------------------", "-------------------","--------------"));

        return role.toString();
     }

    public String toFormatedAddressHeader(){
        StringBuffer Address = new StringBuffer();
        Address.append(String.format(" %-5s | %-50s\n", "No.", "Service Addresses list"));
        Address.append(String.format(" %-5s | %-50s\n", "-----", "--------------------------------------------------"));

        return Address.toString();
    }

    public String toFormatedBaseHeader(){
        StringBuffer Base = new StringBuffer();
        Base.append(String.format(" %-5s | %-30s\n", "No.", "Search Base"));
        Base.append(String.format(" %-5s | %-30s\n", "-----", "------------------------------"));

        return Base.toString();
    }

   
}
