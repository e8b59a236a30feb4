/*
 * Keeps the per-session state for IPMI packets: auth type, outgoing and inbound sequence numbers,
 * session ID and auth code. raw serializes the session header, calcAuthCode fills authCode from
 * the password and the current fields, and IncreaseSessionSeq advances both counters together
 * after each authenticated packet.
 */
package com.velvera.ipmi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RMCPSession {

    public static final byte AUTH_TYPE_NONE = 0x00;
    public static final byte AUTH_TYPE_MD2 = 0x01;
    public static final byte AUTH_TYPE_MD5 = 0x02;
    public static final byte SOL_PAYLOAD = (byte) 0x80;
    /**
     * Starts at MD5, so a new session is treated as authenticated until a caller sets
     * AUTH_TYPE_NONE.
     */
    byte authType = AUTH_TYPE_MD5;

    byte[] sessionSeq = {0, 0x00, 0x00, 0x00};
    byte[] sessionID = {0x00, 0x00, 0x00, 0x00};
    byte[] authCode = new byte[16];

    byte[] inboundSessionSeq = {0, 0x00, 0x00, 0x00};

    public byte[] raw() {
        byte[] s;
        // Authenticated headers hold the type, 4 sequence bytes, 4 ID bytes and a 16-byte code: 25
        // bytes. Otherwise the header is 9 bytes, with byte 0 left at 0 (AUTH_TYPE_NONE) and no
        // code.
        if (this.authType != AUTH_TYPE_NONE) {
            s = new byte[25];
            s[0] = authType;
            System.arraycopy(sessionSeq, 0, s, 1, 4);
            System.arraycopy(sessionID, 0, s, 5, 4);
            System.arraycopy(authCode, 0, s, 9, 16);
        } else {
            s = new byte[9];
            System.arraycopy(sessionSeq, 0, s, 1, 4);
            System.arraycopy(sessionID, 0, s, 5, 4);
        }
        return s;
    }

    public void calcAuthCode(IIPMIMessage msg, String password) {
        byte[] pass = new byte[16];
        // The password is cut or zero-padded to 16 bytes, so "abc" becomes three letters and 13
        // zeros. The digest covers password, session ID, message, sequence and password again, in
        // that order, so the sequence must not change between this call and the send.
        int len = password.length() >= 16 ? 16 : password.length();
        System.arraycopy(password.getBytes(), 0, pass, 0, len);

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(pass);
            md.update(sessionID);
            md.update(msg.raw());
            md.update(sessionSeq);
            md.update(pass);
            byte[] result = md.digest();
            System.arraycopy(result, 0, authCode, 0, 16);
        } catch (NoSuchAlgorithmException ex) {

        }

    }

    public synchronized void IncreaseSessionSeq() {
        // Counters are little-endian: {0x01,0x02,0,0} reads as 513 and becomes {0x02,0x02,0,0},
        // and 0xFFFFFFFF reads as -1 and wraps to 0.
        int seq = ByteToInt(sessionSeq, 0, 4) + 1;
        IntToByte(sessionSeq, 0, seq);
        int seq1 = ByteToInt(inboundSessionSeq, 0, 4) + 1;
        IntToByte(inboundSessionSeq, 0, seq1);
    }

    public synchronized void DeincreaseSessionSeq() {
        int seq = ByteToInt(sessionSeq, 0, 4) - 1;
        IntToByte(sessionSeq, 0, seq);
        int seq1 = ByteToInt(inboundSessionSeq, 0, 4) - 1;
        IntToByte(inboundSessionSeq, 0, seq1);
    }

    private int ByteToInt(byte[] content, int offset, int count) {
        int x = 0;
        for (int i = count + offset - 1; i >= offset; --i) {
            x = (x << 8) + ((int) content[i] & 0xff);
        }
        return x;
    }

    private void IntToByte(byte[] content, int offset, int value) {
        content[offset + 0] = (byte) value;
        content[offset + 1] = (byte) (value >> 8);
        content[offset + 2] = (byte) (value >> 16);
        content[offset + 3] = (byte) (value >> 24);
    }

    /**
     * Getters return the live arrays, so a caller's writes change the next header and digest.
     */
    public byte[] getSessionID() {
        return sessionID;
    }

    public byte[] getSessionSeq() {
        return sessionSeq;
    }
    
    public byte[] getAuthCode(){
        return authCode;
    }
    /**
     * The array is stored as given; calcAuthCode later copies 16 bytes into it, so it must hold at
     * least 16.
     */
    public void setAuthCode(byte[] data){
        this.authCode=data;
    }

    public void setAuthType(byte authType) {
        this.authType = authType;
    }

}
