/*
 * Configures the Universal Image Loader singleton once at startup, and owns one
 * WindowManager.LayoutParams instance shared through getMyWmParams. onCreate runs before any
 * activity, so image loading is ready for every screen.
 */
package com.renlavex.fm.etc;

import android.app.Application;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载器，并保存悬浮窗口的参数
 */
public class MyApplication extends Application {

	// 悬浮窗口的属性，MyFloatView 每次取到的都是同一个对象
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any other component is created, which meets the init-before-use rule.
		initImageLoader();
	}

	/**
	 * 所有 displayImage 之前必须先 init，否则 UIL 会抛出 IllegalStateException
	 */
	private void initImageLoader() {
		// Default options for every displayImage call: images are cached both in memory and on
		// disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Returns the same object every time, so changes made by one caller are seen by all.
	 */
	public WindowManager.LayoutParams getMyWmParams() {
		return wmParams;
	}
}
