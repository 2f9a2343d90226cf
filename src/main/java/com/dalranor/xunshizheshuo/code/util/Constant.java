/*
 * Holds app-wide constants: a login-required marker, payment configuration keys and a mutable
 * static slot for the last payment result.
 */
package com.dalranor.xunshizheshuo.code.util;

public class Constant {
	
	public static final  String need_login = "need_login";
	
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public static String  PAY_RESULT_DATA="";
	
		// 商户号
	public static final String MCH_ID = "YOUR_MCH_ID";
	public static final String API_KEY = "YOUR_API_KEY";
}
