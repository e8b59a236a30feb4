package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;

public class SNMPv3PrivCommand extends SNMPBaseCommand {
    /**
     * Set only in preValidate and read only when the PATCH body is built.
     */
    private int status;

    @Override
    public boolean preValidate() {
        // No parameters means a read. Otherwise the first parameter must parse into 0..3, or the
        // usage is printed and the command is rejected.
        if (super.getParameters() != null && super.getParameters().length >= 1) {
            try{
                status = Integer.valueOf(super.getParameters()[0]);
                if (status >= 0 && status <= 3 ) return true;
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
                String ref = redfishHttpUtils.getEntry().get("SNMP/EncryptionProtocol");
                String result = getProtocolAbbr(ref);

                // An empty abbreviation is printed as "not set".
                MOut.getForCommand(this).println("SNMPv3 private protocol is " + (result.isEmpty() ? "not set" : result));
                MOut.getForCommand(this).println("");
                usage();
            }, redfishHttpUtils.sendRedfishGet(config, url), redfishHttpUtils.getRedfishResponse());

        } else {
            if(!isProtocolEnabled(redfishHttpUtils, "SNMP/ProtocolEnabled")) {
                return;
            }

            if(!isProtocolEnabled(redfishHttpUtils, "SNMP/EnableSNMPv3")) {
                return;
            }

            // 0 sends None, 1 sends CBC_DES, 2 sends CFB128_AES128 and 3 sends the shared
            // constant. Status 2 gives {"SNMP": {"EncryptionProtocol": "CFB128_AES128"}}.
            String body = "{\"SNMP\": {" +
                    "\"" + "SNMP/EncryptionProtocol".replace("SNMP/", "") + "\": \"" +
                    (status == 0 ? "None" :
                    (status == 1 ? "CBC_DES" :
                    (status == 2 ? "CFB128_AES128" : SNMP_COMMONE_PROTOCOL_ACCOUNT))) +
                    "\"}}";

            statusCode = statusCodeHandler(() -> {
                MOut.getForCommand(this).println("Done");
            }, redfishHttpUtils.sendRedfishPatch(config, url, body), redfishHttpUtils.getRedfishResponse());
        }
    }

    /**
     * The numbers listed here must stay in step with the mapping used for the PATCH body.
     */
    private void usage() {
        String usage = "Usage: redfish eventService snmp snmpv3 private [mode]\n" +
                       "mode:\n" +
                       " None    : 0\n" +
                       " " + SNMP_PRIV_PROTOCOL_ABBR_DES + "     : 1\n" +
                       " " + SNMP_PRIV_PROTOCOL_ABBR_AES + "     : 2\n" +
                       " " + SNMP_COMMONE_PROTOCOL_ACCOUNT + " : 3";
        MOut.getForCommand(this).println(usage);
    }
}
