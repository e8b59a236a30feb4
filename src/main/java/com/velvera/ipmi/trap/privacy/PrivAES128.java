package com.velvera.ipmi.trap.privacy;

import com.velvera.ipmi.trap.traps.SNMPv3Trap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A privacy class that supports AES128 algorithm for SNMPv3 data decryption.
 * 
 */
public class PrivAES128 extends PrivacyGeneric {
	public static final String CIPHER_INSTANCE = "AES/CFB/NoPadding";
	public static final String PROTOCOL_CLASS = "AES";
	public static final int KEY_BYTES = 16;
	
	/**
	 * Decrypt the SNMPv3 formatted data stored in the given SNMPv3 trap with a 16-byte key.
	 * @param snmpTrap	the trap data to be decrypted
	 * @param key	the generated encryption key, and key length must be 128-bit
	 * @return the decrypted OCTET STRING for SNMPv3 data
	 */
	@Override
	public byte[] decrypt(SNMPv3Trap snmpTrap, byte[] key) {
		// The 16-byte IV is the engine boots (4 bytes, big-endian), then the engine time (4 bytes,
		// big-endian), then the 8-byte salt.
		byte[] iv = new byte[16];
		long boots = snmpTrap.getMsgAuthoritativeEngineBoots();
		long time = snmpTrap.getMsgAuthoritativeEngineTime();

		// initial vector = engineBoots + engineTime + salt(8 bytes, msgPrivacyParameters)
		iv[0] = (byte) ((boots >> 24) & 0xFF);
		iv[1] = (byte) ((boots >> 16) & 0xFF);
		iv[2] = (byte) ((boots >> 8) & 0xFF);
		iv[3] = (byte) (boots & 0xFF);

		// Only the low 32 bits of each long are used. For example, a time of 0x100000005 gives the
		// bytes 00 00 00 05.
		iv[4] = (byte) ((time >> 24) & 0xFF);
		iv[5] = (byte) ((time >> 16) & 0xFF);
		iv[6] = (byte) ((time >> 8) & 0xFF);
		iv[7] = (byte) (time & 0xFF);

		// This always copies exactly 8 bytes. The trap's privacy-parameters array is created with
		// 8 bytes and is never replaced.
		System.arraycopy(snmpTrap.getMsgPrivacyParameters(), 0, iv, 8, 8);

		return doDecrypt(snmpTrap.getMsgWholeMsg(), snmpTrap.getEncryptedPDUOffset(), snmpTrap.getEncryptedPDULength(), key, iv);
	}
	
	/**
	 * Do the actual decryption.
	 * @param ciphertext	the buffer holding the encrypted data
	 * @param offset the start position of the encrypted data
	 * @param length the length of the encrypted data
	 * @param key	the generated encryption key, and key length must be 128-bit
	 * @param iv	the initial vector of length 128-bit
	 * @return the decrypted plaintext, or null on failure
	 */
	private byte[] doDecrypt(byte[] ciphertext, int offset, int length, byte[] key, byte[] iv) {
		byte[] pText = null;
		Cipher cipher;
		
		try {
			// With CFB and no padding, any length is accepted and the plaintext is as long as the
			// ciphertext.
			cipher = reuseCipher(CIPHER_INSTANCE);
			// Only the first 16 key bytes are used. A shorter key makes SecretKeySpec throw, and
			// the result is then null.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, KEY_BYTES, PROTOCOL_CLASS), new IvParameterSpec(iv));

			pText = cipher.doFinal(ciphertext, offset, length);
		} catch (Exception e) {
			pText = null;
		}

		return pText;
	}
}
