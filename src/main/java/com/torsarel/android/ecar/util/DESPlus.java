/*
 * Builds an encrypt cipher and a decrypt cipher once from the key. encrypt then turns UTF-8 text
 * into hex, and decrypt reverses it. Text encrypted by one instance decrypts only with an instance
 * made from the same key.
 */
package com.torsarel.android.ecar.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密（DES/ECB/PKCS5Padding）。密钥取 key 的 UTF-8 字节前8位，不足补0；密文为小写十六进制串
 */
public class DESPlus {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private Cipher encryptCipher;
	private Cipher decryptCipher;

	public DESPlus(String key) throws Exception {
		byte[] keyBytes = new byte[8];
		byte[] src = key.getBytes(UTF8);
		System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, keyBytes.length));
		SecretKey secretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(keyBytes));
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
	}

	public String encrypt(String str) throws Exception {
		// PKCS5 padding rounds the output up to whole 8-byte blocks: 5 bytes of text give 8 bytes,
		// so 16 hex chars.
		byte[] bytes = encryptCipher.doFinal(str.getBytes(UTF8));
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The high nibble comes first. The mask drops the sign bits that b >> 4 brings in for
			// negative bytes, so (byte) 0xA3 gives "a3".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * hex 不是合法密文时抛出异常
	 */
	public String decrypt(String hex) throws Exception {
		// Each byte needs two hex chars, so an odd length can't be valid.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("bad hex length");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// The cast keeps the low 8 bits, so "ff" becomes -1. A non-hex pair throws
			// NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		// A wrong key or corrupt ciphertext makes doFinal throw, usually on bad padding.
		return new String(decryptCipher.doFinal(bytes), UTF8);
	}
}
