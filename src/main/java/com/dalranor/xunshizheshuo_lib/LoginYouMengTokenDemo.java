package com.dalranor.xunshizheshuo_lib;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Told the platform's user id and user info after a third-party login through ShareYoumeng.
 */
public interface LoginYouMengTokenDemo {

	void LoginToken(String uid, SHARE_MEDIA thirdType, String thirdInfo);
}
