/*
 * Defines the contract for payload ciphers that work on byte arrays with a key and an IV.
 */
package com.velvera.ipmi.algo;

public abstract class ConfidentialityAlgorithm {

    public abstract byte[] encrypt(byte[] key, byte[] iv, byte[] data);

    public abstract byte[] decrypt(byte[] key, byte[] iv, byte[] data);
}
