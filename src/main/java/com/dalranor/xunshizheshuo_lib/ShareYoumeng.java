/*
 * Wraps two Umeng social services, one for sharing and one for login. The five shareTo methods
 * differ only in the platform they pass to share. share posts the title, content, link and image,
 * then reports back through ShareStateMessage: success only on the SDK's success code, failure on
 * any other code. login runs the platform's OAuth and copies every entry of the returned Bundle
 * into a JSON object. It then passes the uid, the platform and that JSON string to the caller.
 */
package com.dalranor.xunshizheshuo_lib;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sharing to WeChat Moments, WeChat, Sina Weibo, QQ Zone and QQ, and third-party login, through
 * the Umeng social SDK.
 */
public class ShareYoumeng {

	/**
	 * Two instances, fetched under different descriptor strings, keep share state and login state
	 * apart.
	 */
	public static final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	public static final UMSocialService mControllerlogin = UMServiceFactory.getUMSocialService("com.umeng.login");

	public interface ShareStateMessage {
		void shareScuess();

		void shareFailure();
	}

	public static void shareToWeixinCircle(Activity act, String imageUrl, String content, String url, String title,
			ShareStateMessage message) {
		share(act, SHARE_MEDIA.WEIXIN_CIRCLE, imageUrl, content, url, title, message);
	}

	public static void shareToWeixin(Activity act, String imageUrl, String content, String url, String title,
			ShareStateMessage message) {
		share(act, SHARE_MEDIA.WEIXIN, imageUrl, content, url, title, message);
	}

	public static void shareToSina(Activity act, String imageUrl, String content, String url, String title,
			ShareStateMessage message) {
		share(act, SHARE_MEDIA.SINA, imageUrl, content, url, title, message);
	}

	public static void shareToQQCircle(Activity act, String imageUrl, String content, String url, String title,
			ShareStateMessage message) {
		share(act, SHARE_MEDIA.QZONE, imageUrl, content, url, title, message);
	}

	public static void shareToQQ(Activity act, String imageUrl, String content, String url, String title,
			ShareStateMessage message) {
		share(act, SHARE_MEDIA.QQ, imageUrl, content, url, title, message);
	}

	private static void share(Activity act, SHARE_MEDIA platform, String imageUrl, String content, String url,
			String title, final ShareStateMessage message) {
		mController.postShare(act, platform, title, content, url, imageUrl, new SocializeListeners.SnsPostListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				// Every code other than ST_CODE_SUCCESSED goes to shareFailure, so the caller gets
				// exactly one of the two calls per completed post.
				if (eCode == StatusCode.ST_CODE_SUCCESSED) {
					message.shareScuess();
				} else {
					message.shareFailure();
				}
			}
		});
	}

	/**
	 * Authorises the user on the platform, then hands the platform's user id and its user info
	 * (all it told, as a JSON object) to token.
	 */
	public static void login(Activity act, SHARE_MEDIA platform, final LoginYouMengTokenDemo token) {
		mControllerlogin.doOauthVerify(act, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				JSONObject info = new JSONObject();
				try {
					// If a JSONException stops the copy part way, the partial JSON is still passed
					// on together with the uid.
					for (String key : value.keySet()) {
						info.put(key, value.get(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The uid is read from the Bundle separately; Bundle.getString gives null when the
				// platform returned no uid key.
				token.LoginToken(value.getString("uid"), platform, info.toString());
			}
		});
	}
}
