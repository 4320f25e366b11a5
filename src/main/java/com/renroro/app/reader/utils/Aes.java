/*
 * Encrypts and decrypts byte arrays with AES in CBC mode and PKCS5 padding. decrypt and encode
 * each build a new Cipher from the caller's key bytes and the fixed DEFAULT_IV, then run doFinal
 * over the whole input at once. main encrypts a sample query string with DEFAULT_SERCET,
 * Base64-encodes it through Base64Coder and URL-encodes the result.
 */
package com.renroro.app.reader.utils;

import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Aes {
	public static final String DEFAULT_SERCET = "AES_KEY_PLACEHOLDER_32_BYTES_000";
	public static final String DEFAULT_IV = "!1abcdefghijkl0#";
	public static byte[] decrypt(byte[] key, byte[] orderedStringTbs) throws Exception {

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// AES accepts only 16, 24 or 32 key bytes; any other length makes init throw
		// InvalidKeyException.
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		// CBC needs a 16-byte IV, and getBytes uses the platform default charset.
		IvParameterSpec ivSpec = new IvParameterSpec(DEFAULT_IV.getBytes());
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		// Throws if the ciphertext is not a whole number of 16-byte blocks or the padding does not
		// check out after decryption.
		byte[] outText = cipher.doFinal(orderedStringTbs);
		return outText;
	}
	public static byte[] encode(byte[] key, byte[] orderedStringTbs) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(DEFAULT_IV.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		byte[] outText = cipher.doFinal(orderedStringTbs);
		return outText;
	}
	public static void main(String[] args) {
		String aa = "action=task&switch=getlist&client_id=27&switch=getlist";
		try {
			byte[] aa1 = encode(DEFAULT_SERCET.getBytes(), aa.getBytes());
			String aa2 = Base64Coder.encodeLines(aa1);
			System.out.println(URLEncoder.encode(aa2, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
