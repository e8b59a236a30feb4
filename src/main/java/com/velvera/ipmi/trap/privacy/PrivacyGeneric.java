/*
 * Base for the SNMPv3 trap decryptors: each subclass implements decrypt and gets its Cipher
 * through reuseCipher, which keeps one instance per transformation string in a static pool shared
 * by every subclass. A pooled Cipher keeps whatever state it was last left in, so each caller must
 * call init on it before use. Static helpers map "DES" and "AES128" to 0 and 1 and back.
 */
package com.velvera.ipmi.trap.privacy;

import com.velvera.ipmi.trap.traps.SNMPv3Trap;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * The abstract class for encryption algorithms.
 * 
 */
public abstract class PrivacyGeneric {
	public static final String PRIVACY_PROTOCOL_DES = "DES";
	public static final String PRIVACY_PROTOCOL_AES128 = "AES128";

	public static final int PRIVACY_PROTOCOL_ENUM_DES = 0;
	public static final int PRIVACY_PROTOCOL_ENUM_AES128 = 1;
	
    /**
     * Created lazily by the first reuseCipher call.
     */
    protected static HashMap<String, Cipher> cipherPool = null;

	/**
	 * Decrypt SNMPv3 trap data.
	 * @param snmpTrap	the trap data to be decrypted
	 * @param key	the generated encryption key
	 * @return the decrypted data
	 */
	public abstract byte[] decrypt(SNMPv3Trap snmpTrap, byte[] key);
	
	/**
	 * Matches case-sensitively, so "aes128", null or any other name gives -1.
	 */
	public static int getProtocolEnum(String protocol) {
		if (protocol == null) {
			return -1;
		}
		else if (protocol.contentEquals(PRIVACY_PROTOCOL_DES)) {
			return PRIVACY_PROTOCOL_ENUM_DES;
		}
		else if (protocol.contentEquals(PRIVACY_PROTOCOL_AES128)) {
			return PRIVACY_PROTOCOL_ENUM_AES128;
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Any code other than 0 or 1 gives null.
	 */
	public static String getProtocolStr(int protocolEnum) {
		if (protocolEnum == PRIVACY_PROTOCOL_ENUM_DES) {
			return PRIVACY_PROTOCOL_DES;
		}
		else if (protocolEnum == PRIVACY_PROTOCOL_ENUM_AES128) {
			return PRIVACY_PROTOCOL_AES128;
		}
		else {
			return null;
		}
	}

	/**
	 * On a miss it creates the Cipher with Cipher.getInstance and stores it. An unknown
	 * transformation throws before anything is stored.
	 */
	protected Cipher reuseCipher(String cipherType) throws NoSuchAlgorithmException, NoSuchPaddingException {
		Cipher cipher = null;
		
		if (cipherPool == null) {
			cipherPool = new HashMap<String, Cipher>();
		}
		else {
			cipher = cipherPool.get(cipherType);
		}
		
		if (cipher == null) {
			cipher = Cipher.getInstance(cipherType);
			cipherPool.put(cipherType, cipher);
		}
		
		return cipher;
	}
}
