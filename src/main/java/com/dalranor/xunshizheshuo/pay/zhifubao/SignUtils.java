package com.dalranor.xunshizheshuo.pay.zhifubao;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class SignUtils {

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * Checks an RSA (SHA1) signature, given in Base64, of content against an X.509 public key in
	 * Base64. Anything missing or malformed counts as not verified.
	 */
	public static boolean verify(String sign, String content, String publicKey) {
		if (sign == null || content == null) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
