/*
 * Describes IPMI cipher suites. A static table maps each suite ID (0–17) to three algorithm codes:
 * authentication, integrity and confidentiality. Name arrays turn each code into readable text. An
 * instance holds one chosen code per category. setCipherSuiteById copies a whole table row into
 * the instance after a range check, and toString prints the three names. The static ByID lookups
 * read the same table without any check. A new instance starts with codes 1, 1, 1, which is row 3:
 * RAKP-HMAC-SHA1, HMAC-SHA1-96 and AES-CBC-128.
 */
package com.velvera.ipmi;

public class CipherSuite {

    /**
     * Each category numbers its own codes, so the same value means different algorithms in
     * different categories; 0 is "none" in all three.
     */
    public static final byte AUTHENTICATION_ALGORITHM_RAKP_NONE = 0;
    public static final byte INTEGRITY_ALGORITHM_NONE = 0;
    public static final byte CONFIDENTIALITY_ALGORITHM_NONE = 0;

    public static final byte AUTHENTICATION_ALGORITHM_RAKP_HMAC_SHA1 = 1;
    public static final byte INTEGRITY_ALGORITHM_HMAC_SHA1_96 = 1;

    public static final byte CONFIDENTIALITY_ALGORITHM_AES_CBC_128 = 1;

    public static final byte CONFIDENTIALITY_ALGORITHM_XRC4_128 = 2;

    public static final byte CONFIDENTIALITY_ALGORITHM_XRC4_40 = 3;

    /**
     * Codes only need to be unique inside their own category: authentication 2 and integrity 2 are
     * unrelated values.
     */
    public static final byte AUTHENTICATION_ALGORITHM_RAKP_HMAC_MD5 = 2;
    public static final byte INTEGRITY_ALGORITHM_HMAC_MD5_128 = 2;

    public static final byte INTEGRITY_ALGORITHM_MD5_128 = 3;

    public static final byte AUTHENTICATION_ALGORITHM_RAKP_HMAC_SHA256 = 3;
    public static final byte INTEGRITY_ALGORITHM_HMAC_SHA256_128 = 4;
    /**
     * Indexed by authentication code, so the array order must follow the constants, e.g. code 3
     * gives "RAKP-HMAC-SHA256".
     */
    public static final String[] AUTHENTICATION_ALGORITHMS = {
        "RAKP-none",
        "RAKP-HMAC-SHA1",
        "RAKP-HMAC-MD5",
        "RAKP-HMAC-SHA256"
    };
    /**
     * Indexed by integrity code 0–4; for example INTEGRITY_ALGORITHM_HMAC_SHA256_128 = 4 selects
     * "HMAC-SHA256-128".
     */
    public static final String[] INTEGIRTY_ALGORITHMS = {
        "None",
        "HMAC-SHA1-96",
        "HMAC-MD5-128",
        "MD5-128",
        "HMAC-SHA256-128"
        
    };
    /**
     * Indexed by confidentiality code 0–3, e.g. 2 gives "xRC4-128".
     */
    public static final String[] CONFIDENTICALITY_ALGORITHMS = {
        "None",
        "AES-CBC-128",
        "xRC4-128",
        "xRC4-40"
    };
    /**
     * The row index is the suite ID and the columns are authentication, integrity and
     * confidentiality; row 8, for example, is {2, 2, 1}, meaning RAKP-HMAC-MD5, HMAC-MD5-128 and
     * AES-CBC-128.
     */
    public static final byte[][] CIPHER_SUITES = {
        // RAKP, INTEGRITY and CONFIDENTIALITY
        {   AUTHENTICATION_ALGORITHM_RAKP_NONE,                    INTEGRITY_ALGORITHM_NONE,         CONFIDENTIALITY_ALGORITHM_NONE    },// 0  
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_SHA1,               INTEGRITY_ALGORITHM_NONE,         CONFIDENTIALITY_ALGORITHM_NONE    },// 1
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_SHA1,               INTEGRITY_ALGORITHM_HMAC_SHA1_96, CONFIDENTIALITY_ALGORITHM_NONE    },// 2
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_SHA1,               INTEGRITY_ALGORITHM_HMAC_SHA1_96, CONFIDENTIALITY_ALGORITHM_AES_CBC_128   },// 3
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_SHA1,               INTEGRITY_ALGORITHM_HMAC_SHA1_96, CONFIDENTIALITY_ALGORITHM_XRC4_128   },// 4
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_SHA1,               INTEGRITY_ALGORITHM_HMAC_SHA1_96, CONFIDENTIALITY_ALGORITHM_XRC4_40    },// 5
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_MD5,                 INTEGRITY_ALGORITHM_NONE,         CONFIDENTIALITY_ALGORITHM_NONE    },// 6
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_MD5,                 INTEGRITY_ALGORITHM_HMAC_MD5_128, CONFIDENTIALITY_ALGORITHM_NONE    },// 7
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_MD5,                 INTEGRITY_ALGORITHM_HMAC_MD5_128, CONFIDENTIALITY_ALGORITHM_AES_CBC_128   },// 8 
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_MD5,                 INTEGRITY_ALGORITHM_HMAC_MD5_128, CONFIDENTIALITY_ALGORITHM_XRC4_128   },// 9
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_MD5,                 INTEGRITY_ALGORITHM_HMAC_MD5_128, CONFIDENTIALITY_ALGORITHM_XRC4_40    },// 10
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_MD5,                 INTEGRITY_ALGORITHM_MD5_128,      CONFIDENTIALITY_ALGORITHM_NONE        },// 11
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_MD5,                 INTEGRITY_ALGORITHM_MD5_128,      CONFIDENTIALITY_ALGORITHM_AES_CBC_128 },// 12 
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_MD5,                 INTEGRITY_ALGORITHM_MD5_128,      CONFIDENTIALITY_ALGORITHM_XRC4_128    },// 13
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_MD5,                 INTEGRITY_ALGORITHM_MD5_128,      CONFIDENTIALITY_ALGORITHM_XRC4_40     },// 14
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_SHA256,              INTEGRITY_ALGORITHM_NONE,         CONFIDENTIALITY_ALGORITHM_NONE        },// 15
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_SHA256,              INTEGRITY_ALGORITHM_HMAC_SHA256_128, CONFIDENTIALITY_ALGORITHM_NONE        },// 16
        {   AUTHENTICATION_ALGORITHM_RAKP_HMAC_SHA256,              INTEGRITY_ALGORITHM_HMAC_SHA256_128, CONFIDENTIALITY_ALGORITHM_AES_CBC_128 },   // 17
       
    };
    /**
     * The three defaults together equal row 3 of CIPHER_SUITES.
     */
    private byte authenticationAlgorithm = 1;
    private byte integrityAlgorithm = 1;
    private byte confidentialityAlgorithm = 1;

    public byte getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public void setAuthenticationAlgorithm(byte authenticationAlgorithm) {
        this.authenticationAlgorithm = authenticationAlgorithm;
    }

    public byte getIntegrityAlgorithm() {
        return integrityAlgorithm;
    }

    public void setIntegrityAlgorithm(byte integrityAlgorithm) {
        this.integrityAlgorithm = integrityAlgorithm;
    }

    public byte getConfidentialityAlgorithm() {
        return confidentialityAlgorithm;
    }

    public void setConfidentialityAlgorithm(byte confidentialityAlgorithm) {
        this.confidentialityAlgorithm = confidentialityAlgorithm;
    }

    /**
     * Indexes the table directly, so an id outside 0–17, including a negative byte, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte getAuthenticationAlgorithmByID(byte id) {
        return CIPHER_SUITES[id][0];
    }

    public static byte getIntegrityAlgorithmByID(byte id) {
        return CIPHER_SUITES[id][1];
    }

    public static byte getConfidentialityAlgorithmByID(byte id) {
        return CIPHER_SUITES[id][2];
    }

    public boolean setCipherSuiteById(byte id) {
        // Only IDs 0 to CIPHER_SUITES.length - 1 (0–17) pass; on false the three stored codes are
        // left unchanged.
        if ((id < 0) || (id > (CIPHER_SUITES.length - 1))) {
            return false;
        }
        // Copies all three columns so the instance always matches a single table row after a
        // successful call.
        setAuthenticationAlgorithm(CIPHER_SUITES[id][0]);
        setIntegrityAlgorithm(CIPHER_SUITES[id][1]);
        setConfidentialityAlgorithm(CIPHER_SUITES[id][2]);
        return true;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("Cipher Suite:\n");
        // The stored codes are used as array indexes, so a code set through a setter outside the
        // name array's range makes toString throw ArrayIndexOutOfBoundsException.
        buffer.append("Authentication Algorithm  : " + AUTHENTICATION_ALGORITHMS[getAuthenticationAlgorithm()] + "\n");
        buffer.append("Integrity Algorithm       : " + INTEGIRTY_ALGORITHMS[getIntegrityAlgorithm()] + "\n");
        buffer.append("Confidentiality Algorithm : " + CONFIDENTICALITY_ALGORITHMS[getConfidentialityAlgorithm()] + "\n");
        return buffer.toString();
    }
}
