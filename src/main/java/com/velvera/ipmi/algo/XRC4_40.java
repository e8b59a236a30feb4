package com.velvera.ipmi.algo;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * xRC4-40: RC4 keyed with the first 40 bits of the given key (called as in XRC4_128: the
 * packet IV first, then the RC4 key).
 */
public class XRC4_40 extends ConfidentialityAlgorithm {

    Cipher cipher = null;

    @Override
    public byte[] encrypt(byte[] key, byte[] iv, byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, iv, data);
    }

    @Override
    public byte[] decrypt(byte[] key, byte[] iv, byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, iv, data);
    }

    private byte[] crypt(int mode, byte[] rc4Key, byte[] data) {
        byte[] result = null;
        try {
            byte[] key40 = new byte[5];
            System.arraycopy(rc4Key, 0, key40, 0, 5);
            cipher = Cipher.getInstance("RC4");
            cipher.init(mode, new SecretKeySpec(key40, "RC4"));
            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
