// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk), a service not rebuilt here: WeChat is installed
// and supported and accepts every request, but no answer ever comes back, so a payment stays unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static BaseReq sLastSent;

    /** For tests only: the request last sent to WeChat, or null; taking it clears it. */
    public static synchronized BaseReq takeLastSentForTest() {
        BaseReq req = sLastSent;
        sLastSent = null;
        return req;
    }

    private static synchronized void sent(BaseReq req) {
        sLastSent = req;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sent(req);
                return true;
            }
        };
    }
}
