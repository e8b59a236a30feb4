package com.velvera.ipmi.algo;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Authentication algorithm of the RAKP exchange: mac(key, data) gives the key exchange
 * authentication code, SIK, K1 and K2.
 */
public abstract class RAKPAlgorithm {

    public abstract byte[] mac(byte[] key, byte[] data);

    /** The whole HMAC of data with the given JCE algorithm; null if it can't be computed. */
    protected byte[] hmac(String algorithm, byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            // HMAC pads a short key with zero bytes, so the 20-byte password field needs no padding
            mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, algorithm));
            return mac.doFinal(data);
        } catch (Exception ex) {
            return null;
        }
    }
}
