package com.velvera.ipmi.trap.privacy;

import com.velvera.ipmi.trap.traps.SNMPv3Trap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A privacy class that supports DES algorithm for SNMPv3 data decryption.
 * 
 */
public class PrivDES extends PrivacyGeneric {
	public static final String CIPHER_PADDING_INSTANCE = "DES/CBC/PKCS5Padding";
	public static final String CIPHER_NO_PADDING_INSTANCE = "DES/CBC/NoPadding";
	public static final String PROTOCOL_CLASS = "DES";
	public static final int KEY_BYTES = 8;
	public static final int INPUT_KEY_LENGTH = 16;

	/**
	 * Decrypt the SNMPv3 formatted data stored in the given SNMPv3 trap object with an 16-byte key. 
	 * @param snmpTrap	the trap data to be decrypted
	 * @param key	the generated encryption key, and key length must be at least 16 bytes (128 bits)
	 * @return the decrypted OCTET STRING for SNMPv3 data
	 */
	@Override
	public byte[] decrypt(SNMPv3Trap snmpTrap, byte[] key) {
		byte[] pText;
		
		// The encrypted data must be a whole number of 8-byte DES blocks, at least one block. The
		// salt must be exactly 8 bytes. Otherwise the result is null.
		if (snmpTrap.getEncryptedPDULength() % 8 != 0 || 
				(snmpTrap.getEncryptedPDULength() < 8) ||
				snmpTrap.getMsgPrivacyParameters().length != 8) {
			return null;
		}

		// the length of the provide key for SNMPv3 DES privacy 
		// must be 16 bytes (128 bits) 
		if (key.length < INPUT_KEY_LENGTH) {
			return null;
		}

		byte[] salt = snmpTrap.getMsgPrivacyParameters();
		byte[] iv = new byte[8]; // DES Cipher IV length
		
		// The IV is the salt XORed byte by byte with the second half of the key.
		for (int i = 0; i < 8; i++)
			iv[i] = (byte) ((salt[i] ^ key[i + 8]) & 0xFF);

		pText = doDecrypt(snmpTrap.getMsgWholeMsg(), snmpTrap.getEncryptedPDUOffset(), snmpTrap.getEncryptedPDULength(), key, iv);
		
		return pText;
	}

	/**
	 * Do the actual decryption. 
	 * @param ciphertext	the buffer holding the encrypted data
	 * @param offset	the start position of the encrypted data
	 * @param length	the length of the encrypted data
	 * @param key	the generated encryption key, of which the first 64 bits are used
	 * @param iv	the initial vector of length 64 bits
	 * @return the decrypted plaintext, or null on failure
	 */
	protected byte[] doDecrypt(byte[] ciphertext, int offset, int length, byte[] key, byte[] iv) {
		byte[] pText = null;
		Cipher cipher;

		try {
			// No padding is stripped: every decrypted block is returned, and the parser reads the
			// scoped PDU only as far as its own length.
			cipher = reuseCipher(CIPHER_NO_PADDING_INSTANCE);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, KEY_BYTES, PROTOCOL_CLASS), new IvParameterSpec(iv));

			pText = cipher.doFinal(ciphertext, offset, length);
		}
		catch (Exception e) {
		}

		return pText;
	}
}
