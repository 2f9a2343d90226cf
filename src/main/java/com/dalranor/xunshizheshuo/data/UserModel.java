/*
 * Serializable account record holding a numeric id, mobile number, password, avatar, nickname and
 * three pending-order counts. The identity fields have setters. The three counts are read-only
 * strings, so callers must parse them to get numbers. The explicit serialVersionUID stops the JVM
 * from computing one from the class layout, so adding a field does not on its own make stored
 * copies unreadable.
 */
package com.dalranor.xunshizheshuo.data;

import java.io.Serializable;

public class UserModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int uId;
	private String mobileNo;
	private String password;
	private String avatar;
	private String nick;
	private String waitPayCount;
	private String waitConfirmCount;
	private String waitSendGoodsCount;

	public int getuId() {
		return uId;
	}

	public void setuId(int uId) {
		this.uId = uId;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getWaitPayCount() {
		return waitPayCount;
	}

	public String getWaitConfirmCount() {
		return waitConfirmCount;
	}

	public String getWaitSendGoodsCount() {
		return waitSendGoodsCount;
	}
}
