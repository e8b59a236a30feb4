package com.velvera.ipmi.text;

import com.ami.iusb.SMCVMPlugIn;
import com.velvera.ipmi.text.plug.SOLCommand;
import com.velvera.redfish.text.HardwareInfoCommand;

import jline.console.completer.Completer;

/**
 * Holds the whole command vocabulary as Argument fields and acts as the jline Completer for the
 * console. Field initializers run in declaration order each time a Parser is constructed, so every
 * command object listed here is created up front, whether or not it is ever run.
 */
public class Parser implements Completer {
  /**
   * Public and mutable; starts false, so a new Parser is not in shell mode until something sets
   * the flag.
   */
  public boolean shellMode = false;

  /**
   * The root is built from just a title and an empty keyword, unlike every other entry, and has no
   * command object of its own.
   */
  Argument argumentRoot = new Argument("Main available commands", "");
  /**
   * Entries built from three strings carry no command object and name a group, such as superblade,
   * whose subcommands appear further down. Entries with a fourth argument bind the keyword to the
   * command that runs it. The first string is the usage text shown to the user, the second the
   * bare keyword.
   */
  Argument superBlade = new Argument("superblade", "superblade", "SuperBlade blade management");
  Argument microBlade = new Argument("microblade", "microblade", "MicroBlade & 8U/4U SuperBlade blade management");
  Argument ipmi = new Argument("ipmi", "ipmi", "IPMI device management");
  Argument sel = new Argument("sel", "sel", "IPMI system event log");
  Argument user = new Argument("user", "user", "IPMI user management");
  /**
   * softwareName is read once, when this Parser is constructed; a later change to it does not
   * reach the description of an existing Parser.
   */
  Argument ver = new Argument("ver", "ver", SuperBladeTool.softwareName + " version", new VerCommand());
  Argument shell = new Argument("shell", "shell", "Shell mode", new ShellCommand());
  Argument ch = new Argument("ch", "ch", "Change managed device in shell mode", new ChangeHostCommand());
  Argument allHelp = new Argument("list [keyword]", "list", "List all or find available commands", new AllCommandHelpCommand());
  /**
   * The keyword "find" is also used by dcmiFind with a different command class, so keywords are
   * not unique across this class. An entry is identified by its field, not by its word alone.
   */
  Argument find = new Argument("find [<Start> <End> <netMask>]", "find", "Find IPMI device from local or IP range", new FindCommand()); // Argument for "find" start here.
  Argument found = new Argument("found", "found", "found IPMI devices"); // Argument for "find" end here.
  Argument exec = new Argument("exec < file> [loop] [delay]", "exec", "Execute commands from file", new ExecCommand());
  /**
   * Shares exec's usage syntax but runs a different command class; the description marks it as the
   * TaskRun variant.
   */
  Argument execm = new Argument("execm < file> [loop] [delay]", "execm", "Execute commands from file for TaskRun", new ExecMultiCommand());
  Argument host = new Argument("host", "host", "Host management"); // Argument for "host" start here.
  Argument hostRun = new Argument("hostrun <host|group> <command>", "hostrun", "Run a command on host or group", new HostRunCommand()); // Argument for "hostrun" end here.
  Argument trap = new Argument("trap", "trap", "IPMI SNMP Trap receiver management"); // Argument for "trap" start here.
  Argument trapUserTable = new Argument("userTable", "userTable", "SNMPv3 Trap user table configuration"); // Argument for "trap" end here.
  Argument shellCmd = new Argument("sc", "sc", "Execute shell command", new ShellCmdCommand());
  Argument pmInfo = new Argument("pminfo [<busId> <SlaAddr>]", "pminfo", "Power supply PMBus health", new PMBusInfoCommand()); // Argument for "pminfo" end here.
  Argument psfruInfo = new Argument("psfruinfo [<busId> <SlaAddr>]", "psfruinfo", "Power supply FRU health", new PSFRUInfoCommand()); // Argument for "psfruinfo" end here.
  Argument psbbpInfo = new Argument("psbbpInfo [<busId> <SlaAddr>]", "psbbpinfo", "Battery Backup Power status", new BBPStatusCommand());
  Argument nm = new Argument("nm", "nm", "Node Management V1.5"); // Argument for "nm" start here.
  Argument deploy = new Argument("deploy", "deploy", "Deployment Utility");
  Argument mbt = new Argument("mbt", "mbt", "MBT ECO Process");
  Argument sleep = new Argument("sleep <sec>", "sleep", "Sleep specified seconds", new SleepCommand());
  Argument toLog = new Argument("toLog <option> <filename> <commands...>", "toLog", "Command output to log", new ToLogCommand());
  /**
   * Here the usage text is only the keyword, and the required file names appear in the description
   * text instead.
   */
  Argument generateMicroBladeBIOSUpdateScript = new Argument("genMicroBladeBIOSUpdateScript", "genMicroBladeBIOSUpdateScript", "genMicroBladeBIOSUpdateScript <BIOSFilename> <scriptFilename>", new GenerateMicroBladeBIOSUpdateScriptCommand());
  Argument generateMicroBladeBMCUpdateScript = new Argument("genMicroBladeBMCUpdateScript", "genMicroBladeBMCUpdateScript", "genMicroBladeBMCUpdateScript <BMCFilename> <scriptFilename>", new GenerateMicroBladeBMCUpdateScriptCommand());
  Argument tp = new Argument("tp", "tp", "TwinPro MCU Information");
  Argument wsISO = new Argument("wsiso", "wsiso", "Mount ISO file via Windows Share or SAMBA (for X9 and later)");
  Argument psu = new Argument("psu", "psu", "Power Supply firmware Update");
  Argument tas = new Argument("tas", "tas", "TAS settings");
  Argument nvme = new Argument("nvme", "nvme", "NVMe (Non-Volatile Memory Express)");
  Argument marvellVPD = new Argument("marvellVPD", "marvellVPD", "Read Marvell Raid VPD status");
  Argument nodekey = new Argument("nodekey", "nodekey", "Node Product Key");
  Argument vrm = new Argument("vrm", "vrm", "Flash VRM Firmware tool");
  Argument rsc = new Argument("rsc [filename.ext]", "rsc", "iKVM remote screen capture(X9 or later) ext:png|jpg", new RemoteScreenCaptureIKVMCommand());  // iKVM command start here
  Argument rko = new Argument("rko [filepath]", "rko", "iKVM remote keyboard operation(X9 or later)", new RemoteKeyboardOperationIKVMCommand());
  Argument diag = new Argument("diag", "diag", "Super Diagnostics");
  Argument mdr = new Argument("mdr", "mdr", "MDR data region management");
  Argument vm = new Argument("vm", "vm", "SIM Virtual Media Management"); //SIM virtual media command
  /**
   * Unlike its neighbours, this command object comes from the com.ami.iusb package rather than
   * this one.
   */
  Argument vmw = new Argument("vmw", "vmw", "SIM(W) Virtual Media", new SMCVMPlugIn());
  Argument vmwa = new Argument("vmwa", "vmwa", "SIM(WA) Virtual Media", new VMWACommand()); // SIM virtual media command end here
  // dcmi argument start here
  Argument dcmi = new Argument("dcmi", "dcmi", "DCMI Management");
  // dcmi argument end here
  // nm20 Start here
  Argument nm20 = new Argument("nm20", "nm20", "Node Management V2.0/V3.0 (Romley platform or later)");
  Argument nm30 = new Argument("nm30", "nm30", "Node Management V3.0 (Grantley platform or later)");
  //Nm20  end here
  Argument debug = new Argument("debug [0|1|2|3]", "debug", "Display raw data between you and BMC", new DebugCommand());
  Argument bios = new Argument("bios", "bios", "BIOS update");
  Argument mg = new Argument("mg", "mg", "Manage group command");

  Argument mel = new Argument("mel", "mel", "Maintenance Event Log (For X11DP or later)");
  Argument redfish = new Argument("redfish", "redfish", "redfish API management");
  Argument crashDump = new Argument("crashDump", "crashDump", "Trouble shooting file download");
  Argument hwinfo = new Argument("hwinfo", "hwinfo", "Display processor and memory information", new HardwareInfoCommand());
  Argument bladePosition = new Argument("bladePosition", "bladePosition", "Display current blade/node position in CMM", new BladePositionCommand());
  Argument bladecmminfo = new Argument("bladeCmmInfo", "bladeCmmInfo", "Display cmm information which current blade located", new BladeCMMInfoCommand());
  Argument midFRU = new Argument("midFRU", "midFRU", "Read/Write middle plane FRU of SSG-6049SP-DE1CR90");
  Argument scc = new Argument("scc", "scc", "SCC Checking tool"); // SCC start here
  Argument kvm = new Argument("kvm", "kvm", "SIM KVM console (graphic mode)", new KVMCommand());
  Argument kvmw = new Argument("kvmw", "kvmw", "SIM(W) KVM console (graphic mode)", new AMIX8KVMCommand());
  Argument kvmwa = new Argument("kvmwa", "kvmwa", "SIM(WA) KVM console (graphic mode)", new ATENKVMCommand());
  Argument kvmwx9 = new Argument("kvmwx9", "kvmwx9", "SIM(X9) KVM console (graphic mode)", new AMIX9KVMCommand());
  Argument ukvm = new Argument("ukvm", "ukvm", "General KVM launcher", new UKVMCommand());
  Argument dcmiFind = new Argument("find [<Start> <End> <netMask>]", "find", "Find DCMI device from local or IP range", new DCMIFindCommand());// _Argument for "find" start here.
  Argument dcmiCap = new Argument("cap", "cap", "List DCMI Capabilities Info", new DCMICapCommand());
  Argument dcmiMCID = new Argument("MCID [MCID String]", "MCID", "List Get/Set Management Controller Identifier String", new DCMIMCIDStringCommand());
  Argument dcmiPowerStatus = new Argument("powerStatus", "powerStatus", "Display DCMI power reading information", new DCMIPowerReadingCommand());
  Argument prompt = new Argument("prompt <type> <on|off>", "prompt", "Config information displayed on prompt", new PromptCommand());
  Argument tagLoc = new Argument("tagLoc", "tagLoc", "Tag for Location");
  Argument sol = new Argument("sol", "sol", "SOL Commands", new SOLCommand());

  Argument testTime = new Argument("testtime", "testtime", "Test Command execution time", new TestTimeCommand());
  Argument hdd = new Argument("hdd", "hdd", "HDD status");
  Argument bbp = new Argument("bbp", "bbp", "Battery Backup Power Management");
  Argument task = new Argument("task", "task", "Background Task");

  Argument rt2fan = new Argument("rt2fan <lowLimit> <highLimit>", "rt2fan", "Fan controlling by RT2 - RT1 (Examplecorp demo)", new RT2FanCommand());

  // Super Blade start here
  Argument superBladesystem = new Argument("system", "system", "SuperBlade system status overview", new SystemCommand());
  Argument superBladefailure = new Argument("failure", "failure", "SuperBlade system failure report", new FailureCommand());
  Argument superBladeblade = new Argument("blade", "blade", "SuperBlade blade management");
  Argument superBladegigabit = new Argument("gigabit", "gigabit", "SuperBlade gigabit switch management");
  Argument superBladepower = new Argument("power", "power", "SuperBlade power supply management");
  Argument superBladeib = new Argument("ib", "ib", "SuperBlade infiniband management");
  Argument superBladecmm = new Argument("cmm", "cmm", "SuperBlade CMM management");
  Argument superBladelstemp = new Argument("listtemp", "listtemp", "SuperBlade system temperatures", new ListSystemTemperatureCommand());
  Argument superBladeburst = new Argument("burst", "burst", "SuperBlade power burst control");
  Argument superBladeallBladeSEL = new Argument("allsel <filename>", "allsel", "SuperBlade all Blade SEL to CSV", new OEMBladeAllSELCommand());
  Argument superBladelistMac = new Argument("listmac", "listmac", "SuperBlade module mac list", new SuperbladeListMacCommand());
  Argument superBlademidPlaneFRU = new Argument("midPlaneFRU", "midPlaneFRU", "SuperBlade system midPlane FRU information", new SuperBladeMidPlaneFRUCommand());
  Argument superBladepowerConsumption = new Argument("powerconsumption", "powerconsumption", "SuperBlade system power consumption", new SuperBladePowerConsumptionCommand());

  //Superblade all status
  Argument allBladeStatus = new Argument("status", "status", "Blade status", new AllBladeStatusCommand());
  Argument allGigabitStatus = new Argument("status", "status", "Gigabit switch status", new AllGigabitSwitchStatusCommnad());
  Argument allPowerStatus = new Argument("status", "status", "Power supply status", new AllPowerSupplyStatusCommand());
  Argument allIBStatus = new Argument("status", "status", "Infiniband status", new AllInfinibandStatusCommand());
  Argument allCmmStatus = new Argument("status", "status", "CMM status", new AllCMMStatusCommand());
  // index string
  Argument bladeIndex = new Argument("<blade index(es)>", "", "Index number of blade");
  Argument gigabitIndex = new Argument("<gigabit index(es)>", "", "Index number of gigabit switch");
  Argument powerIndex = new Argument("<power index(es)>", "", "Index number of power supply");
  Argument ibIndex = new Argument("<ib index(es)>", "", "Index number of Infiniband switch");
  /**
   * Unlike the other index entries, the usage text names a single CMM index rather than index(es).
   */
  Argument cmmIndex = new Argument("<cmm index>", "", "Index number of a CMM");
  //Blade Status
  Argument bladeStatus = new Argument("status", "status", "Blade status", new BladeStatusMultiCommand());
  Argument bladePower = new Argument("power", "power", "Power control", new BladePowerMultiCommand());
  Argument bladeKVM = new Argument("kvm", "kvm", "Request KVM switch", new BladeKVMCommand());
  Argument bladeUID = new Argument("uid", "uid", "on/off UID LED", new BladeUIDMultiCommand());
  Argument bladeSensors = new Argument("sensor", "sensor", "Sensors status", new BladeSensorsMultiCommand());
  Argument bladeBMC = new Argument("bmc", "bmc", "BMC(SIMBL) LAN configuration");
  Argument bladeConfig = new Argument("config", "config", "Blade motherboard configuration", new BladeConfigMultiCommand());
  Argument bladeAlias = new Argument("alias [name]", "alias", "Get/Set Blade alias name", new BladeAliasMultiCommand());
  Argument bladeUser = new Argument("user", "user", "BMC(SIMBL) User management");
  Argument bladeSN = new Argument("sn", "sn", "Get Blade MB serial number", new BladeGetSerialNumberMultiCommand());
  // end of superBlade



  //MicroBlade range
  Argument microBladeSummary = new Argument("summary", "summary", "MicroBlade summary", new MicroBladeSummayCommand());
  Argument microBladeSwitch = new Argument("switch", "switch", "MicroBlade switch");
  Argument microBladePsu = new Argument("psu", "psu", "MicroBlade PSU");
  Argument microBladeNode = new Argument("node", "node", "MicroBlade node");
  Argument microBladeFRU = new Argument("fru", "fru", "Component fru info");
  Argument microBladePsuInfo = new Argument("info [psu index]", "info", "MicroBlade PSU Infos", new MicroBladePSUCommand());
  Argument microBladePowerConsumption = new Argument("powerConsumption", "powerConsumption", "MicroBlade enclosure power consumption", new MicroBladePowerConsumptionCommand());
  Argument microBladePsuFanMode = new Argument("fanMode [Auto:0 | Manual:1]", "fanMode", "MicroBlade PSU fan mode", new MicroBladePSUFanModeCommand());
  Argument microBladePsuFanSpeed = new Argument("fanSpeed [Index (1 to 10)]", "fanSpeed", "MicroBlade PSU fan speed", new MicroBladePSUFanSpeedCommand());
  /**
   * The padding inside these usage strings lines up the columns when they are listed together. The
   * keywords carry no padding, so trimming or widening the usage text changes only what is
   * displayed.
   */
  Argument microBladeSwitchInfo = new Argument("info     [switch index]               ", "info", "MicroBlade switch infos", new MicroBladeSwitchCommand());
  Argument microBladeSwitchPower = new Argument("power    <switch index> [option]", "power", "MicroBlade switch power control", new MicroBladeSwitchPowerCommand());
  Argument microBladeSwitchLan = new Argument("lan                                   ", "lan", "MicroBlade LAN settings");
  Argument microBladeSwitchUsername = new Argument("username <switch index> [username]    ", "username", "MicroBlade switch Username", new MicroBladeSwitchUsernameCommand());
  Argument microBladeSwitchTime = new Argument("getTime <switch index>                ", "getTime", "MicroBlade switch Time", new MicroBladeSwitchTimeCommand());
  Argument microBladeSwitchLanIP = new Argument("ip <switch index> [ip]          ", "ip", "MicroBlade switch LAN IP", new MicroBladeSwitchLANIPCommand());
  Argument microBladeSwitchLanIDHCP = new Argument("dhcp <switch index> [status]    ", "dhcp", "MicroBlade switch LAN IP Mode", new MicroBladeSwitchLANDHCPCommand());
  Argument microBladeSwitchLanMask = new Argument("mask <switch index> [netMask]   ", "mask", "MicroBlade switch LAN Mask", new MicroBladeSwitchLANMaskCommand());
  Argument microBladeSwitchLanGateway = new Argument("gateway <switch index> [gateway]", "gateway", "MicroBlade switch LAN Gateway", new MicroBladeSwitchLANGatewayCommand());
  /**
   * Padded the same way as the switch entries above; the bracket nesting shows that nodeIndex may
   * only follow bladeIndex. For example, "sensor 3" and "sensor 3 2" both fit, but a node index
   * alone does not.
   */
  Argument microBladeNodeSensor = new Argument("sensor      [<bladeIndex> [nodeIndex]]", "sensor", "MicroBlade sensor", new MicroBladeSensorCommand());
  Argument microBladeNodeStatus = new Argument("status      [<bladeIndex> [nodeIndex]]", "status", "MicroBlade status", new MicroBladeStatusCommand());
  /**
   * From here on both indexes are optional only as a pair: give both or neither.
   */
  Argument microBladeNodePower = new Argument("power       [<bladeIndex> <nodeIndex>]", "power", "MicroBlade node power status", new MicroBladeNodeStatusCommand());
  Argument microBladeNodeLanIP = new Argument("ip          [<bladeIndex> <nodeIndex>]", "ip", "MicroBlade node ip", new MicroBladeNodeLanIPCommand());
  Argument microBladeNodeLanDHCP = new Argument("dhcp        [<bladeIndex> <nodeIndex>]", "dhcp", "MicroBlade node ip mode", new MicroBladeNodeLanDHCPCommand());
  Argument microBladeNodeLanMAC = new Argument("mac         [<bladeIndex> <nodeIndex>]", "mac", "MicroBlade node mac", new MicroBladeNodeLanMacCommand());
  Argument microBladeNodeLanMask = new Argument("mask        [<bladeIndex> <nodeIndex>]", "mask", "MicroBlade node mask", new MicroBladeNodeLanMaskCommand());
  Argument microBladeNodeLanGateway = new Argument("gateway     [<bladeIndex> <nodeIndex>]", "gateway", "MicroBlade node gateway", new MicroBladeNodeLanGatewayCommand());
  Argument microBladeNodeName = new Argument("name        [<bladeIndex> <nodeIndex>]", "name", "MicroBlade node name", new MicroBladeNodeNameCommand());
  Argument microBladeNodeUID = new Argument("uid         [<bladeIndex> <nodeIndex>]", "uid", "Microblade node uid control", new MicroBladeNodeUIDLEDCommand());
  Argument microBladeNodeSysModel = new Argument("systemModel [<bladeIndex> [nodeIndex]]", "systemModel", "Microblade node system model name", new MicroBladeSystemModelCommand());

  // FRU ids: 1 = CMM, 2 = middle plane
  Argument microBladeFruCmm = new Argument("cmm", "cmm", "MicroBlade CMM fru", new MicroBladeFRUCommand(1));
  Argument microBladeFruMidPlane = new Argument("midPlane", "midPlane", "MicroBlade Middle Plane fru", new MicroBladeFRUCommand(2));
  Argument microBladeFruPSU = new Argument("psu", "psu", "MicroBlade power supply fru", new MicroBladeFRUPSUCommand());
  Argument microBladeFruSwitch = new Argument("switch", "switch", "MicroBlade switch fru", new MicroBladeFRUSwitchCommand());
  Argument microBladeKVM = new Argument("kvm", "kvm", "MicroBlade KVM", new MicrobladeKVMCommand());
  Argument microBladeCMMDig = new Argument("cmmdiag [filename]", "cmmdiag", "CMM diag", new MicroBladeCMMDiagCommand());
  // end of microBlade range

  // blade BMC range
  Argument bladeBMCIP = new Argument("ip [IP]", "ip", "Get/Set IP. Format:###.###.###.###", new BladeBMCIPSettingMultiCommand());
  Argument bladeBMCMac = new Argument("mac [mac]", "mac", "Get/Set MAC. Format:##:##:##:##:##:##", new BladeBMCMacSettingMultiCommand());
  Argument bladeBMCGateway = new Argument("gateway [gateway_IP]", "gateway", "Get/Set gateway. Format:###.###.###.###", new BladeBMCGatewaySettingMultiCommand());
  Argument bladeBMCNetmask = new Argument("netmask [netmask]", "netmask", "Get/Set netmask. Format:###.###.###.###", new BladeBMCNetmaskSettingMultiCommand());
  Argument bladeBMCDHCP = new Argument("dhcp [enable|disable]", "dhcp", "Enable/Disable DHCP", new BladeBMCDHCPMultiCommand());
  /**
   * The tag is accepted only together with enable or disable; with no arguments the entry just
   * displays the VLAN setting.
   */
  Argument bladeBMCVLAN = new Argument("vlan [<enable|disable> <tag>]", "vlan", "Display/Enable/Disable VLAN", new BladeBMCVLANMultiCommand());
  Argument bladeBMCIPMB = new Argument("ipmb <netFn> <cmd> [data] ", "ipmb", "Send IPMI raw command", new BladeBMCIPMBMultiCommand());
  //Blade BMC user manage
  Argument bladeBMCUserList = new Argument("list", "list", "List user", new BladeBMCUserListMultiCommand());
  Argument bladeBMCUserAdd = new Argument("add", "add", "Add user", new BladeBMCUserAddMultiCommand());
  Argument bladeBMCUserDelete = new Argument("delete", "delete", "Delete user", new BladeBMCUserDeleteMultiCommand());
  Argument bladeBMCUserLevel = new Argument("level", "level", "Update user level", new BladeBMCUserLevelMultiCommand());
  Argument bladeBMCUserSetPWD = new Argument("setpwd", "setpwd", "Update user password", new BladeBMCUserPasswordMultiCommand());
  // end of blade BMC range

  // Gigabit range
  Argument gbStatus = new Argument("status", "status", "Gigabit Switch status", new GBStatusMultiCommand());
  Argument gbPower = new Argument("power", "power", "Power control", new GBPowerMultiCommand());
  Argument gbWSS = new Argument("wss", "wss", "WSS web configuration", new GBWSSMultiCommand());
  /**
   * The value mapping lives only in the description text; the empty brackets in the usage text
   * mark the value as optional.
   */
  Argument gbIPMode = new Argument("ipmode []", "ipmode", "IP Mode.1->static IP, 2->DHCP", new GBIPModeMultiCommand());
  Argument gbBoot = new Argument("boot []", "boot", "Boot Image.1->main image, 2->fallback image", new GBBootMultiCommand());
  Argument gbRestart = new Argument("restart", "restart", "Soft restart", new GBRestartMultiCommand());
  Argument gbRfd = new Argument("fd", "fd", "Reset to factory default", new GBRFDMultiCommand());
  // end of gigabit range

  // power supply range
  Argument powerStatus = new Argument("status", "status", "Power Supply status", new PowerSupplyStatusMultiCommand());
  Argument powerPower = new Argument("power", "power", "Power supply power control", new PowerSupplyPowerMultiCommand());
  Argument powerFanSpeed = new Argument("fan", "fan", "Power supply fan control", new PowerSupplyFanMultiCommand());
  Argument powerPolicy = new Argument("policy [powerPolicy]", "policy", "Power supply policy setting", new PowerSupplyPolicyCommand()); // Policy setting is not for multi command.
  // end of power supply range

  // infiniband range
  Argument ibStatus = new Argument("status", "status", "Infiniband status", new InfinibandStatusMultiCommand());
  Argument ibPower = new Argument("power", "power", "Infiniband power control", new InfinibandPowerMultiCommand());
  // end of infiniband switch range

  // CMM range
  Argument cmmStatus = new Argument("status", "status", "CMM status", new CMMStatusCommand());
}
