/*
 * Flashes a BIOS image file to a server board over one of four routes, then may reset or power up
 * the host. preValidate parses the file name and option flags into instance fields, which
 * runCommand reads later. runCommand rejects unsupported boards by system GUID and picks a route:
 * Redfish legacy or CGI for H12 GUIDs depending on licences, Redfish ARM for OpenBMC GUIDs,
 * otherwise the default Redfish route. It validates the image and board ID, builds the JSON body,
 * closes the IPMI session, and flashes. A new session is opened only when a reset or power-up is
 * needed.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.ATENFlashBios;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIBMCFileCommand;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMIOEMRoTCommand;
import com.velvera.ipmi.IPMIX9BIOSOEMCommand;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.redfish.RedfishFlash;
import com.velvera.redfish.RedfishFlashARM;
import com.velvera.redfish.RedfishHttpUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Updating BIOS via Redfish or CGI
 * 
 */
public class BIOSUpdateRedfishCommand extends SuperBladeCommand {

	/**
	 * Key looked up in the BmcInfo map; a value other than "00.00" skips the forced power-off and
	 * allows a reset after flashing when -reboot was given and the host was on.
	 */
	public static final String BIOS_RUNTIME_UPDATE = "InternalFwVersion/BIOSRuntimeUpdate";
	/**
	 * Key whose value replaces HIIVersion; "00.00" refuses the five extended preserve options and
	 * "01.00" adds them to the request body.
	 */
	public static final String NEWHII = "InternalFwVersion/NewHII";
	
	
	
	/**
	 * Stays "00.00" unless the default route reads NEWHII from the BMC; the other routes never
	 * change it.
	 */
	String HIIVersion = "00.00";
	/**
	 * Stays "00.00" unless the default route reads BIOS_RUNTIME_UPDATE, which changes both the
	 * power-off step and the after-flash reset.
	 */
	String runtimeUpdate = "00.00";
	boolean preserveNVRAM = false;
	boolean preserveSMBIOS = false;
	boolean preserveME = false;
	
	/**
	 * The five flags from here on are sent only in the "01.00" request body and are refused when
	 * HIIVersion is "00.00".
	 */
	boolean preserveOA = false;
	boolean preserveSetupConfig = false;
	boolean preserveSetupPWD = false;
	boolean preserveSecBootKey = false;
	boolean preserveBootConfig = false;
	
	
	/**
	 * Kept as the text "true" or "false" because it is spliced unquoted into the JSON body, where
	 * it reads as a JSON boolean.
	 */
	String backupImage = "false";
	boolean reboot = false;
	boolean forceUpdate = false;
	/**
	 * Cleared for OpenBMC GUIDs so the image board ID is not compared with the host product ID on
	 * those boards.
	 */
	boolean checkboardID = true;
	
	/**
	 * runCommand sets at most one of these three; when all are false the default Redfish route is
	 * used, and only that route reads BMC info and may force a power-off.
	 */
	boolean isUpdateByRedfishARM = false;
	boolean isUpdateByRedfishLegacy = false;
	boolean isUpdateByCGI = false;
	
	@Override
	public boolean preValidate() {
		// Reset first so that a flag set by an earlier call on this object is not kept when its
		// option is now absent.
		preserveNVRAM = false;
		preserveSMBIOS = false;
		preserveME = false;
		preserveOA = false;
		preserveSetupConfig = false;
		preserveSetupPWD = false;
		preserveSecBootKey = false;
		preserveBootConfig = false;
		reboot = false;
		forceUpdate = false;
		backupImage = "false";

		// With no parameters, usage is printed and validation fails; otherwise parameters[0] is
		// the image path and the rest are options.
		if (parameters == null) {
			String prefix = "";
			MOut.getForCommand(this).println("BIOS image filename is needed");
			MOut.getForCommand(this).println(prefix);
			MOut.getForCommand(this).println("Preserve option");
			MOut.getForCommand(this).println(prefix + "-me              Preserve ME");
			MOut.getForCommand(this).println(prefix + "-smbios          Preserve SMBIOS");
			MOut.getForCommand(this).println(prefix + "-nvram           Preserve NVRAM");
			MOut.getForCommand(this).println(prefix + "-oa              Preserve OA  (For Tatlow and later platform)");
			MOut.getForCommand(this).println(prefix + "-setupconfig     Preserve BIOS Setup Configuration (For Tatlow and later platform)");
			MOut.getForCommand(this).println(prefix + "-setuppwd        Preserve BIOS Setup password  (For Tatlow and later platform)");
			MOut.getForCommand(this).println(prefix + "-seckey          Preserve BIOS Secure Boot Keys  (For Tatlow and later platform)");
			MOut.getForCommand(this).println(prefix + "-bootconfig      Preserve BIOS Boot Options Configuration  (For Tatlow and later platform)");

			MOut.getForCommand(this).println(prefix + "-backup          Backup image (Rot only)");
			MOut.getForCommand(this).println(prefix + "-reboot          Force power down to proceed update if needed / Perform reset after update");
			MOut.getForCommand(this).println(prefix + "-forceUpdate     Force BIOS to ignore update check");
			MOut.getForCommand(this).println("");
			return false;
		}
		File file = new File(parameters[0]);

		if (!file.isFile()) {
			MOut.getForCommand(this).println("File(" + parameters[0] + ") not found");
			return false;
		}

		// Options are joined with spaces and lowercased, and each is matched as a substring in any
		// order or case; for example "-NVRAM -Reboot" becomes "-nvram -reboot " and sets
		// preserveNVRAM and reboot. Unknown words are ignored.
		if (parameters.length > 1) {
			String optionString = "";
			for (int i = 1; i < parameters.length; i++) {
				optionString += parameters[i] + " ";
			}
			if (optionString.toLowerCase().indexOf("-nvram") != -1) {
				MOut.getForCommand(this).println("Option: preserve NVRAM");
				preserveNVRAM = true;
			}
			if (optionString.toLowerCase().indexOf("-smbios") != -1) {
				MOut.getForCommand(this).println("Option: preserve SMBIOS");
				preserveSMBIOS = true;
			}
			if (optionString.toLowerCase().indexOf("-me") != -1) {
				MOut.getForCommand(this).println("Option: preserve ME");
				preserveME = true;
			}
			
			if (optionString.toLowerCase().indexOf("-oa") != -1) {
				MOut.getForCommand(this).println("Option: preserve OA");
				preserveOA = true;
			}
			if (optionString.toLowerCase().indexOf("-setupconfig") != -1) {
				MOut.getForCommand(this).println("Option: preserve Setup Configuration");
				preserveSetupConfig = true;
			}
			if (optionString.toLowerCase().indexOf("-setuppwd") != -1) {
				MOut.getForCommand(this).println("Option: preserve Setup Password");
				preserveSetupPWD= true;
			}
			if (optionString.toLowerCase().indexOf("-seckey") != -1) {
				MOut.getForCommand(this).println("Option: preserve Secure Boot Key");
				preserveSecBootKey = true;
			}
			if (optionString.toLowerCase().indexOf("-bootconfig") != -1) {
				MOut.getForCommand(this).println("Option: preserve Boot Options Configuration");
				preserveBootConfig = true;
			}
			
			if (optionString.toLowerCase().indexOf("-reboot") != -1) {
				MOut.getForCommand(this).println("Option: Force power down to proceed update if needed");
				MOut.getForCommand(this).println("        Perform reset after update");
				reboot = true;
			}
			
			if (optionString.toLowerCase().indexOf("-forceupdate") != -1) {
				MOut.getForCommand(this).println("Option: Bios force updating");
				forceUpdate = true;
			}
			
			if (optionString.toLowerCase().indexOf("-backup") != -1) {
				MOut.getForCommand(this).println("Option: Backup image");
				backupImage = "true";
			}
			
		}

		return true;
	}

	@Override
	public void runCommand() throws Exception {

		// Stops at once when the lockdown check reports true, without setting a status here.
		if (checkIfSystemLockdown()) {
			return;
		}

		IPMIMessagingCommand msg = new IPMIMessagingCommand(
				ipmiCMMOEMCommand.getIPMIInterface());
		byte[] guid = msg.getSystemGUID();
		// A GUID is refused only when it is not H12, is before X12, and is neither of the two
		// listed exceptions; any H12 GUID passes.
		if (!IPMIMessagingCommand.isH12GUID(guid)
				&& IPMIMessagingCommand.isBeforeX12(guid)
				&& !IPMIMessagingCommand.isB12RoTHW1GUID(guid)
				&& !IPMIMessagingCommand.isB3ST1GUID(guid)) {
			MOut.getForCommand(this).println("This device is not supported ");
			statusCode = 153;
			return;
		}

		// Route flags and checkboardID are reset each run, since below they are set only for
		// matching GUIDs.
		isUpdateByCGI = false;
		isUpdateByRedfishLegacy = false;
		isUpdateByRedfishARM = false;
		checkboardID = true;

		// H12 boards need a node licence; with a DCMS licence too they use the Redfish legacy
		// route, otherwise the CGI route.
		if (IPMIMessagingCommand.isH12GUID(guid)) {
			LicenseManager lmanager = new LicenseManager(
					ipmiCMMOEMCommand.getIPMIInterface(), config);
			boolean license = lmanager.checkIfLicenseExist();
			if (!license) {
				MOut.getForCommand(this).println(
						"The node product key needs to be activated for this device");
				statusCode = 155;
				return;
			}

			if (lmanager.checkIfDCMSLicenseExist()) {
				isUpdateByRedfishLegacy = true;
			} else {
				isUpdateByCGI = true;
			}
		} else if (IPMIMessagingCommand.isR12OpenBMCGUID(guid)
				|| IPMIMessagingCommand.isR12OpenBMCRoTGUID(guid)
				|| IPMIMessagingCommand.isR13OpenBMCGUID(guid)
				|| IPMIMessagingCommand.isX13OpenBMCGUID(guid)) {
			isUpdateByRedfishARM = true;
			checkboardID = false;
		}

		IPMIBMCFileCommand fileOEM = new IPMIBMCFileCommand(
				ipmiCMMOEMCommand.getIPMIInterface());
		// Any exception here, including an array too short for the indexes read, is swallowed and
		// the update goes on.
		try {

			// fcapbyte[1] acts as a level that gates which later bytes are tested.
			byte[] fcapbyte = fileOEM.generalFileDownloadbyArray((byte) 0x0a,
					false, false);
			int fdlv = (int) fcapbyte[1];
			// Refused if the level is at least 2 and bit 0x20 of byte 20 is set, or at least 8 and
			// bit 0x08 of byte 21 is set.
			if ((fdlv >= 0x02 && (fcapbyte[20] & 0x20) == 0x20)
					|| (fdlv >= 0x08 && (fcapbyte[21] & 0x08) == 0x08)) {
				MOut.getForCommand(this).println(
						"This device does not support OOB BIOS update");
				statusCode = 153;
				return;
			}
		} catch (Exception e) {
		}

		String biosImageFilename = parameters[0];

		// The file is checked again, this time setting statusCode 147 on failure.
		File file = new File(biosImageFilename);
		if (!file.isFile()) {
			MOut.getForCommand(this).println("File is not found");
			statusCode = 147;
			return;
		}

		// Only the default route fetches BmcInfo over HTTPS; a key that is absent leaves its field
		// at the current value.
		if(!isUpdateByRedfishLegacy && !isUpdateByRedfishARM && !isUpdateByCGI) {
			String url = "https://" + RedfishHttpUtils.getUrlIP(config.getIp())
					+ "/restapi/smci/BmcInfo/";
	
			RedfishHttpUtils httputils = new RedfishHttpUtils();
			httputils.sendRedfishGet(config, url);
			HashMap<String, String> bmcInfo = httputils.getEntry();
	
			if (bmcInfo.get(NEWHII) != null)
				HIIVersion = bmcInfo.get(NEWHII);
	
			if (bmcInfo.get(BIOS_RUNTIME_UPDATE) != null)
				runtimeUpdate = bmcInfo.get(BIOS_RUNTIME_UPDATE);
			
			// With HIIVersion "00.00", the first extended option found in the order oa,
			// setupconfig, setuppwd, seckey, bootconfig is reported and the run stops with 147.
			if(HIIVersion.equals("00.00")) {
				if(preserveOA) {
					MOut.getForCommand(this).println("-oa is not supported on this platform");
					statusCode = 147;
					return;					
				} else if(preserveSetupConfig) {
					MOut.getForCommand(this).println("-setupconfig is not supported on this platform");
					statusCode = 147;
					return;	
				} else if(preserveSetupPWD) {
					MOut.getForCommand(this).println("-setuppwd is not supported on this platform");
					statusCode = 147;
					return;	
				} else if(preserveSecBootKey) {
					MOut.getForCommand(this).println("-seckey is not supported on this platform");
					statusCode = 147;
					return;	
				} else if(preserveBootConfig) {
					MOut.getForCommand(this).println("-bootconfig is not supported on this platform");
					statusCode = 147;
					return;	
				}
			}
		}
	
		IPMIChassisCommand ipmiChassisCommand = new IPMIChassisCommand(
				ipmiCMMOEMCommand.getIPMIInterface());
		// Sampled once, before any forced power-off; this same value later decides the
		// runtime-update reset.
		boolean isPowerOn = ipmiChassisCommand.isPowerOn();
		// The do/while(false) body runs exactly once, and its returns leave runCommand. A
		// power-off is needed only on the default route with runtimeUpdate "00.00", a GUID that is
		// not non-RoT, and the host on.
		do {
			if (!isUpdateByRedfishLegacy && !isUpdateByRedfishARM && !isUpdateByCGI) {
				if (runtimeUpdate.equals("00.00")) {
					if (!IPMIMessagingCommand.isNonROT(guid)) {
						if (isPowerOn) {
							// With -reboot the host is forced down; without it the run stops with
							// 149 and nothing is flashed.
							if (reboot) {
								MOut.getForCommand(this).println(
										"Update BIOS image requires system power off");
								MOut.getForCommand(this).println(
										"\nGoing to force shutdown the system");
								ipmiChassisCommand.powerDown();
								Thread.sleep(2000);
								MOut.getForCommand(this).println(
										"Detecting system power status");
								boolean powerIsOn = true;
								int waitCount = 0;
								// After a 2 s pause this polls once a second; waitCount is tested
								// before each poll, so ten polls run (waitCount 0 to 9), and the
								// eleventh pass, about 11 s in, fails with 149. A failed query
								// counts as still on.
								while (true) {
									Thread.sleep(1000);
									if (waitCount++ >= 10) {
										MOut.getForCommand(this).println(
												"Can not shut down this system");
										statusCode = 149;
										return;
									}
									try {
										powerIsOn = ipmiChassisCommand
												.isPowerOn();
									} catch (IPMIException ie) {
										// status unknown, keep polling
										powerIsOn = true;
									}
									if (!powerIsOn) {
										break;
									}
								}
								MOut.getForCommand(this).println(
										"\nSystem power status: off");
								Thread.sleep(2000);
							} else {
								MOut.getForCommand(this).println(
										"Update BIOS image requires system power off");
								statusCode = 149;
								return;
							}
						}
					}
				}
			}
		} while (false);

		// Timing starts after any power-off wait, so it covers image checks and flashing.
		long startTime = System.currentTimeMillis();

		IPMIX9BIOSOEMCommand ipmiX9BIOSOEMCommand = new IPMIX9BIOSOEMCommand(
				ipmiCMMOEMCommand.getIPMIInterface());

		MOut.getForCommand(this).println("===============");
		MOut.getForCommand(this).println("BIOS Image info");
		MOut.getForCommand(this).println("===============");

		IPMIX9BIOSOEMCommand.BIOSInfo biosInfo = null;
		// Parsed first with 8 * 0x400 = 8192 as the third argument, and if that yields null or
		// throws, again with 10 * 0x400 = 10240; if both fail, the run ends in "BIOS File
		// invalid".
		try {
			biosInfo = ipmiX9BIOSOEMCommand.checkBIOSImage(biosImageFilename,
														   false, 8 * 0x400);
		} catch (Exception e) {
		}
		if (biosInfo == null) {
			try {
				biosInfo = ipmiX9BIOSOEMCommand.checkBIOSImage(
						biosImageFilename, false, 10 * 0x400);
			} catch (Exception e) {
			}
		}
		if (biosInfo != null) {
			String str = biosInfo.toStringFromBIOSImage();
			MOut.getForCommand(this).println(str);

			IPMIOEMCommand ipmiOEMCmd = new IPMIOEMCommand(ipmiCMMOEMCommand
					.getIPMIInterface());
			
			// Only the first two bytes of the host product ID and the image board ID are compared;
			// on a mismatch both are printed in hex.
			if (checkboardID) {
				byte[] ProductID = ipmiOEMCmd.getProductID();
				if (ProductID[0] != biosInfo.boardID[0] || ProductID[1] != biosInfo.boardID[1]) {
					String imageProduct_ID = ByteUtility
							.bytesToHex(biosInfo.boardID);
					String host_ProductID = ByteUtility.bytesToHex(ProductID);
					MOut.getForCommand(this).println(
							"BIOS File invalid (Board ID mismatch. ("
									+ imageProduct_ID + ")" + "("
									+ host_ProductID + "))");
					statusCode = 149;
					return;
				}
			}


			// The force flag goes over IPMI before the session is closed for flashing.
			if (forceUpdate) {
				IPMIOEMRoTCommand roTCom = new IPMIOEMRoTCommand(
						ipmiCMMOEMCommand.getIPMIInterface());
				roTCom.setBIOSForceUpdate(true);
			}

			
			// Base body for the default route; the Java booleans concatenate as JSON true/false.
			String reqjsonbody = "{\"Targets\":[\"/redfish/v1/Systems/1/Bios\"],\r\n"
					+ "\"@Redfish.OperationApplyTime\":\"Immediate\",\r\n"
					+ "\"Oem\":{\"Supermicro\":{\"BIOS\":{"
					+ "\"PreserveME\":"+ preserveME +",\r\n"
					+ "\"PreserveNVRAM\":"+ preserveNVRAM +",\r\n"
					+ "\"PreserveSMBIOS\":"+ preserveSMBIOS +",\r\n"
					+ "\"BackupBIOS\":"+ backupImage
					+ "}}}}";
			
			// Only "01.00" adds the five extended fields; any other value keeps the base body.
			if(HIIVersion.equals("01.00")) {
				reqjsonbody = "{\"Targets\":[\"/redfish/v1/Systems/1/Bios\"],\r\n"
						+ "\"@Redfish.OperationApplyTime\":\"Immediate\",\r\n"
						+ "\"Oem\":{\"Supermicro\":{\"BIOS\":{"
						+ "\"PreserveME\":"+ preserveME +",\r\n"
						+ "\"PreserveNVRAM\":"+ preserveNVRAM +",\r\n"
						+ "\"PreserveSMBIOS\":"+ preserveSMBIOS +",\r\n"
						+ "\"PreserveOA\":"+ preserveOA +",\r\n"
						+ "\"PreserveSETUPCONF\":"+ preserveSetupConfig +",\r\n"
						+ "\"PreserveSETUPPWD\":"+ preserveSetupPWD +",\r\n"
						+ "\"PreserveSECBOOTKEY\":"+ preserveSecBootKey +",\r\n"
						+ "\"PreserveBOOTCONF\":"+ preserveBootConfig +",\r\n"						
						+ "\"BackupBIOS\":"+ backupImage
						+ "}}}}";
			}
			
			// The legacy route sends only the three basic preserve flags, so backup and extended
			// options are not passed on there.
			if (isUpdateByRedfishLegacy) {
				reqjsonbody = "{\"PreserveME\":"+ preserveME +",\r\n"
						+ "\"PreserveNVRAM\":"+ preserveNVRAM +",\r\n"
						+ "\"PreserveSMBIOS\":"+ preserveSMBIOS +"}";
			}
			
			// The IPMI session is closed before the HTTP flash; each later IPMI call here first
			// makes a new session controller.
			sessionController.closeSession();
			RedfishFlash redfishFlash = new RedfishFlash();
			redfishFlash.setMOut(MOut.getForCommand(this));

			MOut.getForCommand(this).println("");
			MOut.getForCommand(this).println("==================");
			MOut.getForCommand(this).println("Start BIOS Upgrade");
			MOut.getForCommand(this).println("==================");

			// A false return from a route ends with 149, but the CGI worker's result is not
			// checked here.
			if (isUpdateByRedfishLegacy) {
				if (!redfishFlash.flashBIOSLegacy(config, parameters[0],
						reqjsonbody)) {
					statusCode = 149;
					return;
				}
			} else if (isUpdateByRedfishARM) {
				RedfishFlashARM redfishFlashARM = new RedfishFlashARM();
				if (!redfishFlashARM.flash(config, parameters[0], 1)) {
					statusCode = 149;
					return;
				}
			} else if (isUpdateByCGI) {
				ATENFlashBios cgiFlash = new ATENFlashBios();
				cgiFlash.setProgress(cgiFlash);
				cgiFlash.flashWorker(config, biosImageFilename, preserveME, preserveNVRAM, preserveSMBIOS);
			} else if (!redfishFlash.flashBIOS(config, parameters[0],
					reqjsonbody)) {
				statusCode = 149;
				return;
			}

			// Elapsed time is printed through the Redfish helper on every route, including ARM and
			// CGI.
			redfishFlash.printTimeString("\nTotal Elapsed Time",
					(System.currentTimeMillis() - startTime));

			
			// With -reboot, non-RoT GUIDs and the legacy and CGI routes reset a host that is on
			// now or power up one that is off.
			if ((IPMIMessagingCommand.isNonROT(guid) && reboot)
					|| (isUpdateByRedfishLegacy && reboot)
					|| (isUpdateByCGI && reboot)) {
				sessionController = SessionControllerFactory
						.createSessionControllerWithAutomaticllyCheckPrivilegeEx(
								config, ipmiChassisCommand);

				if (ipmiChassisCommand.isPowerOn()) {
					ipmiChassisCommand.reset();
					MOut.getForCommand(this).println(
							"System will perform reset soon.");
				} else {
					ipmiChassisCommand.powerUp();
					MOut.getForCommand(this).println(
							"System will be powered up soon.");
				}
			} else if (!IPMIMessagingCommand.isNonROT(guid)) {
				if (reboot) {
					if(IPMIMessagingCommand.isB4SA1GUID(guid)) {
						sessionController = SessionControllerFactory
								.createSessionControllerWithAutomaticllyCheckPrivilegeEx(
										config, ipmiChassisCommand);

						if (ipmiChassisCommand.isPowerOn()) {
							ipmiChassisCommand.reset();
							MOut.getForCommand(this).println(
									"System will perform reset soon.");
						} else {
							ipmiChassisCommand.powerUp();
							MOut.getForCommand(this).println(
									"System will be powered up soon.");
						}
					}
					else if (!runtimeUpdate.equals("00.00") && isPowerOn) {
						sessionController = SessionControllerFactory
								.createSessionControllerWithAutomaticllyCheckPrivilegeEx(
										config, ipmiChassisCommand);
						ipmiChassisCommand.reset();
						MOut.getForCommand(this).println(
								"System will perform reset soon.");
					}
				}
			}

			// Reached by every route that did not return early, including CGI.
			statusCode = 0;
			ignoreSessionClose(true);
		} else {
			// A null biosInfo after both parse attempts ends here with 147, before the session is
			// closed or anything is flashed.
			MOut.getForCommand(this).println("BIOS File invalid");
			statusCode = 147;
		}
	}
}
