/*
 * Base class for shell commands that talk to a chassis management module over one IPMI session.
 * execute() runs preValidate, opens the session through SessionControllerFactory with the shared
 * ipmiCMMOEMCommand, optionally works out whether this CMM is the master, then calls the
 * subclass's runCommand and maps its exceptions to statusCode values. After that it closes the
 * session unless a subclass asked it not to. The helper methods reuse the same ipmiCMMOEMCommand
 * to query a BladeSystemEntity or to send OEM commands, so they work only after execute has
 * created it. The checking helpers print a message and set statusCode when they refuse.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIX9BIOSOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.SystemLockdownCommand;
import com.velvera.ipmi.blade.BladeSystemEntity;
import com.velvera.ipmi.blade.CMMModuleEntity;
import com.velvera.ipmi.blade.TenGSwitchEntity;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.CodeSource;

public abstract class SuperBladeCommand extends Command {

	/**
	 * Created fresh by each execute call and shared with every helper and entity query, so all of
	 * them go through the one open session.
	 */
	protected IPMICMMOEMCommand ipmiCMMOEMCommand = null;
	ISessionController sessionController = null;
	/**
	 * When true, execute leaves the session open at the end; it is set through ignoreSessionClose.
	 */
	boolean isSessionClosed = false;
	/**
	 * Filled only when isMasterCheckingRequired is true, and then before runCommand runs;
	 * otherwise it stays false.
	 */
	boolean isMaster = false;
	boolean isMasterCheckingRequired = false;
	/**
	 * Address of the other CMM, looked up only when isCurrentCMMMaster finds no master, and
	 * printed by printSlaveCMMUnavailableMessage.
	 */
	String masterIP;

	public boolean preValidate() {
		return true;
	}

	public abstract void runCommand() throws Exception;

	@Override
	public void execute() throws Exception {
	GlobalDefine.PAUSE_DEBUG = true;
	if (preValidate() == false) {
		// Status 147 marks a failed pre-validation; no session has been opened yet, so nothing
		// needs closing.
		statusCode = 147;
		return;
	}

        ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
	try {
		sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx(config, ipmiCMMOEMCommand);
	} catch (IPMIException e) {
		MOut.getForCommand(this).println(e.getMessage());
		String errorMessage = e.getMessage();
		// The failure kind is told apart only by words in the exception text: "connect" gives 145
		// and "login" gives 146. Any other IPMIException returns without changing statusCode.
		if (errorMessage.indexOf("connect") != -1) {
			statusCode = 145;
			return;
		} else if (errorMessage.indexOf("login") != -1) {
			statusCode = 146;
			return;
                } 

		return;
	}

	if (isMasterCheckingRequired) {
		// This runs before runCommand so that subclasses can branch on isMaster, as the
		// master-only commands do.
		isMaster = isCurrentCMMMaster();
	}

	try {
		// PAUSE_DEBUG is false only while runCommand runs and again after the session closes;
		// every exit from the try sets it back to true.
		GlobalDefine.PAUSE_DEBUG = false;
		runCommand();
		GlobalDefine.PAUSE_DEBUG = true;
	} catch (ShellStatusException sse) {
		MOut.getForCommand(this).println(sse.getMessage());
		// ShellStatusException carries its own status code, so a subclass can end with a chosen
		// code and message instead of the generic 148.
		statusCode = sse.getStatusCode();
		GlobalDefine.PAUSE_DEBUG = true;
	} catch (Exception e) {
		if (GlobalDefine.DEBUG_TRACE) {
			MOut.getForCommand(this).println("Exception:");
			e.printStackTrace();
		} else {
			MOut.getForCommand(this).println("Exception:" + e.getMessage());
		}

		// Any other exception becomes status 148, with a full stack trace when DEBUG_TRACE is on.
		statusCode = 148;
		GlobalDefine.PAUSE_DEBUG = true;
	}

	if (! isSessionClosed) {
		sessionController.closeSession();
	}
	GlobalDefine.PAUSE_DEBUG = false;
	}

	public void closeSessionIfExist() {
		if (sessionController != null)
			sessionController.closeSession();
	}
	
	/**
	 * Opens a new session in the same way as execute and maps connect and login failures to 145
	 * and 146. On failure sessionController keeps its previous value.
	 */
	public void createSession() {
		try {
			sessionController = SessionControllerFactory.createSessionControllerWithAutomaticllyCheckPrivilegeEx(config, ipmiCMMOEMCommand);
		} catch (IPMIException e) {
			MOut.getForCommand(this).println(e.getMessage());
			String errorMessage = e.getMessage();
			if (errorMessage.indexOf("connect") != -1) {
				statusCode = 145;
				return;
			} else if (errorMessage.indexOf("login") != -1) {
				statusCode = 146;
				return;
			}

			return;
		}
	}

	/**
	 * The id is 1-based, so id 1 reads blades[0]. An id outside the array throws
	 * ArrayIndexOutOfBoundsException. Each call builds a new BladeSystemEntity and queries the
	 * chassis again.
	 */
	public boolean isBladePresent(int id) {
		BladeSystemEntity bladeSystemEntity = this.getBladeSystemEntity();
        if (bladeSystemEntity == null || bladeSystemEntity.getBlades()[id - 1].getPresent() == 0) {
			return false;
		}

		return true;
	}

	public boolean isCMMPresent(int id) {
		BladeSystemEntity bladeSystemEntity = this.getBladeSystemEntity();
        if (bladeSystemEntity == null || bladeSystemEntity.getCmmModules()[id - 1].getPresent() == 0) {
			return false;
		}

		return true;
	}
	
	public boolean isPowerSupplyPresent(int id) {
		BladeSystemEntity bladeSystemEntity = this.getBladeSystemEntity();
        if (bladeSystemEntity == null || bladeSystemEntity.getPowerSupplies()[id - 1].getPresent() == 0) {
			return false;
		}

		return true;
	}

	/**
	 * Ids 1 and 2 check gigabit switch slots 0 and 1. Ids 3 and 4 first check ten-gigabit switch
	 * slots 0 and 1; for example, id 4 gives idx 3 and tenG index 1. If no 10G switch is found
	 * there, the id counts as present only when the gigabit array has four entries and slot idx is
	 * present. Any other id gives false.
	 */
	public boolean isGigabitPresent(int id) {
        int idx = id - 1;
		BladeSystemEntity bladeSystemEntity = this.getBladeSystemEntity();
        if (bladeSystemEntity != null) {
            if (idx == 0 || idx == 1) {
                if (bladeSystemEntity.getGigabitSwitchs()[idx].getPresent() == 0) {
                    return false;
                }
            } else if (idx == 2 || idx == 3) {
                TenGSwitchEntity[] tenGSwitches = bladeSystemEntity.getTenGSwitches();
                if ((tenGSwitches[id - 3].getPresent() != 0) &&
                     (bladeSystemEntity.getTenGSwitches()[id - 3].is10GSwitch())) {
                    return true;
                } else if (bladeSystemEntity.getGigabitSwitchs().length != 4 ||
                           bladeSystemEntity.getGigabitSwitchs()[idx].getPresent() == 0)
                {
                    return false;
                }
            } else {
                return false;
            }

            return true;
        }

        return false;
	}

	public boolean isIBPresent(int id) {
		BladeSystemEntity bladeSystemEntity = this.getBladeSystemEntity();
        if (bladeSystemEntity == null || bladeSystemEntity.getInfiniBands()[id - 1].getPresent() == 0) {
			return false;
		}

		return true;
	}

    public BladeSystemEntity getBladeSystemEntity() {
        // Returns null before execute has built the command object, and also when the query's
        // login fails; the presence checks treat null as "not present".
        if (ipmiCMMOEMCommand == null) return null;
        
        BladeSystemEntity bladeSystemEntity = new BladeSystemEntity(config);
        bladeSystemEntity.setUseExistConnection(true);
        bladeSystemEntity.setIpmiCMMOEMCommand(ipmiCMMOEMCommand);

        bladeSystemEntity.getData();
        if (!bladeSystemEntity.isLoginSuccessful)
            return null;

        return bladeSystemEntity;
    }

    /**
     * Here id indexes the CMM array directly, so it is 0-based, unlike isCMMPresent, which
     * subtracts one.
     */
    public boolean isConnectToCMM(int id) {
        BladeSystemEntity bladeSystemEntity = new BladeSystemEntity(config);
        bladeSystemEntity.setEnableAllQuery(false);
        bladeSystemEntity.setIsQueryCMMModuleEntity(true);
        bladeSystemEntity.setUseExistConnection(true);
        bladeSystemEntity.setIpmiCMMOEMCommand(ipmiCMMOEMCommand);

        bladeSystemEntity.getData();

        return bladeSystemEntity.getCmmModules()[id].isConnected();
    }

    public boolean isCurrentCMMMaster() {
		BladeSystemEntity bladeSystemEntity = new BladeSystemEntity(config);
        bladeSystemEntity.setEnableAllQuery(false);
        bladeSystemEntity.setIsQueryCMMModuleEntity(true);
        bladeSystemEntity.setUseExistConnection(true);
        bladeSystemEntity.setIpmiCMMOEMCommand(ipmiCMMOEMCommand);

        bladeSystemEntity.getData();

		// Only the first two CMM entries are examined. The result is true as soon as a connected
		// one reports master/slave value 0.
		for (int i = 0; i < 2; i++) {
			CMMModuleEntity cmmEntity = bladeSystemEntity.getCmmModules()[i];
			if (cmmEntity.isConnected()) {
				// 0 marks the master CMM
				if (cmmEntity.getMasterSlave() == 0) {
					return true;
				}
			}
		}
		
		try {
			// If the lookup throws, masterIP keeps its previous value, and
			// printSlaveCMMUnavailableMessage then prints no address line when that value is null.
			masterIP = ipmiCMMOEMCommand.getCMMOtherIP();
		} catch (IPMIException e) {
			
		}
		
		return false;
	}
	
	public boolean isVirutalMediaSupported() {
		boolean supported = false;
		byte[] id = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		if (id != null) {
			if (IPMIMessagingCommand.isCMMGUID(id)) {
				// For a CMM, support depends on isMaster, so this gives true only for commands
				// that turned on master checking and are connected to the master.
				if (isMaster) {
					supported = true;
				}
			} else if (IPMIMessagingCommand.isPepperconGUID(id) ||
					   IPMIMessagingCommand.isPepperconNoneKVMGUID(id) ||
					   IPMIMessagingCommand.isSIMBL(id)) {
				supported = true;
			} else if (IPMIMessagingCommand.isOSAGUID(id)) {
				
			}
		}
		
		return supported;
	}
	
	public void printSlaveCMMUnavailableMessage() {
            MOut.getForCommand(this).println("This function is unavailable for this device or slave CMM.");
		if (masterIP != null) {
                    MOut.getForCommand(this).println("Please connect to Master CMM(IP : " + masterIP + ")");
		}
	}

	public int getBladeMaxSize() {
		byte[] id = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
		if (id != null && IPMIMessagingCommand.isCMMGUID(id)) {
                                // For a CMM GUID, byte 8 is the blade count. Java bytes are
                                // signed, so it is read in the range -128 to 127.
                                int result = id[8];
                                int moduleId = id[9];
                                int groupId = id[10];
                                int chassisId = id[11];
                                int versionId = id[12];

                                return result;
		}
                if (IPMIMessagingCommand.isMicroBladeCMMGUID(id) ||
                        IPMIMessagingCommand.isMicroBladeCMM64MBGUID(id) ||
                        IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(id)) {
			// MicroBlade CMMs report a fixed size of 28, which matches the A1 to A14 and B1 to B14
			// labels used by SuperBladeMultiCommand.
			return 28;
		}
		
		return 0;
	}
	
	public boolean checkIfOOBProductKeyActivated() {
		// Needs ipmiCMMOEMCommand from execute. Any IPMIException is reported as "not activated".
		IPMIX9BIOSOEMCommand cmd = new IPMIX9BIOSOEMCommand(ipmiCMMOEMCommand.getIPMIInterface());
		boolean isProductKeyActivated = false;
		try {
			isProductKeyActivated = cmd.checkIfOOBProductActivated();
		} catch (IPMIException e) {
			isProductKeyActivated = false;
		}
		
		return isProductKeyActivated;
	}
	
	public boolean checkIfSystemLockdown() {
		SystemLockdownCommand cmd = new SystemLockdownCommand(ipmiCMMOEMCommand.getIPMIInterface());
		boolean isSystemLocked = cmd.isSystemLocked();
		if (isSystemLocked) {
                    MOut.getForCommand(this).println("System is in lock down mode. This action is forbidden.");
			// A true result means the caller must stop; status 156 and the message are already
			// set.
			statusCode = 156;
			return true;
		}
		return false;
	}

	/**
	 * The result is inverted: true means no license exists, and status 155 with a message has
	 * already been set.
	 */
	public boolean checkIfSWProductKeyNotActivated() {
		LicenseManager lm = new LicenseManager(ipmiCMMOEMCommand.getIPMIInterface(), config);
		boolean isLicenseExist = lm.checkIfLicenseExist();
		if (isLicenseExist) {
			return false;
		}
		
		MOut.getForCommand(this).println("The node product key needs to be activated for this device");
		statusCode = 155;
		return true;
	}
	
	public void ignoreSessionClose(boolean ignore) {
		isSessionClosed = ignore;
	}

	public void setMasterCheckingRequired(boolean isMasterCheckingRequired) {
		this.isMasterCheckingRequired = isMasterCheckingRequired;
	}

	public static String getJarPath(Class c) {
        String jarLocation;
        try {
            CodeSource codeSource = c.getProtectionDomain().getCodeSource();
            // Resolves the location of the class's code source to a file path and returns the
            // directory that contains it; a URISyntaxException gives an empty string.
            File jarFile = new File(codeSource.getLocation().toURI().getPath());
            jarLocation = jarFile.getParentFile().getPath();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            jarLocation = "";
        }
        return jarLocation;
    }

	/**
	 * Starts a viewer program without waiting for it. Its output is discarded, so a full pipe
	 * never blocks it.
	 */
	public static void startViewer(String[] command) throws IOException {
		// Standard error is merged into standard output and both are discarded. The child's
		// standard input is closed at once, so it reads end-of-input.
		new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().getOutputStream().close();
	}
}
