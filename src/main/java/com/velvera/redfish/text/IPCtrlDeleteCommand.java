/*
 * Removes one IP access control filter rule by number through Redfish, authenticating with a
 * BasicAuthClient built from the config. preValidate parses the single rule number into index.
 * runCommand checks that the IPAccessControl service is enabled before sending a DELETE to
 * FilterRules/<index>. statusCode ends as 0 on success, 149 on a failed request or disabled
 * service, and 153 when the isBeforeX12 check rejects the device.
 */
package com.velvera.redfish.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishCommand;
import com.velvera.redfish.RedfishHttpUtils;

public class IPCtrlDeleteCommand extends RedfishCommand {

    /**
     * Rule number set by preValidate and appended to the DELETE URL; it only holds a valid value
     * after preValidate has returned true.
     */
    int index;

    @Override
    public boolean preValidate() {
        if (parameters == null || parameters.length != 1) {
            printUsage();
            return false;
        }

        try {
            index = Integer.parseInt(parameters[0]);
            // Numbers from 1 to 10 are accepted. This rejection prints no usage text and, because
            // it uses print rather than println, no line break.
            if (index < 1 || index > 10) {
                MOut.getForCommand(this).print("Rule number out of limit");
                return false;
            }
        } catch (Exception e) {
            MOut.getForCommand(this).print("Rule number error");
            printUsage();
            return false;
        }

        return true;
    }

    @Override
    public void runCommand() throws Exception {
        byte[] GUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        if (IPMIMessagingCommand.isBeforeX12(GUID)) {
            MOut.getForCommand(this).println("This device is not supported");
            statusCode = 153;
            return;
        }
        
        BasicAuthClient client = new BasicAuthClient(config);
        String ip = RedfishHttpUtils.getUrlIP(config.getIp());
        String url = "https://" + ip + "/redfish/v1/Managers/1/Oem/Supermicro/IPAccessControl/";
        int response = -1;
        response = client.send_https_get(url);
        if (response >= 200 && response <= 210) 
        {
            JsonNode node = new ObjectMapper().readTree(client.getResponseString());
            JsonNode enabled = node.path("ServiceEnabled");
            // A missing ServiceEnabled field reads as false, so the delete is skipped as if the
            // service were disabled.
            if (!enabled.asBoolean()) {
                MOut.getForCommand(this).println("IP Access Control is disabled");
                statusCode = 149;
                return;
            }
        } else {
            printFailMessage(response, client.getResponseString());
            statusCode = 149;
            return;
        }
        
        // Rule 3 becomes .../IPAccessControl/FilterRules/3; this replaces the url used for the
        // status read.
        url = "https://" + ip + "/redfish/v1/Managers/1/Oem/Supermicro/IPAccessControl/FilterRules/" + index;
        response = client.send_https_delete(url);
        
        if (response >= 200 && response <= 210) {
            MOut.getForCommand(this).println("Done");
            statusCode = 0;
        } else {
            printFailMessage(response, client.getResponseString());
            statusCode = 149;
            return;
        }
    }

    public void printUsage() {
        MOut.getForCommand(this).println("Usage: redfish ipctrl delete <rule no>");
    }
}
