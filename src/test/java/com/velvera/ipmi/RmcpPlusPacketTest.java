/*
 * Plays the BMC on a loopback UDP socket to check RMCP+ framing, encryption and integrity. setUp
 * binds the socket and fills fixed keys. openSession points an RMCPPlus at the socket with a
 * cipher suite, then injects K1, K2 and a session ID directly. The first test captures a dropped
 * request, recomputes its HMAC and decrypts it with javax.crypto. The second answers a send from a
 * thread with a reply built here, once intact and once with one auth-code bit flipped, which must
 * yield null.
 */
package com.velvera.ipmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * RMCP+ packets of an open session as RMCPPlus builds and reads them, checked against AES-CBC and
 * the HMACs computed here with javax.crypto (IPMI 2.0 section 13.28/13.29).
 */
public class RmcpPlusPacketTest {

	private DatagramSocket bmc;
	private RMCPPlus rmcpPlus;
	/**
	 * k1 has 32 bytes, enough for the SHA-256 integrity key. Suites using 20-byte keys take its
	 * first 20 bytes.
	 */
	private final byte[] k1 = new byte[32];
	/**
	 * k2 is the AES-128 key for both encrypting and decrypting payloads.
	 */
	private final byte[] k2 = new byte[16];

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS pick a free port, which openSession reads back with getLocalPort.
		bmc = new DatagramSocket(0);
		// A missing packet makes receive throw after 3 seconds instead of hanging the test.
		bmc.setSoTimeout(3000);
		// The cast keeps only the low byte. For i = 31, 0x11 * 31 + 3 = 530 = 0x212, which becomes
		// 0x12.
		for (int i = 0; i < k1.length; i++) k1[i] = (byte) (0x11 * i + 3);
		for (int i = 0; i < k2.length; i++) k2[i] = (byte) (0x25 * i + 7);
	}

	@After
	public void tearDown() {
		// rmcpPlus stays null when a test never opened a session.
		if (rmcpPlus != null) rmcpPlus.closeSocket();
		bmc.close();
	}

	/** An RMCPPlus whose session the RAKP exchange has set up with the given suite and keys. */
	private void openSession(int cipherSuite) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp("127.0.0.1");
		config.setPort(bmc.getLocalPort());
		// A 1-second timeout and no retries make the spoiled-reply case end quickly with null.
		config.setTimeout(1);
		config.setRetry(0);
		config.setCipherSuiteID((byte) cipherSuite);
		rmcpPlus = new RMCPPlus();
		rmcpPlus.initialize(config);
		rmcpPlus.setRetryForIncOneCount(1);
		RMCPPlusSession s = rmcpPlus.rmcpPlusSession;
		// When the suite's integrity algorithm is 4, the full 32-byte k1 is the key; otherwise its
		// first 20 bytes are used. The assertions in the first test mirror this through suite[3].
		s.K1 = s.cipherSuite.getIntegrityAlgorithm() == 4 ? k1 : Arrays.copyOf(k1, 20);
		s.K2 = k2;
		s.sessionID = new byte[] {0x0A, 0x0B, 0x0C, 0x0D};
		// This is called once before the first send. The header check expects sequence bytes 1, 0,
		// 0, 0.
		s.IncreaseSessionSeq();
	}

	private static IPMIMessage getDeviceId() {
		IPMIMessage m = new IPMIMessage();
		m.setCommandAndData((byte) 0x18, (byte) 0x01, new byte[0]);
		return m;
	}

	/**
	 * Covers data[from, to). The callers pass from 4 so the RMCP header is left out.
	 */
	private static byte[] hmac(String alg, byte[] key, byte[] data, int from, int to) throws Exception {
		Mac mac = Mac.getInstance(alg);
		mac.init(new SecretKeySpec(key, alg));
		mac.update(data, from, to - from);
		return mac.doFinal();
	}

	/**
	 * NoPadding is used because the confidentiality pad is built by hand in reply and checked by
	 * hand in the first test.
	 */
	private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return c.doFinal(data);
	}

	/**
	 * Trims the 1024-byte buffer to the datagram's real length.
	 */
	private byte[] receive() throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
		bmc.receive(p);
		return Arrays.copyOf(p.getData(), p.getLength());
	}

	/** A BMC reply to the next request: AES-encrypted, signed with K1 (HMAC-SHA1-96). */
	private byte[] reply(byte[] response, boolean spoilAuthCode) throws Exception {
		// The pad makes the clear text plus its trailing pad-length byte a whole number of 16-byte
		// blocks. An 11-byte response gets (16 - 12 % 16) % 16 = 4 pad bytes, for 16 bytes in all.
		int padLength = (16 - (response.length + 1) % 16) % 16;
		byte[] clear = new byte[response.length + padLength + 1];
		System.arraycopy(response, 0, clear, 0, response.length);
		for (int i = 0; i < padLength; i++) clear[response.length + i] = (byte) (i + 1);
		clear[clear.length - 1] = (byte) padLength;
		byte[] iv = new byte[16];
		// The payload is the 16-byte IV followed by the ciphertext, so the receiver finds the IV
		// at the start of the payload.
		Arrays.fill(iv, (byte) 0x5A);
		byte[] payload = new byte[16 + clear.length];
		System.arraycopy(iv, 0, payload, 0, 16);
		System.arraycopy(aes(Cipher.ENCRYPT_MODE, k2, iv, clear), 0, payload, 16, clear.length);

		// The count is the 16-byte session header, the payload, and the pad-length and next-header
		// bytes.
		int unpadded = 16 + payload.length + 2;
		// The pad makes everything from offset 4 up to the auth code a multiple of 4. With an
		// 11-byte response the payload is 32, unpadded is 50, (50 - 4) % 4 = 2, so 2 pad bytes are
		// added.
		int integrityPad = (4 - (unpadded - 4) % 4) % 4;
		byte[] p = new byte[unpadded + integrityPad + 12];
		// Bytes 0–3 are the RMCP header, 4 is auth type 06, and 5 is payload type 0xC0 (encrypted
		// and authenticated). Bytes 6–9 are the session ID and 10–13 the sequence number. The
		// payload length follows, little-endian.
		System.arraycopy(new byte[] {0x06, 0x00, (byte) 0xFF, 0x07, 0x06, (byte) 0xC0, 1, 0, 0, 0, 1, 0, 0, 0}, 0, p, 0, 14);
		p[14] = (byte) payload.length;
		p[15] = (byte) (payload.length >> 8);
		System.arraycopy(payload, 0, p, 16, payload.length);
		int t = 16 + payload.length;
		for (int i = 0; i < integrityPad; i++) p[t + i] = (byte) 0xFF;
		p[t + integrityPad] = (byte) integrityPad;
		p[t + integrityPad + 1] = 0x07;
		// The HMAC-SHA1 over offset 4 through the next-header byte is truncated to 12 bytes
		// (HMAC-SHA1-96).
		byte[] code = hmac("HmacSHA1", Arrays.copyOf(k1, 20), p, 4, p.length - 12);
		System.arraycopy(code, 0, p, p.length - 12, 12);
		// Flips the lowest bit of the last auth byte, so only the integrity check can tell the
		// replies apart.
		if (spoilAuthCode) p[p.length - 1] ^= 1;
		return p;
	}

	@Test
	public void requestIsEncryptedAndSignedPerCipherSuite() throws Exception {
		// suite 3: HMAC-SHA1-96 (12 bytes); suite 17: HMAC-SHA256-128 (16 bytes); both AES-CBC-128
		Object[][] suites = {{3, "HmacSHA1", 12, 20}, {17, "HmacSHA256", 16, 32}};
		for (Object[] suite : suites) {
			openSession((Integer) suite[0]);
			IPMIMessage request = getDeviceId();
			// drop sends without waiting for a reply, so receive gets the raw request.
			rmcpPlus.drop(request);
			byte[] p = receive();
			int authLength = (Integer) suite[2];

			assertArrayEquals(new byte[] {0x06, 0x00, (byte) 0xFF, 0x07, 0x06, (byte) 0xC0, 0x0A, 0x0B, 0x0C, 0x0D, 1, 0, 0, 0},
					Arrays.copyOf(p, 14));
			int payloadLength = (p[14] & 0xFF) | (p[15] & 0xFF) << 8;
			// The payload is a 16-byte IV plus ciphertext in whole 16-byte blocks.
			assertEquals(0, (payloadLength - 16) % 16);
			// integrity data (auth type .. next header) is a whole number of 4-byte words
			assertEquals(0, (p.length - authLength - 4) % 4);
			assertEquals(0x07, p[p.length - authLength - 1]);

			// The key is k1 cut to the suite's key length, and the HMAC is cut to the auth-code
			// length.
			byte[] expected = Arrays.copyOf(hmac((String) suite[1], Arrays.copyOf(k1, (Integer) suite[3]), p, 4, p.length - authLength), authLength);
			assertArrayEquals(expected, Arrays.copyOfRange(p, p.length - authLength, p.length));

			// The IV sits at offsets 16–31, and the ciphertext runs from 32 to the end of the
			// payload.
			byte[] clear = aes(Cipher.DECRYPT_MODE, k2, Arrays.copyOfRange(p, 16, 32), Arrays.copyOfRange(p, 32, 16 + payloadLength));
			byte[] raw = request.raw();
			assertArrayEquals(raw, Arrays.copyOf(clear, raw.length));
			// The last clear byte counts the pad bytes between the message and itself.
			assertEquals(clear.length - raw.length - 1, clear[clear.length - 1]);
			// Closed here because the next openSession replaces rmcpPlus, and tearDown closes only
			// the last one.
			rmcpPlus.closeSocket();
		}
	}

	@Test
	public void replyIsDecryptedOnlyWhenItsAuthCodeHolds() throws Exception {
		openSession(3);
		// The first three bytes sum to 0x100. Completion code 0x00 and data 20 01 05 are what the
		// intact case expects back.
		byte[] response = {(byte) 0x81, 0x1C, 0x63, 0x20, 0x04, 0x01, 0x00, 0x20, 0x01, 0x05, 0x14};
		for (boolean spoil : new boolean[] {false, true}) {
			// send blocks for the reply, so the BMC side runs in its own thread. It answers to the
			// address the request came from.
			Thread bmcSide = new Thread(() -> {
				try {
					DatagramPacket req = new DatagramPacket(new byte[1024], 1024);
					bmc.receive(req);
					byte[] r = reply(response, spoil);
					bmc.send(new DatagramPacket(r, r.length, req.getSocketAddress()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			bmcSide.start();
			IPMIMessage answer = rmcpPlus.send(getDeviceId());
			// Joined before asserting, so the reply has been sent before the result is checked.
			bmcSide.join();
			if (spoil) {
				// A bad auth code makes send return null; with retry 0 nothing is tried again.
				assertNull(answer);
			} else {
				assertNotNull(answer);
				assertEquals(0, answer.completionCode);
				assertArrayEquals(new byte[] {0x20, 0x01, 0x05}, answer.data);
			}
		}
	}
}
