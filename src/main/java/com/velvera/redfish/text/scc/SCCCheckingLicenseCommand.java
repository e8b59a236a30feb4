/*
 * Checks activated product keys over IPMI through LicenseManager: it prints one line per key, then
 * asks whether the DCMS license exists. statusCode is 149 when no key is listed or that check
 * fails, 148 when either call throws, and 0 otherwise.
 */
package com.velvera.redfish.text.scc;

import com.velvera.ipmi.activation.CSWProductKey;
import com.velvera.ipmi.text.LicenseManager;
import com.velvera.ipmi.text.MOut;
import com.velvera.ipmi.text.SuperBladeCommand;

import java.util.ArrayList;

public class SCCCheckingLicenseCommand extends SuperBladeCommand {

    @Override
    public void runCommand() throws Exception {
        LicenseManager licenseManager = new LicenseManager(ipmiCMMOEMCommand.getIPMIInterface(), config);
        StringBuffer tmpBuffer = new StringBuffer();

        try{
            ArrayList<CSWProductKey>productKeyList=licenseManager.getProductKeyList();
            // A null list and an empty list are handled the same way: a message, status 149, and
            // no table.
            if (productKeyList==null || productKeyList.size()<=0){
                MOut.G(this).println("No Node product key activated");
                statusCode=149;
                return;
            }else {

                for (int i = 0; i < productKeyList.size(); i++) {
                    // Pads the name to 20 characters, adds a blank two-wide column, then
                    // right-aligns Activated in 15 characters; for example, a 10-letter name is
                    // followed by 10 spaces.
                    tmpBuffer.append(String.format(" %-20s %2s %15s\n", productKeyList.get(i).getSwName(), "", "Activated"));
                }
                MOut.G(this).println(tmpBuffer.toString());
                // The key list is already printed before this check, so a missing DCMS license
                // still shows the activated keys above its message.
                boolean checkDCMSExist=licenseManager.checkIfDCMSLicenseExist();
                if (checkDCMSExist==false){
                    MOut.G(this).println("No DCMS-Single key activated");
                    statusCode=149;
                    return;
                }
                statusCode = 0;
            }
        }catch (Exception e){
            // Any exception from either LicenseManager call lands here, and its message is printed
            // with status 148.
            MOut.G(this).println("Query productKey fail..   "+e.getMessage());
            statusCode=148;
        }
    }

    /**
     * Maps a software id to its label for codes 0 through 8; any other value, such as 9 or -1,
     * returns "Unsupported SWID:" followed by the number.
     */
    public String getKeyDisplayName(int key) {
        String keyName;

        switch (key) {
            case 0:
                keyName = "Reserved";
                break;
            case 1:
                keyName = "SFT-SSM-LIC";
                break;
            case 2:
                keyName = "SFT-SD5-LIC";
                break;
            case 3:
                keyName = "SFT-SUM-LIC";
                break;
            case 4:
                keyName = "SFT-SPM-LIC";
                break;
            case 5:
                keyName = "SFT-SCM-LIC";
                break;
            case 6:
                keyName = "SFT-DCMS-Single";
                break;
            case 7:
                keyName = "SFT-SITE-LIC";
                break;
            case 8:
                keyName = "DCMS-CALL-HOME";
                break;
            default:
                keyName = "Unsupported SWID:" + key;
                break;
        }

        return keyName;
    }
}
