package com.velvera.ipmi.algo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5-128: the plain MD5 digest of the data. The key is not used; the caller wraps the data in
 * the password itself (and passes a null key for the xRC4 key derivation).
 */
public class MD5_128 extends IntegrityAlgorithm {

    @Override
    public byte[] code(byte[] key, byte[] data) {
        byte[] result = null;
        try {
            result = MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException ex) {
        }
        return result;
    }
}
