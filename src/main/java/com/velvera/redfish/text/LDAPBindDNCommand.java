/*
 * Reads or sets the LDAP bind user name, held under the LDAP/Authentication/Username entry of the
 * Redfish AccountService resource. preValidate takes the first argument as the new value, or
 * leaves bindDN null when no arguments are given. runCommand performs the device and DCMS-single
 * checks and confirms through a basic-auth GET that LDAP is enabled. It then either prints the
 * current value or PATCHes a body built from the current settings with that entry replaced. Each
 * request's result and a callback are passed to statusCodeHandler, which sets statusCode.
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

import java.util.HashMap;

public class LDAPBindDNCommand extends RedfishCommand {
    @Override
    public boolean preValidate() {
        // Resetting bindDN first makes a call without arguments take the read path, even if an
        // earlier call set a value.
        bindDN = null;
        if (parameters != null) {
            bindDN = parameters[0];
        }

        return true;
    }

    /**
     * Slash-separated key used both to look up the user name in getEntry results and to replace it
     * with updateEntryValue in the PATCH body.
     */
    static final String LDAP_AUTHENTICATION_NAME = "LDAP/Authentication/Username";
    private String bindDN = null;

    @Override
    public void runCommand() throws Exception {
        byte[] guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if(IPMIMessagingCommand.isBeforeX12(guid) && !IPMIMessagingCommand.isB3ST1GUID(guid)) {
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = 153;
            return;
        }

        RedfishActAPI actAPI = new RedfishActAPI(config);
        if(!actAPI.checkIfDCMSSingleExist()) {
            MOut.getForCommand(this).println("Login failed. DCMS-single may need to be activated for this device.");
            MOut.getForCommand(this).println("Or user credentials may be wrong.");
            statusCode = 155;
            return;
        }

        RedfishHttpUtils utils = new RedfishHttpUtils();
        String aURL = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/AccountService/";

        // This basic-auth GET only checks that LDAP is enabled. The read or write below goes
        // through the RedfishHttpUtils instance instead.
        BasicAuthClient basicAuthClient = new BasicAuthClient(config);
        int retStatusCode = basicAuthClient.send_https_get(aURL);
        if(retStatusCode>=200 && retStatusCode <= 210) {
            String output = basicAuthClient.getResponseString();
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(output);
            JsonNode ldap = root.path("LDAP");
            JsonNode serviceEnabledNode = ldap.path("ServiceEnabled");
            if (!serviceEnabledNode.asBoolean()) {
                MOut.getForCommand(this).println("LDAP Service is disabled");
                statusCode = 149;
                return;
            }

            // No argument means read mode. The GET is an argument to statusCodeHandler, so Java
            // sends it before entering the handler, and the callback prints the entry from utils.
            if(bindDN == null) {
                statusCode = statusCodeHandler(() -> {
                    HashMap<String, String> dataMap = utils.getEntry();
                    MOut.getForParser(getOriginalParser()).println(dataMap.get(LDAP_AUTHENTICATION_NAME));
                }, utils.sendRedfishGet(getConfig(), aURL), utils.getRedfishResponse());
            } else {
                HTTP_CALLBACK callBack = () -> MOut.getForParser(getOriginalParser()).println("Done");
                // The PATCH body starts from the settings returned by getPatchBody, and only the
                // user name entry is replaced with the new value.
                String iBody = utils.getPatchBody(getConfig(), aURL);
                iBody = utils.updateEntryValue(iBody, LDAP_AUTHENTICATION_NAME, bindDN);
                statusCode = statusCodeHandler(callBack, utils.sendRedfishPatch(getConfig(), aURL, iBody), utils.getRedfishResponse());
            }

        } else {
            MOut.getForCommand(this).println("Fail to read LDAP information. ErrorCode:" + retStatusCode);
            statusCode = 149;
        }
    }
}
