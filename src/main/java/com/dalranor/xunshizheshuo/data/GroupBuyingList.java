/*
 * Holds one group a user has opened: the group order id, the leader's nick and avatar, its
 * creation time and how many people have joined.
 */
package com.dalranor.xunshizheshuo.data;

public class GroupBuyingList {

	private int groupOrderId;
	private String nick;
	private String avatar;
	private String dateCreated;
	private int joinedNumber;

	public int getGroupOrderId() {
		return groupOrderId;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public int getJoinedNumber() {
		return joinedNumber;
	}
}
