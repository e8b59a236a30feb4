package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.HashMap;
import java.util.List;

public class SNMPv2AddCommand extends SNMPBaseCommand {
    @Override
    public boolean preValidate() {
        // At least three parameters are required, and any extra ones are ignored. A mode that is
        // non-numeric or out of range prints "Invalid parameters", and too few parameters prints a
        // different message. Both cases end with the usage text.
        if (super.getParameters() != null && super.getParameters().length >= 3) {
            try{
                int mode = Integer.valueOf(super.getParameters()[2]);
                if (mode >= 0 && mode <= 1 ) return true;
            } catch (Exception e) {}

            MOut.getForCommand(this).println("Invalid parameters");
        } else {
            MOut.getForCommand(this).println("Not enough actual parameters");
        }

        usage();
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

        // A null body means the entry list could not be read. No request is sent, and the failure
        // is recorded in statusCode instead.
        String body = getRequestBody(redfishHttpUtils);
        if(body != null) {
            statusCode = statusCodeHandler(() -> {
                MOut.getForCommand(this).println("Done");
            }, redfishHttpUtils.sendRedfishPatch(config, url, body), redfishHttpUtils.getRedfishResponse());
        } else {
            MOut.getForCommand(this).println("Failed");
            statusCode = 149;
        }
    }

    private String getRequestBody(RedfishHttpUtils redfishHttpUtils) throws Exception {
        String name = super.getParameters()[0];
        String communityString = super.getParameters()[1];
        // Mode 1 gives Full. Anything else, which after validation can only be 0, gives Limited.
        String mode = Integer.parseInt(super.getParameters()[2]) == 1 ? "Full" : "Limited";
        StringBuffer bufferedData = new StringBuffer();

        // Each existing entry is written as an empty object, which keeps its slot, and the new
        // setting is appended last. With two entries the array is [{},{},<new setting>], and with
        // none it holds only the new setting.
        List<HashMap<String, String>> list = redfishHttpUtils.getEntryListInNode("SNMP");
        if(list != null) {
            list.forEach(item -> bufferedData.append("{},"));
            return String.format("{\"SNMP\": {\"CommunityStrings\": [%s]}}", bufferedData.append(getSettingBody(name, communityString, mode)).toString());
        } else {
            return null;
        }
    }

    private void usage() {
        String usage = "Usage: redfish eventService snmp snmpv2 add <name> <community string> <mode>\n" +
                       "mode:\n" +
                       " ReadOnly : 0\n" +
                       " ReadWrite: 1";
        MOut.getForCommand(this).println(usage);
    }
}
