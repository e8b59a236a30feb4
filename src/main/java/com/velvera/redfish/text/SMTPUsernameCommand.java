/*
 * Shows or sets the SMTP username on the device's Redfish EventService. Any first parameter is
 * accepted without a format check; no parameters means display. runCommand checks Redfish version
 * support, then either GETs the EventService and prints SMTP/Username, or PATCHes a body built
 * from the current settings with the new name.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SMTPUsernameCommand extends RedfishCommand {
    private String username;
    
    @Override
    public boolean preValidate() {
        // Any string, including an empty one, selects update mode.
        username = parameters != null ? (String)parameters[0] : null;
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        RedfishHttpUtils redfish = new RedfishHttpUtils();
        String uri = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + SMTPRedfishHelper.URI_SUFFIX;
        
        if (SMTPRedfishHelper.isSupportedRedfishSMTP(config) == false) {
            MOut.getForCommand(this).println("This device is not supported");
            // Code 153 marks an unsupported device; no GET or PATCH follows.
            statusCode = 153;
            return;
        }
        
        if (username == null) {
            HTTP_CALLBACK displayCommand = ()-> {
                HashMap<String, String> entry = redfish.getEntry();
                MOut.getForParser(getOriginalParser()).println(entry.get(SMTPRedfishHelper.SMTP_NODE_USERNAME));
            };

            statusCode = statusCodeHandler(displayCommand, redfish.sendRedfishGet(getConfig(), uri), redfish.getRedfishResponse());
        } else {
            HTTP_CALLBACK argument = () -> {
                MOut.getForParser(getOriginalParser()).println("Done");
            };

            // The node list "Username" is passed to getPatchBody, then SMTP/Username in the body
            // is set to the new value.
            List< String > removeNodeList = Arrays.asList("Username");
            String patchBody = redfish.getPatchBody(getConfig(), uri, removeNodeList);
            patchBody = redfish.updateEntryValue(patchBody, SMTPRedfishHelper.SMTP_NODE_USERNAME, username);
            statusCode = statusCodeHandler(argument, redfish.sendRedfishPatch(getConfig(), uri, patchBody), redfish.getRedfishResponse());
        }
    }
}
