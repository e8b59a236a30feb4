/*
 * Builds the command tree of a server-management command line out of Argument nodes, and uses that
 * tree three ways: to turn typed words into a ready Command, to print help listings, and to give
 * jline tab-completion candidates. Each node is an instance field made by its initializer. The
 * constructor then runs initialFunctions, which links the nodes under argumentRoot, adds or drops
 * branches by shellMode and GlobalDefine flags, appends plug-in commands in command-line mode and
 * marks some nodes hidden. parse and complete both walk children in the order they were added, and
 * match a word against a node's value or alternates, ignoring case. A child with an empty value
 * takes any typed word through setValue, as long as validate() accepts it. The recursive help
 * printers share commandListTemp as a stack of the names on the current path.
 */
package com.velvera.ipmi.text;

import com.ami.iusb.SMCVMPlugIn;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.smbios.SmbiosEnum;
import com.velvera.ipmi.smbpbi.IPMIOEMGPUInfoCommand;
import com.velvera.ipmi.text.plug.SOLCommand;
import com.velvera.redfish.text.ADAddAddressCommand;
import com.velvera.redfish.text.ADAddRemoteRoleCommand;
import com.velvera.redfish.text.ADDeleteAddressCommand;
import com.velvera.redfish.text.ADDeleteRemoteRoleCommand;
import com.velvera.redfish.text.ADListCommand;
import com.velvera.redfish.text.ADStatusCommand;
import com.velvera.redfish.text.AccountLockoutSettingCommand;
import com.velvera.redfish.text.AlertDeleteCommand;
import com.velvera.redfish.text.AlertListCommand;
import com.velvera.redfish.text.AlertSendTestCommand;
import com.velvera.redfish.text.AlertSetRedfishCommand;
import com.velvera.redfish.text.AlertSetSMTPCommand;
import com.velvera.redfish.text.AlertSetSNMPv1Command;
import com.velvera.redfish.text.AlertSetSNMPv3Command;
import com.velvera.redfish.text.BIOSConfigurationGetCommand;
import com.velvera.redfish.text.BIOSConfigurationLoadCommand;
import com.velvera.redfish.text.BIOSConfigurationMenuCommand;
import com.velvera.redfish.text.BIOSConfigurationPendingListCommand;
import com.velvera.redfish.text.BIOSConfigurationResetCommand;
import com.velvera.redfish.text.BIOSConfigurationSaveCommand;
import com.velvera.redfish.text.BIOSConfigurationSearchCommand;
import com.velvera.redfish.text.BIOSConfigurationSetCommand;
import com.velvera.redfish.text.BIOSPostCodeCommand;
import com.velvera.redfish.text.BPNCPLDUpdate;
import com.velvera.redfish.text.CrashDumpDownloadCommand;
import com.velvera.redfish.text.CrashDumpGenerateCommand;
import com.velvera.redfish.text.EventListCommand;
import com.velvera.redfish.text.FirmwareInventoryInfoCommand;
import com.velvera.redfish.text.FirmwareInventoryInstallCommand;
import com.velvera.redfish.text.HIStatusCommand;
import com.velvera.redfish.text.HardwareInfoCommand;
import com.velvera.redfish.text.IPCtrlAddCommand;
import com.velvera.redfish.text.IPCtrlDeleteCommand;
import com.velvera.redfish.text.IPCtrlEditCommand;
import com.velvera.redfish.text.IPCtrlListCommand;
import com.velvera.redfish.text.IPCtrlStatusCommand;
import com.velvera.redfish.text.LDAPAddAddressCommand;
import com.velvera.redfish.text.LDAPAddRemoteRoleCommand;
import com.velvera.redfish.text.LDAPAddSearchBaseCommand;
import com.velvera.redfish.text.LDAPBindDNCommand;
import com.velvera.redfish.text.LDAPBindPasswordCommand;
import com.velvera.redfish.text.LDAPDeleteAddressCommand;
import com.velvera.redfish.text.LDAPDeleteRemoteRoleCommand;
import com.velvera.redfish.text.LDAPDeleteSearchBaseCommand;
import com.velvera.redfish.text.LDAPGroupAttributeCommand;
import com.velvera.redfish.text.LDAPInfoCommand;
import com.velvera.redfish.text.LDAPStatusCommand;
import com.velvera.redfish.text.LDAPUsernameAttributeCommand;
import com.velvera.redfish.text.MotherBoardCPLDUpdate;
import com.velvera.redfish.text.RadiusCommand;
import com.velvera.redfish.text.RedfishHTML5KVMCommand;
import com.velvera.redfish.text.RedfishVersionCommand;
import com.velvera.redfish.text.SMTPAuthenticationProtocolCommand;
import com.velvera.redfish.text.SMTPConnectionProtocolCommand;
import com.velvera.redfish.text.SMTPListCommand;
import com.velvera.redfish.text.SMTPPasswordCommand;
import com.velvera.redfish.text.SMTPPortCommand;
import com.velvera.redfish.text.SMTPSenderAddressCommand;
import com.velvera.redfish.text.SMTPServerAddressCommand;
import com.velvera.redfish.text.SMTPUsernameCommand;
import com.velvera.redfish.text.SNMPListCommand;
import com.velvera.redfish.text.SNMPStatusCommand;
import com.velvera.redfish.text.SNMPv2AddCommand;
import com.velvera.redfish.text.SNMPv2CommunityModeCommand;
import com.velvera.redfish.text.SNMPv2DeleteCommand;
import com.velvera.redfish.text.SNMPv2EditCommand;
import com.velvera.redfish.text.SNMPv3AuthCommand;
import com.velvera.redfish.text.SNMPv3PrivCommand;
import com.velvera.redfish.text.scc.SCCCheckingChassisCommand;
import com.velvera.redfish.text.scc.SCCCheckingGPUCommand;
import com.velvera.redfish.text.scc.SCCCheckingLANMACCommand;
import com.velvera.redfish.text.scc.SCCCheckingLicenseCommand;
import com.velvera.redfish.text.scc.SCCCheckingMemoryCommand;
import com.velvera.redfish.text.scc.SCCCheckingProcessorsCommand;
import com.velvera.redfish.text.scc.SCCCheckingSSDPCommand;
import com.velvera.redfish.text.scc.SCCCheckingStorageCommand;
import com.velvera.redfish.text.scc.SCCCheckingSystemCommand;
import com.velvera.redfish.text.scc.SCCDeviceTypeCommand;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import jline.console.completer.Completer;

/**
 * Implements jline's Completer, so a console reader can ask complete() for tab-completion
 * candidates. Every Argument field, and every command object passed to one, is made by a field
 * initializer. Those initializers run before the constructor body, which is why initialFunctions
 * can link fields declared anywhere in the class. parse does not create commands. It clears and
 * refills the parameters of whatever object the matched node's getCommand() returns.
 */
public class Parser implements Completer {
  /**
   * Chooses between the interactive shell tree and the one-shot command-line tree.
   * initialFunctions reads it while the tree is built, so the constructor assigns it first, and a
   * later change adds or removes no nodes. With true, the tree gains ch, trap, vm, vmw, vmwa and
   * task, loses shell, and skips plug-in loading. loadPlugInCommands also reads it to decide which
   * plug-in support flag to check.
   */
  public boolean shellMode = false;

  /**
   * Root of the tree. Its children are the top-level commands, and getArgumentRoot hands it to
   * callers as the starting node for parse. printAllCommandsHelp prints its name as the first
   * title and pushes that name first onto commandListTemp. That is why previousCommandToString
   * starts at index 1 and never shows it.
   */
  Argument argumentRoot = new Argument("Main available commands", "");
  /**
   * Top-level superBlade group with thirteen children. initialFunctions gives several of them
   * short alternates (sys, fail, bl, gb, ps, lst), so "superblade bl 3 st" reaches the same leaf
   * as "superblade blade 3 status", provided validate() accepts "3" at the index node.
   */
  Argument superBlade = new Argument("superblade", "superblade", "SuperBlade blade management");
  /**
   * Top-level microBlade group. Its eight children, in order, are summary, node, switch, psu, fru,
   * powerConsumption, kvm and cmmdiag. The switch branch nests one level deeper through its lan
   * group.
   */
  Argument microBlade = new Argument("microblade", "microblade", "MicroBlade & 8U/4U SuperBlade blade management");
  /**
   * Top-level ipmi group. The fru1w, fru1backup, fru1restore, fruid and fruidw leaves are attached
   * only when GlobalDefine.INTERNAL_VERSION is true. Its lan, oem, oob and watchdog children are
   * groups with subtrees of their own.
   */
  Argument ipmi = new Argument("ipmi", "ipmi", "IPMI device management");
  /**
   * The sel leaves (info, list, csv, clear, time) are attached below this node. None of them has
   * children, so any filter or file name typed after one of them arrives as parameters.
   */
  Argument sel = new Argument("sel", "sel", "IPMI system event log");
  /**
   * Group for user accounts. Its privilege child (userLevelByName) is hidden from help but can
   * still be typed, because parse never checks the hidden flag.
   */
  Argument user = new Argument("user", "user", "IPMI user management");
  /**
   * The description is built from SuperBladeTool.softwareName when this field is initialized. A
   * later change to that static name does not reach the help text.
   */
  Argument ver = new Argument("ver", "ver", SuperBladeTool.softwareName + " version", new VerCommand());
  /**
   * Attached to the root only when shellMode is false. The ch node on the next line is attached
   * only when shellMode is true, so the two never appear in the same tree.
   */
  Argument shell = new Argument("shell", "shell", "Shell mode", new ShellCommand());
  Argument ch = new Argument("ch", "ch", "Change managed device in shell mode", new ChangeHostCommand());
  Argument allHelp = new Argument("list [keyword]", "list", "List all or find available commands", new AllCommandHelpCommand());
  /**
   * Root-level find leaf. The start, end and mask words typed after it become its parameters,
   * because parse stops descending at a node with no children.
   */
  Argument find = new Argument("find [<Start> <End> <netMask>]", "find", "Find IPMI device from local or IP range", new FindCommand()); // Argument for "find" start here.
  /**
   * Carries no command and only routes to its six children (list, clear, copy, copyAll, saveAs,
   * refresh). The refresh child holds its own FoundCommand instance, separate from the FindCommand
   * on the find node above.
   */
  Argument found = new Argument("found", "found", "found IPMI devices"); // Argument for "find" end here.
  Argument exec = new Argument("exec < file> [loop] [delay]", "exec", "Execute commands from file", new ExecCommand());
  Argument execm = new Argument("execm < file> [loop] [delay]", "execm", "Execute commands from file for TaskRun", new ExecMultiCommand());
  /**
   * Host data group. Besides its list, reload, add, remove and rename leaves, it holds a group
   * node with add, remove, rename, addhost and removehost.
   */
  Argument host = new Argument("host", "host", "Host management"); // Argument for "host" start here.
  /**
   * A root leaf, so every word after "hostrun" is handed to HostRunCommand as a parameter. It also
   * answers to the alternate "hr".
   */
  Argument hostRun = new Argument("hostrun <host|group> <command>", "hostrun", "Run a command on host or group", new HostRunCommand()); // Argument for "hostrun" end here.
  /**
   * Attached only in shell mode, together with its eleven children. userTable, declared on the
   * next line, is the last of them and holds list, add and delete.
   */
  Argument trap = new Argument("trap", "trap", "IPMI SNMP Trap receiver management"); // Argument for "trap" start here.
  Argument trapUserTable = new Argument("userTable", "userTable", "SNMPv3 Trap user table configuration"); // Argument for "trap" end here.
  /**
   * Root leaf. "sc" followed by anything passes the remaining words to ShellCmdCommand as
   * parameters, since parse stops at a node without children.
   */
  Argument shellCmd = new Argument("sc", "sc", "Execute shell command", new ShellCmdCommand());
  Argument pmInfo = new Argument("pminfo [<busId> <SlaAddr>]", "pminfo", "Power supply PMBus health", new PMBusInfoCommand()); // Argument for "pminfo" end here.
  Argument psfruInfo = new Argument("psfruinfo [<busId> <SlaAddr>]", "psfruinfo", "Power supply FRU health", new PSFRUInfoCommand()); // Argument for "psfruinfo" end here.
  /**
   * psbbpInfo here and bbpStatus under bbp each hold a separate BBPStatusCommand instance. The
   * same report can be reached from the root or as "bbp status".
   */
  Argument psbbpInfo = new Argument("psbbpInfo [<busId> <SlaAddr>]", "psbbpinfo", "Battery Backup Power status", new BBPStatusCommand());
  /**
   * The nm group gets sixteen children in initialFunctions, running from detect, ver and cap
   * through the policy add, delete, get, enable and disable leaves.
   */
  Argument nm = new Argument("nm", "nm", "Node Management V1.5"); // Argument for "nm" start here.
  /**
   * Attached at the root but hidden from help. Its five children (one, all, check, status, clear)
   * can still be reached by typing them.
   */
  Argument deploy = new Argument("deploy", "deploy", "Deployment Utility");
  /**
   * Hidden at the root, as are its deactivateKey and rot children. The rot branch nests a
   * provision group and a cpld group, so the tree under mbt is three levels deep.
   */
  Argument mbt = new Argument("mbt", "mbt", "MBT ECO Process");
  /**
   * Hidden from help listings but parsed like any other leaf. toLog on the next line is hidden the
   * same way.
   */
  Argument sleep = new Argument("sleep <sec>", "sleep", "Sleep specified seconds", new SleepCommand());
  Argument toLog = new Argument("toLog <option> <filename> <commands...>", "toLog", "Command output to log", new ToLogCommand());
  /**
   * Both script-generator leaves are hidden root commands. Here the first string is the bare
   * command word and the usage sits in the third string, the reverse of most nodes in this class.
   */
  Argument generateMicroBladeBIOSUpdateScript = new Argument("genMicroBladeBIOSUpdateScript", "genMicroBladeBIOSUpdateScript", "genMicroBladeBIOSUpdateScript <BIOSFilename> <scriptFilename>", new GenerateMicroBladeBIOSUpdateScriptCommand());
  Argument generateMicroBladeBMCUpdateScript = new Argument("genMicroBladeBMCUpdateScript", "genMicroBladeBMCUpdateScript", "genMicroBladeBMCUpdateScript <BMCFilename> <scriptFilename>", new GenerateMicroBladeBMCUpdateScriptCommand());
  /**
   * tp group with seventeen attached children. mcuID and mcuUpdate are among them but hidden from
   * help.
   */
  Argument tp = new Argument("tp", "tp", "TwinPro MCU Information");
  /**
   * Group holding status, mount and umount. The mount leaf takes the rest of the typed words as
   * parameters.
   */
  Argument wsISO = new Argument("wsiso", "wsiso", "Mount ISO file via Windows Share or SAMBA (for X9 and later)");
  /**
   * Hidden from help. Its two attached children are check and update, and update takes a slave
   * address and a file as parameters.
   */
  Argument psu = new Argument("psu", "psu", "Power Supply firmware Update");
  /**
   * Has six children in initialFunctions: info, pause, resume, refresh, clear and period.
   */
  Argument tas = new Argument("tas", "tas", "TAS settings");
  /**
   * Eight children are attached to this group: list, info, rescan, insert, locate, stopLocate,
   * remove and smartData.
   */
  Argument nvme = new Argument("nvme", "nvme", "NVMe (Non-Volatile Memory Express)");
  /**
   * Attached to the root only when its GlobalDefine project flag is true. Its info, write and
   * version children are linked in every build all the same.
   */
  Argument marvellVPD = new Argument("marvellVPD", "marvellVPD", "Read Marvell Raid VPD status");
  /**
   * Product key group. The list child shows in help; the remove child is hidden but can still be
   * typed.
   */
  Argument nodekey = new Argument("nodekey", "nodekey", "Node Product Key");
  /**
   * Hidden. Its children are update, fileformat and compare, where update and compare are groups
   * whose own children are the chip-specific leaves.
   */
  Argument vrm = new Argument("vrm", "vrm", "Flash VRM Firmware tool");
  /**
   * rsc and rko are both root leaves, so an optional file name or path typed after them reaches
   * the command object as a parameter.
   */
  Argument rsc = new Argument("rsc [filename.ext]", "rsc", "iKVM remote screen capture(X9 or later) ext:png|jpg", new RemoteScreenCaptureIKVMCommand());  // iKVM command start here
  Argument rko = new Argument("rko [filepath]", "rko", "iKVM remote keyboard operation(X9 or later)", new RemoteKeyboardOperationIKVMCommand());
  Argument diag = new Argument("diag", "diag", "Super Diagnostics");
  /**
   * Group holding smbios, itself a group of twelve leaves, and the cableID leaf.
   */
  Argument mdr = new Argument("mdr", "mdr", "MDR data region management");
  /**
   * vm, vmw and vmwa are attached only in shell mode. vm is a group with status, stop, floppy and
   * iso. vmw and vmwa are leaves, and vmw carries an SMCVMPlugIn from com.ami.iusb rather than a
   * command from this package.
   */
  Argument vm = new Argument("vm", "vm", "SIM Virtual Media Management"); //SIM virtual media command
  Argument vmw = new Argument("vmw", "vmw", "SIM(W) Virtual Media", new SMCVMPlugIn());
  Argument vmwa = new Argument("vmwa", "vmwa", "SIM(WA) Virtual Media", new VMWACommand()); // SIM virtual media command end here
  // dcmi argument start here
  Argument dcmi = new Argument("dcmi", "dcmi", "DCMI Management");
  // dcmi argument end here
  // nm20 Start here
  Argument nm20 = new Argument("nm20", "nm20", "Node Management V2.0/V3.0 (Romley platform or later)");
  /**
   * nm30 gets ten children, all CUPS readings and policies. The enable and disable leaves share
   * the NM30CUPSPolicyControl class, built with 1 and 0 respectively.
   */
  Argument nm30 = new Argument("nm30", "nm30", "Node Management V3.0 (Grantley platform or later)");
  //Nm20  end here
  Argument debug = new Argument("debug [0|1|2|3]", "debug", "Display raw data between you and BMC", new DebugCommand());
  /**
   * BIOS group. configupload and configdownload are hidden, and postcode is left out when its
   * GlobalDefine project flag is true.
   */
  Argument bios = new Argument("bios", "bios", "BIOS update");
  /**
   * Group for managed systems with list, save, load, curr, found, sort, clear and refresh,
   * attached in that order.
   */
  Argument mg = new Argument("mg", "mg", "Manage group command");

  /**
   * Group with list, download and clear. Its list leaf uses EventListCommand from the redfish
   * package rather than a class of this one.
   */
  Argument mel = new Argument("mel", "mel", "Maintenance Event Log (For X11DP or later)");
  /**
   * Groups the redfish branch. accountService, ipctrl, firmwareInventory, eventService,
   * hostInterface and biosConfiguration are nested groups, and mbCPLDUpdate is a hidden leaf.
   */
  Argument redfish = new Argument("redfish", "redfish", "redfish API management");
  /**
   * Holds generate and download, attached in that order, so help lists generate first.
   */
  Argument crashDump = new Argument("crashDump", "crashDump", "Trouble shooting file download");
  Argument hwinfo = new Argument("hwinfo", "hwinfo", "Display processor and memory information", new HardwareInfoCommand());
  Argument bladePosition = new Argument("bladePosition", "bladePosition", "Display current blade/node position in CMM", new BladePositionCommand());
  Argument bladecmminfo = new Argument("bladeCmmInfo", "bladeCmmInfo", "Display cmm information which current blade located", new BladeCMMInfoCommand());
  /**
   * Hidden at the root. Its children are init, list, write and read, attached in that order.
   */
  Argument midFRU = new Argument("midFRU", "midFRU", "Read/Write middle plane FRU of SSG-6049SP-DE1CR90");
  /**
   * Attached, together with its ten children, only when GlobalDefine.SCC_CHECKING_TOOL is true.
   */
  Argument scc = new Argument("scc", "scc", "SCC Checking tool"); // SCC start here
  /**
   * Each KVM launcher is a root leaf. Help lists them as ukvm, kvm, kvmw, kvmwa, kvmwx9, following
   * the addNextArgument calls rather than this declaration order.
   */
  Argument kvm = new Argument("kvm", "kvm", "SIM KVM console (graphic mode)", new KVMCommand());
  Argument kvmw = new Argument("kvmw", "kvmw", "SIM(W) KVM console (graphic mode)", new AMIX8KVMCommand());
  Argument kvmwa = new Argument("kvmwa", "kvmwa", "SIM(WA) KVM console (graphic mode)", new ATENKVMCommand());
  Argument kvmwx9 = new Argument("kvmwx9", "kvmwx9", "SIM(X9) KVM console (graphic mode)", new AMIX9KVMCommand());
  Argument ukvm = new Argument("ukvm", "ukvm", "General KVM launcher", new UKVMCommand());
  /**
   * The dcmi field declared above holds find, cap, powerStatus and MCID. This find node shares the
   * value "find" with the root find node. parse only compares the children of the current parent,
   * so "dcmi find" reaches this node and "find" alone reaches the other. NM20DcmiArgument builds a
   * separate dcmi node for the nm20 branch.
   */
  Argument dcmiFind = new Argument("find [<Start> <End> <netMask>]", "find", "Find DCMI device from local or IP range", new DCMIFindCommand());// _Argument for "find" start here.
  Argument dcmiCap = new Argument("cap", "cap", "List DCMI Capabilities Info", new DCMICapCommand());
  Argument dcmiMCID = new Argument("MCID [MCID String]", "MCID", "List Get/Set Management Controller Identifier String", new DCMIMCIDStringCommand());
  Argument dcmiPowerStatus = new Argument("powerStatus", "powerStatus", "Display DCMI power reading information", new DCMIPowerReadingCommand());
  /**
   * prompt is a root leaf in both modes. The type and on|off words arrive as its parameters.
   */
  Argument prompt = new Argument("prompt <type> <on|off>", "prompt", "Config information displayed on prompt", new PromptCommand());
  Argument tagLoc = new Argument("tagLoc", "tagLoc", "Tag for Location");
  /**
   * A root leaf whose command comes from the plug subpackage. It is attached in both shell and
   * command-line mode.
   */
  Argument sol = new Argument("sol", "sol", "SOL Commands", new SOLCommand());

  /**
   * Hidden from help but attached at the root, so "testtime" still parses.
   */
  Argument testTime = new Argument("testtime", "testtime", "Test Command execution time", new TestTimeCommand());
  /**
   * Group with six leaves: map, info and disk, plus their Logical counterparts.
   */
  Argument hdd = new Argument("hdd", "hdd", "HDD status");
  /**
   * Group with status, autoDischarge, userDischarge, shutDown and shutDownTime. status also
   * answers to "st".
   */
  Argument bbp = new Argument("bbp", "bbp", "Battery Backup Power Management");
  /**
   * Attached only in shell mode, with thirteen children from run through size.
   */
  Argument task = new Argument("task", "task", "Background Task");

  /**
   * Hidden root leaf. Its low and high limits arrive as parameters.
   */
  Argument rt2fan = new Argument("rt2fan <lowLimit> <highLimit>", "rt2fan", "Fan controlling by RT2 - RT1 (Examplecorp demo)", new RT2FanCommand());

  // Super Blade start here
  Argument superBladesystem = new Argument("system", "system", "SuperBlade system status overview", new SystemCommand());
  /**
   * These leaves sit directly under superBlade and take no index. blade, gigabit, power, ib and
   * cmm are different: each leads to an index node.
   */
  Argument superBladefailure = new Argument("failure", "failure", "SuperBlade system failure report", new FailureCommand());
  /**
   * blade, gigabit, power, ib and cmm each get an "all units" status leaf first and an index node
   * after it. power also gets policy between the two.
   */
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
  /**
   * The five "status" leaves act on all units of their kind, and each answers to "st". Each is
   * added to its group before that group's index node, so parse tries the literal word first and
   * only then offers the word to the index node.
   */
  Argument allGigabitStatus = new Argument("status", "status", "Gigabit switch status", new AllGigabitSwitchStatusCommnad());
  Argument allPowerStatus = new Argument("status", "status", "Power supply status", new AllPowerSupplyStatusCommand());
  Argument allIBStatus = new Argument("status", "status", "Infiniband status", new AllInfinibandStatusCommand());
  Argument allCmmStatus = new Argument("status", "status", "CMM status", new AllCMMStatusCommand());
  // index string
  Argument bladeIndex = new Argument("<blade index(es)>", "", "Index number of blade");
  /**
   * Index nodes are built with an empty second string. parse and complete treat a child whose
   * getValue() is empty as a slot: they store the typed word in it with setValue and accept it
   * only if validate() returns true. The angle-bracket text is what help prints.
   */
  Argument gigabitIndex = new Argument("<gigabit index(es)>", "", "Index number of gigabit switch");
  Argument powerIndex = new Argument("<power index(es)>", "", "Index number of power supply");
  Argument ibIndex = new Argument("<ib index(es)>", "", "Index number of Infiniband switch");
  Argument cmmIndex = new Argument("<cmm index>", "", "Index number of a CMM");
  //Blade Status
  Argument bladeStatus = new Argument("status", "status", "Blade status", new BladeStatusMultiCommand());
  /**
   * Children of bladeIndex. parse adds every walked word to the pre-parameters, so each of these
   * commands receives the typed index in that list. sensor also answers to "sr" and status to
   * "st".
   */
  Argument bladePower = new Argument("power", "power", "Power control", new BladePowerMultiCommand());
  Argument bladeKVM = new Argument("kvm", "kvm", "Request KVM switch", new BladeKVMCommand());
  Argument bladeUID = new Argument("uid", "uid", "on/off UID LED", new BladeUIDMultiCommand());
  Argument bladeSensors = new Argument("sensor", "sensor", "Sensors status", new BladeSensorsMultiCommand());
  /**
   * Group under bladeIndex with seven LAN leaves: ip, mac, gateway, netmask, dhcp, vlan and ipmb.
   */
  Argument bladeBMC = new Argument("bmc", "bmc", "BMC(SIMBL) LAN configuration");
  Argument bladeConfig = new Argument("config", "config", "Blade motherboard configuration", new BladeConfigMultiCommand());
  Argument bladeAlias = new Argument("alias [name]", "alias", "Get/Set Blade alias name", new BladeAliasMultiCommand());
  /**
   * Group under bladeIndex with list, add, delete, level and setpwd. The index word comes before
   * "user" on the command line.
   */
  Argument bladeUser = new Argument("user", "user", "BMC(SIMBL) User management");
  Argument bladeSN = new Argument("sn", "sn", "Get Blade MB serial number", new BladeGetSerialNumberMultiCommand());
  // end of superBlade



  //MicroBlade range
  Argument microBladeSummary = new Argument("summary", "summary", "MicroBlade summary", new MicroBladeSummayCommand());
  /**
   * summary, powerConsumption, kvm and cmmdiag hang straight off microBlade. The remaining
   * microBlade nodes go under the node, switch, psu and fru groups.
   */
  Argument microBladeSwitch = new Argument("switch", "switch", "MicroBlade switch");
  Argument microBladePsu = new Argument("psu", "psu", "MicroBlade PSU");
  Argument microBladeNode = new Argument("node", "node", "MicroBlade node");
  Argument microBladeFRU = new Argument("fru", "fru", "Component fru info");
  Argument microBladePsuInfo = new Argument("info [psu index]", "info", "MicroBlade PSU Infos", new MicroBladePSUCommand());
  Argument microBladePowerConsumption = new Argument("powerConsumption", "powerConsumption", "MicroBlade enclosure power consumption", new MicroBladePowerConsumptionCommand());
  Argument microBladePsuFanMode = new Argument("fanMode [Auto:0 | Manual:1]", "fanMode", "MicroBlade PSU fan mode", new MicroBladePSUFanModeCommand());
  Argument microBladePsuFanSpeed = new Argument("fanSpeed [Index (1 to 10)]", "fanSpeed", "MicroBlade PSU fan speed", new MicroBladePSUFanSpeedCommand());
  /**
   * The trailing spaces inside the first string pad the usage text, so these entries line up when
   * help prints them in a column.
   */
  Argument microBladeSwitchInfo = new Argument("info     [switch index]               ", "info", "MicroBlade switch infos", new MicroBladeSwitchCommand());
  Argument microBladeSwitchPower = new Argument("power    <switch index> [option]", "power", "MicroBlade switch power control", new MicroBladeSwitchPowerCommand());
  /**
   * Has no command. It groups the four switch LAN leaves declared below it, which take a switch
   * index and an optional new value as parameters.
   */
  Argument microBladeSwitchLan = new Argument("lan                                   ", "lan", "MicroBlade LAN settings");
  Argument microBladeSwitchUsername = new Argument("username <switch index> [username]    ", "username", "MicroBlade switch Username", new MicroBladeSwitchUsernameCommand());
  Argument microBladeSwitchTime = new Argument("getTime <switch index>                ", "getTime", "MicroBlade switch Time", new MicroBladeSwitchTimeCommand());
  Argument microBladeSwitchLanIP = new Argument("ip <switch index> [ip]          ", "ip", "MicroBlade switch LAN IP", new MicroBladeSwitchLANIPCommand());
  Argument microBladeSwitchLanIDHCP = new Argument("dhcp <switch index> [status]    ", "dhcp", "MicroBlade switch LAN IP Mode", new MicroBladeSwitchLANDHCPCommand());
  Argument microBladeSwitchLanMask = new Argument("mask <switch index> [netMask]   ", "mask", "MicroBlade switch LAN Mask", new MicroBladeSwitchLANMaskCommand());
  Argument microBladeSwitchLanGateway = new Argument("gateway <switch index> [gateway]", "gateway", "MicroBlade switch LAN Gateway", new MicroBladeSwitchLANGatewayCommand());
  /**
   * The eleven node leaves below take their blade and node indexes as parameters, because each of
   * them is a leaf.
   */
  Argument microBladeNodeSensor = new Argument("sensor      [<bladeIndex> [nodeIndex]]", "sensor", "MicroBlade sensor", new MicroBladeSensorCommand());
  Argument microBladeNodeStatus = new Argument("status      [<bladeIndex> [nodeIndex]]", "status", "MicroBlade status", new MicroBladeStatusCommand());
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
  /**
   * Attached to microBladeFRU in the order cmm, midPlane, switch, psu.
   */
  Argument microBladeFruMidPlane = new Argument("midPlane", "midPlane", "MicroBlade Middle Plane fru", new MicroBladeFRUCommand(2));
  Argument microBladeFruPSU = new Argument("psu", "psu", "MicroBlade power supply fru", new MicroBladeFRUPSUCommand());
  Argument microBladeFruSwitch = new Argument("switch", "switch", "MicroBlade switch fru", new MicroBladeFRUSwitchCommand());
  Argument microBladeKVM = new Argument("kvm", "kvm", "MicroBlade KVM", new MicrobladeKVMCommand());
  /**
   * cmdiag takes an optional file name as a parameter. It is attached last among the microBlade
   * children.
   */
  Argument microBladeCMMDig = new Argument("cmmdiag [filename]", "cmmdiag", "CMM diag", new MicroBladeCMMDiagCommand());
  // end of microBlade range

  // blade BMC range
  Argument bladeBMCIP = new Argument("ip [IP]", "ip", "Get/Set IP. Format:###.###.###.###", new BladeBMCIPSettingMultiCommand());
  /**
   * These LAN leaves sit under bladeBMC, which sits below bladeIndex, so the index word reaches
   * each of them among the pre-parameters.
   */
  Argument bladeBMCMac = new Argument("mac [mac]", "mac", "Get/Set MAC. Format:##:##:##:##:##:##", new BladeBMCMacSettingMultiCommand());
  Argument bladeBMCGateway = new Argument("gateway [gateway_IP]", "gateway", "Get/Set gateway. Format:###.###.###.###", new BladeBMCGatewaySettingMultiCommand());
  Argument bladeBMCNetmask = new Argument("netmask [netmask]", "netmask", "Get/Set netmask. Format:###.###.###.###", new BladeBMCNetmaskSettingMultiCommand());
  Argument bladeBMCDHCP = new Argument("dhcp [enable|disable]", "dhcp", "Enable/Disable DHCP", new BladeBMCDHCPMultiCommand());
  Argument bladeBMCVLAN = new Argument("vlan [<enable|disable> <tag>]", "vlan", "Display/Enable/Disable VLAN", new BladeBMCVLANMultiCommand());
  /**
   * A full path is "superblade blade 2 bmc ipmb 0x06 0x01". The netFn, cmd and data words become
   * parameters, and "2" stays in the pre-parameters.
   */
  Argument bladeBMCIPMB = new Argument("ipmb <netFn> <cmd> [data] ", "ipmb", "Send IPMI raw command", new BladeBMCIPMBMultiCommand());
  //Blade BMC user manage
  Argument bladeBMCUserList = new Argument("list", "list", "List user", new BladeBMCUserListMultiCommand());
  /**
   * Attached under bladeUser in the order list, add, delete, level, setpwd.
   */
  Argument bladeBMCUserAdd = new Argument("add", "add", "Add user", new BladeBMCUserAddMultiCommand());
  Argument bladeBMCUserDelete = new Argument("delete", "delete", "Delete user", new BladeBMCUserDeleteMultiCommand());
  Argument bladeBMCUserLevel = new Argument("level", "level", "Update user level", new BladeBMCUserLevelMultiCommand());
  Argument bladeBMCUserSetPWD = new Argument("setpwd", "setpwd", "Update user password", new BladeBMCUserPasswordMultiCommand());
  // end of blade BMC range

  // Gigabit range
  Argument gbStatus = new Argument("status", "status", "Gigabit Switch status", new GBStatusMultiCommand());
  /**
   * These seven leaves hang under gigabitIndex. status also answers to "st".
   */
  Argument gbPower = new Argument("power", "power", "Power control", new GBPowerMultiCommand());
  Argument gbWSS = new Argument("wss", "wss", "WSS web configuration", new GBWSSMultiCommand());
  Argument gbIPMode = new Argument("ipmode []", "ipmode", "IP Mode.1->static IP, 2->DHCP", new GBIPModeMultiCommand());
  /**
   * ipmode and boot describe their choices only in the help text. The typed number is passed on as
   * a parameter.
   */
  Argument gbBoot = new Argument("boot []", "boot", "Boot Image.1->main image, 2->fallback image", new GBBootMultiCommand());
  Argument gbRestart = new Argument("restart", "restart", "Soft restart", new GBRestartMultiCommand());
  Argument gbRfd = new Argument("fd", "fd", "Reset to factory default", new GBRFDMultiCommand());
  // end of gigabit range

  // power supply range
  Argument powerStatus = new Argument("status", "status", "Power Supply status", new PowerSupplyStatusMultiCommand());
  /**
   * status, power and fan hang under powerIndex. status also answers to "st".
   */
  Argument powerPower = new Argument("power", "power", "Power supply power control", new PowerSupplyPowerMultiCommand());
  Argument powerFanSpeed = new Argument("fan", "fan", "Power supply fan control", new PowerSupplyFanMultiCommand());
  /**
   * Attached directly under superBladepower, not under powerIndex, so "superblade power policy"
   * takes no index.
   */
  Argument powerPolicy = new Argument("policy [powerPolicy]", "policy", "Power supply policy setting", new PowerSupplyPolicyCommand()); // Policy setting is not for multi command.
  // end of power supply range

  // infiniband range
  Argument ibStatus = new Argument("status", "status", "Infiniband status", new InfinibandStatusMultiCommand());
  /**
   * status and power hang under ibIndex. status also answers to "st".
   */
  Argument ibPower = new Argument("power", "power", "Infiniband power control", new InfinibandPowerMultiCommand());
  // end of infiniband switch range

  // CMM range
  Argument cmmStatus = new Argument("status", "status", "CMM status", new CMMStatusCommand());

    /* CMM */
    Argument cmmTime = new Argument("dtime [datetime]",
            "dtime", "Get/Set CMM date/time",
            new CMMDateTimeCommand());

    /**
     * cmmIndex gets thirteen children: status, dtime, ntp, reset, flash, ver, ip, mac, gateway,
     * netmask, syncfg, opmode and the dhcp leaf it shares with the ipmi lan group.
     */
    Argument cmmNTP = new Argument("ntp <UTC offset> <NTP1> [NTP2]",
            "ntp", "Sync time with NTP servers",
            new CMMNtpCommand());

    Argument cmmReset = new Argument("reset",
            "reset", "Reset CMM",
            new CMMResetCommand());

    Argument cmmFlash = new Argument("flash <filename>",
            "flash", "Flash CMM firmware",
            new CMMFlashCommand());

    Argument cmmVer = new Argument("ver",
            "ver", "CMM firmware version",
            new CMMVersionCommand());

    Argument cmmIP = new Argument("ip [ip]",
            "ip", "Get/Set IP. Format:###.###.###.###",
            new CMMIPCommand());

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
     * The opmode leaf takes an optional mode as a parameter. It is the last CMM-specific child
     * attached before the shared dhcp leaf.
     */
    Argument cmmBladeMode = new Argument("opmode [mode]",
            "opmode",
            "Get/Set CMM OP mode. 0:Enterprise, 1:Office",
            new CMMBladeModeCommand());

    /* blade */
    Argument burstAllUp = new Argument("allUp",
            "allUp", "Power burst up all blades",
            new BladeBurstAllUpCommand());

    /**
     * The four "all" burst leaves act on every blade and need no further words.
     */
    Argument burstAllDown = new Argument("allDown",
            "allDown", "Power burst down all blades",
            new BladeBurstAllDownCommand());

    Argument burstAllReset = new Argument("allReset",
            "allReset", "Power burst reset all blades",
            new BladeBurstAllResetCommand());

    Argument burstAllSoftDown = new Argument("allSoftshutdown",
            "allSoftshutdown", "Power burst softshutdown all blades",
            new BladeBurstAllSoftShutDownCommand());

    /**
     * Unlike the blade branch, the burst leaves take their blade indexes after the command word,
     * as parameters, because these nodes have no children.
     */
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
     * The list leaf's optional -y, -m and -d switches arrive as parameters.
     */
    Argument selList = new Argument("list [-y Years][-m Months][-d Days]",
            "list", "List system event log",
            new SELListCommand());

    /**
     * csv takes a file name and an optional --ipmi switch, both as parameters.
     */
    Argument selCSV = new Argument("csv <filename> [--ipmi]",
            "csv", "Save SEL as csv to file",
            new SELCSVCommand());

    Argument selClear = new Argument("clear",
            "clear", "Clear system event log",
            new SELClearCommand());

    /**
     * time with no parameter gets the SEL time; a YYYYMMDDhhmmss word after it sets it.
     */
    Argument selTime = new Argument("time [YYYYMMDDhhmmss]",
            "time", "Get/Set SEL time",
            new SELTimeCommand());

    /* User */
    Argument userList = new Argument("list [user id]",
            "list", "List user",
            new UserListCommand());

    /**
     * user attaches add first, then list, delete, level, privilege, setpwd, test and enableType.
     * Help lists them in that order.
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

    /**
     * Hidden from help in initialFunctions, yet still matched by parse and offered by complete.
     */
    Argument userLevelByName = new Argument("privilege",
            "privilege", "user privilege <user name>",
            new UserLevelByNameCommand());

    Argument userSetPWD = new Argument("setpwd <user id> <password>",
            "setpwd", "Update user password",
            new UserPasswordCommand());

    Argument userTest = new Argument("test  <user name> <password>",
            "test", "Test login",
            new UserTestCommand());

    /**
     * The enableType leaf's arguments are only hinted at with "<...>"; every word after it is
     * handed over as a parameter.
     */
    Argument userType = new Argument("enableType <...>",
            "enableType",
            "enable user account type",
            new UserEnableTypeCommand());

    /* Virtual media */
    Argument vmStatus = new Argument("status",
            "status", "Virtual media status",
            new VMStatusCommand());

    /**
     * The vm group holds status, stop, floppy and iso. status also answers to "st".
     */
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

    /**
     * ipmiSensors, declared above, also answers to "sr". Under ipmi, power, acpi, lan and the FRU
     * leaves follow it in declaration order.
     */
    Argument ipmiPower = new Argument("power",
            "power", "Power control",
            new IPMIPowerCommand());

    Argument ipmiACPI = new Argument("acpi",
            "acpi", "ACPI status",
            new IPMIACPICommand());

    /**
     * Has no command. It only routes to thirteen children, one of which, ipv6, is a further group.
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

    /**
     * fru1 is attached in every build but hidden. Its write, backup and restore companions are
     * attached only in internal builds and are hidden too.
     */
    Argument ipmiFRU1 = new Argument("fru1",
            "fru1", "FRU1 information",
            new IPMIFRU1ListCommand());

    /**
     * fru1w, fru1backup and fru1restore all list a password as their last parameter.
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

    /**
     * Routing node for the OEM leaves and subgroups attached in initialFunctions, including
     * x10cfg, portService, smbpbi and uniquePassword.
     */
    Argument ipmiOEM = new Argument("oem",
            "oem", "OEM Commands");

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
     * The flash leaves differ only by the command class they carry. The padded first strings line
     * them up in the help column.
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

    Argument ipmiFlashARM = new Argument("flasharm <filename> [--scp]          ",
            "flasharm", "Flash ARM (R12 and later,*.bin) IPMI firmware",
            new IPMIFlashARMCommand());

    Argument ipmiUFlash = new Argument("uflash <filename> [Preserve_opt]     ",
            "uflash", "Universal IPMI firmware flash command support X10 and later",
            new IPMIUFlashCommand());
    /**
     * "ipmi raw 0x06 0x01" reaches this leaf at the second word, and the two remaining words
     * become its parameters.
     */
    Argument ipmiRaw = new Argument("raw <netFn> <cmd> [data]             ",
            "raw", "Send IPMI raw command",
            new IPMIRawCommand());

    /**
     * ipmb and ipmboem take channel, address, netFn and cmd followed by any number of data words,
     * all as parameters.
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
     * Built with an explicit null command, and hidden in initialFunctions. It routes to confirm
     * and reboot.
     */
    Argument ipmiOOB = new Argument("oob",
            "oob", "OOB Commands",
            null, false);

    /**
     * Group with reset, set and info, attached in that order.
     */
    Argument ipmiWatchdog = new Argument("watchdog",
            "watchdog", "Watchdog timer commands");

    /* IPMI LAN */
    Argument ipmiLanIP = new Argument("ip [ip]",
            "ip", "Get/Set IP. Format:###.###.###.###",
            new IPMILanIPCommand());

    /**
     * The ip, mac, gateway and netmask leaves show their expected formats only in the help text.
     * The value typed after each is passed on as a parameter.
     */
    Argument ipmiLanMAC = new Argument("mac [mac]",
            "mac", "Get/Set MAC. Format:##:##:##:##:##:##",
            new IPMILanMACCommand());

    Argument ipmiLanGateway = new Argument("gateway [gateway_IP]",
            "gateway", "Get/Set gateway. Format:###.###.###.###",
            new IPMILanGatewayCommand());

    Argument ipmiLanNetmask = new Argument("netmask [netmask]",
            "netmask", "Get/Set netmask. Format:###.###.###.###",
            new IPMILanNetmaskCommand());

    Argument ipmiLanSNMPDest = new Argument("snmp [<seq> <ip> [mac] [on/off]]",
            "snmp", "Get/Set SNMP destination",
            new IPMILanSNMPCommand());

    Argument ipmiLanSNMPComm = new Argument("snmpcomm [community string]",
            "snmpcomm", "Get/Set SNMP community string",
            new IPMILanSNMPCommCommand());

    Argument ipmiLanArp = new Argument("arp [on|off]",
            "arp", "On/Off Gratuitous ARP",
            new IPMILanARPCommand());

    /**
     * The same node object is attached both under ipmiLan and under cmmIndex. Any change to it,
     * such as hiding it or setting its value, shows under both parents.
     */
    Argument ipmiLanDHCP = new Argument("dhcp [enable|disable]",
            "dhcp", "Enable/Disable DHCP",
            new IPMILanDHCPCommand());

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
     * Group with list, add, clear, mode, autoconfig, dns, route and duid. route is itself a group.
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

    Argument ipmiLanIPV6Mode = new Argument("mode [stateless:0|stateful:1|disabled:2]",
            "mode", "Get/Set IPv6 mode",
            new IPMILanIPV6ModeCommand());

    Argument ipmiLanIPV6Autocofig = new Argument("autoconfig [off:0|on:1]",
            "autoconfig", "Get/Set IPv6 autoconfig",
            new IPMILanIPV6AutoConfigCommand());

    Argument ipmiLanIPV6DNS = new Argument("dns [<ip> [number]],[clear [number]]",
            "dns", "IPv6 DNS server setting",
            new IPMILanIPV6DNSCommand());

    /**
     * Group for IPv6 static routes with status, list, add and clear.
     */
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

    /**
     * The id leaf takes no parameters. uid after it takes an optional on|off.
     */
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

    /**
     * backupcfg, restorecfg, getcfg and setcfg each take a file name parameter.
     */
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
     * The lani leaf's allowed values appear only in help. The typed value is passed on as a
     * parameter.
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

    /**
     * Attached to ipmiOEM only when its GlobalDefine project flag is true.
     */
    Argument ipmiOEMMBCPLDUpdate = new Argument("mbcpldupdate",
            "mbcpldupdate", "Update MB CPLD",
            new IPMIOEMMBCPLDUpdateCommand());

    /**
     * Group with set, verify and lock. The group itself is hidden in initialFunctions.
     */
    Argument ipmiOEMUniquePassword = new Argument("uniquePassword",
            "uniquePassword", "Unique Password settings");

    Argument ipmiOEMSummary = new Argument("summary",
            "summary","FW and Bios Infos",
            new IPMIOEMSummary());

    /**
     * Group with http, https, ikvm, ssh, wsman and ssl leaves.
     */
    Argument ipmiOEMPortService = new Argument("portService",
            "portService", "Get/Set port settings");

    Argument ipmiOEMSystemLockdown = new Argument("systemLockdown [on|off]",
            "systemLockdown", "Get/Set SystemLockdown",
            new IPMIOEMSystemlockdownCommand());

    /**
     * smbpbi nests gpu, which in turn holds the info leaf, so the full path is "ipmi oem smbpbi
     * gpu info".
     */
    Argument ipmiOEMSMBPBI = new Argument("smbpbi",
            "smbpbi", "Get/Set smbpbi commands");

    /**
     * The gpu node has no command of its own and serves only as the middle step of that path.
     */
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

    /**
     * confirm and reboot are the only children of ipmiOOB. The confirm usage text contains
     * embedded newlines. The help printer replaces CR-LF pairs only inside descriptions, so that
     * text prints as written.
     */
    Argument ipmiOOBReboot = new Argument(
            "reboot",
            "reboot", "This function will soft shutdown for OOB project",
            new OOBRebootCommand());

    /* host */
    Argument hostList = new Argument("list",
            "list", "List host data",
            new HostListCommand());

    /**
     * The host group's leaves are attached in the order list, reload, add, remove, rename,
     * followed by the group node.
     */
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

    /**
     * The group node has no command. It routes to add, remove, rename, addhost and removehost.
     */
    Argument hostGroup = new Argument("group",
            "group", "Host group data management");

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

    /**
     * Attached under trap after start, and before status, list, listV3, clear and the save leaves.
     * status also answers to "st".
     */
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

    /**
     * list, add and delete belong to the userTable group, not directly to trap.
     */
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
     * The nm children are attached in the order detect, ver, cap, status, stat, resetStat, then
     * the state and policy leaves.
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

    Argument nmVer = new Argument("ver",
            "ver", "Node Manager version",
            new NMVerCommand());

    Argument nmPState = new Argument("pstate [state]",
            "pstate", "Get/Set maximum allowed CPU P-State",
            new NMPStateCommand());

    Argument nmTState = new Argument("tstate [state]",
            "tstate", "Get/Set maximum allowed CPU T-State",
            new NMTStateCommand());

    Argument nmPTState = new Argument("ptstate",
            "ptstate", "Get number of CPU P-State/T-State",
            new NMPTStateCommand());

    Argument nmAlert = new Argument("alert [selector]",
            "alert", "Get/Set Node Manager alert destination",
            new NMAlertCommand());

    Argument nmScanPolicy = new Argument("scanPolicy [count]",
            "scanPolicy", "Scan Node Manager policies",
            new NMScanPolicyCommand());

    /**
     * addPolicy takes four parameters: id, limit, correction time and report period.
     */
    Argument nmAddPolicy = new Argument("addPolicy <id> <limit> <correction time(ms)> <report period(s)>",
            "addPolicy", "Add a power policy",
            new NMAddPolicyCommand());

    Argument nmDelPolicy = new Argument("delPolicy <id>",
            "delPolicy", "Delete a power policy",
            new NMDelPolicyCommand());

    Argument nmGetPolicy = new Argument("getPolicy <id>",
            "getPolicy", "Get a power policy",
            new NMGetPolicyCommand());

    Argument nmEnablePolicy = new Argument("enablePolicy <id>",
            "enablePolicy", "Enable a power policy",
            new NMEnablePolicyCommand());

    Argument nmDisablePolicy = new Argument("disablePolicy <id>",
            "disablePolicy", "Disable a power policy",
            new NMDisablePolicyCommand());

    /* Node Manager 2.0 */
    Argument nm20nmSDR = new Argument("nmSDR",
            "nmSDR", "Display Node Manager SDR",
            new NM20NMSDRCommand());

    /**
     * The nm20 group is filled in initialFunctions in blocks: ME status, OEM readings, enable and
     * disable, policies, statistics and versions, power limits, then the suspend-period and dcmi
     * subtrees built by helper methods.
     */
    Argument nm20nmSelTime = new Argument("nmSelTime",
            "nmSelTime", "Get ME SEL time",
            new NM20NMSelTimeCommand());

    Argument nm20DeviceID = new Argument("deviceID",
            "deviceID", "Get ME device ID",
            new NM20DeviceIDCommand());

    Argument nm20reset = new Argument("reset",
            "reset", "Cold reset ME",
            new NM20ResetCommand());

    Argument nm20reset2Default = new Argument("reset2Default",
            "reset2Default", "Reset ME to default mode",
            new NM20Reset2DefaultModeCommand());

    Argument nm20UpdateMode = new Argument("updateMode",
            "updateMode", "Set ME to update mode",
            new NM20UpdateModeCommand());

    Argument nm20PowerOff = new Argument("powerOff",
            "powerOff", "Power off ME",
            new NM20PowerOffCommand());

    Argument nm20SelfTest = new Argument("selfTest",
            "selfTest", "Get ME self test result",
            new NM20SelfTestCommand());

    Argument nm20runMode = new Argument("runMode",
            "runMode", "Get ME run mode",
            new NM20RunModeCommand());

    Argument nm20ListImagesInfo = new Argument("listImagesInfo",
            "listImagesInfo", "List ME images information",
            new NM20ListImagesInfoCommand());

    Argument nm20oemGetPower = new Argument("oemGetPower",
            "oemGetPower", "Get power reading",
            new NM20OEMGetPowerCommand());

    Argument nm20oemGetTemp = new Argument("oemGetTemp",
            "oemGetTemp", "Get temperature reading",
            new NM20OEMGetTempCommand());

    Argument nm20GlobalEnable = new Argument("globalEnable",
            "globalEnable", "Enable Node Manager global policy control",
            new NM20GlobalEnableMECommand());

    Argument nm20GlobalDisable = new Argument("globalDisable",
            "globalDisable", "Disable Node Manager global policy control",
            new NM20GlobalDisableMECommand());

    Argument nm20DomainEnable = new Argument("domainEnable <domain ID>",
            "domainEnable", "Enable Node Manager domain policy control",
            new NM20DomainEnableMECommand());

    Argument nm20DomainDisable = new Argument("domainDisable <domain ID>",
            "domainDisable", "Disable Node Manager domain policy control",
            new NM20DomainDisableMECommand());

    Argument nm20PolicyEnable = new Argument("policyEnable <domain ID> <policy ID>",
            "policyEnable", "Enable a policy",
            new NM20PolicyEnableMECommand());

    Argument nm20PolicyDisable = new Argument("policyDisable <domain ID> <policy ID>",
            "policyDisable", "Disable a policy",
            new NM20PolicyDisableMECommand());

    /**
     * addPowerPolicy and addPolicy take their many fields as plain parameters. The bracketed last
     * field is optional.
     */
    Argument nm20AddPowerPolicy = new Argument("addPowerPolicy <pID> <limit> <t> <p> [<ca>]",
            "addPowerPolicy", "Add a power policy",
            new NM20AddPowerPolicyCommand());

    Argument nm20GetPolicy = new Argument("getPolicy <domain ID> <policy ID>",
            "getPolicy", "Get a policy",
            new NM20GetPolicyCommand());

    Argument nm20DelPolicy = new Argument("delPolicy <domain ID> <policy ID>",
            "delPolicy", "Delete a policy",
            new NM20DelPolicyCommand());

    Argument nm20ScanPolicy = new Argument("scanPolicy",
            "scanPolicy", "Scan all policies",
            new NM20ScanPolicyCommand());

    Argument nm20AddPolicy = new Argument("addPolicy <dID> <pID> <ptt> <agg> <a> <l> <t> <tl> <p> [<ca>]",
            "addPolicy", "Add a policy",
            new NM20AddPolicyCommand());

    Argument nm20Statistics = new Argument("statistics <mode> <domainID> <policy ID>",
            "statistics", "Get statistics",
            new NM20StatisticsCommand());

    Argument nm20ResetStatistics = new Argument("resetStatistics <mode> <domain ID> <policy ID>",
            "resetStatistics", "Reset statistics",
            new NM20ResetStatisticsCommand());

    Argument nm20Cap = new Argument("cap <domain ID> <Trigger Type>",
            "cap", "Get Node Manager capabilities",
            new NM20CapCommand());

    Argument nm20Ver = new Argument("ver",
            "ver", "Get Node Manager version",
            new NM20VerCommand());

    Argument nm20Alert = new Argument("alert [selector]",
            "alert", "Get/Set Node Manager alert destination",
            new NM20AlertCommand());

    Argument nm20PState = new Argument("pstate [state]",
            "pstate", "Get/Set maximum allowed CPU P-State",
            new NM20PStateCommand());

    Argument nm20TState = new Argument("tstate [state]",
            "tstate", "Get/Set maximum allowed CPU T-State",
            new NM20TStateCommand());

    Argument nm20PTState = new Argument("ptstate",
            "ptstate", "Get number of CPU P-State/T-State",
            new NM20PTStateCommand());

    Argument nm20CPUCore = new Argument("cpuCore [cores]",
            "cpuCore", "Get/Set number of active CPU cores",
            new NM20CPUCoreCommand());

    Argument nm20SetTotalPower = new Argument("totalPower <domainID> [watts]",
            "totalPower", "Get/Set total power budget",
            new NM20TotalPowerCommand());

    Argument nm20CpuMemTemp = new Argument("cpuMemTemp",
            "cpuMemTemp", "Get CPU and memory temperature",
            new NM20CpuMemoryTemperatureCommand());

    Argument nm20HostCpuData = new Argument("hostCpuData",
            "hostCpuData", "Get host CPU data",
            new NM20HostCpuDataCommand());

    Argument nm20GetAlertThreshold = new Argument("getAlertThreshold <domainId> <policyId>",
            "getAlertThreshold", "Get policy alert thresholds",
            new NM20GetAlertThresholdCommand());

    Argument nm20SetAlertThreshold = new Argument("setAlertThreshold <domainId> <policyId> <count> [thresholds]",
            "setAlertThreshold", "Set policy alert thresholds",
            new NM20SetAlertThresholdCommand());

    Argument nm20SetPowerDrawRange = new Argument("setPowerDrawRange <domain ID> <min> <max>",
            "setPowerDrawRange", "Set power draw range",
            new NM20SetPowerDrawRangeCommand());

    Argument nm20Sensor = new Argument("sensor",
            "sensor", "Display Node Manager sensors",
            new NM20Sensor());

    Argument nm20Summary = new Argument("summary",
            "summary", "Display Node Manager summary",
            new NMSummaryCommand());

    /* Node Manager 3.0 */
    Argument nm30cupsCap = new Argument("cupsCap",
            "cupsCap", "Get CUPS capabilities",
            new NM30CUPSCapCommand());

    /**
     * The nm30 leaves are attached in declaration order, from cupsCap to disableCupsPolicy.
     */
    Argument nm30cupsData = new Argument("cupsData",
            "cupsData", "Get CUPS data",
            new NM30CUPSDataCommand());

    Argument nm30cupsConfig = new Argument("cupsConfig",
            "cupsConfig", "Get CUPS configuration",
            new NM30CUPSConfig());

    Argument nm30cupsPolicy = new Argument("cupsPolicy",
            "cupsPolicy", "Get CUPS policies",
            new NM30CUPSPolicy());

    Argument nm30cupsCoreReading = new Argument("coreReading",
            "coreReading", "Get CUPS core domain reading",
            new NM30CUPSCoreReading());

    Argument nm30cupsIOReading = new Argument("ioReading",
            "ioReading", "Get CUPS IO domain reading",
            new NM30CUPSIOReading());

    Argument nm30cupsMemoryReading = new Argument("memoryReading",
            "memoryReading", "Get CUPS memory domain reading",
            new NM30CUPSMemoryReading());

    Argument nm30setCupsPolicy = new Argument("setCupsPolicy <domainId> <storage> <alert> <threshold> <avgWindow>",
            "setCupsPolicy", "Set CUPS policy",
            new NM30SetCUPSPolicy());

    /**
     * enableCupsPolicy and disableCupsPolicy share NM30CUPSPolicyControl, built with 1 and 0. The
     * domain id arrives as a parameter.
     */
    Argument nm30enableCupsPolicy = new Argument("enableCupsPolicy <domainId>",
            "enableCupsPolicy", "Enable CUPS policy",
            new NM30CUPSPolicyControl(1));

    Argument nm30disableCupsPolicy = new Argument("disableCupsPolicy <domainId>",
            "disableCupsPolicy", "Disable CUPS policy",
            new NM30CUPSPolicyControl(0));

    /* Deployment */
    Argument deployOne = new Argument("one <ISO filename>",
            "one", "Deploy ISO image to this server",
            new DeployOneCommand());

    /**
     * deploy is hidden, but one, all, check, status and clear can still be typed after it.
     */
    Argument deployAll = new Argument("all <ISO filename>",
            "all", "Deploy ISO image to all blades (master CMM)",
            new DeployAllCommand());

    Argument deployCheck = new Argument("check",
            "check", "Check login of all blades (master CMM)",
            new DeployCheckCommand());

    Argument deployStatus = new Argument("status",
            "status", "List deploy tasks status",
            new DeployStatusCommand());

    Argument deployClear = new Argument("clear",
            "clear", "Clear deploy tasks",
            new DeployClearCommand());

    /* BIOS */
    Argument biosIsActivated = new Argument("isActivated",
            "isActivated", "Check if Node product key is activated",
            new BIOSIsActivatedCommand());

    /**
     * The update leaf is attached after isActivated and before rfupdate. Both update leaves take a
     * file name and options as parameters.
     */
    Argument biosUpdate = new Argument("update <filename> [options...]",
            "update", "Update BIOS (before X12)",
            new BIOSUpdateCommand());

    Argument biosrfUpdate = new Argument("rfupdate <filename> [options...]",
            "rfupdate", "Update BIOS via Redfish (X12 or later)",
            new BIOSUpdateRedfishCommand());

    Argument biosVer = new Argument("ver [-rom]",
            "ver", "Get BIOS version",
            new BIOSVerCommand());

    Argument biosImageVer = new Argument("imagever <filename>",
            "imagever", "Get BIOS image version",
            new BIOSImageVerCommand());

    Argument biosSetKey = new Argument("setKey <key|key file>",
            "setKey", "Activate Node product key",
            new BIOSSetKeyCommand());

    Argument biosSetKeys = new Argument("setKeys <filename>",
            "setKeys", "Activate Node product keys from file",
            new BIOSSetKeysCommand());

    /**
     * getMACs takes a start address, an end address, a mask and a file, with an optional user and
     * password, as parameters.
     */
    Argument biosGetMACs = new Argument("getMACs <Start> <End> <netMask> <filename> [<user> <password>]",
            "getMACs", "Collect MAC addresses for Node product key activation",
            new BIOSGetMACsCommand());

    /**
     * configupload and configdownload are hidden in initialFunctions but stay matchable.
     */
    Argument biosConfigurationUpload = new Argument("configupload <filename> [options...]",
            "configupload", "Upload BIOS configuration file",
            new IPMIUploadBIOSConfigurationCommand());

    Argument biosConfigurationDownload = new Argument("configdownload <filename>",
            "configdownload", "Download BIOS configuration file",
            new IPMIDownloadBIOSConfigurationCommand());

    /**
     * The postcode leaf is attached only when its GlobalDefine project flag is false.
     */
    Argument biosPostCode = new Argument("postcode",
            "postcode", "Get BIOS POST code",
            new BIOSPostCodeCommand());

    /* Tag for Location */
    Argument tagLocFullTag = new Argument("fullTag <dc> <rm> <ro> <rk> <n1> <n2> <m> <c> <p>",
            "fullTag", "Set all location tags",
            new TagLocFullTagCommand());

    /**
     * tagLoc and its sixteen leaves are linked in initialFunctions, and tagLoc itself is marked
     * hidden.
     */
    Argument tagLocDatacenter = new Argument("datacenter <id>",
            "datacenter", "Set data center ID",
            new TagLocDataCenterCommand());

    Argument tagLocRoom = new Argument("room <id>",
            "room", "Set room ID",
            new TagLocRoomCommand());

    Argument tagLocRow = new Argument("row <id>",
            "row", "Set row ID",
            new TagLocRowCommand());

    Argument tagLocRack = new Argument("rack <id>",
            "rack", "Set rack ID",
            new TagLocRackCommand());

    Argument tagLocNumber = new Argument("number <major> [minor]",
            "number", "Set major/minor number",
            new TagLocNumberCommand());

    Argument tagLocMBType = new Argument("mbType <id>",
            "mbType", "Set MB type",
            new TagLocMBTypeCommand());

    Argument tagLocChassis = new Argument("chassis <id>",
            "chassis", "Set chassis type",
            new TagLocChassisTypeCommand());

    Argument tagLocPower = new Argument("power <id>",
            "power", "Set power supply type",
            new TagLocPowerTypeCommand());

    Argument tagLocOS = new Argument("os <id>",
            "os", "Set OS type",
            new TagLocOSTypeCommand());

    Argument tagLocOEMString = new Argument("oemString <string>",
            "oemString", "Set OEM string",
            new TagLocOEMStringCommand());

    Argument tagLocInfo = new Argument("info",
            "info", "Display location tags",
            new TagLocInfoCommand());

    Argument tagLocLabel = new Argument("label",
            "label", "Display location label",
            new TagLocLabelCommand());

    Argument tagLocClear = new Argument("clear",
            "clear", "Clear location tags",
            new TagLocClearCommand());

    Argument tagLocExport = new Argument("export [filename]",
            "export", "Export location tags to file",
            new TagLocExportCommand());

    Argument tagLocImport = new Argument("import [filename]",
            "import", "Import location tags from file",
            new TagLocImportCommand());

    /* found */
    Argument foundList = new Argument("list",
            "list", "List found IPMI devices",
            new FoundListCommand());

    /**
     * The leaves under found are attached in the order list, clear, copy, copyAll, saveAs,
     * refresh.
     */
    Argument foundClear = new Argument("clear",
            "clear", "Clear found IPMI devices",
            new FoundClearCommand());

    Argument foundCopy = new Argument("copy <index...>",
            "copy", "Copy found devices into current group",
            new FoundCopyCommand());

    Argument foundCopyAll = new Argument("copyAll",
            "copyAll", "Copy all found devices into current group",
            new FoundCopyAllCommand());

    Argument foundSaveAs = new Argument("saveAs <filename>",
            "saveAs", "Save found devices to file",
            new FoundSaveAsCommand());

    /**
     * refresh takes an optional clear word as a parameter.
     */
    Argument foundRefresh = new Argument("refresh [clear]",
            "refresh", "List found IPMI device types",
            new FoundCommand());

    /* mg */
    Argument mgList = new Argument("list",
            "list", "List managed systems",
            new MgListCommand());

    /**
     * mg leaves attached in the order list, save, load, curr, found, sort, clear, refresh.
     */
    Argument mgSave = new Argument("save <filename>",
            "save", "Save managed systems to file",
            new MgSaveCommand());

    Argument mgLoad = new Argument("load <filename>",
            "load", "Load managed systems from file",
            new MgLoadCommand());

    Argument mgCurr = new Argument("curr",
            "curr", "Switch to default group",
            new MgDefaultCommand());

    Argument mgFound = new Argument("found",
            "found", "Switch to found group",
            new MgFoundCommand());

    /**
     * sort takes a key word and an optional desc word as parameters.
     */
    Argument mgSort = new Argument("sort <IP|BOARD|LOC|BMC> [desc]",
            "sort", "Sort managed systems",
            new MgSortCommand());

    Argument mgClear = new Argument("clear",
            "clear", "Clear managed systems",
            new MgClearCommand());

    Argument mgRefresh = new Argument("refresh",
            "refresh", "Refresh location tags of managed systems",
            new MgRefreshCommand());

    /* hdd */
    Argument hddMap = new Argument("map [device id]",
            "map", "HDD map",
            new HDDMapCommand());

    /**
     * hdd leaves attached in the order map, info, disk, mapLogical, infoLogical, diskLogical.
     */
    Argument hddInfo = new Argument("info [device id]",
            "info", "HDD information",
            new HDDInfoCommand());

    Argument hddDisk = new Argument("disk <index> [device id]",
            "disk", "HDD disk information",
            new HDDDiskCommand());

    Argument hddMapLogical = new Argument("mapLogical",
            "mapLogical", "Logical HDD map",
            new HDDMapLogicalCommand());

    Argument hddInfoLogical = new Argument("infoLogical",
            "infoLogical", "Logical HDD information",
            new HDDInfoLogicalCommand());

    Argument hddDiskLogical = new Argument("diskLogical <index>",
            "diskLogical", "Logical HDD disk information",
            new HDDDiskLogicalCommand());

    /* bbp */
    Argument bbpStatus = new Argument("status [<busId> <SlaAddr>]",
            "status", "Battery Backup Power status",
            new BBPStatusCommand());

    /**
     * The bbp leaves take their module, day, on|off and seconds values as parameters.
     */
    Argument bbpAutoDischarge = new Argument("autoDischarge <module> <day>",
            "autoDischarge", "Set auto discharge interval",
            new BBPAutoDischargeCommand());

    Argument bbpUserDischarge = new Argument("userDischarge <module>",
            "userDischarge", "Start user discharge",
            new BBPUserDischargeCommand());

    Argument bbpShutDown = new Argument("shutDown <on|off> [sec]",
            "shutDown", "Set shutdown timeout",
            new BBPShutDownSettingCommand());

    Argument bbpShutDownTime = new Argument("shutDownTime",
            "shutDownTime", "Get shutdown timeout",
            new BBPShutDownTimeoutCommand());

    /* task */
    Argument taskRun = new Argument("run <IP> <ID> <PW> <Cmd...>",
            "run", "Run a command in background",
            new TaskRunCommand());

    /**
     * The task leaves other than run, removeAll, getKeys and status take a task id parameter.
     */
    Argument taskCommand = new Argument("command <TaskID>",
            "command", "Get command of task",
            new TaskCommandCommand());

    Argument taskStartTime = new Argument("startTime <TaskID>",
            "startTime", "Get start time of task",
            new TaskStartTimeCommand());

    Argument taskEndTime = new Argument("endTime <TaskID>",
            "endTime", "Get end time of task",
            new TaskEndTimeCommand());

    Argument taskState = new Argument("state <TaskID>",
            "state", "Get state of task",
            new TaskStateCommand());

    Argument taskExitCode = new Argument("exitCode <TaskID>",
            "exitCode", "Get exit code of task",
            new TaskExitCodeCommand());

    Argument taskMessage = new Argument("message <TaskID>",
            "message", "Get message of task",
            new TaskMesasgeCommand());

    Argument taskRemove = new Argument("remove <TaskID>",
            "remove", "Remove a task",
            new TaskRemoveCommand());

    Argument taskMessage2File = new Argument("message2File <TaskID> <filename>",
            "message2File", "Save message of task to file",
            new TaskMessage2FileCommand());

    Argument taskRemoveAll = new Argument("removeAll",
            "removeAll", "Remove all tasks",
            new TaskRemoveAllCommand());

    Argument taskGetKeys = new Argument("getKeys",
            "getKeys", "List task IDs",
            new TaskGetKeysCommand());

    Argument taskStatus = new Argument("status",
            "status", "Display status of all tasks",
            new TaskStatusCommand());

    /**
     * size is the last child attached under task.
     */
    Argument taskSize = new Argument("size <number>",
            "size", "Set number of tasks running at once",
            new TaskSizeCommand());

    /* mbt */
    Argument mbtStart = new Argument("start <SIP> <EIP> <MBT iniFile>",
            "start", "Start MBT process",
            new MBTStartCommand());

    /**
     * mbt leaves attached in the order start, stop, status, found, remove, oem, monitor,
     * deactivateKey, rot.
     */
    Argument mbtStop = new Argument("stop",
            "stop", "Stop MBT process",
            new MBTStopCommand());

    Argument mbtStatus = new Argument("status",
            "status", "MBT process status",
            new MBTStatusCommand());

    Argument mbtFound = new Argument("found",
            "found", "List devices found by MBT process",
            new MBTFoundCommand());

    Argument mbtRemove = new Argument("remove <TaskID>",
            "remove", "Remove a task of MBT process",
            new MBTRemoveCommand());

    Argument mbtOEM = new Argument("oem $TASKID <option>",
            "oem", "MBT OEM command",
            new MBTOEMCommand());

    Argument mbtMonitor = new Argument("monitor <on|off> [internal]",
            "monitor", "MBT monitor",
            new MBTMonitorCommand());

    Argument mbtDeactivateKey = new Argument("deactivateKey [type]",
            "deactivateKey", "Deactivate Node product key",
            new MBTDeactivateKeyCommand());

    /**
     * rot is hidden. Its children are provision, cpld, copy and erase, in that order.
     */
    Argument mbtROT = new Argument("rot", "rot", "Root of Trust");

    Argument mbtROTProvison = new Argument("provision", "provision", "RoT provision");

    Argument mbtROTCPLD = new Argument("cpld", "cpld", "RoT CPLD");

    /**
     * copy and erase are leaves directly under rot. cpld and provision hold their own leaves.
     */
    Argument mbtROTCopy = new Argument("copy",
            "copy", "RoT copy",
            new MBTROTCopyCommand());

    Argument mbtROTErase = new Argument("erase",
            "erase", "RoT erase",
            new MBTROTEraseCommand());

    Argument mbtROTCPLDUpdate = new Argument("update <filename> [TTL]",
            "update", "Update RoT CPLD",
            new MBTROTCPLDUpdateCommand());

    Argument mbtROTCPLDVersion = new Argument("version",
            "version", "Get RoT CPLD version",
            new MBTROTCPLDVersionCommand());

    Argument mbtROTCPLDKeyStatus = new Argument("keyStatus",
            "keyStatus", "Get RoT CPLD key signed status",
            new MBTROTCPLDKeySignedStatusCommand());

    Argument mbtROTProvisonStatus = new Argument("status",
            "status", "RoT provision status",
            new MBTROTProvisionStatusCommand());

    Argument mbtROTProvisonStart = new Argument("start",
            "start", "Start RoT provision",
            new MBTROTProvisionStartCommand());

    /* TwinPro */
    Argument tpInfo = new Argument("info        ", "info", "Get TwinPro MCU information", new TPInfoCommand());
    Argument tpNodeID = new Argument("nodeID      ", "nodeID", "Get Node ID", new TPGetNodeIDCommand());
    Argument tpSystemName = new Argument("systemName [name]", "systemName", "Get/Set System Name", new TPSystemNameCommand());
    Argument tpChassisLocation = new Argument("chassisLocation [<b1> <b2> <b3> <b4> <b5>]", "chassisLocation",
            "Get/Set Chassis Location", new TPChassLocationCommand());
    Argument tpBPLocation = new Argument("bpLocation [location]", "bpLocation", "Get/Set BackPlane Location",
            new TPBPLocationCommand());

    // OEM commands
    Argument tpBPNID = new Argument("bpnID", "bpnID", "Get BPN ID", new TPGetBPNIDCommand());
    Argument tpBPNRevision = new Argument("bpnRevision", "bpnRevision", "Get BPN Revision",
            new TPGetBPNRevisionCommand());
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
    Argument tpBPNumber = new Argument("bpNumber    [data]", "bpNumber", "Get/Set Back Plane Model Number",
            new TPBackPlaneModelNumberCommand());
    Argument tpChassisName = new Argument("chassisName [data]", "chassisName", "Get/Set Chassis Name",
            new TPChassisNameCommand());
    Argument tpNodeSize = new Argument("nodeSize [size]", "nodeSize", "Get/Set Node Size", new TPNodeSizeCommand());
    Argument tpConfigID = new Argument("configID [id]  ", "configID", "Get/Set Config ID", new TPConfigIDCommand());
    /**
     * mcuID and mcuUpdate are attached under tp and hidden from help.
     */
    Argument mcuID = new Argument("mcuID", "mcuID", "Get MCUID for MCU Update", new MCUIDCommand());
    Argument mcuUpdate = new Argument("mcuUpdate <filename>", "mcuUpdate", "Update MCU firmware (Twin Backplane)",
            new MCUUpdateCommand());
    Argument lcmcUpdate = new Argument("lcmcUpdate <filename>", "lcmcUpdate",
            "Update LCMC firmware (MicroCloud Backplane)", new TPLCMCUpdateCommand());


    /**
     * Attached under wsISO in the order status, mount, umount.
     */
    Argument wsISOStatus = new Argument("status", "status", "Status of Virtual Media", new WSISOStatus());
    Argument wsISOMount = new Argument("mount <...>", "mount", "mount ISO file", new WSISOMount());
    Argument wsISOUmount = new Argument("umount", "umount", "umount ISO file", new WSISOUmount());

    /**
     * x10cfg is attached under ipmiOEM before its own children are added later in
     * initialFunctions. Links are object references, so that order works.
     */
    Argument ipmiOEMX10Cfg = new Argument("x10cfg", "x10cfg", "OEM configuration setting for X10 and later");
    Argument ipmiOEMX10CfgLDAP = new Argument("ldap <...>", "ldap", "Configure LDAP authentication",
            new IPMIOEMLDAPCommand());
    /**
     * Group with list, server, add and delete.
     */
    Argument ipmiOEMX10CfgAD = new Argument("ad", "ad", "Configure active directory authentication");
    Argument ipmiOEMX10CfgRadius = new Argument("radius <...>", "radius", "Configure RADIUS",
            new IPMIOEMRadiusCommand());
    /**
     * Group with list, status, add, edit and delete.
     */
    Argument ipmiOEMX10CfgIpCtrl = new Argument("ipCtrl ", "ipCtrl", "Configure IP access rules");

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
     * ntp children are attached as list, state, timezone, daylight, primary, secondary, so help
     * shows daylight before the server leaves.
     */
    Argument ipmiOEMX10CfgNTP = new Argument("ntp", "ntp", "Configure Date and Time Settings");
    Argument ipmiOEMX10CfgNTPList = new Argument("list", "list", "List configuration date and time setting",
            new IPMIOEMNTPListCommand());
    Argument ipmiOEMX10CfgNTPState = new Argument("state [enable|disable]", "state", "Get/Set NTP state",
            new IPMIOEMNTPStateCommand());
    Argument ipmiOEMX10CfgNTPTimeZone = new Argument("timezone [-1200 ~ +1400][index]", "timezone",
            "Get/Set NTP time zone", new IPMIOEMNTPTimeZoneCommand());
    Argument ipmiOEMX10CfgNTPPrimary = new Argument("primary [server]", "primary", "Get/Set primary NTP server",
            new IPMIOEMNTPPrimaryCommand());
    Argument ipmiOEMX10CfgNTPSecondary = new Argument("secondary [server]", "secondary",
            "Get/Set secondary NTP server", new IPMIOEMNTPSecondaryCommand());
    Argument ipmiOEMX10CfgNTPDaylight = new Argument("daylight [yes|no]", "daylight",
            "Get/Set NTP daylight saving time", new IPMIOEMNTPDaylightCommand());

    /**
     * ddns group with list, state, server, hostname and tsig.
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
     * alert group with list, level, ip, mail, subject, message, send and delete.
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
     * smtp group with list, ssl, server, port, user, password and sender.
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
    Argument ipmiOEMX10CfgSMTPPassword = new Argument("password <password>", "password", "Set SMTP password",
            new IPMIOEMSMTPPasswordCommand());
    Argument ipmiOEMX10CfgSMTPSender = new Argument("sender <mail>", "sender", "Get/Set SMTP sender's address",
            new IPMIOEMSMTPSenderCommand());
    /**
     * dns and dnsMode are attached directly under x10cfg, not under a DNS group.
     */
    Argument ipmiOEMX10CfgDNSSender = new Argument("dns [<ip> [number]]", "dns", "Get/Set DNS IPv4/v6",
            new IPMIOEMDNSStateCommand());

    Argument ipmiOEMX10CfgDNSMode = new Argument("dnsMode [<protocol> <mode>]", "dnsMode", "Get/Set DNS Mode IPv4/v6",
            new IPMIOEMDNSModeCommand());
    /**
     * The five port leaves share IPMIOEMSetPortServiceCommand, each built with its own integer.
     * The typed port arrives as a parameter.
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
     * ssl uses a separate command class from the port leaves and takes y or n as a parameter.
     */
    Argument ipmiOEMPortServiceSSL = new Argument("ssl [y/n]", "ssl", "Enable/Disable SSL redirection",
            new IPMIOEMSetPortServiceSSLCommand());

    /**
     * set, verify and lock sit under the hidden uniquePassword group.
     */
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
    /**
     * check and update are the psu group's two attached children.
     */
    Argument psuUpdate = new Argument("update <slaveAddr> < file>", "update", "Update power supply firmware", new IPMIPSUUpdateCommand());
    Argument psueBayUpdate = new Argument("ebayupdate <slaveAddr> < file>", "ebayupdate", "Update power supply firmware (eBay)", new PSUeBayUpdateCommand());



    // TAS commands
    Argument ipmiTASInfo = new Argument("info", "info", "Get TAS Information", new IPMITASInfoCommand());
    /**
     * The TAS leaves are attached in the order info, pause, resume, refresh, clear, period.
     */
    Argument ipmiTASPause = new Argument("pause", "pause", "Pause TAS Service", new IPMITASPauseCommand());
    Argument ipmiTASResume = new Argument("resume", "resume", "Resume TAS Service", new IPMITASResumeCommand());
    Argument ipmiTASRefresh = new Argument("refresh", "refresh", "Trigger TAS to recollect data",
            new IPMITASRefreshCommand());
    Argument ipmiTASClear = new Argument("clear", "clear", "Clear TAS collected data in BMC",
            new IPMITASClearCommand());
    /**
     * The 5 to 60 second range appears only in the help text.
     */
    Argument ipmiTASPeriod = new Argument("period <sec>", "period", "Set TAS update period (limit 5 to 60 sec)",
            new IPMITASPeriodCommand());
    Argument ipmiTASExec = new Argument("exec <cmd>", "exec", "Execute a user's specified command",
            new IPMITASExecCommand());

    // Node product key commands
    Argument nodeKeyList = new Argument("list", "list", "List Node Product Key", new NodeProductkeyListCommand());
    /**
     * Hidden in initialFunctions but still matched by parse.
     */
    Argument nodekeyRemove = new Argument("remove", "remove", "Remove HSM Product Key for X12 and above",
            new NodeProductkeyRemoveCommand());

    // NVME in band commands
    Argument nvmeList = new Argument("list                              ", "list", "NVME Summary",
            new NVMEIBListCommand());
    /**
     * The nvme entries use padded first strings so the usage column lines up in help.
     */
    Argument nvmeInfo = new Argument("info                              ", "info", "PCIe SSD NVME Info",
            new NVMEInfoCommand());
    Argument nvmeRescan = new Argument("rescan                            ", "rescan", "Rescan all devices by in band",
            new NVMEIBRescanCommand());

    // out of band commands
    Argument nvmeInsert = new Argument("insert     <aoc> <group> <slot>   ", "insert", "Insert SSD by out of band",
            new NVMEInsertSSDCommand());

    Argument nvmeSmartData = new Argument("smartData  [HDD Name]             ", "smartData", "NVME SMART Data",
            new NVMEIBSmartInfoCommand());
    Argument nvmeLocate = new Argument("locate     <HDD Name>             ", "locate", "Locate SSD",
            new NVMELocateSSDCommand());
    Argument nvmeStopLocate = new Argument("stopLocate <HDD Name>             ", "stopLocate",
            "Stop Locate SSD", new NVMEStopLocateSSDCommand());
    Argument nvmeRemove = new Argument("remove     <HDD Name>             ", "remove", "Remove NVME device",
            new NVMEIBRemoveCommand());
    Argument nvmeGetVPD = new Argument("getVPD <aoc> <group> <slot> < file>", "getVPD",
            "get VPD file from BMC", new NVMEGetVPDCommand());
    Argument nvmeSetVPD = new Argument("setVPD <aoc> <group> <slot> < file>", "setVPD",
            "upload VPD file to BMC", new NVMESetVPDCommand());
    Argument nvmeFWupdate = new Argument("fwupdate <aoc> <group> <slot> <controller> <fileName>",
            "fwupdate", "update NVME-MI firmware", new NVMEFWUpdateCommand());

    // SMBIOS commands
    Argument smbios = new Argument("smbios", "smbios", "Display SMBIOS information");
    /**
     * cableID sits under mdr beside smbios, not inside smbios.
     */
    Argument cableID = new Argument("cableID", "cableID", "Display PCIe Cable EEPROM Data", new PCIeCableIDCommand());
    /**
     * The smbios section leaves share SmbiosCommand, each built with the string form of a
     * different SmbiosEnum constant.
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
     * all and summary pass literal strings to the same SmbiosCommand class, rather than enum
     * names.
     */
    Argument smbiosAll = new Argument("all", "all", "Display all information", new SmbiosCommand("all"));
    Argument smbiosSummary = new Argument("summary", "summary", "Display summary information", new SmbiosCommand("summary"));
    /**
     * dumpToFile is the last smbios child and takes a file name parameter.
     */
    Argument smbiosDumpToFile = new Argument("dumpToFile <filename>", "dumpToFile",
            "Dump SMBIOS data to file", new SmbiosDumpToFileCommand());

    // Marvell raid device
    Argument marvellVPDInfo = new Argument("info", "info", "Read Marvell Raid VPD status", new MarvellVPDInfoCommand());
    /**
     * info, write and version are linked under marvellVPD in every build.
     */
    Argument marvellVPDWrite = new Argument("write", "write", "Write Marvell Raid VPD status", new MarvellVPDWriteCommand());
    Argument marvellVPDVersion = new Argument("version", "version", "Get Marvell Raid Component Version", new MarvellComponentVersionCommand());

    // VRM
    Argument vrmFileFormat = new Argument("fileformat < file path>", "fileformat", "Display vrm file format", new VRMFileFormatCommand());
    /**
     * compare and update are groups with no command. 3746 is a child of both, built as separate
     * nodes with different command classes.
     */
    Argument vrmCompare = new Argument("compare", "compare", "Check if the file matches current VRM value");
    Argument vrmCompare3746 = new Argument("3746 <file1 path> <file2 path>", "3746", "Check for chip PX3746", new VRMCompare3746Command());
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
     * Attached under ipmiWatchdog in the order reset, set, info. set takes action, countdown and
     * interval as parameters.
     */
    Argument watchdogSet = new Argument("set <action> <countdown> <interval>", "set", "Set watchdog timer",
            new WatchdogSetCommand());
    Argument watchdogGet = new Argument("info                               ", "info", "Get watchdog timer",
            new WatchdogGetCommand());

    // Diagnostics commands
    Argument diagStart = new Argument("start <diag Image>", "start", "Start diagnostics on target system", new DiagStartCommand());
    /**
     * start, download and display each take one file-type parameter.
     */
    Argument diagDownload = new Argument("download <filename>", "download", "Download diagnostic result", new DiagDownloadCommand());
    Argument diagDisplay = new Argument("display <JSON file>", "display", "Display diagnostic result from file", new DiagDisplayCommand());

    // Maintenance event log commands
    Argument melList = new Argument("list [<begin> <end>][last][-y Years][-m Months][-d Days]", "list",
            "List maintenance event log", new EventListCommand(1));
    
    /**
     * download and clear follow list under mel. clear takes an optional 0 or 1.
     */
    Argument melDownload = new Argument("download <filename>", "download",
            "Download BMC maintenance event log to a file", new MELDownloadCommand());
    Argument melClear = new Argument("clear [0|1]", "clear", "Clear BMC maintenance event log (without/with log)",
            new MELClearCommand());

    // Midplane FRU commands
    Argument midFRUList = new Argument("list", "list", "Display FRU information in midplane",
            new MidplaneFRUListCommand());
    /**
     * midFRU attaches init first, then list, write and read.
     */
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
     * accountService has no command. It routes to ad, ldap, radius and lockoutSetting.
     */
    Argument redfishAccount = new Argument("accountService", "accountService",
            "Redfish account service");

	
	/**
	 * Attached under redfish with info and install as its two children.
	 */
	Argument redfishfwInventory = new Argument("firmwareInventory", "firmwareInventory", "Firmware inventory management");
	Argument redfishipctrl = new Argument("ipctrl", "ipctrl", "IP access control");
	Argument redfishAccountAD = new Argument("ad", "ad", "ActiveDirectory settings");
	Argument redfishAccountLDAP = new Argument("ldap", "ldap", "LDAP settings");
	/**
	 * radius is a leaf under accountService, so its "<...>" words arrive as parameters.
	 */
	Argument redfishAccountRadius = new Argument("radius <...>", "radius", "Radius settings", new RadiusCommand());
	Argument redfishEvent = new Argument("eventService", "eventService", "Redfish event");
	Argument redfishAlert = new Argument("alert", "alert", "List, set, delete and send test alert");
	Argument redfishSMTP = new Argument("smtp", "smtp", "Configure the SMTP mail server");
	Argument redfishHostInterface = new Argument("hostInterface", "hostInterface", "Host Interface");
	/**
	 * bpnCPLDUpdate takes a CPLD file name as its parameter.
	 */
	Argument redfishBPNCPLDUpdate = new Argument("bpnCPLDUpdate <CPLD file>", "bpnCPLDUpdate", "Update BPN CPLD", new BPNCPLDUpdate());
	Argument redfishBIOSConfiguration = new Argument("biosConfiguration", "biosConfiguration", "BIOS configuration");
	Argument redfishKVM = new Argument("kvm", "kvm", "HTML5 version iKVM", new RedfishHTML5KVMCommand());
	/**
	 * mbCPLDUpdate is hidden in initialFunctions but still parses.
	 */
	Argument redfishMotherboardCPLDUpdate = new Argument("mbCPLDUpdate <CPLD file>", "mbCPLDUpdate", "Update Motherboard CPLD", new MotherBoardCPLDUpdate());
	Argument redfishSNMP = new Argument("snmp", "snmp", "SNMP settings");
	Argument redfishSNMPv2 = new Argument("snmpv2", "snmpv2", "SNMPv2 settings");
	Argument redfishSNMPv3 = new Argument("snmpv3", "snmpv3", "SNMPv3 settings");
	/**
	 * The three status leaves for snmp, snmpv2 and snmpv3 share SNMPStatusCommand. Each is built
	 * with its own property path string.
	 */
	Argument redfishSNMPStatus = new Argument("status [enabled]", "status", "Enable/Disable SNMP Service", new SNMPStatusCommand("SNMP/ProtocolEnabled"));
	Argument redfishSNMPList = new Argument("list", "list", "Display SNMP settings", new SNMPListCommand());
	Argument redfishSNMPv2Status = new Argument("status [enabled]", "status", "Enable/Disable SNMPv2 Service", new SNMPStatusCommand("SNMP/EnableSNMPv2c"));
	Argument redfishSNMPv2Add = new Argument("add <name> <community string> <mode>", "add", "Add new community setting", new SNMPv2AddCommand());
	Argument redfishSNMPv2Edit = new Argument("edit <id> <name> <community string> <mode>", "edit", "Edit community setting", new SNMPv2EditCommand());
	/**
	 * delete takes an optional id parameter.
	 */
	Argument redfishSNMPv2Delete = new Argument("delete [id]", "delete", "Delete community settings", new SNMPv2DeleteCommand());
	Argument redfishSNMPv2CommunityMode = new Argument("communityString [mode]", "communityString", "Get/Set community string display mode", new SNMPv2CommunityModeCommand());
	Argument redfishSNMPv3Status = new Argument("status [enabled]", "status", "Enable/Disable SNMPv3 Service", new SNMPStatusCommand("SNMP/EnableSNMPv3"));
	Argument redfishSNMPv3AuthMode = new Argument("authentication [protocol]", "authentication", "Get/Set SNMPv3 authentication protocol", new SNMPv3AuthCommand());
	Argument redfishSNMPv3PrivMode = new Argument("private [protocol]", "private", "Get/Set SNMPv3 private protocol", new SNMPv3PrivCommand());
	Argument redfishHostInterfaceStatus = new Argument("status [enabled]", "status", "Enable/Disable Host Interface", new HIStatusCommand());
	/**
	 * The ad group's children are attached as status, list, addAddress, addRole, deleteAddress,
	 * deleteRole.
	 */
	Argument redfishAccountADstatus = new Argument("status [enabled]", "status", "Enable/Disable Active Directory Service", new ADStatusCommand());
	Argument redfishAccountADlist = new Argument("list", "list", "List active directory server and role group", new ADListCommand());
	Argument redfishAccountADAddAddress = new Argument("addAddress <IP> <Port>", "addAddress", "Add new server address", new ADAddAddressCommand());
	Argument redfishAccountADDeleteAddress = new Argument("deleteAddress <number>", "deleteAddress", "Delete server address", new ADDeleteAddressCommand());
	Argument redfishAccountADAddRemoteRole = new Argument("addRole <group> <user> <role>", "addRole", "Add remote role mapping", new ADAddRemoteRoleCommand());
	Argument redfishAccountADDeleteRemoteRole = new Argument("deleteRole <number>", "deleteRole", "Delete remote role mapping", new ADDeleteRemoteRoleCommand());
	/**
	 * The ldap group's children are attached as info, status, bindDN, bindPassword, username,
	 * group, and the add and delete pairs.
	 */
	Argument redfishAccountLDAPInfo = new Argument("info", "info", "LDAP Information", new LDAPInfoCommand());
	Argument redfishAccountLDAPstatus = new Argument("status [enabled]", "status", "Enable/Disable LDAP Service", new LDAPStatusCommand());
	Argument redfishAccountLDAPUser = new Argument("username [username]", "username", "Get/Set username attribute", new LDAPUsernameAttributeCommand());
	Argument redfishAccountLDAPGroup = new Argument("group [group attribute]", "group", "Get/Set group attribute", new LDAPGroupAttributeCommand());
	Argument redfishAccountLDAPAddAddress = new Argument("addAddress <IP> <Port> [ssl]>", "addAddress", "Add new server address", new LDAPAddAddressCommand());
	Argument redfishAccountLDAPDeleteAddress = new Argument("deleteAddress <number>", "deleteAddress", "Delete server address", new LDAPDeleteAddressCommand());
	Argument redfishAccountLDAPAddSearchBase = new Argument("addSearchBase <search base>", "addSearchBase", "Add search base", new LDAPAddSearchBaseCommand());
	Argument redfishAccountLDAPDeleteSearchBase = new Argument("deleteSearchBase <number>", "deleteSearchBase", "Delete search base", new LDAPDeleteSearchBaseCommand());
	Argument redfishAccountLDAPAddRemoteRole = new Argument("addRole <group> <user> <role>", "addRole", "Add remote role mapping", new LDAPAddRemoteRoleCommand());
	Argument redfishAccountLDAPDeleteRemoteRole = new Argument("deleteRole <number>", "deleteRole", "Delete remote role mapping", new LDAPDeleteRemoteRoleCommand());
	Argument redfishAccountLDAPBindDN = new Argument("bindDN [name]", "bindDN", "Bind DN", new LDAPBindDNCommand());
	Argument redfishAccountLDAPBindPassword = new Argument("bindPassword <password>", "bindPassword", "Set bind password", new LDAPBindPasswordCommand());
	Argument redfishAccountLockoutSetting = new Argument("lockoutSetting [...]", "lockoutSetting", "Manage lockout settings", new AccountLockoutSettingCommand());
	/**
	 * info and install are the two firmwareInventory leaves.
	 */
	Argument redfishfwInventoryInfo = new Argument("info", "info", "Get firmware inventory information", new FirmwareInventoryInfoCommand());
	Argument redfishfwInventoryInstall = new Argument("install", "install", "firmware inventory actions", new FirmwareInventoryInstallCommand());
	Argument redfishipctrlStatus = new Argument("status [enabled]", "status", "Enable/Disable IP access control", new IPCtrlStatusCommand());
	Argument redfishipctrlList = new Argument("list", "list", "List IP access control", new IPCtrlListCommand());
	/**
	 * parse compares values without regard to case, so both "add" and "Add" reach this node.
	 */
	Argument redfishipctrlAdd = new Argument("Add <IP> <Prefix> <Policy>", "Add", "Add IP access control policy", new IPCtrlAddCommand());
	Argument redfishipctrlEdit = new Argument("edit <rule no> <IP> <Prefix> <Policy>", "edit", "Edit IP access control policy", new IPCtrlEditCommand());
	Argument redfishipctrlDelete = new Argument("delete <rule no>", "delete", "Delete IP access control policy", new IPCtrlDeleteCommand());
	/**
	 * The alert leaves are attached as list, the four set leaves, delete and sendTest.
	 */
	Argument redfishListAlert = new Argument("list", "list", "List alert settings", new AlertListCommand());
	Argument redfishSetAlertSNMPv1 = new Argument("setSNMPv1 <..>", "setSNMPv1", "Set alert by SNMPv1", new AlertSetSNMPv1Command());
	Argument redfishSetAlertSNMPv3 = new Argument("setSNMPv3 <..>", "setSNMPv3", "Set alert by SNMPv3", new AlertSetSNMPv3Command());
	Argument redfishSetAlertSMTP = new Argument("setSMTP <..>", "setSMTP", "Set alert by SMTP", new AlertSetSMTPCommand());
	Argument redfishSetAlertRedfish = new Argument("setRedfish <..>", "setRedfish", "Set alert by Redfish", new AlertSetRedfishCommand());
	Argument redfishDelAlert = new Argument("delete <number>", "delete", "Delete alert", new AlertDeleteCommand());
	Argument redfishSendAlert = new Argument("sendTest", "sendTest", "Send alert test", new AlertSendTestCommand());
	/**
	 * The redfish smtp leaves are attached as list, server, port, protocol, authentication, user,
	 * password, sender.
	 */
	Argument redfishSMTPList = new Argument("list", "list", "List SMTP mail server configuration", new SMTPListCommand());
	Argument redfishSMTPServerAddress = new Argument("server [server name]", "server", "Get/Set SMTP server", new SMTPServerAddressCommand());
	Argument redfishSMTPPort = new Argument("port [number]", "port", "Get/Set SMTP port number", new SMTPPortCommand());
	Argument redfishSMTPConnectionProtocol = new Argument("protocol [mode]", "protocol", "Get/Set SMTP connection protocol", new SMTPConnectionProtocolCommand());
	Argument redfishSMTPAuthenticationProtocol = new Argument("authentication [mode]", "authentication", "Get/Set SMTP authentication protocol", new SMTPAuthenticationProtocolCommand());
	Argument redfishSMTPUsername = new Argument("user [name]", "user", "Get/Set SMTP user name", new SMTPUsernameCommand());
	Argument redfishSMTPPassword = new Argument("password <password>", "password", "Set SMTP password", new SMTPPasswordCommand());
	Argument redfishSMTPSenderAddress = new Argument("sender [mail]", "sender", "Get/Set SMTP sender's address", new SMTPSenderAddressCommand());
	/**
	 * Under biosConfiguration, get, set, menu, list, reset and search are attached first; save and
	 * load follow.
	 */
	Argument redfishBIOSConfigurationGet = new Argument("get [command]", "get", "Get BIOS Configuration", new BIOSConfigurationGetCommand());
	Argument redfishBIOSConfigurationSet = new Argument("set <command> <value>", "set", "Set BIOS Configuration", new BIOSConfigurationSetCommand());
	Argument redfishBIOSConfigurationMenu = new Argument("menu", "menu", "Display BIOS Configuration menu", new BIOSConfigurationMenuCommand());
	Argument redfishBIOSConfigurationSearch = new Argument("search [keyword]", "search", "Search BIOS Configuration keyword", new BIOSConfigurationSearchCommand());
	Argument redfishBIOSConfigurationSave = new Argument("save [<filename> [option]]", "save", "BIOS Configuration backup to property file", new BIOSConfigurationSaveCommand());
	Argument redfishBIOSConfigurationLoad = new Argument("load <filename>", "load", "BIOS Configuration restore from property file", new BIOSConfigurationLoadCommand());
	Argument redfishBIOSConfigurationList = new Argument("list", "list", "Display BIOS Configuration pending setting", new BIOSConfigurationPendingListCommand());
	Argument redfishBIOSConfigurationReset = new Argument("reset [--reboot]", "reset", "Reset BIOS Configuration and clear pending setting", new BIOSConfigurationResetCommand());
	/**
	 * download takes a file name parameter; generate takes none.
	 */
	Argument crashDownload = new Argument("download <fileName>", "download", "Download crash log", new CrashDumpDownloadCommand());
	Argument crashGenerate = new Argument("generate", "generate", "Generate crash log", new CrashDumpGenerateCommand());

	/**
	 * The scc leaves are linked only when GlobalDefine.SCC_CHECKING_TOOL is true.
	 */
	Argument sccDeviceType = new Argument("deviceType", "deviceType", "scc checking device type command", new SCCDeviceTypeCommand());
	Argument sccSystem = new Argument("system", "system", "scc checking systems command", new SCCCheckingSystemCommand());
	Argument sccChassis = new Argument("chassis", "chassis", "scc checking chassis command", new SCCCheckingChassisCommand());
	Argument sccProcessors = new Argument("processors", "processors", "scc checking processors command", new SCCCheckingProcessorsCommand());
	Argument sccDimm = new Argument("memory", "memory", "scc checking memory command", new SCCCheckingMemoryCommand());
	Argument sccSSDP = new Argument("ssdp", "ssdp", "scc checking ssdp command", new SCCCheckingSSDPCommand());
	Argument sccStorage = new Argument("storage", "storage", "scc checking storage command", new SCCCheckingStorageCommand());
	Argument sccLicense = new Argument("license", "license", "scc checking license command", new SCCCheckingLicenseCommand());
	Argument sccMAC = new Argument("ethernetInterfaces", "ethernetInterfaces", "scc checking ethernetInterfaces command", new SCCCheckingLANMACCommand());
	Argument sccGPU = new Argument("gpu", "gpu", "scc checking gpu command", new SCCCheckingGPUCommand());
	
	/**
	 * Stack of node names on the path the recursive help printers are visiting. Each level adds
	 * its own name before recursing and removes it afterwards, so the list is empty again between
	 * top-level calls. The list is shared by both printers.
	 */
	ArrayList commandListTemp = new ArrayList();
	
	/**
	 * Assigns shellMode before calling initialFunctions, because the tree built there depends on
	 * it. The field initializers have already created every node by the time this body runs.
	 */
	public Parser(boolean shellMode) {
		this.shellMode = shellMode;
		initialFunctions();
	}
	/**
	 * Command-line mode: no shell-only branches, and plug-ins are loaded during construction.
	 */
	public Parser() {
		this(false);
	}

	/**
	 * Returns the live root field itself. Anything later added to it, for example by another
	 * loadPlugInCommands call, shows up in what the caller holds.
	 */
	public Argument getArgumentRoot(){
		return this.argumentRoot;
	}
	
	/**
	 * Builds a new nm40 subtree with two leaves on each call. initialFunctions calls it once and
	 * attaches the result to the root, so only the tree keeps a reference to these nodes.
	 */
	private Argument NM40Argument(){
		Argument nm40 = new Argument("nm40", "nm40", "Node Management V4.0");
		Argument setTurboSyncRatio = new Argument("setTurboSyncRatio <socket> <limit>", "setTurboSyncRatio", "Set Turbo Synchronization Ratio", new NM40SetTurboSyncRatioCommand());
		Argument getTurboSyncRatio = new Argument("getTurboSyncRatio <socket> <core>", "getTurboSyncRatio", "Get Turbo Synchronization Ratio", new NM40GetTurboSyncRatioCommand());
		nm40.addNextArgument(setTurboSyncRatio);
		nm40.addNextArgument(getTurboSyncRatio);
		return nm40;
	}
	
	/**
	 * Returns a new group of five leaves. Four of them share NM20SetSuspendPeriodsCommand, each
	 * built with a different ACTION value (ADD, UPDATE, DELETE, CLEAR), so one class handles all
	 * four changes to suspend periods.
	 */
	private Argument NM20PolicySuspendPeriodArgument(){
		Argument policySuspendPeriod = new Argument("policySuspendPeriod", "policySuspendPeriod", "Policy Suspend Periods");
		Argument get = new Argument("get <domainId> <policyId>", "get", "Get Policy Suspend Periods", new NM20GetSuspendPeriodsCommand());
		Argument add = new Argument("add <domainId> <policyId> <startTime> <stopTime> <days>", "add", "Set Policy Suspend Periods", new NM20SetSuspendPeriodsCommand(NM20SetSuspendPeriodsCommand.ACTION.ADD));
		Argument update = new Argument("update <domainId> <policyId> <periodId> [start=<startTime> stop=<stopTime> days=<days>]", "update", "Update Policy Suspend Periods", new NM20SetSuspendPeriodsCommand(NM20SetSuspendPeriodsCommand.ACTION.UPDATE));
		Argument delete = new Argument("delete <domainId> <policyId> <periodId>", "delete", "Delete Policy Suspend Periods", new NM20SetSuspendPeriodsCommand(NM20SetSuspendPeriodsCommand.ACTION.DELETE));
		Argument clear = new Argument("clear <domainId> <policyId>", "clear", "Clear Policy Suspend Periods", new NM20SetSuspendPeriodsCommand(NM20SetSuspendPeriodsCommand.ACTION.CLEAR));
		policySuspendPeriod.addNextArgument(get);
		policySuspendPeriod.addNextArgument(add);
		policySuspendPeriod.addNextArgument(update);
		policySuspendPeriod.addNextArgument(delete);
		policySuspendPeriod.addNextArgument(clear);
		return policySuspendPeriod;
	}
	
	/**
	 * The local dcmi variable hides the dcmi field. The node returned here, attached under nm20,
	 * is a separate object from the root-level dcmi group. The enable and disable leaves share
	 * NM20DCMIActivatePowerLimit, built with 1 and 0.
	 */
	private Argument NM20DcmiArgument(){
		Argument dcmi = new Argument("dcmi", "dcmi", "DCMI Power Management Commands");
		Argument capabilities = new Argument("cap", "cap", "Get DCMI Capability Info", new NM20DCMIGetCapabilityInfo());
		Argument readPower = new Argument("powerReading <mode> [<period>]", "powerReading", "Get Power Reading", new NM20DCMIGetPowerReading());
		Argument powerLimit = new Argument("powerLimit [<action> <limit> <cTime> <period>]", "powerLimit", "Get/Set Power Limit", new NM20DCMIPowerLimit());
		Argument activatePowerLimit = new Argument("powerLimitEnable", "powerLimitEnable", "Enable Power Limit", new NM20DCMIActivatePowerLimit(1));
		Argument deactivatePowerLimit = new Argument("powerLimitDisable", "powerLimitDisable", "Disable Power Limit", new NM20DCMIActivatePowerLimit(0));
		dcmi.addNextArgument(capabilities);
		dcmi.addNextArgument(readPower);
		dcmi.addNextArgument(powerLimit);
		dcmi.addNextArgument(activatePowerLimit);
		dcmi.addNextArgument(deactivatePowerLimit);
		return dcmi;
	}



	//initialFunction
	public void initialFunctions() 
	{
		/*----------level0----------*/
		argumentRoot.addNextArgument(superBlade);
		// initialFunctions first attaches the root children. This order is the order help lists
		// them and the order parse tries them. The superBlade group is added just above this line.
		argumentRoot.addNextArgument(microBlade);
		argumentRoot.addNextArgument(ipmi);
		argumentRoot.addNextArgument(sel);
		argumentRoot.addNextArgument(user);
		argumentRoot.addNextArgument(nm);
		argumentRoot.addNextArgument(nm20);
		argumentRoot.addNextArgument(nm30);
		argumentRoot.addNextArgument(NM40Argument());
		argumentRoot.addNextArgument(dcmi);
		argumentRoot.addNextArgument(bios);
		argumentRoot.addNextArgument(pmInfo);
		argumentRoot.addNextArgument(psfruInfo);
		argumentRoot.addNextArgument(psbbpInfo);
		argumentRoot.addNextArgument(mdr);
        argumentRoot.addNextArgument(generateMicroBladeBIOSUpdateScript);
        argumentRoot.addNextArgument(generateMicroBladeBMCUpdateScript);

		// shell and ch, and also trap, vm, vmw, vmwa and task below, depend on shellMode. So the
		// shell tree and the command-line tree differ only in these root children.
		if(!shellMode)
			argumentRoot.addNextArgument(shell);
		argumentRoot.addNextArgument(ver);
		if(shellMode)
			argumentRoot.addNextArgument(ch);
		argumentRoot.addNextArgument(allHelp);
		argumentRoot.addNextArgument(exec);
		argumentRoot.addNextArgument(execm);
		argumentRoot.addNextArgument(find);
		argumentRoot.addNextArgument(found);
		argumentRoot.addNextArgument(host);
		argumentRoot.addNextArgument(hostRun);
		argumentRoot.addNextArgument(mg);
		// trap is attached only in shell mode. Its children are linked further down in either
		// mode.
		if(shellMode)
			argumentRoot.addNextArgument(trap);
		argumentRoot.addNextArgument(shellCmd);
		argumentRoot.addNextArgument(deploy);
		argumentRoot.addNextArgument(ukvm);
		argumentRoot.addNextArgument(kvm);
		argumentRoot.addNextArgument(kvmw);
		argumentRoot.addNextArgument(kvmwa);
		argumentRoot.addNextArgument(kvmwx9);
		// The three virtual media entries are attached together, and only in shell mode.
		if(shellMode)
		{
			argumentRoot.addNextArgument(vm);
			argumentRoot.addNextArgument(vmw);
			argumentRoot.addNextArgument(vmwa);
		}
		argumentRoot.addNextArgument(debug);
		argumentRoot.addNextArgument(prompt);
		argumentRoot.addNextArgument(sol);
		argumentRoot.addNextArgument(testTime);
		argumentRoot.addNextArgument(hdd);
		argumentRoot.addNextArgument(bbp);
		// task is attached only in shell mode. Its thirteen children are linked later regardless.
		if(shellMode)
			argumentRoot.addNextArgument(task);
		argumentRoot.addNextArgument(rt2fan);
		argumentRoot.addNextArgument(sleep);
		argumentRoot.addNextArgument(mbt);
		argumentRoot.addNextArgument(toLog);
		argumentRoot.addNextArgument(tp);
		argumentRoot.addNextArgument(wsISO);
		argumentRoot.addNextArgument(psu);
		argumentRoot.addNextArgument(tas);
		argumentRoot.addNextArgument(nvme);
		argumentRoot.addNextArgument(nodekey);
		argumentRoot.addNextArgument(rsc);
		argumentRoot.addNextArgument(rko);
		argumentRoot.addNextArgument(healthCheck);
		argumentRoot.addNextArgument(diag);
		// marvellVPD is attached only when its GlobalDefine project flag is true.
		if (GlobalDefine.NUTANIX_PROJECT)
		    argumentRoot.addNextArgument(marvellVPD);
		argumentRoot.addNextArgument(mel);
		argumentRoot.addNextArgument(hwinfo);
		argumentRoot.addNextArgument(bladePosition);
		argumentRoot.addNextArgument(bladecmminfo);
		argumentRoot.addNextArgument(crashDump);
		argumentRoot.addNextArgument(redfish);
		argumentRoot.addNextArgument(midFRU);
		// scc is attached here under this flag, and its children are added under the same test
		// near the end.
		if(GlobalDefine.SCC_CHECKING_TOOL)
			argumentRoot.addNextArgument(scc);

		/*------------level1------------*/
		//superBlade
		superBlade.addNextArgument(superBladesystem);
		// The superBlade children are attached in this order. Help lists them the same way.
		superBlade.addNextArgument(superBladefailure);
		superBlade.addNextArgument(superBladeblade);
		superBlade.addNextArgument(superBladegigabit);
		superBlade.addNextArgument(superBladepower);
		superBlade.addNextArgument(superBladeib);
		superBlade.addNextArgument(superBladecmm);
		superBlade.addNextArgument(superBladelstemp);
		superBlade.addNextArgument(superBladeallBladeSEL);
		superBlade.addNextArgument(superBladeburst);
		superBlade.addNextArgument(superBladelistMac);
		superBlade.addNextArgument(superBlademidPlaneFRU);
		superBlade.addNextArgument(superBladepowerConsumption);

		//superblade blade
		superBladeblade.addNextArgument(allBladeStatus);			//blade st
		// Each "all units" status leaf is added before the index node of its group. That order
		// matters for parse, as the index section explains.
		superBladegigabit.addNextArgument(allGigabitStatus);		//gigabit st
		superBladepower.addNextArgument(allPowerStatus);			//power st
		superBladepower.addNextArgument(powerPolicy);
		superBladeib.addNextArgument(allIBStatus);				//ib st
		superBladecmm.addNextArgument(allCmmStatus);				//cmm st

		// index
		superBladeblade.addNextArgument(bladeIndex);
		// These index nodes must come after the status leaves. parse gives the word to the first
		// empty-valued child it meets, so an index node added first would take "status" before the
		// literal leaf could match it.
		superBladegigabit.addNextArgument(gigabitIndex);
		superBladepower.addNextArgument(powerIndex);
		superBladeib.addNextArgument(ibIndex);
		superBladecmm.addNextArgument(cmmIndex);

		// Blade and gigabit indexes get type 5, and the power, ib and cmm indexes get type 1. How
		// the type is used is decided inside Argument.
		bladeIndex.setArgumentType(5);
		gigabitIndex.setArgumentType(5);
		powerIndex.setArgumentType(1);
		ibIndex.setArgumentType(1);
		cmmIndex.setArgumentType(1);

		//index
		bladeIndex.addNextArgument(bladeStatus);
		// bladeIndex gets ten children: status, power, kvm, uid, sensor, bmc, config, alias, user,
		// sn.
		bladeIndex.addNextArgument(bladePower);
		bladeIndex.addNextArgument(bladeKVM);
		bladeIndex.addNextArgument(bladeUID);
		bladeIndex.addNextArgument(bladeSensors);
		bladeIndex.addNextArgument(bladeBMC);
		bladeIndex.addNextArgument(bladeConfig);
		bladeIndex.addNextArgument(bladeAlias);
		bladeIndex.addNextArgument(bladeUser);
		bladeIndex.addNextArgument(bladeSN);

		//MicroBlade
		microBlade.addNextArgument(microBladeSummary);
		// The microBlade children are attached in an order different from their declaration order.
		// That order controls help listing and match priority.
		microBlade.addNextArgument(microBladeNode);
		microBlade.addNextArgument(microBladeSwitch);
		microBlade.addNextArgument(microBladePsu);
		microBlade.addNextArgument(microBladeFRU);
		microBlade.addNextArgument(microBladePowerConsumption);
		microBlade.addNextArgument(microBladeKVM);
		microBlade.addNextArgument(microBladeCMMDig);

		//PSU
		microBladePsu.addNextArgument(microBladePsuInfo);
		// The psu group's leaves are info, fanMode and fanSpeed.
		microBladePsu.addNextArgument(microBladePsuFanMode);
		microBladePsu.addNextArgument(microBladePsuFanSpeed);

		//microBladeSwitch
		microBladeSwitch.addNextArgument(microBladeSwitchInfo);
		// The switch leaves are attached with lan placed before getTime, so help shows the lan
		// group in the middle.
		microBladeSwitch.addNextArgument(microBladeSwitchPower);
		microBladeSwitch.addNextArgument(microBladeSwitchUsername);
		microBladeSwitch.addNextArgument(microBladeSwitchLan);
		microBladeSwitch.addNextArgument(microBladeSwitchTime);

		//microBladeSwitchLan
		microBladeSwitchLan.addNextArgument(microBladeSwitchLanIP);
		// Four LAN leaves under the switch lan group.
		microBladeSwitchLan.addNextArgument(microBladeSwitchLanIDHCP);
		microBladeSwitchLan.addNextArgument(microBladeSwitchLanMask);
		microBladeSwitchLan.addNextArgument(microBladeSwitchLanGateway);

		//microBladeNode
		microBladeNode.addNextArgument(microBladeNodeSensor);
		// Eleven leaves under the node group, from sensor to systemModel.
		microBladeNode.addNextArgument(microBladeNodeStatus);
		microBladeNode.addNextArgument(microBladeNodePower);
		microBladeNode.addNextArgument(microBladeNodeLanIP);
		microBladeNode.addNextArgument(microBladeNodeLanDHCP);
		microBladeNode.addNextArgument(microBladeNodeLanMAC);
		microBladeNode.addNextArgument(microBladeNodeLanMask);
		microBladeNode.addNextArgument(microBladeNodeLanGateway);
		microBladeNode.addNextArgument(microBladeNodeName);
		microBladeNode.addNextArgument(microBladeNodeUID);
		microBladeNode.addNextArgument(microBladeNodeSysModel);

		//microBladeFRU
		microBladeFRU.addNextArgument(microBladeFruCmm);
		// cmm is attached first above. midPlane, switch and psu follow.
		microBladeFRU.addNextArgument(microBladeFruMidPlane);
		microBladeFRU.addNextArgument(microBladeFruSwitch);
		microBladeFRU.addNextArgument(microBladeFruPSU);

		//BMC
		bladeBMC.addNextArgument(bladeBMCIP);
		// Seven BMC leaves under bladeBMC. ipmb is last.
		bladeBMC.addNextArgument(bladeBMCMac);
		bladeBMC.addNextArgument(bladeBMCGateway);
		bladeBMC.addNextArgument(bladeBMCNetmask);
		bladeBMC.addNextArgument(bladeBMCDHCP);
		bladeBMC.addNextArgument(bladeBMCVLAN);
		bladeBMC.addNextArgument(bladeBMCIPMB);

		//blade User
		bladeUser.addNextArgument(bladeBMCUserList);
		// Five user leaves under bladeUser.
		bladeUser.addNextArgument(bladeBMCUserAdd);
		bladeUser.addNextArgument(bladeBMCUserDelete);
		bladeUser.addNextArgument(bladeBMCUserLevel);
		bladeUser.addNextArgument(bladeBMCUserSetPWD);

		//-----gigabitIndex---
		gigabitIndex.addNextArgument(gbStatus);
		// Seven leaves under gigabitIndex, from status to fd.
		gigabitIndex.addNextArgument(gbPower);
		gigabitIndex.addNextArgument(gbWSS);
		gigabitIndex.addNextArgument(gbIPMode);
		gigabitIndex.addNextArgument(gbBoot);
		gigabitIndex.addNextArgument(gbRestart);
		gigabitIndex.addNextArgument(gbRfd);

		//----powerIndex----
		powerIndex.addNextArgument(powerStatus);
		// Three leaves under powerIndex.
		powerIndex.addNextArgument(powerPower);
		powerIndex.addNextArgument(powerFanSpeed);

		//------ibIndex----
		ibIndex.addNextArgument(ibStatus);
		// Two leaves under ibIndex.
		ibIndex.addNextArgument(ibPower);

		//-----cmmIndex---
		cmmIndex.addNextArgument(cmmStatus);
		// Thirteen children under cmmIndex. The last one reuses ipmiLanDHCP rather than a
		// CMM-specific dhcp node.
		cmmIndex.addNextArgument(cmmTime);
		cmmIndex.addNextArgument(cmmNTP);
		cmmIndex.addNextArgument(cmmReset);
		cmmIndex.addNextArgument(cmmFlash);
		cmmIndex.addNextArgument(cmmVer);
		cmmIndex.addNextArgument(cmmIP);
		cmmIndex.addNextArgument(cmmMAC);
		cmmIndex.addNextArgument(cmmGateway);
		cmmIndex.addNextArgument(cmmnetmask);
		cmmIndex.addNextArgument(cmmSyncfg);
		cmmIndex.addNextArgument(cmmBladeMode);
		// Attaching an existing node gives it a second parent. complete and parse reach the same
		// object from either path.
		cmmIndex.addNextArgument(ipmiLanDHCP);

		//sel
		sel.addNextArgument(selInfo);
		// Five sel leaves.
		sel.addNextArgument(selList);
		sel.addNextArgument(selCSV);
		sel.addNextArgument(selClear);
		sel.addNextArgument(selTime);

		//user
		user.addNextArgument(userAdd);
		// Eight user leaves. add is attached before list.
		user.addNextArgument(userList);
		user.addNextArgument(userDelete);
		user.addNextArgument(userLevel);
		user.addNextArgument(userLevelByName);
		user.addNextArgument(userSetPWD);
		user.addNextArgument(userTest);
		user.addNextArgument(userType);

		//vm
		vm.addNextArgument(vmStatus);
		// Four vm leaves. The vm group itself is reachable only in shell mode.
		vm.addNextArgument(vmStop);
		vm.addNextArgument(vmFloppy);
		vm.addNextArgument(vmISO);

		//ipmi
		ipmi.addNextArgument(ipmiSensors);
		// The ipmi children listed here and below make up the ipmi group. Their order is the help
		// order.
		ipmi.addNextArgument(ipmiPower);
		ipmi.addNextArgument(ipmiACPI);
		ipmi.addNextArgument(ipmiLan);
		ipmi.addNextArgument(ipmiFRU);
		ipmi.addNextArgument(ipmiFRUW);
		ipmi.addNextArgument(ipmiFRUBackup);
		ipmi.addNextArgument(ipmiFRURestore);
		ipmi.addNextArgument(ipmiFRU1);
		// The internal-only FRU leaves are added inside this block. They are also hidden later, so
		// they never show in help even when present.
		if (GlobalDefine.INTERNAL_VERSION) {
			ipmi.addNextArgument(ipmiFRU1W);
			ipmi.addNextArgument(ipmiFRU1Backup);
			ipmi.addNextArgument(ipmiFRU1Restore);
			ipmi.addNextArgument(ipmiFRUID);
			ipmi.addNextArgument(ipmiFRUIDW);
		}
		// oem is attached here; its own children follow further down.
		ipmi.addNextArgument(ipmiOEM);
		ipmi.addNextArgument(ipmiReset);
		ipmi.addNextArgument(ipmiFD);
		ipmi.addNextArgument(ipmiVer);
		ipmi.addNextArgument(ipmiDeleteSDR);
		ipmi.addNextArgument(ipmiSessionInfo);
		ipmi.addNextArgument(ipmiFan);
		ipmi.addNextArgument(ipmiFlash);
		ipmi.addNextArgument(ipmiFlashw);
		ipmi.addNextArgument(ipmiFlashX9);
		ipmi.addNextArgument(ipmiFlashAten);
		ipmi.addNextArgument(ipmiFlashASPDATEN);
		ipmi.addNextArgument(ipmiFlashRedfish);
		ipmi.addNextArgument(ipmiFlashARM);
		ipmi.addNextArgument(ipmiUFlash);
		ipmi.addNextArgument(ipmiRaw);
		ipmi.addNextArgument(ipmiIPMB);
		ipmi.addNextArgument(ipmiIPMBOEM);
		// oob and watchdog go last among ipmi's children. Both are groups filled later in
		// initialFunctions.
		ipmi.addNextArgument(ipmiOOB);
		ipmi.addNextArgument(ipmiWatchdog);

		//ipmi Lan
		ipmiLan.addNextArgument(ipmiLanIP);
		// The thirteen lan children, with ipv6 second to last.
		ipmiLan.addNextArgument(ipmiLanMAC);
		ipmiLan.addNextArgument(ipmiLanGateway);
		ipmiLan.addNextArgument(ipmiLanNetmask);
		ipmiLan.addNextArgument(ipmiLanSNMPDest);
		ipmiLan.addNextArgument(ipmiLanSNMPComm);
		ipmiLan.addNextArgument(ipmiLanArp);
		ipmiLan.addNextArgument(ipmiLanDHCP);
		ipmiLan.addNextArgument(ipmiLanVLAN);
		ipmiLan.addNextArgument(ipmiLanDNS);
		ipmiLan.addNextArgument(ipmiLanProtocol);
		ipmiLan.addNextArgument(ipmiLanIPV6);
		ipmiLan.addNextArgument(ipmiLanLinkStatus);
		// ipv6 and its route subgroup are filled right after lan.
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6List);
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6Add);
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6Clear);
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6Mode);
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6Autocofig);
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6DNS);
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6Route);
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6Duid);
		// Four route leaves.
		ipmiLanIPV6Route.addNextArgument(ipmiLanIPV6RouteStatus);
		ipmiLanIPV6Route.addNextArgument(ipmiLanIPV6RouteList);
		ipmiLanIPV6Route.addNextArgument(ipmiLanIPV6RouteAdd);
		ipmiLanIPV6Route.addNextArgument(ipmiLanIPV6RouteClear);

		//OEM Function
		ipmiOEM.addNextArgument(ipmiOEMClearChassisIntrusion);
		// The OEM leaves and subgroups are attached here in help order. mbcpldupdate depends on a
		// project flag.
		ipmiOEM.addNextArgument(ipmiOEMBoardID);
		ipmiOEM.addNextArgument(ipmiOEMUID);
		ipmiOEM.addNextArgument(ipmiOEMGetHostName);
		ipmiOEM.addNextArgument(ipmiOEMSetHostName);
		ipmiOEM.addNextArgument(ipmiOEMBackup);
		ipmiOEM.addNextArgument(ipmiOEMRestore);
		ipmiOEM.addNextArgument(ipmiOEMBackupCfg);
		ipmiOEM.addNextArgument(ipmiOEMRestoreCfg);
		ipmiOEM.addNextArgument(ipmiOEMGetCfg);
		ipmiOEM.addNextArgument(ipmiOEMSetCfg);
		ipmiOEM.addNextArgument(ipmiOEMLANMode);
		ipmiOEM.addNextArgument(ipmiOEMSystemMAC);
		ipmiOEM.addNextArgument(ipmiOEMGeneralFileUpload);
		ipmiOEM.addNextArgument(ipmiOEMGeneralFileDownload);
		// x10cfg, portService and smbpbi are groups whose children are added further down.
		ipmiOEM.addNextArgument(ipmiOEMX10Cfg);
		ipmiOEM.addNextArgument(ipmiOEMPortService);
		ipmiOEM.addNextArgument(ipmiOEMSMBPBI);
		ipmiOEM.addNextArgument(ipmiOEMKCSControl);
		// mbcpldupdate is added only under its GlobalDefine project flag.
		if(GlobalDefine.NUTANIX_PROJECT)
			ipmiOEM.addNextArgument(ipmiOEMMBCPLDUpdate);
		ipmiOEM.addNextArgument(ipmiOEMUniquePassword);
		ipmiOEM.addNextArgument(ipmiOEMSystemLockdown);
		ipmiOEM.addNextArgument(ipmiOEMWebSession);
		ipmiOEM.addNextArgument(ipmiOEMSummary);

		//host
		host.addNextArgument(hostList);
		// Host leaves, then the group node.
		host.addNextArgument(hostReload);
		host.addNextArgument(hostAdd);
		host.addNextArgument(hostRemove);
		host.addNextArgument(hostRename);
		host.addNextArgument(hostGroup);

		// Five host group leaves.
		hostGroup.addNextArgument(hostGroupAdd);
		hostGroup.addNextArgument(hostGroupRemove);
		hostGroup.addNextArgument(hostGroupRename);
		hostGroup.addNextArgument(hostGroupAddHost);
		hostGroup.addNextArgument(hostGroupremoveHost);

		//trap
		trap.addNextArgument(trapStart);
		// Eleven trap children. userTable is last.
		trap.addNextArgument(trapStop);
		trap.addNextArgument(trapStatus);
		trap.addNextArgument(trapList);
		trap.addNextArgument(trapV3List);
		trap.addNextArgument(trapClear);
		trap.addNextArgument(trapSave);
		trap.addNextArgument(trapSaveV3);
		trap.addNextArgument(trapSavePET);
		trap.addNextArgument(trapV3SavePET);
		// userTable is a group, filled on the following lines.
		trap.addNextArgument(trapUserTable);

		trapUserTable.addNextArgument(trapUserTableList);
		trapUserTable.addNextArgument(trapUserTableAdd);
		trapUserTable.addNextArgument(trapUserTableDel);

		//nm
		nm.addNextArgument(nmDetect);
		// Sixteen nm leaves.
		nm.addNextArgument(nmVer);
		nm.addNextArgument(nmCap);
		nm.addNextArgument(nmStatus);
		nm.addNextArgument(nmStat);
		nm.addNextArgument(nmResetStat);
		nm.addNextArgument(nmPState);
		nm.addNextArgument(nmTState);
		nm.addNextArgument(nmPTState);
		nm.addNextArgument(nmAlert);
		nm.addNextArgument(nmScanPolicy);
		nm.addNextArgument(nmAddPolicy);
		nm.addNextArgument(nmDelPolicy);
		nm.addNextArgument(nmGetPolicy);
		nm.addNextArgument(nmEnablePolicy);
		nm.addNextArgument(nmDisablePolicy);

		//deploy
		deploy.addNextArgument(deployOne);
		// Five deploy leaves.
		deploy.addNextArgument(deployAll);
		deploy.addNextArgument(deployCheck);
		deploy.addNextArgument(deployStatus);
		deploy.addNextArgument(deployClear);

		//DCMI
		dcmi.addNextArgument(dcmiFind);
		// Four root dcmi leaves.
		dcmi.addNextArgument(dcmiCap);
		dcmi.addNextArgument(dcmiPowerStatus);
		dcmi.addNextArgument(dcmiMCID);

		// nm20 children are attached in blocks. Help shows them in exactly this sequence.
		nm20.addNextArgument(nm20nmSDR);
		nm20.addNextArgument(nm20nmSelTime);
		nm20.addNextArgument(nm20DeviceID);
		nm20.addNextArgument(nm20reset);
		nm20.addNextArgument(nm20reset2Default);
		nm20.addNextArgument(nm20UpdateMode);
		nm20.addNextArgument(nm20PowerOff);
		nm20.addNextArgument(nm20SelfTest);
		nm20.addNextArgument(nm20runMode);
		nm20.addNextArgument(nm20ListImagesInfo);

		// OEM power and temperature readings.
		nm20.addNextArgument(nm20oemGetPower);
		nm20.addNextArgument(nm20oemGetTemp);

		nm20.addNextArgument(nm20GlobalEnable);
		nm20.addNextArgument(nm20GlobalDisable);
		nm20.addNextArgument(nm20DomainEnable);
		nm20.addNextArgument(nm20DomainDisable);
		nm20.addNextArgument(nm20PolicyEnable);
		nm20.addNextArgument(nm20PolicyDisable);
		nm20.addNextArgument(nm20AddPowerPolicy);
		nm20.addNextArgument(nm20GetPolicy);
		nm20.addNextArgument(nm20DelPolicy);
		nm20.addNextArgument(nm20ScanPolicy);
		nm20.addNextArgument(nm20AddPolicy);

		// Statistics, capability, version, alert and state leaves.
		nm20.addNextArgument(nm20Statistics);
		nm20.addNextArgument(nm20ResetStatistics);
		nm20.addNextArgument(nm20Cap);
		nm20.addNextArgument(nm20Ver);
		nm20.addNextArgument(nm20Alert);
		nm20.addNextArgument(nm20PState);
		nm20.addNextArgument(nm20TState);
		nm20.addNextArgument(nm20PTState);

		nm20.addNextArgument(nm20CPUCore);
		nm20.addNextArgument(nm20SetTotalPower);
		nm20.addNextArgument(nm20CpuMemTemp);
		nm20.addNextArgument(nm20HostCpuData);
		nm20.addNextArgument(nm20GetAlertThreshold);
		nm20.addNextArgument(nm20SetAlertThreshold);
		nm20.addNextArgument(nm20SetPowerDrawRange);
		// The helper-built suspend-period group and dcmi group are added to nm20 between the
		// alert-threshold leaves and the sensor leaf.
		nm20.addNextArgument(NM20PolicySuspendPeriodArgument());
		// This dcmi node comes from NM20DcmiArgument and is separate from the root dcmi field.
		nm20.addNextArgument(NM20DcmiArgument());
		nm20.addNextArgument(nm20Sensor);
		nm20.addNextArgument(nm20Summary);

		// Ten nm30 leaves.
		nm30.addNextArgument(nm30cupsCap);
		nm30.addNextArgument(nm30cupsData);
		nm30.addNextArgument(nm30cupsConfig);
		nm30.addNextArgument(nm30cupsPolicy);
		nm30.addNextArgument(nm30cupsCoreReading);
		nm30.addNextArgument(nm30cupsIOReading);
		nm30.addNextArgument(nm30cupsMemoryReading);
		nm30.addNextArgument(nm30setCupsPolicy);
		nm30.addNextArgument(nm30enableCupsPolicy);
		nm30.addNextArgument(nm30disableCupsPolicy);

		//BIOS
		bios.addNextArgument(biosIsActivated);
		// bios leaves, with the two config transfer leaves near the end.
		bios.addNextArgument(biosUpdate);
		bios.addNextArgument(biosrfUpdate);
		bios.addNextArgument(biosVer);
		bios.addNextArgument(biosImageVer);		//Get BIOS image version
		bios.addNextArgument(biosSetKey);
		bios.addNextArgument(biosSetKeys);
		bios.addNextArgument(biosGetMACs);             //getmacs
		bios.addNextArgument(biosConfigurationUpload);
		bios.addNextArgument(biosConfigurationDownload);
		// postcode is left out when its GlobalDefine project flag is true.
		if(!GlobalDefine.THALES_PROJECT)
			bios.addNextArgument(biosPostCode);

		//tagLoc
		tagLoc.addNextArgument(tagLocFullTag);
		// Sixteen tagLoc leaves.
		tagLoc.addNextArgument(tagLocDatacenter);
		tagLoc.addNextArgument(tagLocRoom);
		tagLoc.addNextArgument(tagLocRow);
		tagLoc.addNextArgument(tagLocRack);
		tagLoc.addNextArgument(tagLocNumber);
		tagLoc.addNextArgument(tagLocMBType);
		tagLoc.addNextArgument(tagLocChassis);
		tagLoc.addNextArgument(tagLocPower);
		tagLoc.addNextArgument(tagLocOS);
		tagLoc.addNextArgument(tagLocOEMString);
		tagLoc.addNextArgument(tagLocInfo);
		tagLoc.addNextArgument(tagLocLabel);
		tagLoc.addNextArgument(tagLocClear);
		tagLoc.addNextArgument(tagLocExport);
		tagLoc.addNextArgument(tagLocImport);

		//found DataBase
		found.addNextArgument(foundList);
		// Six found leaves.
		found.addNextArgument(foundClear);
		found.addNextArgument(foundCopy);
		found.addNextArgument(foundCopyAll);
		found.addNextArgument(foundSaveAs);
		found.addNextArgument(foundRefresh);

		// My Group
		mg.addNextArgument(mgList);
		// Eight mg leaves.
		mg.addNextArgument(mgSave);
		mg.addNextArgument(mgLoad);
		mg.addNextArgument(mgCurr);
		mg.addNextArgument(mgFound);
		mg.addNextArgument(mgSort);
		mg.addNextArgument(mgClear);
		mg.addNextArgument(mgRefresh);

		// Six hdd leaves.
		hdd.addNextArgument(hddMap);
		hdd.addNextArgument(hddInfo);
		hdd.addNextArgument(hddDisk);
		hdd.addNextArgument(hddMapLogical);
		hdd.addNextArgument(hddInfoLogical);
		hdd.addNextArgument(hddDiskLogical);

		// Five bbp leaves.
		bbp.addNextArgument(bbpStatus);
		bbp.addNextArgument(bbpAutoDischarge);
		bbp.addNextArgument(bbpUserDischarge);
		bbp.addNextArgument(bbpShutDown);
		bbp.addNextArgument(bbpShutDownTime);

		// The four "all" burst leaves come first.
		superBladeburst.addNextArgument(burstAllUp);
		superBladeburst.addNextArgument(burstAllDown);
		superBladeburst.addNextArgument(burstAllReset);
		superBladeburst.addNextArgument(burstAllSoftDown);

		// The index-taking burst leaves come next. They get their indexes as parameters.
		superBladeburst.addNextArgument(burstUp);
		superBladeburst.addNextArgument(burstDown);
		superBladeburst.addNextArgument(burstReset);
		superBladeburst.addNextArgument(burstSoftDown);

		// Thirteen task leaves.
		task.addNextArgument(taskRun);
		task.addNextArgument(taskCommand);
		task.addNextArgument(taskStartTime);
		task.addNextArgument(taskEndTime);
		task.addNextArgument(taskState);
		task.addNextArgument(taskExitCode);
		task.addNextArgument(taskMessage);
		task.addNextArgument(taskRemove);
		task.addNextArgument(taskMessage2File);
		task.addNextArgument(taskRemoveAll);
		task.addNextArgument(taskGetKeys);
		task.addNextArgument(taskStatus);
		task.addNextArgument(taskSize);

		//mbt ECO Project
		mbt.addNextArgument(mbtStart);
		// mbt leaves. rot is the last one and is a group.
		mbt.addNextArgument(mbtStop);
		mbt.addNextArgument(mbtStatus);
		mbt.addNextArgument(mbtFound);
		mbt.addNextArgument(mbtRemove);
		mbt.addNextArgument(mbtOEM);
		mbt.addNextArgument(mbtMonitor);
		mbt.addNextArgument(mbtDeactivateKey);
		// rot's children are linked on the following lines.
		mbt.addNextArgument(mbtROT);

		//mbt ROT(Root of Trust)
		mbtROT.addNextArgument(mbtROTProvison);
		// provision and cpld are groups; copy and erase are leaves.
		mbtROT.addNextArgument(mbtROTCPLD);
		mbtROT.addNextArgument(mbtROTCopy);
		mbtROT.addNextArgument(mbtROTErase);

		//mbt ROT CPLD
		mbtROTCPLD.addNextArgument(mbtROTCPLDUpdate);
		// Three RoT CPLD leaves.
		mbtROTCPLD.addNextArgument(mbtROTCPLDVersion);
		mbtROTCPLD.addNextArgument(mbtROTCPLDKeyStatus);

		//mbt ROT Provison
		mbtROTProvison.addNextArgument(mbtROTProvisonStatus);
		// Two RoT provision leaves.
		mbtROTProvison.addNextArgument(mbtROTProvisonStart);

		//TP Info
		tp.addNextArgument(tpInfo);
		// tp leaves in help order. mcuID and mcuUpdate close the list and are hidden later.
		tp.addNextArgument(tpNodeID);
		tp.addNextArgument(tpSystemName);
		tp.addNextArgument(tpGetSystemPN);
		tp.addNextArgument(tpGetSystemSN);
		tp.addNextArgument(tpGetChassisPN);
		tp.addNextArgument(tpGetChassisSN);
		tp.addNextArgument(tpGetBackplanePN);
		tp.addNextArgument(tpGetBackplaneSN);
		tp.addNextArgument(tpChassisLocation);
		tp.addNextArgument(tpBPLocation);
		tp.addNextArgument(tpBPNID);
		tp.addNextArgument(tpBPNRevision);
		tp.addNextArgument(tpGetNodePN);
		tp.addNextArgument(tpGetNodeSN);
		tp.addNextArgument(tpConfigID);
		tp.addNextArgument(mcuID);
		tp.addNextArgument(mcuUpdate);

		//WS Mount ISO
		wsISO.addNextArgument(wsISOStatus);
		// Three wsISO leaves.
		wsISO.addNextArgument(wsISOMount);
		wsISO.addNextArgument(wsISOUmount);

		//Support OEM Command
		ipmiOEMX10CfgAD.addNextArgument(ipmiOEMX10CfgADList);
		// Four AD leaves under x10cfg.
		ipmiOEMX10CfgAD.addNextArgument(ipmiOEMX10CfgADServer);
		ipmiOEMX10CfgAD.addNextArgument(ipmiOEMX10CfgADAdd);
		ipmiOEMX10CfgAD.addNextArgument(ipmiOEMX10CfgADDelete);

		//Support OEM Command
		ipmiOEMX10CfgIpCtrl.addNextArgument(ipmiOEMX10CfgIpCtrlList);
		// Five IP access control leaves.
		ipmiOEMX10CfgIpCtrl.addNextArgument(ipmiOEMX10CfgIpCtrlStatus);
		ipmiOEMX10CfgIpCtrl.addNextArgument(ipmiOEMX10CfgIpCtrlAdd);
		ipmiOEMX10CfgIpCtrl.addNextArgument(ipmiOEMX10CfgIpCtrlEdit);
		ipmiOEMX10CfgIpCtrl.addNextArgument(ipmiOEMX10CfgIpCtrlDelete);

		//Support OEM Command
		ipmiOEMX10CfgNTP.addNextArgument(ipmiOEMX10CfgNTPList);
		// Six NTP leaves.
		ipmiOEMX10CfgNTP.addNextArgument(ipmiOEMX10CfgNTPState);
		ipmiOEMX10CfgNTP.addNextArgument(ipmiOEMX10CfgNTPTimeZone);
		ipmiOEMX10CfgNTP.addNextArgument(ipmiOEMX10CfgNTPDaylight);
		ipmiOEMX10CfgNTP.addNextArgument(ipmiOEMX10CfgNTPPrimary);
		ipmiOEMX10CfgNTP.addNextArgument(ipmiOEMX10CfgNTPSecondary);

		//Support OEM Command
		ipmiOEMX10CfgDDNS.addNextArgument(ipmiOEMX10CfgDDNSList);
		// Five DDNS leaves.
		ipmiOEMX10CfgDDNS.addNextArgument(ipmiOEMX10CfgDDNSState);
		ipmiOEMX10CfgDDNS.addNextArgument(ipmiOEMX10CfgDDNSServer);
		ipmiOEMX10CfgDDNS.addNextArgument(ipmiOEMX10CfgDDNSHostName);
		ipmiOEMX10CfgDDNS.addNextArgument(ipmiOEMX10CfgDDNSTSIG);

		//Support OEM Command
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertList);
		// Eight alert leaves.
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertLevel);
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertIP);
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertMail);
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertSubject);
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertMessage);
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertSend);
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertDelete);

		//Support OEM Command
		ipmiOEMX10CfgSMTP.addNextArgument(ipmiOEMX10CfgSMTPList);
		// Seven SMTP leaves.
		ipmiOEMX10CfgSMTP.addNextArgument(ipmiOEMX10CfgSMTPSSL);
		ipmiOEMX10CfgSMTP.addNextArgument(ipmiOEMX10CfgSMTPServer);
		ipmiOEMX10CfgSMTP.addNextArgument(ipmiOEMX10CfgSMTPPort);
		ipmiOEMX10CfgSMTP.addNextArgument(ipmiOEMX10CfgSMTPUser);
		ipmiOEMX10CfgSMTP.addNextArgument(ipmiOEMX10CfgSMTPPassword);
		ipmiOEMX10CfgSMTP.addNextArgument(ipmiOEMX10CfgSMTPSender);

		//Support OEM Command
		ipmiOEMPortService.addNextArgument(ipmiOEMPortServiceHTTP);
		// Six port service leaves.
		ipmiOEMPortService.addNextArgument(ipmiOEMPortServiceHTTPS);
		ipmiOEMPortService.addNextArgument(ipmiOEMPortServiceIKVM);
		ipmiOEMPortService.addNextArgument(ipmiOEMPortServiceSSH);
		ipmiOEMPortService.addNextArgument(ipmiOEMPortServiceWSMAN);
		ipmiOEMPortService.addNextArgument(ipmiOEMPortServiceSSL);

		// gpu gets its child before it is attached to smbpbi. Links are references, so the order
		// does not matter.
		ipmiOEMSMBPBIGpu.addNextArgument(ipmiOEMSMBPBIList);
		ipmiOEMSMBPBI.addNextArgument(ipmiOEMSMBPBIGpu);
		// Three unique password leaves.
		ipmiOEMUniquePassword.addNextArgument(ipmiOEMUniquePasswordSet);
		ipmiOEMUniquePassword.addNextArgument(ipmiOEMUniquePasswordVerify);
		ipmiOEMUniquePassword.addNextArgument(ipmiOEMUniquePasswordLock);

		//---Alternate Key
		superBladesystem.addAlternateValue("sys");
		// Alternates let a short word match a node wherever parse or complete compares values.
		// findAlternate ignores case here too.
		superBladefailure.addAlternateValue("fail");
		superBladeblade.addAlternateValue("bl");
		superBladegigabit.addAlternateValue("gb");
		superBladepower.addAlternateValue("ps");
		superBladelstemp.addAlternateValue("lst");

		// Each "all units" status leaf also takes "st". They sit under different parents, so the
		// shared alternate never clashes.
		allBladeStatus.addAlternateValue("st");
		allGigabitStatus.addAlternateValue("st");
		allPowerStatus.addAlternateValue("st");
		allIBStatus.addAlternateValue("st");
		allCmmStatus.addAlternateValue("st");

		// The per-index status leaves get "st" as well, together with vm, trap and bbp status.
		bladeStatus.addAlternateValue("st");
		gbStatus.addAlternateValue("st");
		powerStatus.addAlternateValue("st");
		ibStatus.addAlternateValue("st");
		cmmStatus.addAlternateValue("st");
		vmStatus.addAlternateValue("st");
		// "sr" is given to both sensor leaves, under bladeIndex and under ipmi.
		bladeSensors.addAlternateValue("sr");
		ipmiSensors.addAlternateValue("sr");
		trapStatus.addAlternateValue("st");
		// hostrun and debug get alternates at the root level.
		hostRun.addAlternateValue("hr");
		debug.addAlternateValue("d");
		bbpStatus.addAlternateValue("st");

		//Support OOB Function
		ipmiOOB.addNextArgument(ipmiOOBConfirm);
		// The two OOB leaves.
		ipmiOOB.addNextArgument(ipmiOOBReboot);

		//Support Watchdog Function
		ipmiWatchdog.addNextArgument(watchdogReset);
		// Three watchdog leaves.
		ipmiWatchdog.addNextArgument(watchdogSet);
		ipmiWatchdog.addNextArgument(watchdogGet);

		//Support OEM Command
		ipmiOEMX10Cfg.addNextArgument(ipmiOEMX10CfgLDAP);
		// x10cfg children are added here, after x10cfg was already attached to ipmiOEM.
		ipmiOEMX10Cfg.addNextArgument(ipmiOEMX10CfgAD);
		ipmiOEMX10Cfg.addNextArgument(ipmiOEMX10CfgRadius);
		ipmiOEMX10Cfg.addNextArgument(ipmiOEMX10CfgIpCtrl);
		ipmiOEMX10Cfg.addNextArgument(ipmiOEMX10CfgNTP);
		ipmiOEMX10Cfg.addNextArgument(ipmiOEMX10CfgDDNS);
		ipmiOEMX10Cfg.addNextArgument(ipmiOEMX10CfgAlert);
		ipmiOEMX10Cfg.addNextArgument(ipmiOEMX10CfgSMTP);
		ipmiOEMX10Cfg.addNextArgument(ipmiOEMX10CfgDNSSender);
		ipmiOEMX10Cfg.addNextArgument(ipmiOEMX10CfgDNSMode);

		//PSU firmware
		psu.addNextArgument(psuCheck);
		// Two psu leaves.
		psu.addNextArgument(psuUpdate);

		//TAS
		tas.addNextArgument(ipmiTASInfo);
		// Six TAS leaves.
		tas.addNextArgument(ipmiTASPause);
		tas.addNextArgument(ipmiTASResume);
		tas.addNextArgument(ipmiTASRefresh);
		tas.addNextArgument(ipmiTASClear);
		tas.addNextArgument(ipmiTASPeriod);

		//Support NVME
		nvme.addNextArgument(nvmeList);
		// Eight nvme leaves.
		nvme.addNextArgument(nvmeInfo);
		nvme.addNextArgument(nvmeRescan);
		nvme.addNextArgument(nvmeInsert);
		nvme.addNextArgument(nvmeLocate);
		nvme.addNextArgument(nvmeStopLocate);
		nvme.addNextArgument(nvmeRemove);
		nvme.addNextArgument(nvmeSmartData);

		//Support marvell raid vpd
		marvellVPD.addNextArgument(marvellVPDInfo);
		// Linked in every build, even when marvellVPD itself is not attached to the root.
		marvellVPD.addNextArgument(marvellVPDWrite);
		marvellVPD.addNextArgument(marvellVPDVersion);

		//Support Node Product Key
		nodekey.addNextArgument(nodeKeyList);
		// Two nodekey leaves.
		nodekey.addNextArgument(nodekeyRemove);

		//Support VRM Firmware Function
		vrm.addNextArgument(vrmUpdate);
		// vrm's children. compare and update then get their chip-specific leaves.
		vrm.addNextArgument(vrmFileFormat);
		vrm.addNextArgument(vrmCompare);
		vrmCompare.addNextArgument(vrmCompare3746);
		vrmUpdate.addNextArgument(vrmUpdate3897);
		vrmUpdate.addNextArgument(vrmUpdate3746);
		vrmUpdate.addNextArgument(vrmMemUpdate);
		vrmUpdate.addNextArgument(vrmMemCheck);

		//Support diag Function
		diag.addNextArgument(diagStart);
		// Three diag leaves.
		diag.addNextArgument(diagDownload);
		diag.addNextArgument(diagDisplay);

		//Support MEL
		mel.addNextArgument(melList);
		// Three mel leaves.
		mel.addNextArgument(melDownload);
		mel.addNextArgument(melClear);

		//Redfish
		redfish.addNextArgument(redfishVersion);
		// redfish children in help order. mbCPLDUpdate is last and hidden later.
		redfish.addNextArgument(redfishAccount);
		redfish.addNextArgument(redfishipctrl);
		redfish.addNextArgument(redfishfwInventory);
		redfish.addNextArgument(redfishEvent);
		redfish.addNextArgument(redfishHostInterface);
		redfish.addNextArgument(redfishBPNCPLDUpdate);
		redfish.addNextArgument(redfishBIOSConfiguration);
		redfish.addNextArgument(redfishKVM);
		redfish.addNextArgument(redfishMotherboardCPLDUpdate);

		// eventService holds alert, smtp and snmp.
		redfishEvent.addNextArgument(redfishAlert);
		redfishEvent.addNextArgument(redfishSMTP);
		redfishEvent.addNextArgument(redfishSNMP);

		// accountService holds ad, ldap, radius and lockoutSetting.
		redfishAccount.addNextArgument(redfishAccountAD);
		redfishAccount.addNextArgument(redfishAccountLDAP);
		redfishAccount.addNextArgument(redfishAccountRadius);
		redfishAccount.addNextArgument(redfishAccountLockoutSetting);
		
		// Six AD leaves.
		redfishAccountAD.addNextArgument(redfishAccountADstatus);
		redfishAccountAD.addNextArgument(redfishAccountADlist);
		redfishAccountAD.addNextArgument(redfishAccountADAddAddress);
		redfishAccountAD.addNextArgument(redfishAccountADAddRemoteRole);
		redfishAccountAD.addNextArgument(redfishAccountADDeleteAddress);
		redfishAccountAD.addNextArgument(redfishAccountADDeleteRemoteRole);
		
		// Twelve LDAP leaves.
		redfishAccountLDAP.addNextArgument(redfishAccountLDAPInfo);
		redfishAccountLDAP.addNextArgument(redfishAccountLDAPstatus);
		redfishAccountLDAP.addNextArgument(redfishAccountLDAPBindDN);
		redfishAccountLDAP.addNextArgument(redfishAccountLDAPBindPassword);
		redfishAccountLDAP.addNextArgument(redfishAccountLDAPUser);
		redfishAccountLDAP.addNextArgument(redfishAccountLDAPGroup);
		redfishAccountLDAP.addNextArgument(redfishAccountLDAPAddAddress);
		redfishAccountLDAP.addNextArgument(redfishAccountLDAPDeleteAddress);
		redfishAccountLDAP.addNextArgument(redfishAccountLDAPAddSearchBase);
		redfishAccountLDAP.addNextArgument(redfishAccountLDAPDeleteSearchBase);
		redfishAccountLDAP.addNextArgument(redfishAccountLDAPAddRemoteRole);
		redfishAccountLDAP.addNextArgument(redfishAccountLDAPDeleteRemoteRole);
		
		// Two firmware inventory leaves.
		redfishfwInventory.addNextArgument(redfishfwInventoryInfo);
		redfishfwInventory.addNextArgument(redfishfwInventoryInstall);
		
		// Five IP control leaves.
		redfishipctrl.addNextArgument(redfishipctrlStatus);
		redfishipctrl.addNextArgument(redfishipctrlList);
		redfishipctrl.addNextArgument(redfishipctrlAdd);
		redfishipctrl.addNextArgument(redfishipctrlEdit);
		redfishipctrl.addNextArgument(redfishipctrlDelete);
		
		// Seven alert leaves.
		redfishAlert.addNextArgument(redfishListAlert);
		redfishAlert.addNextArgument(redfishSetAlertSNMPv1);
		redfishAlert.addNextArgument(redfishSetAlertSNMPv3);
		redfishAlert.addNextArgument(redfishSetAlertSMTP);
		redfishAlert.addNextArgument(redfishSetAlertRedfish);
		redfishAlert.addNextArgument(redfishDelAlert);
		redfishAlert.addNextArgument(redfishSendAlert);
		
		// Eight SMTP leaves.
		redfishSMTP.addNextArgument(redfishSMTPList);
		redfishSMTP.addNextArgument(redfishSMTPServerAddress);
		redfishSMTP.addNextArgument(redfishSMTPPort);
		redfishSMTP.addNextArgument(redfishSMTPConnectionProtocol);
		redfishSMTP.addNextArgument(redfishSMTPAuthenticationProtocol);
		redfishSMTP.addNextArgument(redfishSMTPUsername);
		redfishSMTP.addNextArgument(redfishSMTPPassword);
		redfishSMTP.addNextArgument(redfishSMTPSenderAddress);
		
		// The snmp group holds status, list and the v2 and v3 groups.
		redfishSNMP.addNextArgument(redfishSNMPStatus);
		redfishSNMP.addNextArgument(redfishSNMPList);
		redfishSNMP.addNextArgument(redfishSNMPv2);
		redfishSNMP.addNextArgument(redfishSNMPv3);
		
		// Five SNMPv2 leaves.
		redfishSNMPv2.addNextArgument(redfishSNMPv2Status);
		redfishSNMPv2.addNextArgument(redfishSNMPv2Add);
		redfishSNMPv2.addNextArgument(redfishSNMPv2Edit);
		redfishSNMPv2.addNextArgument(redfishSNMPv2Delete);
		redfishSNMPv2.addNextArgument(redfishSNMPv2CommunityMode);
		
		// Three SNMPv3 leaves.
		redfishSNMPv3.addNextArgument(redfishSNMPv3Status);
		redfishSNMPv3.addNextArgument(redfishSNMPv3AuthMode);
		redfishSNMPv3.addNextArgument(redfishSNMPv3PrivMode);
		// hostInterface has a single status leaf.
		redfishHostInterface.addNextArgument(redfishHostInterfaceStatus);
		
		// The biosConfiguration leaves are added in two runs. save and load come last.
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationGet);
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationSet);
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationMenu);
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationList);
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationReset);
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationSearch);

		// save and load close the biosConfiguration list.
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationSave);
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationLoad);

		//MDR
		mdr.addNextArgument(smbios);
		// cableID follows smbios under mdr.
		mdr.addNextArgument(cableID);

		// Twelve smbios leaves.
		smbios.addNextArgument(biosInfo);
		smbios.addNextArgument(systemInfo);
		smbios.addNextArgument(baseboardInfo);
		smbios.addNextArgument(processorInfo);
		smbios.addNextArgument(systemSlots);
		smbios.addNextArgument(memoryDevice);
		smbios.addNextArgument(nicInfo);
		smbios.addNextArgument(pcieInfo);
		smbios.addNextArgument(storageDevice);
		smbios.addNextArgument(smbiosAll);
		smbios.addNextArgument(smbiosSummary);
		smbios.addNextArgument(smbiosDumpToFile);
		
		// Four midFRU leaves.
		midFRU.addNextArgument(midFRUInit);
		midFRU.addNextArgument(midFRUList);
		midFRU.addNextArgument(midFRUWrite);
		midFRU.addNextArgument(midFRURead);

        //Crash dump
        crashDump.addNextArgument(crashGenerate);
        // download is attached after generate.
        crashDump.addNextArgument(crashDownload);

		// Uses the same flag that decided whether scc was attached to the root.
		if(GlobalDefine.SCC_CHECKING_TOOL)
		{
			scc.addNextArgument(sccDeviceType);
			scc.addNextArgument(sccSystem);
			scc.addNextArgument(sccChassis);
			scc.addNextArgument(sccProcessors);
			scc.addNextArgument(sccDimm);
			scc.addNextArgument(sccSSDP);
			scc.addNextArgument(sccStorage);
			scc.addNextArgument(sccLicense);
			scc.addNextArgument(sccMAC);
			scc.addNextArgument(sccGPU);
		}

		// Plug-ins are appended to the root after every built-in child, so they list last in help,
		// and parse tries them only after built-in siblings. In shell mode this call is skipped.
		if(!shellMode)
			loadPlugInCommands();

		//Set these functions hidden
		{
			// Hiding only affects help listings. Nothing in parse or complete checks the flag, so
			// hidden commands still run and still complete.
			debug.setIsHidden(true);								//Debug
			deploy.setIsHidden(true);								//Deploy
			testTime.setIsHidden(true);
			biosConfigurationUpload.setIsHidden(true);
			biosConfigurationDownload.setIsHidden(true);
			ipmiOEMGeneralFileUpload.setIsHidden(true);				//General File Upload
			ipmiOEMGeneralFileDownload.setIsHidden(true);			//General File Download
			userLevelByName.setIsHidden(true);						//Set user level via user name
			ipmiOOB.setIsHidden(true);
			rt2fan.setIsHidden(true);
			mbt.setIsHidden(true);									//MBT ECO Command
			mbtDeactivateKey.setIsHidden(true);
			mbtROT.setIsHidden(true);
			sleep.setIsHidden(true);								//sleep command
			toLog.setIsHidden(true);								//toLog command
			generateMicroBladeBIOSUpdateScript.setIsHidden(true);
			generateMicroBladeBMCUpdateScript.setIsHidden(true);
			ipmiFRU1.setIsHidden(true);
			psu.setIsHidden(true);
			ipmiFRU1W.setIsHidden(true);
			ipmiFRU1Backup.setIsHidden(true);
			ipmiFRU1Restore.setIsHidden(true);

			vrm.setIsHidden(true);
			healthCheck.setIsHidden(true);
			lcmcUpdate.setIsHidden(true);
			tagLoc.setIsHidden(true);
			ipmiFRUID.setIsHidden(true);
			ipmiFRUIDW.setIsHidden(true);
			ipmiOEMKCSControl.setIsHidden(true);
			mcuID.setIsHidden(true);
			mcuUpdate.setIsHidden(true);
			ipmiOEMUniquePassword.setIsHidden(true);
			nodekeyRemove.setIsHidden(true);
			midFRU.setIsHidden(true);
			redfishMotherboardCPLDUpdate.setIsHidden(true);
		}
	}

	
	
	/**
	 * Appends each loaded plug-in Argument to the root if the plug-in supports the current mode.
	 * Every Argument in the loaded list must carry a CommandPlugIn, because its command is cast to
	 * that type. When reached from initialFunctions, shellMode is false, so only the command-line
	 * branch applies there.
	 */
	public void loadPlugInCommands() {
		// A new loader is made on each call. The local variable shares the class name and hides it
		// inside this method.
		PlugInJarClassLoader PlugInJarClassLoader = new PlugInJarClassLoader();
	
		// The list holds Argument objects. Each is cast on use, since the list is a raw ArrayList.
		ArrayList pluginArgumentList = PlugInJarClassLoader.load();
		for(int i=0; i<pluginArgumentList.size(); i++){
			// Fetches the plug-in so its mode flags can be read. The same Argument is then added
			// to the root, command and all.
			CommandPlugIn plugIn = (CommandPlugIn) ( (Argument) pluginArgumentList.get(i) ).getCommand();
			// The shell branch also prints a "Loaded" line for each plug-in. The command-line
			// branch adds plug-ins without printing.
			if( this.shellMode ){
				if( plugIn.isSupportShellMode() ) {
					argumentRoot.addNextArgument( (Argument) pluginArgumentList.get(i) );
					MOut.G( this ).println("PlugIn Command: \"" + plugIn.getName() + "\" Loaded.");
				}
			}
			else{
				// In command-line mode only isSupportCLIMode decides whether a plug-in is
				// attached.
				if( plugIn.isSupportCLIMode() ){
					argumentRoot.addNextArgument( (Argument) pluginArgumentList.get(i) );
				}
			}
		}
	}
	
	/**
	 * Resolves typed words to a Command, starting below argumentNodeFather. Each word is matched
	 * against the current node's children. A matched node with children becomes the next parent. A
	 * matched leaf ends the walk, and any words after it become parameters. Returns null after
	 * printing a message for an unmatched word or a failed validate(). Throws
	 * CommandIncompleteException after printing help when the walk stops at a group.
	 */
	public Command parse(Argument argumentNodeFather, String[] words) throws CommandIncompleteException{
		// argumentNode tracks the last matched node. If it still equals the parent after a scan,
		// no child matched the current word.
		Argument argumentNode = argumentNodeFather;
		// Stays null unless a leaf is reached with words left over, so a command without extra
		// words gets only its pre-parameters.
		String[] parameters = null;
		int pos = 0;
		// Collects every walked word, including words placed in index nodes, so commands can read
		// the path they were reached by.
		ArrayList preParameterList = new ArrayList();

		// For "superblade blade 3 status", pos moves from 0 to 3, and each word is matched one
		// level deeper than the one before.
		while( pos < words.length ) {
			// The word is recorded before matching, so an unmatched or invalid word is in the list
			// when the error is printed.
			preParameterList.add( words[pos]);

			// Children are tried in insertion order, and the first match wins. That is why status
			// leaves are added before index nodes.
			for(int i=0; i<argumentNodeFather.getNextArguments().size(); i++){
				Argument argNode = (Argument) argumentNodeFather.getNextArguments().get(i);

				// A child with an empty value takes the current word whatever it is, as long as
				// validate() accepts it. Any later siblings are then not tried.
				if( argNode.getValue().length() == 0 ){
					argNode.setValue(words[pos] );
					// A value the index node rejects ends the parse with an error and a null
					// result. No other sibling is tried.
					if( !argNode.validate()  ){
						MOut.G( this ).println( argNode.getValue() +","+argNode.getName() + " format error ");
						return null;
					}
					// The typed word now sits in this node's value through setValue, and the walk
					// continues from it.
					argumentNode = argNode;
					break;
				} 

				// A match on an alternate or on the value, ignoring case, selects the child.
				// Alternates are checked first.
				if( findAlternate( words[pos], argNode ) || argNode.getValue().equalsIgnoreCase( words[pos] ) ){				
					argumentNode = argNode;
					break;
				}
			}
			// No child matched this word. For example, "ipmi lna" prints "Invalid command" and
			// returns null.
			if( argumentNode.equals( argumentNodeFather ) ) {
				MOut.G( this ).println("Invalid command");
				return null;
			}

			// A matched leaf with words still left ends the walk. For words
			// {"ipmi","raw","0x06","0x01"}, raw matches at pos 1, and 3 > 1 holds.
			if( argumentNode.getNextArguments().size() == 0 && words.length-1 > pos) {
				// The array holds the words after the leaf. In the raw example that is 4 - 1 - 1 =
				// 2 slots.
				parameters = new String[ words.length - pos - 1 ];
				// pos is advanced before the copy starts, so the leaf's own word is left out of
				// the parameters.
				System.arraycopy( words, ++pos, parameters, 0, parameters.length );
				break;
			}
			// The matched node becomes the parent for the next word. A leaf reached on the last
			// word simply ends the loop.
			argumentNodeFather = argumentNode;
			pos++;
		}
		/*
		 * print help 
		 */
		if( argumentNode.getNextArguments().size() !=0 && argumentNode.isNonRecursiveType() ){
			
			// Stopped at a node that has children and reports isNonRecursiveType(). The typed path
			// is echoed, then the child list. For "ipmi lan" this prints "Command:ipmi lan "
			// followed by the thirteen lan children.
			printPreParameter( preParameterList );
			
			/* 
			 * list available command for parser's argument 
			 */
			helpPrintAvailableCommand( argumentNode );
			// Signals an incomplete command to the caller after the help has been printed. No
			// Command is returned.
			throw new CommandIncompleteException();
		}

		// Also reached with zero words, or at a group whose isNonRecursiveType() is false. In
		// those cases the group's own command, possibly null, is used.
		Command command = argumentNode.getCommand();
		if( command != null ) {
			// Clears the parameters left from an earlier parse, because the same command object is
			// reused for each call.
			command.clearParameter();
			// The list is handed over as it is, with the index words and alternates exactly as
			// typed.
			command.setPreParameters( preParameterList );
			// When no words followed the leaf, setParameters is skipped, so the command keeps the
			// cleared state.
			if( parameters != null ){
				command.setParameters( parameters );
			}
		}
		else
			MOut.G( this ).println("Not yet implemented");

		// Null here means the node has no command. The "Not yet implemented" message has already
		// been printed.
		return command;
	}


	/**
	 * Reports whether the word equals any of the node's alternates, ignoring case. It checks every
	 * entry without stopping at the first hit, and returns false for a node with no alternates.
	 */
	private boolean findAlternate(String UserCommand,Argument argNode){

		boolean found = false;
		// The size check lets nodes without alternates skip the loop.
		if(argNode.getAlternateValue().size() != 0){
			for(int i = 0; i< argNode.getAlternateValue().size(); i++){
				if( ( (String) argNode.getAlternateValue().get(i) ).equalsIgnoreCase(UserCommand) ){
					found = true;
				}
			}
		}
		// For example, "ST" matches a node whose alternates include "st".
		return found;
	}
    
    /**
     * Prints the words typed so far on one line, each followed by a space. "Command:" has no space
     * after it, so the first word sits right against it.
     */
    public void printPreParameter( ArrayList preParameterList ){

		// Uses the per-Parser output obtained through MOut.G(this), as every printer in this class
		// does.
		MOut.G( this ).print("Command:");
		for (int i=0; i<preParameterList.size(); i++ ) {
			MOut.G( this ).print( preParameterList.get(i)+" ");
		}
		MOut.G( this ).println("");
    }
    /**
     * Prints the visible children of arg as a two-column table of name and description. It prints
     * nothing at all for a node without children. Hidden children are skipped, both when sizing
     * the name column and when printing.
     */
    public void helpPrintAvailableCommand( Argument arg ) {

		if( arg.getNextArguments().size() != 0 ) {
			
			MOut.G( this ).println("Command(s): " );

			// Align Display
			int index = 25;
			// The column widens to the longest visible name, but only when
			// arg.isFormatDescription() is true. A visible child named with 40 characters makes
			// the column 40 wide. With shorter names, or with the flag off, it stays at 25.
			for(int i=0; i<arg.getNextArguments().size() && arg.isFormatDescription() ; i++){
			    Argument with = (Argument) arg.getNextArguments().get(i);
			    if(with.getIsHidden()){
			    	continue;
			    }
			    // Hidden children are skipped above, so a long hidden name never widens the
			    // column.
			    index = Math.max(index, with.getName().length() );
			}
			// The second pass prints one row per visible child, or several rows for a long
			// description.
			for(int i=0; i<arg.getNextArguments().size(); i++){
				
			    Argument with = (Argument) arg.getNextArguments().get(i);
			    // The same hidden check as in the sizing loop keeps the two passes consistent.
			    if(with.getIsHidden()){
			    	continue;
			    }
				String commandName = with.getName();
				String commandComment = with.getComment();
				Command command = with.getCommand();
				int nextArgCounter = with.getNextArguments().size() ;
				String sub = "";

				// CR-LF pairs in a description become spaces. Other newlines, such as those in the
				// OOB confirm usage text, are printed as they are.
				if( commandComment!= null && commandComment.contains("\r\n")){
					commandComment = commandComment.replaceAll("\r\n", " ");
				}
				// Word wrapping applies only when the child's own isFormatDescription() is true
				// and its description is over 90 characters. Such rows lose the child-count suffix
				// and the "(!)" mark.
				if( with.isFormatDescription() && commandComment != null && commandComment.length() > 90){
					/*
					 * Command comment format
					 * no more then 90 characters in one line
					 */
					String[] strArray = (commandComment).split(" ");
					
					// Puts the name on the first wrapped line only. The following lines get a
					// blank name column.
					boolean first = true;
					
					StringBuffer buf = new StringBuffer();
				    for(String str : strArray) {
				    	
						// Before appending a word, the buffer is flushed once it plus the word
						// would pass 90 characters. A 120-character description of single-spaced
						// words therefore prints about 90 characters beside the name and the rest
						// on one more line. A first word longer than 90 characters prints the name
						// with an empty description.
						if( (buf.length()+str.length() )>90 ){
							MOut.G( this ).printf("%-" + index + "s" +" \t %-20s \n", first?(commandName):"",  buf.toString() );
							buf.setLength(0);
							first = false;
						}
				    	// Every word gets a trailing space, so the length test counts it.
				    	buf.append(str ).append(" " );
				    }
					// The last part always gets its own line with a blank name column, even when
					// it is short.
					MOut.G( this ).printf("%-" + index + "s" +" \t %-20s \n", "" ,  buf.toString() );
					buf.setLength(0);
				}
				else{
				
					// Groups get a suffix with their child count. For example, lan under ipmi
					// shows " (13)".
					if( nextArgCounter >0 )
						sub = " ("+nextArgCounter+")" ;
					// " (!)" marks a child that has neither a command nor children, meaning it
					// does nothing when typed.
					MOut.G( this ).printf("%-" + index + "s" +" \t %-20s \n", commandName,  ((commandComment==null)?"":commandComment) + ( ( command == null && (with.nextArguments.size() == 0 )?" (!)":"" ))+ sub  );
				}
			}
			// A blank line closes each table.
			MOut.G( this ).println("");
		}
    }
    
    /**
     * Prints a help table for arg and then recurses into each child, depth first. The title for
     * each group is built from commandListTemp. Hidden children are left out of each table, but
     * the recursion still visits them, so a hidden group such as mbt gets its own section.
     */
    public void printAllCommandsHelp(Argument arg) {
		// The title is printed only for nodes with children and a non-empty name. Leaves produce
		// no output of their own.
		if( arg.getNextArguments().size() != 0 && arg.getName().length() != 0 )
			MOut.G( this ).println( "Command: " + previousCommandToString() + arg.getName() );
		// Prints the table of arg's visible children right under its title.
		helpPrintAvailableCommand( arg );

		ArrayList nextArguments = arg.getNextArguments();
		// Returns early on a null child list, before anything is pushed onto commandListTemp.
		if(nextArguments == null )
			return ;
		// Pushes this node's name so its children's titles show the full path. For example, lan's
		// title reads "Command: ipmi lan", with the root name skipped.
		commandListTemp.add( arg.getName() );

		// Recursion depth equals the tree depth, the deepest paths being the superBlade index
		// branches and redfish snmp v2/v3.
		for(int i=0; i<nextArguments.size(); i++)
			printAllCommandsHelp( (Argument) nextArguments.get(i) );
		
		// remove(Object) drops the first equal entry, which brings the stack back to the size it
		// had before this call.
		commandListTemp.remove( arg.getName() );
    }
    
    /**
     * Joins the names on the current path, skipping index 0 (the root's name), each followed by a
     * space. It returns an empty string at the root or at its direct children.
     */
    public String previousCommandToString() {
    	String ret = "";
    	// For a stack of [root name, "ipmi", "lan"], this gives "ipmi lan ".
    	for(int i=  1  ; i< commandListTemp.size(); i++ ){
    		ret += (String)commandListTemp.get(i)+" ";
    	}
    	return ret;
    }
    
    /**
     * Walks the whole tree and, under each group, prints the children whose name, alternates or
     * description contain the keyword, ignoring case. A group prints its title only if at least
     * one of its children matched. Unlike the other help printer, this one does not check the
     * hidden flag, so hidden commands can show up in the results.
     */
    public void printAllCommandsHelpByKeyword(Argument arg, String keyword) {
		// The title is built before the matching starts, from the path stack as it stands when
		// this call begins.
		String titleComm = "Command: "+previousCommandToString() + arg.getName();
		// Leaves skip the matching block and go straight to the recursion step.
		if( arg.getNextArguments().size() != 0 ) {
			String commandString = "";
			boolean hit = false;
			for(int i=0; i<arg.getNextArguments().size(); i++){
			    Argument with = (Argument) arg.getNextArguments().get(i);				
				// Alternates are appended to the name, so searching "st" finds status leaves
				// through their "st" alternate too.
				String commandName = with.getName()+with.getAlternateValueString();
				String commandComment = with.getComment();
				Command command = with.getCommand();
				// Both sides are upper-cased, so "LAN" matches "lan" and a description containing
				// "Lan".
				if( commandName.toUpperCase().indexOf( keyword.toUpperCase() ) >=0 || (commandComment != null && commandComment.toUpperCase().indexOf(keyword.toUpperCase()) >=0)){					
					// Rows use a fixed 25-character name column, unlike the adaptive width in
					// helpPrintAvailableCommand.
					commandString += String.format("%-25s" +" \t %-20s %n", commandName,  ((commandComment==null)?"":commandComment) + ((command == null && (with.nextArguments.size() == 0 )?" (!)":"" )));
					hit = true;
				}					
			}
			// Groups with no matching child print nothing.
			if(hit == true){
				MOut.G( this ).println(titleComm);
				MOut.G( this ).println(commandString);
			}
			
		}

    	// Same recursion and stack handling as printAllCommandsHelp. The null check happens after
    	// the child list has already been used above.
    	ArrayList nextArguments = arg.getNextArguments();
		if(nextArguments == null )
			return ;
		// Pushes the name so deeper matches get a full path in their title.
		commandListTemp.add( arg.getName() );

		for(int i=0; i<nextArguments.size(); i++)
			printAllCommandsHelpByKeyword( (Argument) nextArguments.get(i), keyword );
		
		// Pops this node's name so sibling branches see the stack as it was.
		commandListTemp.remove( arg.getName() );	

    }
    
    /**
     * jline's completion entry point. It splits buf into words, walks the tree as parse does, and
     * fills candidates with words matching the last, partial token. The return value tells jline
     * where the replaced text starts: the position after the last space when candidates come from
     * a node's children, or pos when the walk finishes without collecting any.
     */
    public int complete(String buf, int pos, List candidates){
    	
		// Splits on spaces only. Runs of spaces collapse, so "ipmi  lan" yields two tokens.
		StringTokenizer t = new StringTokenizer( buf, " ");

		String[] parameters = null;
		// A trailing space means the user is starting a new word, so an empty final token is added
		// to complete from.
		if (buf.length()!=0 && buf.charAt(buf.length()-1) == ' ' ) {
			parameters = new String[ t.countTokens() +1 ];
			// countTokens() has not yet been reduced by nextToken, so this sets the extra last
			// slot. For "ipmi " the array is ["ipmi", ""].
			parameters[ t.countTokens() ] = "";
		}
		else {
			parameters = new String[ t.countTokens( ) ];
		}

		// Fills the real tokens from index 0. Any empty slot added above stays at the end.
		for(int i=0; t.hasMoreTokens(); i++) {
			parameters[i] = t.nextToken();
		}
		
		// An empty buffer offers every root child, and alternates too, from position 0.
		if( parameters.length == 0){
			populateArgument( this.argumentRoot, "", candidates );
			return 0;
		}
		
		// For "ipmi la", lastIndexOf gives 4, so candidates replace text from index 5.
		int spacePosition = buf.lastIndexOf(" ")+1;

		// arg is the current node and exArg the one before it. When they are still equal after a
		// scan, no child matched the token.
		Argument arg = this.argumentRoot;
		Argument exArg = this.argumentRoot;
		// One level of the tree is descended per token, as in parse.
		for( int i=0; i< parameters.length; i++){
			for(int j =0; j<arg.getNextArguments().size(); j++){
				Argument argNode = (Argument) arg.getNextArguments().get(j);

				// Like parse, an empty-valued child is filled with the token through setValue
				// before validate() is checked.
				if( argNode.getValue().length() == 0 ){
					argNode.setValue(parameters[i] );
					// Unlike parse, a rejected token makes the walk move on to the next sibling
					// instead of stopping with an error.
					if( !argNode.validate()  ){
						continue;
					}
				}else if( !findAlternate( parameters[i], argNode ) && !argNode.getValue().equalsIgnoreCase( parameters[i] ) ){
					// A child that matches neither by alternate nor by value, ignoring case, is
					// skipped.
					continue;
				}		
				// A match moves one level down. exArg keeps the parent so the "no match" test
				// below can tell the difference.
				exArg = arg;
				arg = argNode;
				break;
			}
			// No child matched this token, so it is treated as a prefix. For "ipmi la", the
			// children of ipmi starting with "la" are offered, here "lan".
			if( arg.equals( exArg ) ){
				populateArgument( arg, parameters[i], candidates );
				return spacePosition;
			}
			else if( arg.getNextArguments().size() == 0 && i == parameters.length-2){
				// The second-to-last token reached a leaf, so the last token is completed from the
				// leaf command's sub-command list. For "ipmi power ", power's list is offered. The
				// next turn then finds no children and returns spacePosition. The leaf must have a
				// command.
				populateSubCommand( arg, parameters[parameters.length-1], candidates  );
			}
			
			// Keeps exArg equal to arg, so an unmatched token on the next turn is detected.
			exArg = arg;
		}
		// Every token matched and nothing was collected. For example, "ipmi" with no trailing
		// space leaves the cursor where it is.
		return pos;
	}
    
    /**
     * Adds each sub-command that starts with com, case-sensitively, to candidates. A null list
     * from the command adds nothing.
     */
    public void populateSubCommand(Argument arg, String com, List candidates ){
		// Reads the list from the leaf's command object, which must not be null.
		String[] subComList = arg.getCommand().getSubCommandsForTabCompletion();
		if( subComList == null )
			return;
	    for(int i=0; i<subComList.length ; i++) {
	    	String subCom = subComList[i];
	    	// An empty prefix admits every entry.
	    	if( subCom.startsWith( com) || com.length()==0 ) {
	    		candidates.add(  subCom);
	    	}
    	} 	
    }

    /**
     * Adds the value and the alternates of each child of arg that start with com,
     * case-sensitively. Hidden children are offered too, since the hidden flag is not checked.
     */
    public void populateArgument(Argument arg, String com, List candidates ){    
		
    	Iterator it = arg.getNextArguments().iterator();
	    while( it.hasNext() ) {
	    	Argument m = (Argument) it.next();
	    	// An index child contributes its current value. That is an empty string while it is
	    	// still unfilled, and it is offered only when com is empty.
	    	if( m.getValue().startsWith( com) || com.length()==0 ) {
	    		candidates.add(  m.getValue() );
	    	}
	    	// Alternates are offered alongside values, so "st" shows up next to "status" where it
	    	// was registered.
	    	Iterator it_value = m.getAlternateValue().iterator();
	    	while( it_value.hasNext() ) {
	    		String valueStr = (String) it_value.next();
	    		if( valueStr.startsWith( com) || com.length()==0 ) {
		    		candidates.add(  valueStr );
		    	}
	    	}
    	} 	
    }
    
	/**
	 * Builds a command-line mode parser, so plug-ins are loaded, and prints help for the whole
	 * tree from the root down.
	 */
	public static void main(String[] args){
		Parser parser = new Parser();
		parser.printAllCommandsHelp( parser.argumentRoot  );
	}
}
