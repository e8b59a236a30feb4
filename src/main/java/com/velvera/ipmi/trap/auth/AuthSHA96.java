package com.velvera.ipmi.trap.auth;

import com.velvera.ipmi.trap.traps.SNMPv3Trap;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Authentication algorithm.
 */
public class AuthSHA96 extends AuthGeneric
{
    /**
     * Authenticate the trap.
     * 
     * @param trap
     *            a trap instance to be authenticated
     * @param passwordKey
     *            password key generated from the passwordToKey function
     * @return true if success, false otherwise
     * @see #passwordToKey
     */
    @Override
    public boolean authenticate(SNMPv3Trap trap, byte[] passwordKey)
            throws NoSuchAlgorithmException
    {
        // Get message digest for authentication.
        MessageDigest md = MessageDigest
                .getInstance(AuthGeneric.AUTHENTICATION_PROTOCOL_SHA1);

        // 1st stage. Create authentication code to be verified.
        // Init the byte arrays
        byte opad[] = new byte[AuthGeneric.HMAC_BLOCK_SIZE], ipad[] = new byte[AuthGeneric.HMAC_BLOCK_SIZE];

        // Init block offsets. Used to indexing ipad and opad byte array.
        int i, l;

        // Clear authentication parameters and whole message buffer.
        for (i = 0; i < AUTHENTICATION_CODE_LENGTH; i++)
        {
            // The auth field must be zero in both the parsed parameters and the raw message before
            // hashing, or the received code would enter the HMAC.
            trap.setMsgAuthenticationParameters((byte) 0, i);
            trap.setMsgWholeMsg((byte) 0,
                    trap.getMsgAuthenticationParametersOffset() + i);
        }

        // SHA-1 keys from passwordToKey are 20 bytes, below 64, so only longer caller-supplied
        // keys are hashed here.
        if (passwordKey.length > HMAC_BLOCK_SIZE)
        {
            // If the key is longer than it should be. Create a shorter
            // hash value from the key.
            passwordKey = md.digest(passwordKey);
        }

        // XOR the key with ipad and opad
        for (l = 0; l < passwordKey.length; l++)
        {
            // HMAC inner and outer pads are formed by XOR with 0x36 and 0x5C.
            ipad[l] = (byte) (passwordKey[l] ^ 0x36);
            opad[l] = (byte) (passwordKey[l] ^ 0x5C);
        }
        // Bytes beyond the key are treated as zero, leaving the bare constants.
        for (; l < AuthGeneric.HMAC_BLOCK_SIZE; l++)
        {
            ipad[l] = 0x36;
            opad[l] = (byte) 0x5C;
        }

        // Inner round
        // Feed part 1 (ipad) to message digest generator.
        md.update(ipad);
        // Feed part 2 (whole message) to message digest generator.
        md.update(trap.getMsgWholeMsg(), 0, trap.getWholeMsgLength());
        // Get authentication code
        byte[] inner_digest = md.digest();

        // Outer round
        // Reset the message digest generator.
        md.reset();
        // Feed part 1 (opad) to message digest generator.
        md.update(opad);
        // Feed part 2 (inner_digest) to message digest generator.
        md.update(inner_digest);
        // Get authentication code
        byte[] outer_digest = md.digest();

        // Put the authentication code into the trap object.
        for (i = 0; i < AUTHENTICATION_CODE_LENGTH; i++)
        {
            // Only 12 of the 20 SHA-1 bytes are kept: 12 * 8 = 96 bits. They are written to both
            // copies.
            trap.setMsgAuthenticationParameters(outer_digest[i], i);
            trap.setMsgWholeMsg(outer_digest[i],
                    trap.getMsgAuthenticationParametersOffset() + i);
        }

        // Never returns false; isAuthentic compares the codes.
        return true;
    }
}
