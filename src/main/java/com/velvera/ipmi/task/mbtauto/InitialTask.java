/*
 * Prepares and starts the flash task for one BMC. It logs in over IPMI with each configured
 * account in turn, checks BIOS-update support, reads MAC, GUID, board ID and firmware version, and
 * finds the board's ECO entry and command script. If the script activates a product key, it
 * fetches the key from a socket service or an HTTPS service, chosen by the GUID generation check.
 * It then logs out, picks flash command names from the GUID, fills a BTaskVariable and hands a
 * BTaskFlow to BTaskManager, recording the task ID on the target.
 */
package com.velvera.ipmi.task.mbtauto;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMCommand;
import com.velvera.ipmi.IPMIX9BIOSOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;
import com.velvera.ipmi.task.BTaskFactory;
import com.velvera.ipmi.task.BTaskFlow;
import com.velvera.ipmi.task.BTaskManager;
import com.velvera.ipmi.task.BTaskVariable;
import com.velvera.ipmi.task.flow.TaskTarget;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.BasicAuthClient;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.Socket;
import java.util.StringTokenizer;

public class InitialTask {
	MBTConfig mbtConfig;
	String bmcBoardID;
	String bmcProductKey;
	String bmcMACAddress;
	String bmcVer;
	byte[] bmcGUID;
	MOut out;
	boolean isDebug = false;
	/**
	 * Set from the GUID in doInitialTask; it chooses the key service and the flash command names.
	 */
	boolean isBeforeX12 = false;
	String bmcIP;
	TaskTarget target;
	ECOInfoList ecoInfoList;
	
	
	/**
	 * Set by a successful login and closed by logout; it stays null if no account logs in.
	 */
	ISessionController sessionController = null;
	/**
	 * One config is reused for every login attempt. After a success it holds the working username
	 * and password, which doInitialTask later passes to the task flow.
	 */
	IPMIInterfaceConfig ipmiInterfaceConfig = new IPMIInterfaceConfig();
	IPMILanCommand ipmiLanCommand;
	
	public InitialTask(String bmcIP, TaskTarget target, ECOInfoList ecoInfoList, MBTConfig mbtConfig) {
		this.bmcIP = bmcIP;
		this.target = target;
		this.ecoInfoList = ecoInfoList;
		this.mbtConfig = mbtConfig;
	}

	/**
	 * Tries the accounts in configured order, with retry 0 and timeout 10, and stops at the first
	 * session that opens. x then indexes the working account, whose credentials are stored as
	 * $BMC_USERNAME and $BMC_PASSWORD. Only IPMIException counts as a failed attempt; other
	 * exceptions propagate. An empty account list returns false.
	 */
	public boolean login(BTaskVariable variable) throws Exception {
		
		boolean isSuccess = false;
		int x;
		for (x = 0; x < mbtConfig.ipmiAccounts.size(); x++) {
			ipmiInterfaceConfig.setIp(bmcIP);
			ipmiInterfaceConfig.setUserName(mbtConfig.ipmiAccounts.get(x).username);
			ipmiInterfaceConfig.setPassword(mbtConfig.ipmiAccounts.get(x).password);
			ipmiInterfaceConfig.setRetry(0);
			ipmiInterfaceConfig.setTimeout(10);
			
			// A new IPMILanCommand for each attempt, so the later OEM, messaging and global
			// commands use the interface of the session that succeeded.
			ipmiLanCommand = new IPMILanCommand(null);
			try {
				sessionController = SessionControllerFactory
						.createSessionControllerWithAutomaticllyCheckPrivilegeEx(ipmiInterfaceConfig, ipmiLanCommand);
				isSuccess = true;
			} catch (IPMIException e1) {
				isSuccess = false;
			}
			if (isSuccess == true) {
				break;
			}					
		}		
		
		if (isSuccess) {
			variable.put("$BMC_USERNAME", mbtConfig.ipmiAccounts.get(x).username);
			variable.put("$BMC_PASSWORD", mbtConfig.ipmiAccounts.get(x).password);
		}
		else {
			return false;
		}

		return true;
	}

	public void logout() throws Exception {
		sessionController.closeSession();
	}

	public void doInitialTask() throws Exception {
		DeviceInfo deviceInfo;
		IPMIOEMCommand ipmiOEMCommand;
		IPMIMessagingCommand ipmiMsgCommand;
		IPMIGlobalCommand ipmiGlobalCommand;
		BTaskVariable taskVariable = null;

		boolean result;

		taskVariable = new BTaskVariable();

		// login also writes the working credentials into taskVariable, which is later registered
		// with the task manager.
		result = login(taskVariable);
		if (result == false) {
			throw new Exception("IP = " + bmcIP + " login failed");
		}

		ipmiOEMCommand = new IPMIOEMCommand(ipmiLanCommand.getIPMIInterface());
		ipmiMsgCommand = new IPMIMessagingCommand(ipmiLanCommand.getIPMIInterface());
		ipmiGlobalCommand = new IPMIGlobalCommand(ipmiLanCommand.getIPMIInterface());

		// Checked before any other query, so an unsupported board stops early with its session
		// closed.
		if (checkIfSupportBIOSUpdate() == false) {
			logout();
			throw new Exception("OOB is not supported");
		}

		try {
			// Get BMC MAC address
			bmcMACAddress = ipmiLanCommand.getMAC2Ex();

			// Get BMC GUID
			bmcGUID = ipmiMsgCommand.getSystemGUID();

			// Get BMC board ID as a hex string.
			byte[] temp = ipmiOEMCommand.getBoardModelByte();
			// The lookup key is the hex text of the first two board-model bytes joined together.
			// It must equal the boardID written in the ECO file.
			bmcBoardID = ByteUtility.byteToHex(temp[0]) + ByteUtility.byteToHex(temp[1]);
		} catch (Exception e) {
			logout();
			throw e;
		}

		// Look up the ECO info for this board.
		ECOInfo ecoInfo = ecoInfoList.getECOInfo(bmcBoardID);
		// A board without an ECO entry is rejected; the message gives IP, MAC and board ID to
		// identify the unit.
		if (ecoInfo == null) {
			logout();
			throw new Exception("IP = " + bmcIP + " (" + bmcMACAddress + ") " 
							+ "(" + bmcBoardID + ") " + "is not in ECO list");
		}

		// Get the version of BMC.
		try {
			deviceInfo = ipmiGlobalCommand.getDevice();
			// The major revision is printed as a decimal int, and the minor and first auxiliary
			// byte go through byteToHex. The result is exposed as $BMC_VER_1.
			if (deviceInfo.usingAuxiliaryFWVesion) {
				bmcVer = (int) deviceInfo.firmwareRevision1 + "." + ByteUtility.byteToHex(deviceInfo.firmwareRevision2)
						+ "." + ByteUtility.byteToHex(deviceInfo.auxiliaryFirmwareRevisionInfo[0]);
			} else {
				bmcVer = (int) deviceInfo.firmwareRevision1 + "." + ByteUtility.byteToHex(deviceInfo.firmwareRevision2);
			}
		} catch (Exception e) {
			logout();
			throw e;
		}

		// Loading commands.cmd
		BatchCommand bc = new BatchCommand();
		try {
			// The script path comes from the ECO file, whose load already checked that it exists
			// when set. A read error becomes a message naming the IP, board and script path.
			bc.load(ecoInfo.script);
		} catch (Exception e) {
			logout();
			throw new Exception("IP = " + bmcIP + " (boardID = "  + bmcBoardID + ") " 
					+ "load command " + ecoInfo.script + " error");
		}

		// check form factor
		isBeforeX12 = IPMIMessagingCommand.isBeforeX12(bmcGUID);
		
		// A key is fetched only when the script holds the exact activation command. Otherwise
		// bmcProductKey is left as it was and $PRODUCT_KEY is stored with that value.
		if (bc.isContainsActivateKey()) {
			if (isBeforeX12) {
				// Get Product Key
				Result result2 = getProductKey(mbtConfig.productKeyServer, mbtConfig.productKeyUsername,
						mbtConfig.productKeyPassword, "1", bmcMACAddress,
						(mbtConfig.productKeyId == null ? "NA" : mbtConfig.productKeyId), 1,
						"MBT Auto");
				// The socket service reports success as 0 in the first field of its reply.
				if (result2.code == 0) {
					bmcProductKey = result2.result;
				} else {
					logout();
					throw new Exception("Get Product Key error");
				}
			} else {
				// Get Product Key 
				Result result2 = getHSMProductKey(mbtConfig.productKeyServer, mbtConfig.productKeyUsername,
						mbtConfig.productKeyPassword, mbtConfig.productKeyId, bmcMACAddress, ecoInfo.getLicenseType());
				
				// code is the value from send_https_get, and only 200 through 210 counts as
				// success. A request that threw leaves code 0, which is rejected here.
				if (result2.code >= 200 && result2.code <= 210) {
					bmcProductKey = result2.result;
				}
				else
				{
					logout();
					throw new Exception("Get Product Key error: " + result2.code + ", " + result2.result);
				}				
			}
		}

		// The IPMI session is closed before the flow is built; the flow receives credentials, not
		// this session.
		logout();

		target.ip = bmcIP;
		target.mac = bmcMACAddress;

		// Defaults: an empty BMC command and "update" for BIOS. A pre-X12 GUID that matches none
		// of the checks below keeps the empty BMC command.
		String bmcCopyName = "", biosCopyName = "update";
		// Boards that are not pre-X12, and pre-X12 boards matched by isB12RoTHW1GUID, use the
		// flashrf/rfupdate pair.
		if (!isBeforeX12 || IPMIMessagingCommand.isB12RoTHW1GUID(bmcGUID)) {
			bmcCopyName = "flashrf";
			biosCopyName = "rfupdate";
		} else {
			if (IPMIMessagingCommand.isAMIX9GUID(bmcGUID)) {
				bmcCopyName = "flashr";
			} else if (IPMIMessagingCommand.isATENGUID(bmcGUID)) {
				bmcCopyName = "flashh";
			} else if (IPMIMessagingCommand.isATENAspeedGUID(bmcGUID) ||
					   IPMIMessagingCommand.isMicroBladeCMMGUID(bmcGUID) || 
					   IPMIMessagingCommand.isMicroBladeCMM64MBGUID(bmcGUID) ||
					   IPMIMessagingCommand.isMicroBladeNodeGUID(bmcGUID) ||
					   IPMIMessagingCommand.isATENSuperBladeGUID(bmcGUID) ||
					   IPMIMessagingCommand.isSAS3_946E90GUID(bmcGUID) ||
					   IPMIMessagingCommand.isAST2400GUID(bmcGUID) ||
					   IPMIMessagingCommand.isAST2500GUID(bmcGUID) ||
					   IPMIMessagingCommand.isH11GUID(bmcGUID) ||
					   IPMIMessagingCommand.isP8DTUGUID(bmcGUID) ||
					   IPMIMessagingCommand.isPOWER9GUID(bmcGUID) ||
					   IPMIMessagingCommand.is8USuperBladeGUID(bmcGUID) ||
					   IPMIMessagingCommand.isAST2500HW1GUID(bmcGUID) ||
					   IPMIMessagingCommand.isH12GUID(bmcGUID) ||
					   IPMIMessagingCommand.isNuvotonGUID(bmcGUID) ||
					   IPMIMessagingCommand.isX11RotGUID(bmcGUID) ||
					   IPMIMessagingCommand.isJBOF2500GUID(bmcGUID) || 
					   IPMIMessagingCommand.isJBOD2500GUID(bmcGUID)) {
				bmcCopyName = "flasha";
			}
		}

		// Keys match placeholders such as $PRODUCT_KEY in the script lines. Values may be null,
		// e.g. note or ecoNumber when the ECO file omits them.
		taskVariable.put("$IP_ADDRESS", bmcIP);
		taskVariable.put("$MAC_ADDRESS", bmcMACAddress);
		taskVariable.put("$BOARD_ID", bmcBoardID);
		taskVariable.put("$PRODUCT_KEY", bmcProductKey);
		taskVariable.put("$BIOS_FILE_NAME", ecoInfo.biosFile);
		taskVariable.put("$BMC_FILE_NAME", ecoInfo.bmcFile);
		taskVariable.put("$CPLD_FILE_NAME", ecoInfo.cpldFile);
		taskVariable.put("$BMC_VER_1", bmcVer);
		taskVariable.put("$BMC_FLASH_CMD", bmcCopyName);
		taskVariable.put("$BIOS_FLASH_CMD", biosCopyName);
		taskVariable.put("$BMC_ECO_NUMBER", ecoInfo.ecoNumber);
		taskVariable.put("$BMC_ECO_NOTE", ecoInfo.note);
		
		BTaskFlow mbtTaskFlow = null;
		// With unique passwords the flow gets the whole account list; otherwise it gets only the
		// username and password that logged in.
		if (mbtConfig.applyUniquePassword()) {
			mbtTaskFlow = BTaskFactory.createMBTTaskFlow(bmcIP, bc.toStringArray(), mbtConfig.ipmiAccounts);
		} else {
			mbtTaskFlow = BTaskFactory.createMBTTaskFlow(bmcIP, ipmiInterfaceConfig.getUserName(),
				ipmiInterfaceConfig.getPassword(), bc.toStringArray());
		}

		// The variables are registered under the flow's taskID before execute, and the ID is
		// stored on the target only after execute returns.
		BTaskManager.getInstance().putBTaskVariable(mbtTaskFlow.taskID, taskVariable);
		BTaskManager.getInstance().execute(mbtTaskFlow);
		target.setTaskID(mbtTaskFlow.taskID);
	}
	
	/**
	 * Any IPMIException during the probe counts as unsupported; other exceptions propagate.
	 */
	public boolean checkIfSupportBIOSUpdate() {
		boolean result = false;
		
		IPMIX9BIOSOEMCommand sio = new IPMIX9BIOSOEMCommand(ipmiLanCommand.getIPMIInterface());
		try {
			result = sio.checkIfSupportBIOSUpdate();
		} catch (IPMIException e) {
			result = false;
		}
		
		return result;
	}
	

	/**
	 * Plain-text exchange on port 8801: one line of '~'-separated fields is sent (fixed "100",
	 * request type, username, password, MAC, mode, invoice, tool name, "none"). A single read of
	 * up to 1024 chars is then parsed by Result.fromRaw.
	 */
	public Result getProductKey(String server, String activationServerUsername, 
				String activationServerPassword, String requestType, String macAddress, 
					String invocieNum, int modeValues, String toolName) throws Exception {
		
		Socket socket = new Socket(server, 8801);
		Reader in = new InputStreamReader(socket.getInputStream());
		PrintWriter out = new PrintWriter(socket.getOutputStream());
		char[] buffer = new char[1024];
		String pro = 
				"100" + "~" +
				requestType + "~" +
				activationServerUsername + "~" +
				activationServerPassword + "~" +
				macAddress + "~" +
				modeValues + "~" +
				invocieNum + "~" +
				toolName + "~" + 
				"none";
		out.print(pro + "\n");
		out.flush();
		// A failed read is only logged. The buffer then stays all NUL characters, and fromRaw
		// fails to parse it, so the call still throws.
		if (in.read(buffer) < 0) {
			System.out.println("Server read fail.");
		}
		
		Result result = new Result();
		// The unused tail of the buffer is NUL characters; trim in fromRaw strips them, e.g.
		// "0~KEY\n" followed by NULs gives code 0 and result "KEY".
		result.fromRaw(new String(buffer));
		socket.close();
		return result;
	}

	/**
	 * Exceptions from the HTTPS call are printed and swallowed, leaving code 0 and result null.
	 */
	public Result getHSMProductKey(String serverUrl, String activationServerUsername, 
			String activationServerPassword, String invocieNum, String macAddress, int typeInt) {
		String urlPath = null;
		urlPath = getFullServerUrl(serverUrl, activationServerUsername, activationServerPassword, macAddress, invocieNum, typeInt);

		// The key server credentials go in an IPMIInterfaceConfig because BasicAuthClient is built
		// from one; retry 0 and timeout 10 match the login settings.
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setUserName(activationServerUsername);
		config.setPassword(activationServerPassword);
		config.setRetry(0);
		config.setTimeout(10);
		
		Result result = new Result();
		BasicAuthClient basicAuthClient = new BasicAuthClient(config);
		try {
			result.code = basicAuthClient.send_https_get(urlPath);
			result.result = basicAuthClient.getResponseString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String getFullServerUrl (String serverUrl, String activationServerUsername, 
					String activationServerPassword, String macAddress, String invocieNum, int typeInt) {
		if (!serverUrl.startsWith("https://")) {
			serverUrl = "https://" + serverUrl;
		}
		if (!serverUrl.contains("/hsm/") && !serverUrl.contains("/oob/")) {
			if (typeInt >= 0) {
				if (typeInt == 0) {
					serverUrl += "/oob/";
				} else if (typeInt == 1) {
					serverUrl += "/dcms/6/";
				} else if (typeInt == 2) {
					serverUrl += "/hsm/1/";
				} else if (typeInt == 3) {
					serverUrl += "/hsm/2/";
				}
			} else {
				serverUrl += "/hsm/1/";
			}
		}
		String urlPath = serverUrl + macAddress;
		if (activationServerUsername != null && activationServerUsername.equals("1") && 
				activationServerPassword != null && activationServerPassword.equals("2")) {
			String secretInfo = serverUrl + "?invoice=" + invocieNum;
		}
		return urlPath;
	}
	
	/**
	 * Holds a status code and text. fromRaw expects "code~text" and throws if a field is missing
	 * or the code is not an integer.
	 */
	class Result {
		public int code;
		public String result;
		
		public void fromRaw(String string) throws Exception {
			StringTokenizer stringTokenizer = new StringTokenizer(string, "~");
			code = Integer.parseInt(stringTokenizer.nextToken());			
			result = stringTokenizer.nextToken().trim();
		}
	}
	
}
