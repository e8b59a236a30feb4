/*
 * Shows or sets the SMTP server address on the device's Redfish EventService. preValidate accepts
 * an IPv4 or IPv6 literal, or a name that IPMILanCommand.isValidateDomain approves, and stores it.
 * A null address selects display mode. runCommand checks Redfish version support before building
 * any request, then either GETs the EventService and prints SMTP/ServerAddress, or PATCHes a body
 * carrying the new address.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.HashMap;

public class SMTPServerAddressCommand extends RedfishCommand {
    private String address = null;
    
    @Override
    public boolean preValidate() {
        // Reset on every call so that an address from an earlier run cannot turn a later
        // no-argument run into an update.
        address = null;
        if (parameters != null) {
            // An IP literal is tried first and a domain name second; passing either check stores
            // parameters[0] unchanged.
            if (!SMTPRedfishHelper.isValidServerAddress(parameters[0])) {
                // not IP, check if Host Name.
                if (!IPMILanCommand.isValidateDomain(parameters[0])) {
                    MOut.getForCommand(this).println("Server Address is invalid");
                    return false;
                }
                else {
                    address = parameters[0];
                }
            } else {
                address = parameters[0];
            }
        }
        return true;
    }
    
    @Override
    public void runCommand() throws Exception {
        if (SMTPRedfishHelper.isSupportedRedfishSMTP(config) == false) {
            MOut.getForCommand(this).println("This device is not supported");
            // Code 153 marks an unsupported device; the method returns before any EventService
            // request.
            statusCode = 153;
            return;
        }
        
        RedfishHttpUtils redfish = new RedfishHttpUtils();        
        String uri = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + SMTPRedfishHelper.URI_SUFFIX;

        if (address == null) {
            // Prints the SMTP/ServerAddress value from the entry map parsed by the preceding GET.
            HTTP_CALLBACK displayCommand = ()-> {
                HashMap<String, String> entry = redfish.getEntry();
                MOut.getForParser(getOriginalParser()).println(entry.get(SMTPRedfishHelper.SMTP_NODE_SERVER_ADDRESS));
            };
            statusCode = statusCodeHandler(displayCommand, redfish.sendRedfishGet(getConfig(), uri), redfish.getRedfishResponse());
        } else {
            HTTP_CALLBACK updateCommand = ()-> {
                MOut.getForParser(getOriginalParser()).println("Done");
            };

            // Uses the two-argument getPatchBody, with no node list, to fetch the current settings
            // as a body.
            String patchBody = redfish.getPatchBody(super.getConfig(), uri);
            // Replaces SMTP/ServerAddress in the body with the validated address before the PATCH
            // is sent.
            patchBody = redfish.updateEntryValue(patchBody, SMTPRedfishHelper.SMTP_NODE_SERVER_ADDRESS, address);
            statusCode = statusCodeHandler(updateCommand, 
                                           redfish.sendRedfishPatch(super.getConfig(), uri, patchBody),
                                           redfish.getRedfishResponse());
        }   
    }
}
