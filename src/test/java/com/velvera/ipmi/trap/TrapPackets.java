/*
 * Builds SNMP trap datagrams byte by byte and sends them to a loopback UDP port. Every small
 * encoder returns a complete BER element, so a message is assembled inside out, with the innermost
 * parts built first. The v1 path wraps a hand-filled PET block in a trap PDU. The v3 path encrypts
 * a scoped PDU with a key localized from the privacy password. It then computes HMAC-SHA-1 over
 * the finished message and writes the first 12 bytes into a zeroed field.
 */
package com.velvera.ipmi.trap;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test side: builds the traps a BMC sends (SNMPv1 with a PET varbind; SNMPv3 with USM SHA-1
 * authentication and AES-128 or DES privacy, RFC 3414/3826) with its own BER encoding and the JDK's
 * crypto, and sends them on loopback.
 */
public class TrapPackets {

	public static void send(byte[] packet, int port) throws Exception {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), port));
		}
	}

	/** A PET for a temperature sensor named sensorName crossing its upper critical threshold. */
	public static byte[] snmpV1Pet(String sensorName) {
		byte[] name = sensorName.getBytes(StandardCharsets.US_ASCII);
		// The PET has 46 fixed bytes, then a 4-byte OEM header, then the name, so an 8-byte name
		// gives 58 bytes; bytes not set stay zero.
		byte[] pet = new byte[46 + 4 + name.length];
		pet[17] = 0x07;                         // sequence number
		pet[21] = 0x3C;                         // local time stamp
		pet[24] = 0x20;                         // trap source
		pet[25] = 0x20;                         // event source
		pet[26] = 0x10;                         // severity
		pet[27] = 0x20;                         // sensor device
		pet[28] = 0x01;                         // sensor number
		pet[31] = 0x59;                         // event data 1..3
		pet[32] = 0x50;
		pet[33] = 0x4B;
		pet[46] = (byte) 0x80;                  // OEM field: length, unused, type, text
		pet[47] = (byte) name.length;
		pet[49] = 0x01;
		System.arraycopy(name, 0, pet, 50, name.length);

		byte[] varbind = seq(oid("1.3.6.1.4.1.3183.1.1.1"), tlv(0x04, pet));
		// Tag 0xA4 is the SNMPv1 trap PDU: enterprise OID, agent address (tag 0x40), generic trap
		// 6, specific trap, time stamp (tag 0x43), then the varbind list.
		byte[] pdu = tlv(0xA4, cat(oid("1.3.6.1.4.1.3183.1.1"), tlv(0x40, new byte[] { 127, 0, 0, 1 }),
				integer(6), integer(0x00010109), tlv(0x43, new byte[] { 0x64 }), seq(varbind)));
		return seq(integer(0), tlv(0x04, "public".getBytes(StandardCharsets.US_ASCII)), pdu);
	}

	/** An SNMPv3 trap (authPriv, SHA-1 and AES-128) carrying a sensor event. */
	public static byte[] snmpV3(String user, String authPassword, String privPassword, String sensorName)
			throws Exception {
		return snmpV3(user, authPassword, privPassword, sensorName, false, new byte[] { 0x01, 0x09, 0x59 });
	}

	/** The same with DES privacy (the scoped PDU padded to whole blocks) where des is set, and this raw data. */
	public static byte[] snmpV3(String user, String authPassword, String privPassword, String sensorName,
			boolean des, byte[] rawData) throws Exception {
		byte[] engineId = { (byte) 0x80, 0x00, 0x52, 0x45, 0x03, 0x11, 0x22, 0x33, 0x44, 0x55 };
		int boots = 3, time = 1234;
		byte[] salt = { 0, 0, 0, 1, 0, 0, 0, 2 };

		byte[] binds = seq(
				seq(oid("1.3.6.1.2.1.1.3.0"), tlv(0x43, new byte[] { 0x10 })),
				seq(oid("1.3.6.1.6.3.1.1.4.1.0"), oid("1.3.6.1.4.1.21317.1.30.1")),
				seq(oid("1.3.6.1.4.1.21317.1.30.6"), str(sensorName)),
				seq(oid("1.3.6.1.4.1.21317.1.30.3"), str("Temperature")),
				seq(oid("1.3.6.1.4.1.21317.1.30.7"), str("Upper Critical - going high")),
				seq(oid("1.3.6.1.4.1.21317.1.30.5"), tlv(0x04, rawData)));
		byte[] scopedPdu = seq(tlv(0x04, engineId), tlv(0x04, new byte[0]),
				tlv(0xA7, cat(integer(77), integer(0), integer(0), binds)));

		byte[] authKey = localizedKey(authPassword, engineId);
		byte[] privKey = localizedKey(privPassword, engineId);
		byte[] iv = new byte[16];
		// The AES IV holds boots and time as 4-byte big-endian fields, followed by the salt; with
		// boots 3 and time 1234 (0x04D2), only bytes 3, 6 and 7 are non-zero.
		iv[3] = (byte) boots;
		iv[6] = (byte) (time >> 8);
		iv[7] = (byte) time;
		System.arraycopy(salt, 0, iv, 8, 8);
		byte[] encrypted;
		if (des) {
			// This rounds the length up to a multiple of 8 and fills each added byte with the pad
			// count, so a 61-byte PDU becomes 64 bytes ending 03 03 03; a length already a
			// multiple of 8 gets no pad.
			byte[] padded = Arrays.copyOf(scopedPdu, (scopedPdu.length + 7) / 8 * 8);
			Arrays.fill(padded, scopedPdu.length, padded.length, (byte) (padded.length - scopedPdu.length));
			for (int i = 0; i < 8; i++)
				iv[i] = (byte) (salt[i] ^ privKey[8 + i]);
			Cipher cbc = Cipher.getInstance("DES/CBC/NoPadding");
			cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(privKey, 0, 8, "DES"), new IvParameterSpec(iv, 0, 8));
			encrypted = cbc.doFinal(padded);
		} else {
			Cipher aes = Cipher.getInstance("AES/CFB/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(privKey, 0, 16, "AES"), new IvParameterSpec(iv));
			encrypted = aes.doFinal(scopedPdu);
		}

		byte[] usm = seq(tlv(0x04, engineId), integer(boots), integer(time), str(user),
				tlv(0x04, new byte[12]), tlv(0x04, salt));
		// Flags 0x03 ask for authentication and privacy; security model 3 is USM.
		byte[] globalData = seq(integer(4242), integer(65507), tlv(0x04, new byte[] { 0x03 }), integer(3));
		byte[] message = seq(integer(3), globalData, tlv(0x04, usm), tlv(0x04, encrypted));

		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(authKey, "HmacSHA1"));
		byte[] digest = mac.doFinal(message);
		// This finds the placeholder by searching for the user-name element followed by the header
		// 04 0C, then steps past both. Writing the digest in place leaves every length unchanged.
		int at = indexOf(message, cat(str(user), new byte[] { 0x04, 0x0C })) + str(user).length + 2;
		System.arraycopy(digest, 0, message, at, 12);
		return message;
	}

	/**
	 * The password is repeated to fill exactly 1 MiB and hashed. That digest is hashed again
	 * around the engine ID, giving a 20-byte key. An empty password makes the modulo throw
	 * ArithmeticException.
	 */
	private static byte[] localizedKey(String password, byte[] engineId) throws Exception {
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		byte[] p = password.getBytes(StandardCharsets.US_ASCII);
		byte[] buf = new byte[1048576];
		for (int i = 0; i < buf.length; i++)
			buf[i] = p[i % p.length];
		byte[] ku = sha.digest(buf);
		sha.update(ku);
		sha.update(engineId);
		return sha.digest(ku);
	}

	private static int indexOf(byte[] data, byte[] part) {
		// Returns the start of the first match, or -1 if there is none; the labelled continue
		// drops a candidate at its first mismatch.
		outer: for (int i = 0; i + part.length <= data.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (data[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] str(String s) {
		return tlv(0x04, s.getBytes(StandardCharsets.US_ASCII));
	}

	static byte[] seq(byte[]... parts) {
		return tlv(0x30, cat(parts));
	}

	static byte[] integer(int v) {
		int n = 4;
		// A leading byte is dropped while the bits above the remaining bytes are all copies of the
		// sign bit: 128 keeps 00 80, -1 ends as FF, and 0x00010109 keeps three bytes.
		while (n > 1 && ((v >> ((n - 1) * 8 - 1)) == 0 || (v >> ((n - 1) * 8 - 1)) == -1))
			n--;
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (v >> ((n - 1 - i) * 8));
		return tlv(0x02, b);
	}

	static byte[] oid(String dotted) {
		String[] s = dotted.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Integer.parseInt(s[0]) * 40 + Integer.parseInt(s[1]));
		for (int i = 2; i < s.length; i++) {
			long v = Long.parseLong(s[i]);
			int shift = 28;
			// This skips the empty 7-bit groups from bit 28 down, then writes each higher group
			// with 0x80 set and the last one without it. For 3183 that gives 0x98 0x6F.
			while (shift > 0 && (v >> shift) == 0)
				shift -= 7;
			for (; shift > 0; shift -= 7)
				out.write((int) (((v >> shift) & 0x7F) | 0x80));
			out.write((int) (v & 0x7F));
		}
		return tlv(0x06, out.toByteArray());
	}

	static byte[] tlv(int tag, byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		// The short form is used below 128, one length byte up to 255, and two length bytes up to
		// 65535.
		if (content.length < 0x80) {
			out.write(content.length);
		} else if (content.length < 0x100) {
			out.write(0x81);
			out.write(content.length);
		} else {
			out.write(0x82);
			out.write(content.length >> 8);
			out.write(content.length);
		}
		out.write(content, 0, content.length);
		return out.toByteArray();
	}

	static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.write(p, 0, p.length);
		return out.toByteArray();
	}
}
