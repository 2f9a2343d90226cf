/*
 * Read-only set of WeChat pay request fields, all strings: app id, partner id, prepay id, nonce,
 * timestamp and sign. It also holds the order number and group order id that the payment belongs
 * to.
 */
package com.dalranor.xunshizheshuo.data;

public class WeixinPayData {

	private String appId;
	private String partnerId;
	private String prepayId;
	private String nonceStr;
	private String timestamp;
	private String sign;
	private String orderNo;
	private int groupOrderId;

	public String getAppId() {
		return appId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public int getGroupOrderId() {
		return groupOrderId;
	}
}
