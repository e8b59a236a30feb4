/*
 * RAKP MAC computed with JCE HmacSHA1, a 20-byte code, or null when it can't be computed.
 */
package com.velvera.ipmi.algo;

public class RAKP_HMAC_SHA1 extends RAKPAlgorithm {

    @Override
    public byte[] mac(byte[] key, byte[] data) {
        return hmac("HmacSHA1", key, data);
    }
}
