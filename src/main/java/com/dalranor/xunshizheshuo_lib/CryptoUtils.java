/*
 * Lazily created singleton that turns bytes into an MD5 hex digest.
 */
package com.dalranor.xunshizheshuo_lib;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {

	private static CryptoUtils instance;

	/**
	 * synchronized, so two first callers cannot each create an instance.
	 */
	public synchronized static CryptoUtils getInstance() {
		if (instance == null) {
			instance = new CryptoUtils();
		}
		return instance;
	}

	/**
	 * MD5 of the bytes as 32 lower-case hex digits.
	 */
	public String EncodeDigest(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// Each byte gives two hex digits, high nibble first, and the 0xf masks undo sign
				// extension. For example, byte 0x0A gives "0a", keeping its leading zero, and byte
				// -1 gives 15 and 15, written as "ff".
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
