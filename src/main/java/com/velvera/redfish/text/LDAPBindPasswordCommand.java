/*
 * Sets the LDAP bind password of a Redfish service. preValidate takes the first argument as the
 * password and refuses to run without arguments. runCommand applies the device and DCMS-single
 * checks and confirms with a basic-auth GET on AccountService that LDAP is enabled. It then
 * PATCHes a body that holds only LDAP.Authentication.Password. The PATCH result goes to
 * statusCodeHandler, which sets statusCode, with a callback that prints Done.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishActAPI;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

public class LDAPBindPasswordCommand extends RedfishCommand {
    @Override
    public boolean preValidate() {
        // Cleared to null first so no password from an earlier run carries over. With no arguments
        // the command stops here, before runCommand.
        bindPassword = null;
        if (parameters != null) {
            bindPassword = parameters[0];
        } else {
            MOut.getForCommand(this).println("Bind password is empty");
            return false;
        }
        return true;
    }

    private String bindPassword = null;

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

        BasicAuthClient basicAuthClient = new BasicAuthClient(config);
        int retStatusCode = basicAuthClient.send_https_get(aURL);
        // Outside 200 to 210 the error code is printed, status becomes 149, and no PATCH is sent.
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

            HTTP_CALLBACK callBack = () -> MOut.getForParser(getOriginalParser()).println("Done");
            // Only the password is sent, so other LDAP settings are not part of this request. The
            // value is escaped so that a password containing " or \ still yields valid JSON.
            String iBody = "{\"LDAP\":{\"Authentication\":{\"Password\": \"";
            iBody += jsonEscape(bindPassword);
            iBody += "\"}}}";
            statusCode = statusCodeHandler(callBack, utils.sendRedfishPatch(getConfig(), aURL, iBody), utils.getRedfishResponse());
        } else {
            MOut.getForCommand(this).println("Fail to read LDAP information. ErrorCode:" + retStatusCode);
            statusCode = 149;
        }

    }

    // Escapes a value for use inside a JSON string literal
    private static String jsonEscape(String value) {
        // quoteAsString escapes the value without adding quotes, leaving the surrounding quotes to
        // the body built by the caller.
        return new String(JsonStringEncoder.getInstance().quoteAsString(value));
    }
}
