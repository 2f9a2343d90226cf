// Stand-in for the Umeng social SDK's UMSocialService (com.umeng.socialize), a service not rebuilt here: a share
// always goes out, and an authorisation always grants the fixed test user of the platform.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Locale;

public class UMSocialService {

    private final SocializeConfig mConfig = new SocializeConfig();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void postShare(Context context, SHARE_MEDIA platform, String title, String content, String targetUrl,
            String imageUrl, SocializeListeners.SnsPostListener listener) {
        listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED);
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        String name = platform.name().toLowerCase(Locale.US);
        Bundle value = new Bundle();
        value.putString("uid", "test-" + name + "-uid");
        value.putString("screen_name", "test-" + name + "-user");
        value.putString("profile_image_url", "https://social.test.example/avatar/" + name + ".png");
        listener.onComplete(value, platform);
    }
}
