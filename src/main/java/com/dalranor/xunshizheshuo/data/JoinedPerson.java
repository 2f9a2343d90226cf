/*
 * Read-only pair of a nullable Integer user id and an avatar string.
 */
package com.dalranor.xunshizheshuo.data;

public class JoinedPerson {

	private Integer uId;
	private String avatar;

	public Integer getuId() {
		return uId;
	}

	public String getAvatar() {
		return avatar;
	}
}
