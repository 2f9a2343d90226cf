/*
 * Keeps the logged-in user as one shared object mirrored in the private "Login" preferences file.
 * The constructor loads it, sync writes it back, clear wipes both, and isLogin treats any positive
 * uId as logged in.
 */
package com.dalranor.xunshizheshuo.data;

import android.content.SharedPreferences;

import com.dalranor.xunshizheshuo.FoodApplication;

public class UserInfoModel extends UserModel {

	private static final long serialVersionUID = 1L;


	/**
	 * Missing keys give uId 0 and null strings, so a first run with nothing saved starts logged
	 * out.
	 */
	private UserInfoModel() {
		SharedPreferences sp = FoodApplication.getInstance()
				.getSharedPreferences("Login", 0);
		setuId(sp.getInt("uId", 0));
		setMobileNo(sp.getString("mobileNo", null));
		setPassword(sp.getString("password", null));
		setAvatar(sp.getString("avatar", null));
		setNick(sp.getString("nick", null));

	}


	/**
	 * Must be called after changing fields, or the new values live only in this object and a fresh
	 * instance built from the file will not see them.
	 */
	public void sync() {
		SharedPreferences sp = FoodApplication.getInstance()
				.getSharedPreferences("Login", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("uId", getuId());
		editor.putString("password", getPassword());
		editor.putString("mobileNo", getMobileNo());
		editor.putString("avatar", getAvatar());
		editor.putString("nick", getNick());
		editor.commit();
	}// 调用后会保存下当前信息

	public boolean isLogin() {
		return getuId() > 0;
	}

	/**
	 * The file is cleared before the fields, so both the stored copy and this object end in the
	 * logged-out state (uId 0).
	 */
	public void clear() {
		SharedPreferences sp = FoodApplication.getInstance()
				.getSharedPreferences("Login", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
		setuId(0);
		setMobileNo(null);
		setPassword(null);
		setAvatar(null);
		setNick(null);
	}

	private static UserInfoModel instance;

	/**
	 * Synchronized so two threads cannot each create an instance on first use.
	 */
	public synchronized static UserInfoModel getInstance() {
		if (instance == null) {
			instance = new UserInfoModel();
		}
		return instance;
	}

	public static void setInstance(UserInfoModel instance) {
		UserInfoModel.instance = instance;
	}


	/**
	 * Copies the same five fields that sync saves, but does not save them itself.
	 */
	public void copy(UserInfoModel model) {
		this.setuId(model.getuId());
		this.setMobileNo(model.getMobileNo());
		this.setPassword(model.getPassword());
		this.setAvatar(model.getAvatar());
		this.setNick(model.getNick());
	}
}
