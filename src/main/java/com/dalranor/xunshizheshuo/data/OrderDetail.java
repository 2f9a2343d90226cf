/*
 * Read-only view of one order: its number, date, status and buy type, the group and goods it
 * belongs to, prices and postage as doubles, an optional address and coupon, a time limit and a
 * logistics link. The class declares no setters and no constructor. hasAddress and hasCoupon are
 * strings kept beside the AddressList and CouponsList objects they describe, and nothing here ties
 * them together, so a reader checks both.
 */
package com.dalranor.xunshizheshuo.data;

public class OrderDetail {

	private String orderNo;
	private String orderDate;
	private String status;
	private String buyType;
	private int groupId;
	private String imgUrl;
	private String title;
	/**
	 * The prices are doubles, so sums of them can carry binary rounding; format them before
	 * showing a total.
	 */
	private double groupPrice;
	private int groupNumber;
	private double itemPrice;
	private double postFee;
	private String hasAddress;
	private AddressList address;
	private String hasCoupon;
	private CouponsList coupon;
	private int timeLimit;
	private String logisticLink;

	public String getOrderNo() {
		return orderNo;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public String getStatus() {
		return status;
	}

	public String getBuyType() {
		return buyType;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public double getGroupPrice() {
		return groupPrice;
	}

	public int getGroupNumber() {
		return groupNumber;
	}

	public double getItemPrice() {
		return itemPrice;
	}

	public double getPostFee() {
		return postFee;
	}

	public String getHasAddress() {
		return hasAddress;
	}

	public AddressList getAddress() {
		return address;
	}

	public String getHasCoupon() {
		return hasCoupon;
	}

	public CouponsList getCoupon() {
		return coupon;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public String getLogisticLink() {
		return logisticLink;
	}
}
