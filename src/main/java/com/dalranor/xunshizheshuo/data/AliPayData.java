/*
 * Holds the order info, the order number and the group order id for a payment. It has only
 * getters.
 */
package com.dalranor.xunshizheshuo.data;

public class AliPayData {

	private String orderInfo;
	private String orderNo;
	private int groupOrderId;

	public String getOrderInfo() {
		return orderInfo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public int getGroupOrderId() {
		return groupOrderId;
	}
}
