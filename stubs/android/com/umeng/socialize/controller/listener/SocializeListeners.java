// Stand-in for the Umeng social SDK's SocializeListeners (com.umeng.socialize): the callbacks of a share and of a
// third-party authorisation.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {

    public interface SnsPostListener {
        /** eCode is StatusCode.ST_CODE_SUCCESSED when the share went out. */
        void onComplete(SHARE_MEDIA platform, int eCode);
    }

    public interface UMAuthListener {
        /** value holds "uid", "screen_name" and "profile_image_url" of the authorised user. */
        void onComplete(Bundle value, SHARE_MEDIA platform);
    }
}
