package com.velvera.ipmi.text;
import com.velvera.ipmi.smbios.SmbiosEnum;
import com.velvera.ipmi.smbpbi.IPMIOEMGPUInfoCommand;
import com.velvera.redfish.text.EventListCommand;
import com.velvera.redfish.text.RedfishVersionCommand;

import jline.console.completer.Completer;

/**
 * The Parser class holds the command-tree arguments and implements the Completer
 * interface for command-line auto-completion.
 */
public class Parser implements Completer
{
    // OEM commands
    Argument tpBPNID = new Argument("bpnID", "bpnID", "Get BPN ID", new TPGetBPNIDCommand());
    Argument tpBPNRevision = new Argument("bpnRevision", "bpnRevision", "Get BPN Revision",
            new TPGetBPNRevisionCommand());
    /**
     * The usage string is padded with trailing spaces so this block lines up when listed, while
     * the keyword in the second argument stays bare. When renaming an entry, change both strings
     * together.
     */
    Argument tpGetSystemPN = new Argument("systemPN    ", "systemPN", "Get System P/N", new TPGetSystemPNCommand());
    Argument tpGetSystemSN = new Argument("systemSN    ", "systemSN", "Get System S/N", new TPGetSystemSNCommand());
    Argument tpGetChassisPN = new Argument("chassisPN   ", "chassisPN", "Get Chassis P/N",
            new TPGetChassisPNCommand());
    Argument tpGetChassisSN = new Argument("chassisSN   ", "chassisSN", "Get Chassis S/N",
            new TPGetChassisSNCommand());
    Argument tpGetBackplanePN = new Argument("backPlanePN ", "backPlanePN", "Get BackPlane P/N",
            new TPGetBackPlanePNCommand());
    Argument tpGetBackplaneSN = new Argument("backPlaneSN ", "backPlaneSN", "Get BackPlane S/N",
            new TPGetBackPlaneSNCommand());
    Argument tpGetNodePN = new Argument("nodePN      ", "nodePN", "Get NodeP/N", new TPGetNodePNCommand());
    Argument tpGetNodeSN = new Argument("nodeSN      ", "nodeSN", "Get NodeS/N", new TPGetNodeSNCommand());
    /**
     * Square brackets mark an optional value and angle brackets a required one. As "Get/Set" says,
     * the bare word reads the value and adding data writes it.
     */
    Argument tpBPNumber = new Argument("bpNumber    [data]", "bpNumber", "Get/Set Back Plane Model Number",
            new TPBackPlaneModelNumberCommand());
    Argument tpChassisName = new Argument("chassisName [data]", "chassisName", "Get/Set Chassis Name",
            new TPChassisNameCommand());
    Argument tpNodeSize = new Argument("nodeSize [size]", "nodeSize", "Get/Set Node Size", new TPNodeSizeCommand());
    Argument tpConfigID = new Argument("configID [id]  ", "configID", "Get/Set Config ID", new TPConfigIDCommand());
    Argument mcuID = new Argument("mcuID", "mcuID", "Get MCUID for MCU Update", new MCUIDCommand());
    /**
     * mcuUpdate and lcmcUpdate both take a file name but run different command classes, one for
     * each backplane kind named in the descriptions.
     */
    Argument mcuUpdate = new Argument("mcuUpdate <filename>", "mcuUpdate", "Update MCU firmware (Twin Backplane)",
            new MCUUpdateCommand());
    Argument lcmcUpdate = new Argument("lcmcUpdate <filename>", "lcmcUpdate",
            "Update LCMC firmware (MicroCloud Backplane)", new TPLCMCUpdateCommand());


    /**
     * These virtual media entries each run their own command class. Mount leaves its arguments
     * unspecified as "<...>".
     */
    Argument wsISOStatus = new Argument("status", "status", "Status of Virtual Media", new WSISOStatus());
    Argument wsISOMount = new Argument("mount <...>", "mount", "mount ISO file", new WSISOMount());
    Argument wsISOUmount = new Argument("umount", "umount", "umount ISO file", new WSISOUmount());

    /**
     * This entry is built without a command object, unlike the leaf entries, so it runs nothing
     * itself. The ipmiOEMX10Cfg fields below share its name as a prefix.
     */
    Argument ipmiOEMX10Cfg = new Argument("x10cfg", "x10cfg", "OEM configuration setting for X10 and later");
    Argument ipmiOEMX10CfgLDAP = new Argument("ldap <...>", "ldap", "Configure LDAP authentication",
            new IPMIOEMLDAPCommand());
    /**
     * This entry has no command object, so it runs nothing itself. The ipmiOEMX10CfgAD fields
     * below share its name.
     */
    Argument ipmiOEMX10CfgAD = new Argument("ad", "ad", "Configure active directory authentication");
    Argument ipmiOEMX10CfgRadius = new Argument("radius <...>", "radius", "Configure RADIUS",
            new IPMIOEMRadiusCommand());
    /**
     * The usage string carries a trailing space that the keyword does not.
     */
    Argument ipmiOEMX10CfgIpCtrl = new Argument("ipCtrl ", "ipCtrl", "Configure IP access rules");

    /**
     * The keyword "list" appears in this class under AD, IP control, NTP, DDNS, alert, SMTP and
     * other groups. A keyword on its own is therefore not unique within this class.
     */
    Argument ipmiOEMX10CfgADList = new Argument("list", "list", "List active directory server and role group",
            new IPMIOEMADListCommand());
    Argument ipmiOEMX10CfgADServer = new Argument("server <...>", "server", "Edit Active Directory server",
            new IPMIOEMADServerCommand());
    Argument ipmiOEMX10CfgADAdd = new Argument("add <...>", "add", "Add/Edit role group", new IPMIOEMADAddCommand());
    Argument ipmiOEMX10CfgADDelete = new Argument("delete <group id>", "delete", "Delete role group",
            new IPMIOEMADDeleteCommand());

    Argument ipmiOEMX10CfgIpCtrlList = new Argument("list", "list", "List IP access control",
            new IPMIOEMIpCtrlListCommand());
    Argument ipmiOEMX10CfgIpCtrlStatus = new Argument("status <enable/disable>", "status",
            "Enable/Disable IP access control", new IPMIOEMIpCtrlStatusCommand());
    Argument ipmiOEMX10CfgIpCtrlAdd = new Argument("add <...>", "add", "Add IP access control",
            new IPMIOEMIpCtrlAddCommand());
    Argument ipmiOEMX10CfgIpCtrlEdit = new Argument("edit <...>", "edit", "Edit IP access control",
            new IPMIOEMIpCtrlEditCommand());
    Argument ipmiOEMX10CfgIpCtrlDelete = new Argument("delete <rule no>", "delete", "Delete IP access control",
            new IPMIOEMIpCtrlDeleteCommand());

    /**
     * This entry has no command object and only names the NTP entries that follow.
     */
    Argument ipmiOEMX10CfgNTP = new Argument("ntp", "ntp", "Configure Date and Time Settings");
    Argument ipmiOEMX10CfgNTPList = new Argument("list", "list", "List configuration date and time setting",
            new IPMIOEMNTPListCommand());
    Argument ipmiOEMX10CfgNTPState = new Argument("state [enable|disable]", "state", "Get/Set NTP state",
            new IPMIOEMNTPStateCommand());
    /**
     * The help shows the offset span and a separate index, each in its own optional bracket. The
     * bare word is the "Get" form.
     */
    Argument ipmiOEMX10CfgNTPTimeZone = new Argument("timezone [-1200 ~ +1400][index]", "timezone",
            "Get/Set NTP time zone", new IPMIOEMNTPTimeZoneCommand());
    Argument ipmiOEMX10CfgNTPPrimary = new Argument("primary [server]", "primary", "Get/Set primary NTP server",
            new IPMIOEMNTPPrimaryCommand());
    Argument ipmiOEMX10CfgNTPSecondary = new Argument("secondary [server]", "secondary",
            "Get/Set secondary NTP server", new IPMIOEMNTPSecondaryCommand());
    Argument ipmiOEMX10CfgNTPDaylight = new Argument("daylight [yes|no]", "daylight",
            "Get/Set NTP daylight saving time", new IPMIOEMNTPDaylightCommand());

    /**
     * This entry has no command object and only names the DDNS entries that follow.
     */
    Argument ipmiOEMX10CfgDDNS = new Argument("ddns", "ddns", "Configure dynamic update properties for dynamic DNS");
    Argument ipmiOEMX10CfgDDNSList = new Argument("list", "list", "List dynamic DNS configuration setting",
            new IPMIOEMDDNSListCommand());
    Argument ipmiOEMX10CfgDDNSState = new Argument("state [enable|disable]", "state",
            "Get/Set dynamic DNS state", new IPMIOEMDDNSStateCommand());
    Argument ipmiOEMX10CfgDDNSServer = new Argument("server [ip]", "server", "Get/Set dynamic DNS server IP",
            new IPMIOEMDDNSServerCommand());
    Argument ipmiOEMX10CfgDDNSHostName = new Argument("hostname [name]", "hostname", "Get/Set BMC host name",
            new IPMIOEMDDNSHostNameCommand());
    Argument ipmiOEMX10CfgDDNSTSIG = new Argument("tsig [enable|disable]", "tsig",
            "Get/Set TSIG authentication", new IPMIOEMDDNSTSIGCommand());

    /**
     * This entry has no command object. In the entries below, the destination number is required
     * and the value after it is optional.
     */
    Argument ipmiOEMX10CfgAlert = new Argument("alert", "alert", "Add, edit or remove alert destinations");
    Argument ipmiOEMX10CfgAlertList = new Argument("list [number]", "list", "List alert destination settings",
            new IPMIOEMAlertListCommand());
    Argument ipmiOEMX10CfgAlertLevel = new Argument("level <number> [level]", "level", "Get/Set event severity",
            new IPMIOEMAlertLevelCommand());
    Argument ipmiOEMX10CfgAlertIP = new Argument("ip <number> [ip]", "ip", "Get/Set alert destination IP",
            new IPMIOEMAlertIPCommand());
    Argument ipmiOEMX10CfgAlertMail = new Argument("mail <number> [mail]", "mail", "Get/Set alert mail address",
            new IPMIOEMAlertMailCommand());
    Argument ipmiOEMX10CfgAlertSubject = new Argument("subject <number> [subject]", "subject",
            "Get/Set alert mail subject", new IPMIOEMAlertSubjectCommand());
    Argument ipmiOEMX10CfgAlertMessage = new Argument("message <number> [message]", "message",
            "Get/Set alert mail message", new IPMIOEMAlertMessageCommand());
    Argument ipmiOEMX10CfgAlertSend = new Argument("send <number>", "send", "Send a test alert mail to destination",
            new IPMIOEMAlertSendCommand());
    Argument ipmiOEMX10CfgAlertDelete = new Argument("delete <number>", "delete", "Delete alert destination",
            new IPMIOEMAlertDeleteCommand());

    /**
     * This entry has no command object and only names the SMTP entries that follow.
     */
    Argument ipmiOEMX10CfgSMTP = new Argument("smtp", "smtp", "Configure the SMTP mail server");
    Argument ipmiOEMX10CfgSMTPList = new Argument("list", "list", "List SMTP mail server configuration",
            new IPMIOEMSMTPListCommand());
    Argument ipmiOEMX10CfgSMTPSSL = new Argument("ssl [enable|disable]", "ssl",
            "Get/Set SMTP SSL authentication state", new IPMIOEMSMTPSSLCommand());
    Argument ipmiOEMX10CfgSMTPServer = new Argument("server [server name]", "server", "Get/Set SMTP server",
            new IPMIOEMSMTPServerCommand());
    Argument ipmiOEMX10CfgSMTPPort = new Argument("port [number]", "port", "Get/Set SMTP port number",
            new IPMIOEMSMTPPortCommand());
    Argument ipmiOEMX10CfgSMTPUser = new Argument("user [name]", "user", "Get/Set SMTP user name",
            new IPMIOEMSMTPUserCommand());
    /**
     * Unlike its SMTP neighbours, the value is required, so there is no read form, which matches
     * the "Set" only description.
     */
    Argument ipmiOEMX10CfgSMTPPassword = new Argument("password <password>", "password", "Set SMTP password",
            new IPMIOEMSMTPPasswordCommand());
    Argument ipmiOEMX10CfgSMTPSender = new Argument("sender <mail>", "sender", "Get/Set SMTP sender's address",
            new IPMIOEMSMTPSenderCommand());
    /**
     * This field is the "dns" entry and runs IPMIOEMDNSStateCommand. The nested brackets allow no
     * value, an ip alone, or an ip with a number, but never a number without an ip.
     */
    Argument ipmiOEMX10CfgDNSSender = new Argument("dns [<ip> [number]]", "dns", "Get/Set DNS IPv4/v6",
            new IPMIOEMDNSStateCommand());

    /**
     * Protocol and mode sit together in one bracket, so they are given as a pair or not at all.
     */
    Argument ipmiOEMX10CfgDNSMode = new Argument("dnsMode [<protocol> <mode>]", "dnsMode", "Get/Set DNS Mode IPv4/v6",
            new IPMIOEMDNSModeCommand());
    /**
     * Five port entries share IPMIOEMSetPortServiceCommand and differ only in the index passed in:
     * 0, 1, 2, 4 and 5. No entry here uses 3, so a new port entry cannot assume the indices run
     * without gaps.
     */
    Argument ipmiOEMPortServiceHTTP = new Argument("http [port]", "http", "Get/Set http port",
            new IPMIOEMSetPortServiceCommand(0));
    Argument ipmiOEMPortServiceHTTPS = new Argument("https [port]", "https", "Get/Set https port",
            new IPMIOEMSetPortServiceCommand(1));
    Argument ipmiOEMPortServiceIKVM = new Argument("ikvm [port]", "ikvm", "Get/Set IKVM port",
            new IPMIOEMSetPortServiceCommand(2));
    Argument ipmiOEMPortServiceSSH = new Argument("ssh [port]", "ssh", "Get/Set ssh port",
            new IPMIOEMSetPortServiceCommand(4));
    Argument ipmiOEMPortServiceWSMAN = new Argument("wsman [port]", "wsman", "Get/Set wsman port",
            new IPMIOEMSetPortServiceCommand(5));
    /**
     * This ssl entry takes y/n, while the SMTP ssl entry takes enable|disable. The two share a
     * keyword but not a value format.
     */
    Argument ipmiOEMPortServiceSSL = new Argument("ssl [y/n]", "ssl", "Enable/Disable SSL redirection",
            new IPMIOEMSetPortServiceSSLCommand());

    Argument ipmiOEMUniquePasswordSet = new Argument("set <password>", "set", "Set unique password",
            new ipmiOEMUniquePasswordSetCommand());
    Argument ipmiOEMUniquePasswordVerify = new Argument("verify <password>", "verify", "Verify unique password",
            new ipmiOEMUniquePasswordVerifyCommand());
    Argument ipmiOEMUniquePasswordLock = new Argument("lock", "lock", "Lock down unique password",
            new ipmiOEMUniquePasswordLockCommand());

    Argument ipmiOEMPFRStatus = new Argument("pfrstatus", "pfrstatus", "Get ROT PFR Status",
            new IPMIOEMROTGetPFRStatusCommand());

    // SMBPBI OEM commands
    Argument ipmiOEMSMBPBIList = new Argument("info", "info", "List the information",
            new IPMIOEMGPUInfoCommand());

    // Power Supply Firmware Update Commands
    Argument psuCheck = new Argument("check", "check","Check if power supply support firmware update", new IPMIPSUCheckCommand() );
    Argument psuUpdate = new Argument("update <slaveAddr> < file>", "update", "Update power supply firmware", new IPMIPSUUpdateCommand());
    /**
     * This entry takes the same arguments as update, with the slave address before the file, but
     * runs a separate command class.
     */
    Argument psueBayUpdate = new Argument("ebayupdate <slaveAddr> < file>", "ebayupdate", "Update power supply firmware (eBay)", new PSUeBayUpdateCommand());



    // TAS commands
    Argument ipmiTASInfo = new Argument("info", "info", "Get TAS Information", new IPMITASInfoCommand());
    Argument ipmiTASPause = new Argument("pause", "pause", "Pause TAS Service", new IPMITASPauseCommand());
    Argument ipmiTASResume = new Argument("resume", "resume", "Resume TAS Service", new IPMITASResumeCommand());
    Argument ipmiTASRefresh = new Argument("refresh", "refresh", "Trigger TAS to recollect data",
            new IPMITASRefreshCommand());
    Argument ipmiTASClear = new Argument("clear", "clear", "Clear TAS collected data in BMC",
            new IPMITASClearCommand());
    /**
     * The 5 to 60 second limit appears only in the help text here. This file does no range check,
     * so any check belongs to IPMITASPeriodCommand.
     */
    Argument ipmiTASPeriod = new Argument("period <sec>", "period", "Set TAS update period (limit 5 to 60 sec)",
            new IPMITASPeriodCommand());
    Argument ipmiTASExec = new Argument("exec <cmd>", "exec", "Execute a user's specified command",
            new IPMITASExecCommand());

    // Node product key commands
    Argument nodeKeyList = new Argument("list", "list", "List Node Product Key", new NodeProductkeyListCommand());
    Argument nodekeyRemove = new Argument("remove", "remove", "Remove HSM Product Key for X12 and above",
            new NodeProductkeyRemoveCommand());

    // NVME in band commands
    Argument nvmeList = new Argument("list                              ", "list", "NVME Summary",
            new NVMEIBListCommand());
    Argument nvmeInfo = new Argument("info                              ", "info", "PCIe SSD NVME Info",
            new NVMEInfoCommand());
    Argument nvmeRescan = new Argument("rescan                            ", "rescan", "Rescan all devices by in band",
            new NVMEIBRescanCommand());

    // out of band commands
    Argument nvmeInsert = new Argument("insert     <aoc> <group> <slot>   ", "insert", "Insert SSD by out of band",
            new NVMEInsertSSDCommand());

    /**
     * smartData takes an optional drive name, while locate, stopLocate and remove require one.
     */
    Argument nvmeSmartData = new Argument("smartData  [HDD Name]             ", "smartData", "NVME SMART Data",
            new NVMEIBSmartInfoCommand());
    Argument nvmeLocate = new Argument("locate     <HDD Name>             ", "locate", "Locate SSD",
            new NVMELocateSSDCommand());
    Argument nvmeStopLocate = new Argument("stopLocate <HDD Name>             ", "stopLocate",
            "Stop Locate SSD", new NVMEStopLocateSSDCommand());
    Argument nvmeRemove = new Argument("remove     <HDD Name>             ", "remove", "Remove NVME device",
            new NVMEIBRemoveCommand());
    /**
     * Both VPD entries address a device with the same aoc, group and slot triple as insert,
     * followed by a file path.
     */
    Argument nvmeGetVPD = new Argument("getVPD <aoc> <group> <slot> < file>", "getVPD",
            "get VPD file from BMC", new NVMEGetVPDCommand());
    Argument nvmeSetVPD = new Argument("setVPD <aoc> <group> <slot> < file>", "setVPD",
            "upload VPD file to BMC", new NVMESetVPDCommand());
    /**
     * fwupdate takes a controller value between the slot and the file name.
     */
    Argument nvmeFWupdate = new Argument("fwupdate <aoc> <group> <slot> <controller> <fileName>",
            "fwupdate", "update NVME-MI firmware", new NVMEFWUpdateCommand());

    // SMBIOS commands
    Argument smbios = new Argument("smbios", "smbios", "Display SMBIOS information");
    /**
     * cableID runs its own command class, not SmbiosCommand like the entries that follow.
     */
    Argument cableID = new Argument("cableID", "cableID", "Display PCIe Cable EEPROM Data", new PCIeCableIDCommand());
    /**
     * Each of these entries hands SmbiosCommand the string form of one SmbiosEnum constant. The
     * command is chosen by that text, not by the enum value itself.
     */
    Argument biosInfo = new Argument("biosInfo", "biosInfo", "Display BIOS information",
            new SmbiosCommand(SmbiosEnum.BIOS_INFO.toString()));
    Argument systemInfo = new Argument("systemInfo", "systemInfo", "Display system information",
            new SmbiosCommand(SmbiosEnum.SYSTEM_INFO.toString()));
    Argument baseboardInfo = new Argument("baseboardInfo", "baseboardInfo", "Display baseboard/module information",
            new SmbiosCommand(SmbiosEnum.BASEBOARD_INFO.toString()));
    Argument processorInfo = new Argument("processorInfo", "processorInfo", "Display processor information",
            new SmbiosCommand(SmbiosEnum.PROCESSOR_INFO.toString()));
    Argument systemSlots = new Argument("systemSlots", "systemSlots", "Display system slot information",
            new SmbiosCommand(SmbiosEnum.SYSTEM_SLOTS.toString()));
    Argument memoryDevice = new Argument("memoryDevice", "memoryDevice", "Display memory devices",
            new SmbiosCommand(SmbiosEnum.MEMORY_DEVICE.toString()));
    Argument nicInfo = new Argument("nicInfo", "nicInfo", "Display NIC information",
            new SmbiosCommand(SmbiosEnum.NIC_INFO.toString()));
    Argument pcieInfo = new Argument("pcieInfo", "pcieInfo", "Display PCIe information",
            new SmbiosCommand(SmbiosEnum.PCIE_INFO.toString()));
    Argument storageDevice = new Argument("storageDevice", "storageDevice", "Display storage device information",
            new SmbiosCommand(SmbiosEnum.STORAGE_DEVICE.toString()));
    /**
     * "all" and "summary" are passed as plain strings rather than through SmbiosEnum.
     */
    Argument smbiosAll = new Argument("all", "all", "Display all information", new SmbiosCommand("all"));
    Argument smbiosSummary = new Argument("summary", "summary", "Display summary information", new SmbiosCommand("summary"));
    Argument smbiosDumpToFile = new Argument("dumpToFile <filename>", "dumpToFile",
            "Dump SMBIOS data to file", new SmbiosDumpToFileCommand());

    // Marvell raid device
    Argument marvellVPDInfo = new Argument("info", "info", "Read Marvell Raid VPD status", new MarvellVPDInfoCommand());
    Argument marvellVPDWrite = new Argument("write", "write", "Write Marvell Raid VPD status", new MarvellVPDWriteCommand());
    Argument marvellVPDVersion = new Argument("version", "version", "Get Marvell Raid Component Version", new MarvellComponentVersionCommand());

    // VRM
    Argument vrmFileFormat = new Argument("fileformat < file path>", "fileformat", "Display vrm file format", new VRMFileFormatCommand());
    /**
     * This entry has no command object, so it runs nothing by itself.
     */
    Argument vrmCompare = new Argument("compare", "compare", "Check if the file matches current VRM value");
    /**
     * This entry and the update 3746 entry below have identical usage text and keyword but run
     * different command classes. Only the field name shows which one compares and which one
     * updates.
     */
    Argument vrmCompare3746 = new Argument("3746 <file1 path> <file2 path>", "3746", "Check for chip PX3746", new VRMCompare3746Command());
    /**
     * This entry has no command object, so it runs nothing by itself. The 3897 entry takes one
     * file and the 3746 entry takes two.
     */
    Argument vrmUpdate = new Argument("update", "update", "Update VRM Firmware");
    Argument vrmUpdate3897 = new Argument("3897 < file path>", "3897", "Update VRM for chip PX3897", new VRMUpdate3897Command());
    Argument vrmUpdate3746 = new Argument("3746 <file1 path> <file2 path>", "3746", "Update VRM for chip PX3746", new VRMUpdate3746Command());
    Argument vrmMemUpdate = new Argument("memUpdate", "memUpdate", "Update VRM for memory", new VRMMEMUpdateCommand());
    Argument vrmMemCheck = new Argument("memCheck", "memCheck", "Update VRM current value", new VRMMEMCheckCommand());

    // Health check commands
    Argument healthCheck = new Argument("healthCheck", "healthCheck","Check system health", new HealthCheckCommand());
    
    // Watchdog timer commands
    Argument watchdogReset = new Argument("reset                               ", "reset", "Reset watchdog timer",
            new WatchdogResetCommand());
    /**
     * The reset and info usage strings are padded to roughly the width of this three-argument
     * string so the descriptions line up.
     */
    Argument watchdogSet = new Argument("set <action> <countdown> <interval>", "set", "Set watchdog timer",
            new WatchdogSetCommand());
    Argument watchdogGet = new Argument("info                               ", "info", "Get watchdog timer",
            new WatchdogGetCommand());

    // Diagnostics commands
    Argument diagStart = new Argument("start <diag Image>", "start", "Start diagnostics on target system", new DiagStartCommand());
    Argument diagDownload = new Argument("download <filename>", "download", "Download diagnostic result", new DiagDownloadCommand());
    Argument diagDisplay = new Argument("display <JSON file>", "display", "Display diagnostic result from file", new DiagDisplayCommand());

    // Maintenance event log commands
    Argument melList = new Argument("list [<begin> <end>][last][-y Years][-m Months][-d Days]", "list",
            "List maintenance event log", new EventListCommand(1));
    
    Argument melDownload = new Argument("download <filename>", "download",
            "Download BMC maintenance event log to a file", new MELDownloadCommand());
    /**
     * 0 and 1 follow the order in the description: 0 clears without a log and 1 clears with one.
     */
    Argument melClear = new Argument("clear [0|1]", "clear", "Clear BMC maintenance event log (without/with log)",
            new MELClearCommand());

    // Midplane FRU commands
    Argument midFRUList = new Argument("list", "list", "Display FRU information in midplane",
            new MidplaneFRUListCommand());
    Argument midFRUWrite = new Argument("write", "write", "write FRU information in midplane",
            new MidplaneFRUWriteCommand());
    Argument midFRUInit = new Argument("init", "init", "Initialize chassis FRU information in midplane",
            new MidplaneFRUInitCommand());
    Argument midFRURead = new Argument("read", "read", "Read FRU information in midplane",
            new MidplaneFRUReadCommand());
			
    // Redfish
    Argument redfishVersion = new Argument("version", "version", "Redfish version number",
            new RedfishVersionCommand());
    /**
     * This entry has no command object, so it runs nothing by itself, unlike version above.
     */
    Argument redfishAccount = new Argument("accountService", "accountService",
            "Redfish account service");

}
