/*
 * Produces an HmacSHA256 tag truncated to 16 bytes. The main method prints its inputs and a
 * starting tag, then chains 256 rounds, using each 16-byte output as the key for the next string,
 * and prints every step in hex.
 */
package com.velvera.ipmi.algo;

import com.velvera.ipmi.ByteUtility;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMAC_SHA256_128 extends IntegrityAlgorithm {

    @Override
    public byte[] code(byte[] key, byte[] data) {
        byte[] result = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            result = mac.doFinal(data);
        } catch (IllegalStateException | InvalidKeyException | NoSuchAlgorithmException ex) {
        }
        // Keeps the first 16 of the 32 bytes that SHA-256 produces, so results are the same length
        // as the HMAC_SHA1_128 output.
        byte[] tmp = new byte[16];
        System.arraycopy(result, 0, tmp, 0, 16);

        return tmp;
    }

    public static void main(String[] args) throws Exception {
        HMAC_SHA256_128 sha = new HMAC_SHA256_128();

        byte[] r = sha.code("IPMI_KEY_PLACEHOLDER".getBytes(), "IPMI_VALUE_PLACEHOLDER".getBytes());

        System.out.println("Key =" + "IPMI_KEY_PLACEHOLDER");
        System.out.println("Value =" + "IPMI_VALUE_PLACEHOLDER");
        System.out.println("Private Key= " + ByteUtility.bytesToHex(r));
        
        for (int i = 0; i < 256; i++) {
            // The last two characters are i in uppercase hex; for example, i = 255 ends in "FF".
            String mac = "0030480000" + String.format("%02X", i);
            
            System.out.println("MAC Address = " + mac +  " getByte() ="+ ByteUtility.bytesToHex(mac.getBytes()));
            
            // The previous result is used as the HMAC key, so round n depends on all n earlier
            // outputs.
            r = sha.code(r, mac.getBytes());
            System.out.println("result = " + ByteUtility.bytesToHex(r));
        }
    }
}
