/*
 * Drives virtual media mounting from a text command. preValidate first checks that the target
 * supports virtual media, then maps the first parameter onto a SubCommand kept in subCommand and
 * checks the mount arguments; runCommand later dispatches on that stored value. Each action
 * fetches a VirtualStorage for the current config from the VirtualStorageManager singleton and
 * sets statusCode 149 when none comes back. The mount actions pass isForceStunnelVer11, which only
 * preValidate sets, when fetching storage. Results are printed through MOut for this command,
 * mostly as the storage object's lastMessage text.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIMessagingCommand;

import java.io.File;

import tw.com.aten.vstorage.VirtualStorage;
import tw.com.aten.vstorage.VirtualStorageManager;

public class VMWACommand extends SuperBladeCommand {
	
	/**
	 * Set to true only in preValidate, when a mount subcommand has exactly three parameters and
	 * the third is "ssl" in any case; the four mount methods hand it to getVirtualStorage, while
	 * the other actions use the overload without it.
	 */
	boolean isForceStunnelVer11 = false;
	
	public static boolean isShowDebugMsg = false;
	
	/**
	 * Written by preValidate and read by runCommand, so preValidate must run first; while it is
	 * still NO_COMMAND, runCommand matches no case and does nothing.
	 */
	private SubCommand subCommand = SubCommand.NO_COMMAND;
	
	/**
	 * Offers the same ten names that preValidate accepts; the optional "ssl" third argument is not
	 * among them.
	 */
	@Override
	public String[] getSubCommandsForTabCompletion() {
		return new String[] { 
				"dev1list", "dev1drv", // device 1
				"dev2list", "dev2cd", "dev2dvd", "dev2iso", //device 2
				"dev1stop", "dev2stop", //stop device
				"log",
				"status",};
	}
	
	public VMWACommand() {
		// Turns off the inherited isSupportBackgroundModeForTaskRunCommand flag for every instance
		// of this command.
		isSupportBackgroundModeForTaskRunCommand = false;
	}
	
	@Override
	public boolean preValidate() {
		
		// The support check runs before any argument parsing, so an unsupported target gets the
		// unavailable message instead of usage text, and validation fails.
		if (!isVirutalMediaSupported()) {
			printSlaveCMMUnavailableMessage();
			return false;
    	}
		
		boolean isValid = true;
		// Null parameters print usage and fail. Otherwise the first parameter is compared
		// case-insensitively, so "DEV2ISO" selects DEV2_ISO; an unknown word leaves subCommand
		// unchanged and marks the input invalid.
		if (parameters != null) {
			if(parameters[0].equalsIgnoreCase("dev1list")) {
				subCommand = SubCommand.DEV1_LIST;
				isValid = true;
			}
			else if(parameters[0].equalsIgnoreCase("dev1drv")) {
				subCommand = SubCommand.DEV1_DRV;
				isValid = true;
			}
			else if(parameters[0].equalsIgnoreCase("dev2list")) {
				subCommand = SubCommand.DEV2_LIST;
				isValid = true;
			}
			else if(parameters[0].equalsIgnoreCase("dev2cd")) {
				subCommand = SubCommand.DEV2_CD;
				isValid = true;
			}
			else if(parameters[0].equalsIgnoreCase("dev2dvd")) {
				subCommand = SubCommand.DEV2_DVD;
				isValid = true;
			}
			else if(parameters[0].equalsIgnoreCase("dev2iso")) {
				subCommand = SubCommand.DEV2_ISO;
				isValid = true;
			}
			else if(parameters[0].equalsIgnoreCase("dev1stop")) {
				subCommand = SubCommand.DEV1_STOP;
				isValid = true;
			}
			else if(parameters[0].equalsIgnoreCase("dev2stop")) {
				subCommand = SubCommand.DEV2_STOP;
				isValid = true;
			}
			else if(parameters[0].equalsIgnoreCase("log")) {
				subCommand = SubCommand.LOG;
				isValid = true;
			}
			else if(parameters[0].equalsIgnoreCase("status")) {
				subCommand = SubCommand.STATUS;
				isValid = true;
			}
			else {
				isValid = false;
			}
		} else {
			printUsage();
			return false;
		}
		
		// Only the four mount subcommands need a second argument, either an index or an ISO path,
		// and with fewer than two parameters they are rejected here; the mount methods rely on
		// this when they read parameters[1] directly. Example: "dev1drv 2 ssl" keeps isValid true
		// and sets isForceStunnelVer11.
		switch (subCommand) {
			case DEV1_DRV: 
			case DEV2_CD: 
			case DEV2_DVD: 
			case DEV2_ISO: {
				if (parameters.length < 2) {
					isValid = false;
				}
				// "ssl"
				if ((parameters.length == 3) && "ssl".equalsIgnoreCase(parameters[2])) { 
					// The flag is set only when there are exactly three parameters; with four,
					// "ssl" is ignored but the command is still accepted.
					isForceStunnelVer11 = true;
				}
			}
			break;
			
		}
		
		// Every rejection that reaches this point prints usage once before returning false.
		if (!isValid) {
			printUsage();
		}

		return isValid;
	}
	
	public void printUsage() {
		
		MOut.getForCommand(this).println("Available commands:");
		MOut.getForCommand(this).println("dev1list             List available devices for virtual device 1");
		MOut.getForCommand(this).println("dev1drv <index>      Mount drive for virtual device 1");
		MOut.getForCommand(this).println("dev1stop             Stop virtual device 1");
		MOut.getForCommand(this).println("dev2list             List available devices for virtual device 2");
		MOut.getForCommand(this).println("dev2cd  <index>      Mount CD/DVD for virtual device 2");
		MOut.getForCommand(this).println("dev2iso <filename>   Mount ISO file for virtual device 2");
		MOut.getForCommand(this).println("dev2stop             Stop virtual device 2");
		MOut.getForCommand(this).println("status               Show status");
		MOut.getForCommand(this).println("log                  Show log");
		MOut.getForCommand(this).println("");
		MOut.getForCommand(this).println("");
		MOut.getForCommand(this).println("Note: ");
		MOut.getForCommand(this).println("* Support 2 virtual devices (device 1 & device 2)");
		MOut.getForCommand(this).println("  Device 1 will be Hard Disk,USB or Floppy");
		MOut.getForCommand(this).println("  Device 2 will be CD,DVD or ISO file");
		MOut.getForCommand(this).println("* List available devices before mount virtual media when plug in ");
		MOut.getForCommand(this).println("  Removable device");
	}	
	
	@Override
	public void runCommand() throws Exception {

		// When checkIfSystemLockdown reports true, nothing is dispatched and no storage is
		// fetched.
		if (checkIfSystemLockdown()) {
        	return;
        }
		
		// Dispatches on the value preValidate stored; DEV2_CD and DEV2_DVD reach separate methods
		// that mount the same way.
		switch (subCommand) {
			case DEV1_LIST: {
				dev1List();
				break;
			}
			case DEV2_LIST: {
				dev2List();
				break;
			}
			case DEV1_STOP: {
				dev1Stop();
				break;
			}
			case DEV2_STOP: {
				dev2Stop();
				break;
			}
			case LOG: {
				log();
				break;
			}
			case ALL_STATUS: {
				allStatus();
				break;
			}
			case STATUS: {
				status();
				break;
			}
			case DEV1_DRV: {
				dev1Drv();
				break;
			}
			case DEV2_CD: {
				dev2cd();
				break;
			}
			case DEV2_DVD: {
				dev2dvd();
				break;
			}
			case DEV2_ISO: {
				dev2iso();
				break;
			}
		}
	}
	
	/**
	 * Prints the device 1 listing text as the storage object returns it, with no newline added;
	 * when no storage object is available it prints nothing and only sets statusCode 149.
	 */
	public void dev1List() 
	{
		VirtualStorage virtualStorage = VirtualStorageManager.getInstance().getVirtualStorage(config);
		if (virtualStorage == null) {
			statusCode = 149;
			return;
		}
		
		String strDev1List = virtualStorage.dev1List();
		MOut.getForCommand(this).print(strDev1List);
	}
	
	/**
	 * Same as dev1List but for the device 2 listing.
	 */
	public void dev2List() 
	{
		VirtualStorage virtualStorage = VirtualStorageManager.getInstance().getVirtualStorage(config);
		if (virtualStorage == null) {
			statusCode = 149;
			return;
		}
		
		String strDev2List = virtualStorage.dev2List();
		MOut.getForCommand(this).print(strDev2List);
	}
	
	/**
	 * The outcome is reported only through lastMessage, read right after dev1Unmount; nothing here
	 * checks for success or changes statusCode.
	 */
	public void dev1Stop() 
	{
		VirtualStorage virtualStorage = VirtualStorageManager.getInstance().getVirtualStorage(config);
		if (virtualStorage == null) {
			statusCode = 149;
			return;
		}
		
		virtualStorage.dev1Unmount();
		MOut.getForCommand(this).print(virtualStorage.lastMessage());
	}
	
	public void dev2Stop() 
	{
		VirtualStorage virtualStorage = VirtualStorageManager.getInstance().getVirtualStorage(config);
		if (virtualStorage == null) {
			statusCode = 149;
			return;
		}
		
		virtualStorage.dev2Unmount();
		MOut.getForCommand(this).print(virtualStorage.lastMessage());
	}
	
	public void log() 
	{
		VirtualStorage virtualStorage = VirtualStorageManager.getInstance().getVirtualStorage(config);
		if (virtualStorage == null) {
			statusCode = 149;
			return;
		}

		String strLog = virtualStorage.getLog();
		MOut.getForCommand(this).print(strLog);
	}
	
	/**
	 * Uses the manager-wide getMountStatus overload that takes no config, so no VirtualStorage is
	 * fetched here.
	 */
	public void allStatus() 
	{
		VirtualStorageManager vstorageManager = VirtualStorageManager.getInstance();
	
		String strStatus = vstorageManager.getMountStatus();
		MOut.getForCommand(this).print(strStatus);
		
	}
	
	/**
	 * Builds one line per device. The indices come from an existing VirtualStorage when
	 * isVirtualStorageExist reports one, and otherwise both stay 0. A nonzero index takes its line
	 * from that storage's mountStatus, and any zero index triggers the manager query below.
	 */
	public void status() {
    	
        int dev1Index = 0;
        int dev2Index = 0;
        if (VirtualStorageManager.getInstance().isVirtualStorageExist(config)) {

            // A failure while reading the indices prints a message, sets 149 and ends the method
            // before any status line is printed.
            try {
	            VirtualStorage virtualStorage = VirtualStorageManager.getInstance().getVirtualStorage(config);
	        	if (virtualStorage == null) {
	    			MOut.getForCommand(this).print("Get VirtualStorage fail");
	    			statusCode = 149;
	    			return;
	    		}
	            dev1Index = virtualStorage.getDev1MountIndex();
	            dev2Index = virtualStorage.getDev2MountIndex();
            } catch (Exception ex) {
    			MOut.getForCommand(this).print("Get mount index fail");
    			statusCode = 149;
    			return;
            }
        }
        
        // The storage is fetched again whether or not it existed above; a null result ends the
        // method with 149 and prints nothing.
        VirtualStorage virtualStorage = VirtualStorageManager.getInstance().getVirtualStorage(config);
    	if (virtualStorage == null) {
			statusCode = 149;
			return;
		}
        
    	String strDev1Status = "";
    	String strDev2Status = "";
        if (dev1Index != 0) {
        	strDev1Status = virtualStorage.mountStatus(1);
        }
        
        if (dev2Index != 0) {
        	strDev2Status = virtualStorage.mountStatus(2);
        }
        
    	// Entered when at least one device has index 0, so at least one line still has to come
    	// from the manager's status text.
    	if (dev1Index == 0 || dev2Index == 0) {
    		
    		// nutanix project no need to display the message
    		if (!GlobalDefine.NUTANIX_PROJECT) {
            	MOut.getForCommand(this).println("This command will take some time ...");
            }
    		
    		// The session is closed and isSessionClosed is set before the manager query; nothing
    		// after this point in status() uses sessionController.
    		sessionController.closeSession();
    		isSessionClosed = true;
    		
    		String strStatus = VirtualStorageManager.getInstance().getMountStatus(config);
    		if (strStatus != null) {
    			
    			// A line falls back to "None" only when its index is 0 and the manager text does
    			// not name that device at all.
    			if (strStatus.indexOf("Device 1") == -1 && dev1Index == 0) {
    				strDev1Status = "Device 1: None";
    			}
    			
    			if (strStatus.indexOf("Device 2") == -1 && dev2Index == 0) {
    				strDev2Status = "Device 2: None";
    			}
    			
    			// Example: "Device 1: a.iso|Device 2: b" with dev1Index 0 and dev2Index 3 sets
    			// strDev1Status to "Device 1: a.iso", while strDev2Status keeps the mountStatus(2)
    			// text. If there is no pipe, a device that is named in the text keeps an empty
    			// line. Because of the else-if, a segment naming both devices fills only device 1.
    			if (strStatus.indexOf("|") > -1) {
	    			String [] arrayStr = strStatus.split("\\|");
	    			for(int i = 0; i < arrayStr.length; i++) {
	    				if (dev1Index == 0 && arrayStr[i].indexOf("Device 1") > -1) {
	    					strDev1Status = arrayStr[i];
	    				} else if (dev2Index == 0 && arrayStr[i].indexOf("Device 2") > -1) {
	    					strDev2Status = arrayStr[i];
	    				}
	    			}
    			}
    		} else {
    			MOut.getForCommand(this).println("get MountStatus failed");
    		}
    	}
    	
    	// Both lines are printed even when empty.
    	MOut.getForCommand(this).println(strDev1Status);
    	MOut.getForCommand(this).println(strDev2Status);	
    	
    }
	
	/**
	 * Parses parameters[1] as a decimal index, rejects it when checkIsDev1IndexValid says so, and
	 * refuses to mount while getDev1MountIndex is nonzero; these refusals print a message but
	 * leave statusCode unchanged.
	 */
	public void dev1Drv() 
	{
		VirtualStorage virtualStorage = VirtualStorageManager.getInstance().getVirtualStorage(config, isForceStunnelVer11);
		if (virtualStorage == null) {
			statusCode = 149;
			return;
		}
		
		boolean isRet = true;
		int index = 0;
		String strIndex = parameters[1];
		try {
			index = Integer.parseInt(strIndex);
			if (!virtualStorage.checkIsDev1IndexValid(index)) {
				MOut.getForCommand(this).print("Index invalid");
				return;
			}
			
			if (virtualStorage.getDev1MountIndex() != 0) {
				MOut.getForCommand(this).print("Device 1 is mounted already");
				isRet = false;
			}
		} catch (NumberFormatException ex) {
			// A non-numeric index such as "abc" prints the NumberFormatException message and
			// returns without mounting.
			MOut.getForCommand(this).println(ex.getMessage());
			return;
		}
		
        // isRet is false only when device 1 already has a mount; that message is then the only
        // output.
        if (isRet) {
        	MOut.getForCommand(this).println("Mounting " + virtualStorage.getDev1Array()[index]);
        	virtualStorage.dev1Mount(index);
        	MOut.getForCommand(this).print(virtualStorage.lastMessage());
        }
		
	}
	
	/**
	 * Same flow as dev1Drv, checked against the device 2 list and mounted through dev2CDMount.
	 */
	public void dev2cd() 
	{
		VirtualStorage virtualStorage = VirtualStorageManager.getInstance().getVirtualStorage(config, isForceStunnelVer11);
		if (virtualStorage == null) {
			statusCode = 149;
			return;
		}
		
		boolean isRet = true;
		int index = 0;
		String strIndex = parameters[1];
		try {
			index = Integer.parseInt(strIndex);
			if (!virtualStorage.checkIsDev2IndexValid(index)) {
				MOut.getForCommand(this).print("Index invalid");
				return;
			}
			
			if (virtualStorage.getDev2MountIndex() != 0) {
				MOut.getForCommand(this).print("Device 2 is mounted already");
				isRet = false;
			}
		} catch (NumberFormatException ex) {
			MOut.getForCommand(this).println(ex.getMessage());
			return;
		}
		
        if (isRet) {
        	MOut.getForCommand(this).println("Mounting " + virtualStorage.getDev2Array()[index]);
        	virtualStorage.dev2CDMount(index);
        	MOut.getForCommand(this).print(virtualStorage.lastMessage());
        }
	}
	
	/**
	 * The same steps as dev2cd, including the dev2CDMount call, so the two subcommands behave
	 * alike.
	 */
	public void dev2dvd() 
	{
		VirtualStorage virtualStorage = VirtualStorageManager.getInstance().getVirtualStorage(config, isForceStunnelVer11);
		if (virtualStorage == null) {
			statusCode = 149;
			return;
		}
		
		boolean isRet = true;
		int index = 0;
		String strIndex = parameters[1];
		try {
			index = Integer.parseInt(strIndex);
			if (!virtualStorage.checkIsDev2IndexValid(index)) {
				MOut.getForCommand(this).print("Index invalid");
				return;
			}
			
			if (virtualStorage.getDev2MountIndex() != 0) {
				MOut.getForCommand(this).print("Device 2 is mounted already");
				isRet = false;
			}
		} catch (NumberFormatException ex) {
			MOut.getForCommand(this).println(ex.getMessage());
			return;
		}
		
        if (isRet) {
        	MOut.getForCommand(this).println("Mounting " + virtualStorage.getDev2Array()[index]);
        	virtualStorage.dev2CDMount(index);
        	MOut.getForCommand(this).print(virtualStorage.lastMessage());
        }
	}
	
	/**
	 * The path is checked with File.exists on the local machine and then passed to dev2ISOMount
	 * unchanged; a relative path is resolved against the process working directory for that check.
	 */
	public void dev2iso() 
	{
		VirtualStorage virtualStorage = VirtualStorageManager.getInstance().getVirtualStorage(config, isForceStunnelVer11);
		if (virtualStorage == null) {
			statusCode = 149;
			return;
		}
		
		boolean isRet = true;
		
		String strISOPath = parameters[1];
		if (!(new File(strISOPath)).exists()) {
			MOut.getForCommand(this).println(strISOPath + " is not exist");
			return;
		}
		
		if (virtualStorage.getDev2MountIndex() != 0) {
			MOut.getForCommand(this).print("Device 2 is mounted already");
			isRet = false;
		}
		
        if (isRet) {
        	MOut.getForCommand(this).println("Mounting ISO file: " + strISOPath);
        	virtualStorage.dev2ISOMount(strISOPath);
        	MOut.getForCommand(this).print(virtualStorage.lastMessage());
        }
	}
	
	/**
	 * Values stored in subCommand; NO_COMMAND is the starting value.
	 */
	enum SubCommand {
		DEV1_LIST,	
		DEV1_DRV,	
		DEV2_LIST,
		DEV2_CD,
		DEV2_DVD,
		DEV2_ISO,
		DEV1_STOP,
		DEV2_STOP,
		LOG,
		ALL_STATUS,
		STATUS,
		NO_COMMAND
	}
	
	/* (non-Javadoc)
	 * @see com.velvera.ipmi.text.SuperBladeCommand#isVirutalMediaSupported()
	 */
	@Override
	public boolean isVirutalMediaSupported() {
		
        // The GUID is looked up by the config's IP address, and a null GUID counts as unsupported.
        byte[] systemGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
        
        if (systemGUID == null) {
        	return false;
        }
        
        // Support holds only when none of the fourteen GUID classifiers match; for example, a GUID
        // that isCMMGUID accepts makes the whole expression false.
        boolean isSupport = !IPMIMessagingCommand.isCMMGUID(systemGUID) &&
                            !IPMIMessagingCommand.isSIMBL(systemGUID) &&
                            !IPMIMessagingCommand.isPepperconGUID(systemGUID) &&
                            !IPMIMessagingCommand.isPepperconNoneKVMGUID(systemGUID) &&
                            !IPMIMessagingCommand.isOSAGUID(systemGUID) &&
                            !IPMIMessagingCommand.isAMIGUID(systemGUID) &&
                            !IPMIMessagingCommand.isAMISIMBLGUID(systemGUID) && 
                            !IPMIMessagingCommand.isAMIX9GUID(systemGUID) &&
                            !IPMIMessagingCommand.isAMIAspeedGUID(systemGUID) &&
                            !IPMIMessagingCommand.isMicroBladeCMMGUID(systemGUID) &&
            				!IPMIMessagingCommand.isMicroBladeCMM64MBGUID(systemGUID) &&
                            !IPMIMessagingCommand.isCB3GUID(systemGUID) &&
                            !IPMIMessagingCommand.isRenesasATENGUID(systemGUID) &&
                            !IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(systemGUID);
                            
        
        return isSupport;
    }
	
	/**
	 * Printed by preValidate when the support check fails.
	 */
	@Override
	public void printSlaveCMMUnavailableMessage() {
		MOut.getForCommand(this).println("This function is unavailable for this device");
	}
	
}
