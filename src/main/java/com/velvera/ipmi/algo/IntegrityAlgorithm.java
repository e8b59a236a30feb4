package com.velvera.ipmi.algo;

/**
 * Integrity (auth code) algorithm of an RMCP+ session: code(key, data) gives the auth code of
 * the packet bytes.
 */
public abstract class IntegrityAlgorithm {

    public abstract byte[] code(byte[] key, byte[] data);
}
