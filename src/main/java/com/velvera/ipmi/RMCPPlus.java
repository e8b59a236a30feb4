/*
 * Implements an RMCP+ transport over UDP. Outgoing IPMI and SOL messages are encrypted with the
 * cipher suite's confidentiality algorithm, framed with a session header, padded and given a
 * trailing authentication code, then sent through a UDPSocket. Replies take the reverse path:
 * checkReceiveAuthCode verifies the trailing code, decryptPayLoad rebuilds a plain packet with the
 * payload length at offsets 14-15 and data from 16, and IPMIMessage.fromRaw parses it. All paths
 * share one rmcpPlusSession, whose cipher suite picks the algorithms, whose K1 and K2 feed
 * integrity and encryption, and whose sequence number advances after each send, reply and retry.
 * initialize must run first; startListen then routes received datagrams to update, which
 * acknowledges SOL data and passes the characters on to this object's own observers.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.algo.AES_CBC_128;
import com.velvera.ipmi.algo.HMAC_MD5_128;
import com.velvera.ipmi.algo.HMAC_SHA1_96;
import com.velvera.ipmi.algo.HMAC_SHA256_128;
import com.velvera.ipmi.algo.MD5_128;
import com.velvera.ipmi.algo.XRC4_128;
import com.velvera.ipmi.algo.XRC4_40;

import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;

public class RMCPPlus extends IPMINetworkInterface {

	/**
	 * Payload type codes that go in the low six bits of the session header's payload type byte;
	 * update masks with 0x3f before comparing against them.
	 */
	public static final byte PAYLOAD_IPMI_MESSAGE = 0x00;
	public static final byte PAYLOAD_SOL          = 0x01;
	public static final byte PAYLOAD_OEM_EXPLICIT  = 0x02;
	public static final byte PAYLOAD_OPEN_SESSION_REQUEST = 0x10;
	public static final byte PAYLOAD_OPEN_SESSION_RESPONSE = 0x11;
	public static final byte PAYLOAD_RAKP_MESSAGE_1 = 0x12;
	public static final byte PAYLOAD_RAKP_MESSAGE_2 = 0x13;
	public static final byte PAYLOAD_RAKP_MESSAGE_3 = 0x14;
	public static final byte PAYLOAD_RAKP_MESSAGE_4 = 0x15;

	/**
	 * Its raw bytes start every outgoing packet. Received packets are parsed at fixed offsets
	 * (signed bytes from 4, length at 14), which line up with the outgoing framing only when
	 * header.size() is 4.
	 */
	RMCPHeader			header				= new RMCPHeader();
	/**
	 * Template for the 10-byte session header; the payload type is set per message, and
	 * finalSignAuthCode_NONE points its ID and sequence at rmcpPlusSession's arrays before writing
	 * a packet.
	 */
	SessionHeader		sessionHeader		= new SessionHeader();
	Payload				payload				= new Payload();
	SessionTrailer		sessionTrailer		= new SessionTrailer();
	/**
	 * Session state shared by every path: the cipher suite, K1 for authentication codes, K2 for
	 * encryption, session ID and sequence number, and the XRC4 IVs, keys, offset and cipher
	 * objects carried between packets.
	 */
	RMCPPlusSession		rmcpPlusSession		= new RMCPPlusSession();

	/**
	 * Indexed by the status code itself: entry 0 is code 00h and the last of the 19 entries is
	 * 12h, so any code above 12h falls outside the array.
	 */
	public static final String[] RMCPPlusStatusCode = {
		"No errors (status code = 00h)",
		"Insufficient resources to create a session (status code = 01h)",
		"Invalid Session ID (status code = 02h)",
		"Invalid payload type (status code = 03h)",
		"Invalid authentication algorithm (status code = 04h)",
		"Invalid integrity algorithm (status code = 05h)",
		"No matching authentication payload (status code = 06h)",
		"No matching integrity payload (status code = 07h)",
		"Inactive Session ID (status code = 08h)",
		"Invalid role (status code = 09h)",
		"Unauthorized role or privilege level requested (status code = 0Ah)",
		"Insufficient resources to create a session at the requested role (status code = 0Bh)",
		"Invalid name length (status code = 0Ch)",
		"Unauthorized name (status code = 0Dh)",
		"Unauthorized GUID (status code = 0Eh). (GUID that BMC submitted in RAKP Message 2 was not accepted by remote console)",
		"Invalid integrity check value (status code = 0Fh)",
		"Invalid confidentiality algorithm (status code = 10h)",
		"No Cipher Suite match with proposed security algorithms (status code = 11h)",
		"Illegal or unrecognized parameter (status code = 12h)" };

	/**
	 * Created by initialize. After sendPacket or receivePacket returns true, its result field
	 * holds the received datagram that the methods below parse.
	 */
	UDPSocket udpSocket;
	IPMIInterfaceConfig config;

	/**
	 * These pass straight through to the socket. When GlobalDefine.OOB_PROJECT is set, send and
	 * sendNoSync overwrite both values on every call.
	 */
	public double getUDPSocketTimeout() {
		return udpSocket.getTimeout();
	}

	public void setUDPSocketTimeout(double timeout) {
		udpSocket.setTimeout(timeout);
	}

	public int getUDPSocketRetry() {
		return udpSocket.getRetry();
	}

	public void setUDPSocketRetry(int retry) {
		udpSocket.setRetry(retry);
	}

	// this method is for open session and exchange RAKP.
	public byte[] sendRAKPMessage(byte payloadType, byte[] payloadData) {
		// This leaves the payload type stored in the shared sessionHeader until
		// setIPMIMessagePayLoadTypeByCipherSuite overwrites it for the next session message.
		sessionHeader.setPayLoadType(payloadType);
		// Layout: RMCP header, session header with its current ID and sequence, 2-byte payload
		// length, payload. No encryption, padding or authentication code is added here.
		byte[] returnPacket = new byte[header.size() + sessionHeader.size() + 2
				+ payloadData.length];
		System.arraycopy(header.raw(), 0, returnPacket, 0, header.size());
		System.arraycopy(sessionHeader.rawData(), 0, returnPacket,
				header.size(), sessionHeader.size());
		byte[] payloadLength = new byte[2];
		ByteUtility.intTo2Bytes(payloadLength, 0, payloadData.length);
		System.arraycopy(payloadLength, 0, returnPacket, header.size()
				+ sessionHeader.size(), 2);
		System.arraycopy(payloadData, 0, returnPacket, header.size()
				+ sessionHeader.size() + 2, payloadData.length);
		// Returns the reply datagram undecoded, or null when the socket reports failure; the
		// caller has to parse the handshake response itself.
		if (!udpSocket.sendPacket(returnPacket)) {
			return null;
		}
		return udpSocket.result;
	}

	@Override
	public void initialize(IPMIInterfaceConfig _config) {
		// Must run before any send, receive or listen call, because those use the udpSocket and
		// config set here.
		config = _config;
		try {
			udpSocket = new UDPSocket(config.getIp(), config.getPort(),
					config.getTimeout(), config.getRetry());
		} catch (UnknownHostException e) {
			// A host name that cannot be resolved aborts initialization with an unchecked
			// exception that wraps the cause.
			throw new RuntimeException(e);
		}
		// Fixes the cipher suite; every encrypt, decrypt, sign and check dispatcher below reads
		// its algorithm numbers from it.
		rmcpPlusSession.cipherSuite.setCipherSuiteById(config
				.getCipherSuiteID());
		ProxyConfig proxyConfig = config.getProxyConfig();
		// The proxy is wired in only when it is configured and enabled; stopProxy applies the same
		// test before stopping it.
		if (proxyConfig != null && proxyConfig.isProxyEnabled) {
            udpSocket.setProxyConfig(proxyConfig);
            proxyConfig.startProxy(udpSocket, config);
		}
	}

	@Override
	public void stopProxy() {
		ProxyConfig proxyConfig = config.getProxyConfig();
		if (proxyConfig != null && proxyConfig.isProxyEnabled) {
			proxyConfig.stopProxy(udpSocket);
		}
	}

	@Override
	public synchronized void drop(IIPMIMessage message) {
		// Builds and signs the packet as send does, but sends without waiting for a reply. The
		// sequence number advances once so that the next packet carries a fresh value.
		if (message instanceof IPMIMessage) {
			setIPMIMessagePayLoadTypeByCipherSuite(RMCPPlus.PAYLOAD_IPMI_MESSAGE);
		} else if (message instanceof SOLMessage) {
			setIPMIMessagePayLoadTypeByCipherSuite(RMCPPlus.PAYLOAD_SOL);
		}
		byte[] data = encryptPayLoad(message);
		data = finalSignAuthCode(data);
		rmcpPlusSession.IncreaseSessionSeq();
		udpSocket.dropPacket(data);
	}

	@Override
	public synchronized IPMIMessage send(IIPMIMessage message) {
		// In OOB builds the loop below handles retrying: 9 attempts and no socket-level retries.
		// The timeout becomes 7.5 unless IPMIX9BIOSOEMCommand.retryTempFlag is set, which keeps
		// the current timeout.
		if (GlobalDefine.OOB_PROJECT) {
			setRetryForIncOneCount(9);
			if (!IPMIX9BIOSOEMCommand.retryTempFlag) {
				setUDPSocketTimeout(7.5);
			}
			setUDPSocketRetry(0);
		}
		
		if (GlobalDefine.isDisplayRaw()) {
			rawToBMC(message);
		}
		// Attempt budget; each failed attempt uses up one sequence number. A count of 0 sends
		// nothing and returns null.
		int retryCount = retryForIncOneCount;
		if (message instanceof IPMIMessage) {
			setIPMIMessagePayLoadTypeByCipherSuite(RMCPPlus.PAYLOAD_IPMI_MESSAGE);
		} else if (message instanceof SOLMessage) {
			setIPMIMessagePayLoadTypeByCipherSuite(RMCPPlus.PAYLOAD_SOL);
		}
		// Encrypt before framing and signing, because the authentication code covers the encrypted
		// payload as well as the session header.
		byte[] p = encryptPayLoad(message);
		p = finalSignAuthCode(p);
		while (retryCount != 0) {
			retryCount--;
			// An attempt counts as successful only when a datagram arrives and its authentication
			// code verifies; a reply that fails the check is treated like a timeout.
			if ((udpSocket.sendPacket(p)) && (udpSocket.result != null)
					&& checkReceiveAuthCode(udpSocket.result)) {
				// We received a packet
				byte[] receiveData = udpSocket.result;
				receiveData = decryptPayLoad(receiveData);
				byte[] payloadLength = new byte[2];
				// After decryption the 2-byte length sits at offsets 14-15 and the plain payload
				// starts at 16. For example, a length of 7 copies bytes 16 to 22.
				byte[] payload = new byte[ByteUtility.twoBytesToInt(new byte[] { receiveData[14], receiveData[15] })];
				System.arraycopy(receiveData, 14, payloadLength, 0, 2);
				System.arraycopy(receiveData, 16, payload, 0,
						ByteUtility.twoBytesToInt(payloadLength));

				// A successful reply also takes one sequence step, so the local counter moves on
				// every exchange.
				rmcpPlusSession.IncreaseSessionSeq();
				IPMIMessage returnMessage = IPMIMessage.fromRaw(payload);
				if (GlobalDefine.isDisplayRaw()) {
					rawFromBMC(returnMessage);
				}
				return returnMessage;
			}
			// The sequence number is part of the signed header and of the XRC4 state, so the retry
			// is re-encrypted and re-signed under the next number instead of resending p.
			rmcpPlusSession.IncreaseSessionSeq();
			p = encryptPayLoad(message);
			p = finalSignAuthCode(p);
		}
		// Reached only after every attempt failed.
		return null;
	}

	/**
	 * Same exchange as send, but not synchronized. It must not run concurrently with send, drop,
	 * receive or update on this object, because they all mutate the same session state. In OOB
	 * builds the timeout is always forced to 7.5.
	 */
	public IPMIMessage sendNoSync(IIPMIMessage message) {
		if (GlobalDefine.OOB_PROJECT) {
			setRetryForIncOneCount(9);
			setUDPSocketTimeout(7.5);
			setUDPSocketRetry(0);
		}

		if (GlobalDefine.isDisplayRaw()) {
			rawToBMC(message);
		}
		
		int retryCount = retryForIncOneCount;
		if (message instanceof IPMIMessage) {
			setIPMIMessagePayLoadTypeByCipherSuite(RMCPPlus.PAYLOAD_IPMI_MESSAGE);
		} else if (message instanceof SOLMessage) {
			setIPMIMessagePayLoadTypeByCipherSuite(RMCPPlus.PAYLOAD_SOL);
		}
		byte[] p = encryptPayLoad(message);
		p = finalSignAuthCode(p);
		// Post-decrement loop. With 3 attempts that all fail, retryCount goes 3, 2, 1, 0 and ends
		// at -1, which the check below reads as failure. A success on the third attempt breaks
		// with retryCount at 0.
		while (retryCount-- != 0) {
			if ((udpSocket.sendPacket(p)) && (udpSocket.result != null)
					&& checkReceiveAuthCode(udpSocket.result)) {
				// We received a packet
				break;
			} else {
				// On failure the sequence number advances and the packet is rebuilt, just as in
				// send.
				rmcpPlusSession.IncreaseSessionSeq();
				p = encryptPayLoad(message);
				p = finalSignAuthCode(p);
			}
		}
		if (retryCount < 0) {
			return null;
		}
		
		// Reached only after a verified reply, so udpSocket.result still holds that reply.
		byte[] receiveData = udpSocket.result;
		receiveData = decryptPayLoad(receiveData);
		byte[] payloadLength = new byte[2];
		byte[] payload = new byte[ByteUtility.twoBytesToInt(new byte[] { receiveData[14], receiveData[15] })];
		System.arraycopy(receiveData, 14, payloadLength, 0, 2);
		System.arraycopy(receiveData, 16, payload, 0,
				ByteUtility.twoBytesToInt(payloadLength));

		rmcpPlusSession.IncreaseSessionSeq();
		IPMIMessage returnMessage = IPMIMessage.fromRaw(payload);
		if (GlobalDefine.isDisplayRaw()) {
			rawFromBMC(returnMessage);
		}
		return returnMessage;
	}

	/**
	 * Debug trace of a reply. Level 1 prints human-readable hex, level 2 raw hex and level 3 the
	 * message's toString; any other level prints nothing. Only OOB builds get the timestamp
	 * prefix, and level 3 omits it.
	 */
	private void rawFromBMC(IPMIMessage message) {
		String prefix = "";
		if (GlobalDefine.OOB_PROJECT) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			prefix += dateFormat.format(new Date()) + " ";
		}
		switch (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL) {
		case 1: // human readable
			String s = ByteUtility.bytesToHex(message.humanReadRaw());
			System.out.println(prefix+"[ YOU <- BMC : " + s + "]");
			break;
		case 2: // raw
			s = ByteUtility.bytesToHex(message.raw());
			System.out.println(prefix+"[ YOU <- BMC : " + s + "]");
			break;
		case 3: // full message dump
			s = message.toString();
			System.out.println(s);
		}
	}

	/**
	 * Same trace for outgoing messages, with the arrow pointing toward the BMC.
	 */
	private void rawToBMC(IIPMIMessage message) {
	    String prefix = "";
	    if (GlobalDefine.OOB_PROJECT) {
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	        prefix += dateFormat.format(new Date()) + " ";
	    }
		switch (GlobalDefine.SMCIPMITOOL_DEBUG_LEVEL) {
		case 1: // human readable
			String s = ByteUtility.bytesToHex((message.humanReadRaw()));
			System.out.println(prefix+"[ YOU -> BMC : " + s + "]");
			break;
		case 2: // raw
			s = ByteUtility.bytesToHex((message.raw()));
			System.out.println(prefix+"[ YOU -> BMC : " + s + "]");
			break;
		case 3: // full message dump
			s = message.toString();
			System.out.println(s);
		}

	}

	@Override
	public synchronized IPMIMessage receive() {
		// Waits for one unsolicited datagram. Null means either no packet or a failed integrity
		// check; in both cases the sequence number stays unchanged.
		if (!udpSocket.receivePacket()) {
			return null;
		}
		byte[] receiveData = udpSocket.result;
		if (!checkReceiveAuthCode(receiveData)) {
			return null;
		}
		receiveData = decryptPayLoad(receiveData);
		byte[] payloadLength = new byte[2];
		byte[] payload = new byte[ByteUtility.twoBytesToInt(new byte[] { receiveData[14], receiveData[15] })];
		System.arraycopy(receiveData, 14, payloadLength, 0, 2);
		System.arraycopy(receiveData, 16, payload, 0,
				ByteUtility.twoBytesToInt(payloadLength));
		// Only accepted packets advance the sequence, as in send.
		rmcpPlusSession.IncreaseSessionSeq();
		IPMIMessage returnMessage = IPMIMessage.fromRaw(payload);
		return returnMessage;
	}

	/**
	 * Dispatch on the confidentiality number; an unknown number yields null instead of throwing.
	 */
	private byte[] encryptPayLoad(IIPMIMessage ipmiMessage) {
		switch (rmcpPlusSession.cipherSuite.getConfidentialityAlgorithm()) {
		case 0: // none
			return encryptPayLoad_NONE(ipmiMessage);
		case 1: // AES-CBC-128
			return encryptPayLoad_AES_CBC_128(ipmiMessage);
		case 2: // xRC4-128
			return encryptPayLoad_XRC4_128(ipmiMessage);
		case 3: // xRC4-40
			return encryptPayLoad_XRC4_40(ipmiMessage);
		default:
			return null;
		}
	}

	/**
	 * this function is NONE algorithm
	 */
	private byte[] encryptPayLoad_NONE(IIPMIMessage p) {
		// Without encryption the payload is just the message's raw bytes.
		return p.raw();
	}

	/**
	 * this function is AES_CBC_128 algorithm
	 */
	private byte[] encryptPayLoad_AES_CBC_128(IIPMIMessage message) {
		// get the data to encrypt
		byte[] p = encryptPayLoad_NONE(message);
		// generate initialization vector
		byte[] iv = ByteUtility.random16Bytes();
		// pad for data
		byte[] pad;
		// Pads so that data, pad bytes and the single pad-length byte fill whole 16-byte blocks,
		// with pad bytes counting 1, 2, 3 and so on. A 20-byte message gives (20+1)%16 = 5, so
		// padLength = 11 and the total is 20+11+1 = 32. A 15-byte message needs no pad and ends
		// with a 0 length byte.
		int padLength;
		int p_length = p.length;
		if ((p_length + 1) % 16 == 0) {
			pad = new byte[0];
			padLength = 0;
		} else {
			padLength = 16 - ((p_length + 1) % 16);
			pad = new byte[padLength];
			for (int i = 0; i < padLength; ++i) {
				pad[i] = (byte) (i + 1);
			}
		}
		byte[] data_encrypt = new byte[p_length + padLength + 1];
		System.arraycopy(p, 0, data_encrypt, 0, p_length);
		System.arraycopy(pad, 0, data_encrypt, p_length, pad.length);
		data_encrypt[p_length + pad.length] = (byte) padLength;

		// Encrypted with K2 under a fresh random IV for every packet, so identical messages
		// produce different ciphertext.
		byte[] inputEncrypt = new AES_CBC_128().encrypt(iv, rmcpPlusSession.K2,
				data_encrypt);

		// The 16-byte IV goes before the ciphertext, which is where decryptPayLoad_AES_CBC_128
		// reads it from.
		byte[] input = new byte[iv.length + inputEncrypt.length];
		System.arraycopy(iv, 0, input, 0, 16);
		System.arraycopy(inputEncrypt, 0, input, 16, inputEncrypt.length);
		return input;
	}

	/**
	 * this function is XRC4_128 algorithm
	 */
	private byte[] encryptPayLoad_XRC4_128(IIPMIMessage message) {
		// get the data to encrypt
		byte[] p = encryptPayLoad_NONE(message);
		byte[] pTemp;
		// Keystream state is created only when the sequence bytes are 1, 0, 0, 0. Every later
		// packet continues with the stored IV, key and XRC4_128 object, so a packet at that
		// sequence value has to be encrypted before any other.
		if ((rmcpPlusSession.sessionSeq[0] == 0x01)
				&& (rmcpPlusSession.sessionSeq[1] == 0x00)
				&& (rmcpPlusSession.sessionSeq[2] == 0x00)
				&& (rmcpPlusSession.sessionSeq[3] == 0x00)) {// session start

			// generate initialization vector
			byte[] iv = ByteUtility.random16Bytes();
			// The IV is kept for later packets, which do not carry it again.
			rmcpPlusSession.ivForEncrypt = iv;

			// generate XRC4_128 keys
			byte[] rc4Keys = new byte[32];
			System.arraycopy(rmcpPlusSession.K2, 0, rc4Keys, 0, 16);
			System.arraycopy(iv, 0, rc4Keys, 16, 16);

			// The send key is MD5_128 over the 32 bytes of K2 followed by the IV, called with no
			// key argument.
			rmcpPlusSession.keyRcForEncrypt = new MD5_128().code(null, rc4Keys);

			ByteUtility.intTo4Bytes(rmcpPlusSession.dataOffsetBytes, 0, 0);

			// encrypt data with XRC4
			rmcpPlusSession.xrc4_128_encrypt = new XRC4_128();
			byte[] pTemp0;
			pTemp0 = rmcpPlusSession.xrc4_128_encrypt.encrypt(iv,
					rmcpPlusSession.keyRcForEncrypt, p);

			// First-packet layout: a 4-byte data offset of 0, the 16-byte IV, then the ciphertext,
			// hence the extra 20 bytes.
			pTemp = new byte[pTemp0.length + 20];
			System.arraycopy(rmcpPlusSession.dataOffsetBytes, 0, pTemp, 0, 4);
			System.arraycopy(iv, 0, pTemp, 4, iv.length);
			System.arraycopy(pTemp0, 0, pTemp, 20, pTemp0.length);
		} else {

			// Later packets carry only the running offset, which is the total plaintext length
			// encrypted before this packet.
			ByteUtility.intTo4Bytes(rmcpPlusSession.dataOffsetBytes, 0,
					rmcpPlusSession.dataOffsetForEncrypt);

			// encrypt data with XRC4
			byte[] pTemp0;
			pTemp0 = rmcpPlusSession.xrc4_128_encrypt.encrypt(
					rmcpPlusSession.ivForEncrypt,
					rmcpPlusSession.keyRcForEncrypt, p);

			pTemp = new byte[pTemp0.length + 4];
			System.arraycopy(rmcpPlusSession.dataOffsetBytes, 0, pTemp, 0, 4);
			System.arraycopy(pTemp0, 0, pTemp, 4, pTemp0.length);
		}
		// The offset grows by the plaintext length of each packet; after a 6-byte message it goes,
		// for example, from 10 to 16.
		rmcpPlusSession.dataOffsetForEncrypt += p.length;
		return pTemp;
	}

	/**
	 * this function is XRC4_40 algorithm
	 */
	private byte[] encryptPayLoad_XRC4_40(IIPMIMessage message) {
		// get the data to encrypt
		byte[] p = encryptPayLoad_NONE(message);
		byte[] pTemp;
		// Mirrors the XRC4_128 path step for step: same start test, key derivation, offset
		// handling and packet layout, but with the XRC4_40 cipher object in its own session field.
		if ((rmcpPlusSession.sessionSeq[0] == 0x01)
				&& (rmcpPlusSession.sessionSeq[1] == 0x00)
				&& (rmcpPlusSession.sessionSeq[2] == 0x00)
				&& (rmcpPlusSession.sessionSeq[3] == 0x00)) {// session start

			// generate initialization vector
			byte[] iv = ByteUtility.random16Bytes();
			rmcpPlusSession.ivForEncrypt = iv;

			// generate XRC4_40 keys
			byte[] rc4Keys = new byte[32];
			System.arraycopy(rmcpPlusSession.K2, 0, rc4Keys, 0, 16);
			System.arraycopy(iv, 0, rc4Keys, 16, 16);

			rmcpPlusSession.keyRcForEncrypt = new MD5_128().code(null, rc4Keys);

			ByteUtility.intTo4Bytes(rmcpPlusSession.dataOffsetBytes, 0, 0);

			// encrypt data with XRC4
			rmcpPlusSession.xrc4_40_encrypt = new XRC4_40();
			byte[] pTemp0;
			pTemp0 = rmcpPlusSession.xrc4_40_encrypt.encrypt(iv,
					rmcpPlusSession.keyRcForEncrypt, p);

			pTemp = new byte[pTemp0.length + 20];
			System.arraycopy(rmcpPlusSession.dataOffsetBytes, 0, pTemp, 0, 4);
			System.arraycopy(iv, 0, pTemp, 4, iv.length);
			System.arraycopy(pTemp0, 0, pTemp, 20, pTemp0.length);
		} else {

			ByteUtility.intTo4Bytes(rmcpPlusSession.dataOffsetBytes, 0,
					rmcpPlusSession.dataOffsetForEncrypt);

			// encrypt data with XRC4
			byte[] pTemp0;
			pTemp0 = rmcpPlusSession.xrc4_40_encrypt.encrypt(
					rmcpPlusSession.ivForEncrypt,
					rmcpPlusSession.keyRcForEncrypt, p);

			pTemp = new byte[pTemp0.length + 4];
			System.arraycopy(rmcpPlusSession.dataOffsetBytes, 0, pTemp, 0, 4);
			System.arraycopy(pTemp0, 0, pTemp, 4, pTemp0.length);
		}
		// Same running-offset rule as XRC4_128; both share dataOffsetForEncrypt.
		rmcpPlusSession.dataOffsetForEncrypt += p.length;
		return pTemp;
	}

	private byte[] finalSignAuthCode(byte[] p) {
		// Dispatch on the integrity number. 0 produces an unsigned packet and an unknown number
		// produces null.
		switch (rmcpPlusSession.cipherSuite.getIntegrityAlgorithm()) {
		case 0: // none
			return finalSignAuthCode_NONE(p);
		case 1: // HMAC-SHA1-96
			return finalSignAuthCode_HMAC_SHA1_96(p);
		case 2: // HMAC-MD5-128
			return finalSignAuthCode_HMAC_MD5_128(p);
		case 3: // MD5-128
			return finalSignAuthCode_MD5_128(p);
		case 4: // HMAC-SHA256-128
			return finalSignAuthCode_HMAC_SHA256_128(p);
		default:
			return null;
		}
	}

	/**
	 * Writes the session header fields directly: type at +0, payload type at +1, session ID at +2,
	 * sequence at +6, length at +10 and payload at +12, all counted from the end of the RMCP
	 * header.
	 */
	private byte[] finalSignAuthCode_NONE(byte[] p) {// no padding

		byte[] returnPacket = new byte[header.size() + sessionHeader.size()
				+ 2 + p.length];

		System.arraycopy(header.raw(), 0, returnPacket, 0, header.size());

		returnPacket[header.size()] = sessionHeader.AuthType; // Authentication Type
		returnPacket[header.size() + 1] = sessionHeader.payLoadType; // PayLoad Type
		// After these assignments sessionHeader shares the session's arrays, so later changes to
		// the session ID or sequence also show in sessionHeader.rawData.
		sessionHeader.SessionID = rmcpPlusSession.sessionID;
		sessionHeader.SessionSeq = rmcpPlusSession.sessionSeq;
		System.arraycopy(sessionHeader.SessionID, 0, returnPacket,
				header.size() + 2, 4); // Session ID
		System.arraycopy(sessionHeader.SessionSeq, 0, returnPacket,
				header.size() + 6, 4); // Session Sequences Number

		byte[] payloadLength = new byte[2];
		ByteUtility.intTo2Bytes(payloadLength, 0, p.length);

		System.arraycopy(payloadLength, 0, returnPacket, header.size() + 10, 2); // Payload length
		System.arraycopy(p, 0, returnPacket, header.size() + 12, p.length); // Payload
		return returnPacket;
	}

	private byte[] finalSignAuthCode_HMAC_SHA1_96(byte[] p) {// 4byte-padding

		byte[] returnPacket = finalSignAuthCode_NONE(p);
		// The pad brings the packet plus the pad-length and next-header bytes to a multiple of 4,
		// and is always 1 to 4 bytes, never 0. A 29-byte packet gets 4-((29+2)%4) = 1 byte and
		// reaches 32; a 30-byte packet gets 4 and reaches 36.
		int pad = 4 - ((returnPacket.length + 2) % 4);
		// Room for the pad, the two trailer bytes and the 12-byte HMAC-SHA1-96 code.
		byte[] returnPacket_temp = new byte[returnPacket.length + pad + 14];
		System.arraycopy(returnPacket, 0, returnPacket_temp, 0,
				returnPacket.length);
		for (int i = 0; i < pad; i++) {
			returnPacket_temp[returnPacket.length + i] = (byte) 0xff;
		}
		// Pad Length
		returnPacket_temp[returnPacket.length + pad] = (byte) pad;
		// Next Header
		returnPacket_temp[returnPacket.length + pad + 1] = (byte) 0x07;
		// Shorter copy without the code slot, used only as the source of the signed bytes.
		returnPacket = new byte[returnPacket.length + pad + 2];
		System.arraycopy(returnPacket_temp, 0, returnPacket, 0,
				returnPacket.length);

		// integrity covers everything after the RMCP header up to the next header byte
		byte[] input = new byte[returnPacket.length - 4];
		// Signing starts at offset 4, so the RMCP header stays outside the code while the pad,
		// pad-length and next-header bytes are covered.
		System.arraycopy(returnPacket, 4, input, 0, input.length);

		// Keyed with K1. If the result is null, the 12 code bytes stay zero and the packet goes
		// out anyway.
		byte[] output = new HMAC_SHA1_96().code(rmcpPlusSession.K1, input);

		if (output != null) {
			System.arraycopy(output, 0, returnPacket_temp,
					returnPacket.length, output.length);
		}

		return returnPacket_temp;
	}

	private byte[] finalSignAuthCode_HMAC_MD5_128(byte[] p) {// 4byte-padding

		byte[] returnPacket = finalSignAuthCode_NONE(p);
		int pad = 4 - ((returnPacket.length + 2) % 4);
		// Same framing as HMAC-SHA1-96, but with a 16-byte code slot.
		byte[] returnPacket_temp = new byte[returnPacket.length + pad + 18];
		System.arraycopy(returnPacket, 0, returnPacket_temp, 0,
				returnPacket.length);
		for (int i = 0; i < pad; i++) {
			returnPacket_temp[returnPacket.length + i] = (byte) 0xff;
		}
		// Pad Length
		returnPacket_temp[returnPacket.length + pad] = (byte) pad;
		// Next Header
		returnPacket_temp[returnPacket.length + pad + 1] = (byte) 0x07;
		returnPacket = new byte[returnPacket.length + pad + 2];
		System.arraycopy(returnPacket_temp, 0, returnPacket, 0,
				returnPacket.length);

		byte[] input = new byte[returnPacket.length - 4];
		System.arraycopy(returnPacket, 4, input, 0, input.length);

		// The 16-byte code is computed with K1 over the same range starting at offset 4.
		byte[] output = new HMAC_MD5_128().code(rmcpPlusSession.K1, input);

		if (output != null) {
			System.arraycopy(output, 0, returnPacket_temp,
					returnPacket.length, output.length);
		}

		return returnPacket_temp;
	}

	private byte[] finalSignAuthCode_MD5_128(byte[] p) {// 4byte-padding

		byte[] returnPacket = finalSignAuthCode_NONE(p);
		int pad = 4 - ((returnPacket.length + 2) % 4);
		// Same 4-byte padding and 16-byte code slot as the HMAC variants.
		byte[] returnPacket_temp = new byte[returnPacket.length + pad + 18];
		System.arraycopy(returnPacket, 0, returnPacket_temp, 0,
				returnPacket.length);

		for (int i = 0; i < pad; i++) {
			returnPacket_temp[returnPacket.length + i] = (byte) 0xff;
		}
		// Pad Length
		returnPacket_temp[returnPacket.length + pad] = (byte) pad;
		// Next Header
		returnPacket_temp[returnPacket.length + pad + 1] = (byte) 0x07;
		returnPacket = new byte[returnPacket.length + pad + 2];
		System.arraycopy(returnPacket_temp, 0, returnPacket, 0,
				returnPacket.length);

		byte[] input = new byte[returnPacket.length - 4];
		System.arraycopy(returnPacket, 4, input, 0, input.length);

		// password (20 bytes) + data + password
		byte[] passwordBytes = new byte[20];
		System.arraycopy(config.getPassword().getBytes(), 0, passwordBytes, 0, config
				.getPassword().length());
		byte[] input_temp = new byte[input.length + 40];
		System.arraycopy(passwordBytes, 0, input_temp, 0, passwordBytes.length);
		System.arraycopy(input, 0, input_temp, 20, input.length);
		System.arraycopy(passwordBytes, 0, input_temp, input_temp.length - 20, passwordBytes.length);
		// K1 is passed as well, and the first bytes of the result fill the code slot.
		byte[] output = new MD5_128().code(rmcpPlusSession.K1, input_temp);

		if (output != null) {
			System.arraycopy(output, 0, returnPacket_temp,
					returnPacket.length, output.length);
		}

		return returnPacket_temp;
	}

	private byte[] finalSignAuthCode_HMAC_SHA256_128(byte[] p) {// 4byte-padding

		byte[] returnPacket = finalSignAuthCode_NONE(p);
		int pad = 4 - ((returnPacket.length + 2) % 4);
		// Same framing again, with HMAC-SHA256-128 filling a 16-byte slot.
		byte[] returnPacket_temp = new byte[returnPacket.length + pad + 18];
		System.arraycopy(returnPacket, 0, returnPacket_temp, 0,
				returnPacket.length);
		for (int i = 0; i < pad; i++) {
			returnPacket_temp[returnPacket.length + i] = (byte) 0xff;
		}
		// Pad Length
		returnPacket_temp[returnPacket.length + pad] = (byte) pad;
		// Next Header
		returnPacket_temp[returnPacket.length + pad + 1] = (byte) 0x07;
		returnPacket = new byte[returnPacket.length + pad + 2];
		System.arraycopy(returnPacket_temp, 0, returnPacket, 0,
				returnPacket.length);

		byte[] input = new byte[returnPacket.length - 4];
		System.arraycopy(returnPacket, 4, input, 0, input.length);

		byte[] output = new HMAC_SHA256_128().code(rmcpPlusSession.K1, input);

		if (output != null) {
			System.arraycopy(output, 0, returnPacket_temp,
					returnPacket.length, output.length);
		}

		return returnPacket_temp;
	}

	private void setIPMIMessagePayLoadTypeByCipherSuite(byte payLoadType) {
		// Any other type leaves the previous payload type in place and only ORs in the flags
		// below.
		if (payLoadType == PAYLOAD_IPMI_MESSAGE) {
			sessionHeader.payLoadType = PAYLOAD_IPMI_MESSAGE;
		} else if (payLoadType == PAYLOAD_SOL) {
			sessionHeader.payLoadType = PAYLOAD_SOL;
		}
		// encrypted flag
		if (rmcpPlusSession.cipherSuite.getConfidentialityAlgorithm() > 0) {
			// Example: SOL under a suite with both encryption and integrity gives 0x01 | 0x80 |
			// 0x40 = 0xC1.
			sessionHeader.payLoadType = (byte) (sessionHeader.payLoadType | 0x80);
		}
		// authenticated flag
		if (rmcpPlusSession.cipherSuite.getIntegrityAlgorithm() > 0) {
			// integrityInput tests this same 0x40 bit on received packets.
			sessionHeader.payLoadType = (byte) (sessionHeader.payLoadType | 0x40);
		}
	}

	public void ResolvePacket(byte[] receiveData, int PayLoadType) {

		// Packets that fail integrity are dropped silently; the rest are decrypted and rearranged
		// by returnToOriginalRMCP.
		if (!checkReceiveAuthCode(receiveData)) {
			return;
		}
		receiveData = decryptPayLoad(receiveData);
		returnToOriginalRMCP(receiveData, PayLoadType);
	}

	private byte[] decryptPayLoad(byte[] p) {
		// Every decrypting variant returns a new packet with the datagram's first 14 bytes, a
		// rewritten 2-byte length and the plain payload, so callers can read offsets 14 and 16
		// whatever the algorithm.
		switch (rmcpPlusSession.cipherSuite.getConfidentialityAlgorithm()) {
		case 0: // none
			return decryptPayLoad_NONE(p);
		case 1: // AES-CBC-128
			return decryptPayLoad_AES_CBC_128(p);
		case 2: // xRC4-128
			return decryptPayLoad_XRC4_128(p);
		case 3: // xRC4-40
			return decryptPayLoad_XRC4_40(p);
		default:
			return null;
		}
	}

	/**
	 * this function is decrypt NONE algorithm
	 */
	private byte[] decryptPayLoad_NONE(byte[] p) {
		// With no encryption the whole datagram, trailer included, is copied; the length field
		// still marks where the payload ends.
		byte[] p_return = new byte[p.length];
		System.arraycopy(p, 0, p_return, 0, p.length);
		return p_return;
	}

	/**
	 * this function is decrypt AES_CBC_128 algorithm
	 */
	private byte[] decryptPayLoad_AES_CBC_128(byte[] p) {
		// The encrypted field is a 16-byte IV followed by ciphertext, as written by
		// encryptPayLoad_AES_CBC_128.
		byte[] input_length = new byte[2];
		System.arraycopy(p, 14, input_length, 0, 2);
		byte[] input = new byte[ByteUtility.twoBytesToInt(input_length)];
		System.arraycopy(p, 16, input, 0,
				ByteUtility.twoBytesToInt(input_length));
		byte[] iv = new byte[16];
		byte[] input_encrypt = new byte[input.length - 16];
		System.arraycopy(input, 0, iv, 0, 16);
		System.arraycopy(input, 16, input_encrypt, 0, input_encrypt.length);

		byte[] output_encrypt = new AES_CBC_128().decrypt(iv,
				rmcpPlusSession.K2, input_encrypt);

		byte[] output;
		// The last byte is the pad length. Only values 0 to 15 are stripped, together with that
		// byte; any other value keeps the whole block. Example: 32 decrypted bytes ending in 11
		// leave 32-11-1 = 20 payload bytes.
		if (output_encrypt[output_encrypt.length - 1] < 0
				|| output_encrypt[output_encrypt.length - 1] > 15) {
			output = new byte[output_encrypt.length];
		} else {
			byte padLength = output_encrypt[output_encrypt.length - 1];
			output = new byte[output_encrypt.length - padLength - 1];
		}
		System.arraycopy(output_encrypt, 0, output, 0, output.length);
		// Rebuilt from the header bytes 0-13 of the datagram and a length that matches the
		// plaintext; any integrity trailer is dropped.
		byte[] payload = new byte[output.length + 16];
		byte[] payloadLength = new byte[2];
		ByteUtility.intTo2Bytes(payloadLength, 0, output.length);
		System.arraycopy(p, 0, payload, 0, 14);
		System.arraycopy(payloadLength, 0, payload, 14, 2);
		System.arraycopy(output, 0, payload, 16, output.length);
		return payload;
	}

	/**
	 * this function is decrypt XRC4_128 algorithm
	 */
	private byte[] decryptPayLoad_XRC4_128(byte[] p) {
		byte[] input_length = new byte[2];
		System.arraycopy(p, 14, input_length, 0, 2);
		byte[] input = new byte[ByteUtility.twoBytesToInt(input_length)];
		System.arraycopy(p, 16, input, 0,
				ByteUtility.twoBytesToInt(input_length));

		byte[] dataOffset = new byte[4];
		System.arraycopy(input, 0, dataOffset, 0, 4);

		byte[] output_encrypt;
		// A zero data offset marks the peer's first packet, which carries its IV at bytes 4-19 and
		// ciphertext from byte 20. Later packets put the ciphertext right after the 4-byte offset.
		if ((dataOffset[0] == 0x00) && (dataOffset[1] == 0x00)
				&& (dataOffset[2] == 0x00) && (dataOffset[3] == 0x00)) {// session start
			byte[] iv = new byte[16];
			System.arraycopy(input, 4, iv, 0, 16);
			rmcpPlusSession.ivForDecrypt = iv;
			// generate XRC4_128 keys
			byte[] rc4Keys = new byte[32];
			System.arraycopy(rmcpPlusSession.K2, 0, rc4Keys, 0, 16);
			System.arraycopy(iv, 0, rc4Keys, 16, 16);
			// The receive key is derived like the send key, MD5_128 over K2 and the peer's IV, and
			// is kept with that IV and a new decryptor for later packets.
			rmcpPlusSession.keyRcForDecrypt = new MD5_128().code(null, rc4Keys);
			byte[] input_encrypt = new byte[input.length - 20];
			System.arraycopy(input, 20, input_encrypt, 0, input_encrypt.length);
			rmcpPlusSession.xrc4_128_decrypt = new XRC4_128();
			output_encrypt = rmcpPlusSession.xrc4_128_decrypt.decrypt(iv,
					rmcpPlusSession.keyRcForDecrypt, input_encrypt);
		} else {
			byte[] input_encrypt = new byte[input.length - 4];
			System.arraycopy(input, 4, input_encrypt, 0, input_encrypt.length);
			// Later packets continue on the stored decryptor; the offset value is used only for
			// the zero test above.
			output_encrypt = rmcpPlusSession.xrc4_128_decrypt.decrypt(
					rmcpPlusSession.ivForDecrypt,
					rmcpPlusSession.keyRcForDecrypt, input_encrypt);
		}
		// Same rebuild as the AES path: header bytes 0-13, new length, plaintext.
		byte[] payload = new byte[output_encrypt.length + 16];
		byte[] payloadLength = new byte[2];
		ByteUtility.intTo2Bytes(payloadLength, 0, output_encrypt.length);
		System.arraycopy(p, 0, payload, 0, 14);
		System.arraycopy(payloadLength, 0, payload, 14, 2);
		System.arraycopy(output_encrypt, 0, payload, 16, output_encrypt.length);
		return payload;
	}

	/**
	 * this function is decrypt XRC4_40 algorithm
	 */
	private byte[] decryptPayLoad_XRC4_40(byte[] p) {
		byte[] input_length = new byte[2];
		System.arraycopy(p, 14, input_length, 0, 2);
		byte[] input = new byte[ByteUtility.twoBytesToInt(input_length)];
		System.arraycopy(p, 16, input, 0,
				ByteUtility.twoBytesToInt(input_length));

		byte[] dataOffset = new byte[4];
		System.arraycopy(input, 0, dataOffset, 0, 4);

		byte[] output_encrypt;
		// Mirrors the XRC4_128 receive path, keeping its state in the XRC4_40 decrypt fields.
		if ((dataOffset[0] == 0x00) && (dataOffset[1] == 0x00)
				&& (dataOffset[2] == 0x00) && (dataOffset[3] == 0x00)) {// session start
			byte[] iv = new byte[16];
			System.arraycopy(input, 4, iv, 0, 16);
			rmcpPlusSession.ivForDecrypt = iv;
			// generate XRC4_40 keys
			byte[] rc4Keys = new byte[32];
			System.arraycopy(rmcpPlusSession.K2, 0, rc4Keys, 0, 16);
			System.arraycopy(iv, 0, rc4Keys, 16, 16);
			rmcpPlusSession.keyRcForDecrypt = new MD5_128().code(null, rc4Keys);
			byte[] input_encrypt = new byte[input.length - 20];
			System.arraycopy(input, 20, input_encrypt, 0, input_encrypt.length);
			rmcpPlusSession.xrc4_40_decrypt = new XRC4_40();
			output_encrypt = rmcpPlusSession.xrc4_40_decrypt.decrypt(iv,
					rmcpPlusSession.keyRcForDecrypt, input_encrypt);
		} else {
			byte[] input_encrypt = new byte[input.length - 4];
			System.arraycopy(input, 4, input_encrypt, 0, input_encrypt.length);
			output_encrypt = rmcpPlusSession.xrc4_40_decrypt.decrypt(
					rmcpPlusSession.ivForDecrypt,
					rmcpPlusSession.keyRcForDecrypt, input_encrypt);
		}
		byte[] payload = new byte[output_encrypt.length + 16];
		byte[] payloadLength = new byte[2];
		ByteUtility.intTo2Bytes(payloadLength, 0, output_encrypt.length);
		System.arraycopy(p, 0, payload, 0, 14);
		System.arraycopy(payloadLength, 0, payload, 14, 2);
		System.arraycopy(output_encrypt, 0, payload, 16, output_encrypt.length);
		return payload;
	}

	private byte[] returnToOriginalRMCP(byte[] receiveData, int payLoadType) {

		// Fixed 16-byte filler block, inserted only for SOL payloads.
		byte[] origin = { 119, 119, 119, 119, 119, 119, 119, 119, 119, 119,
				119, 119, 119, 119, 119, 119 };
		// Fixed 256-byte buffer. Without the filler the payload can be at most 241 bytes
		// (13+1+241+1 = 256), with it 225; anything larger overruns the buffer.
		byte[] returnData = new byte[256];
		byte p0 = receiveData[0];
		byte p1 = receiveData[1];
		byte p2 = receiveData[2];
		byte p3 = receiveData[3];
		byte p4 = receiveData[4];
		byte[] sessionID = new byte[4];
		byte[] sessionSeq = new byte[4];
		byte[] payloadLength = new byte[2];
		byte[] payloadData = new byte[receiveData.length - 16];
		System.arraycopy(receiveData, 6, sessionID, 0, 4);
		System.arraycopy(receiveData, 10, sessionSeq, 0, 4);
		System.arraycopy(receiveData, 14, payloadLength, 0, 2);
		System.arraycopy(receiveData, 16, payloadData, 0,
				ByteUtility.twoBytesToInt(payloadLength));

		returnData[0] = p0;
		returnData[1] = p1;
		returnData[2] = p2;
		returnData[3] = p3;
		returnData[4] = p4;
		// Sequence is written before session ID, the reverse of their order in the datagram.
		System.arraycopy(sessionSeq, 0, returnData, 5, 4);
		System.arraycopy(sessionID, 0, returnData, 9, 4);
		// SOL packets get a 16-byte filler block before the length byte
		int ptr = 13;
		if (payLoadType == PAYLOAD_SOL) {
			System.arraycopy(origin, 0, returnData, 13, 16);
			ptr = 29;
		}
		// The cast keeps only the low 8 bits of the 2-byte length.
		returnData[ptr] = (byte) ByteUtility.twoBytesToInt(payloadLength);
		System.arraycopy(payloadData, 0, returnData, ptr + 1, payloadData.length);
		returnData[ptr + 1 + payloadData.length] = (byte) 0x00;
		return returnData;
	}

	public boolean checkReceiveAuthCode(byte[] receiveData) {
		
		// Number 0 accepts every packet without looking at it; unknown numbers reject every
		// packet.
		switch (rmcpPlusSession.cipherSuite.getIntegrityAlgorithm()) {
		case 0: // none
			return checkRecvAuthCode_NONE(receiveData);
		case 1: // HMAC-SHA1-96
			return checkRecvAuthCode_HMAC_SHA1_96(receiveData);
		case 2: // HMAC-MD5-128
			return checkRecvAuthCode_HMAC_MD5_128(receiveData);
		case 3: // MD5-128
			return checkRecvAuthCode_MD5_128(receiveData);
		case 4: // HMAC-SHA256-128
			return checkRecvAuthCode_HMAC_SHA256_128(receiveData);
		default:
			return false;
		}
	}

	public boolean checkRecvAuthCode_NONE(byte[] receiveData) {
		return true;
	}

	public boolean checkRecvAuthCode_HMAC_SHA1_96(byte[] receiveData) {
		// HMAC-SHA1-96 codes are 12 bytes long; the other keyed checks use 16.
		byte[] input = integrityInput(receiveData, 12);
		if (input == null) {
			return false;
		}
		return authCodeMatches(receiveData,
				new HMAC_SHA1_96().code(rmcpPlusSession.K1, input), 12);
	}

	public boolean checkRecvAuthCode_HMAC_MD5_128(byte[] receiveData) {
		byte[] input = integrityInput(receiveData, 16);
		if (input == null) {
			return false;
		}
		return authCodeMatches(receiveData,
				new HMAC_MD5_128().code(rmcpPlusSession.K1, input), 16);
	}

	public boolean checkRecvAuthCode_MD5_128(byte[] receiveData) {
		byte[] input = integrityInput(receiveData, 16);
		if (input == null) {
			return false;
		}
		// password (20 bytes) + data + password
		byte[] passwordBytes = new byte[20];
		// Rebuilds the same password-framed input as finalSignAuthCode_MD5_128, with the same
		// limit of 20 characters on the password.
		System.arraycopy(config.getPassword().getBytes(), 0, passwordBytes, 0, config
				.getPassword().length());
		byte[] input_temp = new byte[input.length + 40];
		System.arraycopy(passwordBytes, 0, input_temp, 0, passwordBytes.length);
		System.arraycopy(input, 0, input_temp, 20, input.length);
		System.arraycopy(passwordBytes, 0, input_temp, input_temp.length - 20, passwordBytes.length);
		return authCodeMatches(receiveData,
				new MD5_128().code(rmcpPlusSession.K1, input_temp), 16);
	}

	private boolean checkRecvAuthCode_HMAC_SHA256_128(byte[] receiveData) {
		byte[] input = integrityInput(receiveData, 16);
		if (input == null) {
			return false;
		}
		return authCodeMatches(receiveData,
				new HMAC_SHA256_128().code(rmcpPlusSession.K1, input), 16);
	}

	// integrity covers everything after the RMCP header up to the next header byte
	private byte[] integrityInput(byte[] receiveData, int authCodeLength) {
		// Rejects null, datagrams too short for the 16 header bytes plus the code, and datagrams
		// whose payload-type byte (offset 5) lacks the 0x40 authenticated bit.
		if (receiveData == null || receiveData.length < 16 + authCodeLength
				|| (receiveData[5] & 0x40) == 0) {
			return null;
		}
		// The signed range runs from offset 4 up to the code. A 64-byte datagram with a 12-byte
		// code gives 64-4-12 = 48 bytes.
		byte[] input = new byte[receiveData.length - 4 - authCodeLength];
		System.arraycopy(receiveData, 4, input, 0, input.length);
		return input;
	}

	private boolean authCodeMatches(byte[] receiveData, byte[] output, int authCodeLength) {
		// A null digest, or one shorter than the code, fails the check.
		if (output == null || output.length < authCodeLength) {
			return false;
		}
		// The first authCodeLength bytes of the digest are compared with the last authCodeLength
		// bytes of the datagram.
		byte[] expected = new byte[authCodeLength];
		System.arraycopy(output, 0, expected, 0, authCodeLength);
		byte[] received = new byte[authCodeLength];
		System.arraycopy(receiveData, receiveData.length - authCodeLength, received, 0, authCodeLength);
		return MessageDigest.isEqual(expected, received);
	}
	/**
	 * rawData writes the same 10 bytes that size() reports: type, payload type, 4-byte ID, 4-byte
	 * sequence; the OEM fields are not written.
	 */
	public class SessionHeader {
		byte	AuthType	= 0x06;                 // Authentication Type field
		byte	payLoadType	= RMCPPlus.PAYLOAD_IPMI_MESSAGE;// PayLoad Type field

		byte[]	SessionID	= { 0x00, 0x00, 0x00, 0x00 }; // Session ID field

		byte[]	SessionSeq	= { 0x00, 0x00, 0x00, 0x00 };// Session Seq field
		byte[]	OEM_IANA	= { 0x00, 0x00, 0x00, 0x00 };
		byte[]	OEM_Payload_ID	= { 0x00, 0x00 };

		public byte size() {
			return 10;
		}

		public byte[] rawData() {
			byte[] raw = new byte[size()];
			int ptr = 0;
			raw[ptr++] = AuthType; // Authentication Type
			raw[ptr++] = payLoadType; // PayLoad Type
			System.arraycopy(SessionID, 0, raw, ptr, 4);
			ptr += 4;
			System.arraycopy(SessionSeq, 0, raw, ptr, 4); // Session Seq
			return raw;
		}

		public void setPayLoadType(byte pt) {
			payLoadType = pt;
		}
	}

	public class Payload {
		private IPMIMessage	ipmiMessage;
		byte[]				payloadLength	= new byte[] { 0x00, 0x00 };
		byte[]				confidentialityHeader;  // AES-CBC 128
		byte[]				confidentialityTrailer; // AES-CBC 128
	}

	// for HMAC-SHA1-96 or MD5-128
	public class SessionTrailer {
		byte[]	integrityPAD;
		byte	padLength;
		byte	nextHeader	= 0x07;
		byte[]	authCode;
		public int size() {
			return 0;
		}
	}

	/**
	 * Returns the live session object, not a copy, so changes to its keys, ID or sequence affect
	 * every later packet.
	 */
	public RMCPPlusSession getRmcpPlusSession() {
		return rmcpPlusSession;
	}

	/**
	 * Last SOL data packet passed on by update, used to recognize a resend that carries the same
	 * sequence number.
	 */
	SOLMessage	lastSOLMessage;

	@Override
	public void startListen() {
		// After this, each received datagram reaches update as a byte array.
		udpSocket.startListen();
		udpSocket.addObserver(this);
	}

	@Override
	public void stopListen() {
		udpSocket.stopListen();
	}

	@Override
	public void update(Observable o, Object arg) {
		byte[] receiveData = (byte[]) arg;
		// Only SOL payloads that pass integrity are handled: the low six bits of byte 5 must equal
		// PAYLOAD_SOL, and everything else is ignored.
		if (!checkReceiveAuthCode(receiveData)) {
			return;
		}
		receiveData = decryptPayLoad(receiveData);
		int payLoadTypeInt = ByteUtility.byteToIntUnSigned(receiveData[5]);
		if ((payLoadTypeInt & 0x3f) != PAYLOAD_SOL) {
			return;
		}

		byte[] payloadLength = new byte[2];
		byte[] payload = new byte[ByteUtility.twoBytesToInt(new byte[] { receiveData[14], receiveData[15] })];
		System.arraycopy(receiveData, 14, payloadLength, 0, 2);
		System.arraycopy(receiveData, 16, payload, 0,
				ByteUtility.twoBytesToInt(payloadLength));

		SOLMessage receivedSOLMessage = SOLMessage.fromRaw(payload);

		// Packet sequence 0 marks an acknowledgement-only packet. Observers receive the
		// acknowledged number as a Byte, and nothing is sent back.
		if (receivedSOLMessage.getPacketSequenceNumber() == 0) {
			setChanged();
			notifyObservers(new Byte(receivedSOLMessage
					.getPacketACKandNACKSequenceNumber()));
			return;
		} else {// send ack
			if (receivedSOLMessage.getPacketSequenceNumber() != 0) {
				// Each data packet is acknowledged at once through drop, naming its sequence
				// number and its full character count as accepted.
				SOLMessage ackSOLMessage = new SOLMessage();
				ackSOLMessage.setPacketSequenceNumber((byte) 0);
				ackSOLMessage.setPacketACKandNACKSequenceNumber(receivedSOLMessage
						.getPacketSequenceNumber());
				ackSOLMessage.setCharacterCount((byte) receivedSOLMessage
						.getData().length);
				ackSOLMessage.setOperation((byte) 0);
				drop(ackSOLMessage);
			}
		}

		// A packet with the same sequence as the previous one is treated as a resend that may
		// carry extra characters, and only the bytes past the earlier data length are forwarded.
		// For example, 5 earlier bytes and 8 now forwards the last 3.
		if (lastSOLMessage != null
				&& receivedSOLMessage.getPacketSequenceNumber() == lastSOLMessage
						.getPacketSequenceNumber()) {
			// same packet resent: notify only the new content
			byte[] data = new byte[receivedSOLMessage.getData().length
					- lastSOLMessage.getData().length];
			System.arraycopy(receivedSOLMessage.data,
					lastSOLMessage.data.length, data, 0, data.length);
			byte[] d = receivedSOLMessage.getData();
			receivedSOLMessage.setData(data);
			setChanged();
			notifyObservers(receivedSOLMessage.getData());
			// The full data is restored so that lastSOLMessage holds the whole packet for the next
			// comparison.
			receivedSOLMessage.setData(d);
			lastSOLMessage = receivedSOLMessage;
		} else {
			setChanged();
			notifyObservers(receivedSOLMessage.getData());
			lastSOLMessage = receivedSOLMessage;
		}

	}

	/**
	 * Attempts per send or sendNoSync call, 3 by default; OOB builds reset it to 9 on every call.
	 */
	int	retryForIncOneCount	= 3;
	public void setRetryForIncOneCount(int count) {
		retryForIncOneCount = count;
	}

	public int getRetryForIncOneCount() {
		return retryForIncOneCount;
	}
	public void closeSocket() {
		// The null test lets this run even if initialize never ran or failed before creating the
		// socket.
		if(udpSocket != null)
		{
			udpSocket.closeSocket();
		}
	}
}
