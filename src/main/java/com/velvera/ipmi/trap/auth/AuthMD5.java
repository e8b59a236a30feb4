package com.velvera.ipmi.trap.auth;

import com.velvera.ipmi.trap.traps.SNMPv3Trap;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The authentication algorithm.
 */
public class AuthMD5 extends AuthGeneric
{
    /**
     * Authenticate the trap.
     * 
     * @param trap
     *            a trap instance to be authenticated
     * @param passwordKey
     *            the password key generated from the passwordToKey function
     * @return true if success, false otherwise
     * @see #passwordToKey
     */
    @Override
    public boolean authenticate(SNMPv3Trap trap, byte[] passwordKey)
            throws NoSuchAlgorithmException
    {
        // Get message digest for authentication.
        MessageDigest md = MessageDigest
                .getInstance(AuthGeneric.AUTHENTICATION_PROTOCOL_MD5);

        // 1st stage. Create authentication code to be verified.
        // Init the byte arrays
        byte opad[] = new byte[AuthGeneric.HMAC_BLOCK_SIZE], ipad[] = new byte[AuthGeneric.HMAC_BLOCK_SIZE];

        // Init block offsets. Used to indexing ipad and opad byte array.
        int blockCounter = 0;

        // Clear authentication parameters and whole message buffer.
        int indexTailEnd;
        // The HMAC is computed over the message with its auth field zeroed. Both the parsed field
        // and the raw message copy are cleared so the received code is not hashed.
        for (indexTailEnd = 0; indexTailEnd < AUTHENTICATION_CODE_LENGTH; indexTailEnd++)
        {
            trap.setMsgAuthenticationParameters((byte) 0, indexTailEnd);
            trap.setMsgWholeMsg((byte) 0,
                    trap.getMsgAuthenticationParametersOffset() + indexTailEnd);
        }

        // Keys over 64 bytes are first hashed down to 16 bytes. Keys from passwordToKey are 16
        // bytes and never take this branch.
        if (passwordKey.length > HMAC_BLOCK_SIZE)
        {
            // If the key is longer than it should be. Create a shorter
            // hash value from the key.
            passwordKey = md.digest(passwordKey);
        }

        // XOR the key with ipad and opad
        for (blockCounter = 0; blockCounter < passwordKey.length; blockCounter++)
        {
            // Key bytes are XORed with the HMAC inner constant 0x36 and outer constant 0x5C.
            ipad[blockCounter] = (byte) (passwordKey[blockCounter] ^ 0x36);
            opad[blockCounter] = (byte) (passwordKey[blockCounter] ^ 0x5C);
        }
        // Past the key the bytes act as zero padding, and 0 ^ 0x36 is just 0x36, so the constants
        // are stored directly.
        for (; blockCounter < AuthGeneric.HMAC_BLOCK_SIZE; blockCounter++)
        {
            ipad[blockCounter] = 0x36;
            opad[blockCounter] = (byte) 0x5C;
        }

        // Inner round
        // Feed part 1 (ipad) to message digest generator.
        md.update(ipad);
        // Feed part 2 (whole message) to message digest generator.
        md.update(trap.getMsgWholeMsg(), 0, trap.getWholeMsgLength());
        // Get authentication code
        byte[] innerDigest = md.digest();

        // Outer round
        // Reset the message digest generator.
        md.reset();
        // Feed part 1 (opad) to message digest generator.
        md.update(opad);
        // Feed part 2 (innerDigest) to message digest generator.
        md.update(innerDigest);
        // Get authentication code
        byte[] outerDigest = md.digest();

        // Put the authentication code into the trap object.
        for (indexTailEnd = 0; indexTailEnd < AUTHENTICATION_CODE_LENGTH; indexTailEnd++)
        {
            // The first 12 of the 16 MD5 bytes go into both the field and the raw message so the
            // two copies stay consistent.
            trap.setMsgAuthenticationParameters(outerDigest[indexTailEnd],
                    indexTailEnd);
            trap.setMsgWholeMsg(
                    outerDigest[indexTailEnd],
                    trap.getMsgAuthenticationParametersOffset() + indexTailEnd);
        }
        // Always returns true; the match against the received code is made in isAuthentic.
        return true;
    }
}
