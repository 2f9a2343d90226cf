/*
 * Gathers the action strings that senders and receivers of app broadcasts use to match each other.
 * SMS_RECEIVED is the platform's SMS broadcast action, and the rest share an app-specific prefix.
 * The nested classes group the follow actions and the works-paging actions.
 */
package com.dalranor.xunshizheshuo.code.util;

/**
 * 广播类别
 */
public class ArtAction {
	/** 收到短信 */
	public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	/** 登陆状态改变 */
	public static final String login_in = "com.xunshizhe.login.in";
	/** 登出状态改变 */
	public static final String login_out = "com.xunshizhe.login.out";
	/** 跳转到登录 */
	public static final String login_to_login = "com.xunshizhe.login.to.login";
	/** 登录状态消息 ，提醒刷新用户信息*/
	public static final String notify_push = "com.xunshizhe.notify.push";
	/** 发现搜索 */
	public static final String search_found = "com.xunshizhe.search.found";
	
	/** 修改用户信息  */
	public static final String edit_user_info = "com.xunshizhe.edit.user.info";
	
    /** 关注  */
    public static final class attention {
    	/** 关注人  */
    	public static final String user = "com.xunshizhe.attention.user";
    	/** 关注画廊  */
    	public static final String gallery = "com.xunshizhe.attention.gallery";
    }
    /** 作品  */
    public static final class work {
    	 /** 加载下一页 */
        public static final String load_next = "com.xunshizhe.load.next.works";
        /** 加载下一页返回 */
        public static final String load_next_back = "com.xunshizhe.load.next.works.back";
	}
    
	/**
	 * Uses the same app prefix as the other actions. Senders and receivers should refer to this
	 * constant rather than a copied literal so the two strings stay equal.
	 */
	public static final String big_image_roll = "com.xunshizhe.big.image.roll";
	/** 评论列表新增评论 */
	public static final String work_comment_changed = "com.xunshizhe.work.comment.changed";
	
}
