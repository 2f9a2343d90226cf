/*
 * Holds one coupon: its id, type, amount, minimum order, memo, status and validity dates. All
 * values have getters only.
 */
package com.dalranor.xunshizheshuo.data;

import java.io.Serializable;

public class CouponsList implements Serializable {

	/**
	 * A fixed version id for Serializable, so the class can travel in Intent extras.
	 */
	private static final long serialVersionUID = 1L;

	private int couponDetailId;
	private int couponType;
	/**
	 * The amounts and dates are kept as text exactly as received; nothing here parses them.
	 */
	private String money;
	private String minAmount;
	private String memo;
	private String status;
	private String startDate;
	private String endDate;

	public int getCouponDetailId() {
		return couponDetailId;
	}

	public int getCouponType() {
		return couponType;
	}

	public String getMoney() {
		return money;
	}

	public String getMinAmount() {
		return minAmount;
	}

	public String getMemo() {
		return memo;
	}

	public String getStatus() {
		return status;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}
}
