/*
 * Records BMC or BIOS firmware versions into a named task variable set, so versions taken before
 * and after an update are kept side by side. preValidate reads the task ID and one of four
 * sub-commands. runCommand looks up the BTaskVariable and reads the version over IPMI or, for BIOS
 * when isBeforeX12 is false, over Redfish. It prints the version and stores it under $BMC_VER_1,
 * $BMC_VER_2, $BIOS_VER_1 or $BIOS_VER_2. The two after-update cases first wait for the link and
 * rebuild the session.
 */
package com.velvera.ipmi.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIX9BIOSOEMCommand;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.task.BTaskManager;
import com.velvera.ipmi.task.BTaskVariable;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.SessionLoginClient;

public class MBTOEMCommand extends SuperBladeCommand
{
    /**
     * Sub-command codes set by preValidate and dispatched in runCommand.
     */
    public static final int BMC1 = 0;
    public static final int BMC2 = 1;
    public static final int BIOS1 = 2;
    public static final int BIOS2 = 3;
    public static final int NO_COMMAND = 99;
    String taskID = "";
    /**
     * Stays -1 until preValidate matches a sub-command. With -1 no switch case matches, and
     * runCommand only sets status 0 after the task lookup.
     */
    private int subCommand = -1;

    public void printUsage()
    {
        MOut.getForCommand(this).println("Usage: mbt oem $TASKID <option>");
        MOut.getForCommand(this).println("Available commands: bmc1,bmc2,bios1,bios2");
        MOut.getForCommand(this).println("   bmc1:  record BMC version (before update)");
        MOut.getForCommand(this).println("   bmc2:  record BMC version (after update)");
        MOut.getForCommand(this).println("   bios1: record BIOS version (before update)");
        MOut.getForCommand(this).println("   bios2: record BIOS version (after update)");
    }

    @Override
    public boolean preValidate()
    {
        // Needs at least the task ID and a sub-command. Extra parameters are ignored, and the
        // sub-command is matched case-insensitively.
        if (parameters == null || parameters.length < 2)
        {
            printUsage();
            return false;
        }
        taskID = parameters[0];
        if (parameters != null)
        {
            if (parameters[1].equalsIgnoreCase("bmc1"))
            {
                subCommand = BMC1;
            }
            else if (parameters[1].equalsIgnoreCase("bmc2"))
            {
                subCommand = BMC2;
            }
            else if (parameters[1].equalsIgnoreCase("bios1"))
            {
                subCommand = BIOS1;
            }
            else if (parameters[1].equalsIgnoreCase("bios2"))
            {
                subCommand = BIOS2;
            }
            else
            {
                printUsage();
                return false;
            }
            return true;
        }
        subCommand = NO_COMMAND;
        printUsage();
        return false;
    }

    @Override
    public void runCommand() throws Exception
    {
        // create commands
        IPMIMessagingCommand messagingCommand = 
                new IPMIMessagingCommand(ipmiCMMOEMCommand.getIPMIInterface());
        IPMIX9BIOSOEMCommand x9BIOSOEMCommand = 
                new IPMIX9BIOSOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
        IPMIGlobalCommand globalCommand = 
                new IPMIGlobalCommand(ipmiCMMOEMCommand.getIPMIInterface());

        String version;
        // get BTask variable
        BTaskVariable taskVar = BTaskManager.getInstance().getBTaskVariable(taskID);
        // A task ID that is not found is reported with status 147 before any device call is made.
        if (taskVar == null)
        {
            MOut.getForCommand(this).println("TaskID(" + taskID + ") not found");
            statusCode = 147;
            return;
        }

        switch (subCommand)
        {
            case BMC1:
            {
                // The version text is firmwareRevision1 in decimal, a dot, then firmwareRevision2
                // through ByteUtility.byteToHex. A third part comes from the first auxiliary byte
                // when the device reports one. For revision1 of 3, the text starts with "3.".
                DeviceInfo deviceInfo = globalCommand.getDevice();
                StringBuffer strBuf = new StringBuffer((int) deviceInfo.firmwareRevision1
                        + "." + ByteUtility.byteToHex(deviceInfo.firmwareRevision2));
                if (deviceInfo.usingAuxiliaryFWVesion)
                {
                    strBuf.append("." + ByteUtility.byteToHex(deviceInfo.auxiliaryFirmwareRevisionInfo[0]));
                }
                MOut.getForCommand(this).println(strBuf.toString());
                taskVar.put("$BMC_VER_1", strBuf.toString());
                break;
            }
            case BMC2:
            {
                // Waits until the BMC address has answered for 30 continuous seconds. If that
                // never happens within the 30-minute limit, status 145 is set and nothing is
                // stored.
                if (MBTLinkService.isLinkRecovery(this, 30))
                {
                    // recreate sessionController due to reset of connection
                    sessionController = SessionControllerFactory
                    .createSessionControllerWithAutomaticllyCheckPrivilegeEx(
                                            config, ipmiCMMOEMCommand);
                    // Rebuilt after the session is recreated instead of reusing the object made at
                    // the start of runCommand.
                    globalCommand = new IPMIGlobalCommand(ipmiCMMOEMCommand.getIPMIInterface());
                    DeviceInfo deviceInfo = globalCommand.getDevice();
                    StringBuffer strBuf = new StringBuffer((int) deviceInfo.firmwareRevision1
                            + "." + ByteUtility.byteToHex(deviceInfo.firmwareRevision2));
                    if (deviceInfo.usingAuxiliaryFWVesion)
                    {
                        strBuf.append("." + ByteUtility.byteToHex(deviceInfo.auxiliaryFirmwareRevisionInfo[0]));
                    }
                    MOut.getForCommand(this).println(strBuf.toString());
                    taskVar.put("$BMC_VER_2", strBuf.toString());
                }
                else
                {
                    statusCode = 145;
                    return;
                }
                break;
            }
            case BIOS1:
            {
                // isBeforeX12 on the system GUID picks the path. When true, BIOS info is read
                // through the OEM IPMI command with a fixed argument. Otherwise the "BIOS Staging"
                // firmware inventory entry is read over Redfish.
                if (IPMIMessagingCommand.isBeforeX12(messagingCommand.getSystemGUID()))
                {
                    version = x9BIOSOEMCommand.getBIOSInfo(16777216).toStringFromBMC().trim();
                }
                else
                {
                    // getVersionNumber returns null when no entry matches or a request fails, and
                    // that null is passed to the output and stored unchanged.
                    version = getVersionNumber("BIOS Staging");
                }
                MOut.getForCommand(this).println(version);
                taskVar.put("$BIOS_VER_1", version);
                break;
            }
            case BIOS2:
            {
                if (MBTLinkService.isLinkRecovery(this, 30))
                {
                    // recreate sessionController due to reset of connection
                    try
                    {
                        // The earlier session does not survive the reset, so a new session
                        // controller and messaging command are built. An IPMIException here is
                        // passed on to the caller.
                        sessionController = SessionControllerFactory
                        .createSessionControllerWithAutomaticllyCheckPrivilegeEx(
                                                config, ipmiCMMOEMCommand);
                        messagingCommand = new IPMIMessagingCommand(
                                ipmiCMMOEMCommand.getIPMIInterface());
                    }
                    catch (IPMIException e)
                    {
                        throw e;
                    }

                    if (IPMIMessagingCommand.isBeforeX12(messagingCommand.getSystemGUID()))
                    {
                        // Only this branch needs a new IPMI object; the Redfish path opens its own
                        // HTTPS session from config.
                        x9BIOSOEMCommand = 
                                new IPMIX9BIOSOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
                        version = x9BIOSOEMCommand.getBIOSInfo(16777216).toStringFromBMC().trim();
                    }
                    else
                    {
                        version = getVersionNumber("BIOS Staging");
                    }
                    MOut.getForCommand(this).println(version);
                    taskVar.put("$BIOS_VER_2", version);
                }
                else
                {
                    statusCode = 145;
                    return;
                }
                break;
            }
        }
        // Reached by every case that did not return early, including a subCommand that matches no
        // case.
        statusCode = 0;
    }

    /**
     * Get version through redfish.
     *
     * @param name name of the firmware inventory entry
     * @return version, or null if not found
     */
    private String getVersionNumber(String name)
    {
        String version = null;
        int httpResponseCode; // 200 ~ 210

        SessionLoginClient client = new SessionLoginClient(this.config);

        // Collection URL of the firmware inventory, built from the configured IP through
        // RedfishHttpUtils.getUrlIP. Member paths are appended to the same host prefix.
        String oriUrl = "https://" + RedfishHttpUtils.getUrlIP(this.config.getIp()) + "/redfish/v1/UpdateService/FirmwareInventory";

        try
        {
            httpResponseCode = client.send_https_get(oriUrl);
            // Only codes 200 to 210 inclusive count as success, here and for each member request.
            if (httpResponseCode >= 200 && httpResponseCode <= 210)
            {
                String responseString = client.getResponseString();
                // parse json
                ObjectMapper objectMapper = new ObjectMapper();
                JsonNode rootJsonNode = objectMapper.readTree(responseString);
                // Each member holds an @odata.id path, and every one is fetched in turn. A member
                // whose request returns another code is skipped instead of ending the search.
                JsonNode membthersJsonNode = rootJsonNode.path("Members");
                if (membthersJsonNode.isArray())
                {
                    for (JsonNode memberJsonNode : membthersJsonNode)
                    {
                        String targetUrl = memberJsonNode.path("@odata.id").asText();
                        httpResponseCode = client.send_https_get(
                                "https://" + RedfishHttpUtils.getUrlIP(this.config.getIp()) + targetUrl);
                        if (httpResponseCode < 200 || httpResponseCode > 210)
                        {
                            continue;
                        }
                        String readResponseString = client.getResponseString();
                        JsonNode readJsonNode = objectMapper.readTree(readResponseString);
                        JsonNode nameJsonNode = readJsonNode.path("Name");
                        JsonNode versionJsonNode = readJsonNode.path("Version");
                        String name1 = nameJsonNode.asText();
                        // Names are trimmed and compared case-insensitively. The first match ends
                        // the loop, so later entries with the same name are not read.
                        if (name1.trim().equalsIgnoreCase(name))
                        {
                            version = versionJsonNode.asText();
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }

        // Any exception in the requests or JSON parsing ends the search with version still null,
        // because version is set only just before the break. closeSession then runs either way,
        // and its own errors are ignored.
        try
        {
            client.closeSession();
        }
        catch (Exception ex)
        {
        }

        return version;
    }

}
