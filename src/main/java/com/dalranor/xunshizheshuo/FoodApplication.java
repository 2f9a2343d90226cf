/*
 * Holds process-wide state for the app: onCreate records the singleton instance, configures the
 * shared ImageLoader, creates a name-keyed object map and runs the WeChat install check. Static
 * getters build DisplayImageOptions lazily and cache them, so callers reuse one object per
 * placeholder style. The map accessors let screens hand objects to each other through the
 * Application, and they depend on onCreate having run, since the map is created only there.
 */
package com.dalranor.xunshizheshuo;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dalranor.xunshizheshuo.pay.weixin.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 侦听全局事件
 */
public class FoodApplication extends Application{
	
	public static String currentUserNick = "";
	private static FoodApplication instance;
	/**
	 * 时间差
	 */
	public long timeDifference;

	/**
	 * Returns null until onCreate has stored the instance.
	 */
	public static FoodApplication getInstance() {
		return instance;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initImageLoader(getApplicationContext());
		map = new HashMap<String, Object>();
		//微信支付
		Util.isWXAppInstalledAndSupported(this);
	}
	/**
	 * @Description 初始化ImageLoader
	 */
	private static void initImageLoader(Context context) {
		// Loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3), below normal priority. The weakly
		// held memory cache is 2 * 1024 * 1024 = 2,097,152 bytes. The disk cache is capped at 5 MB
		// or 1000 files. LIFO order loads the latest request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(5)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCache(new WeakMemoryCache())
				.diskCacheSize(5 * 1024 * 1024)
				.diskCacheFileCount(1000)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// ImageLoader has to be initialised before any display call, which is why this runs from
		// onCreate.
		ImageLoader.getInstance().init(config);
	}
	private static DisplayImageOptions displayImageOptions;
	public static DisplayImageOptions getDisplayImageOptions() {
		// Built on the first call and reused after that. RGB_565 stores 2 bytes per pixel instead
		// of 4, and bg_deault covers loading, empty URI and failure.
		if(displayImageOptions==null){
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bg_deault)
			.showImageForEmptyUri(R.drawable.bg_deault)
			.showImageOnFail(R.drawable.bg_deault)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true);
			displayImageOptions = builder.build();
		}
		return displayImageOptions;
	}
	private static DisplayImageOptions userDisplayImageOptions;
	public static DisplayImageOptions getUserDisplayImageOptions() {
		// Same settings as getDisplayImageOptions, but with default_me as the placeholder for user
		// pictures.
		if(userDisplayImageOptions==null){
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_me)
			.showImageForEmptyUri(R.drawable.default_me)
			.showImageOnFail(R.drawable.default_me)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true);
			userDisplayImageOptions = builder.build();
		}
		return userDisplayImageOptions;
	}
	public static DisplayImageOptions getNewDefaultDisplayImageOptions(){
		
		// This shares userDisplayImageOptions with getUserDisplayImageOptions, so both methods return
		// one object, built by whichever is called first with the same settings.
		if(userDisplayImageOptions==null){
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_me)
			.showImageForEmptyUri(R.drawable.default_me)
			.showImageOnFail(R.drawable.default_me)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true);
			userDisplayImageOptions = builder.build();
		}
		return userDisplayImageOptions;
	}
	
	
	private Map<String, Object> map;

	
	/**
	 * Returns null for an unknown name. Calling setObject again with the same name replaces the
	 * earlier value.
	 */
	public Object getObject(String name) {
		return map.get(name);
	}

	public void remove(Object name) {
		map.remove(name);
	}

	public void setObject(String name, Object object) {
		map.put(name, object);
	}

	public final String PREF_USERNAME = "username";
}
