/*
 * Holds one group-buying goods item: the prices, unit, postage, status and group size, the
 * descriptions, its pictures (GoodsPicList) and the groups already open for it (GroupBuyingList),
 * plus the share data. Prices are doubles here, unlike the string prices in GroupDetail. It has
 * only getters.
 */
package com.dalranor.xunshizheshuo.data;

import java.util.List;

public class GroupOngoingList {

	private int groupId;
	private String title;
	private double groupPrice;
	private double onePrice;
	private int groupSuccess;
	private String unit;
	private double postFee;
	private String status;
	private int groupNumber;
	private String desc;
	private String playDesc;
	/**
	 * Items are GoodsPicList, so this list can be copied into an ArrayList and passed as
	 * "goodImages" to BigImagePagerActivity.
	 */
	private List<GoodsPicList> goodsPicList;
	/**
	 * Groups other users have opened for this item, which can be joined.
	 */
	private List<GroupBuyingList> groupBuyingList;
	private String shareLink;
	private String shareImg;
	private String shareDesc;

	public int getGroupId() {
		return groupId;
	}

	public String getTitle() {
		return title;
	}

	public double getGroupPrice() {
		return groupPrice;
	}

	public double getOnePrice() {
		return onePrice;
	}

	public int getGroupSuccess() {
		return groupSuccess;
	}

	public String getUnit() {
		return unit;
	}

	public double getPostFee() {
		return postFee;
	}

	public String getStatus() {
		return status;
	}

	public int getGroupNumber() {
		return groupNumber;
	}

	public String getDesc() {
		return desc;
	}

	public String getPlayDesc() {
		return playDesc;
	}

	public List<GoodsPicList> getGoodsPicList() {
		return goodsPicList;
	}

	public List<GroupBuyingList> getGroupBuyingList() {
		return groupBuyingList;
	}

	public String getShareLink() {
		return shareLink;
	}

	public String getShareImg() {
		return shareImg;
	}

	public String getShareDesc() {
		return shareDesc;
	}
}
