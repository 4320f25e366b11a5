/*
 * Converts a hex string to bytes and decrypts it with Aes, using a key built from the given text.
 * Any failure returns an empty string.
 */
package com.renroro.app.reader.utils;

import java.util.Arrays;

/**
 * 解密链接和服务器下发的数据：十六进制的AES/CBC密文(见Aes)，密钥为key的UTF-8字节补零(截断)到32字节
 */
public class CyptoStringUtils {

	/** 解密失败返回"" */
	public static String decode(String key, String data) {
		try {
			// Two hex digits make one byte, so "0aff" becomes {0x0a, (byte) 0xff}, and a trailing
			// odd digit is dropped by the integer division.
			byte[] cipher = new byte[data.length() / 2];
			for (int i = 0; i < cipher.length; i++) {
				cipher[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
			}
			byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 32);
			return new String(Aes.decrypt(keyBytes, cipher), "UTF-8");
		} catch (Exception e) {
			LogUtil.e("CyptoStringUtils", "decode failed: " + e);
			return "";
		}
	}
}
