/*
 * Serves as a base for the app's broadcast receivers. onReceive here does nothing, so a subclass
 * stores the context and intent through init and then asks the is... predicates which action
 * arrived. Each predicate compares the stored intent's action with one fixed action string, and
 * returns false after logging an error if init was never called. getSerializable reads the payload
 * stored under key in the same intent.
 */
package com.dalranor.xunshizheshuo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;

/**
 * 广播抽象类
 */
public abstract class FoodtBroadcastReceiver extends BroadcastReceiver {
	private final String Tag = "Artgoer BroadcastReceiver";
	private final String msg ="intent is null ,init method no call";
	/**
	 * Extra name under which senders put the Serializable payload that getSerializable reads.
	 */
	public static final String key = "broadcast_data";
	protected Context context;
	protected Intent intent;

	/**
	 * Must run before any predicate or getSerializable, because the intent kept here is the one
	 * all of them inspect.
	 */
	protected void init(Context _context, Intent _intent) {
		this.context = _context;
		this.intent = _intent;
	}

	/**
	 * Empty, so a subclass override decides when init is called.
	 */
	@Override
	public void onReceive(Context _context, Intent _intent) {
	}
	/**
	 * 关闭当前页面
	 * @return
	 */
	protected boolean isLoginOut() {
		// Without init there is no intent, so this logs msg and reports no match instead of
		// reading an action.
		if (null == intent) {
			Log.e(Tag, msg);
			return false;
		}
		if (intent.getAction().equals("com.xunshizhe.login.out")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断退出登录，进入登录
	 * @return
	 */
	protected boolean isLoginToLogin() {
		if (null == intent) {
			Log.e(Tag, msg);
			return false;
		}
		if (intent.getAction().equals("com.xunshizhe.login.to.login")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断登录
	 * @return
	 */
	protected boolean isLoginIn() {
		if (null == intent) {
			Log.e(Tag, msg);
			return false;
		}
		if (intent.getAction().equals("com.xunshizhe.login.in")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 编辑用户头像，昵称，简介
	 * @return
	 */
	protected boolean isEditUserInfo() {
		if (null == intent) {
			Log.e(Tag, msg);
			return false;
		}
		if (intent.getAction().equals("com.xunshizhe.edit.user.info")) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * 判断短讯接收
	 * @return
	 */
	protected boolean isSMSreceived() {
		if (null == intent) {
			Log.e(Tag, msg);
			return false;
		}
		// Unlike the other predicates, this matches the platform SMS action rather than an
		// app-defined one.
		if (intent.getAction().equals(
				"android.provider.Telephony.SMS_RECEIVED")) {
			return true;
		}
		return false;
	}

	/**
	 * 作品评论数清零
	 * 
	 * @return
	 */
	protected boolean isWorksCommentChanged() {
		if (null == intent) {
			Log.e(Tag, msg);
			return false;
		}
		if (intent.getAction().equals("com.xunshizhe.work.comment.changed")) {
			return true;
		}

		return false;
	}

	/**
	 * 放大/缩小 大图
	 * 
	 * @return
	 */
	protected boolean isBigIamgeRoll() {
		if (null == intent) {
			Log.e(Tag, msg);
			return false;
		}
		if (intent.getAction().equals("com.xunshizhe.big.image.roll")) {
			return true;
		}
		return false;
	}

	/**
	 * 搜索结果返回
	 * 
	 * @return
	 */
	protected boolean isSearchFound() {
		if (null == intent) {
			Log.e(Tag, msg);
			return false;
		}
		if (intent.getAction().equals("com.xunshizhe.search.found")) {
			return true;
		}
		return false;
	}

	/**
	 * 加载下一页size的数据
	 * 
	 * @return
	 */
	protected boolean isLoadNextWorks() {
		if (null == intent) {
			Log.e(Tag, msg);
			return false;
		}
		if (intent.getAction().equals("com.xunshizhe.load.next.works")) {
			return true;
		}
		return false;
	}

	/**
	 * 加载下一页数据返回
	 * 
	 * @return
	 */
	protected boolean isLoadNextWorksBack() {
		if (null == intent) {
			Log.e(Tag, msg);
			return false;
		}
		if (intent.getAction().equals("com.xunshizhe.load.next.works.back")) {
			return true;
		}
		return false;
	}

	/**
	 * 推送事件
	 * 
	 * @return
	 */
	protected boolean isNotifyPush() {
		if (null == intent) {
			Log.e(Tag, msg);
			return false;
		}
		if (intent.getAction().equals("com.xunshizhe.notify.push")) {
			return true;
		}
		return false;
	}

	/**
	 * Needs init to have run first. Returns null when the intent holds no extra under key.
	 */
	protected Serializable getSerializable() {

		return intent
				.getSerializableExtra(FoodtBroadcastReceiver.key);

	}
}
