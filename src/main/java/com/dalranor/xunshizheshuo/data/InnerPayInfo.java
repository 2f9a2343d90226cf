/*
 * Read-only holder of an order number and a numeric group order id.
 */
package com.dalranor.xunshizheshuo.data;

public class InnerPayInfo {

	private String orderNo;
	private int groupOrderId;

	public String getOrderNo() {
		return orderNo;
	}

	public int getGroupOrderId() {
		return groupOrderId;
	}
}
