/*
 * RAKP algorithm with no MAC: mac always returns an empty array, whatever key and data.
 */
package com.velvera.ipmi.algo;

public class RAKP_HMAC_NONE extends RAKPAlgorithm {

    @Override
    public byte[] mac(byte[] key, byte[] data) {
        return new byte[0];
    }
}
