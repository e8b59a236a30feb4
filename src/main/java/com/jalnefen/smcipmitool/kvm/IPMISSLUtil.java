/*
 * Loads the CA certificate into an in-memory trust store. When both the certificate path and the
 * key path are given, it loads the client certificate and its key into a key store. Both stores
 * and the password then go to the Apache SSLSocketFactory. readPrivateKey turns the PEM text into
 * DER and wraps it when needed before KeyFactory parses it, and derHeader supplies the
 * tag-and-length prefixes that this wrapping needs.
 */
package com.jalnefen.smcipmitool.kvm;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Builds a TLS socket factory from PEM files: the CA certificate that the BMC's certificate must
 * chain to and, when given, the client certificate with its private key.
 */
public class IPMISSLUtil {

	public static SSLSocketFactory getSocketFactory(String caCrtFile, String crtFile, String keyFile, String password) throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) creates an empty store; setCertificateEntry on a store that was never
		// loaded throws KeyStoreException.
		trustStore.load(null, null);
		try (FileInputStream in = new FileInputStream(caCrtFile)) {
			trustStore.setCertificateEntry("ca-certificate", cf.generateCertificate(in));
		}

		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
		// With either path null the key store stays empty and no client certificate is sent. When
		// both are given, password must be non-null, because toCharArray is called on it.
		if (crtFile != null && keyFile != null) {
			Certificate cert;
			try (FileInputStream in = new FileInputStream(crtFile)) {
				cert = cf.generateCertificate(in);
			}
			keyStore.setKeyEntry("private-key", readPrivateKey(keyFile), password.toCharArray(), new Certificate[] { cert });
		}

		return new SSLSocketFactory(keyStore, password, trustStore);
	}

	/**
	 * Reads a PEM RSA key, either PKCS#8 ("PRIVATE KEY") or PKCS#1 ("RSA PRIVATE KEY"); the
	 * latter is wrapped into PKCS#8.
	 */
	private static PrivateKey readPrivateKey(String keyFile) throws Exception {
		String pem = new String(Files.readAllBytes(Paths.get(keyFile)), StandardCharsets.US_ASCII);
		// Checked before the marker lines are stripped, since the next line removes the text it
		// looks for.
		boolean pkcs1 = pem.contains("BEGIN RSA PRIVATE KEY");
		// The regex drops the BEGIN/END lines, and the MIME decoder skips the line breaks left
		// behind.
		byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		if (pkcs1) {
			byte[] algorithm = { 0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00 };
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(new byte[] { 0x02, 0x01, 0x00 });
			body.write(algorithm);
			// Example: a 1190-byte key gives a body of 3 + 15 + 4 + 1190 = 1212 bytes, so the
			// outer header written next is 0x30 0x82 0x04 0xBC.
			body.write(derHeader(0x04, der.length));
			body.write(der);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(derHeader(0x30, body.size()));
			out.write(body.toByteArray());
			der = out.toByteArray();
		}
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	/**
	 * Uses the short form below 0x80, so length 100 gives tag, 0x64. Otherwise it writes 0x81,
	 * 0x82 or 0x83 followed by one, two or three big-endian length bytes, e.g. 300 gives tag,
	 * 0x82, 0x01, 0x2C.
	 */
	private static byte[] derHeader(int tag, int length) {
		if (length < 0x80)
			return new byte[] { (byte) tag, (byte) length };
		if (length < 0x100)
			return new byte[] { (byte) tag, (byte) 0x81, (byte) length };
		if (length < 0x10000)
			return new byte[] { (byte) tag, (byte) 0x82, (byte) (length >> 8), (byte) length };
		return new byte[] { (byte) tag, (byte) 0x83, (byte) (length >> 16), (byte) (length >> 8), (byte) length };
	}
}
