package com.velvera.ipmi.trap.auth;

import com.velvera.ipmi.trap.traps.SNMPv3Trap;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base authentication class.
 */
public abstract class AuthGeneric
{
    public static final String AUTHENTICATION_PROTOCOL_MD5 = "MD5";
    public static final String AUTHENTICATION_PROTOCOL_SHA1 = "SHA-1";
    public static final String AUTHENTICATION_PROTOCOL_SHA96 = "SHA96";
    /**
     * HMAC pads and the password stretching both use 64 bytes, the block size of both MD5 and
     * SHA-1.
     */
    public static final int HMAC_BLOCK_SIZE = 64;
    /**
     * 1048576 is an exact multiple of 64 (16384 blocks), so the nested loop in passwordToKey fills
     * the buffer exactly with no overflow.
     */
    public static final int HMAC_BUFFER_SIZE = 1048576;
    /**
     * Only the first 12 bytes of the HMAC output are stored and compared, for MD5 and SHA-1 alike.
     */
    public static final int AUTHENTICATION_CODE_LENGTH = 12;
    // Authentication protocol definition (enum)
    public static final int AUTHENTICATION_PROTOCOL_ENUM_MD5 = 0;
    /**
     * -1 from getProtocolEnum matches neither value, so it falls to the null paths in AuthFactory
     * and passwordToKey.
     */
    public static final int AUTHENTICATION_PROTOCOL_ENUM_SHA1 = 1;

    /**
     * Authenticate the trap. This function behaviors differently depends on the
     * authentication protocol of the instance object.
     * 
     * @param trap
     *            a trap instance to be authenticated
     * @param passwordKey
     *            the password key generated from the passwordToKey function
     * @return true if success, false otherwise
     * @see #passwordToKey
     */
    public abstract boolean authenticate(SNMPv3Trap trap, byte passwordKey[])
            throws NoSuchAlgorithmException;

    /**
     * Generate a password key based on protocol enum, message digest, and
     * engine ID.
     * 
     * @param protocolEnum
     *            a enum of the protocol
     * @param passwords
     *            passwords to create the key, byte array
     * @param engineId
     *            the engine ID
     * @return the password key, byte array
     */
    public byte[] passwordToKey(final int protocolEnum, byte[] passwords,
            byte[] engineId) throws NoSuchAlgorithmException
    {
        // Get message digest for creating the password key.
        String msgDigestType;
        if (protocolEnum == AuthGeneric.AUTHENTICATION_PROTOCOL_ENUM_MD5)
        {
            msgDigestType = AuthGeneric.AUTHENTICATION_PROTOCOL_MD5;
        }
        else if (protocolEnum == AuthGeneric.AUTHENTICATION_PROTOCOL_ENUM_SHA1)
        {
            msgDigestType = AuthGeneric.AUTHENTICATION_PROTOCOL_SHA1;
        }
        else
        {
            // An unknown protocol is reported on stdout and yields null rather than an exception,
            // so callers must null-check the key.
            System.out.println("Unsupportd authentication protocol: "
                    + protocolEnum);
            return null;
        }
        // NoSuchAlgorithmException from getInstance is passed on to the caller.
        MessageDigest passwordDigest = MessageDigest.getInstance(msgDigestType);

        // A 1M octets should be feed to the message digest as the input to
        // generate the key
        final ByteBuffer passwordByteBuffer = ByteBuffer
                .allocate(AuthGeneric.HMAC_BUFFER_SIZE);
        // Init a counter for indexing the password byte array
        int counter = 0;
        // counter keeps running across blocks, so the password wraps continuously; a 5-byte
        // password repeats its bytes over the whole 1M buffer.
        for (int i = 0; i < AuthGeneric.HMAC_BUFFER_SIZE; i += AuthGeneric.HMAC_BLOCK_SIZE)
        {
            // Put each byte of the password to the byte array in a round robin
            // fashion.
            for (int j = 0; j < AuthGeneric.HMAC_BLOCK_SIZE; j++, counter++)
            {
                // An empty password array makes the modulo divide by zero and throw
                // ArithmeticException.
                passwordByteBuffer.put(passwords[counter % passwords.length]);
            }
        }

        // Convert byte buffer to password stream to be digest.
        passwordByteBuffer.flip();

        // Feed password stream to digest generator
        passwordDigest.update(passwordByteBuffer);
        // Get temporary key
        byte[] tempKey = passwordDigest.digest();

        // Init key generator (digest generator)
        passwordDigest.reset();
        // Feed 1st part (the temp key) to key generator
        passwordDigest.update(tempKey);
        // Feed 2nd part (engine ID)
        passwordDigest.update(engineId);
        // Feed 3rd part (the temp key again) to key generator
        passwordDigest.update(tempKey);
        // Generate key based on hash function defined by msgDigestType
        byte[] key = passwordDigest.digest();

        // The key is as long as the digest, 16 bytes for MD5 and 20 for SHA-1, and mixing in
        // engineId gives different keys per engine for one password.
        return key;
    }

    /**
     * Check if this trap is authentic. This function will compare the hash
     * value generated from this trap and hash value contained in the packet. If
     * hash values matched, then the trap is authentic.
     * 
     * @param receivedTrap
     *            the trap to be checked
     * @param passwordkey
     *            the password key generated from passwordToKey
     * @return true if the trap is authentic, false otherwise
     * @see #passwordToKey
     * @see #authenticate
     */
    public boolean isAuthentic(SNMPv3Trap receivedTrap, byte passwordkey[])
            throws NoSuchAlgorithmException
    {
        byte tempAuthCode[] = new byte[AuthGeneric.AUTHENTICATION_CODE_LENGTH];

        // Backup received authentication code,
        // because receivedTrap instance will be modified.
        int i;
        // Assumes the auth parameters hold at least 12 bytes. The copy must be taken first,
        // because authenticate overwrites the field in place with the recomputed code.
        for (i = 0; i < AuthGeneric.AUTHENTICATION_CODE_LENGTH; i++)
        {
            tempAuthCode[i] = receivedTrap.getMsgAuthenticationParameters()[i];
        }

        // Compare authentication code
        if (authenticate(receivedTrap, passwordkey) == false)
        {
            return false;
        }

        for (i = 0; i < AuthGeneric.AUTHENTICATION_CODE_LENGTH; i++)
        {
            // If authentication code is not the same
            if (receivedTrap.getMsgAuthenticationParameters()[i] != tempAuthCode[i])
            {
                // recover this trap packet.
                receivedTrap.setMsgAuthenticationParameters(tempAuthCode);
                return false;
            }
        }
        // On success the trap keeps the recomputed code, which equals the received one, so nothing
        // needs restoring.
        return true;
    }

    /**
     * Get a protocol enum for getting message digest while processing.
     * 
     * @param protocolStr
     *            a protocol string, defined by USM (e.g. MD5, SHA1)
     * @return a protocol enum
     * @see #AUTHENTICATION_PROTOCOL_ENUM_MD5
     * @see #AUTHENTICATION_PROTOCOL_ENUM_SHA1
     */
    public static int getProtocolEnum(String protocolStr)
    {
        // Matching is exact and case-sensitive; a null string returns -1. Both "SHA-1" and "SHA96"
        // map to the SHA1 enum.
        if (protocolStr != null && protocolStr.contentEquals(AUTHENTICATION_PROTOCOL_MD5))
        {
            return AuthGeneric.AUTHENTICATION_PROTOCOL_ENUM_MD5;
        }
        else if (protocolStr != null && (protocolStr.contentEquals(AUTHENTICATION_PROTOCOL_SHA1)
                || protocolStr.contentEquals(AUTHENTICATION_PROTOCOL_SHA96)))
        {
            return AuthGeneric.AUTHENTICATION_PROTOCOL_ENUM_SHA1;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Get a protocol string for getting message digest while processing.
     * 
     * @param protocolEnum
     *            a protocol enum
     * @return a protocol string, defined by USM (e.g. MD5, SHA1)
     * @see #AUTHENTICATION_PROTOCOL_MD5
     * @see #AUTHENTICATION_PROTOCOL_SHA1
     */
    public static String getProtocolStr(int protocolEnum)
    {
        // The SHA1 enum always returns "SHA-1", never "SHA96", so the result can be passed
        // straight to MessageDigest.getInstance.
        if (protocolEnum == AuthGeneric.AUTHENTICATION_PROTOCOL_ENUM_MD5)
        {
            return AuthGeneric.AUTHENTICATION_PROTOCOL_MD5;
        }
        else if (protocolEnum == AuthGeneric.AUTHENTICATION_PROTOCOL_ENUM_SHA1)
        {
            return AuthGeneric.AUTHENTICATION_PROTOCOL_SHA1;
        }
        else
        {
            return null;
        }
    }
}
