/*
 * Carries one payment channel code alongside three separate payment payloads (in-app, Alipay and
 * WeChat) as plain getters and setters with no checks.
 */
package com.dalranor.xunshizheshuo.data;

public class PayChannelModel {

	public InnerPayInfo getInnerPayInfo() {
		return innerPayInfo;
	}

	public void setInnerPayInfo(InnerPayInfo innerPayInfo) {
		this.innerPayInfo = innerPayInfo;
	}

	public AliPayData getAlipayInfo() {
		return alipayInfo;
	}

	public void setAlipayInfo(AliPayData alipayInfo) {
		this.alipayInfo = alipayInfo;
	}

	public int getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(int payChannel) {
		this.payChannel = payChannel;
	}

	public WeixinPayData getWeChatInfo() {
		return weChatInfo;
	}

	public void setWeChatInfo(WeixinPayData weChatInfo) {
		this.weChatInfo = weChatInfo;
	}

	private InnerPayInfo innerPayInfo;
	private AliPayData alipayInfo;// 支付宝信息
	/**
	 * Nothing here ties this code to which of the three payload fields is filled; callers decide
	 * which one to read.
	 */
	private int payChannel; // 支付渠道
	private WeixinPayData weChatInfo;//微信支付信息

}
