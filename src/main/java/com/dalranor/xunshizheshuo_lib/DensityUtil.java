package com.dalranor.xunshizheshuo_lib;

import android.content.Context;

public class DensityUtil {

	/**
	 * Screen size in pixels, filled in by the main screen at start.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HIGHT;

	public static int getPixScrenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getPixScrenHight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
