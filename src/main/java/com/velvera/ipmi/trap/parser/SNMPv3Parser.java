/*
 * Decodes SNMPv3 trap packets into SNMPv3Trap objects in stages that the caller drives. decode
 * walks the outer message and the security parameters and records where the encrypted scoped PDU
 * lies. The caller then checks the user name, authenticates, decrypts with a key localized from a
 * password and the engine ID, and passes the plaintext to loadPDU, which fills the context fields
 * and variable bindings. Every stage records its status in one shared errorCode that can only
 * rise, so setup must reset it before each new trap, and getErrorMessage reports the highest code
 * recorded since then.
 */
package com.velvera.ipmi.trap.parser;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.trap.AsnDecodingException;
import com.velvera.ipmi.trap.auth.AuthFactory;
import com.velvera.ipmi.trap.auth.AuthGeneric;
import com.velvera.ipmi.trap.privacy.PrivAES128;
import com.velvera.ipmi.trap.privacy.PrivDES;
import com.velvera.ipmi.trap.privacy.PrivacyGeneric;
import com.velvera.ipmi.trap.traps.BaseTrap;
import com.velvera.ipmi.trap.traps.SNMPv3Trap;
import com.velvera.ipmi.trap.traps.VariableBindings;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance carries a single status across its public calls, so it tracks one trap at a time
 * between setup calls.
 */
public class SNMPv3Parser extends BaseParser {

    /**
     * The numeric order of these codes matters: setErrorCode keeps the largest value, so a later
     * stage's code replaces an earlier one. A smaller code never replaces a larger one.
     */
    public static final byte PARSER_OK = 0x00;
    public static final byte PARSER_USERNAME_MISMATCH = 0x01;
    public static final byte PARSER_AUTHENTICATION_OK = 0x02;
    public static final byte PARSER_AUTHENTICATION_FAILED = 0x03;
    public static final byte PARSER_AUTHENTICATION_NOT_SUPPORT = 0x04;
    public static final byte PARSER_PRIVACY_OK = 0x05;
    public static final byte PARSER_PRIVACY_FAILED = 0x06;
    public static final byte PARSER_PRIVACY_NOT_SUPPORT = 0x07;
    public static final byte PARSER_LOAD_PDU_OK = 0x08;
    public static final byte PARSER_UNKNOWN_OID = 0x09;

    /**
     * Starts at PARSER_OK. It changes only through setErrorCode, which raises it, and setup, which
     * resets it.
     */
    private byte errorCode = PARSER_OK;
    /**
     * PARSER_OK has no entry, so getErrorMessage returns null before any stage has recorded a
     * code.
     */
    private final Map<Byte, String> errorMessageMap = new HashMap<Byte, String>() {
        {
            put(PARSER_USERNAME_MISMATCH, "Username is mismatch.");
            put(PARSER_AUTHENTICATION_OK, "Authentication is OK.");
            put(PARSER_AUTHENTICATION_FAILED, "Failed to authenticate, wrong authentication protocol or key?");
            put(PARSER_AUTHENTICATION_NOT_SUPPORT, "Authentication protocol is not supported.");
            put(PARSER_PRIVACY_OK, "Privacy is OK.");
            put(PARSER_PRIVACY_FAILED, "Failed to decrypt, wrong decryption protocol or key?");
            put(PARSER_PRIVACY_NOT_SUPPORT, "Decryption protocol is not supported.");
            put(PARSER_LOAD_PDU_OK, "PDU load ok.");
            put(PARSER_UNKNOWN_OID, "Failed to decrypt, receive unknown OIDs.");
        }
    };

    /**
     * This method HAVE NOT separate packet concept, but preload np for several
     * further operations (e.g. authenticate)
     */
    @Override
    public BaseTrap decode(byte[] data, int length) {
        // Only the outer message is parsed here. The scoped PDU stays encrypted until decrypt and
        // loadPDU are called.
        SNMPv3Trap np = new SNMPv3Trap();

        // On an ASN decoding failure the trap is dropped and the caller receives null instead of a
        // partly filled object.
        if (!preloadTrap(np, data)) {
            System.out.println("SNMPv3 trap load failed.");
            return null;
        }

        return np;
    }

    /**
     * @return true, if username in SNMPv3Trap is match specific username
     */
    public boolean isUsernameMatch(SNMPv3Trap np, String username) {
        // Compares raw bytes. The expected name is encoded with the platform default charset, so a
        // name with non-ASCII characters only matches if that charset agrees with the sender's.
        if (Arrays.equals(np.getMsgUserName(), username.getBytes()) == false) {
            setErrorCode(PARSER_USERNAME_MISMATCH);
            return false;
        } else {
            return true;
        }
    }

    /**
     * @return true, if authentication success
     */
    public boolean isAuthenticated(SNMPv3Trap np, byte[] password, int authAlgo) {
        // An unknown authAlgo gives a null authenticator, which is reported as unsupported before
        // any key work is done.
        AuthGeneric authenticator = AuthFactory.getAuthenticator(authAlgo);

        if (authenticator == null) {
            setErrorCode(PARSER_AUTHENTICATION_NOT_SUPPORT);
            return false;
        }

        // Passwords shorter than 8 bytes are rejected before key localization and count as an
        // authentication failure.
        if (password == null || password.length < 8) {
            setErrorCode(PARSER_AUTHENTICATION_FAILED);
            return false;
        }

        // The key is derived from the password and the trap's authoritative engine ID, so the same
        // password yields a different key for each engine. A null key has already been recorded as
        // unsupported by getLocalizedKey.
        byte[] key = getLocalizedKey(np, authenticator, password, authAlgo);

        if (key != null) {
            try {
                boolean result = authenticator.isAuthentic(np, key);
                // Sets the outcome code. AUTHENTICATION_OK (2) will itself be replaced by any
                // later privacy or PDU code.
                setErrorCode(result ? PARSER_AUTHENTICATION_OK : PARSER_AUTHENTICATION_FAILED);
                return result;
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
                setErrorCode(PARSER_AUTHENTICATION_NOT_SUPPORT);
            }
        }
        return false;
    }

    /**
     * @return decrypted PDU, or null for those error scenarios
     */
    public byte[] decrypt(SNMPv3Trap np, byte[] password, int privacyAlgo, int authAlgo) {
        // The privacy key is localized with the authentication algorithm's passwordToKey, so
        // authAlgo must match the one the sender used, even though the cipher itself is chosen by
        // privacyAlgo.
        AuthGeneric authenticator = AuthFactory.getAuthenticator(authAlgo);

        if (authenticator == null) {
            setErrorCode(PARSER_AUTHENTICATION_NOT_SUPPORT);
            return null;
        }

        // The same 8-byte minimum as for authentication, but here it is reported as a privacy
        // failure.
        if (password == null || password.length < 8) {
            setErrorCode(PARSER_PRIVACY_FAILED);
            return null;
        }

        byte[] key = getLocalizedKey(np, authenticator, password, authAlgo);

        if (key != null) {
            PrivacyGeneric decryptor;
            // 0: DES, 1: AES128
            if (privacyAlgo == 0) {
                decryptor = new PrivDES();
            } else if (privacyAlgo == 1) {
                decryptor = new PrivAES128();
            } else {
                setErrorCode(PARSER_PRIVACY_NOT_SUPPORT);
                return null;
            }

            // A null result from the cipher is the only failure signal checked here; the plaintext
            // itself is not validated until loadPDU parses it.
            byte[] decryptedPDU = decryptor.decrypt(np, key);

            if (decryptedPDU == null) {
                setErrorCode(PARSER_PRIVACY_FAILED);
            } else {
                setErrorCode(PARSER_PRIVACY_OK);
            }

            return decryptedPDU;
        }

        return null;
    }

    /**
     * Load OIDs from decrypted PDU
     *
     * @param np, SNMPv3 message feature
     * @param decryptedPDU, decrypted PDU
     * @return true, if decryption success and valid decrypted package
     */
    public boolean loadPDU(SNMPv3Trap np, byte[] decryptedPDU) {
        // Parses the decrypted scoped PDU in field order. Each step continues from the offset
        // returned by the step before, so the order of these calls must follow the byte layout.
        int offset = 0;
        Object[] obj;
        try {
            // Message header
            obj = berDecoder.parseHeader(decryptedPDU, offset);
            // The code treats element 0 of each decoder result as the next read position and
            // element 2 as the decoded value or, for headers, the content length.
            offset = (int) obj[0]; // next data offset
            // a DES plaintext may end in padding, which lies past the scoped PDU's own length
            int end = offset + Math.min((int) obj[2], decryptedPDU.length - offset);

            // Context engine ID
            obj = berDecoder.parseString(decryptedPDU, offset);
            offset = (int) obj[0]; // next data offset
            byte[] bytesContextEngineID = (byte[]) obj[2];
            // The context engine ID and the context name are both stored as hex text, not as
            // decoded strings.
            np.setContextEngineID(ByteUtility.bytesToHex(bytesContextEngineID));

            // Context name
            obj = berDecoder.parseString(decryptedPDU, offset);
            offset = (int) obj[0]; // next data offset
            byte[] bytesContextName = (byte[]) obj[2];
            np.setContextName(ByteUtility.bytesToHex(bytesContextName));

            // Trap header
            obj = berDecoder.parseHeader(decryptedPDU, offset);
            // The PDU header, request ID, error status and error index are only stepped over;
            // their values are not kept.
            offset = (int) obj[0]; // next data offset

            // Trap request ID
            obj = berDecoder.parseInteger32(decryptedPDU, offset);
            offset = (int) obj[0]; // next data offset

            // Trap error status
            obj = berDecoder.parseInteger32(decryptedPDU, offset);
            offset = (int) obj[0]; // next data offset

            // Trap error index
            obj = berDecoder.parseInteger32(decryptedPDU, offset);
            offset = (int) obj[0]; // next data offset

            // Load trap body
            int nextOffset = getPDUBody(np, decryptedPDU, offset, end);
            if (nextOffset == -1) {
                setErrorCode(PARSER_UNKNOWN_OID);
                return false;
            }
        } catch (Exception ex) {
            setErrorCode(PARSER_PRIVACY_FAILED);
            return false;
        }

        // Reached only when every binding had a known OID, giving the code that isLoadSuccessful
        // checks for.
        setErrorCode(PARSER_LOAD_PDU_OK);
        return true;
    }

    public String getErrorMessage() {
        return errorMessageMap.get(errorCode);
    }

    /**
     * Must be called before each new trap. Otherwise a high code left over from the previous trap
     * would hide this trap's lower codes.
     */
    public void setup() {
        errorCode = PARSER_OK;
    }

    public boolean isLoadSuccessful() {
        return errorCode == PARSER_LOAD_PDU_OK;
    }

    /**
     * Only raises the code. For example, PRIVACY_OK (5) followed by AUTHENTICATION_FAILED (3)
     * leaves 5 in place.
     */
    private void setErrorCode(byte code) {
        if (code > errorCode) {
            errorCode = code;
        }
    }

    /**
     * Walks the variable-binding list between start and end, appending one VariableBindings per
     * binding. It returns -1 as soon as an OID has no handler, and otherwise the offset where
     * reading stopped, which is at least end.
     */
    private int getPDUBody(SNMPv3Trap np, byte[] message, int start, int end) throws Exception {
        // Variable bindings
        Object[] obj = berDecoder.parseHeader(message, start);
        // The list header's declared length is stored on the trap. The loop is bounded by end
        // instead, which loadPDU has already clamped to the buffer.
        int offset = getVariableBindingsLength(np, obj);

        // binds
        while (offset < end) {
            VariableBindings bindings = new VariableBindings();
            // Varbind
            obj = berDecoder.parseHeader(message, offset);
            offset = getBindLength(np, bindings, obj);
            // Reads the binding's OID and then its value, moving the offset past both, or yields
            // -1 for an unhandled OID.
            offset = getBind(np, bindings, message, offset);

            // Set bind into NP
            np.setVariableBindingsList(bindings);

            // last data is not matched any case of oid, stop read pdu data
            if (offset == -1) {
                break;
            }
        }

        // return this PUD's length
        return offset;
    }

    /**
     * The getters must run in this order: each one starts where the previous one stopped,
     * following the SNMPv3 message layout from the outer sequence to the encrypted data.
     */
    private boolean preloadTrap(SNMPv3Trap np, byte[] packet) {
        // SNMP Message formats
        try {
            int nextOffset = 0;

            nextOffset = getHeader(packet, nextOffset, np);
            nextOffset = getMsgVersion(packet, nextOffset, np);
            nextOffset = getMsgGlobalData(packet, nextOffset);
            nextOffset = getMsgAuthoritativeEngineID(packet, nextOffset, np);
            nextOffset = getMsgAuthoritativeEngineBoots(packet, nextOffset, np);
            nextOffset = getMsgAuthoritativeEngineTime(packet, nextOffset, np);
            nextOffset = getMsgUsername(packet, nextOffset, np);
            nextOffset = getMsgAuthoritativeParameters(packet, nextOffset, np);
            nextOffset = getMsgPrivacyParameters(packet, nextOffset, np);
            // Its return value is not needed, because the PDU bytes are later read by offset and
            // length from the stored whole message.
            getMsgData(packet, nextOffset, np);

            // Generate whole message necessary for authentication
            np.setMsgWholeMsg(packet, np.getWholeMsgLength());
            return true;
        } catch (AsnDecodingException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null, and records AUTHENTICATION_NOT_SUPPORT, when there is no authenticator, when
     * passwordToKey returns null, or when the digest algorithm is unavailable.
     */
    private byte[] getLocalizedKey(SNMPv3Trap np, AuthGeneric authenticator, byte[] password, int authAlgo) {
        byte[] key = null;

        if (authenticator == null) {
            setErrorCode(PARSER_AUTHENTICATION_NOT_SUPPORT);
        } else  {
            try {
                key = authenticator.passwordToKey(authAlgo, password, np.getMsgAuthoritativeEngineID());
                if (key == null) {
                    setErrorCode(PARSER_AUTHENTICATION_NOT_SUPPORT);
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                setErrorCode(PARSER_AUTHENTICATION_NOT_SUPPORT);
            }
        }

        return key;
    }

    private int getHeader(byte[] message, int start, SNMPv3Trap np) throws AsnDecodingException {
        Object[] obj = berDecoder.parseHeader(message, start);
        // Example: if the outer header ends at offset 3 and declares 160 content bytes, the whole
        // message is 163 bytes long.
        np.setWholeMsgLength((int) obj[2] + (int) obj[0]);
        return (int) obj[0];
    }

    private int getMsgVersion(byte[] message, int start, SNMPv3Trap np) throws AsnDecodingException {
        Object[] obj = berDecoder.parseInteger32(message, start);
        np.setMsgVersion((Integer) obj[2]);
        return (int) obj[0];
    }

    /**
     * msgID, msgMaxSize, msgFlags and msgSecurityModel are parsed only to advance the offset, and
     * their values are discarded.
     */
    private int getMsgGlobalData(byte[] message, int start) throws AsnDecodingException {

        // Header
        int nextOffset = (int) berDecoder.parseHeader(message, start)[0];

        // msgID
        nextOffset = (int) berDecoder.parseInteger32(message, nextOffset)[0];

        // msgMaxSize
        nextOffset = (int) berDecoder.parseInteger32(message, nextOffset)[0];

        // msgFlags
        nextOffset = (int) berDecoder.parseInteger32(message, nextOffset)[0];

        // msgSecurityModel
        nextOffset = (int) berDecoder.parseInteger32(message, nextOffset)[0];

        // msgExtra data
        nextOffset += Math.max(0, getUnknownOctetString(message, nextOffset));
        return nextOffset;
    }

    private int getMsgAuthoritativeEngineID(byte[] message, int start, SNMPv3Trap np) throws AsnDecodingException {
        Object[] obj = berDecoder.parseString(message, start);
        np.setMsgAuthoritativeEngineID((byte[]) obj[2]);
        return (int) obj[0];
    }

    private int getMsgAuthoritativeEngineBoots(byte[] message, int start, SNMPv3Trap np) throws AsnDecodingException {
        Object[] obj = berDecoder.parseInteger32(message, start);
        np.setMsgAuthoritativeEngineBoots((Integer) obj[2]);
        return (int) obj[0];
    }

    private int getMsgAuthoritativeEngineTime(byte[] message, int start, SNMPv3Trap np) throws AsnDecodingException {
        Object[] obj = berDecoder.parseInteger32(message, start);
        np.setMsgAuthoritativeEngineTime((Integer) obj[2]);
        return (int) obj[0];
    }

    private int getMsgUsername(byte[] message, int start, SNMPv3Trap np) throws AsnDecodingException {
        Object[] objName = berDecoder.parseString(message, start);
        byte[] bytesName = (byte[]) objName[2];
        // Points past the tag and the one-byte length of the authentication-parameters field that
        // follows, that is, at its first content byte.
        np.setMsgAuthenticationParametersOffset((int) objName[0] + 2); // offset will be shift 2 bytes after
        // this
        // process
        np.setMsgUserName(bytesName);
        return (int) objName[0];
    }

    private int getMsgAuthoritativeParameters(byte[] message, int start, SNMPv3Trap np) throws AsnDecodingException {
        Object[] obj = berDecoder.parseString(message, start);
        np.setMsgAuthenticationParameters((byte[]) obj[2]);
        return (int) obj[0];
    }

    private int getMsgPrivacyParameters(byte[] message, int start, SNMPv3Trap np) throws AsnDecodingException {
        Object[] obj = berDecoder.parseString(message, start);
        np.setMsgPrivacyParameters((byte[]) obj[2]);
        return (int) obj[0];
    }

    private int getMsgData(byte[] message, int start, SNMPv3Trap np) throws AsnDecodingException {
        // Both calls parse the same element from the same start: the header gives the offset where
        // the contents begin, and the string parse gives the contents and the offset after them.
        Object[] objHeader = berDecoder.parseHeader(message, start);
        Object[] dataObj = berDecoder.parseString(message, start);
        byte[] pduData = (byte[]) dataObj[2];

        // Only the position and the size of the encrypted PDU are recorded here; the cipher later
        // reads the bytes from the trap.
        np.setEncryptedPDULength(pduData.length);
        np.setEncryptedPDUOffset((int) objHeader[0]);

        return (int) dataObj[0];
    }

    /**
     * Returns the distance from start to the next 0x04 byte, or -1 when start is out of range or
     * does not hold 0x04. Example: for 04 2f 30 2d 04, the count goes to 1, 2, 3 and stops at 4,
     * leaving the offset on the next tag. The scan stops after 64 steps, or at the end of the
     * buffer, so the result is between 1 and 65.
     */
    private int getUnknownOctetString(byte[] message, int start) {
        // magic logic, the middle of the packet exist an extra octet string,
        // but some devices may not have to consider this part...
        // 0x04 is the BER OCTET STRING tag
        if (start < 0 || start >= message.length) {
            return -1;
        }
        if (message[start] == 4) {
            int nextOffset = 1;
            for (int j = 0; j < 64; j++) {
                if (start + nextOffset >= message.length) {
                    break;
                }
                // end of the octet string
                if (message[start + nextOffset] == 4) {
                    break;
                }
                nextOffset++;
            }
            return nextOffset; // return the next offset
        }
        return -1;
    }

    private int getVariableBindingsLength(SNMPv3Trap np, Object[] obj) {
        int offset = (int) obj[0];
        np.setVariableBindingsLength((int) obj[2]);
        return offset;
    }

    /**
     * The np parameter is not read here; only the binding's own length is recorded.
     */
    private int getBindLength(SNMPv3Trap np, VariableBindings bindings, Object[] obj) {
        int offset = (int) obj[0];
        // set bind's length into NP
        bindings.setVarBindLength((int) obj[2]);
        return offset;
    }

    private int getBind(SNMPv3Trap np, VariableBindings bindings, byte[] message, int start)
            throws AsnDecodingException, UnsupportedEncodingException {
        Object[] obj = berDecoder.parseObjectId(message, start);
        String varBindOID = getOIDName(obj);
        int nextOffset = getOIDValueOffset(obj);
        // varBind's value
        nextOffset = SMIHandler(np, bindings, message, varBindOID, nextOffset);
        return nextOffset;
    }

    private String getOIDName(Object[] obj) {
        int[] oid = (int[]) obj[2];
        String name = "";

        for (int i = 0; i < oid.length; i++) {
            name += oid[i];
            if (i != oid.length - 1) {
                name += ".";
            }
        }

        return name;
    }

    private int getOIDValueOffset(Object[] obj) {
        return (int) obj[0];
    }

    /**
     * The first matching branch wins. The prefix and suffix rules are plain string tests, so
     * startsWith also accepts longer arc numbers that share the prefix, and endsWith checks only
     * the last character: "...10" takes the branch for "0".
     */
    private int SMIHandler(SNMPv3Trap np, VariableBindings bindings, byte[] message, String oidName, int start)
            throws AsnDecodingException, UnsupportedEncodingException {
        bindings.setVarBindOID(oidName);
        int nextOffset = start;
        if (oidName.contentEquals("1.3.6.1.2.1.1.3.0")) {
            nextOffset = getSystemUpTime(bindings, message, start);
        } else if (oidName.contentEquals("1.3.6.1.6.3.1.1.4.1.0")) {
            nextOffset = getSNMPTrapOID(bindings, message, start);
        } else if (oidName.contentEquals("1.3.6.1.4.1.21317.1.0")
                || oidName.contentEquals("1.3.6.1.4.1.21317.1.30.2") || (oidName.startsWith("1.3.6.1.4.1.3183.1.1") && oidName.endsWith("0"))) {
            nextOffset = getPETEVT(bindings, message, start);
        } else if (oidName.contentEquals("1.3.6.1.4.1.21317.1.3.1.1") || oidName.contentEquals("1.3.6.1.4.1.21317.1.30.4") || (oidName.startsWith("1.3.6.1.4.1.3183.1.1") && oidName.endsWith("2"))) {
            nextOffset = getSensorNumber(bindings, np, message, start);
        } else if (oidName.contentEquals("1.3.6.1.4.1.21317.1.18.1.3") || oidName.contentEquals("1.3.6.1.4.1.21317.1.30.6")) {
            nextOffset = getSensorName(bindings, np, message, start, false);
        } else if (oidName.startsWith("1.3.6.1.4.1.3183.1.1") && oidName.endsWith("1")) {
            nextOffset = getSensorName(bindings, np, message, start, true);
        } else if (oidName.contentEquals("1.3.6.1.4.1.21317.1.18.1.4") || oidName.contentEquals("1.3.6.1.4.1.21317.1.30.3") || (oidName.startsWith("1.3.6.1.4.1.3183.1.1") && oidName.endsWith("4"))) {
            nextOffset = getSensorType(bindings, np, message, start);
        } else if (oidName.contentEquals("1.3.6.1.4.1.21317.1.18.1.5") || oidName.contentEquals("1.3.6.1.4.1.21317.1.30.7") || (oidName.startsWith("1.3.6.1.4.1.3183.1.1") && oidName.endsWith("5"))) {
            nextOffset = getDescription(bindings, np, message, start);
        } else if (oidName.contentEquals("1.3.6.1.4.1.21317.1.18.1.6") || oidName.contentEquals("1.3.6.1.4.1.21317.1.30.5") || (oidName.startsWith("1.3.6.1.4.1.3183.1.1") && oidName.endsWith("3"))) {
            nextOffset = getRawData(bindings, np, message, start);
        } else if (oidName.contentEquals("1.3.6.1.4.1.21317.1.30.8")) {
            nextOffset = getUndefinedNumber(bindings, message, start);
        } else {
            // can NOT handle this OID, abort this PDU
            return -1;
        }

        return nextOffset;
    }

    private int getSystemUpTime(VariableBindings bindings, byte[] message, int start) throws AsnDecodingException {
        Object[] obj = berDecoder.parseInteger32(message, start);
        // The value is parsed as an Integer32 and stored as decimal text.
        bindings.setVarBindValue("" + obj[2]);
        return (int) obj[0];
    }

    private int getSNMPTrapOID(VariableBindings bindings, byte[] message, int start) throws AsnDecodingException {
        Object[] obj = berDecoder.parseObjectId(message, start);
        bindings.setVarBindValue(getOIDName(obj));
        return (int) obj[0];
    }

    private int getPETEVT(VariableBindings bindings, byte[] message, int start) throws AsnDecodingException {
        Object[] obj = berDecoder.parseString(message, start);
        // The octets are kept as hex text, not decoded as characters.
        bindings.setVarBindValue(ByteUtility.bytesToHex((byte[]) obj[2]));
        return (int) obj[0];
    }

    private int getSensorNumber(VariableBindings bindings, SNMPv3Trap np, byte[] message, int start) throws AsnDecodingException {
        Object[] obj = berDecoder.parseInteger32(message, start);
        bindings.setVarBindValue("" + obj[2]);
        return (int) obj[0];
    }

    private int getUndefinedNumber(VariableBindings bindings, byte[] message, int start) throws AsnDecodingException {
        Object[] obj = berDecoder.parseInteger32(message, start);
        bindings.setVarBindValue("" + obj[2]);
        return (int) obj[0];
    }

    private int getSensorName(VariableBindings bindings, SNMPv3Trap np, byte[] message, int start, boolean isNumber) throws AsnDecodingException, UnsupportedEncodingException {
        Object[] obj;
        // With isNumber, the value is parsed as an integer and stored as decimal text, for example
        // 17 becomes "17". Otherwise the octets are decoded as UTF-8.
        if (isNumber) {
            obj = berDecoder.parseInteger32(message, start);
            // The trap's sensor fields hold one value each, so when several bindings set the same
            // field, the last one wins, while every binding keeps its own copy.
            np.setSelSensorName(String.valueOf(((Integer) obj[2]).intValue()));
        } else {
            obj = berDecoder.parseString(message, start);
            byte[] bytesSensorName = (byte[]) obj[2];
            np.setSelSensorName(new String(bytesSensorName, "UTF-8"));
        }
        bindings.setVarBindValue(np.getSelSensorName());
        return (int) obj[0];
    }

    private int getSensorType(VariableBindings bindings, SNMPv3Trap np, byte[] message, int start) throws AsnDecodingException, UnsupportedEncodingException {
        Object[] obj = berDecoder.parseString(message, start);
        byte[] bytesSensorType = (byte[]) obj[2];
        np.setSelSensorType(new String(bytesSensorType, "UTF-8"));
        bindings.setVarBindValue(np.getSelSensorType());
        return (int) obj[0];
    }

    private int getDescription(VariableBindings bindings, SNMPv3Trap np, byte[] message, int start) throws AsnDecodingException, UnsupportedEncodingException {
        Object[] obj = berDecoder.parseString(message, start);
        byte[] bytesDescription = (byte[]) obj[2];
        np.setSelDescription(new String(bytesDescription, "UTF-8"));
        bindings.setVarBindValue(np.getSelDescription());
        return (int) obj[0];
    }

    private int getRawData(VariableBindings bindings, SNMPv3Trap np, byte[] message, int start) throws AsnDecodingException, UnsupportedEncodingException {
        Object[] obj = berDecoder.parseString(message, start);
        byte[] bytesRawData = (byte[]) obj[2];
        // Raw data is stored as hex text on both the trap and the binding, so the original bytes
        // can be rebuilt from it.
        np.setSelRawData(ByteUtility.bytesToHex(bytesRawData));
        bindings.setVarBindValue(np.getSelRawData());
        return (int) obj[0];
    }
}
