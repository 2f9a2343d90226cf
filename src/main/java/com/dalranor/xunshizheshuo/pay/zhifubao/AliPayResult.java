package com.dalranor.xunshizheshuo.pay.zhifubao;

/**
 * Alipay's pay result string, "resultStatus={9000};memo={...};result={...}". The result part of a
 * paid order is the signed order content followed by "&sign_type=\"RSA\"&sign=\"...\"".
 */
public class AliPayResult {

	private String resultStatus;
	private String result;

	public AliPayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String rawResult, String key) {
		String prefix = key + "={";
		int start = rawResult.startsWith(prefix) ? 0 : rawResult.indexOf(";" + prefix);
		if (start < 0) {
			return null;
		}
		start = rawResult.indexOf(prefix, start) + prefix.length();
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf("}");
		}
		return end < start ? null : rawResult.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	/**
	 * The signature: the value of sign="..." in the result, or null when the result has none.
	 */
	public String getSignString() {
		if (result == null) {
			return null;
		}
		int start = result.indexOf("sign=\"");
		if (start < 0) {
			return null;
		}
		start += "sign=\"".length();
		int end = result.indexOf("\"", start);
		return end < 0 ? null : result.substring(start, end);
	}

	/**
	 * The signed content: the result up to "&sign_type=".
	 */
	public String getUnSignString() {
		if (result == null) {
			return null;
		}
		int end = result.indexOf("&sign_type=");
		return end < 0 ? result : result.substring(0, end);
	}
}
