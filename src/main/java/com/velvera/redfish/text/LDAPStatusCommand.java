/*
 * Shows or switches the LDAP ServiceEnabled flag on the device. preValidate converts an optional
 * 0/1 argument into the state field. runCommand then either prints the current state with usage
 * (no argument), or tries to apply the requested state. Applying first reads the account service
 * with the session client and returns early if LDAP is already in the requested state. It refuses
 * while Active Directory or RADIUS is enabled, and only then PATCHes ServiceEnabled through a
 * BasicAuthClient.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishActAPI;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class LDAPStatusCommand extends RedfishTokenCommand{

    /**
     * This field is set only by preValidate when an argument is given, and it is read only in the
     * apply branch.
     */
    boolean state;

    @Override
    public boolean preValidate(){
        // No arguments is valid and selects query mode; otherwise only parameters[0] is checked,
        // and it must be exactly 0 or 1.
        if(parameters != null){
            try {
                // Any parse failure, such as "on", is caught by the broad catch below, which
                // prints usage and rejects the input.
                int _state = Integer.parseInt(parameters[0]);

                if(_state != 1 && _state != 0){
                    printUsage();
                    return false;
                }else
                    if(_state == 0) state = false;
                    else state = true;

            } catch (Exception e) {
                printUsage();
                return false;
            }
        }
        return true;
    }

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
        BasicAuthClient client = new BasicAuthClient(config);

        // Whether parameters is null decides the mode: query through the basic-auth client, or
        // change through the session client.
        if(parameters == null){
            int ret = client.send_https_get(host);
  
            if(ret >= 200 && ret <= 210){

                String msg = client.getResponseString();
                ObjectMapper mapper = new ObjectMapper();
                JsonNode node = mapper.readTree(msg);

                JsonNode jsonNode = node.path("LDAP");
                JsonNode serviceEnabledNode = jsonNode.path("ServiceEnabled");

                if(serviceEnabledNode.asBoolean()){
                    MOut.getForCommand(this).println("LDAP enabled");
                }else{
                    MOut.getForCommand(this).println("LDAP disabled");
                }

                MOut.getForCommand(this).println("");
                printUsage();
                statusCode = 0;
            }else{
                printFailMessage(ret, client.getResponseString());
                statusCode = 149;
            }
        }else{
            int ret = this.sessionLoginClient.send_https_get(host);
  
            if(ret >= 200 && ret <= 210){
          
                String msg = this.sessionLoginClient.getResponseString();
                ObjectMapper mapper = new ObjectMapper();
                JsonNode node = mapper.readTree(msg);
    
                JsonNode jsonNode = node.path("LDAP");
                boolean LDAPServiceEnabled = jsonNode.path("ServiceEnabled").asBoolean();

                // Requesting 1 while LDAP is already on, or 0 while it is already off, sends no
                // PATCH and still ends with status 0.
                if(LDAPServiceEnabled && this.state){
                    MOut.getForCommand(this).println("LDAP is currently enabled already.");
                    statusCode = 0;
                    return;
                }

                if(!LDAPServiceEnabled && !this.state){
                    MOut.getForCommand(this).println("LDAP is currently disabled already.");
                    statusCode = 0;
                    return;
                }

                // This check runs for both enabling and disabling, so with Active Directory on,
                // even a request to turn LDAP off stops here with 149.
                JsonNode ADNode = node.path("ActiveDirectory");
                boolean AD = ADNode.path("ServiceEnabled").asBoolean();

                if(AD){
                    MOut.getForCommand(this).println("AD is currently enabled. Please disable it and then re-enable LDAP.");
                    statusCode = 149;
                    return;
                }

                // RADIUS state comes from an OEM Manager resource. If this GET returns a non-2xx
                // status, the RADIUS check is skipped and the change proceeds.
                String radiusHost = "https://" + RedfishHttpUtils.getUrlIP(this.config.getIp()) + "/redfish/v1/Managers/1/Oem/Supermicro/RADIUS";
                int ret2 = this.sessionLoginClient.send_https_get(radiusHost);

                if(ret2 >= 200 && ret2 <= 210){
                    ObjectMapper mapper2 = new ObjectMapper();
                    JsonNode node2 = mapper2.readTree(this.sessionLoginClient.getResponseString());
                    JsonNode jsonNode2 = node2.path("RadiusEnabled");
                    boolean Radius = jsonNode2.asBoolean();

                    if(Radius){
                        MOut.getForCommand(this).println("Radius is currently enabled. Please disable it and then re-enable LDAP.");
                        statusCode = 149;
                        return;    
                    }

                }
                
                // Concatenating the boolean produces a JSON literal, for example {"LDAP":
                // {"ServiceEnabled":true}} for argument 1.
                String full_msg = "{\"LDAP\": {\"ServiceEnabled\":" + this.state + "}}";
                // The change is sent through the basic-auth client created above, not the session
                // client used for the preceding reads.
                int ret3 = client.send_https_patch(host, full_msg);
    
                if(ret3 < 200 || ret3 > 210){
                    printFailMessage(ret3, client.getResponseString());
                    statusCode = 149;
                }else{
                    MOut.getForCommand(this).println("Done");
                    statusCode = 0;
                }
            }else{
                printFailMessage(ret, this.sessionLoginClient.getResponseString());
                statusCode = 149;
            }
        }
        
    }

    /**
     * Usage text shared by query mode and by every rejected argument.
     */
    public void printUsage(){
        MOut.getForCommand(this).println("Usage: redfish accountService ldap status [enabled]");
        MOut.getForCommand(this).println("       enable : 1");
        MOut.getForCommand(this).println("       disable :0");
    }

}
