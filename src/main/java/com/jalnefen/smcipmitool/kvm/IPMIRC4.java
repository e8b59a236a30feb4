/*
 * Implements the RC4 stream cipher: the constructor runs the key schedule on the low byte of each
 * key char, and decrypt XORs data with the keystream.
 */
package com.jalnefen.smcipmitool.kvm;

public class IPMIRC4
{
	private final byte[] S = new byte[256];
	private final byte[] T = new byte[256];
	private final int keylen;

	public IPMIRC4(char[] key)
	{
		if (key.length < 1 || key.length > 256)
			throw new IllegalArgumentException("key must be between 1 and 256 bytes");
		else
			keylen = key.length;

		for (int i = 0; i < 256; i++)
		{
			S[i] = (byte) i;
			T[i] = (byte) (key[i % keylen]);
		}
		int j = 0;
		for (int i = 0; i < 256; i++)
		{
			// Masking with 0xFF keeps the index in 0 to 255 even though Java bytes are signed.
			j = (j + S[i] + T[i]) & 0xFF;
			byte tmp = S[i];
			S[i] = S[j];
			S[j] = tmp;
		}
	}

	private byte[] encrypt(byte[] plaintext)
	{
		int i = 0, j = 0, k;
		byte[] ciphertext = new byte[plaintext.length];

		for (int l = 0; l < plaintext.length; l++)
		{
			i = (i + 1) & 0xFF;
			j = (j + S[i]) & 0xFF;
			byte tmp = S[i];
			S[i] = S[j];
			S[j] = tmp;
			k = (S[(S[i] + S[j]) & 0xFF]);
			ciphertext[l] = (byte) (k ^ plaintext[l]);
		}
		return ciphertext;
	}

	public byte[] decrypt(byte[] ciphertext)
	{
		// XOR with the same keystream reverses itself, so decryption reuses encrypt.
		return encrypt(ciphertext);
	}
}
