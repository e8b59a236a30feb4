/*
 * Maps the numeric algorithm IDs in a CipherSuite to concrete RAKP and integrity implementations.
 * Each call returns a new instance, and any unrecognised ID returns null, which callers must
 * check.
 */
package com.velvera.ipmi.algo;

import com.velvera.ipmi.CipherSuite;

public class CipherAlgorithmFactory {

    public static RAKPAlgorithm createRAKPAlgorithm(CipherSuite s) {
        RAKPAlgorithm r = null;
        // IDs 0 to 3 select none, SHA1, MD5 and SHA256 variants; any other value leaves r null.
        switch (s.getAuthenticationAlgorithm())
        {
            case 0:
                r = new RAKP_HMAC_NONE();
                break;
            case 1:
                r = new RAKP_HMAC_SHA1();
                break;
            case 2:
                r = new RAKP_HMAC_MD5();
                break;
            case 3:
                r = new RAKP_HMAC_SHA256();
                break;
            default:
                break;
        }
        return r;
    }

    public static IntegrityAlgorithm createIntegrityAlgorithm(CipherSuite s) {
        IntegrityAlgorithm r = null;
        // IDs 0 to 4 are recognised, so a value of 5 falls to default and returns null.
        switch (s.getIntegrityAlgorithm()) {
            case 0:
                r = new Integrity_NONE();
                break;
            case 1:
                r = new HMAC_SHA1_96();
                break;
            case 2:
                r = new HMAC_MD5_128();
                break;
            case 3:
                r = new MD5_128();
                break;
            case 4:
                r = new HMAC_SHA256_128();
            default:
                break;
        }
        return r;
    }
}
