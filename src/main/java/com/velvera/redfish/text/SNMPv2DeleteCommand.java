package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.HashMap;
import java.util.List;

public class SNMPv2DeleteCommand extends SNMPBaseCommand {
    @Override
    public boolean preValidate() {
        // No parameters passes validation. Otherwise the id must parse and lie in 0..127; the
        // check against the real entry count happens later.
        if (super.getParameters() != null && super.getParameters().length >= 1) {
            try{
                int id = Integer.valueOf(super.getParameters()[0]);
                if (id >= 0 && id <= 127) return true;
            } catch (Exception e) {}

            MOut.getForCommand(this).println("Invalid parameters");
            MOut.getForCommand(this).println("Usage: redfish eventService snmp snmpv2 delete [id]");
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

        if(!isProtocolEnabled(redfishHttpUtils, "SNMP/ProtocolEnabled")) {
            return;
        }

        if(!isProtocolEnabled(redfishHttpUtils, "SNMP/EnableSNMPv2c")) {
            return;
        }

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
        // -1 marks the no-id case, which leads to an empty CommunityStrings array.
        int id = super.getParameters() != null ? Integer.valueOf(super.getParameters()[0]) : -1;
        StringBuffer bufferedData = new StringBuffer();

        List<HashMap<String, String>> list = redfishHttpUtils.getEntryListInNode("SNMP");
        if(list != null) {
            if(id < 0) {
                return String.format("{\"SNMP\": {\"CommunityStrings\": [%s]}}", "");
            }
            // An id in 0..127 can still exceed the current entry count. Such an id is rejected
            // here, and no request is sent.
            if(id >= list.size()) {
                MOut.getForCommand(this).println("ID is out of range");
                return null;
            }
            // The target slot becomes null and every other slot becomes an empty object, with a
            // comma before each item but the first. With three entries and id 1 the array is
            // [{},null,{}].
            for(int i = 0; i < list.size(); i++) {
                if(i != 0) {
                    bufferedData.append(",");
                }

                if(i == id) {
                    bufferedData.append("null");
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
