/*
 * Checks the path a pay result takes before it is trusted. AliPayResult parses a raw result string
 * into its status, the signed part and the signature, and SignUtils.verify checks that signature
 * against a Base64 public key. A fresh RSA key pair, made once for the class, signs the content
 * with SHA1withRSA so that a valid result can be built. Forged, foreign-key and unsigned results
 * must all be turned down, the last two against AliPay.RSA_PUBLIC.
 */
package com.dalranor.xunshizheshuo.pay.zhifubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * AliPay trusts a pay result only when SignUtils.verify accepts the signature that AliPayResult
 * takes out of it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayResultRulesTest {

	/**
	 * The signed part: quoted key=value pairs joined by &. AliPayResult must give back exactly
	 * this, without the sign_type and sign fields that follow it.
	 */
	private static final String CONTENT = "partner=\"2088000000000000\"&seller_id=\"shop@example.com\""
			+ "&out_trade_no=\"201600000001\"&subject=\"food\"&total_fee=\"39.90\"&success=\"true\"";

	private static KeyPair keyPair;

	@BeforeClass
	public static void makeKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
	}

	private static String sign(String content) throws Exception {
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(keyPair.getPrivate());
		signature.update(content.getBytes("UTF-8"));
		// NO_WRAP keeps the Base64 signature on one line, so it fits inside the quoted sign field.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	private static String rawResult(String content, String sign) {
		return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";
	}

	private static String publicKey() {
		// The public key's X.509 encoding as one-line Base64, the form SignUtils.verify takes as
		// its key.
		return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	@Test
	public void resultSignedWithTheKeyIsAccepted() throws Exception {
		String sign = sign(CONTENT);
		AliPayResult result = new AliPayResult(rawResult(CONTENT, sign));

		assertEquals("9000", result.getResultStatus());
		assertEquals(CONTENT, result.getUnSignString());
		assertEquals(sign, result.getSignString());
		assertTrue(SignUtils.verify(result.getSignString(), result.getUnSignString(), publicKey()));
	}

	@Test
	public void forgedResultIsTurnedDown() throws Exception {
		String sign = sign(CONTENT);
		// The fee is changed to 0.01 after signing, so the signature no longer matches the
		// content.
		AliPayResult altered = new AliPayResult(rawResult(CONTENT.replace("39.90", "0.01"), sign));
		AliPayResult otherKey = new AliPayResult(rawResult(CONTENT, sign));

		assertFalse(SignUtils.verify(altered.getSignString(), altered.getUnSignString(), publicKey()));
		// A good signature, but checked with the app's key, which did not make it.
		assertFalse(SignUtils.verify(otherKey.getSignString(), otherKey.getUnSignString(), AliPay.RSA_PUBLIC));
	}

	@Test
	public void unsignedResultIsTurnedDown() {
		AliPayResult paid = new AliPayResult("resultStatus={9000};memo={};result={" + CONTENT + "}");
		AliPayResult cancelled = new AliPayResult("resultStatus={6001};memo={用户中途取消};result={}");

		assertEquals("9000", paid.getResultStatus());
		assertFalse(SignUtils.verify(paid.getSignString(), paid.getUnSignString(), AliPay.RSA_PUBLIC));
		assertEquals("6001", cancelled.getResultStatus());
		assertFalse(SignUtils.verify(cancelled.getSignString(), cancelled.getUnSignString(), AliPay.RSA_PUBLIC));
	}
}
