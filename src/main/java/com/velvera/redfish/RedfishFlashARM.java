/*
 * Updates BMC, BIOS or SCP firmware over Redfish and prints progress to the console. flash runs
 * the stages in order: read the version and build id from the image file, read the running version
 * from the target, upload the file as a multipart POST, then for BIOS and SCP poll the task named
 * in the upload response until it reaches 100 percent, and finally wait for the host to answer
 * pings and for its sensor records to show a healthy system temperature. valueBak holds the last
 * percentage drawn by setValue, which both upload and polling feed.
 */
package com.velvera.redfish;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.GlobalDefine;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.text.MOut;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedfishFlashARM implements IPMIDCMOEMCommand.Progress {
	private String imageVersion;
	private String imageBuildDate;
	/**
	 * Match position of version= in the image, set by findMatchString; the BuildId= search starts
	 * from here.
	 */
	private int imageOffset;
	private String inventoryVersion;
	private String inventoryBuildDate;
	private MOut mout = MOut.G();
	/**
	 * Last percentage drawn by setValue; cleared after the upload so task polling draws its bar
	 * from zero.
	 */
	int valueBak = 0;
	/**
	 * Progress sink handed to the upload and to polling; it is this object, so updates land in
	 * setValue below.
	 */
	private IPMIDCMOEMCommand.Progress progress = this;
	public static final int UPDATE_TYPE_BMC = 0;
	public static final int UPDATE_TYPE_BIOS = 1;
	public static final int UPDATE_TYPE_SCP = 2;

	
	public RedfishFlashARM() {
	}

	public void setDebugMessageDisable(boolean disable) {
		// A true argument leaves these HTTP client loggers at FINEST and false turns them off; the
		// wire and header loggers are always off, and the commons-logging properties cap those
		// categories at ERROR.
		Logger.getLogger("org.apache.http").setLevel(disable ? Level.FINEST : Level.OFF);
		Logger.getLogger("org.apache.http.impl").setLevel(disable ? Level.FINEST : Level.OFF);
		Logger.getLogger("org.apache.http.impl.execchain.RetryExec").setLevel(
				disable ? Level.FINEST : Level.OFF);
		Logger.getLogger("org.apache.http.wire").setLevel(Level.OFF);
		Logger.getLogger("org.apache.http.headers").setLevel(Level.OFF);

		System.setProperty("org.apache.commons.logging.Log",
				"org.apache.commons.logging.impl.SimpleLog");
		System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "false");
		System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "ERROR");
		System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "ERROR");
		System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers",
				"ERROR");
	}

	public boolean flash(IPMIInterfaceConfig config, String strUpdateFileName, int update) {
		// HTTP library logging follows the tool's global debug level.
		setDebugMessageDisable((0 < GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL));

		// 1. get imageVersion && get original verison
		if (!getFileInfo(config, strUpdateFileName, update)
				|| !getTargetInfo(config, strUpdateFileName, update))
			return false;

		// 2. Update
		BasicAuthClient client = setImageUpload(config, strUpdateFileName, update);
		// The client is kept because its response to the upload POST holds the task Id that the
		// next step polls.
		if (client == null)
			return false;

		// 3. get Update initiative
		if (!getUpdateProgress(client, config, update))
			return false;

		// 4. check update result
		if (!checkFinalState(config, update))
			return false;

		return true;
	}

	private boolean getFileInfo(IPMIInterfaceConfig config, String strUpdateFileName, int update) {
		// Only BMC and SCP images are checked for an embedded version; a BIOS file is not read
		// here, and SCP output omits the build date.
		if (update == UPDATE_TYPE_BMC || update == UPDATE_TYPE_SCP) {
			// get imageVersion
			mout.print("Check firmware file...");
			if (!checkImageVersion(strUpdateFileName)) {
				mout.println(" Failed");
				return false;
			}
			String info = "ver:" + imageVersion;
			String buildDate = ", build:" + imageBuildDate;
			if (update == UPDATE_TYPE_SCP)
				buildDate = "";
			mout.println(" Done (" + info + buildDate + ")");
		}

		return true;
	}

	private boolean getTargetInfo(IPMIInterfaceConfig config, String strUpdateFileName, int update) {
		// get original version
		if (update != UPDATE_TYPE_BIOS) {
			// BIOS skips this check and returns true; other types must fetch a version from the
			// target to pass.
			mout.print("Check " + (update == UPDATE_TYPE_BMC ? "BMC" : "SCP") + " status...");
			if (update == UPDATE_TYPE_BMC) {
				if (getFirmwareInventoryInfo(config, true)) {
					mout.println(" Done (ver:" + inventoryVersion + ", build:"
							+ inventoryBuildDate + ")");
					return true;
				}
			} else if (update == UPDATE_TYPE_SCP) {
				if (getScpInfo(config)) {
					mout.println(" Done (ver:" + inventoryVersion + ")");
					return true;
				}
			} else {
				// Reached only for an update value other than 0, 1 and 2.
				mout.println(" unkonwn type");
			}
			mout.println(" Failed");
			return false;
		} else {
			return true;
		}
	}

	private BasicAuthClient setImageUpload(IPMIInterfaceConfig config, String strUpdateFileName,
			int update) {
		mout.print("Uploading file ");
		BasicAuthClient client = new BasicAuthClient(config);
		int statusCode;
		try {
			// set image upload
			String urlUpdateService = getRestfulUrlUpdateService(config);
			String payload;
			// The Targets array picks which firmware slot the upload replaces; SCP sends an empty
			// list and an unknown type sends a null payload.
			if (update == UPDATE_TYPE_BMC) {
				payload = "{\"Targets\":[\"/redfish/v1/UpdateService/FirmwareInventory/bmc_active\"],\"@Redfish.OperationApplyTime\":\"Immediate\"}";
			} else if (update == UPDATE_TYPE_BIOS) {
				payload = "{\"Targets\":[\"/redfish/v1/UpdateService/FirmwareInventory/bios_active\"],\"@Redfish.OperationApplyTime\":\"Immediate\"}";
			} else if (update == UPDATE_TYPE_SCP) {
				payload = "{\"Targets\":[],\"@Redfish.OperationApplyTime\":\"Immediate\"}";
			} else {
				payload = null;
			}
			statusCode = client.post_https_Update_multipart(urlUpdateService, strUpdateFileName, payload,
					this.progress);
		} catch (Exception e) {
			if (0 < GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL) {
				e.printStackTrace();
			}
			mout.print(" Failed");
			return null;
		}

		// A 200–210 reply finishes the bar line with the last percentage and clears valueBak
		// before polling starts.
		if (statusCode >= 200 && statusCode <= 210) {
			mout.println(" " + valueBak + "%");
			resetValue();
			return client;
		}
		RedfishHttpUtils.printFailMessage(statusCode, client.getResponseString());
		return null;
	}

	private boolean getUpdateProgress(BasicAuthClient client, IPMIInterfaceConfig config,
			int update) {
		// check update progress
		mout.print("Updating       ");
		// BMC updates are not polled; only the network and boot-up wait in checkFinalState
		// follows.
		if (update != UPDATE_TYPE_BMC) { // BIOS or SCP
			if (!pollingTaskProgress(client, config)) {
				mout.print(" Failed");
				return false;
			}
		}
		return true;
	}

	public boolean checkFinalState(IPMIInterfaceConfig config, int update) {
		// Reachability is checked first; the sensor check is only tried once the host has answered
		// pings.
		if (!isNetworkReachable(config.getIp()) || !checkBootupState(config)) {
			mout.println(" Failed");
			return false;
		}
		mout.println(" Done");
		return true;
	}

	// ##########
	// # utility functions
	// ##########
	/**
	 * Polling Task Progress until it is complete
	 * @param client
	 * @return
	 */
	private boolean pollingTaskProgress(BasicAuthClient client, IPMIInterfaceConfig config) {
		boolean updateStatus = false;
		int errorCount = 0;
		String urlCurrentTask = null;
		// Each pass waits one second. Level -1 (task neither running nor completed) stops at once
		// with false; -2 and exceptions count as errors, and since errorCount is tested before it
		// is incremented, the sixth consecutive error ends the loop. Any valid level resets the
		// count, and only level 100 returns true.
		while (true) {
			try {
				// The task URL is resolved once from the upload response and reused for every
				// later poll.
				if (urlCurrentTask == null)
					urlCurrentTask = getRestfulUrlCurrentTask(client, config);

				int level = -1;
				if (urlCurrentTask != null) {
					level = getTaskPercentage(client, urlCurrentTask);
				}
				if (level < 0) {
					if (level == -1) { // task is neither running nor completed
						break;
					}
					// try to get information again, error + 1
					if (errorCount++ == 5)
						break;
				} else {
					errorCount = 0;
					progress.setValue(level);
					if (level == 100) {
						updateStatus = true;
						mout.println(" " + valueBak + "%");
						break; //finish task
					}
				}
			} catch (Exception e) {
				// try to get information again, error + 1
				if (errorCount++ == 5) {
					// After six straight exceptions the bar is filled to 100, yet the method still
					// returns false.
					progress.setValue(100);
					break;
				}
				if (0 < GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL)
					mout.println(e.getMessage());

			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				if (0 < GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL)
					mout.println(e.getMessage());
			}
		}
		return updateStatus;
	}

	/**
	 * Get the current BMC information
	 * @return
	 */
	private boolean getFirmwareInventoryInfo(IPMIInterfaceConfig config, boolean isBMC) {
		// Cleared first so a failed query leaves nulls rather than values from an earlier call.
		inventoryVersion = null;
		inventoryBuildDate = null;
		int ccode;
		String firmwareInventoryURL = getFirmwareInventoryURL(config, isBMC);
		RedfishHttpUtils httpUtils = new RedfishHttpUtils();
		try {
			ccode = httpUtils.sendRedfishProbe(config, firmwareInventoryURL, true);
			if (200 <= ccode && ccode <= 210) {
				HashMap<String, String> os_version = httpUtils.getEntry();
				// A reply without Version or ReleaseDate still succeeds, with that field shown as
				// an empty string.
				inventoryVersion = Optional.ofNullable(os_version.get("Version")).orElse("");
				inventoryBuildDate = Optional.ofNullable(os_version.get("ReleaseDate")).orElse("");
				return true;
			}

			if (0 < GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL)
				RedfishHttpUtils.printFailMessage(ccode, httpUtils.getRedfishResponse());
		} catch (IOException e) {
			if (0 < GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL)
				mout.println(e.getMessage());
		} catch (Exception e) {
			if (0 < GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL)
				mout.println(e.getMessage());
		}
		return false;
	}

	private boolean getScpInfo(IPMIInterfaceConfig config) {
		int ccode;
		RedfishHttpUtils httpUtils = new RedfishHttpUtils();
		String url = RedfishGlobalDefine.HTTPS
				+ RedfishHttpUtils.getUrlIP(config.getIp())
				+ RedfishGlobalDefine.SYSTEMS;
		try {
			ccode = httpUtils.sendRedfishGet(config, url);
			if (200 <= ccode && ccode <= 210) {
				// Takes the first entry whose key contains scpversion in any letter case; if none
				// matches, inventoryVersion keeps its previous value.
				for (Map.Entry<String, String> e : httpUtils.getEntry().entrySet()) {
					if (e.getKey().toLowerCase().contains("scpversion")) {
						inventoryVersion = e.getValue();
						break;
					}
				}
			} else {
				if (0 < GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL)
					RedfishHttpUtils.printFailMessage(ccode, httpUtils.getRedfishResponse());
			}
		} catch (Exception e1) {
			if (0 < GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL)
				e1.printStackTrace();
		}
		return true;
	}

	private String getFirmwareInventoryURL(IPMIInterfaceConfig config, boolean isBMC) {
		StringBuilder sbUrl = new StringBuilder(RedfishGlobalDefine.HTTPS);
		sbUrl.append(RedfishHttpUtils.getUrlIP(config.getIp())).append(
				RedfishGlobalDefine.UPDATESERVICE).append(RedfishGlobalDefine.FWINVENTORY).append("/")
				.append(isBMC ? "bmc" : "bios").append("_active");
		return sbUrl.toString();
	}

	private String getRestfulUrlUpdateService(IPMIInterfaceConfig config) {
		return RedfishGlobalDefine.HTTPS
				+ RedfishHttpUtils.getUrlIP(config.getIp())
				+ RedfishGlobalDefine.UPDATESERVICE + "update";
	}

	private String getRestfulUrlTaskService(IPMIInterfaceConfig config) {
		return RedfishGlobalDefine.HTTPS
				+ RedfishHttpUtils.getUrlIP(config.getIp())
				+ RedfishGlobalDefine.TASKSERVICE + "Tasks";
	}

	/**
	 * Get current task id
	 * @param client
	 * @return
	 * @throws Exception 
	 */
	private String getRestfulUrlCurrentTask(BasicAuthClient client, IPMIInterfaceConfig config)
			throws Exception {
		ObjectMapper objM = new ObjectMapper();
		JsonNode root = objM
				.readTree(client.getResponseString());
		// path() never returns null, so a reply with no Id gives an empty id and a URL ending in
		// Tasks/.
		JsonNode taskId = root != null ? root.path("Id") : null;
		return taskId != null ? getRestfulUrlTaskService(config) + "/"
				+ taskId.asText() : "";
	}

	private int getTaskPercentage(BasicAuthClient client, String urlCurrentTask) throws Exception {
		int statusCode = client.send_https_get(urlCurrentTask);
		if (200 <= statusCode && statusCode <= 210) {
			ObjectMapper objM = new ObjectMapper();
			JsonNode root = objM
					.readTree(client.getResponseString());
			JsonNode pcNode = root.path("PercentComplete");
			String taskState = root.path("TaskState").asText();
			// Only Running or Completed states yield PercentComplete (0 if the field is absent);
			// any other state returns -1, while a non-2xx reply returns -2 so the caller retries.
			if (taskState.equalsIgnoreCase("Running")
					|| taskState.equalsIgnoreCase("Completed")) {
				return pcNode.asInt();
			} else {
				// invalid value means error
				return -1;
			}
		}
		return -2;
	}

	private boolean checkImageVersion(String strFileName) {
		File read_file = new File(strFileName);
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(read_file.toPath());
		} catch (IOException e) {
			if (0 < GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL)
				e.printStackTrace();
			return false;
		}
		int offset = 0;
		imageOffset = 0;
		imageVersion = null;
		imageBuildDate = null;
		// BuildId= is searched from the version= match position, so it must come after version= in
		// the file; without version= the result is false regardless.
		imageVersion = findMatchString(bytes, "version=", offset);
		imageBuildDate = findMatchString(bytes, "BuildId=", imageOffset);
		return imageVersion != null ? true : false;
	}

	private boolean isNetworkReachable(String ip) {
		// Probes once a second with a 250 ms ping for up to 15 minutes, printing a dot about every
		// 5 seconds.
		long timeout = 1000 * 60 * 15; // 15 mins
		Instant start = Instant.now();
		long durationBak = 0;
		boolean reachable = false;
		int reachCount = 0;
		while (true) {
			try {
				Thread.sleep(1000);
				reachable = InetAddress.getByName(ip).isReachable(250);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (reachable) {
				// reachCount is compared before it is incremented, so 11 reachable probes in a row
				// are needed; a single miss resets it.
				if (10 <= reachCount++)
					break;
			} else {
				reachCount = 0;
			}

			long duration = Duration.between(start, Instant.now()).toMillis();
			if (duration - durationBak >= 5 * 1000) {
				mout.print(".");
				durationBak = duration;
			}
			if (duration >= timeout)
				break;
		}

		// On timeout the result is whatever the last probe returned.
		return reachable;
	}

	private boolean checkBootupState(IPMIInterfaceConfig config) {
		int count = 0;
		IPMISDRCommand cmd = new IPMISDRCommand(null);
		// Up to 10 attempts to open an IPMI session; null means none was opened and the check
		// fails.
		ISessionController sessionController = SessionControllerFactory
				.createSessionControllerWithRetry(config, cmd, 10);
		if (null == sessionController)
			return false;
		byte[] myGUID = new IPMIMessagingCommand(cmd.getIPMIInterface())
				.getSystemGUID();
		// Each pass sleeps a second and reads the full SDR list; a line holding both System Temp
		// and OK sets count to 360 so the test below ends the loop at once, otherwise about 360
		// passes run. Read errors are ignored and retried, and true is returned either way once a
		// session was opened.
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			mout.print(".");
			try {
				SDRInfo modal = cmd.getSDRRepositoryInfoModal();
				if (modal != null) {
					List<String> sdrOut = new ArrayList<String>();
					sdrOut.addAll(cmd.getSDRBuffer(modal.getRecordCount(),
							false, true, myGUID));
					for (String line : sdrOut) {
						if (line.contains("System Temp") && line.contains("OK")) {
							count = 360;
							break;
						}
					}
				}
			} catch (Exception e) {
			}
			if (count++ >= 360)
				break;
		}

		if (sessionController != null)
			sessionController.closeSession();

		return true;
	}

	public void resetValue() {
		valueBak = 0;
	}

	public void printPercentage() {
		if (valueBak == 100)
			mout.print(" " + valueBak + "%");
	}

	@Override
	public void setValue(int value) {
		// Draws one > per two percent gained: from valueBak 0 to value 10, i runs 0..9 and (i+10)
		// is even for 0, 2, 4, 6 and 8, giving five marks. Equal or lower values draw nothing, so
		// the bar never moves back.
		if (value > valueBak) {
			for (int i = 0; i < value - valueBak; i++) {
				if ((i + value) % 2 == 0)
					mout.print(">");
			}
			valueBak = value;
		}
	}

	@Override
	public void left(long left) {
	}

	@Override
	public void message(String msg) {
		mout.print("\n" + msg);
	}

	// BEGIN: KMP algorithm
	private int[] computeFailure(byte[] P) {
		// failure[i] is the length of the longest proper prefix of P that is also a suffix of
		// P[0..i]; for abab the table is 0, 0, 1, 2.
		int[] failure = new int[P.length];

		int i = 1;
		int k = 0;

		while (i < P.length) {

			if (P[i] == P[k]) {
				failure[i] = k + 1;
				k++;
				i++;
			} else {
				if (k > 0)
					k = failure[k - 1];
				else {

					failure[i] = 0;
					i++;
				}
			}

		}

		return failure;
	}

	public int indexOf(byte[] S, byte[] P, int offset) {

		if (S.length == 0)
			return -1;

		int[] failure = computeFailure(P);

		int j = 0;
		// Scanning starts at offset and i never moves backwards; on a mismatch j falls back
		// through the failure table. Returns the start of the first match, or -1.
		for (int i = offset; i < S.length; i++) {
			while (j > 0 && P[j] != S[i]) {
				j = failure[j - 1];
			}
			if (P[j] == S[i]) {
				j++;
			}
			if (j == P.length) {
				int pos = i - P.length + 1;
				return pos;
			}

		}
		return -1;

	}

	public String findMatchString(byte[] S, String key, int offset) {
		byte[] P = key.getBytes();
		// key.length() counts chars; for the ASCII keys passed in by checkImageVersion it equals
		// the byte count.
		int keyLength = key.length();
		int fileSize = S.length;
		int pos = indexOf(S, P, offset);
		if(pos >= 0) {
			// The match position is recorded even if the value turns out empty, so the next search
			// starts from here.
			imageOffset = pos;
			int start = pos + keyLength;
			// the value runs to the end of the line, or to the end of the data
			int end = fileSize;
			// Example: with version=1.2\r\n at pos 0, start is 8, the scan stops at the \r at
			// index 11 and 1.2 is returned.
			for(int i = start; i < fileSize; i++) {
				if(S[i] == '\r' || S[i]=='\n') {
					end = i;
					break;
				}
			}
			// A key followed directly by a line break yields null, the same as no match.
			if((end - start) > 0) {
				byte[] newBytes = new byte[end - start];
				System.arraycopy(S, start, newBytes, 0, end - start);
				return new String(newBytes);
			}
		} 
		return null;
	}
	// END KMP algorithm
}
