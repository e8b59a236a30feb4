/*
 * No-integrity algorithm: code ignores the key and data and returns an empty auth code.
 */
package com.velvera.ipmi.algo;

public class Integrity_NONE extends IntegrityAlgorithm {

    @Override
    public byte[] code(byte[] key, byte[] data) {
        return new byte[0];
    }
}
