/*
 * Holds the data shown before an order is placed: the item, its prices and quantity, the postage
 * fee, an optional coupon and delivery address, and the group number for group goods. Each field
 * has exactly one getter and one setter, with no checks and no derived values, so any total must
 * be worked out by the caller.
 */
package com.dalranor.xunshizheshuo.data;

public class PreGoodsOrder {
	private int groupId;
	private String title;
	private String imgUrl;
	private int quantity;
	/**
	 * Group price and item price sit side by side; this class does not choose which one applies.
	 */
	private double groupPrice;
	private double itemPrice;
	private double postFee;
	/**
	 * A presence flag kept as text rather than a boolean; nothing here keeps it in step with
	 * coupon, so both must be set together.
	 */
	private String hasCoupon;
	private CouponsList coupon;// 优惠券
	 private int groupNumber;//仅拼团商品才有
	 private AddressList address;// 收货地址
	/**
	 * Same text-flag form as hasCoupon, and equally independent of the address field it describes.
	 */
	private String hasAddress;


	public int getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}

	public String getHasAddress() {
		return hasAddress;
	}

	public void setHasAddress(String hasAddress) {
		this.hasAddress = hasAddress;
	}

	public AddressList getAddress() {
		return address;
	}

	public void setAddress(AddressList address) {
		this.address = address;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getGroupPrice() {
		return groupPrice;
	}

	public void setGroupPrice(double groupPrice) {
		this.groupPrice = groupPrice;
	}

	public double getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(double itemPrice) {
		this.itemPrice = itemPrice;
	}

	public double getPostFee() {
		return postFee;
	}

	public void setPostFee(double postFee) {
		this.postFee = postFee;
	}

	public String getHasCoupon() {
		return hasCoupon;
	}

	public void setHasCoupon(String hasCoupon) {
		this.hasCoupon = hasCoupon;
	}

	public CouponsList getCoupon() {
		return coupon;
	}

	public void setCoupon(CouponsList coupon) {
		this.coupon = coupon;
	}
}
