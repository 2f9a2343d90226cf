// Stand-in for the Umeng social SDK's SHARE_MEDIA (com.umeng.socialize): the platforms the app shares to or logs in
// with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QZONE, QQ
}
