/*
 * Prints the Active Directory settings and the five role groups, read through OEM web-setting
 * queries. Three getADServer reads supply the general settings, the user domain name and three
 * domain-controller addresses. An address that comes back all zeros is filled from the Redfish
 * ActiveDirectory resource when that request succeeds. The role-group table then makes three
 * getADRoleGroup reads per group, with codes 0x03-0x05, which match the add command's privilege,
 * name and domain writes. The command takes no arguments.
 */
package com.velvera.ipmi.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIOEMWebSettingCommand;
import com.velvera.redfish.BasicAuthClient;
import com.velvera.redfish.RedfishHttpUtils;

public class IPMIOEMADListCommand extends IPMIX10OEMWebSettingAbstractCommand {

    @Override
    public void runCommand() throws Exception {
        if(!isX10CFGSupported()){
            MOut.G(this).println(
                    "This device is not supported ");
            statusCode = 153;
            return;
        }

        if(!isBeforeX12()){
            MOut.G(this).println("AD command is not supported on this device, you may try redfish accountService ad command instead.");
            statusCode = 153;
            return;
        }

        if(checkIfSWProductKeyNotActivated()){
            return;
        }

        IPMIOEMWebSettingCommand OEMWebSettingCommand;

        OEMWebSettingCommand = new IPMIOEMWebSettingCommand(null);
        OEMWebSettingCommand.setIPMIInterface(ipmiCMMOEMCommand
                .getIPMIInterface());
        byte[] response;
        byte command;

        command = 0x00;
        // Sub-command 0x00 returns the flag-and-number block decoded below. 0x01 returns the user
        // domain name text, and 0x02 returns the controller addresses.
        response = OEMWebSettingCommand.getADServer(command);
        byte[] response_d = OEMWebSettingCommand.getADServer((byte) 0x01);
        byte[] response_s = OEMWebSettingCommand.getADServer((byte) 0x02);
            String dcAddress1 = "";
            String dcAddress2 = "";
            String dcAddress3 = "";
        // Only a null address reply aborts the command. The other two replies may be null and
        // leave their fields blank. Indexes 0-11 are read directly, so this reply must hold at
        // least twelve bytes.
        if (response_s != null) {
            dcAddress1 = (response_s[0] & 0xFF) + "." + (response_s[1] & 0xFF)
                    + "." + (response_s[2] & 0xFF) + "." + (response_s[3] & 0xFF);
            dcAddress2 = (response_s[4] & 0xFF) + "." + (response_s[5] & 0xFF)
                    + "." + (response_s[6] & 0xFF) + "." + (response_s[7] & 0xFF);
            dcAddress3 = (response_s[8] & 0xFF) + "." + (response_s[9] & 0xFF)
                    + "." + (response_s[10] & 0xFF) + "." + (response_s[11] & 0xFF);
        } else {
            MOut.G(this)
                    .println("get ADServer fail ");
            statusCode = 149;
            return;
        }
        //if any DC server address is empty, then try to use redfish
        if(response_s[0] == 0 && response_s[1] == 0
                && response_s[2] == 0 && response_s[3] == 0
                || response_s[4] == 0 && response_s[5] == 0
                && response_s[6] == 0 && response_s[7] == 0
                || response_s[8] == 0 && response_s[9] == 0
                && response_s[10] == 0 && response_s[11] == 0
                ){
            // Redfish is queried only when at least one address is all zeros. && binds tighter
            // than ||, so each pair of lines in the condition above tests one address.
            String url = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + "/redfish/v1/Managers/1/ActiveDirectory";
            BasicAuthClient client = new BasicAuthClient( config );
            int http_status = client.send_https_get(url);
            if(http_status >=200 && http_status <= 210){
                ObjectMapper objectMapper = new ObjectMapper();
                JsonNode jsonNode = objectMapper.readTree( client.getResponseString() );
                JsonNode jsondcAddress1 = jsonNode.path("DCSAddress1");
                JsonNode jsondcAddress2 = jsonNode.path("DCSAddress2");
                JsonNode jsondcAddress3 = jsonNode.path("DCSAddress3");
                // An address is replaced only if it was zero and its JSON field is a string.
                // Jackson's path returns a missing node for absent keys, so isTextual is then
                // false and the address is kept.
                if(response_s[0] == 0 && response_s[1] == 0
                        && response_s[2] == 0 && response_s[3] == 0
                        && jsondcAddress1.isTextual()){
                    dcAddress1 = jsondcAddress1.asText();
                }
                if(response_s[4] == 0 && response_s[5] == 0
                        && response_s[6] == 0 && response_s[7] == 0
                        && jsondcAddress2.isTextual()){
                    dcAddress2 = jsondcAddress2.asText();
                }
                if(response_s[8] == 0 && response_s[9] == 0
                        && response_s[10] == 0 && response_s[11] == 0
                        && jsondcAddress3.isTextual()){
                    dcAddress3 = jsondcAddress3.asText();
                }
            }
        }

        String hd_line = String.format(" %-50s | %30s \n", "Item", "Value");
        String hdr_deco = String.format(" %-50s | %30s \n", "----", "-----");

        String adAuthentication = "";
        String adAuthenticationSSL = "";
        String port = "";
        String timeOut = "";
        String userDomainName = "";

        if (response != null) {
            // A first byte equal to 1 shows On; any other value, including 0, shows Off.
            int int_response = response[0];
            adAuthentication = int_response == 1?"On":"Off";

            // Each later field is decoded only when the reply is long enough, so a short reply
            // leaves the rest blank. SSL needs 2 bytes, port (offset 2) needs 4, and time-out
            // (offset 4) needs 6.
            if(response.length > 1) {
                int_response = response[1];
                adAuthenticationSSL = int_response == 1 ? "On" : "Off";
            }

            if(response.length >= 4) {
                int_response = ByteUtility.twoBytesToIntLSB(ByteUtility.getBytes(response, 2, 2));
                port = String.valueOf(int_response);
            }

            if(response.length >= 6) {
                int_response = ByteUtility.twoBytesToIntLSB(ByteUtility.getBytes(response, 4, 2));
                timeOut = String.valueOf(int_response);
            }
        }

        if (response_d != null) {
            // trim drops leading and trailing characters up to space, which includes zero padding
            // in the reply.
            userDomainName = new String(response_d).trim();
        }

        MOut.G(this).printf(" %-50s | %30s \n", "Activate Directory Authentication", adAuthentication);
        MOut.G(this).printf(" %-50s | %30s \n", "Active Directory Authentication over SSL", adAuthenticationSSL);
        MOut.G(this).printf(" %-50s | %30s \n", "Port", port);
        MOut.G(this).printf(" %-50s | %30s \n", "Time Out", timeOut);
        MOut.G(this).printf(" %-50s | %30s \n", "User Domain Name", userDomainName);
        MOut.G(this).printf(" %-50s | %30s \n", "Domain Controller Server Address1", dcAddress1);
        MOut.G(this).printf(" %-50s | %30s \n", "Domain Controller Server Address2", dcAddress2);
        MOut.G(this).printf(" %-50s | %30s \n", "Domain Controller Server Address3", dcAddress3);


        MOut.G(this).println();
        MOut.G(this).printf("%13s | %-20s | %-20s | %-20s \n",
                "Role Group ID", "Group Name", "Group Domain", "Network Privilege");
        MOut.G(this).printf("%13s | %-20s | %-20s | %-20s \n",
                "-------------", "----------", "------------", "-----------------");
        byte[] re_r;
        byte[] re_n;
        byte[] re_d;
        // Indexes 0-4 are the zero-based ids on the device. The table prints i + 1 so the numbers
        // match the 1-5 ids taken by add and delete.
        for (int i = 0; i <= 4; i++) {
            byte groupId = (byte) i;
            command = 0x03;
            re_r = OEMWebSettingCommand.getADRoleGroup(command, groupId);
            command = 0x04;
            re_n = OEMWebSettingCommand.getADRoleGroup(command, groupId);
            command = 0x05;
            re_d = OEMWebSettingCommand.getADRoleGroup(command, groupId);
            String rrr;
            String nnn;
            String ddd;
            // A null reply leaves an empty cell instead of stopping, so one unreadable group does
            // not hide the others.
            nnn = re_n != null ? new String(re_n).trim()
                    : "";
            ddd = re_d != null ? new String(re_d).trim()
                    : "";
            // Only the first byte of the privilege reply is used. It is sign-extended to int
            // before the switch, so 0x0F gives No Access and 0x85 falls to Reserved.
            rrr = re_r != null ? getPriviledgeString(re_r[0])
                    : "";
            MOut.G(this).printf("%13s | %-20s | %-20s | %-20s \n",
                    (i + 1), nnn, ddd, rrr);
        }

        statusCode = 0;
    }

    /**
     * Labels the privilege codes the add command accepts, plus 1. Every other value, including 0,
     * gives Reserved.
     */
    private String getPriviledgeString(int id){
        switch(id){
            case 0x04:
                return "Administrator";
            case 0x03:
                return "Operator";
            case 0x02:
                return "User";
            case 0x01:
                return "Callback";
            case 0x0F:
                return "No Access";
            default:
                return "Reserved";

        }
    }
}
