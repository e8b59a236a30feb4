/*
 * RAKP MAC computed with JCE HmacSHA256, a 32-byte code, or null when it can't be computed.
 */
package com.velvera.ipmi.algo;

public class RAKP_HMAC_SHA256 extends RAKPAlgorithm {

    @Override
    public byte[] mac(byte[] key, byte[] data) {
        return hmac("HmacSHA256", key, data);
    }
}
