/*
 * Shows or sets the SMTP sender address on the device's Redfish EventService. preValidate stores
 * and checks the optional first argument; its presence decides whether runCommand displays or
 * updates, so preValidate must run first. runCommand first checks Redfish version support, then
 * either GETs the EventService and prints the stored address, or builds a PATCH body with the new
 * address and sends it.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SMTPSenderAddressCommand extends RedfishCommand {
    private String address;
    
    @Override
    public boolean preValidate() {
        // No parameters means display mode; with parameters, only the first is used.
        address = parameters != null ? (String)parameters[0] : null;
        if (address != null) {
            if (!SMTPRedfishHelper.isValidEMailAddress(address)) {
                MOut.getForCommand(this).println("This is invalid email address");
                return false;
            }
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        RedfishHttpUtils redfish = new RedfishHttpUtils();
        String uri = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + SMTPRedfishHelper.URI_SUFFIX;
        
        if (SMTPRedfishHelper.isSupportedRedfishSMTP(config) == false) {
            MOut.getForCommand(this).println("This device is not supported");
            // Code 153 marks an unsupported device, and nothing is sent to the EventService.
            statusCode = 153;
            return;
        }
        
        if (address == null) {
            // Runs after the GET and prints the sender address from the entry map that redfish
            // parsed from the response.
            HTTP_CALLBACK displayCommand = ()-> {
                HashMap<String, String> entry = redfish.getEntry();
                MOut.getForParser(getOriginalParser()).println(entry.get(SMTPRedfishHelper.SMTP_NODE_SENDER_ADDRESS));
            };
            
            statusCode = statusCodeHandler(displayCommand, redfish.sendRedfishGet(getConfig(), uri), redfish.getRedfishResponse());
        } else {
            HTTP_CALLBACK argument = () -> {
                MOut.getForParser(getOriginalParser()).println("Done");
            };

            // This node list is passed to getPatchBody together with the URI, then
            // SMTP/FromAddress is set to the new value with updateEntryValue.
            List< String > removeNodeList = Arrays.asList("FromAddress");
            String patchBody = redfish.getPatchBody(getConfig(), uri, removeNodeList);
            patchBody = redfish.updateEntryValue(patchBody, SMTPRedfishHelper.SMTP_NODE_SENDER_ADDRESS, address);
            statusCode = statusCodeHandler(argument, redfish.sendRedfishPatch(getConfig(), uri, patchBody), redfish.getRedfishResponse());
        }
    }
}
