/*
 * Holds one of the user's group orders: the order number, the order and group status as ints, the
 * ids, the goods title, image and price, the group size, the creation time and the logistics and
 * share links. Only status, title, imgUrl and shareUrl have setters.
 */
package com.dalranor.xunshizheshuo.data;

public class GroupStartList {

	private String orderNo;
	/**
	 * An int, unlike the String status fields of the other group classes; setStatus lets a list
	 * change it in place.
	 */
	private int status;
	private int groupStatus;
	private int groupOrderId;
	private int groupId;
	private String title;
	private String imgUrl;
	private double groupPrice;
	private int groupNumber;
	private String createTime;
	private String logisticLink;
	private String shareUrl;

	public String getOrderNo() {
		return orderNo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getGroupStatus() {
		return groupStatus;
	}

	public int getGroupOrderId() {
		return groupOrderId;
	}

	public int getGroupId() {
		return groupId;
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

	public double getGroupPrice() {
		return groupPrice;
	}

	public int getGroupNumber() {
		return groupNumber;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getLogisticLink() {
		return logisticLink;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
