/*
 * RAKP MAC computed with the JCE HmacMD5 algorithm, or null when it can't be computed.
 */
package com.velvera.ipmi.algo;

public class RAKP_HMAC_MD5 extends RAKPAlgorithm {

    @Override
    public byte[] mac(byte[] key, byte[] data) {
        return hmac("HmacMD5", key, data);
    }
}
