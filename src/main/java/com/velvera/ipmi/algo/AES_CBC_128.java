/*
 * Performs AES in CBC mode without padding for the confidentiality layer, creating a new Cipher on
 * every call, so instances keep no state between calls. Both directions return null when the
 * cipher throws one of the exceptions caught here.
 */
package com.velvera.ipmi.algo;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES_CBC_128 extends ConfidentialityAlgorithm {

    @Override
    public byte[] encrypt(byte[] key, byte[] iv, byte[] data) {
        byte[] result = null;
        try {
            // The AES key is built from the iv argument and the IV from the key argument, so
            // callers must pass them in that order; the IV array must be 16 bytes.
            SecretKeySpec skeySpec = new SecretKeySpec(iv, "AES");
            // With NoPadding the data length must be a multiple of 16, for example 32 bytes,
            // otherwise doFinal throws and the method returns null.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(key));
            result = cipher.doFinal(data);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public byte[] decrypt(byte[] key, byte[] iv, byte[] data) {
        byte[] result = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(iv, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // Uses the same argument roles as encrypt, so it reverses encrypt only when called
            // with the same key and iv arrays.
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(key));
            result = cipher.doFinal(data);
        } catch (BadPaddingException | IllegalBlockSizeException | IllegalStateException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException e) {
        }
        return result;
    }
}
