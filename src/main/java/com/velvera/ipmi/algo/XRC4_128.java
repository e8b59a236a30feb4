/*
 * Wraps the JCE RC4 stream cipher. Encrypt and decrypt apply the same keystream XOR, so decrypting
 * the output of encrypt with the same iv gives back the data. Only iv is used as the RC4 key, and
 * the key argument is not read. Failures print a stack trace and return null.
 */
package com.velvera.ipmi.algo;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class XRC4_128 extends ConfidentialityAlgorithm {

    /**
     * Reassigned by every encrypt and decrypt call, so all calls on one instance share this field.
     */
    Cipher cipher = null;

    public XRC4_128() {
    }

    @Override
    public byte[] encrypt(byte[] key, byte[] iv, byte[] data) {
        byte[] result = null;

        try {
            // The iv array is the RC4 key material; the key parameter does not take part.
            SecretKeySpec skeySpec = new SecretKeySpec(iv, "RC4");

            cipher = Cipher.getInstance("RC4");

            cipher.init( Cipher.ENCRYPT_MODE, skeySpec);

            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public byte[] decrypt(byte[] key, byte[] iv, byte[] data) {
        byte[] result = null;

        try {
            // The same iv must be given here as to encrypt, because RC4 regenerates an identical
            // keystream from it.
            SecretKeySpec skeySpec = new SecretKeySpec(iv, "RC4");
            cipher = Cipher.getInstance("RC4");
            cipher.init( Cipher.DECRYPT_MODE, skeySpec);
            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }
}
