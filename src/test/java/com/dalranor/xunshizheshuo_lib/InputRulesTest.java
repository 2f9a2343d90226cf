/*
 * Plain JUnit checks, by example, of the phone-number and e-mail rules in FoodUtils and of the MD5
 * digest from CryptoUtils.
 */
package com.dalranor.xunshizheshuo_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The checks that guard the login, register, address and advice forms, and the password digest
 * sent to the server.
 */
public class InputRulesTest {

	@Test
	public void mobileNumberMustBeElevenDigitsOfAMainlandMobile() {
		assertTrue(FoodUtils.isMobileNum("13812345678"));
		assertTrue(FoodUtils.isMobileNum("19912345678"));
		// Ten and twelve digits fail, as do a second digit of 2, a first digit other than 1, a
		// letter and the empty string.
		assertFalse(FoodUtils.isMobileNum("1381234567"));
		assertFalse(FoodUtils.isMobileNum("138123456789"));
		assertFalse(FoodUtils.isMobileNum("12812345678"));
		assertFalse(FoodUtils.isMobileNum("23812345678"));
		assertFalse(FoodUtils.isMobileNum("1381234567a"));
		assertFalse(FoodUtils.isMobileNum(""));
	}

	@Test
	public void emailMustHaveNameAtDomain() {
		assertTrue(FoodUtils.checkEmail("someone@example.com"));
		assertTrue(FoodUtils.checkEmail("some.one+food@mail.example.cn"));
		assertFalse(FoodUtils.checkEmail("someone@"));
		assertFalse(FoodUtils.checkEmail("someone.example.com"));
		// A domain with no dot fails, and so does a space in the name.
		assertFalse(FoodUtils.checkEmail("someone@example"));
		assertFalse(FoodUtils.checkEmail("some one@example.com"));
	}

	@Test
	public void passwordDigestIsLowerCaseHexMd5() {
		// The digits are ASCII in any usual default charset, so getBytes() gives the same six
		// bytes everywhere. The digest is 32 lowercase hex characters.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", CryptoUtils.getInstance().EncodeDigest("123456".getBytes()));
	}
}
