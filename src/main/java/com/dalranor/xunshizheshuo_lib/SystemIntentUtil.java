package com.dalranor.xunshizheshuo_lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SystemIntentUtil {

	/**
	 * Opens the dialer with the number filled in; the user places the call.
	 */
	public static void callPhone(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		context.startActivity(intent);
	}
}
