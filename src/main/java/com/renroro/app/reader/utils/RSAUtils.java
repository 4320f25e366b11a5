/*
 * Verifies an RSA signature over raw bytes with a public key in X.509 SubjectPublicKeyInfo form.
 */
package com.renroro.app.reader.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RSAUtils {

	/** 用Base64格式的RSA公钥校验Base64格式的签名(SHA1WithRSA，即sign_type=RSA) */
	public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
		// DEFAULT Base64 decoding accepts line breaks in the key text. A malformed key throws
		// instead of returning false.
		PublicKey key = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initVerify(key);
		signature.update(data);
		return signature.verify(Base64.decode(sign, Base64.DEFAULT));
	}
}
