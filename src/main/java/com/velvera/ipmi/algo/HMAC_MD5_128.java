/*
 * Computes a full HmacMD5 tag over the data using the JCE Mac and returns null if initialisation
 * or computation throws. The MD5 output is 16 bytes, so no truncation is needed.
 */
package com.velvera.ipmi.algo;

import com.velvera.ipmi.ByteUtility;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMAC_MD5_128 extends IntegrityAlgorithm {

    @Override
    public byte[] code(byte[] key, byte[] data) {
        byte[] result = null;
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            result = mac.doFinal(data);
        } catch (IllegalStateException | InvalidKeyException | NoSuchAlgorithmException ex) {
        }

        return result;
    }

    public static void main(String[] args) {
        byte[] key = new byte[]{'K', 'E', 'Y', '0', '1'};
        // data is the same array as key, so main prints the HMAC of the key over its own bytes.
        byte [] data = key;
        IntegrityAlgorithm hmac = new HMAC_MD5_128();
        byte[] result = hmac.code(key, data);
        System.out.println("result = " + ByteUtility.bytesToHex(result));
    }
}
