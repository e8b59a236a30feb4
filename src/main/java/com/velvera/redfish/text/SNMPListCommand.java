/*
 * Prints the device's SNMP settings as text tables from one GET of the Redfish NetworkProtocol
 * resource. The callback reads the entry map and the SNMP community list that redfish parsed from
 * that response. It turns true/false flags into on/off and HIDE/SHOW, and protocol names into
 * short labels, building every table in one buffer. The SNMP row is printed whenever the callback
 * runs. The SNMPv2 and SNMPv3 sections appear only when isProtocolSupported(false) passes, which
 * makes an extra IPMI GUID lookup inside the callback.
 */
package com.velvera.redfish.text;

import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;

import java.util.HashMap;
import java.util.List;

public class SNMPListCommand extends SNMPBaseCommand {
    @Override
    public void runCommand() throws Exception {
        RedfishHttpUtils redfish = new RedfishHttpUtils();
        
        // Passed to statusCodeHandler together with the GET result; it reads the state that
        // request left in redfish, so it relies on the GET at the end of runCommand having run
        // first.
        HTTP_CALLBACK callback = () -> {
            HashMap<String, String> entry = redfish.getEntry();
            // Each community entry is a map whose AccessMode, CommunityString and Name keys are
            // read in the loop below.
            List< HashMap<String, String> > entryList = redfish.getEntryListInNode("SNMP");

            StringBuffer strBuf = new StringBuffer();
            String status = "";

            // Retrive Protocol Enabled
            String enabledStr = entry.get(REDFISH_SNMP_PROTOCOL_ENABLED);

            // A missing flag leaves the cell blank; any present value other than "true" shows as
            // "off".
            if (enabledStr != null) {
                if (enabledStr.equals("true")) {
                    status += "on";    
                }
                else {
                    status += "off";
                }
            }

            // Retrive EnableSNMPv2c
            String enabledV2Str = entry.get(REDFISH_SNMP_PROTOCOL_ENABLED_V2);
            String statusV2 = "";    

            if (enabledV2Str != null) {
                if (enabledV2Str.equals("true") == true) {
                    statusV2 += "on";    
                }
                else {
                    statusV2 += "off";
                }
            }

            // Retrive EnableSNMPv3
            String enabledV3Str = entry.get(REDFISH_SNMP_PROTOCOL_ENABLED_V3);
            String statusV3 = "";    

            if (enabledV3Str != null) {
                if (enabledV3Str.equals("true") == true) {
                    statusV3 += "on";    
                }
                else {
                    statusV3 += "off";
                }
            }

            // Retrive Hide Community Strings
            String hideStrEnabled = entry.get(REDFISH_SNMP_PROTOCOL_HIDE_COMMUNITY);
            // Label placed in the community column header; it stays empty when the flag is
            // missing.
            String commEnableStr = "";    

            if (hideStrEnabled != null) {
                if (hideStrEnabled.equals("true") == true) {
                    commEnableStr = "HIDE";
                }
                else {
                    commEnableStr = "SHOW";    
                }
            }
    
            // Retrive Authentication Protocol 
            String authProtocolStr = entry.get(REDFISH_SNMP_PROTOCOL_AUTH);
            // For example, "HMAC_SHA96" becomes "SHA", and a missing value becomes "".
            String authProtocolAbbrStr = getProtocolAbbr(authProtocolStr);

            // Retrive Private Protocol
            String privProtocolStr = entry.get(REDFISH_SNMP_PROTOCOL_PRIV);
            String privProtocolAbbrStr = getProtocolAbbr(privProtocolStr);
                        
            // Display SNMP
            strBuf.append("+------------------------------------------------------------------+\n");
            // %-42s pads the value to 42 characters; longer values widen the row past the border.
            strBuf.append(String.format("| %-20s | %-42s|%n", "SNMP", status));
            strBuf.append("+------------------------------------------------------------------+\n");
            
            // Passing false stops the "not supported" message. On a rejected device, any 153 it
            // sets is replaced when runCommand assigns statusCodeHandler's return value, because
            // that assignment happens after the callback has run.
            if ( isProtocolSupported(false) == true ) { 
                // Display SNMPv2    
                strBuf.append("\n+------------------------------------------------------------------+\n");
                strBuf.append(String.format("| %-20s | %-42s|%n", "SNMPv2", statusV2));
                if (entryList != null && !entryList.isEmpty()) {
                    // Show Community String Table
                    strBuf.append("+------------------------------------------------------------------+\n");
                    strBuf.append(String.format("  |%2s | %-14s | %-23s | %-16s|%n", 
                                                "ID", "Name", "Community String [" + commEnableStr + "]", "Access Mode"));
                    strBuf.append("  +================================================================+\n");
                    
                    for (int i = 0; i < entryList.size(); i++) {
                        HashMap<String, String> data = entryList.get(i);
                        String accessMode = data.get(REDFISH_SNMP_PROTOCOL_ACCESS_MODE);
                        String community;

                        // Compared case-insensitively here, so "TRUE" also blanks every community
                        // string.
                        if ((hideStrEnabled != null) && (hideStrEnabled.equalsIgnoreCase("true"))) {
                            // Hide Community String
                            community = "";
                        }
                        else {
                            community = data.get(REDFISH_SNMP_PROTOCOL_COMM);
                        }
                        
                        // "Full" shows as ReadWrite, any other present mode such as "Limited"
                        // shows as ReadOnly, and a missing mode shows blank.
                        if (accessMode != null) {
                            if (accessMode.equals(REDFISH_SNMP_PROTOCOL_ACCESS_FULL)) {
                                accessMode = REDFISH_SNMP_PROTOCOL_READ_WRITE;
                            }
                            else {
                                accessMode = REDFISH_SNMP_PROTOCOL_READ_ONLY;
                            }
                        }
                        else {
                            accessMode = "";
                        }

                        // The ID column is the list index starting at 0, not a value read from the
                        // device.
                        strBuf.append(String.format("  |%2s | %-14s | %-23s | %-16s|%n", i, data.get(REDFISH_SNMP_PROTOCOL_NAME), community, accessMode));
                    }
                    strBuf.append("  +----------------------------------------------------------------+\n");
                }
                else {
                    strBuf.append("+------------------------------------------------------------------+\n");
                }
                
                // Display SNMPv3
                strBuf.append("\n+------------------------------------------------------------------+\n");
                strBuf.append(String.format("| %-20s | %-42s|%n", "SNMPv3", statusV3));
                strBuf.append("+------------------------------------------------------------------+\n");
                strBuf.append(String.format("  | %-18s | %-42s|%n", "Auth Protocol", authProtocolAbbrStr));
                strBuf.append(String.format("  | %-18s | %-42s|%n", "Private Protocol", privProtocolAbbrStr));
                strBuf.append("  +----------------------------------------------------------------+\n");
            }

            MOut.getForCommand(this).println(strBuf.toString());
        };
        
        // Built and sent only after the callback exists; the GET's code and response go to
        // statusCodeHandler, whose result becomes the final statusCode.
        String uri = "https://" + RedfishHttpUtils.getUrlIP(config.getIp()) + REDFISH_MANAGERS_NETWORK_PROTOCOL_URL;
        statusCode = statusCodeHandler(callback, redfish.sendRedfishGet(config, uri), redfish.getRedfishResponse());
    }
}
