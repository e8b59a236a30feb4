/*
 * Reads or sets one SNMP enable flag on the manager's NetworkProtocol resource, with the flag
 * chosen from the node path given at construction. With no parameters runCommand sends a GET and
 * prints the flag's state. With a 0 or 1 that preValidate has stored in status, it sends a PATCH.
 * For SNMPv2 and SNMPv3 it first checks that the protocol is supported, and before a PATCH also
 * checks that base SNMP is enabled.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;

public class SNMPStatusCommand extends SNMPBaseCommand {
    /**
     * Fixed at construction. It decides the printed label, which pre-checks run and which PATCH
     * body is built.
     */
    private int protocol;
    /**
     * Set only by preValidate, so preValidate must run first. It holds 0 to disable or 1 to
     * enable, and stays 0 when no parameter is given.
     */
    private int status;
    private final int PROTOCOL_SNMPV1 = 0;
    private final int PROTOCOL_SNMPV2 = 1;
    private final int PROTOCOL_SNMPV3 = 2;
    private String nodePath;

    public SNMPStatusCommand(String nodePath) {
        this.nodePath = nodePath;

        // Only these two exact paths select v2 or v3. Any other path, including null, falls back
        // to the base SNMP selector.
        if(nodePath != null && nodePath.equals("SNMP/EnableSNMPv2c")) {
            protocol = PROTOCOL_SNMPV2;
        } else if(this.nodePath != null && this.nodePath.equals("SNMP/EnableSNMPv3")) {
            protocol = PROTOCOL_SNMPV3;
        } else {
            protocol = PROTOCOL_SNMPV1;
        }

    }

    @Override
    public boolean preValidate() {
        // No parameters is valid and means a read. Otherwise only the first parameter is checked,
        // and a value that does not parse or lies outside 0..1 prints the usage and is rejected.
        if (super.getParameters() != null) {
            try{
                status = Integer.valueOf(super.getParameters()[0]);
                if(status >= 0 && status <= 1) return true;
            } catch (Exception e) {}

            MOut.getForCommand(this).println("Invalid parameter");
            usage();
            return false;
        }

        return true;
    }

    @Override
    public void runCommand() throws Exception {
        String url = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/Managers/1/NetworkProtocol";
        RedfishHttpUtils redfishHttpUtils = new RedfishHttpUtils();

        if(super.getParameters() == null) {
            if(protocol == PROTOCOL_SNMPV2 || protocol == PROTOCOL_SNMPV3) {
                if(!isProtocolSupported()) {
                    return;
                }
            }
            // The GET argument is evaluated before statusCodeHandler is entered, so the lambda
            // reads the entry map after the request is sent. "true" in any case prints enabled,
            // and any other non-null value prints disabled.
            statusCode = statusCodeHandler(() -> {
                String result = redfishHttpUtils.getEntry().get(nodePath);
                if(result != null) {
                    if(protocol == PROTOCOL_SNMPV2) {
                        MOut.getForCommand(this).print("SNMPv2");
                    } else if (protocol == PROTOCOL_SNMPV3) {
                        MOut.getForCommand(this).print("SNMPv3");
                    } else {
                        MOut.getForCommand(this).print("SNMP");
                    }
                    if(result.equalsIgnoreCase("true")) {
                        MOut.getForCommand(this).println(" is enabled");
                    } else {
                        MOut.getForCommand(this).println(" is disabled");
                    }
                } else {
                    MOut.getForCommand(this).println("Failed");
                }
                MOut.getForCommand(this).println("");
                usage();
            }, redfishHttpUtils.sendRedfishGet(config, url), redfishHttpUtils.getRedfishResponse());

        } else {
            if(protocol == PROTOCOL_SNMPV2 || protocol == PROTOCOL_SNMPV3) {
                if(!isProtocolSupported()) {
                    return;
                }
                // If either check fails, the method returns and nothing is sent.
                if(!isProtocolEnabled(redfishHttpUtils, "SNMP/ProtocolEnabled")) {
                    return;
                }
            }

            String body;
            // Disabling base SNMP also clears both version flags in one request. The replace calls
            // strip the prefix, so "SNMP/EnableSNMPv3" becomes the key "EnableSNMPv3".
            if(protocol == PROTOCOL_SNMPV1 && status == 0) {
                body = "{\"SNMP\": {" +
                       "\"" + "SNMP/ProtocolEnabled".replace("SNMP/", "") + "\": false, " +
                       "\"" + "SNMP/EnableSNMPv2c".replace("SNMP/", "") + "\": false, " +
                       "\"" + "SNMP/EnableSNMPv3".replace("SNMP/", "") + "\":false" +
                       "}}";
            } else {
                // For example, "SNMP/EnableSNMPv2c" with status 1 gives {"SNMP": {"EnableSNMPv2c":
                // true}}.
                body = "{\"SNMP\": {" +
                       "\"" + nodePath.replace("SNMP/", "") + "\": " +
                        (status == 1 ? "true" : "false") +
                       "}}";
            }

            statusCode = statusCodeHandler(() -> {
                MOut.getForCommand(this).println("Done");
            }, redfishHttpUtils.sendRedfishPatch(config, url, body), redfishHttpUtils.getRedfishResponse());
        }
    }

    /**
     * The version word appears in the usage line only for v2 and v3.
     */
    private void usage() {
        String word;
        if(protocol == PROTOCOL_SNMPV2) {
            word = "snmpv2 ";
        } else if(protocol == PROTOCOL_SNMPV3) {
            word = "snmpv3 ";
        } else {
            word = "";
        }

        String usage = "Usage: redfish eventService snmp " + word + "status [enabled]\n" +
                       "       disable : 0\n" +
                       "       enable  : 1";
        MOut.getForCommand(this).println(usage);
    }
}
