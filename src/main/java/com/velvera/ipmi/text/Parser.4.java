package com.velvera.ipmi.text;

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
import com.velvera.redfish.text.BPNCPLDUpdate;
import com.velvera.redfish.text.CrashDumpDownloadCommand;
import com.velvera.redfish.text.CrashDumpGenerateCommand;
import com.velvera.redfish.text.FirmwareInventoryInfoCommand;
import com.velvera.redfish.text.FirmwareInventoryInstallCommand;
import com.velvera.redfish.text.HIStatusCommand;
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

import jline.console.completer.Completer;

/**
 * Command tree for the console, also used as jline's Completer for tab completion. Each Parser
 * builds its own Argument and command objects, so two instances share no nodes or command state.
 */
public class Parser implements Completer {
	public boolean shellMode = false;
	/**
	 * Top of the tree; its text is the heading printed above the main command list.
	 */
	Argument argumentRoot = new Argument("Main available commands", "");
	
	/**
	 * Fields built without a command object are group nodes that only hold sub-entries. Fields
	 * built with a command are entries that run something. In each, the second string is the first
	 * word of the first, which is the usage text.
	 */
	Argument redfishfwInventory = new Argument("firmwareInventory", "firmwareInventory", "Firmware inventory management");
	Argument redfishipctrl = new Argument("ipctrl", "ipctrl", "IP access control");
	Argument redfishAccountAD = new Argument("ad", "ad", "ActiveDirectory settings");
	Argument redfishAccountLDAP = new Argument("ldap", "ldap", "LDAP settings");
	Argument redfishAccountRadius = new Argument("radius <...>", "radius", "Radius settings", new RadiusCommand());
	Argument redfishEvent = new Argument("eventService", "eventService", "Redfish event");
	Argument redfishAlert = new Argument("alert", "alert", "List, set, delete and send test alert");
	Argument redfishSMTP = new Argument("smtp", "smtp", "Configure the SMTP mail server");
	Argument redfishHostInterface = new Argument("hostInterface", "hostInterface", "Host Interface");
	Argument redfishBPNCPLDUpdate = new Argument("bpnCPLDUpdate <CPLD file>", "bpnCPLDUpdate", "Update BPN CPLD", new BPNCPLDUpdate());
	Argument redfishBIOSConfiguration = new Argument("biosConfiguration", "biosConfiguration", "BIOS configuration");
	Argument redfishKVM = new Argument("kvm", "kvm", "HTML5 version iKVM", new RedfishHTML5KVMCommand());
	Argument redfishMotherboardCPLDUpdate = new Argument("mbCPLDUpdate <CPLD file>", "mbCPLDUpdate", "Update Motherboard CPLD", new MotherBoardCPLDUpdate());
	Argument redfishSNMP = new Argument("snmp", "snmp", "SNMP settings");
	Argument redfishSNMPv2 = new Argument("snmpv2", "snmpv2", "SNMPv2 settings");
	Argument redfishSNMPv3 = new Argument("snmpv3", "snmpv3", "SNMPv3 settings");
	/**
	 * The same SNMPStatusCommand class serves the SNMP, SNMPv2 and SNMPv3 status entries. Only the
	 * property path passed in differs, so that path alone decides which flag gets toggled.
	 */
	Argument redfishSNMPStatus = new Argument("status [enabled]", "status", "Enable/Disable SNMP Service", new SNMPStatusCommand("SNMP/ProtocolEnabled"));
	Argument redfishSNMPList = new Argument("list", "list", "Display SNMP settings", new SNMPListCommand());
	/**
	 * Same keyword "status" as the entry above; they differ only by property path.
	 */
	Argument redfishSNMPv2Status = new Argument("status [enabled]", "status", "Enable/Disable SNMPv2 Service", new SNMPStatusCommand("SNMP/EnableSNMPv2c"));
	Argument redfishSNMPv2Add = new Argument("add <name> <community string> <mode>", "add", "Add new community setting", new SNMPv2AddCommand());
	Argument redfishSNMPv2Edit = new Argument("edit <id> <name> <community string> <mode>", "edit", "Edit community setting", new SNMPv2EditCommand());
	Argument redfishSNMPv2Delete = new Argument("delete [id]", "delete", "Delete community settings", new SNMPv2DeleteCommand());
	Argument redfishSNMPv2CommunityMode = new Argument("communityString [mode]", "communityString", "Get/Set community string display mode", new SNMPv2CommunityModeCommand());
	/**
	 * Third "status" variant, for SNMPv3.
	 */
	Argument redfishSNMPv3Status = new Argument("status [enabled]", "status", "Enable/Disable SNMPv3 Service", new SNMPStatusCommand("SNMP/EnableSNMPv3"));
	Argument redfishSNMPv3AuthMode = new Argument("authentication [protocol]", "authentication", "Get/Set SNMPv3 authentication protocol", new SNMPv3AuthCommand());
	Argument redfishSNMPv3PrivMode = new Argument("private [protocol]", "private", "Get/Set SNMPv3 private protocol", new SNMPv3PrivCommand());
	Argument redfishHostInterfaceStatus = new Argument("status [enabled]", "status", "Enable/Disable Host Interface", new HIStatusCommand());
	Argument redfishAccountADstatus = new Argument("status [enabled]", "status", "Enable/Disable Active Directory Service", new ADStatusCommand());
	Argument redfishAccountADlist = new Argument("list", "list", "List active directory server and role group", new ADListCommand());
	Argument redfishAccountADAddAddress = new Argument("addAddress <IP> <Port>", "addAddress", "Add new server address", new ADAddAddressCommand());
	Argument redfishAccountADDeleteAddress = new Argument("deleteAddress <number>", "deleteAddress", "Delete server address", new ADDeleteAddressCommand());
	Argument redfishAccountADAddRemoteRole = new Argument("addRole <group> <user> <role>", "addRole", "Add remote role mapping", new ADAddRemoteRoleCommand());
	Argument redfishAccountADDeleteRemoteRole = new Argument("deleteRole <number>", "deleteRole", "Delete remote role mapping", new ADDeleteRemoteRoleCommand());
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
	Argument redfishfwInventoryInfo = new Argument("info", "info", "Get firmware inventory information", new FirmwareInventoryInfoCommand());
	Argument redfishfwInventoryInstall = new Argument("install", "install", "firmware inventory actions", new FirmwareInventoryInstallCommand());
	Argument redfishipctrlStatus = new Argument("status [enabled]", "status", "Enable/Disable IP access control", new IPCtrlStatusCommand());
	Argument redfishipctrlList = new Argument("list", "list", "List IP access control", new IPCtrlListCommand());
	/**
	 * The keyword here is "Add" with a capital A, matching its usage text, unlike the lower-case
	 * add entries elsewhere.
	 */
	Argument redfishipctrlAdd = new Argument("Add <IP> <Prefix> <Policy>", "Add", "Add IP access control policy", new IPCtrlAddCommand());
	Argument redfishipctrlEdit = new Argument("edit <rule no> <IP> <Prefix> <Policy>", "edit", "Edit IP access control policy", new IPCtrlEditCommand());
	Argument redfishipctrlDelete = new Argument("delete <rule no>", "delete", "Delete IP access control policy", new IPCtrlDeleteCommand());
	Argument redfishListAlert = new Argument("list", "list", "List alert settings", new AlertListCommand());
	Argument redfishSetAlertSNMPv1 = new Argument("setSNMPv1 <..>", "setSNMPv1", "Set alert by SNMPv1", new AlertSetSNMPv1Command());
	Argument redfishSetAlertSNMPv3 = new Argument("setSNMPv3 <..>", "setSNMPv3", "Set alert by SNMPv3", new AlertSetSNMPv3Command());
	Argument redfishSetAlertSMTP = new Argument("setSMTP <..>", "setSMTP", "Set alert by SMTP", new AlertSetSMTPCommand());
	Argument redfishSetAlertRedfish = new Argument("setRedfish <..>", "setRedfish", "Set alert by Redfish", new AlertSetRedfishCommand());
	Argument redfishDelAlert = new Argument("delete <number>", "delete", "Delete alert", new AlertDeleteCommand());
	Argument redfishSendAlert = new Argument("sendTest", "sendTest", "Send alert test", new AlertSendTestCommand());
	Argument redfishSMTPList = new Argument("list", "list", "List SMTP mail server configuration", new SMTPListCommand());
	Argument redfishSMTPServerAddress = new Argument("server [server name]", "server", "Get/Set SMTP server", new SMTPServerAddressCommand());
	Argument redfishSMTPPort = new Argument("port [number]", "port", "Get/Set SMTP port number", new SMTPPortCommand());
	Argument redfishSMTPConnectionProtocol = new Argument("protocol [mode]", "protocol", "Get/Set SMTP connection protocol", new SMTPConnectionProtocolCommand());
	Argument redfishSMTPAuthenticationProtocol = new Argument("authentication [mode]", "authentication", "Get/Set SMTP authentication protocol", new SMTPAuthenticationProtocolCommand());
	Argument redfishSMTPUsername = new Argument("user [name]", "user", "Get/Set SMTP user name", new SMTPUsernameCommand());
	Argument redfishSMTPPassword = new Argument("password <password>", "password", "Set SMTP password", new SMTPPasswordCommand());
	Argument redfishSMTPSenderAddress = new Argument("sender [mail]", "sender", "Get/Set SMTP sender's address", new SMTPSenderAddressCommand());
	Argument redfishBIOSConfigurationGet = new Argument("get [command]", "get", "Get BIOS Configuration", new BIOSConfigurationGetCommand());
	Argument redfishBIOSConfigurationSet = new Argument("set <command> <value>", "set", "Set BIOS Configuration", new BIOSConfigurationSetCommand());
	Argument redfishBIOSConfigurationMenu = new Argument("menu", "menu", "Display BIOS Configuration menu", new BIOSConfigurationMenuCommand());
	Argument redfishBIOSConfigurationSearch = new Argument("search [keyword]", "search", "Search BIOS Configuration keyword", new BIOSConfigurationSearchCommand());
	/**
	 * The nesting means an option is accepted only after a filename: "save", "save f" and "save f
	 * opt" fit, "save opt" alone does not.
	 */
	Argument redfishBIOSConfigurationSave = new Argument("save [<filename> [option]]", "save", "BIOS Configuration backup to property file", new BIOSConfigurationSaveCommand());
	Argument redfishBIOSConfigurationLoad = new Argument("load <filename>", "load", "BIOS Configuration restore from property file", new BIOSConfigurationLoadCommand());
	Argument redfishBIOSConfigurationList = new Argument("list", "list", "Display BIOS Configuration pending setting", new BIOSConfigurationPendingListCommand());
	/**
	 * --reboot is optional; without it the reset is issued without a reboot request.
	 */
	Argument redfishBIOSConfigurationReset = new Argument("reset [--reboot]", "reset", "Reset BIOS Configuration and clear pending setting", new BIOSConfigurationResetCommand());
	Argument crashDownload = new Argument("download <fileName>", "download", "Download crash log", new CrashDumpDownloadCommand());
	Argument crashGenerate = new Argument("generate", "generate", "Generate crash log", new CrashDumpGenerateCommand());

	/**
	 * SCC checking entries are all leaves whose usage text takes no parameters.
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
	 * Raw ArrayList, so element types are not checked at compile time and reads need a cast.
	 */
	ArrayList commandListTemp = new ArrayList();
	
	/**
	 * Field initializers run before this body, so every Argument field already exists when
	 * initialFunctions() runs. shellMode is assigned first so that anything initialFunctions()
	 * builds can read the requested mode.
	 */
	public Parser(boolean shellMode) {
		this.shellMode = shellMode;
		initialFunctions();
	}
	/**
	 * Defaults to non-shell mode.
	 */
	public Parser() {
		this(false);
	}

	/**
	 * Returns the live root node, not a copy, so changes made through it show up in this parser.
	 */
	public Argument getArgumentRoot(){
		return this.argumentRoot;
	}
	
	/**
	 * Builds a new nm40 subtree on every call, so calling it twice gives two independent sets of
	 * nodes. Both children take a socket as their first parameter.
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
	 * "get" has its own command class, while add, update, delete and clear share
	 * NM20SetSuspendPeriodsCommand. The ACTION value passed in is what tells them apart, so a new
	 * action needs both an enum constant and an entry here.
	 */
	private Argument NM20PolicySuspendPeriodArgument(){
		Argument policySuspendPeriod = new Argument("policySuspendPeriod", "policySuspendPeriod", "Policy Suspend Periods");
		Argument get = new Argument("get <domainId> <policyId>", "get", "Get Policy Suspend Periods", new NM20GetSuspendPeriodsCommand());
		Argument add = new Argument("add <domainId> <policyId> <startTime> <stopTime> <days>", "add", "Set Policy Suspend Periods", new NM20SetSuspendPeriodsCommand(NM20SetSuspendPeriodsCommand.ACTION.ADD));
		// In update, start, stop and days are optional key=value pairs after periodId, so any
		// subset can be given.
		Argument update = new Argument("update <domainId> <policyId> <periodId> [start=<startTime> stop=<stopTime> days=<days>]", "update", "Update Policy Suspend Periods", new NM20SetSuspendPeriodsCommand(NM20SetSuspendPeriodsCommand.ACTION.UPDATE));
		// delete needs a periodId to pick one period. clear takes none and applies to the whole
		// policy.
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
	 * Builds a new dcmi subtree on every call.
	 */
	private Argument NM20DcmiArgument(){
		Argument dcmi = new Argument("dcmi", "dcmi", "DCMI Power Management Commands");
		Argument capabilities = new Argument("cap", "cap", "Get DCMI Capability Info", new NM20DCMIGetCapabilityInfo());
		// mode is required and period is optional.
		Argument readPower = new Argument("powerReading <mode> [<period>]", "powerReading", "Get Power Reading", new NM20DCMIGetPowerReading());
		// With no parameters this entry reads the limit. With all four it sets the limit, so the
		// parameters come as a group.
		Argument powerLimit = new Argument("powerLimit [<action> <limit> <cTime> <period>]", "powerLimit", "Get/Set Power Limit", new NM20DCMIPowerLimit());
		// Enable and disable share one command class. 1 is passed for enable and 0 for disable,
		// and that integer alone selects the behaviour.
		Argument activatePowerLimit = new Argument("powerLimitEnable", "powerLimitEnable", "Enable Power Limit", new NM20DCMIActivatePowerLimit(1));
		Argument deactivatePowerLimit = new Argument("powerLimitDisable", "powerLimitDisable", "Disable Power Limit", new NM20DCMIActivatePowerLimit(0));
		dcmi.addNextArgument(capabilities);
		dcmi.addNextArgument(readPower);
		dcmi.addNextArgument(powerLimit);
		dcmi.addNextArgument(activatePowerLimit);
		dcmi.addNextArgument(deactivatePowerLimit);
		return dcmi;
	}
}
