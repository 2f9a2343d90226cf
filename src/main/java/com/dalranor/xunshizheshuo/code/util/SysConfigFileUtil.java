/*
 * Persists two first-run flags in app-private SharedPreferences, each in its own preferences file
 * reached through the application singleton. Setters save with commit, which writes synchronously.
 * Getters return false for a flag that was never written, so a fresh install reads false for both.
 */
package com.dalranor.xunshizheshuo.code.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalranor.xunshizheshuo.FoodApplication;

public class SysConfigFileUtil {
	/**
	 * Each flag is stored under the key from one constant of its pair, in a file named by the
	 * other. Renaming either constant loses the values already saved.
	 */
	private static final String IS_FRISTINTO="is_fristinto";
	private static final String FRISTINTO="fristinto";
	private static final String IS_FRISTAREA="is_fristarea";
	private static final String FRISTAREA="fristarea";
	//设置是否第一次进入应用
	public static void setUserFristIntoApp(boolean fristinto) {
		SharedPreferences sp = FoodApplication.getInstance().getSharedPreferences(FRISTINTO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean(IS_FRISTINTO, fristinto);
		editor.commit();
	}
	//获取是否是第一次是进入应用
	public static boolean getUserFristIntoApp() {
		return FoodApplication.getInstance().getSharedPreferences(FRISTINTO, Context.MODE_PRIVATE).getBoolean(IS_FRISTINTO,false);
		
	}
	//设置是否第一次提醒区域
	public static void setUserFristWarnAreaApp(boolean fristarea) {
		SharedPreferences sp = FoodApplication.getInstance().getSharedPreferences(FRISTAREA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean(IS_FRISTAREA, fristarea);
		editor.commit();
	}
	//获取是否第一次提醒区域
	public static boolean getUserFristWarnAreaApp() {
		return FoodApplication.getInstance().getSharedPreferences(FRISTAREA, Context.MODE_PRIVATE).getBoolean(IS_FRISTAREA,false);
		
	}


}
