/*
 * Holds the details of one group order: its status and members, the size and price, the goods
 * title and picture, the order number, the time limit, the failure reason and the share text, link
 * and image. It has only getters. timeLimit and groupOnReady are ints, while groupNumber and
 * groupPrice are strings.
 */
package com.dalranor.xunshizheshuo.data;

import java.util.List;

public class GroupDetail {

	private String groupStatus;
	/**
	 * The people who have joined, in the order given; it can be null if no value was set.
	 */
	private List<JoinedPerson> joinedPerson;
	private String groupNumber;
	private String groupPrice;
	private String title;
	private String imgUrl;
	private int groupId;
	private String orderNo;
	/**
	 * An int count; CommonUtil.secToTime can format a seconds value like this as HH:mm:ss.
	 */
	private int timeLimit;
	private String reason;
	private int groupOnReady;
	private String shareDesc;
	private String shareLink;
	private String shareImg;

	public String getGroupStatus() {
		return groupStatus;
	}

	public List<JoinedPerson> getJoinedPerson() {
		return joinedPerson;
	}

	public String getGroupNumber() {
		return groupNumber;
	}

	public String getGroupPrice() {
		return groupPrice;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public String getReason() {
		return reason;
	}

	public int getGroupOnReady() {
		return groupOnReady;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public String getShareLink() {
		return shareLink;
	}

	public String getShareImg() {
		return shareImg;
	}
}
