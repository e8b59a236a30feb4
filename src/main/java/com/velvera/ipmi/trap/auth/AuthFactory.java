package com.velvera.ipmi.trap.auth;

/**
 * Factory for creating authorization object.
 */
public class AuthFactory
{
    /**
     * Creates the authenticator based on protocol enum.
     * 
     * @param protocolEnum
     *            an enum of authentication protocol
     * @return an instance of authenticator
     */
    public static AuthGeneric getAuthenticator(final int protocolEnum)
    {
        // Stays null for any enum other than MD5 or SHA1, so callers must check the result before
        // use.
        AuthGeneric authenticator = null;
        if (protocolEnum == AuthGeneric.AUTHENTICATION_PROTOCOL_ENUM_MD5)
        {
            authenticator = new AuthMD5();
        }
        else if (protocolEnum == AuthGeneric.AUTHENTICATION_PROTOCOL_ENUM_SHA1)
        {
            // The SHA1 enum maps to the SHA-1 authenticator that keeps only 12 bytes of the
            // digest.
            authenticator = new AuthSHA96();
        }
        return authenticator;
    }
}
