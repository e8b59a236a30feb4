package com.velvera.ipmi.text;
import com.velvera.ipmi.GlobalDefine;

import jline.console.completer.Completer;

/**
 * Command tree for the text interface, which also serves as the jline Completer. Every node is a
 * field built when the Parser is constructed, and initialFunctions() links the nodes into a tree
 * under argumentRoot.
 */
public class Parser implements Completer
{
	/**
	 * Read only inside initialFunctions(), so set it before that call. It decides whether shell or
	 * ch, and trap, vm, vmw, vmwa and task, are linked to the root, and whether plug-in commands
	 * load. Changing it afterwards does not change a tree that is already built.
	 */
	public boolean shellMode = false;

	//Argument argumentRoot
	Argument argumentRoot = new Argument(
		"Main available commands",
		""
	);

	//-------------------------------------- Level1 --------------------------------------
	Argument superBlade = new Argument(
		"superblade",
		"superblade",
		  "SuperBlade blade management"
	);

	/**
	 * Each node takes a usage string, a keyword and a description. The keyword is the bare word;
	 * the usage string adds any parameter syntax, e.g. "find [<Start> <End> <netMask>]" against
	 * "find". Nodes built from three strings get children in initialFunctions(). Nodes with a
	 * fourth argument carry their command object instead.
	 */
	Argument microBlade = new Argument(
			"microblade",
			"microblade",
			  "MicroBlade & 8U/4U SuperBlade blade management"
	);
	Argument ipmi = new Argument(
		"ipmi",
		"ipmi",
		  "IPMI device management"
	);
	Argument sel = new Argument(
		"sel",
		"sel",
		  "IPMI system event log"
	);
	Argument user = new Argument(
		"user",
		"user",
		  "IPMI user management"
	);
	/**
	 * The concatenation runs once when this field is initialised. A later change to
	 * SuperBladeTool.softwareName does not reach this description.
	 */
	Argument ver = new Argument(
		"ver",
		"ver",
		SuperBladeTool.softwareName + " version",
		new VerCommand()
	);
	Argument shell = new Argument(
		"shell",
		"shell",
		  "Shell mode",
		new ShellCommand()
	);
	Argument ch = new Argument(
		"ch",
		"ch",
		  "Change managed device in shell mode",
		new ChangeHostCommand()
	);
	Argument allHelp = new Argument(
		"list [keyword]",
		"list",
		  "List all or find available commands",
		new AllCommandHelpCommand()
	);
	Argument find = new Argument(
		"find [<Start> <End> <netMask>]",
		"find",
		  "Find IPMI device from local or IP range",
		new FindCommand()
	);
	/**
	 * A group with no command of its own. Its list, clear, copy, copyAll, saveAs and refresh
	 * children are attached in initialFunctions().
	 */
	Argument found = new Argument(
		"found",
		"found",
		  "found IPMI devices"
	);
	Argument exec = new Argument(
		"exec < file> [loop] [delay]",
		"exec",
		  "Execute commands from file",
		new ExecCommand()
	);
	Argument execm = new Argument(
		"execm < file> [loop] [delay]",
		"execm",
		"Execute commands from file for TaskRun",
		new ExecMultiCommand()
	);
	Argument host = new Argument(
		"host",
		"host",
		  "Host management"
	);

	Argument hostRun= new Argument(
		"hostrun <host|group> <command>",
		"hostrun",
		  "Run a command on host or group",
		new HostRunCommand()
	);

	Argument trap = new Argument(
		"trap",
		"trap",
		  "IPMI SNMP Trap receiver management"
	);

	/**
	 * Declared among the level-one nodes, but it is attached under trap, not under the root. Like
	 * trap, it is reachable only in shell mode.
	 */
	Argument trapUserTable = new Argument(
		"userTable",
		"userTable",
		  "SNMPv3 Trap user table configuration"
	);

	Argument shellCmd = new Argument(
		"sc",
		"sc",
		  "Execute shell command",
		new ShellCmdCommand()
	);

	Argument pmInfo = new Argument(
		"pminfo [<busId> <SlaAddr>]",
		"pminfo",
		  "Power supply PMBus health",
		new PMBusInfoCommand()
	);

	Argument psfruInfo = new Argument(
		"psfruinfo [<busId> <SlaAddr>]",
		"psfruinfo",
		  "Power supply FRU health",
		new PSFRUInfoCommand()
	);

	Argument psbbpInfo = new Argument(
		"psbbpInfo [<busId> <SlaAddr>]",
		"psbbpinfo",
		  "Battery Backup Power status",
		new BBPStatusCommand()
	);

	Argument nm = new Argument(
		"nm",
		"nm",
		  "Node Management V1.5"
	);

	Argument deploy = new Argument(
		"deploy",
		"deploy",
		  "Deployment Utility"
	);

	Argument mbt = new Argument(
		"mbt",
		"mbt",
		  "MBT ECO Process"
	);

	Argument sleep = new Argument(
		"sleep <sec>",
		"sleep",
		  "Sleep specified seconds",
		new SleepCommand()
	);

	Argument toLog = new Argument(
		"toLog <option> <filename> <commands...>",
		"toLog",
		  "Command output to log",
		new ToLogCommand()
	);

    Argument generateMicroBladeBIOSUpdateScript = new Argument(
            "genMicroBladeBIOSUpdateScript",
            "genMicroBladeBIOSUpdateScript",
            "genMicroBladeBIOSUpdateScript <BIOSFilename> <scriptFilename>",
            new GenerateMicroBladeBIOSUpdateScriptCommand()
    );

    Argument generateMicroBladeBMCUpdateScript = new Argument(
            "genMicroBladeBMCUpdateScript",
            "genMicroBladeBMCUpdateScript",
            "genMicroBladeBMCUpdateScript <BMCFilename> <scriptFilename>",
            new GenerateMicroBladeBMCUpdateScriptCommand()
    );

	Argument tp = new Argument(
		"tp",
		"tp",
		  "TwinPro MCU Information"
	);

	Argument wsISO = new Argument(
			"wsiso",
			"wsiso",
			"Mount ISO file via Windows Share or SAMBA (for X9 and later)"
		);

	Argument psu = new Argument(
			"psu",
			"psu",
			"Power Supply firmware Update"
		);

	Argument tas = new Argument(
			"tas",
			"tas",
			"TAS settings"
		);

	Argument nvme = new Argument(
			"nvme",
			"nvme",
			"NVMe (Non-Volatile Memory Express)"
		);

	Argument marvellVPD = new Argument("marvellVPD",
			"marvellVPD",
			"Read Marvell Raid VPD status");

	Argument nodekey = new Argument(
			"nodekey",
			"nodekey",
			"Node Product Key"
		);

	Argument vrm = new Argument(
			"vrm",
			"vrm",
			"Flash VRM Firmware tool"
		);

	Argument rsc = new Argument(
			"rsc [filename.ext]",
			"rsc",
			"iKVM remote screen capture(X9 or later) ext:png|jpg",
			new RemoteScreenCaptureIKVMCommand()
		);

	Argument rko = new Argument(
			"rko [filepath]",
			"rko",
			"iKVM remote keyboard operation(X9 or later)",
			new RemoteKeyboardOperationIKVMCommand()
		);

	Argument diag = new Argument(
			"diag",
			"diag",
			"Super Diagnostics"
		);

	Argument mdr = new Argument(
			"mdr",
			"mdr",
			  "MDR data region management"
		);

	Argument vm = new Argument(
			"vm",
			"vm",
			  "SIM Virtual Media Management"
		);


	//initialFunction
	public void initialFunctions() 
	{
		/*----------level0----------*/
		argumentRoot.addNextArgument(superBlade);
		// initialFunctions() links every node field into the tree. The nodes already exist, so the
		// order of the blocks only affects each parent's order of children, not whether a node can
		// be linked. Nothing in this method removes children added earlier.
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

		// shell and ch never appear together: outside shell mode the root offers shell, and inside
		// it offers ch.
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
		// Only the link to the root depends on shellMode. trap's own children are attached later
		// on every call, so the subtree exists but cannot be reached from the root outside shell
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
		// vm, vmw and vmwa are linked only in shell mode, while vm's children further down are
		// attached in both modes.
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
		// Same pattern as trap and vm: task's children are attached unconditionally, but the root
		// links task only in shell mode.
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
		// With the GlobalDefine.NUTANIX_PROJECT flag off, marvellVPD is left out of the root,
		// though its children are still attached below.
		if (GlobalDefine.NUTANIX_PROJECT)
		    argumentRoot.addNextArgument(marvellVPD);
		argumentRoot.addNextArgument(mel);
		argumentRoot.addNextArgument(hwinfo);
		argumentRoot.addNextArgument(bladePosition);
		argumentRoot.addNextArgument(bladecmminfo);
		argumentRoot.addNextArgument(crashDump);
		argumentRoot.addNextArgument(redfish);
		argumentRoot.addNextArgument(midFRU);
		// The scc node and its children are both guarded by GlobalDefine.SCC_CHECKING_TOOL, so
		// with the flag off neither is built into the tree.
		if(GlobalDefine.SCC_CHECKING_TOOL)
			argumentRoot.addNextArgument(scc);

		/*------------level1------------*/
		//superBlade
		superBlade.addNextArgument(superBladesystem);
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
		// Each superblade group gets its fixed "all" status child here, before its index child is
		// attached further down.
		superBladegigabit.addNextArgument(allGigabitStatus);		//gigabit st
		superBladepower.addNextArgument(allPowerStatus);			//power st
		superBladepower.addNextArgument(powerPolicy);
		superBladeib.addNextArgument(allIBStatus);				//ib st
		superBladecmm.addNextArgument(allCmmStatus);				//cmm st

		// index
		superBladeblade.addNextArgument(bladeIndex);
		superBladegigabit.addNextArgument(gigabitIndex);
		superBladepower.addNextArgument(powerIndex);
		superBladeib.addNextArgument(ibIndex);
		superBladecmm.addNextArgument(cmmIndex);

		// These numbers are interpreted by Argument. bladeIndex and gigabitIndex share one value,
		// and powerIndex, ibIndex and cmmIndex share another.
		bladeIndex.setArgumentType(5);
		gigabitIndex.setArgumentType(5);
		powerIndex.setArgumentType(1);
		ibIndex.setArgumentType(1);
		cmmIndex.setArgumentType(1);

		//index
		bladeIndex.addNextArgument(bladeStatus);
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
		microBlade.addNextArgument(microBladeNode);
		microBlade.addNextArgument(microBladeSwitch);
		microBlade.addNextArgument(microBladePsu);
		microBlade.addNextArgument(microBladeFRU);
		microBlade.addNextArgument(microBladePowerConsumption);
		microBlade.addNextArgument(microBladeKVM);
		microBlade.addNextArgument(microBladeCMMDig);

		//PSU
		microBladePsu.addNextArgument(microBladePsuInfo);
		microBladePsu.addNextArgument(microBladePsuFanMode);
		microBladePsu.addNextArgument(microBladePsuFanSpeed);

		//microBladeSwitch
		microBladeSwitch.addNextArgument(microBladeSwitchInfo);
		microBladeSwitch.addNextArgument(microBladeSwitchPower);
		microBladeSwitch.addNextArgument(microBladeSwitchUsername);
		microBladeSwitch.addNextArgument(microBladeSwitchLan);
		microBladeSwitch.addNextArgument(microBladeSwitchTime);

		//microBladeSwitchLan
		microBladeSwitchLan.addNextArgument(microBladeSwitchLanIP);
		microBladeSwitchLan.addNextArgument(microBladeSwitchLanIDHCP);
		microBladeSwitchLan.addNextArgument(microBladeSwitchLanMask);
		microBladeSwitchLan.addNextArgument(microBladeSwitchLanGateway);

		//microBladeNode
		microBladeNode.addNextArgument(microBladeNodeSensor);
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
		microBladeFRU.addNextArgument(microBladeFruMidPlane);
		microBladeFRU.addNextArgument(microBladeFruSwitch);
		microBladeFRU.addNextArgument(microBladeFruPSU);

		//BMC
		bladeBMC.addNextArgument(bladeBMCIP);
		bladeBMC.addNextArgument(bladeBMCMac);
		bladeBMC.addNextArgument(bladeBMCGateway);
		bladeBMC.addNextArgument(bladeBMCNetmask);
		bladeBMC.addNextArgument(bladeBMCDHCP);
		bladeBMC.addNextArgument(bladeBMCVLAN);
		bladeBMC.addNextArgument(bladeBMCIPMB);

		//blade User
		bladeUser.addNextArgument(bladeBMCUserList);
		bladeUser.addNextArgument(bladeBMCUserAdd);
		bladeUser.addNextArgument(bladeBMCUserDelete);
		bladeUser.addNextArgument(bladeBMCUserLevel);
		bladeUser.addNextArgument(bladeBMCUserSetPWD);

		//-----gigabitIndex---
		gigabitIndex.addNextArgument(gbStatus);
		gigabitIndex.addNextArgument(gbPower);
		gigabitIndex.addNextArgument(gbWSS);
		gigabitIndex.addNextArgument(gbIPMode);
		gigabitIndex.addNextArgument(gbBoot);
		gigabitIndex.addNextArgument(gbRestart);
		gigabitIndex.addNextArgument(gbRfd);

		//----powerIndex----
		powerIndex.addNextArgument(powerStatus);
		powerIndex.addNextArgument(powerPower);
		powerIndex.addNextArgument(powerFanSpeed);

		//------ibIndex----
		ibIndex.addNextArgument(ibStatus);
		ibIndex.addNextArgument(ibPower);

		//-----cmmIndex---
		cmmIndex.addNextArgument(cmmStatus);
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
		// This is the same ipmiLanDHCP object that ipmiLan receives further down. One node
		// therefore hangs under both cmmIndex and ipmiLan, and any change to it shows in both
		// places.
		cmmIndex.addNextArgument(ipmiLanDHCP);

		//sel
		sel.addNextArgument(selInfo);
		sel.addNextArgument(selList);
		sel.addNextArgument(selCSV);
		sel.addNextArgument(selClear);
		sel.addNextArgument(selTime);

		//user
		user.addNextArgument(userAdd);
		user.addNextArgument(userList);
		user.addNextArgument(userDelete);
		user.addNextArgument(userLevel);
		user.addNextArgument(userLevelByName);
		user.addNextArgument(userSetPWD);
		user.addNextArgument(userTest);
		user.addNextArgument(userType);

		//vm
		vm.addNextArgument(vmStatus);
		vm.addNextArgument(vmStop);
		vm.addNextArgument(vmFloppy);
		vm.addNextArgument(vmISO);

		//ipmi
		ipmi.addNextArgument(ipmiSensors);
		ipmi.addNextArgument(ipmiPower);
		ipmi.addNextArgument(ipmiACPI);
		ipmi.addNextArgument(ipmiLan);
		ipmi.addNextArgument(ipmiFRU);
		ipmi.addNextArgument(ipmiFRUW);
		ipmi.addNextArgument(ipmiFRUBackup);
		ipmi.addNextArgument(ipmiFRURestore);
		ipmi.addNextArgument(ipmiFRU1);
		// These five FRU nodes are attached only when GlobalDefine.INTERNAL_VERSION is set. The
		// hidden block at the end still flags several of them either way.
		if (GlobalDefine.INTERNAL_VERSION) {
			ipmi.addNextArgument(ipmiFRU1W);
			ipmi.addNextArgument(ipmiFRU1Backup);
			ipmi.addNextArgument(ipmiFRU1Restore);
			ipmi.addNextArgument(ipmiFRUID);
			ipmi.addNextArgument(ipmiFRUIDW);
		}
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
		ipmi.addNextArgument(ipmiOOB);
		ipmi.addNextArgument(ipmiWatchdog);

		//ipmi Lan
		ipmiLan.addNextArgument(ipmiLanIP);
		ipmiLan.addNextArgument(ipmiLanMAC);
		ipmiLan.addNextArgument(ipmiLanGateway);
		ipmiLan.addNextArgument(ipmiLanNetmask);
		ipmiLan.addNextArgument(ipmiLanSNMPDest);
		ipmiLan.addNextArgument(ipmiLanSNMPComm);
		ipmiLan.addNextArgument(ipmiLanArp);
		// Second parent of ipmiLanDHCP; the first is cmmIndex.
		ipmiLan.addNextArgument(ipmiLanDHCP);
		ipmiLan.addNextArgument(ipmiLanVLAN);
		ipmiLan.addNextArgument(ipmiLanDNS);
		ipmiLan.addNextArgument(ipmiLanProtocol);
		ipmiLan.addNextArgument(ipmiLanIPV6);
		ipmiLan.addNextArgument(ipmiLanLinkStatus);
		// ipmiLanIPV6 is itself a group under ipmiLan, and ipmiLanIPV6Route below nests one level
		// deeper again.
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6List);
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6Add);
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6Clear);
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6Mode);
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6Autocofig);
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6DNS);
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6Route);
		ipmiLanIPV6.addNextArgument(ipmiLanIPV6Duid);
		ipmiLanIPV6Route.addNextArgument(ipmiLanIPV6RouteStatus);
		ipmiLanIPV6Route.addNextArgument(ipmiLanIPV6RouteList);
		ipmiLanIPV6Route.addNextArgument(ipmiLanIPV6RouteAdd);
		ipmiLanIPV6Route.addNextArgument(ipmiLanIPV6RouteClear);

		//OEM Function
		ipmiOEM.addNextArgument(ipmiOEMClearChassisIntrusion);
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
		ipmiOEM.addNextArgument(ipmiOEMX10Cfg);
		ipmiOEM.addNextArgument(ipmiOEMPortService);
		ipmiOEM.addNextArgument(ipmiOEMSMBPBI);
		ipmiOEM.addNextArgument(ipmiOEMKCSControl);
		if(GlobalDefine.NUTANIX_PROJECT)
			ipmiOEM.addNextArgument(ipmiOEMMBCPLDUpdate);
		ipmiOEM.addNextArgument(ipmiOEMUniquePassword);
		ipmiOEM.addNextArgument(ipmiOEMSystemLockdown);
		ipmiOEM.addNextArgument(ipmiOEMWebSession);
		ipmiOEM.addNextArgument(ipmiOEMSummary);

		//host
		host.addNextArgument(hostList);
		host.addNextArgument(hostReload);
		host.addNextArgument(hostAdd);
		host.addNextArgument(hostRemove);
		host.addNextArgument(hostRename);
		host.addNextArgument(hostGroup);

		// hostGroup sits under host, so its children are reached as a third keyword after host and
		// its group keyword.
		hostGroup.addNextArgument(hostGroupAdd);
		hostGroup.addNextArgument(hostGroupRemove);
		hostGroup.addNextArgument(hostGroupRename);
		hostGroup.addNextArgument(hostGroupAddHost);
		hostGroup.addNextArgument(hostGroupremoveHost);

		//trap
		trap.addNextArgument(trapStart);
		trap.addNextArgument(trapStop);
		trap.addNextArgument(trapStatus);
		trap.addNextArgument(trapList);
		trap.addNextArgument(trapV3List);
		trap.addNextArgument(trapClear);
		trap.addNextArgument(trapSave);
		trap.addNextArgument(trapSaveV3);
		trap.addNextArgument(trapSavePET);
		trap.addNextArgument(trapV3SavePET);
		trap.addNextArgument(trapUserTable);

		// Fourth level under the root: root, trap, userTable, then these three.
		trapUserTable.addNextArgument(trapUserTableList);
		trapUserTable.addNextArgument(trapUserTableAdd);
		trapUserTable.addNextArgument(trapUserTableDel);

		//nm
		nm.addNextArgument(nmDetect);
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
		deploy.addNextArgument(deployAll);
		deploy.addNextArgument(deployCheck);
		deploy.addNextArgument(deployStatus);
		deploy.addNextArgument(deployClear);

		//DCMI
		dcmi.addNextArgument(dcmiFind);
		dcmi.addNextArgument(dcmiCap);
		dcmi.addNextArgument(dcmiPowerStatus);
		dcmi.addNextArgument(dcmiMCID);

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
		// Unlike the field nodes around it, these two children come from method calls made at this
		// point.
		nm20.addNextArgument(NM20PolicySuspendPeriodArgument());
		nm20.addNextArgument(NM20DcmiArgument());
		nm20.addNextArgument(nm20Sensor);
		nm20.addNextArgument(nm20Summary);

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
		bios.addNextArgument(biosUpdate);
		bios.addNextArgument(biosrfUpdate);
		bios.addNextArgument(biosVer);
		bios.addNextArgument(biosImageVer);		//Get BIOS image version
		bios.addNextArgument(biosSetKey);
		bios.addNextArgument(biosSetKeys);
		bios.addNextArgument(biosGetMACs);             //getmacs
		bios.addNextArgument(biosConfigurationUpload);
		bios.addNextArgument(biosConfigurationDownload);
		// biosPostCode is the only bios child that depends on a flag. It is left out when
		// GlobalDefine.THALES_PROJECT is set.
		if(!GlobalDefine.THALES_PROJECT)
			bios.addNextArgument(biosPostCode);

		//tagLoc
		tagLoc.addNextArgument(tagLocFullTag);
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
		found.addNextArgument(foundClear);
		found.addNextArgument(foundCopy);
		found.addNextArgument(foundCopyAll);
		found.addNextArgument(foundSaveAs);
		found.addNextArgument(foundRefresh);

		// My Group
		mg.addNextArgument(mgList);
		mg.addNextArgument(mgSave);
		mg.addNextArgument(mgLoad);
		mg.addNextArgument(mgCurr);
		mg.addNextArgument(mgFound);
		mg.addNextArgument(mgSort);
		mg.addNextArgument(mgClear);
		mg.addNextArgument(mgRefresh);

		hdd.addNextArgument(hddMap);
		hdd.addNextArgument(hddInfo);
		hdd.addNextArgument(hddDisk);
		hdd.addNextArgument(hddMapLogical);
		hdd.addNextArgument(hddInfoLogical);
		hdd.addNextArgument(hddDiskLogical);

		bbp.addNextArgument(bbpStatus);
		bbp.addNextArgument(bbpAutoDischarge);
		bbp.addNextArgument(bbpUserDischarge);
		bbp.addNextArgument(bbpShutDown);
		bbp.addNextArgument(bbpShutDownTime);

		superBladeburst.addNextArgument(burstAllUp);
		superBladeburst.addNextArgument(burstAllDown);
		superBladeburst.addNextArgument(burstAllReset);
		superBladeburst.addNextArgument(burstAllSoftDown);

		superBladeburst.addNextArgument(burstUp);
		superBladeburst.addNextArgument(burstDown);
		superBladeburst.addNextArgument(burstReset);
		superBladeburst.addNextArgument(burstSoftDown);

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
		mbt.addNextArgument(mbtStop);
		mbt.addNextArgument(mbtStatus);
		mbt.addNextArgument(mbtFound);
		mbt.addNextArgument(mbtRemove);
		mbt.addNextArgument(mbtOEM);
		mbt.addNextArgument(mbtMonitor);
		mbt.addNextArgument(mbtDeactivateKey);
		mbt.addNextArgument(mbtROT);

		//mbt ROT(Root of Trust)
		mbtROT.addNextArgument(mbtROTProvison);
		mbtROT.addNextArgument(mbtROTCPLD);
		mbtROT.addNextArgument(mbtROTCopy);
		mbtROT.addNextArgument(mbtROTErase);

		//mbt ROT CPLD
		mbtROTCPLD.addNextArgument(mbtROTCPLDUpdate);
		mbtROTCPLD.addNextArgument(mbtROTCPLDVersion);
		mbtROTCPLD.addNextArgument(mbtROTCPLDKeyStatus);

		//mbt ROT Provison
		mbtROTProvison.addNextArgument(mbtROTProvisonStatus);
		mbtROTProvison.addNextArgument(mbtROTProvisonStart);

		//TP Info
		tp.addNextArgument(tpInfo);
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
		wsISO.addNextArgument(wsISOMount);
		wsISO.addNextArgument(wsISOUmount);

		//Support OEM Command
		ipmiOEMX10CfgAD.addNextArgument(ipmiOEMX10CfgADList);
		ipmiOEMX10CfgAD.addNextArgument(ipmiOEMX10CfgADServer);
		ipmiOEMX10CfgAD.addNextArgument(ipmiOEMX10CfgADAdd);
		ipmiOEMX10CfgAD.addNextArgument(ipmiOEMX10CfgADDelete);

		//Support OEM Command
		ipmiOEMX10CfgIpCtrl.addNextArgument(ipmiOEMX10CfgIpCtrlList);
		ipmiOEMX10CfgIpCtrl.addNextArgument(ipmiOEMX10CfgIpCtrlStatus);
		ipmiOEMX10CfgIpCtrl.addNextArgument(ipmiOEMX10CfgIpCtrlAdd);
		ipmiOEMX10CfgIpCtrl.addNextArgument(ipmiOEMX10CfgIpCtrlEdit);
		ipmiOEMX10CfgIpCtrl.addNextArgument(ipmiOEMX10CfgIpCtrlDelete);

		//Support OEM Command
		ipmiOEMX10CfgNTP.addNextArgument(ipmiOEMX10CfgNTPList);
		ipmiOEMX10CfgNTP.addNextArgument(ipmiOEMX10CfgNTPState);
		ipmiOEMX10CfgNTP.addNextArgument(ipmiOEMX10CfgNTPTimeZone);
		ipmiOEMX10CfgNTP.addNextArgument(ipmiOEMX10CfgNTPDaylight);
		ipmiOEMX10CfgNTP.addNextArgument(ipmiOEMX10CfgNTPPrimary);
		ipmiOEMX10CfgNTP.addNextArgument(ipmiOEMX10CfgNTPSecondary);

		//Support OEM Command
		ipmiOEMX10CfgDDNS.addNextArgument(ipmiOEMX10CfgDDNSList);
		ipmiOEMX10CfgDDNS.addNextArgument(ipmiOEMX10CfgDDNSState);
		ipmiOEMX10CfgDDNS.addNextArgument(ipmiOEMX10CfgDDNSServer);
		ipmiOEMX10CfgDDNS.addNextArgument(ipmiOEMX10CfgDDNSHostName);
		ipmiOEMX10CfgDDNS.addNextArgument(ipmiOEMX10CfgDDNSTSIG);

		//Support OEM Command
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertList);
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertLevel);
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertIP);
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertMail);
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertSubject);
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertMessage);
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertSend);
		ipmiOEMX10CfgAlert.addNextArgument(ipmiOEMX10CfgAlertDelete);

		//Support OEM Command
		ipmiOEMX10CfgSMTP.addNextArgument(ipmiOEMX10CfgSMTPList);
		ipmiOEMX10CfgSMTP.addNextArgument(ipmiOEMX10CfgSMTPSSL);
		ipmiOEMX10CfgSMTP.addNextArgument(ipmiOEMX10CfgSMTPServer);
		ipmiOEMX10CfgSMTP.addNextArgument(ipmiOEMX10CfgSMTPPort);
		ipmiOEMX10CfgSMTP.addNextArgument(ipmiOEMX10CfgSMTPUser);
		ipmiOEMX10CfgSMTP.addNextArgument(ipmiOEMX10CfgSMTPPassword);
		ipmiOEMX10CfgSMTP.addNextArgument(ipmiOEMX10CfgSMTPSender);

		//Support OEM Command
		ipmiOEMPortService.addNextArgument(ipmiOEMPortServiceHTTP);
		ipmiOEMPortService.addNextArgument(ipmiOEMPortServiceHTTPS);
		ipmiOEMPortService.addNextArgument(ipmiOEMPortServiceIKVM);
		ipmiOEMPortService.addNextArgument(ipmiOEMPortServiceSSH);
		ipmiOEMPortService.addNextArgument(ipmiOEMPortServiceWSMAN);
		ipmiOEMPortService.addNextArgument(ipmiOEMPortServiceSSL);

		// The child is attached to ipmiOEMSMBPBIGpu before that node is linked to ipmiOEMSMBPBI.
		// The order works because every node is a field created before this method runs.
		ipmiOEMSMBPBIGpu.addNextArgument(ipmiOEMSMBPBIList);
		ipmiOEMSMBPBI.addNextArgument(ipmiOEMSMBPBIGpu);
		ipmiOEMUniquePassword.addNextArgument(ipmiOEMUniquePasswordSet);
		ipmiOEMUniquePassword.addNextArgument(ipmiOEMUniquePasswordVerify);
		ipmiOEMUniquePassword.addNextArgument(ipmiOEMUniquePasswordLock);

		//---Alternate Key
		superBladesystem.addAlternateValue("sys");
		// Extra words accepted for a node alongside its keyword, e.g. "sys" for superBladesystem
		// and "bl" for superBladeblade.
		superBladefailure.addAlternateValue("fail");
		superBladeblade.addAlternateValue("bl");
		superBladegigabit.addAlternateValue("gb");
		superBladepower.addAlternateValue("ps");
		superBladelstemp.addAlternateValue("lst");

		// "st" is reused many times, but each node that gets it sits under a different parent. No
		// two siblings therefore share the alias, e.g. allBladeStatus under superBladeblade and
		// bladeStatus under bladeIndex.
		allBladeStatus.addAlternateValue("st");
		allGigabitStatus.addAlternateValue("st");
		allPowerStatus.addAlternateValue("st");
		allIBStatus.addAlternateValue("st");
		allCmmStatus.addAlternateValue("st");

		bladeStatus.addAlternateValue("st");
		gbStatus.addAlternateValue("st");
		powerStatus.addAlternateValue("st");
		ibStatus.addAlternateValue("st");
		cmmStatus.addAlternateValue("st");
		vmStatus.addAlternateValue("st");
		bladeSensors.addAlternateValue("sr");
		ipmiSensors.addAlternateValue("sr");
		trapStatus.addAlternateValue("st");
		// Aliases also apply at root level. hostRun and debug are both root children and gain "hr"
		// and "d".
		hostRun.addAlternateValue("hr");
		debug.addAlternateValue("d");
		bbpStatus.addAlternateValue("st");

		//Support OOB Function
		ipmiOOB.addNextArgument(ipmiOOBConfirm);
		ipmiOOB.addNextArgument(ipmiOOBReboot);

		//Support Watchdog Function
		ipmiWatchdog.addNextArgument(watchdogReset);
		ipmiWatchdog.addNextArgument(watchdogSet);
		ipmiWatchdog.addNextArgument(watchdogGet);

		//Support OEM Command
		ipmiOEMX10Cfg.addNextArgument(ipmiOEMX10CfgLDAP);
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
		psu.addNextArgument(psuUpdate);

		//TAS
		tas.addNextArgument(ipmiTASInfo);
		tas.addNextArgument(ipmiTASPause);
		tas.addNextArgument(ipmiTASResume);
		tas.addNextArgument(ipmiTASRefresh);
		tas.addNextArgument(ipmiTASClear);
		tas.addNextArgument(ipmiTASPeriod);

		//Support NVME
		nvme.addNextArgument(nvmeList);
		nvme.addNextArgument(nvmeInfo);
		nvme.addNextArgument(nvmeRescan);
		nvme.addNextArgument(nvmeInsert);
		nvme.addNextArgument(nvmeLocate);
		nvme.addNextArgument(nvmeStopLocate);
		nvme.addNextArgument(nvmeRemove);
		nvme.addNextArgument(nvmeSmartData);

		//Support marvell raid vpd
		marvellVPD.addNextArgument(marvellVPDInfo);
		// Attached on every call, even when marvellVPD itself was not linked to the root.
		marvellVPD.addNextArgument(marvellVPDWrite);
		marvellVPD.addNextArgument(marvellVPDVersion);

		//Support Node Product Key
		nodekey.addNextArgument(nodeKeyList);
		nodekey.addNextArgument(nodekeyRemove);

		//Support VRM Firmware Function
		vrm.addNextArgument(vrmUpdate);
		vrm.addNextArgument(vrmFileFormat);
		vrm.addNextArgument(vrmCompare);
		// vrm is three levels deep: vrm, then compare or update, then the specific variant. vrm is
		// not linked to the root in this method.
		vrmCompare.addNextArgument(vrmCompare3746);
		vrmUpdate.addNextArgument(vrmUpdate3897);
		vrmUpdate.addNextArgument(vrmUpdate3746);
		vrmUpdate.addNextArgument(vrmMemUpdate);
		vrmUpdate.addNextArgument(vrmMemCheck);

		//Support diag Function
		diag.addNextArgument(diagStart);
		diag.addNextArgument(diagDownload);
		diag.addNextArgument(diagDisplay);

		//Support MEL
		mel.addNextArgument(melList);
		mel.addNextArgument(melDownload);
		mel.addNextArgument(melClear);

		//Redfish
		redfish.addNextArgument(redfishVersion);
		redfish.addNextArgument(redfishAccount);
		redfish.addNextArgument(redfishipctrl);
		redfish.addNextArgument(redfishfwInventory);
		redfish.addNextArgument(redfishEvent);
		redfish.addNextArgument(redfishHostInterface);
		redfish.addNextArgument(redfishBPNCPLDUpdate);
		redfish.addNextArgument(redfishBIOSConfiguration);
		redfish.addNextArgument(redfishKVM);
		redfish.addNextArgument(redfishMotherboardCPLDUpdate);

		redfishEvent.addNextArgument(redfishAlert);
		redfishEvent.addNextArgument(redfishSMTP);
		redfishEvent.addNextArgument(redfishSNMP);

		redfishAccount.addNextArgument(redfishAccountAD);
		redfishAccount.addNextArgument(redfishAccountLDAP);
		redfishAccount.addNextArgument(redfishAccountRadius);
		redfishAccount.addNextArgument(redfishAccountLockoutSetting);
		
		redfishAccountAD.addNextArgument(redfishAccountADstatus);
		redfishAccountAD.addNextArgument(redfishAccountADlist);
		redfishAccountAD.addNextArgument(redfishAccountADAddAddress);
		redfishAccountAD.addNextArgument(redfishAccountADAddRemoteRole);
		redfishAccountAD.addNextArgument(redfishAccountADDeleteAddress);
		redfishAccountAD.addNextArgument(redfishAccountADDeleteRemoteRole);
		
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
		
		redfishfwInventory.addNextArgument(redfishfwInventoryInfo);
		redfishfwInventory.addNextArgument(redfishfwInventoryInstall);
		
		redfishipctrl.addNextArgument(redfishipctrlStatus);
		redfishipctrl.addNextArgument(redfishipctrlList);
		redfishipctrl.addNextArgument(redfishipctrlAdd);
		redfishipctrl.addNextArgument(redfishipctrlEdit);
		redfishipctrl.addNextArgument(redfishipctrlDelete);
		
		redfishAlert.addNextArgument(redfishListAlert);
		redfishAlert.addNextArgument(redfishSetAlertSNMPv1);
		redfishAlert.addNextArgument(redfishSetAlertSNMPv3);
		redfishAlert.addNextArgument(redfishSetAlertSMTP);
		redfishAlert.addNextArgument(redfishSetAlertRedfish);
		redfishAlert.addNextArgument(redfishDelAlert);
		redfishAlert.addNextArgument(redfishSendAlert);
		
		redfishSMTP.addNextArgument(redfishSMTPList);
		redfishSMTP.addNextArgument(redfishSMTPServerAddress);
		redfishSMTP.addNextArgument(redfishSMTPPort);
		redfishSMTP.addNextArgument(redfishSMTPConnectionProtocol);
		redfishSMTP.addNextArgument(redfishSMTPAuthenticationProtocol);
		redfishSMTP.addNextArgument(redfishSMTPUsername);
		redfishSMTP.addNextArgument(redfishSMTPPassword);
		redfishSMTP.addNextArgument(redfishSMTPSenderAddress);
		
		redfishSNMP.addNextArgument(redfishSNMPStatus);
		redfishSNMP.addNextArgument(redfishSNMPList);
		redfishSNMP.addNextArgument(redfishSNMPv2);
		redfishSNMP.addNextArgument(redfishSNMPv3);
		
		redfishSNMPv2.addNextArgument(redfishSNMPv2Status);
		redfishSNMPv2.addNextArgument(redfishSNMPv2Add);
		redfishSNMPv2.addNextArgument(redfishSNMPv2Edit);
		redfishSNMPv2.addNextArgument(redfishSNMPv2Delete);
		redfishSNMPv2.addNextArgument(redfishSNMPv2CommunityMode);
		
		redfishSNMPv3.addNextArgument(redfishSNMPv3Status);
		redfishSNMPv3.addNextArgument(redfishSNMPv3AuthMode);
		redfishSNMPv3.addNextArgument(redfishSNMPv3PrivMode);
		redfishHostInterface.addNextArgument(redfishHostInterfaceStatus);
		
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationGet);
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationSet);
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationMenu);
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationList);
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationReset);
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationSearch);

		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationSave);
		redfishBIOSConfiguration.addNextArgument(redfishBIOSConfigurationLoad);

		//MDR
		mdr.addNextArgument(smbios);
		mdr.addNextArgument(cableID);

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
		
		midFRU.addNextArgument(midFRUInit);
		midFRU.addNextArgument(midFRUList);
		midFRU.addNextArgument(midFRUWrite);
		midFRU.addNextArgument(midFRURead);

        //Crash dump
        crashDump.addNextArgument(crashGenerate);
        crashDump.addNextArgument(crashDownload);

		if(GlobalDefine.SCC_CHECKING_TOOL)
		{
			// Kept under the same GlobalDefine.SCC_CHECKING_TOOL check as the root link above, so
			// scc's children are built only when scc itself is.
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

		// Plug-in commands load only outside shell mode. They load after the built-in tree is
		// complete and before the hidden flags below are applied.
		if(!shellMode)
			loadPlugInCommands();

		//Set these functions hidden
		{
			// Runs last, after every node is linked and plug-ins are loaded. Flags are set whether
			// or not the node was attached under the current shellMode and GlobalDefine settings,
			// e.g. ipmiFRU1W outside GlobalDefine.INTERNAL_VERSION. Nothing in this method sets a
			// node back to visible.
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
			// ipmiFRU1 is attached under every flag setting, while the ipmiFRU1W, ipmiFRU1Backup
			// and ipmiFRU1Restore lines below hide nodes attached only when
			// GlobalDefine.INTERNAL_VERSION is set.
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
			// Hiding the ipmiOEMUniquePassword group leaves its set, verify and lock children
			// attached beneath it.
			ipmiOEMUniquePassword.setIsHidden(true);
			nodekeyRemove.setIsHidden(true);
			midFRU.setIsHidden(true);
			redfishMotherboardCPLDUpdate.setIsHidden(true);
		}
	}
}
