/*
 * Static helpers that show a short toast and check mobile numbers and e-mail addresses against
 * precompiled patterns.
 */
package com.dalranor.xunshizheshuo_lib;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Pattern;

public class FoodUtils {

	/**
	 * A mainland mobile number: 11 digits, starting with 13 to 19.
	 */
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
	/**
	 * Needs a dot-separated domain that ends in at least two letters, so user@host alone fails.
	 */
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isMobileNum(String mobile) {
		// matches() tests the whole string, so a valid number with extra characters around it
		// fails, and a null argument throws.
		return MOBILE.matcher(mobile).matches();
	}

	public static boolean checkEmail(String email) {
		return EMAIL.matcher(email).matches();
	}
}
