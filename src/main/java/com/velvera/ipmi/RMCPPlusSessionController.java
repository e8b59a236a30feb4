/*
 * Opens and closes an authenticated RMCP+ session with a managed system over an RMCPPlus
 * transport. startup builds the transport from a config, and openSession then runs three exchanges
 * in fixed order: open-session request and response, RAKP 1 and 2, and RAKP 3 and 4. Each request
 * goes out through sendRAKPMessage, and each reply is parsed from the payload that comes back.
 * Values from earlier replies, such as the managed-system session ID, the random numbers and the
 * GUID, are kept in the message-holder fields and read by later MAC builders, so the steps cannot
 * be reordered or skipped. Once RAKP 2 verifies, the session integrity key and two keys derived
 * from it are computed and stored in the shared RMCPPlusSession. A privilege-level command then
 * completes startup, and closeSession sends a close command and always shuts down the proxy and
 * socket.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.algo.CipherAlgorithmFactory;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Each instance holds the state of one handshake, and reusing an instance overwrites its message
 * holders. The console session ID counter is static, so it advances across all instances.
 */
public class RMCPPlusSessionController implements ISessionController {
	/**
	 * The transport is created anew on every startup call and is null until then.
	 */
	RMCPPlus rmcpPlus;
	/**
	 * Built on the same transport as rmcpPlus; closeSession uses a null value here to tell that
	 * startup has not built it.
	 */
	IPMIMessagingCommand ipmiMessagingCommand;

	/**
	 * The six holders are filled in protocol order and kept afterwards, because later steps read
	 * earlier ones. For example, the RAKP 3 code needs the random number from RAKP 2 and the user
	 * name from RAKP 1.
	 */
	public OpenSessionRequest openSessionRequest = new OpenSessionRequest();

	public OpenSessionResponse openSessionResponse = new OpenSessionResponse();

	public RAKPMessage1 rakpMessage1 = new RAKPMessage1();

	public RAKPMessage2 rakpMessage2 = new RAKPMessage2();

	public RAKPMessage3 rakpMessage3 = new RAKPMessage3();

	public RAKPMessage4 rakpMessage4 = new RAKPMessage4();

	/**
	 * The session object held by the transport; this class writes the session ID and the SIK, K1
	 * and K2 keys into it.
	 */
	RMCPPlusSession rmcpPlusSession;

	/**
	 * The same tag 0x01 is written into the open-session request and into RAKP 1 and RAKP 3.
	 */
	byte messageTag = 0x01;

	/**
	 * Shared by all instances. Each open takes the current value and then adds one, so successive
	 * opens use 0x01, 0x02 and so on; past 127 the byte wraps to -128.
	 */
	static byte consoleSessionIDCount = 0x01;

	/**
	 * Only the first byte changes on each open, and bytes 1 to 3 stay zero. The same four bytes go
	 * into the request and into both console-side MAC inputs, so they must not change between
	 * createRAKPOpenSessionMessage and the RAKP checks.
	 */
	byte[] consoleSessionID = new byte[] { 0x01, 0x00, 0x00, 0x00 };

	/**
	 * Set once RAKP 2 verifies. calculateK1, calculateK2 and checkRAKPMessage4HMAC key their MACs
	 * with this field, so it must be assigned before any of them runs.
	 */
	byte[] SIK = null;

	/**
	 * K1 and K2 are derived from SIK; with integrity algorithm 0 both become empty arrays.
	 */
	byte[] K1 = null;

	byte[] K2 = null;

	Calendar startTime;

	public RMCPPlus getRMCPPlus() {
		return this.rmcpPlus;
	}

	/**
	 * Read by most builders and by the inner RAKPMessage3, so startup must set it before any
	 * message is built.
	 */
	IPMIInterfaceConfig config;

	/**
	 * Returns the transport only when both the handshake and the privilege-level command succeed;
	 * any failure posts a message and yields null. Each call replaces the transport and the
	 * messaging command, so a controller can be started again with a new config.
	 */
	@Override
	public IPMINetworkInterface startup(IPMIInterfaceConfig config) {
		this.startTime = Calendar.getInstance();
		this.config = config;
		rmcpPlus = new RMCPPlus();
		rmcpPlus.initialize(config);
		// Read after initialize, so the handshake writes into whatever session object the
		// transport holds once it is initialized.
		rmcpPlusSession = rmcpPlus.rmcpPlusSession;
		ipmiMessagingCommand = new IPMIMessagingCommand(rmcpPlus);

		// The privilege command is sent only after the handshake has set up the session ID and
		// keys.
		if (!openSession())
			return null;
		MessageCenter.getInstance().put(this, "RAKP Open session finish");
		MessageCenter.getInstance().put(this, "Set Session Privilege Level");
		IPMIMessage ipmiResponse;
		ipmiResponse = ipmiMessagingCommand.setSessionPrivilegeLevelCommand(config.getPrivilege());
		if (ipmiResponse != null) {
			int completionCode = ipmiResponse.completionCode;
			if (completionCode == 0) {
				// data[0] is the privilege level the managed system reports back.
				MessageCenter.getInstance().put(this, "Set Session Privilege Level finished. Level = " + ipmiResponse.data[0]);
				return this.rmcpPlus;
			} else {
				// Either a command-specific message or the generic completion code text.
				switch (completionCode) {
				// The completion code is compared as a signed value, so -128, -127 and -126 are
				// the bytes 0x80, 0x81 and 0x82. These three get command-specific text, and every
				// other code uses the shared lookup.
				case -128:
					MessageCenter.getInstance().put(this, "Requested level not available for this user");
					break;
				case -127:
					MessageCenter.getInstance().put(this, "Requested level exceeds Channel and/or User Privilege Limit");
					break;
				case -126:
					MessageCenter.getInstance().put(this, "Cannot disable User Level authentication");
					break;
				default:
					MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(completionCode));
				}
				return null;
			}
		} else {
			MessageCenter.getInstance().put(this, "set Session Privilege Level Error");
			return null;
		}
	}

	/**
	 * Returns true only for a response whose completion code is 0. Any exception from the close
	 * command is swallowed and becomes a null response. The finally block shuts down the proxy and
	 * socket whatever happened, so a failed close still releases the transport.
	 */
	@Override
	public boolean closeSession() {
		if (ipmiMessagingCommand != null) {
			IPMIMessage response = null;
			try {
				response = ipmiMessagingCommand.closeSessionCommand();
			} catch (Exception ex) {
				// a failed close is reported below as a null response
			} finally {
				rmcpPlus.stopProxy();
				this.closeSocket();
			}
			if (response != null) {
				if (response.completionCode == 0x00) {
					MessageCenter.getInstance().put(this, "Close session successfully");
					return true;
				} else {
					MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(response.completionCode));
					return false;
				}
			} else {
				MessageCenter.getInstance().put(this, "Close session Error");
				return false;
			}
		} else {
			// Reached when startup has not built the messaging command; the transport is left
			// untouched.
			MessageCenter.getInstance().put("messageingCommand is null");
			return false;
		}
	}

	/**
	 * Stops at the first failed step and returns false. A null payload means the send itself
	 * failed, while the resolve methods report malformed or rejected replies on their own. The
	 * payload types sent are 16, 18 and 20, and each resolver expects a reply type one higher: 17,
	 * 19 or 21.
	 */
	public boolean openSession() {

		createRAKPOpenSessionMessage();
		MessageCenter.getInstance().put(this, "Sending RAKP open session request ...");
		byte[] payload = rmcpPlus.sendRAKPMessage((byte) 16, openSessionRequest.raw());

		if (payload == null) {
			MessageCenter.getInstance().put(this, "Send RAKP Open Session Request error");
			return false;
		}
		if (resolveOpenSessionResponse(payload) == false)
			return false;

		MessageCenter.getInstance().put(this, "Got RAKP open session respose");

		createRAKPMessage1();
		MessageCenter.getInstance().put(this, "Sending RAKP Message 1 ...");
		// RAKP 1 may only follow a good open-session response, because it carries the
		// managed-system session ID taken from that response.
		payload = rmcpPlus.sendRAKPMessage((byte) 18, rakpMessage1.raw());
		if (payload == null) {
			MessageCenter.getInstance().put(this, "Send RAKP Message 1 error");
			return false;
		}
		if (resolveRAKPMessage2(payload) == false)
			return false;

		// Built only after RAKP 2 has verified, because its code covers the managed system's
		// random number.
		createRAKPMessage3();
		MessageCenter.getInstance().put(this, "Sending RAKP Message 3 ...");
		payload = rmcpPlus.sendRAKPMessage((byte) 20, rakpMessage3.raw());
		if (payload == null) {
			MessageCenter.getInstance().put(this, "Send RAKP Message 3 error");
			return false;
		}

		if (resolveRAKPMessage4(payload) == false)
			return false;

		// The ID is copied again from the open-session response after RAKP 4, and
		// IncreaseSessionSeq is then called on the session before the privilege command is sent.
		System.arraycopy(openSessionResponse.managedSystemSessionID, 0, rmcpPlusSession.sessionID, 0, 4);
		rmcpPlusSession.IncreaseSessionSeq();
		return true;

	}

	/**
	 * Each 8-byte algorithm record has its kind in byte 0 (0 for authentication, 1 for integrity,
	 * 2 for confidentiality), 0x08 in byte 3, and in byte 4 the algorithm number looked up for the
	 * configured cipher suite.
	 */
	private void createRAKPOpenSessionMessage() {
		openSessionRequest.messageTag = messageTag;
		openSessionRequest.requestedMaxPrivilegeLevel = config.getPrivilege();
		openSessionRequest.reserved[0] = 0;
		openSessionRequest.reserved[1] = 0;
		// Takes the shared counter's value and then increments it, so two opens in a row send
		// first bytes 0x01 and then 0x02.
		consoleSessionID[0] = consoleSessionIDCount++;
		System.arraycopy(consoleSessionID, 0, openSessionRequest.remoteConsoleSessionID, 0, 4);
		System.arraycopy(new byte[] { 0x00, 0x00, 0x00, 0x08, CipherSuite.getAuthenticationAlgorithmByID(config.getCipherSuiteID()), 0x00, 0x00, 0x00 }, 0, openSessionRequest.authenticationPayload, 0, 8);
		System.arraycopy(new byte[] { 0x01, 0x00, 0x00, 0x08, CipherSuite.getIntegrityAlgorithmByID(config.getCipherSuiteID()), 0x00, 0x00, 0x00 }, 0, openSessionRequest.integrityPayload, 0, 8);
		System.arraycopy(new byte[] { 0x02, 0x00, 0x00, 0x08, CipherSuite.getConfidentialityAlgorithmByID(config.getCipherSuiteID()), 0x00, 0x00, 0x00 }, 0, openSessionRequest.confidentialityPayload, 0, 8);
	}

	/**
	 * Needs at least 52 bytes: the 16-byte header plus a body whose confidentiality record ends at
	 * offset 51. Byte 5 must be 17. The fields then sit at fixed offsets: tag at 16, status at 17,
	 * privilege at 18, console ID at 20, managed-system ID at 24, and the three algorithm records
	 * at 28, 36 and 44.
	 */
	private boolean resolveOpenSessionResponse(byte[] payload) {
		if (payload == null || payload.length < 52) {
			MessageCenter.getInstance().put(this, "Open Session Response error: payload length(" + (payload == null ? 0 : payload.length) + ") is insufficient");
			return false;
		}
		if (payload[5] != 17) {
			MessageCenter.getInstance().put(this, "Open Session Response error: Not a Open Session Response Payload");
			return false;
		}
		openSessionResponse.messageTag = payload[16];
		openSessionResponse.RMCPPlusStatusCode = payload[17];
		// A nonzero status stops the handshake before any ID is taken from the reply.
		if (openSessionResponse.RMCPPlusStatusCode != 0) {
			MessageCenter.getInstance().put(this, "RMCP Open Session Response error: " + statusCodeString(openSessionResponse.RMCPPlusStatusCode));
			return false;
		}

		openSessionResponse.maxPrivilegeLevel = payload[18];
		System.arraycopy(payload, 20, openSessionResponse.remoteConsoleSessionID, 0, 4);
		System.arraycopy(payload, 24, openSessionResponse.managedSystemSessionID, 0, 4);
		System.arraycopy(payload, 28, openSessionResponse.authenticationPayload, 0, 8);
		System.arraycopy(payload, 36, openSessionResponse.integrityPayload, 0, 8);
		System.arraycopy(payload, 44, openSessionResponse.confidentialityPayload, 0, 8);
		// The managed system's ID goes into the session at once, before RAKP 1 is sent.
		System.arraycopy(openSessionResponse.managedSystemSessionID, 0, rmcpPlusSession.sessionID, 0, 4);
		return true;
	}

	/**
	 * A fresh 16-byte random number is drawn for each open. Both MAC checks, the RAKP 3 code and
	 * the SIK read it back from this holder, so it must not be drawn again partway through a
	 * handshake.
	 */
	private void createRAKPMessage1() {
		rakpMessage1.messageTag = messageTag;
		System.arraycopy(new byte[] { 0x00, 0x00, 0x00 }, 0, rakpMessage1.reserved1, 0, 3);
		System.arraycopy(openSessionResponse.managedSystemSessionID, 0, rakpMessage1.managedSystemSessionID, 0, 4);
		System.arraycopy(ByteUtility.random16Bytes(), 0, rakpMessage1.remoteConsoleRandomNumber, 0, 16);
		rakpMessage1.requestedMaxPrivilegeLevel = config.getPrivilege();
		System.arraycopy(new byte[] { 0x00, 0x00 }, 0, rakpMessage1.reserved2, 0, 2);
		// An empty name leaves userName as any earlier open set it. The MAC builders and raw()
		// check userNameLength before touching userName.
		if (config.getUserName().length() > 0) {
			// The length is the String's char count cast to a byte; a 5-character name gives 5.
			rakpMessage1.userNameLength = (byte) config.getUserName().length();
			rakpMessage1.userName = new byte[config.getUserName().length()];
			System.arraycopy(config.getUserName().getBytes(), 0, rakpMessage1.userName, 0, config.getUserName().length());
		} else
			rakpMessage1.userNameLength = 0;
	}

	/**
	 * Indexes the status-code table only for values from 0 up to the table's length. Negative
	 * bytes (0x80 and above) and values past the end yield the unknown text, so -1 gives "unknown
	 * status code -1".
	 */
	private static String statusCodeString(byte code) {
		if (code >= 0 && code < RMCPPlus.RMCPPlusStatusCode.length)
			return String.valueOf(RMCPPlus.RMCPPlusStatusCode[code]);
		return "unknown status code " + code;
	}

	/**
	 * Needs at least 56 bytes and payload type 19, with the GUID ending at offset 55. The
	 * authentication code starts at 56 and its length depends on the algorithm. The minimum
	 * therefore becomes 76, 72 or 88 bytes for a code of 20, 16 or 32 bytes.
	 */
	private boolean resolveRAKPMessage2(byte[] payload) {
		if (payload == null || payload.length < 56) {
			MessageCenter.getInstance().put(this, "RAKP Message 2 error: payload length(" + (payload == null ? 0 : payload.length) + ") is insufficient");
			return false;
		}
		if (payload[5] != 19) {
			MessageCenter.getInstance().put(this, "RAKP Message 2 error: Not a RAKP Message 2 Payload");
			return false;
		}
		rakpMessage2.messageTag = payload[16];
		rakpMessage2.RMCPPlusStatusCode = payload[17];
		if (rakpMessage2.RMCPPlusStatusCode != 0) {
			MessageCenter.getInstance().put(this, "RAKP Message 2 error: " + statusCodeString(rakpMessage2.RMCPPlusStatusCode));
			return false;
		}

		System.arraycopy(payload, 20, rakpMessage2.remoteConsoleSessionID, 0, 4);
		System.arraycopy(payload, 24, rakpMessage2.managedSystemRandomNumber, 0, 16);
		System.arraycopy(payload, 40, rakpMessage2.managedSystemGUID, 0, 16);
		// Any other algorithm number, including 0, leaves the code field as it was;
		// checkRAKPMessage2HMAC accepts algorithm 0 without looking at it.
		switch (CipherSuite.getAuthenticationAlgorithmByID(config.getCipherSuiteID())) {
		case 1: // RAKP-HMAC-SHA1
			if (payload.length < 76) {
				MessageCenter.getInstance().put(this, "RAKP Message 2 error: payload length(" + payload.length + ") is insufficient");
				return false;
			}
			rakpMessage2.keyExchangeAuthenticationCode = new byte[20];
			System.arraycopy(payload, 56, rakpMessage2.keyExchangeAuthenticationCode, 0, 20);
			break;
		case 2: // RAKP-HMAC-MD5
			if (payload.length < 72) {
				MessageCenter.getInstance().put(this, "RAKP Message 2 error: payload length(" + payload.length + ") is insufficient");
				return false;
			}
			rakpMessage2.keyExchangeAuthenticationCode = new byte[16];
			System.arraycopy(payload, 56, rakpMessage2.keyExchangeAuthenticationCode, 0, 16);
			break;
		case 3: // RAKP-HMAC-SHA256
			if (payload.length < 88) {
				MessageCenter.getInstance().put(this, "RAKP Message 2 error: payload length(" + payload.length + ") is insufficient");
				return false;
			}
			rakpMessage2.keyExchangeAuthenticationCode = new byte[32];
			System.arraycopy(payload, 56, rakpMessage2.keyExchangeAuthenticationCode, 0, 32);
			break;
		}

		if (checkRAKPMessage2HMAC() == false) {
			MessageCenter.getInstance().put(this, "RAKP Message 2 error: Verify error. Maybe the password invalid");
			return false;
		} else {
			MessageCenter.getInstance().put(this, "RAKP 2 Key verify Successful");
			// SIK must be assigned first, because calculateK1 and calculateK2 read the field
			// rather than a parameter.
			SIK = calculateSIK();
			K1 = calculateK1();
			K2 = calculateK2();
			// The keys are copied into the shared session so the session object holds them after
			// the handshake.
			rmcpPlusSession.SIK = SIK;
			rmcpPlusSession.K1 = K1;
			rmcpPlusSession.K2 = K2;

		}

		return true;
	}

	/**
	 * Rebuilds the bytes the managed system signed: console ID at 0..3, managed-system ID at 4..7,
	 * console random at 8..23, managed random at 24..39, GUID at 40..55, privilege at 56, name
	 * length at 57 and the name from 58. The fixed part is 4+4+16+16+16+2 = 58 bytes, so a 5-byte
	 * name gives 63. The two values are compared as hex strings, so length and content must both
	 * match.
	 */
	private boolean checkRAKPMessage2HMAC() {
		int authAlgo = CipherSuite.getAuthenticationAlgorithmByID(config.getCipherSuiteID());
		if (authAlgo == 0)
			// Integrity check value is not calculated if RAKP-none is used
			return true;

		int dataSize = consoleSessionID.length + openSessionResponse.managedSystemSessionID.length + rakpMessage1.remoteConsoleRandomNumber.length + rakpMessage2.managedSystemRandomNumber.length
				+ rakpMessage2.managedSystemGUID.length + 2;
		if (rakpMessage1.userNameLength != 0) {
			dataSize += rakpMessage1.userName.length;
		}

		byte[] data = new byte[dataSize];
		System.arraycopy(consoleSessionID, 0, data, 0, 4);
		System.arraycopy(openSessionResponse.managedSystemSessionID, 0, data, 4, 4);
		System.arraycopy(rakpMessage1.remoteConsoleRandomNumber, 0, data, 8, 16);
		System.arraycopy(rakpMessage2.managedSystemRandomNumber, 0, data, 24, 16);
		System.arraycopy(rakpMessage2.managedSystemGUID, 0, data, 40, 16);
		data[56] = rakpMessage1.requestedMaxPrivilegeLevel;
		data[57] = rakpMessage1.userNameLength;
		if (rakpMessage1.userNameLength != 0)
			System.arraycopy(rakpMessage1.userName, 0, data, 58, rakpMessage1.userName.length);

		byte[] myHash = null;
		// The key is the password bytes unless GlobalDefine.OEM_RAKP_FLAG is set or
		// config.isSmcRAKP() is true, in which case getOEMKG() supplies it. createRAKPMessage3HMAC
		// makes the same choice, so both codes are keyed alike.
		if (!GlobalDefine.OEM_RAKP_FLAG && !config.isSmcRAKP()) {
			myHash = CipherAlgorithmFactory.createRAKPAlgorithm(rmcpPlusSession.cipherSuite).mac(config.getPassword().getBytes(), data);
		} else {
			myHash = CipherAlgorithmFactory.createRAKPAlgorithm(rmcpPlusSession.cipherSuite).mac(config.getOEMKG(), data);
		}
		String myHashString = ByteUtility.bytesToHex(myHash);
		String managedSystemHashString = ByteUtility.bytesToHex(rakpMessage2.keyExchangeAuthenticationCode);

		if (myHashString.equals(managedSystemHashString)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The MAC input is the console random at 0..15, the managed random at 16..31, the privilege at
	 * 32, the name length at 33 and the name from 34; a 5-byte name gives 34+5 = 39 bytes. The key
	 * is always the bytes of config.getPassword(), and the cipher suite's RAKP algorithm computes
	 * the MAC.
	 */
	private byte[] calculateSIK() {

		int dataSize = rakpMessage1.remoteConsoleRandomNumber.length + rakpMessage2.managedSystemRandomNumber.length + 2;
		if (rakpMessage1.userNameLength != 0)
			dataSize += rakpMessage1.userName.length;
		byte[] data = new byte[dataSize];
		System.arraycopy(rakpMessage1.remoteConsoleRandomNumber, 0, data, 0, 16);
		System.arraycopy(rakpMessage2.managedSystemRandomNumber, 0, data, 16, 16);
		data[32] = rakpMessage1.requestedMaxPrivilegeLevel;
		data[33] = rakpMessage1.userNameLength;
		if (rakpMessage1.userNameLength != 0) {
			System.arraycopy(rakpMessage1.userName, 0, data, 34, rakpMessage1.userName.length);
		}

		byte[] myHash = null;
		myHash = CipherAlgorithmFactory.createRAKPAlgorithm(rmcpPlusSession.cipherSuite).mac(config.getPassword().getBytes(), data);
		return myHash;

	}

	/**
	 * K1 is the MAC keyed with SIK over twenty 0x01 bytes. Integrity algorithm 0 returns an empty
	 * array without computing anything. Otherwise the default is the first 16 MAC bytes, which
	 * needs a MAC at least 16 bytes long.
	 */
	private byte[] calculateK1() {
		byte[] K1 = null;
		int IntegrityAlgorithm = CipherSuite.getIntegrityAlgorithmByID(config.getCipherSuiteID());
		if (IntegrityAlgorithm == 0)
			return new byte[0];

		byte[] data = new byte[20];
		Arrays.fill(data, (byte) 0x01);
		byte[] myHash = null;
		myHash = CipherAlgorithmFactory.createRAKPAlgorithm(rmcpPlusSession.cipherSuite).mac(SIK, data);
		K1 = new byte[16];
		System.arraycopy(myHash, 0, K1, 0, 16);

		// integrity algorithms 1 and 4 keep the whole hash as K1
		if (IntegrityAlgorithm == 1 || IntegrityAlgorithm == 4)
			return myHash;
		return K1;
	}

	/**
	 * Works like K1 but over twenty 0x02 bytes, and always keeps only the first 16 MAC bytes for
	 * every integrity algorithm except 0, which gives an empty array.
	 */
	private byte[] calculateK2() {
		byte[] K2 = null;
		int IntegrityAlgorithm = CipherSuite.getIntegrityAlgorithmByID(config.getCipherSuiteID());
		if (IntegrityAlgorithm == 0)
			return new byte[0];

		byte[] data = new byte[20];
		Arrays.fill(data, (byte) 0x02);
		byte[] myHash = null;
		myHash = CipherAlgorithmFactory.createRAKPAlgorithm(rmcpPlusSession.cipherSuite).mac(SIK, data);
		K2 = new byte[16];
		System.arraycopy(myHash, 0, K2, 0, 16);
		return K2;
	}

	/**
	 * The status is sent as 0. Under RAKP-none the code field is an empty array, which raw()
	 * leaves out because its size is then 0.
	 */
	private void createRAKPMessage3() {
		rakpMessage3.messageTag = messageTag;
		rakpMessage3.RMCPPlusStatusCode = 0;
		System.arraycopy(new byte[] { 0x00, 0x00 }, 0, rakpMessage3.reserved, 0, 2);
		System.arraycopy(openSessionResponse.managedSystemSessionID, 0, rakpMessage3.managedSystemSessionID, 0, 4);
		rakpMessage3.keyExchangeAuthenticationCode = createRAKPMessage3HMAC();
	}

	/**
	 * Input layout is the managed random at 0..15, the console ID at 16..19, the privilege at 20,
	 * the name length at 21 and the name from 22; a 5-byte name gives 22+5 = 27 bytes. The
	 * privilege and name are read from RAKP 1, so they match what the managed system was sent.
	 */
	private byte[] createRAKPMessage3HMAC() {
		int authAlgo = CipherSuite.getAuthenticationAlgorithmByID(config.getCipherSuiteID());
		if (authAlgo == 0)
			// Key-exchange Authentication Code is not calculated if RAKP-none
			// is used
			return new byte[0];
		int dataSize = rakpMessage2.managedSystemRandomNumber.length + consoleSessionID.length + 2;
		if (rakpMessage1.userNameLength != 0)
			dataSize += rakpMessage1.userName.length;

		byte[] data = new byte[dataSize];
		System.arraycopy(rakpMessage2.managedSystemRandomNumber, 0, data, 0, 16);
		System.arraycopy(consoleSessionID, 0, data, 16, 4);
		data[20] = rakpMessage1.requestedMaxPrivilegeLevel;
		data[21] = rakpMessage1.userNameLength;
		if (rakpMessage1.userNameLength != 0)
			System.arraycopy(rakpMessage1.userName, 0, data, 22, rakpMessage1.userName.length);

		byte[] myHash = null;
		if (!GlobalDefine.OEM_RAKP_FLAG && !config.isSmcRAKP()) {
			myHash = CipherAlgorithmFactory.createRAKPAlgorithm(rmcpPlusSession.cipherSuite).mac((config.getPassword().getBytes()), data);
		} else {
			myHash = CipherAlgorithmFactory.createRAKPAlgorithm(rmcpPlusSession.cipherSuite).mac((config.getOEMKG()), data);
		}
		return myHash;
	}

	/**
	 * The type must be 21 and the status 0. The console ID is taken from 20..23, and only then is
	 * the check value read from 24 with a length set by the authentication algorithm.
	 */
	private boolean resolveRAKPMessage4(byte[] payload) {
		// 24 is the 16 header bytes plus tag, status, two reserved and the 4-byte ID (RAKP-none has
		// no check value); the 12-byte SHA1 check value needs 36, the 16-byte MD5 and SHA256 40.
		if (payload == null || payload.length < 24) {
			MessageCenter.getInstance().put(this, "RAKP Message 4 error: payload length(" + (payload == null ? 0 : payload.length) + ") is insufficient");
			return false;
		}
		if (payload[5] != 21) {
			MessageCenter.getInstance().put(this, "RAKP Message 4 error: Not a RAKP Message 4 Payload");
			return false;
		}
		rakpMessage4.messageTag = payload[16];
		rakpMessage4.RMCPPlusStatusCode = payload[17];
		if (rakpMessage4.RMCPPlusStatusCode != 0) {
			MessageCenter.getInstance().put(this, "RAKP Message 4 error: " + statusCodeString(rakpMessage4.RMCPPlusStatusCode));
			return false;
		}

		System.arraycopy(payload, 20, rakpMessage4.mgmtConsoleSessionID, 0, 4);

		switch (CipherSuite.getAuthenticationAlgorithmByID(config.getCipherSuiteID())) {
		case 1: // RAKP-HMAC-SHA1
			if (payload.length < 36) {
				MessageCenter.getInstance().put(this, "RAKP Message 4 error: payload length(" + payload.length + ") is insufficient");
				return false;
			}
			rakpMessage4.integrityCheckValue = new byte[12];
			System.arraycopy(payload, 24, rakpMessage4.integrityCheckValue, 0, 12);
			break;
		case 2: // RAKP-HMAC-MD5
			if (payload.length < 40) {
				MessageCenter.getInstance().put(this, "RAKP Message 4 error: payload length(" + payload.length + ") is insufficient");
				return false;
			}
			rakpMessage4.integrityCheckValue = new byte[16];
			System.arraycopy(payload, 24, rakpMessage4.integrityCheckValue, 0, 16);
			break;
		case 3: // RAKP-HMAC-SHA256
			if (payload.length < 40) {
				MessageCenter.getInstance().put(this, "RAKP Message 4 error: payload length(" + payload.length + ") is insufficient");
				return false;
			}
			rakpMessage4.integrityCheckValue = new byte[16];
			System.arraycopy(payload, 24, rakpMessage4.integrityCheckValue, 0, 16);
			break;
		// Algorithm 0, or any unlisted number, reads no check value and leaves integrityCheckValue
		// as it was.
		default:
			break;
		}
		if (checkRAKPMessage4HMAC() == false) {
			MessageCenter.getInstance().put(this, "RAKP Message 4 error: Verify error. Maybe the password invalid");
			return false;
		} else {
			MessageCenter.getInstance().put(this, " RAKP 4 Key verify Successful");
		}
		return true;
	}

	/**
	 * Recomputes the MAC keyed with SIK over 36 bytes: console random at 0..15, managed-system ID
	 * at 16..19 and GUID at 20..35. SHA1 compares the first 12 bytes of each side and SHA256 the
	 * first 16. Algorithm 2, and any other nonzero number, compares the whole MAC against the
	 * whole received value.
	 */
	private boolean checkRAKPMessage4HMAC() {
		int authAlgo = CipherSuite.getAuthenticationAlgorithmByID(config.getCipherSuiteID());
		if (authAlgo == 0)
			return true;

		byte[] data = new byte[rakpMessage1.remoteConsoleRandomNumber.length + openSessionResponse.managedSystemSessionID.length + rakpMessage2.managedSystemGUID.length];
		System.arraycopy(rakpMessage1.remoteConsoleRandomNumber, 0, data, 0, 16);
		System.arraycopy(openSessionResponse.managedSystemSessionID, 0, data, 16, 4);
		System.arraycopy(rakpMessage2.managedSystemGUID, 0, data, 20, 16);
		byte[] myHashCode = CipherAlgorithmFactory.createRAKPAlgorithm(rmcpPlusSession.cipherSuite).mac(SIK, data);

		if (CipherSuite.getAuthenticationAlgorithmByID(config.getCipherSuiteID()) == 1) {
			byte[] temp1 = new byte[12];
			byte[] temp2 = new byte[12];
			System.arraycopy(myHashCode, 0, temp1, 0, 12);
			System.arraycopy(rakpMessage4.integrityCheckValue, 0, temp2, 0, 12);
			String myHashCodeString = ByteUtility.bytesToHex(temp1);
			String rakpMessage4HashCodeString = ByteUtility.bytesToHex(temp2);
			if (!myHashCodeString.equals(rakpMessage4HashCodeString)) {
				MessageCenter.getInstance().put(this, "RAKP4 Integrity check value error");
				return false;
			}

		} else if (CipherSuite.getAuthenticationAlgorithmByID(config.getCipherSuiteID()) == 3) {

			byte[] temp1 = new byte[16];
			byte[] temp2 = new byte[16];
			System.arraycopy(myHashCode, 0, temp1, 0, 16);
			System.arraycopy(rakpMessage4.integrityCheckValue, 0, temp2, 0, 16);
			String myHashCodeString = ByteUtility.bytesToHex(temp1);
			String rakpMessage4HashCodeString = ByteUtility.bytesToHex(temp2);
			if (!myHashCodeString.equals(rakpMessage4HashCodeString)) {
				MessageCenter.getInstance().put(this, "RAKP4 Integrity check value error");
				return false;
			}
		} else {
			// This is a full-length comparison, so a received value whose length differs from the
			// MAC fails here.
			String myHashCodeString = ByteUtility.bytesToHex(myHashCode);
			String rakpMessage4HashCodeString = ByteUtility.bytesToHex(rakpMessage4.integrityCheckValue);
			if (!myHashCodeString.equals(rakpMessage4HashCodeString)) {
				MessageCenter.getInstance().put(this, "RAKP4 Integrity check value error");
				return false;
			}
		}
		return true;
	}

	/**
	 * Delegates to the transport, which startup must have created.
	 */
	public void closeSocket() {
		this.rmcpPlus.closeSocket();
	}

	public IPMIInterfaceConfig getConfig() {
		return this.config;
	}

	/**
	 * Sample run that starts a session with privilege 3 and cipher suite 3 and then closes it;
	 * closeSession runs even when startup returned null.
	 */
	public static void main(String[] ss) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("203.0.113.157");
		config.setUserName("xxx");
		config.setPassword("xxx");
		config.setPrivilege((byte) 3);
		config.setCipherSuiteID((byte) 3);
		RMCPPlusSessionController controller = new RMCPPlusSessionController();
		controller.startup(config);
		controller.closeSession();
	}

	/**
	 * raw() encodes 32 bytes: tag at 0, privilege at 1, reserved at 2..3, console ID at 4..7, and
	 * the authentication, integrity and confidentiality records at 8, 16 and 24.
	 */
	public class OpenSessionRequest {
		byte messageTag;

		byte requestedMaxPrivilegeLevel;

		byte[] reserved = new byte[2];

		byte[] remoteConsoleSessionID = new byte[4];

		byte[] authenticationPayload = new byte[8];

		byte[] integrityPayload = new byte[8];

		byte[] confidentialityPayload = new byte[8];

		public byte[] raw() {
			byte[] raw = new byte[32];
			raw[0] = messageTag;
			raw[1] = requestedMaxPrivilegeLevel;
			System.arraycopy(reserved, 0, raw, 2, 2);
			System.arraycopy(remoteConsoleSessionID, 0, raw, 4, 4);
			System.arraycopy(authenticationPayload, 0, raw, 8, 8);
			System.arraycopy(integrityPayload, 0, raw, 16, 8);
			System.arraycopy(confidentialityPayload, 0, raw, 24, 8);
			return raw;
		}

		/**
		 * Debug dump in which each byte array is shown as hex.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("\n << OpenSessionRequest: >>");
			sb.append("\n messageTag         = " + messageTag);
			sb.append("\n requestedMaxPrivilegeLevel = " + requestedMaxPrivilegeLevel);
			sb.append("\n reserved = " + ByteUtility.bytesToHex(reserved));
			sb.append("\n remoteConsoleSessionID = " + ByteUtility.bytesToHex(remoteConsoleSessionID));
			sb.append("\n authenticationPayload  = " + ByteUtility.bytesToHex(authenticationPayload));
			sb.append("\n integrityPayload       = " + ByteUtility.bytesToHex(integrityPayload));
			sb.append("\n confidentialityPayload = " + ByteUtility.bytesToHex(confidentialityPayload));
			return sb.toString();
		}

	}

	/**
	 * Filled only by resolveOpenSessionResponse. Its managedSystemSessionID is reused in RAKP 1,
	 * RAKP 3, both MAC checks and the session.
	 */
	public class OpenSessionResponse {
		byte messageTag;

		byte RMCPPlusStatusCode;

		byte maxPrivilegeLevel;

		byte[] remoteConsoleSessionID = new byte[4];

		byte[] managedSystemSessionID = new byte[4];

		byte[] authenticationPayload = new byte[8];

		byte[] integrityPayload = new byte[8];

		byte[] confidentialityPayload = new byte[8];

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("\n << OpenSessionResponse: >>");
			sb.append("\n messageTag         = " + messageTag);
			sb.append("\n RMCPPlusStatusCode = " + RMCPPlusStatusCode);
			sb.append("\n maxPrivilegeLevel  = " + maxPrivilegeLevel);
			sb.append("\n remoteConsoleSessionID = " + ByteUtility.bytesToHex(remoteConsoleSessionID));
			sb.append("\n managedSystemSessionID = " + ByteUtility.bytesToHex(managedSystemSessionID));
			sb.append("\n authenticationPayload  = " + ByteUtility.bytesToHex(authenticationPayload));
			sb.append("\n integrityPayload       = " + ByteUtility.bytesToHex(integrityPayload));
			sb.append("\n confidentialityPayload = " + ByteUtility.bytesToHex(confidentialityPayload));
			return sb.toString();
		}
	}

	/**
	 * raw() gives 28 fixed bytes followed by the name: tag at 0, reserved at 1..3, managed-system
	 * ID at 4..7, console random at 8..23, privilege at 24, reserved at 25..26 and name length at
	 * 27. A 5-byte name makes 33 bytes in all.
	 */
	public class RAKPMessage1 {
		byte messageTag;

		byte[] reserved1 = new byte[3];

		byte[] managedSystemSessionID = new byte[4];

		byte[] remoteConsoleRandomNumber = new byte[16];

		byte requestedMaxPrivilegeLevel;

		byte[] reserved2 = new byte[2];

		byte userNameLength;

		byte[] userName;

		public byte[] raw() {
			// userNameLength must equal userName.length, because the array is sized from the first
			// and filled from the second.
			byte[] raw = new byte[28 + userNameLength];
			raw[0] = messageTag;
			System.arraycopy(reserved1, 0, raw, 1, 3);
			System.arraycopy(managedSystemSessionID, 0, raw, 4, 4);
			System.arraycopy(remoteConsoleRandomNumber, 0, raw, 8, 16);
			raw[24] = requestedMaxPrivilegeLevel;
			System.arraycopy(reserved2, 0, raw, 25, 2);
			raw[27] = userNameLength;
			if (userNameLength != 0 && userName.length != 0) System.arraycopy(userName, 0, raw, 28, userName.length);
			return raw;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("\n << RAKPMessage 1: >>");
			sb.append("\n messageTag = " + messageTag);
			sb.append("\n reserved1  = " + ByteUtility.bytesToHex(reserved1));
			sb.append("\n managedSystemSessionID     = " + ByteUtility.bytesToHex(managedSystemSessionID));
			sb.append("\n remoteConsoleRandomNumber  = " + ByteUtility.bytesToHex(remoteConsoleRandomNumber));
			sb.append("\n requestedMaxPrivilegeLevel = " + requestedMaxPrivilegeLevel);
			sb.append("\n reserved2      = " + ByteUtility.bytesToHex(reserved2));
			sb.append("\n userNameLength = " + userNameLength);
			if (userName != null && userName.length > 0) sb.append("\n userName       = " + ByteUtility.bytesToHex(userName));
			return sb.toString();
		}

	}

	/**
	 * keyExchangeAuthenticationCode stays null until a reply for authentication algorithm 1, 2 or
	 * 3 is parsed, which is why toString checks it for null.
	 */
	public class RAKPMessage2 {
		byte messageTag;

		byte RMCPPlusStatusCode;

		byte[] remoteConsoleSessionID = new byte[4];

		byte[] managedSystemRandomNumber = new byte[16];

		byte[] managedSystemGUID = new byte[16];

		byte[] keyExchangeAuthenticationCode = null;

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("\n << RAKPMessage 2: >>");
			sb.append("\n messageTag         = " + messageTag);
			sb.append("\n RMCPPlusStatusCode = " + RMCPPlusStatusCode);
			sb.append("\n remoteConsoleSessionID        = " + ByteUtility.bytesToHex(remoteConsoleSessionID));
			sb.append("\n managedSystemRandomNumber     = " + ByteUtility.bytesToHex(managedSystemRandomNumber));
			sb.append("\n managedSystemGUID             = " + ByteUtility.bytesToHex(managedSystemGUID));
			if (keyExchangeAuthenticationCode != null) sb.append("\n keyExchangeAuthenticationCode = " + ByteUtility.bytesToHex(keyExchangeAuthenticationCode));
			return sb.toString();
		}
	}

	/**
	 * integrityCheckValue holds 12 or 16 bytes depending on the algorithm, and is null until set.
	 */
	public class RAKPMessage4 {
		byte RMCPPlusStatusCode;

		byte messageTag;

		byte[] mgmtConsoleSessionID = new byte[4];

		byte[] integrityCheckValue;

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("\n << RAKPMessage 4: >>");
			sb.append("\n messageTag         = " + messageTag);
			sb.append("\n RMCPPlusStatusCode = " + RMCPPlusStatusCode);
			sb.append("\n mgmtConsoleSessionID = " + ByteUtility.bytesToHex(mgmtConsoleSessionID));
			if (integrityCheckValue != null) sb.append("\n integrityCheckValue  = " + ByteUtility.bytesToHex(integrityCheckValue));
			return sb.toString();
		}
	}

	/**
	 * This is an inner, non-static class: raw() reads the controller's config to choose the code
	 * length, so config must be set before the message is encoded.
	 */
	public class RAKPMessage3 {
		byte messageTag;

		byte RMCPPlusStatusCode;

		byte[] reserved = new byte[2];

		byte[] managedSystemSessionID = new byte[4];

		byte[] keyExchangeAuthenticationCode = null;

		public byte[] raw() {
			// Eight fixed bytes plus 20, 16 or 32 code bytes for algorithms 1, 2 or 3, or no code
			// bytes for any other; SHA256 gives 40 bytes. The code array must hold at least that
			// many bytes.
			byte[] raw = new byte[8 + this.getAuthenticationByteSize()];
			raw[0] = messageTag;
			raw[1] = RMCPPlusStatusCode;
			System.arraycopy(reserved, 0, raw, 2, 2);
			System.arraycopy(managedSystemSessionID, 0, raw, 4, 4);
			switch (CipherSuite.getAuthenticationAlgorithmByID(config.getCipherSuiteID())) {
			case 1: // RAKP-HMAC-SHA1
				System.arraycopy(keyExchangeAuthenticationCode, 0, raw, 8, 20);
				break;
			case 2: // RAKP-HMAC-MD5
				System.arraycopy(keyExchangeAuthenticationCode, 0, raw, 8, 16);
				break;
			case 3: // RAKP-HMAC-SHA256
				System.arraycopy(keyExchangeAuthenticationCode, 0, raw, 8, 32);
				break;
			default:
				break;
			}
			return raw;
		}

		/**
		 * Must agree with the switch in raw(). A size here with no matching copy leaves zeros, and
		 * a copy longer than this size overruns the array.
		 */
		private byte getAuthenticationByteSize() {
			byte size = 0;
			switch (CipherSuite.getAuthenticationAlgorithmByID(config.getCipherSuiteID())) {
			case 1: // RAKP-HMAC-SHA1
				size = 20;
				break;
			case 2: // RAKP-HMAC-MD5
				size = 16;
				break;
			case 3: // RAKP-HMAC-SHA256
				size = 32;
				break;
			default:
				break;
			}
			return size;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("\n << RAKPMessage 3: >>");
			sb.append("\n messageTag         = " + messageTag);
			sb.append("\n RMCPPlusStatusCode = " + RMCPPlusStatusCode);
			sb.append("\n reserved        = " + ByteUtility.bytesToHex(reserved));
			sb.append("\n managedSystemSessionID     = " + ByteUtility.bytesToHex(managedSystemSessionID));
			if (keyExchangeAuthenticationCode != null) sb.append("\n keyExchangeAuthenticationCode = " + ByteUtility.bytesToHex(keyExchangeAuthenticationCode));
			return sb.toString();
		}
	}
}
