/*
 * Builds a one-line status prompt for a text console session with a management controller, with
 * each part switched on or off by a flag. updateStatus queries the controller over one session and
 * caches username, IP, board model, ACPI state, power draw, firmware version, firmware type and
 * local time as strings. getPromptString then joins the enabled, non-empty parts. loadProperties
 * and the setters keep seven of the eight flags in step with "prompt_*" keys held by a
 * ConfigAccessor, whose constructor gets the directory "." and a file name built from
 * SuperBladeTool.softwareName.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.ConfigAccessor;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StatusPrompt {
	/**
	 * Eagerly built shared instance; getInstance returns this same object, so flags and cached
	 * status are shared by every caller.
	 */
	public static StatusPrompt instance = new StatusPrompt();
	IPMIInterfaceConfig config;
	ConfigAccessor ca = new ConfigAccessor(".", SuperBladeTool.softwareName + ".properties");

	/**
	 * All flags start true and stay so until loadProperties or a setter changes them.
	 */
	private boolean flag_username = true;
	private boolean flag_ip = true;
	private boolean flag_mbName = true;
	private boolean flag_ACPI = true;
	private boolean flag_powerW = true;
	private boolean flag_fwVer = true;
	/**
	 * flag_fwType has no property key; loadProperties and setFlag_All never touch it, so it
	 * changes only through setFlag_fwType.
	 */
	private boolean flag_fwType = true;
	private boolean flag_time = true;

	/**
	 * Cached status strings are null until updateStatus runs; getPromptString calls length() on
	 * several of them, so updateStatus must come first.
	 */
	String username;
	String ip;
	String mbName;
	String acpi;
	String powerW;
	String fwVer;
	String fwType;
	String time;
	public static StatusPrompt getInstance() {
		return instance;
	}
	
	public void setIPMIInterfaceConfig(IPMIInterfaceConfig config) {
		this.config = config;
	}
	
	/**
	 * Only the exact, case-sensitive value "on" sets a flag; any other value, such as "off" or
	 * "ON", clears it.
	 */
	public void loadProperties() {
		if ("on".equals(this.ca.getProperty("prompt_username"))) {
			this.flag_username = true;
		} else {
			this.flag_username = false;
		}
		if ("on".equals(this.ca.getProperty("prompt_ip"))) {
			this.flag_ip = true;
		} else {
			this.flag_ip = false;
		}
		if ("on".equals(this.ca.getProperty("prompt_mb_name"))) {
			this.flag_mbName = true;
		} else {
			this.flag_mbName = false;
		}
		if ("on".equals(this.ca.getProperty("prompt_acpi"))) {
			this.flag_ACPI = true;
		} else {
			this.flag_ACPI = false;
		}
		if ("on".equals(this.ca.getProperty("prompt_powerW"))) {
			this.flag_powerW = true;
		} else {
			this.flag_powerW = false;
		}
		if ("on".equals(this.ca.getProperty("prompt_fwVer"))) {
			this.flag_fwVer = true;
		} else {
			this.flag_fwVer = false;
		}
		if ("on".equals(this.ca.getProperty("prompt_time"))) {
			this.flag_time = true;
		} else {
			this.flag_time = false;
		}
	}
	
	public String getPromptString() {
		String prompt = "";
		String subPrompt1 = "";

		// The two are joined with "@" only when both are on. Neither is checked for being empty.
		if (this.flag_username && this.flag_ip) {
			prompt += username + "@" + ip + " ";
		} else {
			if (this.flag_username) {
				prompt += username + " ";
			}
			if (this.flag_ip) {
				prompt += ip + " ";
			}
		}
		if (this.flag_mbName) {
			if (mbName.length() != 0)
				prompt += mbName + " ";
		}
		if (this.flag_ACPI) {
			if (acpi.length() != 0)
				subPrompt1 += acpi;
		}
		// A comma goes in only when the group already holds text, so skipping ACPI never leaves a
		// leading comma.
		if (this.flag_powerW) {
			if (powerW.length() != 0) {
				if (subPrompt1.length() == 0)
					subPrompt1 += powerW;
				else
					subPrompt1 += "," + powerW;
			}
		}
		if (this.flag_fwVer) {
			if (fwVer.length() != 0) {
				if (subPrompt1.length() == 0)
					subPrompt1 += fwVer;
				else
					subPrompt1 += "," + fwVer;
			}
		}
		// The group and its brackets are dropped when no part inside them has text.
		if (subPrompt1.length() != 0) {
			prompt += "(" + subPrompt1 + ") ";
		}
		if (this.flag_time) {
			prompt += time + " ";
		}
		// Firmware type is last and has no trailing space, unlike every other part.
		if (this.flag_fwType && fwType.length() != 0)
			prompt += fwType;
		
		return prompt;
	}
	/**
	 * Returns false when no session controller can be made. In that case username, ip and fwType
	 * are set and the other fields stay empty. A null guid makes getFWType look the GUID up over
	 * the network first.
	 */
	public boolean updateStatus(byte[] guid) {
		username = config.getUserName();
		ip = config.getIp();
		// Reset before any query, so a value that fails below shows as empty instead of keeping
		// the previous call's text.
		mbName = "";
		acpi = "";
		powerW = "";
		fwVer = "";
		fwType = "";
		time = "";
		
		// Runs before the session is opened, so the type is known even when the session fails.
		fwType = getFWType(guid);
		
		IPMISDRCommand sdrservice = new IPMISDRCommand(null);
		IPMIOEMCommand ipmiservice = new IPMIOEMCommand(null);
		IPMIMessagingCommand messageService = new IPMIMessagingCommand(null);
		IPMIGlobalCommand globalService = new IPMIGlobalCommand(null);
		IPMINM20Command nm20service = new IPMINM20Command(null);
		// Only sdrservice is handed to the factory. The other services get their interface from it
		// just below.
		ISessionController controller = SessionControllerFactory
        .createSessionControllerWithAutomaticllyCheckPrivilege(config,
                sdrservice);
		if (controller == null) {
			return false;
		}
		sdrservice.setIPMIInterface(sdrservice.getIPMIInterface());
		// Each service gets sdrservice's interface, so all queries below go through the same one.
		ipmiservice.setIPMIInterface(sdrservice.getIPMIInterface());
		messageService.setIPMIInterface(sdrservice.getIPMIInterface());
		globalService.setIPMIInterface(sdrservice.getIPMIInterface());
		nm20service.setIPMIInterface(sdrservice.getIPMIInterface());
		mbName = ipmiservice.getBoardModel();
		if (mbName == null)
			mbName = "";
		try {
			// A failed ACPI read leaves acpi empty and the prompt omits it.
			acpi = globalService.getACPI().getSystemStateInfo();
		} catch (Exception e) {}
		try {
			int tmpInt = nm20service.oemGetPowerConsumption();
			// 0 and 0xFFFF are both treated as no reading and leave powerW empty; a reading of 245
			// becomes "245w".
			if (tmpInt != 0 && tmpInt != 0xFFFF)
				powerW = tmpInt + "w";
		} catch (IPMIException e) {}
		// getDevice has no try around it, so an exception here reaches the caller before
		// closeSession runs.
		DeviceInfo di = globalService.getDevice();
		// Major revision is printed as a decimal int; the minor revision goes through
		// ByteUtility.byteToHex.
		fwVer = "v" + (int) di.firmwareRevision1 + "." + ByteUtility.byteToHex(di.firmwareRevision2);
		
		// 24-hour hours and minutes from the default time zone, for example "14:05".
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		time = df.format(date);
		
		// Reached only after every query above; the early return above never opened a session.
		controller.closeSession();
		return true;
	}
	
	/**
	 * A caller that already holds the GUID skips both network lookups. Otherwise the IP lookup is
	 * tried first with its exceptions swallowed, and the config-based lookup runs only if that
	 * gave nothing.
	 */
	public String getFWType(byte[] guid) {
		if (guid == null) {
			try {
				guid = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp(), 3, 0);
			} catch (Exception e) {}
			if (guid == null)
				guid = IPMIMessagingCommand.getSystemGUIDbyConfig(config, 3, 0);	
		}
		return getFWTypeLabel(guid);
	}
	/**
	 * Static variant with a single IP lookup and no config fallback; nothing here catches an
	 * exception from that lookup.
	 */
	public static String getFWType(IPMIInterfaceConfig config) {
		return getFWTypeLabel(IPMIMessagingCommand.getSystemGUIDByIP(config.getIp()));
	}
	/**
	 * Tests the GUID against each predicate in order and returns the label of the first match. If
	 * more than one would match, the earlier line wins, so reordering can change results. Several
	 * predicates share one label. A null GUID gives "UNKNOWN", and a GUID that matches none gives
	 * "IPMI".
	 */
	private static String getFWTypeLabel(byte[] guid) {
		return  guid == null ? "UNKNOWN" :
			IPMIMessagingCommand.isCMMGUID(guid) ? "CMM" : 
			IPMIMessagingCommand.isPepperconGUID(guid) ? "SIM-KVM-IPMI" : 
			IPMIMessagingCommand.isPepperconNoneKVMGUID(guid) ? "SIM-IPMI" : 
			IPMIMessagingCommand.isSIMBL(guid) ? "SIMBL" : 
			IPMIMessagingCommand.isOSAGUID(guid)  ? "SUPERO-IPMI" : 
			IPMIMessagingCommand.isAMIGUID(guid) ? "SIM(W)" : 
			IPMIMessagingCommand.isAMISIMBLGUID(guid) ? "SIMBL(W)" : 
			IPMIMessagingCommand.isATENGUID(guid) ? "SIM(WA)" :	
			IPMIMessagingCommand.isAMIX9GUID(guid) ? "SIM(X9)" :
			IPMIMessagingCommand.isATENAspeedGUID(guid) ? "ASPD_T" :			
			IPMIMessagingCommand.isAMIAspeedGUID(guid) ? "ASPD_M" :
			IPMIMessagingCommand.isMicroBladeCMMGUID(guid) ? "MicroCMM" :
			IPMIMessagingCommand.isMicroBladeCMM64MBGUID(guid) ? "MicroCMM" :
			IPMIMessagingCommand.isMicroBladeCMMAST2600GUID(guid) ? "MicroCMM" :
			IPMIMessagingCommand.isMicroBladeNodeGUID(guid) ? "MicroNode" :	
			IPMIMessagingCommand.isCB3GUID(guid) ? "CB3" :	
			IPMIMessagingCommand.isATENSuperBladeGUID(guid) ? "SuperBlade" :
			IPMIMessagingCommand.isSAS3_946E90GUID(guid) ? "SAS3_946E90" :	
			IPMIMessagingCommand.isAST2400GUID(guid) ? "AST2400" :
			IPMIMessagingCommand.isAST2500GUID(guid) ? "AST2500" :			
			IPMIMessagingCommand.is8USuperBladeGUID(guid) ? "AST2500" :
			IPMIMessagingCommand.isAST2500HW1GUID(guid) ? "AST2500" :		
			IPMIMessagingCommand.isX11RotGUID(guid) ? "AST2500" :		
			IPMIMessagingCommand.isAST2600GUID(guid) ? "X12 AST2600RoT" :	
			IPMIMessagingCommand.isAST2600HW1GUID(guid) ? "X12 AST2600RoT" :	
			IPMIMessagingCommand.isX12DGOGUID(guid) ? "X12 AST2600RoT" :
			IPMIMessagingCommand.isAST2600HW1ROT20GUID(guid) ? "X12 AST2600RoT" :
			IPMIMessagingCommand.isX12DSCGUID(guid) ? "X12 AST2600RoT" :
			IPMIMessagingCommand.isX12DGQGUID(guid) ? "X12 AST2600RoT" :
			IPMIMessagingCommand.isX12SPTGUID(guid) ? "X12 AST2600RoT" :
			IPMIMessagingCommand.isX12DGUGUID(guid) ? "X12 AST2600RoT" :
			IPMIMessagingCommand.isX12RoTHW2GUID(guid) ? "X12 AST2600RoT" :
			IPMIMessagingCommand.isX12AST2600NonRoT(guid) ? "X12 AST2600NonRoT" :		
			IPMIMessagingCommand.isX12AST2600NonRoTHW1(guid) ? "X12 AST2600NonRoT" :						
			IPMIMessagingCommand.isAST2600NonRoTGUID(guid) ? "AST2600NonRoT" :
			IPMIMessagingCommand.isX12GUID(guid) ? "X12 AST2500" :
			IPMIMessagingCommand.isX12RoTGUID(guid) ? "X12 AST2500" :
			IPMIMessagingCommand.isX12RoTHW1GUID(guid) ? "X12 AST2500" :			
			IPMIMessagingCommand.isH11GUID(guid) ? "H11" :
			IPMIMessagingCommand.isP8DTUGUID(guid) ? "OPENPOWER" :
			IPMIMessagingCommand.isPOWER9GUID(guid) ? "OPENPOWER" :
			IPMIMessagingCommand.isH12GUID(guid) ? "H12" :
			IPMIMessagingCommand.isH12RoTGUID(guid) ? "H12RoT" :
			IPMIMessagingCommand.isH12SSFFGUID(guid) ? "H12RoT" :
			IPMIMessagingCommand.isH12SSFRGUID(guid) ? "H12RoT" :
			IPMIMessagingCommand.isH12SSGGUID(guid) ? "H12RoT" :
			IPMIMessagingCommand.isH12DSGGUID(guid) ? "H12RoT" :
			IPMIMessagingCommand.isH13ROTMAC12GUID(guid) ? "H13RoT" :
			IPMIMessagingCommand.isH13ROTMAC34GUID(guid) ? "H13RoT" :
			IPMIMessagingCommand.isH13DeltaNextGUID(guid) ? "H13RoT" :
			IPMIMessagingCommand.isH13DeltaNextHW1GUID(guid) ? "H13RoT" :
			IPMIMessagingCommand.isH13AST2600HW1Rot20GUID(guid) ? "H13RoT" :
			IPMIMessagingCommand.isH14AST2600ROT20HW2GUID(guid) ? "H14RoT" :	
			IPMIMessagingCommand.isB12RoTHW1GUID(guid) ? "B12RoT" :	
			IPMIMessagingCommand.isB12AST2600GUID(guid) ? "B12 AST2600RoT" :
			IPMIMessagingCommand.isB12AST2600MAC1GUID(guid) ? "B12 AST2600RoT" :
			IPMIMessagingCommand.isB13AST2600RoTGUID(guid) ? "B13 AST2600RoT" :
			IPMIMessagingCommand.isB14AST2600RoT20GUID(guid) ? "B14 AST2600RoT" :			
			IPMIMessagingCommand.isNuvotonGUID(guid) ? "Nuvoton" : 
			IPMIMessagingCommand.isJBOF2500GUID(guid) ? "AST2500 JBOF" : 
			IPMIMessagingCommand.isJBOF2600GUID(guid) ? "AST2600 JBOF" : 	
			IPMIMessagingCommand.isJBOD2500GUID(guid) ? "AST2500 JBOD" : 
			IPMIMessagingCommand.isM12GUID(guid) ? "M12" :				
			IPMIMessagingCommand.isH13GUID(guid) ? "H13" :
			IPMIMessagingCommand.isH13AST2600NonRoTGUID(guid) ? "H13" :
			IPMIMessagingCommand.isB3ST1GUID(guid) ? "B3 AST2500" :				
			IPMIMessagingCommand.isB3SD1GUID(guid) ? "B3 AST2600" :
			IPMIMessagingCommand.isB4SA1GUID(guid) ? "B4 AST2600" :
			IPMIMessagingCommand.isHGIMEZZGUID(guid) ? "HGI-MEZZ AST2500" :						
			IPMIMessagingCommand.isX13ROTGUID(guid) ? "X13 AST2600RoT" :
			IPMIMessagingCommand.isX13ROTHW1GUID(guid) ? "X13 AST2600RoT" :
			IPMIMessagingCommand.isX13ROTMAC1GUID(guid) ? "X13 AST2600RoT" :
			IPMIMessagingCommand.isX13ROT8WAYSGUID(guid) ? "X13 AST2600RoT" :
			IPMIMessagingCommand.isX13DeltaNextGUID(guid) ? "X13 AST2600RoT" :
			IPMIMessagingCommand.isX13AST2600ROT20LegoGUID(guid) ? "X13 AST2600RoT" :
			IPMIMessagingCommand.isX13AST2600RoTSBBGUID(guid) ? "X13 AST2600RoT" :
			IPMIMessagingCommand.isX13AST2600NonRoTGUID(guid) ? "X13 AST2600NonRoT" :
			IPMIMessagingCommand.isX13AST2600NonRoTHW1GUID(guid) ? "X13 AST2600NonRoT" :
			IPMIMessagingCommand.isR12OpenBMCGUID(guid) ? "R12 OpenBMC" :
			IPMIMessagingCommand.isR12OpenBMCRoTGUID(guid) ? "R12 OpenBMC RoT" :
			IPMIMessagingCommand.isR13OpenBMCGUID(guid) ? "R13 OpenBMC" :
			IPMIMessagingCommand.isX13OpenBMCGUID(guid) ? "X13 OpenBMC" :
			IPMIMessagingCommand.isG1AST2600ROT20LegoGUID(guid) ? "G1 AST2600RoT" :
			IPMIMessagingCommand.isX14AST2600ROT20HW1GUID(guid) ? "X14 AST2600RoT" :
			IPMIMessagingCommand.isX14AST2600RoT20HW2GUID(guid) ? "X14 AST2600RoT" :
			IPMIMessagingCommand.isX14AST2600RoT20GD3GUID(guid) ? "X14 AST2600RoT" :				
			IPMIMessagingCommand.isX14AST2600RoT20DCMHSGUID(guid) ? "X14 AST2600RoT" :
			IPMIMessagingCommand.isX14AST2600RoT20MAC1GUID(guid) ? "X14 AST2600RoT" :												
			"IPMI";
	}
	/**
	 * Sets the seven persisted flags and their properties together. flag_fwType is left as it is.
	 */
	public void setFlag_All(boolean flag) {
		this.flag_username = flag;
		this.flag_ip = flag;
		this.flag_mbName = flag;
		this.flag_ACPI = flag;
		this.flag_powerW = flag;
		this.flag_fwVer = flag;
		this.flag_time = flag;
		this.ca.setProperty("prompt_username", flag?"on":"off");
		this.ca.setProperty("prompt_ip", flag?"on":"off");
		this.ca.setProperty("prompt_mb_name", flag?"on":"off");
		this.ca.setProperty("prompt_acpi", flag?"on":"off");
		this.ca.setProperty("prompt_powerW", flag?"on":"off");
		this.ca.setProperty("prompt_fwVer", flag?"on":"off");
		this.ca.setProperty("prompt_time", flag?"on":"off");
	}
	public void setFlag_username(boolean flag_username) {
		this.flag_username = flag_username;
		this.ca.setProperty("prompt_username", flag_username?"on":"off");
	}
	/**
	 * Same pattern as the other persisted setters: update the flag, then write "on" or "off" under
	 * its key.
	 */
	public void setFlag_ip(boolean flag_up) {
		this.flag_ip = flag_up;
		this.ca.setProperty("prompt_ip", flag_up?"on":"off");
	}
	public void setFlag_mbName(boolean flag_mbName) {
		this.flag_mbName = flag_mbName;
		this.ca.setProperty("prompt_mb_name", flag_mbName?"on":"off");
	}
	public void setFlag_ACPI(boolean flag_ACPI) {
		this.flag_ACPI = flag_ACPI;
		this.ca.setProperty("prompt_acpi", flag_ACPI?"on":"off");
	}
	public void setFlag_powerW(boolean flag_powerW) {
		this.flag_powerW = flag_powerW;
		this.ca.setProperty("prompt_powerW", flag_powerW?"on":"off");
	}
	public void setFlag_fwVer(boolean flag_fwVer) {
		this.flag_fwVer = flag_fwVer;
		this.ca.setProperty("prompt_fwVer", flag_fwVer?"on":"off");
	}
	/**
	 * Changes only the in-memory flag, with no property written, so the setting lasts only as long
	 * as this instance.
	 */
	public void setFlag_fwType(boolean flag_fwType) {
		this.flag_fwType = flag_fwType;
	}
	public void setFlag_time(boolean flag_time) {
		this.flag_time = flag_time;
		this.ca.setProperty("prompt_time", flag_time?"on":"off");
	}
	/**
	 * Getters return the current in-memory flags, which may differ from the properties until
	 * loadProperties or a setter runs.
	 */
	public boolean isFlag_username() {
		return flag_username;
	}
	public boolean isFlag_ip() {
		return flag_ip;
	}
	public boolean isFlag_mbName() {
		return flag_mbName;
	}
	public boolean isFlag_ACPI() {
		return flag_ACPI;
	}
	public boolean isFlag_powerW() {
		return flag_powerW;
	}
	public boolean isFlag_fwVer() {
		return flag_fwVer;
	}
	public boolean isFlag_fwType() {
		return flag_fwType;
	}
	public boolean isFlag_time() {
		return flag_time;
	}
}
