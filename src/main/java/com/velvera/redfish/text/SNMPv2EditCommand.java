package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.HashMap;
import java.util.List;

public class SNMPv2EditCommand extends SNMPBaseCommand {
    @Override
    public boolean preValidate() {
        // Four parameters are needed, and the id (0..127) and mode (0..1) must both parse. Any
        // failure or a short parameter list prints the reason and the usage, then returns false.
        if (super.getParameters() != null && super.getParameters().length >= 4) {
            try{
                int id = Integer.valueOf(super.getParameters()[0]);
                int mode = Integer.valueOf(super.getParameters()[3]);
                if (mode >= 0 && mode <= 1 && id >= 0 && id <= 127) return true;
            } catch (Exception e) {}

            MOut.getForCommand(this).println("Invalid parameters");
        } else {
            MOut.getForCommand(this).println("Not enough actual parameters");
        }

        String usage = "Usage: redfish eventService snmp snmpv2 edit <id> <name> <community string> <mode>\n" +
                       "mode:\n" +
                       " ReadOnly : 0\n" +
                       " ReadWrite: 1";
        MOut.getForCommand(this).println(usage);
        return false;
    }

    @Override
    public void runCommand() throws Exception {
        if(!isProtocolSupported()) {
            return;
        }

        RedfishHttpUtils redfishHttpUtils = new RedfishHttpUtils();
        String url = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/Managers/1/NetworkProtocol";

        if(!isProtocolEnabled(redfishHttpUtils, "SNMP/ProtocolEnabled")) {
            return;
        }

        if(!isProtocolEnabled(redfishHttpUtils, "SNMP/EnableSNMPv2c")) {
            return;
        }

        // A null body comes from an unreadable list or an id beyond the list, and each case has
        // already been reported. No PATCH is sent, and the failure goes into statusCode.
        String body = getRequestBody(redfishHttpUtils);
        if(body != null) {
            statusCode = statusCodeHandler(() -> {
                MOut.getForCommand(this).println("Done");
            }, redfishHttpUtils.sendRedfishPatch(config, url, body), redfishHttpUtils.getRedfishResponse());
        } else {
            statusCode = 149;
        }
    }

    private String getRequestBody(RedfishHttpUtils redfishHttpUtils) throws Exception {
        int id = Integer.valueOf(super.getParameters()[0]);
        String name = super.getParameters()[1];
        String communityString = super.getParameters()[2];
        // Mode 1 gives Full. Anything else, which after validation can only be 0, gives Limited.
        String mode = Integer.parseInt(super.getParameters()[3]) == 1 ? "Full" : "Limited";
        StringBuffer bufferedData = new StringBuffer();

        List<HashMap<String, String>> list = redfishHttpUtils.getEntryListInNode("SNMP");
        if(list != null) {
            // The 127 bound in preValidate is only a ceiling. The real limit is the number of
            // entries read from the device, so with three entries an id of 3 is rejected.
            if(id >= list.size()) {
                MOut.getForCommand(this).println("ID is out of range");
                return null;
            }
            // The target slot holds the new setting and every other slot is an empty object. With
            // three entries and id 2 the array is [{},{},<new setting>].
            for(int i = 0; i < list.size(); i++) {
                if(i != 0) {
                    bufferedData.append(",");
                }

                if(i == id) {
                    bufferedData.append(getSettingBody(name, communityString, mode));
                } else {
                    bufferedData.append("{}");
                }
            }

            return String.format("{\"SNMP\": {\"CommunityStrings\": [%s]}}", bufferedData.toString());
        } else {
            MOut.getForCommand(this).println("Failed");
            return null;
        }
    }
}
