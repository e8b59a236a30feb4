package com.velvera.ipmi.text;

import jline.console.completer.Completer;

/**
 * Holds one Argument per console command and, as a jline Completer, supplies completion candidates
 * to the console reader. Every entry here passes a keyword equal to the first word of its usage
 * string. Keep the two in step when renaming a command.
 */
public class Parser implements Completer {
    /* CMM */
    Argument cmmTime = new Argument("dtime [datetime]",
            "dtime", "Get/Set CMM date/time",
            new CMMDateTimeCommand());

    Argument cmmNTP = new Argument("ntp <UTC offset> <NTP1> [NTP2]",
            "ntp", "Sync time with NTP servers",
            new CMMNtpCommand());

    /**
     * The keyword "reset" is also used by burstReset and ipmiReset. Likewise "list", "ver", "ip",
     * "mac", "flash", "status", "add" and "clear" each appear under several headings. A keyword is
     * therefore unique only within its group, never across this class.
     */
    Argument cmmReset = new Argument("reset",
            "reset", "Reset CMM",
            new CMMResetCommand());

    Argument cmmFlash = new Argument("flash <filename>",
            "flash", "Flash CMM firmware",
            new CMMFlashCommand());

    Argument cmmVer = new Argument("ver",
            "ver", "CMM firmware version",
            new CMMVersionCommand());

    /**
     * Same usage, keyword and help text as ipmiLanIP. Only the command object differs, so the two
     * are told apart by group alone.
     */
    Argument cmmIP = new Argument("ip [ip]",
            "ip", "Get/Set IP. Format:###.###.###.###",
            new CMMIPCommand());

    /**
     * The MAC format is six colon-separated pairs. The IP-style entries expect four dot-separated
     * groups of up to three digits.
     */
    Argument cmmMAC = new Argument("mac [mac]",
            "mac", "Get/Set MAC. Format:##:##:##:##:##:##",
            new CMMMACCommand());

    Argument cmmGateway = new Argument("gateway [gateway_IP]",
            "gateway", "Get/Set gateway. Format:###.###.###.###",
            new CMMGatewayCommand());

    Argument cmmnetmask = new Argument("netmask [netmask]",
            "netmask", "Get/Set netmask. Format:###.###.###.###",
            new CMMNetmaskCommand());

    Argument cmmSyncfg = new Argument("syncfg",
            "syncfg", "Sync configuration to slave CMM",
            new CMMSyncfgCommand());

    /**
     * The mode value is numeric: 0 selects Enterprise and 1 selects Office. Any other value is
     * outside the range shown in the help.
     */
    Argument cmmBladeMode = new Argument("opmode [mode]",
            "opmode",
            "Get/Set CMM OP mode. 0:Enterprise, 1:Office",
            new CMMBladeModeCommand());

    /* blade */
    Argument burstAllUp = new Argument("allUp",
            "allUp", "Power burst up all blades",
            new BladeBurstAllUpCommand());

    Argument burstAllDown = new Argument("allDown",
            "allDown", "Power burst down all blades",
            new BladeBurstAllDownCommand());

    Argument burstAllReset = new Argument("allReset",
            "allReset", "Power burst reset all blades",
            new BladeBurstAllResetCommand());

    Argument burstAllSoftDown = new Argument("allSoftshutdown",
            "allSoftshutdown", "Power burst softshutdown all blades",
            new BladeBurstAllSoftShutDownCommand());

    Argument burstUp = new Argument("up <index(es)>",
            "up", "Power burst up blades (ex: 1 2 5)",
            new BladeBurstUpCommand());

    Argument burstDown = new Argument("down <index(es)>",
            "down", "Power burst down blades (ex: 1 2 5)",
            new BladeBurstDownCommand());

    Argument burstReset = new Argument("reset <index(es)>",
            "reset", "Power burst reset blades (ex: 1 2 5)",
            new BladeBurstResetCommand());

    Argument burstSoftDown = new Argument("softshutdown <index(es)>",
            "softshutdown", "Power burst softshutdown blades (ex: 1 2 5)",
            new BladeBurstSoftShutDownCommand());

    /* System Event Log */
    Argument selInfo = new Argument("info",
            "info", "System event log information",
            new SELInfoCommand());

    /**
     * The three filters are independent and optional. The list command accepts any of years,
     * months or days.
     */
    Argument selList = new Argument("list [-y Years][-m Months][-d Days]",
            "list", "List system event log",
            new SELListCommand());

    /**
     * The filename is required. The --ipmi flag is optional and comes after it.
     */
    Argument selCSV = new Argument("csv <filename> [--ipmi]",
            "csv", "Save SEL as csv to file",
            new SELCSVCommand());

    Argument selClear = new Argument("clear",
            "clear", "Clear system event log",
            new SELClearCommand());

    /**
     * The time argument is one 14-digit string (4 year, 2 month, 2 day, 2 hour, 2 minute, 2 second
     * digits). With the argument omitted, the usage reads as a plain get.
     */
    Argument selTime = new Argument("time [YYYYMMDDhhmmss]",
            "time", "Get/Set SEL time",
            new SELTimeCommand());

    /* User */
    Argument userList = new Argument("list [user id]",
            "list", "List user",
            new UserListCommand());

    /**
     * All four arguments are required and positional: id, name, password, then privilege. The
     * password is passed on the command line.
     */
    Argument userAdd = new Argument("add <user id> <user name> <password> <privilege>",
            "add", "Add user",
            new UserAddCommand());

    Argument userDelete = new Argument("delete <user id>",
            "delete", "Delete user",
            new UserDeleteCommand());

    Argument userLevel = new Argument("level <user id> <privilege>",
            "level", "Update user level",
            new UserLevelCommand());

    Argument userLevelByName = new Argument("privilege",
            "privilege", "user privilege <user name>",
            new UserLevelByNameCommand());

    Argument userSetPWD = new Argument("setpwd <user id> <password>",
            "setpwd", "Update user password",
            new UserPasswordCommand());

    Argument userTest = new Argument("test  <user name> <password>",
            "test", "Test login",
            new UserTestCommand());

    Argument userType = new Argument("enableType <...>",
            "enableType",
            "enable user account type",
            new UserEnableTypeCommand());

    /* Virtual media */
    Argument vmStatus = new Argument("status",
            "status", "Virtual media status",
            new VMStatusCommand());

    Argument vmStop = new Argument("stop",
            "stop", "Stop virtual media",
            new VMStopCommand());

    Argument vmFloppy = new Argument("floppy",
            "floppy", "Upload a floppy image as virtual media",
            new VMFloppyCommand());

    Argument vmISO = new Argument("iso",
            "iso", "Virtual media via windows share",
            new VMISOCommand());

    /* IPMI */
    Argument ipmiSensors = new Argument("sensor [--full]",
            "sensor", "Sensor status",
            new IPMISensorCommand());

    Argument ipmiPower = new Argument("power",
            "power", "Power control",
            new IPMIPowerCommand());

    Argument ipmiACPI = new Argument("acpi",
            "acpi", "ACPI status",
            new IPMIACPICommand());

    /**
     * Built with the three-argument form, so it carries no command object of its own. The same
     * holds for oem, watchdog, ipv6, route, uniquePassword, portService, smbpbi, gpu and group.
     */
    Argument ipmiLan = new Argument("lan",
            "lan", "LAN configruation");

    Argument ipmiFRU = new Argument("fru",
            "fru", "FRU information",
            new IPMIFRUListCommand());

    Argument ipmiFRUW = new Argument("fruw <field> <value>",
            "fruw", "Write FRU",
            new IPMIFRUWriteCommand());

    Argument ipmiFRUBackup = new Argument("frubackup <filename>",
            "frubackup", "Backup FRU information",
            new IPMIFRUBackupCommand());

    Argument ipmiFRURestore = new Argument("frurestore <filename>",
            "frurestore", "Restore FRU information",
            new IPMIFRURestoreCommand());

    Argument ipmiFRU1 = new Argument("fru1",
            "fru1", "FRU1 information",
            new IPMIFRU1ListCommand());

    /**
     * Unlike the fru commands, every write, backup and restore on FRU1 takes a password as its
     * last positional argument.
     */
    Argument ipmiFRU1W = new Argument("fru1w <field> <value> <password>",
            "fru1w", "Write FRU1",
            new IPMIFRU1WriteCommand());

    Argument ipmiFRU1Backup = new Argument("fru1backup <filename> <password>",
            "fru1backup", "Backup FRU1 information",
            new IPMIFRU1BackupCommand());

    Argument ipmiFRU1Restore = new Argument("fru1restore <filename> <password>",
            "fru1restore", "Restore FRU1 information",
            new IPMIFRU1RestoreCommand());

    Argument ipmiFRUID = new Argument("fruid <number>",
            "fruid", "FRU information",
            new IPMIFRUNReadCommand());

    Argument ipmiFRUIDW = new Argument("fruidw <field> <value>",
            "fruidw", "Write FRU",
            new IPMIFRUNWriteCommand());

    Argument ipmiOEM = new Argument("oem",
            "oem", "OEM Commands");

    /**
     * The mode is optional. 0 means cold and 1 means warm.
     */
    Argument ipmiReset = new Argument("reset [cold:0|warm:1]",
            "reset", "Perform BMC cold/warm reset",
            new IPMIResetBMCCommand());

    Argument ipmiFD = new Argument("fd <option>",
            "fd","Perform BMC factory default",
            new IPMIFactoryDefaultCommand());

    Argument ipmiVer = new Argument("ver",
            "ver", "IPMI device version",
            new IPMIVerCommand());

    /**
     * From here to ipmboem, most usage strings are padded with trailing spaces to 37 characters,
     * the length of the ipmboem usage. For example, "flash" (5) plus two spaces, plus "<filename>"
     * (10), plus 20 spaces gives 37. Trimming or editing one changes that common width.
     */
    Argument ipmiFlash = new Argument("flash  <filename>                    ",
            "flash", "Flash SIM IPMI firmware",
            new IPMIFlashCommand());

    Argument ipmiFlashw = new Argument("flashw <filename> [Preserve_opt]     ",
            "flashw", "Flash SIM(W) IPMI firmware",
            new IPMIFlashwCommand());

    Argument ipmiFlashX9 = new Argument("flashr <filename>                    ",
            "flashr", "Flash Renesas (X9&B9,*.ima) IPMI firmware",
            new IPMIFlashX9Command());

    Argument ipmiFlashAten = new Argument("flashh <filename> [Preserve_opt]                   ",
            "flashh", "Flash Hermon (X8&X9,*.bin) IPMI firmware",
            new IPMIFlashATENCommand());

    Argument ipmiFlashASPDATEN = new Argument("flasha <filename> [Preserve_opt]     ",
            "flasha", "Flash ASPEED (X10, X11 and later,*.bin) IPMI firmware",
            new IPMIFlashASPDATENCommand());

    Argument ipmiFlashRedfish = new Argument("flashrf <filename> [Preserve_opt]     ",
            "flashrf", "Flash ASPEED (X12 and later,*.bin) IPMI firmware",
            new IPMIFlashRedfishCommand());

    /**
     * The --scp flag is specific to the ARM flash entry. The other flash entries take Preserve_opt
     * instead.
     */
    Argument ipmiFlashARM = new Argument("flasharm <filename> [--scp]          ",
            "flasharm", "Flash ARM (R12 and later,*.bin) IPMI firmware",
            new IPMIFlashARMCommand());

    Argument ipmiUFlash = new Argument("uflash <filename> [Preserve_opt]     ",
            "uflash", "Universal IPMI firmware flash command support X10 and later",
            new IPMIUFlashCommand());
    /**
     * netFn and cmd come first, then zero or more data bytes.
     */
    Argument ipmiRaw = new Argument("raw <netFn> <cmd> [data]             ",
            "raw", "Send IPMI raw command",
            new IPMIRawCommand());

    /**
     * The ipmb and ipmboem usages are identical: channel and address precede netFn and cmd. Only
     * the keyword and command object differ.
     */
    Argument ipmiIPMB = new Argument("ipmb <ch> <addr> <netFn> <cmd> ...   ",
            "ipmb", "Send IPMB raw command",
            new IPMIIPMBCommand());

    Argument ipmiIPMBOEM = new Argument("ipmboem <ch> <addr> <netFn> <cmd> ...",
            "ipmboem", "Send IPMB(OEM) raw command",
            new IPMIIPMBOEMCommand());

    Argument ipmiDeleteSDR = new Argument("delsdr <SDR record ID>",
            "delsdr", "Delete SDR",
            new IPMIDeleteSDRCommand());

    Argument ipmiSessionInfo = new Argument("sessioninfo",
            "sessioninfo", "Session Info",
            new IPMISessionInfoCommand());

    Argument ipmiFan = new Argument("fan [mode]",
            "fan", "Get/Set Fan Mode",
            new IPMIFanModeCommand());

    /**
     * This is the only entry using the five-argument form: an explicit null command plus a false
     * flag, where the other commandless entries use three arguments. The OOB confirm entry below
     * is the only usage string containing newlines. Its three "\n" make it print across four
     * lines.
     */
    Argument ipmiOOB = new Argument("oob",
            "oob", "OOB Commands",
            null, false);

    Argument ipmiWatchdog = new Argument("watchdog",
            "watchdog", "Watchdog timer commands");

    /* IPMI LAN */
    Argument ipmiLanIP = new Argument("ip [ip]",
            "ip", "Get/Set IP. Format:###.###.###.###",
            new IPMILanIPCommand());

    Argument ipmiLanMAC = new Argument("mac [mac]",
            "mac", "Get/Set MAC. Format:##:##:##:##:##:##",
            new IPMILanMACCommand());

    Argument ipmiLanGateway = new Argument("gateway [gateway_IP]",
            "gateway", "Get/Set gateway. Format:###.###.###.###",
            new IPMILanGatewayCommand());

    Argument ipmiLanNetmask = new Argument("netmask [netmask]",
            "netmask", "Get/Set netmask. Format:###.###.###.###",
            new IPMILanNetmaskCommand());

    /**
     * The brackets nest: seq and ip are given together or not at all. mac and on/off are optional
     * after them.
     */
    Argument ipmiLanSNMPDest = new Argument("snmp [<seq> <ip> [mac] [on/off]]",
            "snmp", "Get/Set SNMP destination",
            new IPMILanSNMPCommand());

    Argument ipmiLanSNMPComm = new Argument("snmpcomm [community string]",
            "snmpcomm", "Get/Set SNMP community string",
            new IPMILanSNMPCommCommand());

    Argument ipmiLanArp = new Argument("arp [on|off]",
            "arp", "On/Off Gratuitous ARP",
            new IPMILanARPCommand());

    Argument ipmiLanDHCP = new Argument("dhcp [enable|disable]",
            "dhcp", "Enable/Disable DHCP",
            new IPMILanDHCPCommand());

    /**
     * Enable/disable and the tag appear together, so setting requires both. With neither, the
     * usage reads as display only.
     */
    Argument ipmiLanVLAN = new Argument("vlan [<enable|disable> <tag>]",
            "vlan", "Display/Enable/Disable VLAN",
            new IPMILanVLANCommand());

    Argument ipmiLanDNS = new Argument("dns [<Pri._IP> <Sec._IP>]",
            "dns", "Get/Set DNS server (OEM)",
            new IPMILanDNSCommand());

    Argument ipmiLanProtocol = new Argument("protocol [protocol status]",
            "protocol", "Get/Set IP protocol",
            new IPMILanProtocolCommand());

    /**
     * The ipmiLanIPV6* fields reuse keywords such as "list", "add", "clear" and "dns". The route
     * entries reuse "list", "add" and "clear" again. These only stay distinct within their own
     * group.
     */
    Argument ipmiLanIPV6 = new Argument("ipv6",
            "ipv6", "IPV6 settings");

    Argument ipmiLanLinkStatus = new Argument("linkStatus",
            "linkStatus", "Link Status Infos",
            new IPMILanLinkStatus());

    Argument ipmiLanIPV6List = new Argument("list",
            "list", "List IPv6 static IP address",
            new IPMILanIPV6ListCommand());

    Argument ipmiLanIPV6Add = new Argument("add <id> <ip> [prefix]",
            "add", "Add IPv6 static IP address to list",
            new IPMILanIPV6AddCommand());

    Argument ipmiLanIPV6Clear = new Argument("clear <id>",
            "clear", "Clear IPv6 static IP address from list",
            new IPMILanIPV6ClearCommand());

    /**
     * Mode values are 0 stateless, 1 stateful and 2 disabled. Autoconfig below uses 0 off and 1
     * on.
     */
    Argument ipmiLanIPV6Mode = new Argument("mode [stateless:0|stateful:1|disabled:2]",
            "mode", "Get/Set IPv6 mode",
            new IPMILanIPV6ModeCommand());

    Argument ipmiLanIPV6Autocofig = new Argument("autoconfig [off:0|on:1]",
            "autoconfig", "Get/Set IPv6 autoconfig",
            new IPMILanIPV6AutoConfigCommand());

    /**
     * Two forms are shown, separated by a comma. One adds a server by ip with an optional number.
     * The other is "clear" with an optional number.
     */
    Argument ipmiLanIPV6DNS = new Argument("dns [<ip> [number]],[clear [number]]",
            "dns", "IPv6 DNS server setting",
            new IPMILanIPV6DNSCommand());

    Argument ipmiLanIPV6Route = new Argument("route",
            "route", "IPv6 static route settings");

    Argument ipmiLanIPV6Duid = new Argument("duid",
            "duid", "Display IPv6 duid",
            new IPMILanIPV6DuidCommand());

    Argument ipmiLanIPV6RouteStatus = new Argument("status [on | off]",
            "status", "IPv6 static route status",
            new IPMILanIPV6RouteStatusCommand());

    Argument ipmiLanIPV6RouteList = new Argument("list",
            "list", "IPv6 static route list",
            new IPMILanIPV6RouteListCommand());

    Argument ipmiLanIPV6RouteAdd = new Argument("add <...>",
            "add", "Add IPv6 static route",
            new IPMILanIPV6RouteAddCommand());

    Argument ipmiLanIPV6RouteClear = new Argument("clear <id>",
            "clear", "Clear IPv6 static route",
            new IPMILanIPV6RouteClearCommand());

    /* IPMI - OEM */
    Argument ipmiOEMClearChassisIntrusion = new Argument("clrint",
            "clrint", "Clear chassis Intrusion",
            new IPMIOEMClearChassisIntrusionCommand());

    Argument ipmiOEMBoardID = new Argument("id",
            "id", "MB ID",
            new IPMIOEMBoardIDCommand());

    Argument ipmiOEMUID = new Argument("uid [on|off]",
            "uid", "On/Off UID LED",
            new IPMIOEMUIDCommand());

    Argument ipmiOEMGetHostName = new Argument("gethostname",
            "gethostname", "Get IPMI host name",
            new IPMIOEMGetHostNameCommand());

    Argument ipmiOEMSetHostName = new Argument("sethostname <hostname>",
            "sethostname", "Set IPMI host name",
            new IPMIOEMSetHostNameCommand());

    Argument ipmiOEMBackup = new Argument("backup <filename>",
            "backup", "Configuration backup to file (X7 Only)",
            new IPMIOEMBackupCommand());

    Argument ipmiOEMRestore = new Argument("restore <filename> <option>",
            "restore", "Configuration restore from file (X7 Only)",
            new IPMIOEMRestoreCommand());

    Argument ipmiOEMBackupCfg = new Argument("backupcfg <filename>",
            "backupcfg", "Configuration backup to binary file (ATEN firmware for X10 and later)",
            new IPMIOEMBackupCfgCommand());

    Argument ipmiOEMRestoreCfg = new Argument("restorecfg <filename>",
            "restorecfg", "Configuration restore from binary file (ATEN firmware for X10 and later)",
            new IPMIOEMRestoreCfgCommand());

    Argument ipmiOEMGetCfg = new Argument("getcfg <filename>",
            "getcfg", "Configuration backup to text file (ATEN firmware for X10 and later)",
            new IPMIOEMGetCfgCommand());

    Argument ipmiOEMSetCfg = new Argument("setcfg <filename>",
            "setcfg", "Configuration restore from text file (ATEN firmware for X10 and later)",
            new IPMIOEMSetCfgCommand());

    /**
     * Accepts a single interface index from 0 to 8. The help text gives no meaning for the
     * individual values.
     */
    Argument ipmiOEMLANMode = new Argument("lani [0|1|2|3|4|5|6|7|8]",
            "lani", "LAN Interface",
            new IPMIOEMLANInterfaceCommand());

    Argument ipmiOEMSystemMAC = new Argument("mac",
            "mac", "System MAC address",
            new IPMIOEMSystemMACCommand());

    Argument ipmiOEMGeneralFileUpload = new Argument("generalfileupload <option> <filename>",
            "generalfileupload", "General file upload",
            new GeneralFileUploadCommand());

    Argument ipmiOEMGeneralFileDownload = new Argument("generalfiledownload <option> <filename>",
            "generalfiledownload", "General file download",
            new GeneralFileDownloadCommand());

    Argument ipmiOEMKCSControl = new Argument("kcs [on|off]",
            "kcs","Enable or Disable KCS",
            new IPMIOEMKCSCommand());

    Argument ipmiOEMMBCPLDUpdate = new Argument("mbcpldupdate",
            "mbcpldupdate", "Update MB CPLD",
            new IPMIOEMMBCPLDUpdateCommand());

    Argument ipmiOEMUniquePassword = new Argument("uniquePassword",
            "uniquePassword", "Unique Password settings");

    Argument ipmiOEMSummary = new Argument("summary",
            "summary","FW and Bios Infos",
            new IPMIOEMSummary());

    Argument ipmiOEMPortService = new Argument("portService",
            "portService", "Get/Set port settings");

    Argument ipmiOEMSystemLockdown = new Argument("systemLockdown [on|off]",
            "systemLockdown", "Get/Set SystemLockdown",
            new IPMIOEMSystemlockdownCommand());

    Argument ipmiOEMSMBPBI = new Argument("smbpbi",
            "smbpbi", "Get/Set smbpbi commands");

    Argument ipmiOEMSMBPBIGpu = new Argument("gpu",
            "gpu", "Get/Set GPU commands");

    Argument ipmiOEMWebSession = new Argument("webSession [timeout]",
            "webSession","Get/Set BMC Web session timeout",
            new IPMIOEMWebSessionCommand());

    /* IPMI - OOB */

    Argument ipmiOOBConfirm = new Argument(
            "confirm <count of raw data>\n" +
            "[raw data] <verification offset>\n" +
            "<compare byte> <progress byte>\n" +
            "<timeout LSB> <timeout MSB>",
            "confirm", "The function will circle confirm result of raw data for OOB project",
            new OOBConfirmCommand());

    Argument ipmiOOBReboot = new Argument(
            "reboot",
            "reboot", "This function will soft shutdown for OOB project",
            new OOBRebootCommand());

    /* host */
    Argument hostList = new Argument("list",
            "list", "List host data",
            new HostListCommand());

    Argument hostReload = new Argument("reload",
            "reload", "Reload host data",
            new HostReloadCommand());

    Argument hostAdd = new Argument("add <host> <ip> [username] [password]",
            "add", "Add a host",
            new HostAddCommand());

    Argument hostRemove = new Argument("remove <host>",
            "remove", "Remove a host",
            new HostRemoveCommand());

    Argument hostRename = new Argument("rename <old name> <new name>",
            "rename", "Rename a host",
            new HostRenameCommand());

    Argument hostGroup = new Argument("group",
            "group", "Host group data management");

    /**
     * The group name is required, followed by zero or more hosts. addhost and removehost below
     * need at least one host after the group.
     */
    Argument hostGroupAdd = new Argument("add <group> [host] ...",
            "add", "Add a host group",
            new HostGroupAddCommand());

    Argument hostGroupRemove = new Argument("remove <group>",
            "remove", "Remove a host group",
            new HostGroupRemoveCommand());

    Argument hostGroupRename = new Argument("rename <old name> <new name>",
            "rename", "Rename a host group",
            new HostGroupRenameCommand());

    Argument hostGroupremoveHost = new Argument("removehost <group> <host> ...",
            "removehost", "Remove a host from group",
            new HostGroupRemoveHostCommand());

    Argument hostGroupAddHost = new Argument("addhost <group> <host> ...",
            "addhost", "Add a host into group",
            new HostGroupAddHostCommand());

    /* trap */
    Argument trapStart = new Argument("start",
            "start", "Start Trap receiver",
            new TrapStartCommand());

    Argument trapStop = new Argument("stop",
            "stop", "Stop Trap receiver",
            new TrapStopCommand());

    Argument trapList = new Argument("list",
            "list", "List the received Traps",
            new TrapListCommand());

    Argument trapV3List = new Argument("listV3 [..]",
            "listV3", "List the received V3 Traps",
            new TrapV3ListCommand());

    Argument trapClear = new Argument("clear",
            "clear", "Clear the received Traps",
            new TrapClearCommand());

    Argument trapSave = new Argument("save <filename>",
            "save", "Save the received Traps to file",
            new TrapSaveCommand());

    Argument trapSaveV3 = new Argument("saveV3 <filename> [..]",
            "saveV3", "Save the received V3 Traps to file",
            new TrapV3SaveCommand());

    Argument trapSavePET = new Argument("savepet",
            "savepet","Save as the IPMIView TrapReceiver PET format",
            new TrapSavePETCommand());

    Argument trapV3SavePET = new Argument("savepetV3",
            "savepetV3","Save as the IPMIView TrapReceiver PET V3 format",
            new TrapV3SavePETCommand());

    Argument trapStatus = new Argument("status",
            "status","Trap receiver status",
            new TrapStatusCommand());

    Argument trapUserTableList = new Argument("list",
            "list","List the user table",
            new TrapUserTableListCommand());

    Argument trapUserTableAdd = new Argument("add <..>",
            "add","Add new configuration to user table",
            new TrapUserTableAddCommand());

    Argument trapUserTableDel = new Argument("delete <number>",
            "delete", "Delete the configuration of user table",
            new TrapUserTableDeleteCommand());

    /* Node Manager */
    Argument nmDetect = new Argument("detect",
            "detect", "detect if ME presented",
            new NMDetectCommand());

    /**
     * With no id the statistics are global; with an id they apply to that policy. resetStat
     * follows the same rule.
     */
    Argument nmStat = new Argument("stat [id]",
            "stat", "Get power statistics(or by PolicyId)",
            new NMStatCommand());

    Argument nmResetStat = new Argument("resetStat [id]",
            "resetStat", "Reset power statistics(or by PolicyId)",
            new NMResetStatCommand());

    Argument nmStatus = new Argument("status [enable|disable]",
            "status", "Enable/Disable Node Manager Global Policy",
            new NMStatusCommand());

    Argument nmCap = new Argument("cap",
            "cap", "Node Manager capabilities",
            new NMCapabilitiesCommand());

}
