package com.velvera.ipmi;

import com.velvera.ipmi.algo.XRC4_128;
import com.velvera.ipmi.algo.XRC4_40;

/**
 * State of one RMCP+ session: its cipher suite, the IDs and sequence number (both little endian
 * on the wire), the keys SIK, K1 (integrity) and K2 (confidentiality) from the RAKP exchange,
 * and the running xRC4 state.
 */
public class RMCPPlusSession {

    public CipherSuite cipherSuite = new CipherSuite();

    public byte[] sessionID = {0x00, 0x00, 0x00, 0x00};
    public byte[] sessionSeq = {0x00, 0x00, 0x00, 0x00};

    public byte[] SIK;
    public byte[] K1;
    public byte[] K2;

    public byte[] ivForEncrypt;
    public byte[] ivForDecrypt;
    public byte[] keyRcForEncrypt;
    public byte[] keyRcForDecrypt;
    public byte[] dataOffsetBytes = new byte[4];
    public int dataOffsetForEncrypt = 0;
    public XRC4_128 xrc4_128_encrypt;
    public XRC4_128 xrc4_128_decrypt;
    public XRC4_40 xrc4_40_encrypt;
    public XRC4_40 xrc4_40_decrypt;

    public synchronized void IncreaseSessionSeq() {
        for (int i = 0; i < 4; i++) {
            if (++sessionSeq[i] != 0)
                break;
        }
    }

    public byte[] getSessionID() {
        return sessionID;
    }
}
