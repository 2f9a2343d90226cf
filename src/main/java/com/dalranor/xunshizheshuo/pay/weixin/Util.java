package com.dalranor.xunshizheshuo.pay.weixin;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class Util {

	/**
	 * Registers the app with WeChat and tells whether WeChat is installed and can take its API
	 * calls.
	 */
	public static boolean isWXAppInstalledAndSupported(Context context) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp(Constants.APP_ID);
		return msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
	}
}
