package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;

public class SNMPv2CommunityModeCommand extends SNMPBaseCommand {
    /**
     * Set only in preValidate. 0 asks to hide and 1 asks to show.
     */
    private int status;

    @Override
    public boolean preValidate() {
        if (super.getParameters() != null && super.getParameters().length >= 1) {
            try{
                status = Integer.valueOf(super.getParameters()[0]);
                if (status >= 0 && status <= 1 ) return true;
            } catch (Exception e) {}

            MOut.getForCommand(this).println("Invalid parameters");
            usage();
            return false;
        }
        return true;
    }

    @Override
    public void runCommand() throws Exception {
        if(!isProtocolSupported()) {
            return;
        }

        RedfishHttpUtils redfishHttpUtils = new RedfishHttpUtils();
        String url = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/Managers/1/NetworkProtocol";

        if(super.getParameters() == null) {
            statusCode = statusCodeHandler(() -> {
                // The flag is read after the GET argument has been evaluated. "true" in any case
                // means hidden, any other value means shown, and a missing key prints "Empty".
                String result = redfishHttpUtils.getEntry().get("SNMP/HideCommunityStrings");
                if(result != null) {
                    if(result.equalsIgnoreCase("true")) {
                        MOut.getForCommand(this).println("Community string is in hide mode");
                    } else {
                        MOut.getForCommand(this).println("Community string is in show mode");
                    }
                } else {
                    MOut.getForCommand(this).println("Empty");
                }
                MOut.getForCommand(this).println("");
                usage();
            }, redfishHttpUtils.sendRedfishGet(config, url), redfishHttpUtils.getRedfishResponse());

        } else {
            if(!isProtocolEnabled(redfishHttpUtils, "SNMP/ProtocolEnabled")) {
                return;
            }

            if(!isProtocolEnabled(redfishHttpUtils, "SNMP/EnableSNMPv2c")) {
                return;
            }

            // The mapping is inverted because the flag states hiding. Status 1 (show) sends false
            // and status 0 (hide) sends true, so 0 gives {"SNMP": {"HideCommunityStrings": true}}.
            String body = "{\"SNMP\": {" +
                        "\"" + "SNMP/HideCommunityStrings".replace("SNMP/", "") + "\": " +
                        (status == 1 ? "false" : "true") +
                        "}}";

            statusCode = statusCodeHandler(() -> {
                MOut.getForCommand(this).println("Done");
            }, redfishHttpUtils.sendRedfishPatch(config, url, body), redfishHttpUtils.getRedfishResponse());
        }
    }

    private void usage() {
        String usage = "Usage: redfish eventService snmp snmpv2 communityString [mode]\n" +
                       "       Hide : 0\n" +
                       "       Show : 1";
        MOut.getForCommand(this).println(usage);
    }
}
