package com.velvera.ipmi.microblade;

import com.velvera.ipmi.ByteUtility;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * How one node's BMC is reached, as the MicroCMM reports it inside a BladeRemoteInfo record: BMC
 * IPv4 address (4 bytes), user name (25 bytes) and password (25 bytes). The credentials come
 * Blowfish-encrypted; the first 24 bytes of each are the cipher text.
 */
public class NodeRemoteInfo extends AbstractModuleInfo {

    public static final int RECORD_LENGTH = 54;

    /**
     * Key of the credential cipher shared with the CMM. The sources do not hold the firmware's
     * own key; this is the one the CMM stand-in (stubs/bmc/microcmm.json) encrypts with.
     */
    public static final String BLOWFISH_KEY = "microcmm-node-credentials";

    public byte[] bmcIp;
    public byte[] userName;
    public byte[] password;

    @Override
    public void fromRaw(byte[] raw) {
        super.fromRaw(raw);
        bmcIp = ByteUtility.getBytes(raw, 0, 4);
        userName = ByteUtility.getBytes(raw, 4, 25);
        password = ByteUtility.getBytes(raw, 29, 25);
    }

    public String getBMCPIP() {
        return (bmcIp[0] & 0xff) + "." + (bmcIp[1] & 0xff) + "." + (bmcIp[2] & 0xff) + "." + (bmcIp[3] & 0xff);
    }

    /**
     * Any failure prints the trace and yields "", as in NodeSensorInfo.
     */
    public String getDecryptedUsername() {
        try {
            return blowFishDecrypt(ByteUtility.getBytes(userName, 0, 24));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public String getDecryptedPassword() {
        try {
            return blowFishDecrypt(ByteUtility.getBytes(password, 0, 24));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Decrypts whole 8-byte Blowfish blocks (ECB, no padding); the plain text ends at the first
     * zero byte.
     */
    public static String blowFishDecrypt(byte[] encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BLOWFISH_KEY.getBytes("US-ASCII"), "Blowfish"));
        byte[] plain = cipher.doFinal(encrypted);
        int len = 0;
        while (len < plain.length && plain[len] != 0) {
            len++;
        }
        return new String(plain, 0, len, "US-ASCII");
    }
}
