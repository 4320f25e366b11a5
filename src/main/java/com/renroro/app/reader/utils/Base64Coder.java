/*
 * Thin wrapper around the JDK MIME Base64 encoder, which splits its output into lines.
 */
package com.renroro.app.reader.utils;

public class Base64Coder {

	/** Base64编码，每76个字符换行 */
	public static String encodeLines(byte[] in) {
		return java.util.Base64.getMimeEncoder().encodeToString(in);
	}
}
